/*
 * Shows the signed-in user's reviews in two tabs and loads them page by page, five rows per
 * request, from one of two endpoints chosen by clickType. onCreate builds the views and reads the
 * cached user, then sends the first goods-tab request. The @InjectHttpOk and @InjectHttpErr
 * handlers receive every reply and use the config key to route it: 0 for the goods list, 1 for the
 * other list. Parsed rows are appended to evaluateList, which the adapter also holds. page,
 * totalCount and clickType decide whether a footer pull asks for more rows and from which
 * endpoint.
 */
package com.bm.sdhomemaking.activity;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.sdhomemaking.R;
import com.bm.sdhomemaking.adapter.MyEvaluateAdapter;
import com.bm.sdhomemaking.bean.MyEvaluateBean;
import com.bm.sdhomemaking.bean.UserBean;
import com.bm.sdhomemaking.utils.CircleTransform;
import com.bm.sdhomemaking.utils.Constants;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;
import com.bm.sdhomemaking.utils.UserUtils;
import com.bm.sdhomemaking.views.MyListView;
import com.bm.sdhomemaking.views.PullToRefreshView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评价
 */
public class MyEvaluateActivity extends AppCompatActivity implements
        PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {

    /**
     * Pull container around the list. Only its footer listener is set, so it is used only to load
     * further pages.
     */
    private PullToRefreshView lvCollectMore;
    private ImageView ivCollectTop;
    private ImageView ivUserImg;
    private TextView tvNickname;
    private TextView tvEvaluateNum;
    private MyListView lvEvaluate;
    private ImageView ivTopBack;
    /**
     * List shared with the adapter. Rows from each page are appended to it, and it is emptied only
     * when the tab changes.
     */
    private List<MyEvaluateBean> evaluateList;
    private MyEvaluateAdapter adapter;

    private LoadingUtil loadingUtil;
    /**
     * Cached user, set in assignViews. Both request methods send its id as commentUserId, so it
     * must be set before either of them runs.
     */
    private UserBean user;

    /**
     * 1-based number of the last requested page. onFooterRefresh raises it before a load, err
     * lowers it again when that load fails, and a tab switch resets it to 1.
     */
    private int page = 1;

    private TextView tv_goods;
    private TextView tv_store;

    /**
     * Review count the server reported for the current tab. Footer pulls load more only while
     * evaluateList holds fewer rows than this.
     */
    private int totalCount = 0;//总的数据个数

    /**
     * 记录点击的类型
     */
    private String clickType = "goods";

    /**
     * 初始化控件
     */
    private void assignViews() {
        lvCollectMore = (PullToRefreshView) findViewById(R.id.lv_collect_more);
        ivCollectTop = (ImageView) findViewById(R.id.iv_collect_top);
        ivUserImg = (ImageView) findViewById(R.id.iv_user_img);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvEvaluateNum = (TextView) findViewById(R.id.tv_evaluate_num);
        lvEvaluate = (MyListView) findViewById(R.id.lv_evaluate);
        ivTopBack = (ImageView) findViewById(R.id.iv_top_back);
        tv_goods = (TextView) findViewById(R.id.tv_goods);
        tv_store = (TextView) findViewById(R.id.tv_store);

        tv_goods.setOnClickListener(this);
        tv_store.setOnClickListener(this);

        ivTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEvaluateActivity.this.finish();
            }
        });

        lvEvaluate.setFocusable(false);
        lvCollectMore.setOnFooterRefreshListener(this);
        // setView resizes ivCollectTop and ivUserImg, so it must run after the look-ups above.
        setView();

        // Until the first reply arrives, the nickname comes from the locally stored user; the
        // goods branch of ok() later overwrites it with the server's value.
        user = UserUtils.getUserInfo(getApplicationContext());
        tvNickname.setText(user.getNickname());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_evaluate);
        loadingUtil = new LoadingUtil();
        // Must run before initData, because it sets user, which initData reads.
        assignViews();
        evaluateList = new ArrayList<>();
        // The adapter gets the same list object that getEvaluate and getjiazhengEvaluate append
        // to.
        adapter = new MyEvaluateAdapter(MyEvaluateActivity.this, evaluateList);
        lvEvaluate.setAdapter(adapter);
        // The first load is the goods tab at page 1, which matches clickType's initial value.
        initData();
    }

    /**
     * Requests the current page of the goods tab. Key 0 sends the reply to the first branch of
     * ok().
     */
    private void initData() {
        loadingUtil.showProgressDialog(this);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // Parameters are packed into one JSON string and sent as the single form field json. For
        // example, the second page sends commentUserId, page 2 and pagesize 5.
        Map<String, String> map = new ArrayMap<>();
        map.put("commentUserId", user.getUserId());
        map.put("page", page + "");//页数
        map.put("pagesize", "5");//每页条数
        params.put("json", Tools.mapToJsonStr(map));

        InternetConfig config = new InternetConfig();
        config.setKey(0);

        FastHttpHander.ajax(Constants.BASE_URL + "/userPortBusiness/myGoodsComment", params, config, this);

    }

    /**
     * Same request as initData, but for the store tab: it uses the myAuntComment endpoint and key
     * 1.
     */
    private void getJiazhengData() {
        loadingUtil.showProgressDialog(this);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        Map<String, String> map = new ArrayMap<>();
        map.put("commentUserId", user.getUserId());
        map.put("page", page + "");//页数
        map.put("pagesize", "5");//每页条数
        params.put("json", Tools.mapToJsonStr(map));

        InternetConfig config = new InternetConfig();
        config.setKey(1);

        FastHttpHander.ajax(Constants.BASE_URL + "/userPortBusiness/myAuntComment", params, config, this);
    }

    /**
     * The HTTP library calls this for a successful reply to either request, and the key set when
     * sending picks the branch. Each branch ends the footer refresh and closes the dialog before
     * parsing. A status other than "0" only shows the server's msg.
     */
    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        String JSONString = entry.getContentAsString();

        try {
            JSONObject jsonObj = new JSONObject(JSONString);
            String status = jsonObj.optString("status");//状态
            String msg = jsonObj.optString("msg");//信息
            switch (entry.getKey()) {
                case 0:
                    lvCollectMore.onFooterRefreshComplete();
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {
                        JSONObject data = jsonObj.optJSONObject("data");
                        // Only the goods reply carries this user block, so the avatar and nickname
                        // are refreshed only from this branch.
                        JSONObject userBasicInfoBean = data.optJSONObject("userBasicInfoBean");
                        String userHeaderImg = userBasicInfoBean.optString("userHeaderImg");
                        String userNickName = userBasicInfoBean.optString("userNickName");
                        String userAllCommentCount = userBasicInfoBean.optString("userAllCommentCount");
                        Glide.with(this).
                                load(userHeaderImg).
                                diskCacheStrategy(DiskCacheStrategy.ALL)//缓存多个尺寸
                                .placeholder(R.drawable.loading_on_img_r)//占位图
                                .error(R.drawable.loading_fail_img_r)//错误占位图
                                .dontAnimate()
                                .transform(new CircleTransform(this))
                                .into(ivUserImg);
                        tvNickname.setText(userNickName);
                        String backGoodsCount = data.optString("backGoodsCount");
                        // Android's optString returns an empty string for a missing count and the
                        // text "null" for a JSON null; both mean no reviews and a total of 0. For
                        // example, "7" gives totalCount 7 and the label 评价7.
                        if ("null".equals(backGoodsCount) || TextUtils.isEmpty(backGoodsCount)) {
                            totalCount = 0;
                            tvEvaluateNum.setText("暂无评价");
                        } else {
                            totalCount = Integer.parseInt(backGoodsCount);
                            tvEvaluateNum.setText("评价" + backGoodsCount);
                        }

                        JSONArray array = data.optJSONArray("backAppAdapterList");
                        // Rows are appended to the ones earlier pages loaded. An absent or empty
                        // array leaves the list unchanged and only shows a toast.
                        if (array != null && array.length() > 0) {
                            getEvaluate(array);
                        } else {
                            ToastUtil.showToast(this, "无评论");
                        }

                    } else {
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                    break;
                // Same flow for the store tab. This reply has no user block, so the avatar and
                // nickname keep whatever was set before.
                case 1:
                    lvCollectMore.onFooterRefreshComplete();
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {
                        JSONObject data = jsonObj.optJSONObject("data");
                        // The count for this tab is read from backAppAuntCount instead of
                        // backGoodsCount.
                        String backAppAuntCount = data.optString("backAppAuntCount");
                        if ("null".equals(backAppAuntCount) || TextUtils.isEmpty(backAppAuntCount)) {
                            totalCount = 0;
                            tvEvaluateNum.setText("暂无评价");
                        } else {
                            totalCount = Integer.parseInt(backAppAuntCount);
                            tvEvaluateNum.setText("评价" + backAppAuntCount);
                        }

                        JSONArray array = data.optJSONArray("backAppAdapterList");
                        if (array != null && array.length() > 0) {
                            getjiazhengEvaluate(array);
                        } else {
                            ToastUtil.showToast(this, "无评论");
                        }

                    } else {
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            // If the body is not valid JSON, the dialog is closed and the stack trace printed; no
            // toast is shown.
            loadingUtil.dismissProgressDialog();
            e.printStackTrace();
        }

    }

    /**
     * "auntName"//阿姨名字 "serviceName"//家务名称
     * "auntPoint"//阿姨评星 "auntCreateTime"//阿姨评论时间
     * "auntContent"//阿姨评论内容 "adminContent"//管理员评论内容
     * "serviceHeaderImg"//服务头像 "auntImgs"//阿姨评论图片集合
     *
     * @param array
     */
    private void getjiazhengEvaluate(JSONArray array) {
        // Each array element becomes one row. Its image list is filled from auntImgs when present
        // and stays empty otherwise.
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            ArrayList<String> imgs = new ArrayList<>();
            String auntName = jsonObject.optString("auntName");
            String serviceName = jsonObject.optString("serviceName");
            String auntPoint = jsonObject.optString("auntPoint");
            String auntCreateTime = jsonObject.optString("auntCreateTime");
            String auntContent = jsonObject.optString("auntContent");
            String adminContent = jsonObject.optString("adminContent");
            String serviceHeaderImg = jsonObject.optString("serviceHeaderImg");
            JSONArray userCommentImgs = jsonObject.optJSONArray("auntImgs");
            if (userCommentImgs != null && userCommentImgs.length() > 0) {
                for (int j = 0; j < userCommentImgs.length(); j++) {
                    String image = userCommentImgs.optString(j);
                    imgs.add(image);
                }
            }

            // Uses the seven-argument constructor: service name as title, auntPoint as rating, and
            // serviceHeaderImg prefixed with Constants.IMAGE_PREFIX. adminContent is the only
            // reply text passed.
            MyEvaluateBean bean = new MyEvaluateBean(serviceName, auntPoint, Constants.IMAGE_PREFIX
                    + serviceHeaderImg, auntContent, auntCreateTime, adminContent,
                    imgs);
            evaluateList.add(bean);
        }
        // setData is called once after all rows are appended, with the same list the adapter
        // already holds.
        adapter.setData(evaluateList);
    }

    /**
     * "businessName"//商家名称 "userCommentXing"//用户评分
     * "userCommentTime"//用户评论时间 "userCommentContent"//用户评论内容
     * "userCommentImgs"//用户评论图片集合
     *
     * @param array
     */
    private void getEvaluate(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            ArrayList<String> imgs = new ArrayList<>();
            String businessName = jsonObject.optString("businessName");
            String userCommentXing = jsonObject.optString("userCommentXing");
            String userCommentTime = jsonObject.optString("userCommentTime");
            String userCommentContent = jsonObject.optString("userCommentContent");
            // The avatar here is read from businessHeaderImg, although the local variable is named
            // userHeaderImg.
            String userHeaderImg = jsonObject.optString("businessHeaderImg");
            String adminContent = jsonObject.optString("adminContent");
            String businessContent = jsonObject.optString("businessContent");
            JSONArray userCommentImgs = jsonObject.optJSONArray("userCommentImgs");
            if (userCommentImgs != null && userCommentImgs.length() > 0) {
                for (int j = 0; j < userCommentImgs.length(); j++) {
                    String image = userCommentImgs.optString(j);
                    imgs.add(image);
                }
            }

            // The eight-argument constructor takes both businessContent and adminContent, whereas
            // the store-tab rows pass only adminContent.
            MyEvaluateBean bean = new MyEvaluateBean(businessName, userCommentXing, Constants.IMAGE_PREFIX
                    + userHeaderImg, userCommentContent, userCommentTime, businessContent,
                    adminContent, imgs);
            evaluateList.add(bean);
        }
        adapter.setData(evaluateList);
    }


    /**
     * The HTTP library calls this when either request fails. Undoing the page++ from
     * onFooterRefresh makes the next footer pull ask for the same page again; for example, a
     * failed page 3 leaves page at 2. Page 1 is never lowered.
     */
    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        lvCollectMore.onFooterRefreshComplete();
        if (page > 1) {
            page--;
        }
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }

    /**
     * Sets the header image height to screen width × 17 / 32 using integer math; for example, a
     * 1080 px width gives 573 px. It then places the avatar's top 50 dp above the header's bottom
     * so the avatar overlaps the header's lower edge.
     */
    private void setView() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivCollectTop
                .getLayoutParams();
        int height = Constants.SCREEN_WIDTH * 17 / 32;
        params.height = height;
        ivCollectTop.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) ivUserImg.getLayoutParams();
        params.setMargins(0, height - Tools.DPtoPX(50, getApplicationContext()), 0, 0);
        ivUserImg.setLayoutParams(params);
    }


    /**
     * Example with pagesize 5 and totalCount 12: after page 1 the list holds 5 rows, so page 2 is
     * requested. At 10 rows page 3 is requested. At 12 rows the no-more toast is shown instead.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        if (evaluateList.size() < totalCount) {
            page++;
            // clickType decides which endpoint the next page comes from.
            if ("goods".equals(clickType)) {
                initData();
            } else {
                getJiazhengData();
            }
        } else {
            ToastUtil.showToast(getApplicationContext(), R.string.no_more);
            // The footer has to be ended here, because no request is sent that would end it.
            lvCollectMore.onFooterRefreshComplete();
        }
    }

    /**
     * Tapping a tab that is not already selected restyles the tabs, clears the list, restarts at
     * page 1 and requests that tab. Tapping the selected tab does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_goods:
                if (!"goods".equals(clickType)) {
                    setTabView();
                    tv_goods.setTextColor(getResources().getColor(R.color.color_white));
                    tv_goods.setBackgroundResource(R.drawable.red_kuang);
                    clickType = "goods";
                    // The list is cleared before the request so the previous tab's rows do not mix
                    // with the new ones; setData shows the empty list while the request runs.
                    evaluateList.clear();
                    adapter.setData(evaluateList);
                    page = 1;
                    initData();
                }
                break;
            case R.id.tv_store:
                if (!"store".equals(clickType)) {
                    setTabView();
                    tv_store.setTextColor(getResources().getColor(R.color.color_white));
                    tv_store.setBackgroundResource(R.drawable.red_kuang);
                    clickType = "store";
                    evaluateList.clear();
                    adapter.setData(evaluateList);
                    page = 1;
                    getJiazhengData();
                }
                break;
        }
    }

    /**
     * Puts both tabs in the unselected style; the caller then restyles the chosen tab.
     */
    private void setTabView() {
        tv_goods.setTextColor(getResources().getColor(R.color.text_gray));
        tv_goods.setBackgroundColor(getResources().getColor(R.color.text_touming));
        tv_store.setTextColor(getResources().getColor(R.color.text_gray));
        tv_store.setBackgroundColor(getResources().getColor(R.color.text_touming));
    }

}
