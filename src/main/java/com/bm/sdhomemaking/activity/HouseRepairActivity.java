/*
 * Shows the detail page of one home service, named by the "name" intent extra, and lets a
 * logged-in user favourite, share or book it. onCreate wires the views, sizes the header image and
 * starts one findGoods request. Its reply reaches ok under key 0, and getData fills the header,
 * the favourite star and the description list. Two fields are shared state. isSuccess, set only by
 * getData, gates the share, favourite and booking buttons. isCollect is flipped by the key 1111
 * reply and returned to the caller as a string when the page is left by the back icon or back key.
 */
package com.bm.sdhomemaking.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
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
import com.bm.sdhomemaking.adapter.JZDescAdapter;
import com.bm.sdhomemaking.bean.JZDescBean;
import com.bm.sdhomemaking.fragment.MyDialogFragment;
import com.bm.sdhomemaking.utils.CollectUtil;
import com.bm.sdhomemaking.utils.Constants;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.SharePopupWindow;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;
import com.bm.sdhomemaking.utils.UserUtils;
import com.bm.sdhomemaking.views.MyListView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseRepairActivity extends AppCompatActivity implements View.OnClickListener, MyDialogFragment.DialogCallback {

    private ImageView ivTopBack, ivShare, ivCollect;
    private ImageView ivBaojie;
    private TextView tvTopTitle, tvBaojieName;
    private TextView tvLowPrice;
    private TextView tvYuyue;
    private MyListView lvDesc;
    private LinearLayout llRexian;
    private LoadingUtil loadingUtil;
    private String yewuTitle = "业务介绍";

    private List<JZDescBean> descList;
    private JZDescAdapter adapter;
    /**
     * Service name from the intent. It is sent to the server, shown as the title and used to
     * choose the booking screen.
     */
    private String serveName = "";
    /**
     * Service type id and name are read from the header object and passed to every booking screen.
     * They keep these defaults if the header object is missing.
     */
    private String serveTypeId = "0";
    private String serveTypeName = "";

    /**
     * Whether the service is currently favourited, mirrored by the star icon.
     */
    private boolean isCollect = false;
    /**
     * True only when the findGoods reply contained the main data object. Until then, the share,
     * favourite and booking clicks do nothing.
     */
    private boolean isSuccess = false;

    /**
     * 初始化控件
     */
    private void assignViews() {
        ivTopBack = (ImageView) findViewById(R.id.iv_top_back);
        tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        ivCollect = (ImageView) findViewById(R.id.iv_collect);
        ivBaojie = (ImageView) findViewById(R.id.iv_baojie);
        tvBaojieName = (TextView) findViewById(R.id.tv_baojie_name);
        tvLowPrice = (TextView) findViewById(R.id.tv_low_price);
        tvYuyue = (TextView) findViewById(R.id.tv_yuyue);
        lvDesc = (MyListView) findViewById(R.id.lv_desc);
        llRexian = (LinearLayout) findViewById(R.id.ll_rexian);

        ivTopBack.setOnClickListener(this);
        ivCollect.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        tvYuyue.setOnClickListener(this);
        llRexian.setOnClickListener(this);

        lvDesc.setFocusable(false);
        // Must run after the findViewById calls above, since setView resizes ivBaojie.
        setView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_repair);
        loadingUtil = new LoadingUtil();
        assignViews();
        // Read after assignViews, so the title view already exists.
        serveName = getIntent().getStringExtra("name");
        tvTopTitle.setText(serveName);
        descList = new ArrayList<>();
        // The adapter holds the same list instance that getData appends to, so adding items and
        // calling notifyDataSetChanged is enough to refresh it.
        adapter = new JZDescAdapter(this, descList);
        lvDesc.setAdapter(adapter);
        initData();
    }

    /**
     * 初始化列表数据
     */
    private void initData() {
        loadingUtil.showProgressDialog(this);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        Map<String, String> map = new ArrayMap<>();
        map.put("serviceName", serveName);
        map.put("userId", UserUtils.getUserInfo(getApplicationContext()).getUserId());
        map.put("type", "0");
        // The payload is a single form field "json" holding the serialized map. Key 0 below routes
        // the reply to the data branch of ok.
        params.put("json", Tools.mapToJsonStr(map));
        InternetConfig config = new InternetConfig();
        config.setKey(0);
        FastHttpHander.ajax(Constants.BASE_URL + "/orderedGoods/findGoods", params, config, this);
    }

    /**
     * 获取服务器响应，status 为 0 表示请求成功
     */
    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        String JSONString = entry.getContentAsString();
        try {
            JSONObject jsonObj = new JSONObject(JSONString);
            String status = jsonObj.optString("status");
            String msg = jsonObj.optString("msg");
            // Key 0 is the findGoods reply. Key 1111 is handled as the reply to the favourite
            // toggle sent from onClick.
            switch (entry.getKey()) {
                case 0:
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {//请求数据成功
                        JSONObject dataObj = jsonObj.optJSONObject("data");
                        getData(dataObj);
                    } else {
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                    break;
                case 1111:
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {//收藏或取消收藏成功
                        // isCollect still holds the state before the toggle, so true here means
                        // the request was an unfavourite. The flag is flipped only after the
                        // server confirms.
                        if (isCollect) {
                            ToastUtil.showToast(getApplicationContext(), "取消收藏");
                            ivCollect.setImageResource(R.drawable.collect_star);
                            isCollect = false;
                        } else {
                            ToastUtil.showToast(getApplicationContext(), "收藏成功");
                            ivCollect.setImageResource(R.drawable.collect_star_on);
                            isCollect = true;
                        }
                    } else {
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                    break;
            }
        } catch (JSONException e) {
            loadingUtil.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        // Any failed request, whether the data load or a favourite toggle, closes the dialog and
        // shows the generic error; isCollect is left unchanged.
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }

    /**
     * 获取数据
     */
    private void getData(JSONObject dataObj) {
        //是否收藏过过了
        if ("false".equals(dataObj.optString("isCollect"))) {
            // Only the exact string "false" counts as not favourited. optString yields "" for a
            // missing key, so a reply without isCollect shows the filled star.
            isCollect = false;
            ivCollect.setImageResource(R.drawable.collect_star);
        } else {
            isCollect = true;
            ivCollect.setImageResource(R.drawable.collect_star_on);
        }

        //获取头部数据
        JSONObject mainObj = dataObj.optJSONObject("changOrderedGoodsDateToApp");
        // isSuccess depends only on this object being present. A present object without
        // HeadInfomationBean still enables the buttons, with the type id and name left at their
        // defaults.
        if (mainObj != null) {
            isSuccess = true;
            JSONObject headObj = mainObj.optJSONObject("HeadInfomationBean");
            if (headObj != null) {
                //图片地址为 IMAGE_PREFIX + headUrl
                Glide.with(this)
                        .load(Constants.IMAGE_PREFIX + headObj.optString("headUrl"))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.loading_on_img)
                        .error(R.drawable.loading_fail_img)
                        .into(ivBaojie);
                tvBaojieName.setText(headObj.optString("serverName"));
                // For example, startPrice "80" shows "80元起", while a value Tools.isNull treats as
                // empty shows "0元起".
                tvLowPrice.setText(Tools.isNull(headObj.optString("startPrice")) ? ("0元起") : (headObj.optString("startPrice") + "元起"));
                serveTypeId = headObj.optString("appServiceTypeId");
                serveTypeName = headObj.optString("appServiceTypeName");
            }

        } else {
            isSuccess = false;
        }


        //业务描述
        JSONArray array = mainObj != null ? mainObj.optJSONArray("AdapterItemBeanList") : null;
        // A missing or empty list leaves descList unchanged, but notifyDataSetChanged below still
        // runs.
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                JZDescBean bean = new JZDescBean();
                bean.setTitle(obj.optString("districtName"));
                bean.setShowStyle(obj.optString("showImageType"));
                bean.setContent(obj.optString("content"));

                List<String> imgList = new ArrayList<>();
                JSONArray imgArray = obj.optJSONArray("list");
                if (imgArray != null && imgArray.length() > 0) {
                    // The first image becomes the title image and the rest go to the image list.
                    // For [a, b, c], titleImg is a and imgList is [b, c]; with no images, titleImg
                    // is "" and imgList is empty.
                    for (int j = 0; j < imgArray.length(); j++) {
                        if (j == 0) {
                            bean.setTitleImg(imgArray.optString(0));
                        } else {
                            imgList.add(imgArray.optString(j));
                        }
                    }
                } else {
                    bean.setTitleImg("");
                }
                bean.setImgList(imgList);
                // Items are appended, never cleared, so each call to getData adds to what is
                // already shown. initData is called once, from onCreate.
                descList.add(bean);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back:
                Intent intent = new Intent();
                // The result extra is the string "true" or "false", not a boolean, so a caller
                // must read it as a string. onKeyDown sets the same result.
                intent.putExtra("isCollect", isCollect + "");
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.iv_share://分享
                if (isSuccess) {
                    // An empty user id means not logged in. The login screen opens and nothing
                    // else happens, so the user must tap again after logging in.
                    if (Tools.isNull(UserUtils.getUserInfo(getApplicationContext()).getUserId())) {
                        Intent intent_login = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent_login);
                    } else {
                        SharePopupWindow popupWindow = new SharePopupWindow(this);
                        popupWindow.showPopupWondow();
                    }
                }
                break;
            case R.id.iv_collect://收藏
                if (isSuccess) {
                    if (Tools.isNull(UserUtils.getUserInfo(getApplicationContext()).getUserId())) {
                        Intent intent_login = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent_login);
                    } else {
                        loadingUtil.showProgressDialog(this);
                        // !isCollect is the requested new state. The star and flag change only
                        // when the key 1111 reply succeeds.
                        CollectUtil.collectServe(getApplicationContext(), serveName, "", "2", !isCollect, this);
                    }
                }

                break;
            case R.id.tv_yuyue:
                if (isSuccess) {
                    if (Tools.isNull(UserUtils.getUserInfo(getApplicationContext()).getUserId())) {
                        Intent intent_login = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent_login);
                    } else {
                        //预约页面
                        if ("月嫂".equals(serveName.trim()) || "育儿嫂".equals(serveName.trim()) || "保姆".equals(serveName.trim()) || "居家养老".equals(serveName.trim())) {
                            // The booking screen is chosen by the trimmed service name. Four names
                            // open YuersaoYuyueActivity, "长期钟点工" opens BaoyueYuyueActivity, "房屋修缮"
                            // opens YuYueActivity, and any other name does nothing. Each screen
                            // gets the name, type id and type name.
                            Intent intent_yuersao = new Intent(getApplicationContext(), YuersaoYuyueActivity.class);
                            intent_yuersao.putExtra("name", serveName);
                            intent_yuersao.putExtra("type", serveTypeId);
                            intent_yuersao.putExtra("typeName", serveTypeName);
                            startActivity(intent_yuersao);
                        } else if ("长期钟点工".equals(serveName.trim())) {
                            Intent intent_baomu = new Intent(getApplicationContext(), BaoyueYuyueActivity.class);
                            intent_baomu.putExtra("name", serveName);
                            intent_baomu.putExtra("type", serveTypeId);
                            intent_baomu.putExtra("typeName", serveTypeName);
                            startActivity(intent_baomu);
                        } else if ("房屋修缮".equals(serveName.trim())) {
                            Intent intent_box = new Intent(getApplicationContext(), YuYueActivity.class);
                            intent_box.putExtra("name", serveName);
                            intent_box.putExtra("type", serveTypeId);
                            intent_box.putExtra("typeName", serveTypeName);
                            startActivity(intent_box);
                        }
                    }
                }

                break;
            case R.id.ll_rexian:
                MyDialogFragment dialogFragment = new MyDialogFragment();
                // The dialog cannot be dismissed with back or outside taps. Its confirm action
                // calls sureClick through the callback set below.
                dialogFragment.setCancelable(false);
                dialogFragment.setPhone("4000000000");
                //callback为自己创建的回调接口
                dialogFragment.setCallback(this);
                dialogFragment.setShowLine(true);
                if (null != dialogFragment) {
                    dialogFragment.show(getSupportFragmentManager(), null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 按屏幕宽度把头图高度设为16:9
     */
    private void setView() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivBaojie.getLayoutParams();
        // Integer arithmetic rounds down: a 1080 px wide screen gives 1080 * 9 / 16 = 607 px. The
        // cast above requires the image's parent to be a LinearLayout.
        params.height = Constants.SCREEN_WIDTH * 9 / 16;
        ivBaojie.setLayoutParams(params);

    }

    /**
     * 返回按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of back is consumed, so the result is set once. Other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent();
            intent.putExtra("isCollect", isCollect + "");
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 拨打热线
     */
    @Override
    public void sureClick() {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user, so it needs no CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + "4000000000");
        intent.setData(data);
        startActivity(intent);
    }
}
