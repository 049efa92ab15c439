/*
 * Settings screen offering a support call, cache clearing, an update check, feedback and logout.
 * Taps that need confirmation set clickType to a short code and show a MyDialogFragment with this
 * activity as callback. sureClick later reads that field to decide what to do, so clickType is
 * what links an opened dialog to its action. The update check is a network request whose reply in
 * ok builds the dialog itself, sets clickType to gx or no_gx, and replaces filePath with the
 * server's download address when an update is offered. Cache size is read from DataManager when
 * the views are bound and again after clearing.
 */
package com.bm.sdhomemaking.activity;

import com.bm.sdhomemaking.utils.Constants;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.sdhomemaking.R;
import com.bm.sdhomemaking.app.AppManager;
import com.bm.sdhomemaking.fragment.MyDialogFragment;
import com.bm.sdhomemaking.utils.DataManager;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;
import com.bm.sdhomemaking.utils.UpdateService;
import com.bm.sdhomemaking.utils.UserUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener, MyDialogFragment.DialogCallback {
    private ImageView ivTopBack;
    private TextView tvTopTitle;
    private TextView tvKefu, tvClear, tvUpdate, tvFeedback, tvUnlogin;
    // 清空缓存相关
    private TextView tv_size;
    private LinearLayout ll_clear;
    private LoadingUtil loadingUtil;
    private int currentVersionNo = 0;
    /**
     * Records which confirmation is open: kf support call, qc clear cache, zx logout, gx update
     * available, no_gx up to date. It is empty until the first dialog.
     */
    private String clickType = "";
    /**
     * ok replaces this with the trimmed loadUrl in the same step that sets clickType to gx, and
     * sureClick passes it to UpdateService.
     */
    private String filePath = Constants.BASE_URL + "/uploads/update.apk";

    private void assignViews() {
        ivTopBack = (ImageView) findViewById(R.id.iv_top_back);
        tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        tvKefu = (TextView) findViewById(R.id.tv_kefu);
        tvClear = (TextView) findViewById(R.id.tv_clear);
        tvUpdate = (TextView) findViewById(R.id.tv_update);
        tvFeedback = (TextView) findViewById(R.id.tv_feedback);
        tvUnlogin = (TextView) findViewById(R.id.tv_unlogin);
        tv_size = (TextView) findViewById(R.id.tv_size);
        ll_clear = (LinearLayout) findViewById(R.id.ll_clear);
        tvTopTitle.setText("设置");

        ivTopBack.setOnClickListener(this);
        tvKefu.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        tvUpdate.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvUnlogin.setOnClickListener(this);

        ll_clear.setOnClickListener(this);
        // 更新缓存数据
        try {
            String totalCacheSize = DataManager.getTotalCacheSize(this);
            tv_size.setText(totalCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        loadingUtil = new LoadingUtil();
        currentVersionNo = Tools.getVerCode(this);
        assignViews();
    }

    @Override
    public void onClick(View v) {
        // Stays null for taps that act directly (back, update check, feedback), so only the three
        // confirmation cases reach show below.
        MyDialogFragment dialogFragment = null;
        switch (v.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.tv_kefu:
                // clickType must be set before the dialog appears, because sureClick reads it, not
                // the dialog, to pick the action.
                clickType = "kf";
                dialogFragment = new MyDialogFragment();
                dialogFragment.setCancelable(false);
                dialogFragment.setPhone("4000123456");
                dialogFragment.setCallback(this);
                dialogFragment.setShowLine(true);
                break;
            case R.id.tv_clear:
            case R.id.ll_clear:
                clickType = "qc";
                dialogFragment = new MyDialogFragment();
                dialogFragment.setCancelable(false);
                dialogFragment.setContent("确认清除缓存？");
                dialogFragment.setCallback(this);
                dialogFragment.setShowLine(true);
                break;
            case R.id.tv_update:
                // 后台获取当前版本号，版本号比较
                getVersionCode();
                break;
            case R.id.tv_feedback:
                Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_unlogin:
                clickType = "zx";
                dialogFragment = new MyDialogFragment();
                dialogFragment.setCancelable(false);
                dialogFragment.setContent("确认退出登录？");
                dialogFragment.setCallback(this);
                dialogFragment.setShowLine(true);
                break;
        }

        if (dialogFragment != null) {
            dialogFragment.show(getSupportFragmentManager(), null);
        }
    }

    private void getVersionCode() {
        loadingUtil.showProgressDialog(this);
        InternetConfig config = null;
        LinkedHashMap<String, String> params = null;
        Map<String, String> map = null;

        params = new LinkedHashMap<>();
        map = new ArrayMap<>();
        // The installed version code is sent as a decimal string under versions; for example, code
        // 3 becomes "3".
        map.put("versions", Tools.getVerCode(this) + "");
        params.put("json", Tools.mapToJsonStr(map));

        config = new InternetConfig();
        config.setKey(0);
        FastHttpHander.ajax(Constants.BASE_URL + "/updateVersions/getUpdateVersions", params, config, this);
    }

    @Override
    public void sureClick() {
        // Branches on the clickType set when the dialog was opened; no_gx needs no action because
        // its dialog only informs.
        if ("gx".equals(clickType)) {

            // 后台开启服务下载安装包
            Intent intent = new Intent(this, UpdateService.class);
            // UpdateService receives the download address under apk_url, and the toast tells the
            // user the download continues in the background.
            intent.putExtra("apk_url", filePath);
            startService(intent);

            ToastUtil.showToast(getApplicationContext(), "正在后台进行下载，稍后会自动安装");
        } else if ("no_gx".equals(clickType)) {

        } else if ("qc".equals(clickType)) {
            // The size is re-read right after clearing so tv_size shows what remains.
            DataManager.clearAllCache(getApplicationContext());
            try {
                String totalCacheSize = DataManager.getTotalCacheSize(this);
                tv_size.setText(totalCacheSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ToastUtil.showToast(getApplicationContext(), "清除成功");
        } else if ("zx".equals(clickType)) {
            // The login screen is started with type "set" before the saved user info is cleared,
            // this activity is finished and AppManager's appExit is called.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("type", "set");
            startActivity(intent);
            UserUtils.clearUserInfo(this);
            finish();
            AppManager.getAppManager().appExit();
        } else if ("kf".equals(clickType)) {
            // ACTION_DIAL opens the dialer with the support number filled in; the user still has
            // to place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:4000123456"));
            startActivity(intent);
        }
    }


    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        String JSONString = entry.getContentAsString();
        try {
            JSONObject jsonObj = new JSONObject(JSONString);
            String status = jsonObj.optString("status");
            String msg = jsonObj.optString("msg");
            JSONArray array = null;
            switch (entry.getKey()) {
                case 0:
                    // 检查更新
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {
                        MyDialogFragment dialogFragment = new MyDialogFragment();
                        dialogFragment.setCancelable(false);

                        JSONObject dataObj = jsonObj.optJSONObject("data");

                        // A missing data object and a data status of "No" both end in the
                        // up-to-date dialog; any other status, including an empty one, offers the
                        // update.
                        if (dataObj == null) {
                            clickType = "no_gx";
                            dialogFragment.setContent("当前已是最新版本");
                            dialogFragment.setShowLine(false);
                        } else {
                            if (!"No".equals(dataObj.optString("status").trim())) {
                                clickType = "gx";
                                dialogFragment.setContent("发现新版本，请立即更新！");
                                dialogFragment.setShowLine(true);
                                // The download address from the reply replaces the default so
                                // sureClick passes it on.
                                filePath = dataObj.optString("loadUrl").trim();
                            } else {
                                clickType = "no_gx";
                                dialogFragment.setContent("当前已是最新版本");
                                dialogFragment.setShowLine(false);
                            }
                        }
                        // One dialog instance serves both outcomes; only its text, line option and
                        // the clickType differ.
                        dialogFragment.setCallback(this);
                        dialogFragment.show(getSupportFragmentManager(), null);
                    } else {
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                    break;
            }
        } catch (
                JSONException e
                )

        {
            // A malformed reply only closes the progress dialog; no update dialog appears.
            loadingUtil.dismissProgressDialog();
            e.printStackTrace();
        }

    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        // A network failure of the update check closes the progress dialog and shows the shared
        // error text.
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }
}
