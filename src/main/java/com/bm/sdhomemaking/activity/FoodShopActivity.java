/*
 * Shows the detail page of one food and drink store and lets the user collect it, share it, call
 * it, view its photos and open its goods and reviews. onCreate binds the views and adapters to
 * empty lists, then initData posts the store id and user id with reply key 0. The reply reaches
 * ok, which passes the data object to initView; initView fills the shared lists, refreshes the
 * adapters and sets the collect state, score, address and phone. Collect and cancel replies come
 * back through the same ok method under their own keys, and both exit paths return the final
 * collect state to the caller as text.
 */
package com.bm.sdhomemaking.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.bm.sdhomemaking.adapter.GridViewImgAdapter;
import com.bm.sdhomemaking.adapter.ListViewImgAdapter;
import com.bm.sdhomemaking.adapter.OtherGoodsAdapter;
import com.bm.sdhomemaking.bean.GoodsBean;
import com.bm.sdhomemaking.fragment.MyDialogFragment;
import com.bm.sdhomemaking.utils.CollectUtil;
import com.bm.sdhomemaking.utils.Constants;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.LocationUtils;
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

/**
 * 美食餐饮店铺详情
 */
public class FoodShopActivity extends AppCompatActivity implements
        View.OnClickListener, MyDialogFragment.DialogCallback {

    private ImageView ivTopBack;
    private ImageView ivCollect;
    private ImageView ivShare;
    private ImageView ivFoodShop;
    private ImageView ivCall;
    private ImageView ivUserIcon;
    private ImageView ivMorePingjia;
    private ImageView ivPinpai;
    private ImageView ivShangjia;
    private TextView tv_top_title;
    private TextView tvShopName;
    private TextView tvScore;
    private TextView tv_img_count;
    private TextView tvShopAddress;
    private TextView tvMoreGoods;
    private TextView tvUserName;
    private TextView tvDate;
    private TextView tvContent;
    private TextView tvPinpaiDesc;
    private TextView tvShangjiaDesc;
    private TextView tvPingjiaCount;
    private RatingBar rbStoreScore;
    private RatingBar rb_store_score_main;
    private RatingBar rbUserScore;
    private MyListView lvGoods;
    private RelativeLayout rlMoreGoods;
    private LinearLayout ll_more_evaluate;
    private MyListView lvPinpaiImgs;
    private MyListView lvShangjiaImgs;
    private MyGridView gvPinpaiImgs;
    private MyGridView gvShangjiaImgs;
    private RelativeLayout rl_evaluate; // 商品评价布局

    /**
     * Declared as ArrayList, not List, because the iv_food_shop click hands it on with
     * putStringArrayListExtra; it only grows in initView and starts empty, so the photo viewer is
     * opened only after data arrived.
     */
    private ArrayList<String> storeImgList; // 店铺图片
    /**
     * The same list instance is given to both lvBrandAdapter and gvBrandAdapter, so filling it
     * once feeds whichever of the two views is made visible.
     */
    private List<String> brandImgList; // 品牌图片
    /**
     * Shared the same way by lvDesAdapter and gvDesAdapter; it only receives company pictures that
     * are not marked as main.
     */
    private List<String> descImgList; // 商家图片
    private ListViewImgAdapter lvBrandAdapter; // ListView品牌图片Adapter
    private ListViewImgAdapter lvDesAdapter; // ListView商家图片Adapter
    private GridViewImgAdapter gvBrandAdapter; // GridView品牌图片Adapter
    private GridViewImgAdapter gvDesAdapter; // GridView商家图片Adapter

    /**
     * Backing list of gAdapter and the one the item click indexes into; it holds either the first
     * three entries of allGoodsList or all of them.
     */
    private List<GoodsBean> goodsList; // 当前显示的商品集合
    /**
     * Every goods item parsed from the reply; goodsList is rebuilt from it on each expand or
     * collapse.
     */
    private List<GoodsBean> allGoodsList; // 全部商品集合
    private OtherGoodsAdapter gAdapter; // 商品Adapter
    /**
     * True while goodsList holds all goods; the rl_more_goods click flips it and chooses the label
     * and arrow icon from its old value.
     */
    private boolean showAll = false; // 商品是否全部显示

    private int width;

    private LoadingUtil loadingUtil;

    // 是否收藏
    private boolean isCollect = false;

    /**
     * Starts as the intent extra and is replaced in initView by the id from userbusinessBasicInfo,
     * so later collect, cancel and review requests use the id the server returned.
     */
    private String storeId = ""; // 店铺ID

    /**
     * Replaced by the trimmed companyTel once data loads; the call dialog and sureClick read it at
     * click time.
     */
    private String phone = "1"; // 店铺电话
    /**
     * Store rating kept as a float so the review list screen can receive it; 0 when the reply has
     * no rating.
     */
    private float score = 0;

    private String goodsType = "food";

    /**
     * 初始化组件
     */
    private void assignViews() {
        // Every lookup must finish before setView runs below, because setView reads the layout
        // params of ivFoodShop, ivPinpai and ivShangjia.
        ivTopBack = (ImageView) findViewById(R.id.iv_top_back);
        rl_evaluate = (RelativeLayout) findViewById(R.id.rl_evaluate);
        ll_more_evaluate = (LinearLayout) findViewById(R.id.ll_more_evaluate);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        ivCollect = (ImageView) findViewById(R.id.iv_collect);
        ivFoodShop = (ImageView) findViewById(R.id.iv_food_shop);
        tvShopName = (TextView) findViewById(R.id.tv_shop_name);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tvScore = (TextView) findViewById(R.id.tv_score);
        tv_img_count = (TextView) findViewById(R.id.tv_img_count);
        tvMoreGoods = (TextView) findViewById(R.id.tv_more_goods);
        tvShopAddress = (TextView) findViewById(R.id.tv_shop_address);
        ivCall = (ImageView) findViewById(R.id.iv_call);
        lvGoods = (MyListView) findViewById(R.id.lv_goods);
        rlMoreGoods = (RelativeLayout) findViewById(R.id.rl_more_goods);
        rbStoreScore = (RatingBar) findViewById(R.id.rb_store_score);
        rb_store_score_main = (RatingBar) findViewById(R.id.rb_store_score_main);
        tvPingjiaCount = (TextView) findViewById(R.id.tv_pingjia_count);
        ivUserIcon = (ImageView) findViewById(R.id.iv_user_icon);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvDate = (TextView) findViewById(R.id.tv_date);
        rbUserScore = (RatingBar) findViewById(R.id.rb_user_score);
        tvContent = (TextView) findViewById(R.id.tv_content);
        ivMorePingjia = (ImageView) findViewById(R.id.iv_more_pingjia);
        ivPinpai = (ImageView) findViewById(R.id.iv_pinpai);
        tvPinpaiDesc = (TextView) findViewById(R.id.tv_pinpai_desc);
        gvPinpaiImgs = (MyGridView) findViewById(R.id.gv_pinpai_imgs);
        lvPinpaiImgs = (MyListView) findViewById(R.id.lv_pinpai_imgs);
        ivShangjia = (ImageView) findViewById(R.id.iv_shangjia);
        tvShangjiaDesc = (TextView) findViewById(R.id.tv_shangjia_desc);
        gvShangjiaImgs = (MyGridView) findViewById(R.id.gv_shangjia_imgs);
        lvShangjiaImgs = (MyListView) findViewById(R.id.lv_shangjia_imgs);

        ivTopBack.setOnClickListener(this);
        ivCollect.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivFoodShop.setOnClickListener(this);
        ivCall.setOnClickListener(this);
        ivMorePingjia.setOnClickListener(this);
        rlMoreGoods.setOnClickListener(this);

        // The image lists and grids and the goods list are set not focusable, so these nested
        // views do not take focus.
        lvPinpaiImgs.setFocusable(false);
        lvShangjiaImgs.setFocusable(false);
        gvPinpaiImgs.setFocusable(false);
        gvShangjiaImgs.setFocusable(false);
        lvGoods.setFocusable(false);

        // 根据屏幕大小设置自适应大小
        setView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_shop);

        // The loading helper is created before initData because initData shows its progress dialog
        // right away.
        loadingUtil = new LoadingUtil();
        assignViews();
        // Read after assignViews; initData sends this value as businessId until initView
        // overwrites it.
        storeId = getIntent().getStringExtra("storeId");

        storeImgList = new ArrayList<String>(); // 店铺图片
        brandImgList = new ArrayList<String>(); // 品牌图片
        descImgList = new ArrayList<String>(); // 商家图片

        // Adapters are built on the empty lists now, so initView only has to add entries and call
        // notifyDataSetChanged without rebinding anything.
        lvBrandAdapter = new ListViewImgAdapter(getApplicationContext(), brandImgList);
        lvDesAdapter = new ListViewImgAdapter(getApplicationContext(), descImgList);
        gvBrandAdapter = new GridViewImgAdapter(getApplicationContext(), brandImgList);
        gvDesAdapter = new GridViewImgAdapter(getApplicationContext(), descImgList);

        lvPinpaiImgs.setAdapter(lvBrandAdapter);
        lvShangjiaImgs.setAdapter(lvDesAdapter);
        gvShangjiaImgs.setAdapter(gvDesAdapter);
        gvPinpaiImgs.setAdapter(gvBrandAdapter);

        // Both goods lists start empty, so the page shows no goods until the reply is parsed.
        allGoodsList = new ArrayList<GoodsBean>();
        goodsList = new ArrayList<GoodsBean>(); // 商品集合
        gAdapter = new OtherGoodsAdapter(this, goodsList);
        lvGoods.setAdapter(gAdapter);

        lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getApplicationContext(),
                        FoodActivity.class);
                // Position indexes goodsList, the list the adapter shows, so taps stay correct
                // whether the list is collapsed or expanded.
                intent.putExtra("goodsId", goodsList.get(position).getGoodSId());
                startActivity(intent);
            }
        });

        // Called last, after all adapters are attached, so the reply can refresh lists that are
        // already bound.
        initData();

    }

    /**
     * 访问后台，获取数据
     */
    private void initData() {
        // The dialog stays up until ok or err dismisses it.
        loadingUtil.showProgressDialog(this);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // Only the map is turned into JSON; the request carries it as the single form parameter
        // named json.
        Map<String, String> map = new ArrayMap<String, String>();
        map.put("businessId", storeId);
        map.put("userId", UserUtils.getUserInfo(getApplicationContext())
                .getUserId());
        params.put("json", Tools.mapToJsonStr(map));
        InternetConfig config = new InternetConfig();
        // Key 0 tags this request so ok routes its reply to initView and not to the collect
        // branches.
        config.setKey(0);
        // The reply is delivered to the methods of this activity marked InjectHttpOk or
        // InjectHttpErr, since this object is passed as the receiver.
        FastHttpHander.ajax(Constants.BASE_URL + "/userPortBusiness/getFoodStores",
                params, config, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back: // 返回键
                // The collect state goes back as the text "true" or "false", not as a boolean
                // extra; onKeyDown sends the same result.
                Intent intent = new Intent();
                intent.putExtra("isCollect", "" + isCollect);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.iv_share:
                // 判断用户是否登录
                if (Tools.isNull(UserUtils.getUserInfo(getApplicationContext())
                        .getUserId())) {
                    // 跳转登陆
                    Intent intent2 = new Intent(getApplicationContext(),
                            LoginActivity.class);
                    startActivity(intent2);
                } else {
                    SharePopupWindow sp = new SharePopupWindow(this);
                    sp.showPopupWondow();
                }
                break;
            case R.id.iv_collect:
                // 判断用户是否登录
                if (Tools.isNull(UserUtils.getUserInfo(getApplicationContext())
                        .getUserId())) {
                    Intent intent2 = new Intent(getApplicationContext(),
                            LoginActivity.class);
                    startActivity(intent2);
                } else {
                    // 已登录，收藏或取消收藏
                    if (isCollect) {
                        // Each branch shows the progress dialog first; the matching reply key in
                        // ok, or err, hides it again.
                        loadingUtil.showProgressDialog(this);
                        CollectUtil.cancleCollect(getApplicationContext(),
                                storeId, "1", this);
                    } else {
                        loadingUtil.showProgressDialog(this);
                        CollectUtil.collect(getApplicationContext(), storeId,
                                "1", this);
                    }
                }
                break;
            case R.id.iv_more_pingjia: // 查看更多评价
                Intent intent1 = new Intent(getApplicationContext(),
                        FoodEvaluateListActivity.class);
                // An empty goodsId together with shopId asks the review list for the whole store;
                // score is passed as a float.
                intent1.putExtra("goodsId", "");
                intent1.putExtra("shopId", storeId);
                intent1.putExtra("score", score);
                startActivity(intent1);
                break;
            case R.id.iv_call: // 拨打电话按钮
                // Not cancelable, so the dialog closes only through its own buttons; its confirm
                // action comes back to sureClick.
                MyDialogFragment callDialog = new MyDialogFragment();
                callDialog.setPhone(phone);
                callDialog.setCancelable(false);
                callDialog.setCallback(this);
                callDialog.setShowLine(true);
                callDialog.show(getSupportFragmentManager(), null);
                break;
            case R.id.iv_food_shop: // 店铺图片
                // Opens the photo viewer only after at least one store picture has been parsed.
                if (storeImgList != null && storeImgList.size() > 0) {
                    Intent intent3 = new Intent(getApplicationContext(), StoreImgActivity.class);
                    intent3.putStringArrayListExtra("imgList", storeImgList);
                    startActivity(intent3);
                }
                break;
            case R.id.rl_more_goods: // 更多商品
                // This row is set GONE in initView when there are three goods or fewer, so a tap
                // here always has more than three goods and the get(0) to get(2) calls below stay
                // in range.
                int size = allGoodsList.size();
                goodsList.clear();

                // Collapsing keeps the first three goods; for example 5 goods collapse to 3 with
                // the label "查看其他2个商品", and expanding shows all 5 with the up arrow.
                if (showAll) {
                    goodsList.add(allGoodsList.get(0));
                    goodsList.add(allGoodsList.get(1));
                    goodsList.add(allGoodsList.get(2));
                    showAll = false;
                    tvMoreGoods.setText("查看其他" + (size - 3) + "个商品");
                    tvMoreGoods.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.more_pingjia, 0);
                } else {
                    goodsList.addAll(allGoodsList);
                    showAll = true;
                    tvMoreGoods.setText("隐藏其他商品");
                    tvMoreGoods.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.more_pingjia_up, 0);
                }
                // goodsList is cleared and refilled in place, so notifying the adapter is enough
                // to redraw it.
                gAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        // Parsing is shared by every reply; only a status of "0" counts as success, and any other
        // status shows the server's msg text.
        String JSONString = entry.getContentAsString();
        try {
            JSONObject jsonObj = new JSONObject(JSONString);
            String status = jsonObj.optString("status");
            String msg = jsonObj.optString("msg");

            // Key 0 is the store request set in initData; 10000 and 10001 are handled as the
            // collect and cancel replies, and each one hides the progress dialog.
            switch (entry.getKey()) {
                case 0:
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {
                        JSONObject obj = jsonObj.optJSONObject("data");
                        initView(obj);
                    } else {
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                    break;
                case 10000: // 收藏店铺
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {
                        ToastUtil.showToast(getApplicationContext(), "收藏成功");
                        ivCollect.setImageResource(R.drawable.collect_star_on);
                        isCollect = true;
                    } else {
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                    break;
                case 10001: // 取消收藏
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {
                        ToastUtil.showToast(getApplicationContext(), "取消收藏");
                        ivCollect.setImageResource(R.drawable.collect_star);
                        isCollect = false;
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
     * 加载试图
     */
    private void initView(JSONObject obj) {
        // 判断是否收藏
        if ("false".equals(obj.optString("businessFavorited"))) {
            isCollect = false; // 获取收藏状态
            ivCollect.setImageResource(R.drawable.collect_star);
        } else {
            isCollect = true; // 获取收藏状态
            ivCollect.setImageResource(R.drawable.collect_star_on);
        }

        // 店铺图片
        JSONArray storeImgArray = obj.optJSONArray("BusinessPic");
        if (storeImgArray != null && storeImgArray.length() > 0) {
            for (int i = 0; i < storeImgArray.length(); i++) {
                JSONObject object = storeImgArray.optJSONObject(i);
                storeImgList.add(object.optString("imgUrl"));
            }
        }

        // The first store picture is the cover and the label shows the count, for example 4
        // pictures gives "4张"; with none, the placeholder drawables stand in and the label reads
        // "暂无图片".
        if (storeImgList.size() > 0) {
            Glide.with(this)
                    .load(Constants.IMAGE_PREFIX + storeImgList.get(0))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.loading_on_img)
                    .error(R.drawable.loading_fail_img).into(ivFoodShop);
            tv_img_count.setText(storeImgList.size() + "张");
        } else {
            Glide.with(this).load("").diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.loading_on_img)
                    .error(R.drawable.loading_fail_img).into(ivFoodShop);
            tv_img_count.setText("暂无图片");
        }

        JSONArray goodsArray = obj.optJSONArray("goodsList");

        if (goodsArray != null && goodsArray.length() > 0) {
            for (int i = 0; i < goodsArray.length(); i++) {
                JSONObject object = goodsArray.optJSONObject(i);
                GoodsBean goodsBean = new GoodsBean();
                goodsBean.setGoodSId(object.optString("id"));
                goodsBean.setGoodsName(object.optString("goodsName"));
                goodsBean
                        .setSalePrice(Tools.isNull(object.optString("price")) ? "0"
                                : object.optString("price"));
                goodsBean
                        .setOldPrice(Tools.isNull(object
                                .optString("originalPrice")) ? "0" : object
                                .optString("originalPrice"));
                goodsBean
                        .setSaleCount(Tools.isNull(object
                                .optString("consumenum")) ? "0" : object
                                .optString("consumenum"));
                allGoodsList.add(goodsBean);
            }
        }

        // More than three goods shows three plus the expand row; three or fewer shows all of them
        // and hides the row for good.
        int size = allGoodsList.size();
        if (size > 3) {
            tvMoreGoods.setVisibility(View.VISIBLE);
            goodsList.add(allGoodsList.get(0));
            goodsList.add(allGoodsList.get(1));
            goodsList.add(allGoodsList.get(2));
            showAll = false;
            tvMoreGoods.setText("查看其他" + (size - 3) + "个商品");
            tvMoreGoods.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.more_pingjia, 0);
        } else {
            goodsList.addAll(allGoodsList);
            rlMoreGoods.setVisibility(View.GONE);
        }
        gAdapter.notifyDataSetChanged();

        JSONObject evluateObj = obj.optJSONObject("businessComment");

        // The rating is read from a nested object with the same key name; a missing object gives
        // an empty score and the "no rating" branch.
        String storeScore = evluateObj == null ? "" : evluateObj.optString("businessComment");

        if (Tools.isNull(storeScore)) {
            tvScore.setText("暂无评分");
            rbStoreScore.setRating(0);
            rb_store_score_main.setRating(0);
            score = 0;
        } else {
            rbStoreScore.setRating(Float.parseFloat(storeScore));
            rb_store_score_main.setRating(Float.parseFloat(storeScore));
            score = Float.parseFloat(storeScore);
            // A trailing ".0" is cut from the label, so "4.0" shows as "4分" while "4.5" stays
            // "4.5分"; both rating bars and score get the parsed float.
            if (storeScore.endsWith(".0")) {
                tvScore.setText(storeScore.substring(0, storeScore.length() - 2)
                        + "分");
            } else {
                tvScore.setText(storeScore + "分");
            }
        }

        JSONObject storeObj = obj.optJSONObject("userbusinessBasicInfo");
        tvShopName.setText(storeObj.optString("companyName"));
        tv_top_title.setText(storeObj.optString("companyName"));
        // From here on storeId holds the server's id, which later collect, cancel and review
        // actions use.
        storeId = storeObj.optString("id");
        String position = storeObj.optString("addressXY");
        // Without addressXY the address shows an unknown distance; otherwise the value is split on
        // a comma and the second part is passed first to the distance helper, whose result is
        // shown in km.
        if (Tools.isNull(position)) {
            tvShopAddress.setText(storeObj.optString("address") + "|距离未知");
        } else {
            String lngLat[] = position.split(",");
            String dis = LocationUtils.getDistance(getApplicationContext(),
                    lngLat[1], lngLat[0]);
            tvShopAddress.setText(storeObj.optString("address") + "|" + dis
                    + "km"); // 店铺详细地址
        }

        phone = storeObj.optString("companyTel").trim();
        String brandDes = storeObj.optString("cultureDes").trim();
        // The composing status fields decide later whether each picture set shows as a list ("1")
        // or a grid (any other value).
        String brandImgStatus = storeObj.optString("cultureComposingStatus")
                .trim(); // 品牌图片排版：1为列表，其他为网格
        String comDes = storeObj.optString("companyDes").trim();
        String comImgStatus = storeObj.optString("companyComposingStatus")
                .trim(); // 商家图片排版：1为列表，其他为网格

        tvPinpaiDesc.setText(brandDes);
        tvShangjiaDesc.setText(comDes);

        String brandImg = "";
        String comDesImg = "";

        JSONArray brandImgArray = obj.optJSONArray("brandCulturePicList");
        // A picture marked ismain "1" becomes the header image, and if several are marked the last
        // one wins; all others go into the list the two brand adapters share.
        if (brandImgArray != null && brandImgArray.length() > 0) {
            for (int i = 0; i < brandImgArray.length(); i++) {
                JSONObject object = brandImgArray.optJSONObject(i);
                if ("1".equals(object.optString("ismain")))
                    brandImg = object.optString("imgUrl");
                else
                    brandImgList.add(object.optString("imgUrl"));

            }
            lvBrandAdapter.notifyDataSetChanged();
            gvBrandAdapter.notifyDataSetChanged();
            // Only one of the two views is made visible; when the array is missing or empty
            // neither visibility is changed.
            if ("1".equals(brandImgStatus)) {
                lvPinpaiImgs.setVisibility(View.VISIBLE);
                gvPinpaiImgs.setVisibility(View.GONE);
            } else {
                lvPinpaiImgs.setVisibility(View.GONE);
                gvPinpaiImgs.setVisibility(View.VISIBLE);
            }
        }
        // Loaded even when no main picture was found, in which case only the prefix is passed to
        // Glide.
        Glide.with(this).load(Constants.IMAGE_PREFIX + brandImg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.loading_on_img)
                .error(R.drawable.loading_fail_img).into(ivPinpai);

        JSONArray comImgArray = obj.optJSONArray("companyPicList");
        // Same rules as the brand pictures: the last ismain "1" entry becomes the header and the
        // rest fill the shared company list.
        if (comImgArray != null && comImgArray.length() > 0) {
            for (int i = 0; i < comImgArray.length(); i++) {
                JSONObject object = comImgArray.optJSONObject(i);
                if ("1".equals(object.optString("ismain")))
                    comDesImg = object.optString("imgUrl");
                else
                    descImgList.add(object.optString("imgUrl"));
            }
            lvDesAdapter.notifyDataSetChanged();
            gvDesAdapter.notifyDataSetChanged();
            if ("1".equals(comImgStatus)) {
                lvShangjiaImgs.setVisibility(View.VISIBLE);
                gvShangjiaImgs.setVisibility(View.GONE);
            } else {
                lvShangjiaImgs.setVisibility(View.GONE);
                gvShangjiaImgs.setVisibility(View.VISIBLE);
            }
        }
        Glide.with(this).load(Constants.IMAGE_PREFIX + comDesImg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.loading_on_img)
                .error(R.drawable.loading_fail_img).into(ivShangjia);
    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        // Any failed request, whatever its key, hides the dialog and shows the same generic error
        // text, leaving the collect state unchanged.
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }

    /**
     * 设置页面图片自适应
     */
    private void setView() {
        RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) ivFoodShop.getLayoutParams();
        // The cover height is set to a 16:9 ratio of screen width, for example 1080 wide gives
        // 1080 * 9 / 16 = 607 after integer division.
        rparams.height = Constants.SCREEN_WIDTH * 9 / 16;
        ivFoodShop.setLayoutParams(rparams);

        LinearLayout.LayoutParams lparams = (android.widget.LinearLayout.LayoutParams) ivPinpai
                .getLayoutParams();
        // One params object is shared by the brand and company header images, so both get two
        // thirds of the screen width, for example 720 for a 1080 screen.
        lparams.height = Constants.SCREEN_WIDTH * 2 / 3;

        ivPinpai.setLayoutParams(lparams);
        ivShangjia.setLayoutParams(lparams);
        ivShangjia.setLayoutParams(lparams);
    }

    /**
     * 拨打电话
     */
    @Override
    public void sureClick() {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the system back key the same way as the top back button, so the caller gets the
        // collect state on either exit; returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent();
            intent.putExtra("isCollect", ""+isCollect);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
