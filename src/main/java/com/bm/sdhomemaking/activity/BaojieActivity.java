/*
 * Shows the detail page of the service named by the "name" extra, loads it with a single request,
 * and lets the user collect, share, order, open more comments or call. onCreate binds the views,
 * builds the price, comment-image and description lists with their adapters, then initData posts a
 * request tagged with key 0. The HTTP library answers through ok or err, and ok routes by key
 * either to getData or to the collect-toggle branch. getData fills every section and sets
 * isSuccess, which gates the share, collect, order and more-comments clicks. The isCollect flag is
 * shared by getData, the collect toggle and both back paths, which return it to the caller as a
 * string.
 */
package com.bm.sdhomemaking.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.sdhomemaking.R;
import com.bm.sdhomemaking.adapter.EvaluateImgAdapter;
import com.bm.sdhomemaking.adapter.JZDescAdapter;
import com.bm.sdhomemaking.adapter.PriceAdapter;
import com.bm.sdhomemaking.bean.JZDescBean;
import com.bm.sdhomemaking.fragment.MyDialogFragment;
import com.bm.sdhomemaking.utils.CircleTransform;
import com.bm.sdhomemaking.utils.CollectUtil;
import com.bm.sdhomemaking.utils.Constants;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.SharePopupWindow;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;
import com.bm.sdhomemaking.utils.UserUtils;
import com.bm.sdhomemaking.views.MyGridView;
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

