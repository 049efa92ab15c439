/*
 * First step of sign-up: the user enters a phone number, requests a verification code, ticks the
 * agreement and submits the code for checking. onClick validates input locally, shows the progress
 * dialog and hands the request to VCodeUtils with this activity as the callback target. ok then
 * dispatches on the response key, handling key 0 as the send-code reply and key 1 as the check
 * reply. A successful send starts a 60-second countdown stored in timer, which onDestroy cancels.
 * A successful check forwards the phone number to RegisterActivity and closes this screen, while
 * parse failures and request errors both dismiss the progress dialog.
 */
package com.bm.sdhomemaking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.sdhomemaking.R;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;
import com.bm.sdhomemaking.utils.VCodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterGetVCodeActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivTopBack;
    private TextView tvTopTitle;
    private EditText etRegisterPhone, etVcode;
    private TextView tvSendVcode, tvAgree, tvAgreement, tvNext;
    /**
     * Starts true, so the agreement counts as accepted until the user taps tvAgree; each tap flips
     * it and swaps the check drawable to match.
     */
    private boolean isAgree = true;// 是否同意注册协议
    // 加载动画
    private LoadingUtil loadingUtil;
    /**
     * Holds the resend countdown created after a successful send; it is null until then and is
     * cancelled in onDestroy so it stops updating the button once the activity is gone.
     */
    private CountDownTimer timer;

    /**
     * Binds the views and routes every tap to onClick; it must run after setContentView, because
     * the IDs are looked up in that layout.
     */
    private void assignViews() {
        ivTopBack = (ImageView) findViewById(R.id.iv_top_back);
        tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        etRegisterPhone = (EditText) findViewById(R.id.et_register_phone);
        etVcode = (EditText) findViewById(R.id.et_vcode);
        tvSendVcode = (TextView) findViewById(R.id.tv_send_vcode);
        tvAgree = (TextView) findViewById(R.id.tv_agree);
        tvAgreement = (TextView) findViewById(R.id.tv_agreement);
        tvNext = (TextView) findViewById(R.id.tv_next);
        ivTopBack.setOnClickListener(this);
        tvSendVcode.setOnClickListener(this);
        tvAgree.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvNext.setOnClickListener(this);

        tvTopTitle.setText("注册");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_get_vcode);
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
                // Empty input is rejected before the format check, and the format check uses the
                // trimmed number.
                if (Tools.isNull(etRegisterPhone)) {
                    ToastUtil.showToast(getApplicationContext(), "手机号码不能为空");
                } else {
                    if (Tools.validatePhone(etRegisterPhone.getText().toString().trim())) {
                        // 验证手机号码
                        loadingUtil.showProgressDialog(this);
                        // The progress dialog shown just before this call is closed in ok under
                        // key 0, or in err.
                        VCodeUtils.sendVcode(etRegisterPhone.getText().toString(), "1", this);
                    } else {
                        ToastUtil.showToast(getApplicationContext(), "手机号码格式不正确");
                    }
                }
                break;
            case R.id.tv_agree:
                if (isAgree) {
                    tvAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_off, 0, 0, 0);
                    isAgree = false;
                } else {
                    tvAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_on, 0, 0, 0);
                    isAgree = true;
                }
                break;
            case R.id.tv_agreement:
                Intent intent = new Intent(getApplicationContext(), AgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_next:
                // 下一步验证
                // 判断手机号码、验证码、同意协议
                if (Tools.isNull(etRegisterPhone)) {
                    ToastUtil.showToast(getApplicationContext(), "手机号码不能为空");
                } else {
                    if (Tools.isNull(etVcode)) {
                        ToastUtil.showToast(getApplicationContext(), "验证码不能为空");
                    } else {
                        if (Tools.validatePhone(etRegisterPhone.getText().toString().trim())) {
                            if (isAgree) {
                                // 验证验证码
                                loadingUtil.showProgressDialog(this);
                                VCodeUtils.matchVcode(etRegisterPhone.getText().toString(), etVcode.getText().toString(), this);
                            } else {
                                ToastUtil.showToast(getApplicationContext(), "请同意注册协议");
                            }
                        } else {
                            ToastUtil.showToast(getApplicationContext(), "手机号码格式不正确");
                        }
                    }
                }
                break;
        }
    }

    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        // The body is read as a JSON object with status and msg; status "0" is treated as success,
        // and any other value shows msg to the user.
        String JSONString = entry.getContentAsString();
        try {
            JSONObject jsonObj = new JSONObject(JSONString);
            String status = jsonObj.optString("status");
            String msg = jsonObj.optString("msg");
            Log.i("TAG", entry.toString());
            switch (entry.getKey()) {
                case 0:
                    // 发送验证码
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {

                        // The countdown runs 60 s in 1 s ticks; the first tick fires as soon as
                        // start is called, so the button becomes unclickable immediately and stays
                        // so until onFinish.
                        timer = new CountDownTimer(60000, 1000) {
                            //固定间隔调用
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Integer division drops the remainder: 59400 ms left gives 59,
                                // and 4000 ms gives 4, which is shown as "04" because values under
                                // 10 get a leading zero.
                                long time = millisUntilFinished / 1000;
                                tvSendVcode.setText("重发("
                                        + (time > 9 ? time : ("0" + time)) + "s)");
                                tvSendVcode.setClickable(false);
                            }

                            @Override
                            public void onFinish() {
                                // 定时完成
                                tvSendVcode.setClickable(true);
                                // Re-enables the button and relabels it so a new code can be
                                // requested.
                                tvSendVcode.setText("重新获取");
                            }
                        };

                        timer.start();

                    } else {
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                    break;
                case 1:
                    // 校验验证码
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {
                        // 校验通过，跳转到注册页
                        Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                        // RegisterActivity receives the number under the "phone" extra; finish
                        // removes this screen so back navigation skips the verified step.
                        intent.putExtra("phone", etRegisterPhone.getText().toString());
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                    break;
            }
        } catch (JSONException e) {
            // A malformed body only dismisses the dialog and logs the trace; the user sees no
            // message.
            loadingUtil.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        // Any failed request, send or check, closes the dialog and shows the shared error text.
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
