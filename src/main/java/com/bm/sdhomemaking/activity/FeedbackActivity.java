/*
 * Collects a phone number and problem text from the user, checks them, and posts them together
 * with the stored user id to the problem-feedback endpoint. onCreate creates the loading dialog
 * helper and wires the views. A tap on submit runs three checks in order and only then calls
 * feedBack, which shows the dialog and sends a request tagged with key 0. The HTTP library then
 * calls ok or err on this activity; both dismiss the dialog, and only a status of "0" closes the
 * screen.
 */
package com.bm.sdhomemaking.activity;

import com.bm.sdhomemaking.utils.Constants;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;
import com.bm.sdhomemaking.utils.UserUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView ivTopBack;
    private TextView tvTopTitle;
    private TextView tvSubmit;
    private EditText etPhone;
    private LoadingUtil loadingUtil;
    private EditText etContent;

    /**
     * Looks up the views and registers this activity as the click listener for back and submit; it
     * must run after setContentView, because before that findViewById has no layout to search.
     */
    private void assignViews(){
        ivTopBack = (ImageView) findViewById(R.id.iv_top_back);
        tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etContent = (EditText) findViewById(R.id.et_content);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);

        tvTopTitle.setText("问题反馈");
        ivTopBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Created before any click can happen, since feedBack and both callbacks use it.
        loadingUtil = new LoadingUtil();
        assignViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.tv_submit:
                // The checks stop at the first failure, so only one toast appears: an empty phone
                // is reported before a bad format, and the content is checked only once the phone
                // passes.
                if(Tools.isNull(etPhone)){
                    ToastUtil.showToast(getApplicationContext(),"请输入手机号");
                }else if(!Tools.validatePhone(etPhone.getText().toString().trim())){
                    ToastUtil.showToast(getApplicationContext(),"手机号格式不正确");
                }else if(Tools.isNull(etContent)){
                    ToastUtil.showToast(getApplicationContext(),"请输入您的问题");
                }else{
                    feedBack();
                }
                break;
            default:
                break;
        }
    }

    private void feedBack(){
        loadingUtil.showProgressDialog(this);
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        // All three fields go into one JSON string, sent as the single form parameter "json".
        Map<String,String> map = new ArrayMap<>();
        map.put("userId", UserUtils.getUserInfo(getApplicationContext()).getUserId());
        map.put("phone",etPhone.getText().toString());
        map.put("suggest",etContent.getText().toString().trim());
        params.put("json", Tools.mapToJsonStr(map));
        Log.i("appdev",Tools.mapToJsonStr(map));
        InternetConfig config = new InternetConfig();
        // The key is echoed back as entry.getKey() in ok, where case 0 handles this request.
        config.setKey(0);
        // Passing this as the handler lets the library call the @InjectHttpOk and @InjectHttpErr
        // methods below.
        FastHttpHander.ajax(Constants.BASE_URL + "/userPortBusiness/problemFeedback", params, config, this);
    }

    @InjectHttpOk
    public void ok(ResponseEntity entry){
        Log.i("appdev", "OK");
        String JSONString = entry.getContentAsString();
        try {
            JSONObject jsonObj = new JSONObject(JSONString);
            String status = jsonObj.optString("status");
            String msg = jsonObj.optString("msg");
            switch (entry.getKey()) {
                case 0:
                    loadingUtil.dismissProgressDialog();
                    // Status "0" means success and closes the screen; any other status shows the
                    // server's msg and leaves the form filled in so the user can submit again.
                    if("0".equals(status)){
                        ToastUtil.showToast(getApplicationContext(),"反馈成功");
                        finish();
                    }else{
                        ToastUtil.showToast(getApplicationContext(),msg);
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // An unparseable body only dismisses the dialog; no toast is shown.
            loadingUtil.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    @InjectHttpErr
    public void err(ResponseEntity entry){
        Log.i("appdev", "ERR");
        // Network or server failure: the dialog is dismissed and a generic error text is shown.
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }
}