public class BaojieActivity extends AppCompatActivity implements
        View.OnClickListener, MyDialogFragment.DialogCallback {

    private ImageView ivTopBack, ivShare, ivCollect;
    private TextView tv_top_title, tv_score;
    private ImageView ivBaojie;
    private TextView tvBaojieName, tvTishi, tvLowPrice, tvXiadan;
    private RatingBar rbBaojieScore;
    private TextView tvPingjiaCount, ivMorePingjia;
    private ImageView ivUserIcon;
    private TextView tvUserName, tvDate;
    private RatingBar rbUserScore;
    private TextView tvContent;
    private LoadingUtil loadingUtil;
    /**
     * Current collected state. getData sets it from the server, the 1111 branch of ok flips it,
     * and it is sent back as "true" or "false" when the page closes.
     */
    private boolean isCollect = false;
    private String serveName = "";
    /**
     * Stays "0" until the header info arrives with an appServiceTypeId. It is forwarded to the
     * order page as "type".
     */
    private String serveTypeId = "0";
    private String serveTypeName = "";
    private JZDescAdapter adapter;
    private List<JZDescBean> descList;
    private MyListView lvDesc;
    private MyListView lv_price;
    private RelativeLayout rl_pingjia;
    private LinearLayout ll_get_more;
    private LinearLayout ll_call;
    private MyGridView gv_imgs;
    private ArrayList<String> imgs;
    private EvaluateImgAdapter evaluateImgadapter;
    private TextView tv_company_content, tv_maneger_content;
    private LinearLayout ll_company, ll_maneger, ll_comment;
    private PriceAdapter priceAdapter;
    /**
     * One row per price entry. Each row is the server string split on commas.
     */
    private List<String[]> detailList;
    /**
     * True only after getData finds a HeadInfomationBean. Until then the share, collect, order and
     * more-comments clicks do nothing.
     */
    private boolean isSuccess = false;

    /**
     * Binds views and registers this activity as the click listener. It also sets the title from
     * serveName, so onCreate must read the extra before calling it.
     */
    private void assignViews() {
        ivTopBack = (ImageView) findViewById(R.id.iv_top_back);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        ivCollect = (ImageView) findViewById(R.id.iv_collect);
        ivBaojie = (ImageView) findViewById(R.id.iv_baojie);
        tvBaojieName = (TextView) findViewById(R.id.tv_baojie_name);
        tvTishi = (TextView) findViewById(R.id.tv_tishi);
        tvLowPrice = (TextView) findViewById(R.id.tv_low_price);
        tvXiadan = (TextView) findViewById(R.id.tv_xiadan);
        rbBaojieScore = (RatingBar) findViewById(R.id.rb_baojie_score);
        tvPingjiaCount = (TextView) findViewById(R.id.tv_pingjia_count);
        ivUserIcon = (ImageView) findViewById(R.id.iv_user_icon);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvDate = (TextView) findViewById(R.id.tv_date);
        rbUserScore = (RatingBar) findViewById(R.id.rb_user_score);
        tvContent = (TextView) findViewById(R.id.tv_content);
        ivMorePingjia = (TextView) findViewById(R.id.iv_more_pingjia);
        lvDesc = (MyListView) findViewById(R.id.lv_desc);
        lv_price = (MyListView) findViewById(R.id.lv_price);
        rl_pingjia = (RelativeLayout) findViewById(R.id.rl_pingjia);
        ll_get_more = (LinearLayout) findViewById(R.id.ll_get_more);
        ll_call = (LinearLayout) findViewById(R.id.ll_call);
        gv_imgs = (MyGridView) findViewById(R.id.gv_imgs);
        tv_company_content = (TextView) findViewById(R.id.tv_company_content);
        tv_maneger_content = (TextView) findViewById(R.id.tv_maneger_content);
        ll_company = (LinearLayout) findViewById(R.id.ll_company);
        ll_maneger = (LinearLayout) findViewById(R.id.ll_maneger);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);

        ivTopBack.setOnClickListener(this);
        ivCollect.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        tvXiadan.setOnClickListener(this);
        ivMorePingjia.setOnClickListener(this);
        ll_call.setOnClickListener(this);

        gv_imgs.setFocusable(false);
        lvDesc.setFocusable(false);
        lv_price.setFocusable(false);

        tv_top_title.setText(serveName);

        // The image list is created empty and handed to the adapter here. getData later adds the
        // first comment's images and calls notifyDataSetChanged.
        imgs = new ArrayList<>();

        evaluateImgadapter = new EvaluateImgAdapter(this, imgs);
        gv_imgs.setAdapter(evaluateImgadapter);

        // Sizes the header image once the views are bound, before any data loads.
        setView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baojie);

        loadingUtil = new LoadingUtil();

        // Read before assignViews because that method puts it in the title, and initData sends it
        // as serviceName.
        serveName = getIntent().getStringExtra("name");

        assignViews();

        descList = new ArrayList<>();
        adapter = new JZDescAdapter(this, descList);
        lvDesc.setAdapter(adapter);

        detailList = new ArrayList<>();
        priceAdapter = new PriceAdapter(this, detailList);
        lv_price.setAdapter(priceAdapter);

        // Runs last so descList, detailList and their adapters exist before getData fills them.
        // initData is called only from here, so each list is filled once per page.
        initData();
    }

    private void initData() {
        loadingUtil.showProgressDialog(BaojieActivity.this);

        // The request carries a single form field "json", whose value is the whole parameter map
        // serialized by Tools.mapToJsonStr.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        Map<String, String> map = new ArrayMap<>();
        map.put("serviceName", serveName);
        map.put("userId", UserUtils.getUserInfo(getApplicationContext())
                .getUserId());
        map.put("type", "1");
        params.put("json", Tools.mapToJsonStr(map));

        InternetConfig config = new InternetConfig();
        // Key 0 tags this response so that ok sends it to the case 0 branch and on to getData.
        config.setKey(0);
        FastHttpHander.ajax(Constants.BASE_URL + "/orderedGoods/findGoods", params, config,
                BaojieActivity.this);
    }

    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        String JSONString = entry.getContentAsString();

        try {
            JSONObject jsonObj = new JSONObject(JSONString);
            // A status of "0" means success in both branches below. Otherwise msg is shown as a
            // toast.
            String status = jsonObj.optString("status");
            String msg = jsonObj.optString("msg");

            switch (entry.getKey()) {
                case 0:
                    loadingUtil.dismissProgressDialog();

                    if ("0".equals(status)) {
                        JSONObject dataObj = jsonObj.optJSONObject("data");
                        getData(dataObj);

                    } else {
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                    break;
                // Treated as the reply to a collect or uncollect request. On success the flag and
                // the star icon are both flipped from their current values. On failure the toast
                // shows msg and the state stays unchanged.
                case 1111:
                    loadingUtil.dismissProgressDialog();

                    if ("0".equals(status)) {
                        if (isCollect) {
                            ToastUtil
                                    .showToast(getApplicationContext(), "取消收藏");
                            ivCollect.setImageResource(R.drawable.collect_star);
                            isCollect = false;
                        } else {
                            ToastUtil
                                    .showToast(getApplicationContext(), "收藏成功");
                            ivCollect.setImageResource(R.drawable.collect_star_on);
                            isCollect = true;
                        }

                    } else {
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                    break;
            }

        } catch (JSONException e) {
            // The progress dialog is also dismissed when the body is not valid JSON, so the page
            // does not stay blocked.
            loadingUtil.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    private void getData(JSONObject dataObj) {
        // Only the exact string "false" counts as not collected. Any other value, including a
        // missing field (optString returns ""), marks the service as collected.
        if ("false".equals(dataObj.optString("isCollect"))) {
            isCollect = false;
            ivCollect.setImageResource(R.drawable.collect_star);
        } else {
            isCollect = true;
            ivCollect.setImageResource(R.drawable.collect_star_on);
        }

        // Header, price list and descriptions come from changDateToApp. The score and comments
        // come from CommentDetails.
        JSONObject headObj = dataObj.optJSONObject("changDateToApp")
                .optJSONObject("HeadInfomationBean");

        // Without header info the header views keep their layout defaults, and isSuccess stays
        // false.
        if (headObj == null) {
            isSuccess = false;
        } else {
            isSuccess = true;

            Glide.with(BaojieActivity.this)
                    .load(Constants.IMAGE_PREFIX
                            + headObj.optString("headUrl"))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.loading_on_img)
                    .error(R.drawable.loading_fail_img).into(ivBaojie);
            tvBaojieName.setText(headObj.optString("serverName"));
            // For example, a startPrice of "88" shows "88元起", and an empty one shows "0元起". The
            // order click strips "元起" back off to get the money extra.
            tvLowPrice.setText(Tools.isNull(headObj.optString("startPrice")) ? "0元起"
                    : headObj.optString("startPrice") + "元起");
            tvTishi.setText(headObj.optString("reminder"));
            serveTypeId = headObj.optString("appServiceTypeId");
            serveTypeName = headObj.optString("appServiceTypeName");

            // An entry "a,b,c" becomes the row {"a","b","c"}. A missing or empty list leaves no
            // rows, but the adapter is still notified.
            JSONArray detailArray = headObj.optJSONArray("list");
            if (detailArray != null && detailArray.length() > 0) {
                for (int i = 0; i < detailArray.length(); i++) {
                    detailList.add(detailArray.optString(i).split(","));
                }
            }

            priceAdapter.notifyDataSetChanged();
        }

        JSONObject scoreObj = dataObj.optJSONObject("CommentDetails")
                .optJSONObject("AcommentHeaderBean");
        String score;
        // An empty headerXing falls back to "0", so parseFloat gets a number and the label reads
        // "0分".
        if (Tools.isNull(scoreObj.optString("headerXing"))) {
            score = "0";
        } else {
            score = scoreObj.optString("headerXing");
        }
        tv_score.setText(score + "分");
        rbBaojieScore.setRating(Float.parseFloat(score));

        tvPingjiaCount.setText("评价(" + scoreObj.optString("acommentAllNumber")
                + ")");

        JSONArray pjArray = dataObj.optJSONObject("CommentDetails")
                .optJSONArray("AcommentBodyBean");

        // With no comments, this branch overrides the score text, rating and count set just above
        // with "暂无评分", 0 and "评价(0)". It also hides the comment, more and reply sections.
        if (pjArray == null || pjArray.length() == 0) {
            rl_pingjia.setVisibility(View.GONE);
            ll_get_more.setVisibility(View.GONE);
            tv_score.setText("暂无评分");
            rbBaojieScore.setRating(0);
            tvPingjiaCount.setText("评价(0)");
            ll_comment.setVisibility(View.GONE);
        } else {
            // Only the first comment is shown here. The full list is on JZEvaluateListActivity.
            JSONObject pjObj = pjArray.optJSONObject(0);

            tvUserName.setText(pjObj.optString("userNickName"));
            tvDate.setText(pjObj.optString("commentTime"));
            // An empty commentXing becomes "0". Otherwise the value is trimmed before parsing, so
            // " 4 " gives a rating of 4.
            rbUserScore.setRating(Float.parseFloat(Tools.isNull(pjObj
                    .optString("commentXing")) ? "0" : pjObj.optString(
                    "commentXing").trim()));
            tvContent.setText(pjObj.optString("commentContent"));

            String adminContent = pjObj.optString("adminContent");
            // The literal string "null" is treated like an empty reply. A non-empty reply is shown
            // in the manager row, and the company row is hidden.
            if ("null".equals(adminContent) || TextUtils.isEmpty(adminContent)) {
                ll_comment.setVisibility(View.GONE);
            } else {
                ll_comment.setVisibility(View.VISIBLE);
                ll_company.setVisibility(View.GONE);
                ll_maneger.setVisibility(View.VISIBLE);
                tv_maneger_content.setText(adminContent);
            }

            String userImage = pjObj.optString("userImage");
            // Values that are "null", empty or lack "http" are treated as relative paths and
            // prefixed with IMAGE_PREFIX. Full URLs are loaded as they are. Both paths crop the
            // image to a circle.
            if ("null".equals(userImage) || TextUtils.isEmpty(userImage) || !userImage.contains("http")) {
                Glide.with(BaojieActivity.this)
                        .load(Constants.IMAGE_PREFIX + pjObj.optString("userImage"))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.loading_on_img_r)
                        .error(R.drawable.loading_fail_img_r)
                        .transform(new CircleTransform(BaojieActivity.this)).into(ivUserIcon);
            } else {
                Glide.with(BaojieActivity.this)
                        .load(pjObj.optString("userImage"))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.loading_on_img_r)
                        .error(R.drawable.loading_fail_img_r)
                        .transform(new CircleTransform(BaojieActivity.this)).into(ivUserIcon);
            }

            JSONArray commentImageList = pjObj
                    .optJSONArray("commentImageList");
            if (commentImageList != null && commentImageList.length() > 0) {
                for (int i = 0; i < commentImageList.length(); i++) {
                    String url = commentImageList.optString(i);
                    imgs.add(url);
                }
            }

            evaluateImgadapter.notifyDataSetChanged();
        }

        JSONArray array = dataObj.optJSONObject("changDateToApp").optJSONArray(
                "AdapterItemBeanList");
        // Each item becomes one description block with its title, display style and text.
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
                    for (int j = 0; j < imgArray.length(); j++) {
                        // The first image of an item becomes its title image, and the rest go to
                        // imgList. For example, three URLs give one title image and two list
                        // images. With no images the title image is "" and imgList is empty.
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

                descList.add(bean);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        // Any request failure, the initial load or a collect toggle, dismisses the dialog and
        // shows a generic error. isCollect stays unchanged.
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            // Returns the collected state, so the caller can update its own view. The back key in
            // onKeyDown does the same.
            case R.id.iv_top_back:
                intent = new Intent();
                intent.putExtra("isCollect", "" + isCollect);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.iv_share:
                // Share, collect and order all send a logged-out user to LoginActivity. A user is
                // treated as logged out when the stored userId is empty according to Tools.isNull.
                if (isSuccess) {
                    if (Tools.isNull(UserUtils.getUserInfo(
                            getApplicationContext()).getUserId())) {
                        intent = new Intent(getApplicationContext(),
                                LoginActivity.class);
                        startActivity(intent);
                    } else {
                        SharePopupWindow popupWindow = new SharePopupWindow(
                                BaojieActivity.this);
                        popupWindow.showPopupWondow();
                    }
                }
                break;
            case R.id.iv_collect:
                if (isSuccess) {
                    if (Tools.isNull(UserUtils.getUserInfo(
                            getApplicationContext()).getUserId())) {
                        intent = new Intent(getApplicationContext(),
                                LoginActivity.class);
                        startActivity(intent);
                    } else {
                        // The dialog shown here is dismissed in ok's 1111 branch or in err. The
                        // requested state is the opposite of the current one, and isCollect only
                        // changes after a successful reply.
                        loadingUtil.showProgressDialog(BaojieActivity.this);

                        CollectUtil.collectServe(getApplicationContext(),
                                serveName, "", "1", !isCollect,
                                BaojieActivity.this);
                    }
                }
                break;
            case R.id.tv_xiadan:
                if (isSuccess) {
                    if (Tools.isNull(UserUtils.getUserInfo(
                            getApplicationContext()).getUserId())) {
                        intent = new Intent(getApplicationContext(),
                                LoginActivity.class);
                        startActivity(intent);
                    } else {
                        // The price is recovered from the displayed text. For example, "88元起"
                        // becomes "88", and the fallback "0元起" becomes "0".
                        intent = new Intent(getApplicationContext(),
                                BJOrderSubmitActivity.class);
                        intent.putExtra("name", serveName);
                        intent.putExtra("money",
                                tvLowPrice.getText().toString().replace("元起", "")
                                        .trim());
                        intent.putExtra("type", serveTypeId);
                        intent.putExtra("typeName", serveTypeName);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.iv_more_pingjia:
                if (isSuccess) {
                    intent = new Intent(getApplicationContext(),
                            JZEvaluateListActivity.class);
                    intent.putExtra("serviceName", serveName);
                    startActivity(intent);
                }
                break;
            case R.id.ll_call:
                // Not cancelable, so the dialog is closed only through its own buttons. Confirming
                // calls sureClick through the callback set below.
                MyDialogFragment dialogFragment = new MyDialogFragment();
                dialogFragment.setCancelable(false);
                dialogFragment.setPhone("4001234567");
                dialogFragment.setCallback(this);
                dialogFragment.setShowLine(true);

                if (dialogFragment != null) {
                    dialogFragment.show(getSupportFragmentManager(), null);
                }

                break;
        }
    }

    private void setView() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivBaojie
                .getLayoutParams();
        // Gives the header image a 16:9 shape from the screen width using integer math. For
        // example, a width of 1080 gives 1080*9/16 = 607. The cast requires the image's parent to
        // be a LinearLayout.
        params.height = Constants.SCREEN_WIDTH * 9 / 16;
        ivBaojie.setLayoutParams(params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key press, so the default back handling does not run as
        // well. The result intent is set before finish.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent();
            intent.putExtra("isCollect", "" + isCollect);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void sureClick() {// 确认电话，去拨打
        // ACTION_DIAL opens the dialer with the same fixed number the dialog showed. The user
        // still has to place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + "4001234567");
        intent.setData(data);
        startActivity(intent);
    }
}
