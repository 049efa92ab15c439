/*
 * Binds a phone number to the logged-in account through three chained requests: send a
 * verification code, check the code the user typed, then post the phone and password. All replies
 * arrive in ok, which switches on the request key. A successful check calls bindPhone, and a
 * successful bind stores the phone as the local user's username before closing. The progress
 * dialog opened on submit stays up across the check and the bind, and closes on any failure, parse
 * error or network error. A successful send starts a 60-second countdown that blocks resending.
 */
package com.bm.sdhomemaking.activity;

import com.bm.sdhomemaking.utils.Constants;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.sdhomemaking.R;
import com.bm.sdhomemaking.bean.UserBean;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;
import com.bm.sdhomemaking.utils.UserUtils;
import com.bm.sdhomemaking.utils.VCodeUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机页面
 */
public class BindPhoneActivity extends AppCompatActivity implements View.OnClickListener {
	private ImageView ivTopBack;
	private TextView tvTopTitle;
	private EditText etPhone;
	private EditText etVcode;
	private EditText etPwd;
	private TextView tvSendVcode;
	private TextView tvSubmit;
	private LoadingUtil loadingUtil;
	/**
	 * Resend countdown. It starts only after a successful code send and is cancelled in onDestroy,
	 * so no ticks touch the views after the activity is gone.
	 */
	private CountDownTimer timer;

	private void assignViews() {
		ivTopBack = (ImageView) findViewById(R.id.iv_top_back);
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etVcode = (EditText) findViewById(R.id.et_vcode);
		tvSendVcode = (TextView) findViewById(R.id.tv_send_vcode);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		tvSubmit = (TextView) findViewById(R.id.tv_submit);
		ivTopBack.setOnClickListener(this);
		tvSendVcode.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		tvTopTitle.setText("绑定手机");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		loadingUtil = new LoadingUtil();
		assignViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_back:
			finish();
			break;
		case R.id.tv_send_vcode:
			// Sending a code needs only a valid phone. Either failure shows a toast and returns
			// before the dialog opens.
			if (Tools.isNull(etPhone)) {
				ToastUtil
						.showToast(getApplicationContext(), "手机号码不能为空");
				return;
			} else if (!Tools.validatePhone(etPhone.getText().toString().trim())) {
				ToastUtil.showToast(getApplicationContext(), "手机号码格式不正确");
				return;
			}
			loadingUtil.showProgressDialog(this);
			VCodeUtils.sendVcode(etPhone.getText().toString(), "1", this);
			break;
		case R.id.tv_submit:
			// The checks run in order and stop at the first failure, so an empty field reports
			// emptiness before any format or length message.
			if (Tools.isNull(etPhone)) {
				ToastUtil
						.showToast(getApplicationContext(), "手机号码不能为空");
				return;
			} else if (Tools.isNull(etVcode)) {
				ToastUtil.showToast(getApplicationContext(), "验证码不能为空");
				return;
			} else if (Tools.isNull(etPwd)) {
				ToastUtil.showToast(getApplicationContext(), "密码不能为空");
				return;
			} else if (!Tools.validatePhone(etPhone.getText().toString().trim())) {
				ToastUtil.showToast(getApplicationContext(), "手机号码格式不正确");
				return;
			} else if (etPwd.getText().toString().length() < 6) {
				ToastUtil.showToast(getApplicationContext(), "密码为6~12位数字或字母");
				return;
			}
			loadingUtil.showProgressDialog(this);
			// Only the code is checked here. The bind request is sent from ok once this check
			// succeeds, so the dialog stays open across both calls.
			VCodeUtils.matchVcode(etPhone.getText().toString().trim(), etVcode
					.getText().toString().trim(), this);
			break;
		default:
			break;
		}
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(JSONString);

			String status = jsonObj.optString("status"); // 状态码
			String msg = jsonObj.optString("msg"); // 成功或异常信息描述
			// The key tells which request replied: 0 is the code send, 1 the code check, and 2 the
			// bind set in bindPhone. A status of "0" means success in every case.
			switch (entry.getKey()) {
			case 0: // 获取验证码
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					// Counts 60 s in 1 s ticks. For example, 8500 ms left gives time 8, shown
					// padded as "08". The button stays unclickable until onFinish.
					timer = new CountDownTimer(60000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							long time = millisUntilFinished / 1000;
							tvSendVcode.setText("重发("
									+ (time > 9 ? time : ("0" + time)) + "s)");
							tvSendVcode.setClickable(false);
						}

						@Override
						public void onFinish() {
							tvSendVcode.setClickable(true);
							tvSendVcode.setText("重新获取");
						}
					}.start();
				} else {
					ToastUtil.showToast(getApplicationContext(), msg);
				}
				break;

			case 1: // 校验验证码
				if ("0".equals(status)) {
					// No dismiss here, because bindPhone continues the chain and case 2 closes the
					// dialog.
					bindPhone();
				}else {
					loadingUtil.dismissProgressDialog();
					ToastUtil.showToast(getApplicationContext(), msg);
				}
				break;
			case 2: // 绑定手机
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					// 更新本地userBean
					UserBean user = UserUtils.getUserInfo(getApplicationContext());
					user.setUsername(etPhone.getText().toString().trim());
					UserUtils.saveUserInfo(getApplicationContext(), user);
					
					ToastUtil.showToast(getApplicationContext(), "绑定成功");
					finish();
				} else {
					ToastUtil.showToast(getApplicationContext(), msg);
				}
				break;

			default:
				break;
			}

		} catch (JSONException e) {
			// An unparseable reply only closes the dialog; no toast is shown.
			loadingUtil.dismissProgressDialog();
			e.printStackTrace();
		}

	}

	/**
	 * 绑定手机
	 */
	private void bindPhone() {
		// The fields are serialized into one JSON string, sent as the single form parameter json.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("userid", UserUtils.getUserInfo(getApplicationContext()).getUserId());
		map.put("username", etPhone.getText().toString().trim());
		map.put("password", etPwd.getText().toString().trim());
		params.put("json", Tools.mapToJsonStr(map));
		InternetConfig config = new InternetConfig();
		// Key 2 routes the reply to case 2 of ok.
		config.setKey(2);
		FastHttpHander.ajax(Constants.BASE_URL + "/userPort/bindingPhone", params, config,
				BindPhoneActivity.this);
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		// A network failure on any of the three requests closes the dialog and shows the shared
		// error text.
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}
}
