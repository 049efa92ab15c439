/*
 * Lets the user edit the nickname passed in the intent extra "nickname" and saves it to the
 * server, then to the locally stored user. The save button checks the field, modifyNickname posts
 * the trimmed text, and ok() updates the cached UserBean and closes the screen only when the
 * reply's status is "0". err() and any other status leave the screen open and show a toast.
 */
package com.bm.sdhomemaking.activity;

import com.bm.sdhomemaking.utils.Constants;
import android.content.Intent;
import android.os.Bundle;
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

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 昵称
 */
public class NicknameActivity extends AppCompatActivity implements
        View.OnClickListener {

    private ImageView ivTopBack;
    private TextView tvTopTitle;
    private EditText etNickname;
    private ImageView ivCancle;
    private TextView tvSave;
    private LoadingUtil loadingUtil;

    private void assignViews() {
        ivTopBack = (ImageView) findViewById(R.id.iv_top_back);
        tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        etNickname = (EditText) findViewById(R.id.et_nickname);
        ivCancle = (ImageView) findViewById(R.id.iv_cancle);
        tvSave = (TextView) findViewById(R.id.tv_save);

        tvTopTitle.setText("昵称");
        ivCancle.setOnClickListener(this);
        ivTopBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        // The field is prefilled and the cursor placed after the last character. The caller must
        // supply the nickname extra.
        Intent intent = getIntent();
        etNickname.setText(intent.getStringExtra("nickname"));
        etNickname.setSelection(intent.getStringExtra("nickname").length());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);
        loadingUtil = new LoadingUtil();
        assignViews();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.tv_save:

                // When Tools.isNull reports the field empty, a toast is shown and no request is
                // sent.
                if (Tools.isNull(etNickname)) {
                    ToastUtil.showToast(getApplicationContext(), "请输入昵称");
                    break;
                }

                modifyNickname();

                break;
            case R.id.iv_cancle:
                // Clears only the text, then runs into default, which does nothing more.
                etNickname.setText("");
            default:
                break;
        }
    }

    /**
     * 修改昵称
     */
    private void modifyNickname() {
        loadingUtil.showProgressDialog(this);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        Map<String, String> map = new ArrayMap<>();
        // The key here is userid in lower case, unlike the userId key the other screens send.
        map.put("userid", UserUtils.getUserInfo(getApplicationContext())
                .getUserId());
        // The text is trimmed here and again in ok(). The saved local value matches what was sent
        // as long as the field is not edited while the request runs.
        map.put("nickname", etNickname.getText().toString().trim());

        params.put("json", Tools.mapToJsonStr(map));

        InternetConfig config = new InternetConfig();
        config.setKey(0);

        FastHttpHander.ajax(Constants.BASE_URL + "/userPort/updatenickname", params, config, this);
    }

    /**
     * The cached user is rewritten only after the server confirms the change, so local data never
     * shows a nickname the server refused.
     */
    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        String JSONString = entry.getContentAsString();

        try {
            JSONObject jsonObj = new JSONObject(JSONString);
            String status = jsonObj.optString("status");// 状态
            String msg = jsonObj.optString("msg");// 信息
            switch (entry.getKey()) {
                case 0:
                    loadingUtil.dismissProgressDialog();

                    if ("0".equals(status)) {

                        ToastUtil.showToast(getApplicationContext(), "修改成功");

                        UserBean user = UserUtils
                                .getUserInfo(getApplicationContext());
                        user.setNickname(etNickname.getText().toString().trim());

                        // Saved before finish() so screens that read UserUtils afterwards see the
                        // new name.
                        UserUtils.saveUserInfo(getApplicationContext(), user);

                        finish();

                    } else {
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }

                    break;

                default:
                    break;
            }

        } catch (JSONException e) {
            loadingUtil.dismissProgressDialog();
            e.printStackTrace();
        }

    }

    /**
     * On a failed request the screen and its text stay in place, so the user can tap save again.
     */
    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }

}
