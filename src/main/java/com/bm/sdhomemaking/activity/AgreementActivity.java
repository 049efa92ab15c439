/*
 * Shows the registration agreement. On create it requests the protocol text from the server under
 * key 0, and ok renders the returned HTML content in a WebView with JavaScript disabled; err and
 * parse failures only dismiss the loading dialog, and err also shows an error toast.
 */
package com.bm.sdhomemaking.activity;

import com.bm.sdhomemaking.utils.Constants;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.sdhomemaking.R;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册协议
 */
public class AgreementActivity extends AppCompatActivity {

	private ImageView ivTopBack;
	private TextView tvTopTitle;

	private WebView wvXieyi;

	private LoadingUtil loadingUtil;

	// 查找视图
	private void assignViews() {
		ivTopBack = (ImageView) findViewById(R.id.iv_top_back);
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		wvXieyi = (WebView) findViewById(R.id.wv_xieyi);

		ivTopBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvTopTitle.setText("注册");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);

		loadingUtil = new LoadingUtil();
		assignViews();// 查找视图
		initView();
	}

	private void initView() {
		// Shows the loading dialog before the request; ok, err and the JSON parse failure path
		// each dismiss it.
		loadingUtil.showProgressDialog(this);
		InternetConfig config = new InternetConfig();
		config.setKey(0);
		FastHttpHander.ajax(Constants.BASE_URL + "/userPort/protocol", config, this);
	}

	/**
	 * Only key 0 is used here; status "0" means the data object holds the agreement in its content
	 * field.
	 */
	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");
			String msg = jsonObj.optString("msg");
			switch (entry.getKey()) {
			case 0:
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					JSONObject data = jsonObj.optJSONObject("data");
					String content = data.optString("content");
					wvXieyi.getSettings().setJavaScriptEnabled(false);
					// Tools.getHtmlHasPadding wraps the content before it is loaded as UTF-8 HTML.
					wvXieyi.loadDataWithBaseURL("", Tools.getHtmlHasPadding(content), "text/html",
		                    "utf-8", null);
				} else {
					ToastUtil.showToast(getApplicationContext(), msg);
				}
				break;

			default:
				break;
			}

		} catch (JSONException e) {
			// A malformed body still closes the dialog, and the WebView stays empty.
			loadingUtil.dismissProgressDialog();
			e.printStackTrace();
		}

	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		// A network failure closes the dialog and shows the shared error string.
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
	}

}
