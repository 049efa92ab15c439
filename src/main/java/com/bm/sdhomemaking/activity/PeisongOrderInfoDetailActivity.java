/*
 * Shows the detail of one delivery-type order. The screen reads an order id and store name from
 * the launching intent, requests the order detail, and fills the goods header, buyer fields and
 * image from the reply. A successful first reply (key 0) starts a second request (key 1) for the
 * goods' extra details, keyed by the goods id that the first reply supplied, so the two must run
 * in that order. Both replies arrive in ok, which routes by request key, while err handles failed
 * requests. The lists bdList, xfList and pList are shared by both parse steps and are cleared on
 * each successful first reply.
 */
package com.bm.sdhomemaking.activity;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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
import com.bm.sdhomemaking.adapter.PriceAdapter;
import com.bm.sdhomemaking.adapter.XiaofeiAdapter;
import com.bm.sdhomemaking.bean.XiaofeiBean;
import com.bm.sdhomemaking.utils.Constants;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;
import com.bm.sdhomemaking.utils.UserUtils;
import com.bm.sdhomemaking.views.MyListView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配送类订单详情页面
 *
 */
public class PeisongOrderInfoDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivTopBack;//返回按钮
    private ImageView ivCollect;//收藏按钮
    private ImageView ivOrder;//订单图片

    private TextView tvStoreName;//店铺名称
    private TextView tvGoodsName;
    private TextView tvPrice;//现价
    private TextView tvOldPrice;//原价
    private TextView tvDesc;//适用于

    private MyListView lvCoupon;
    private MyListView lvPrice;//报价单

    private MyListView lvBendanDetail;
    private MyListView lvXiaofeiTishi;//消费提示

    private TextView tvOrderNo;//订单号
    private TextView tvBuyPhone;//购买手机
    private TextView tvBuyTime;//购买时间
    private TextView tvBuyCount;//购买数量
    private TextView tvBuyMoney;//购买金额

    /**
     * Rows for the order-detail list; initView adds the goods-class rows first and initBendan then
     * appends the supplementary-detail row, so order matters.
     */
    private List<XiaofeiBean> bdList;
    private XiaofeiAdapter bdAdapter;
    /**
     * Price table rows, each already split on commas; index 0 is the header row from templetInfo,
     * and later rows are the price lines.
     */
    private List<String[]> pList;
    private PriceAdapter pAdapter;

    /**
     * Rows for the usage-notice list, filled only by initBendan in a fixed order from end date
     * down to other notes.
     */
    private List<XiaofeiBean> xfList;
    private XiaofeiAdapter xfAdapter;

    /**
     * Starts unfavoured on every launch; onClick only flips this flag and the icon, and no request
     * is sent for it in this code.
     */
    private boolean isCollect = false;
    /**
     * Taken from the "order_id" intent extra in assignViews and sent as "id" in the first request.
     */
    private String orderId = "";
    /**
     * The code fields below hold trimmed server codes compared as strings such as "0", "1", "2"; a
     * code that matches no branch adds no row.
     */
    private String goodClassId = "0";
    private String rangeType = "0";
    private String mealsNumType = "0";
    private String packageAdd = "0";
    private String date_type = "0";
    private String use_date = "0";
    private String special_ordered = "0";
    private String wifi_type = "0";
    private String park_rate = "0";
    private String other_dis = "0";
    private String ordered_type = "0";
    private String ordered_two = "0";

    /**
     * Placeholder until initView overwrites it from goodsInfo.id; getBendanDetail must run after
     * that or it would ask for the wrong goods.
     */
    private String goodsId = "1";//商品id

    private LoadingUtil loadingUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peisong_order_info_detail);
        loadingUtil = new LoadingUtil();
        assignViews();
        lvBendanDetail.setAdapter(bdAdapter);
        lvXiaofeiTishi.setAdapter(xfAdapter);

        // The lists are created before the adapters that wrap them, so the adapters and parse
        // methods share the same list objects.
        xfList = new ArrayList<>();
        bdList = new ArrayList<>();
        pList = new ArrayList<>();
        xfAdapter = new XiaofeiAdapter(this, xfList);
        bdAdapter = new XiaofeiAdapter(this, bdList);
        pAdapter = new PriceAdapter(this, pList);
        lvXiaofeiTishi.setAdapter(xfAdapter);
        lvPrice.setAdapter(pAdapter);
        lvBendanDetail.setAdapter(bdAdapter);
        // Starts the request chain only after views, intent values and adapters are ready, since
        // the reply handlers write into all of them.
        initData();
    }

    /**
     * 初始化本页所有控件
     */
    private void assignViews() {
        ivTopBack = (ImageView) findViewById(R.id.iv_top_back);
        ivCollect = (ImageView) findViewById(R.id.iv_collect);
        ivOrder = (ImageView) findViewById(R.id.iv_order);
        tvStoreName = (TextView) findViewById(R.id.tv_store_name);
        tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvOldPrice = (TextView) findViewById(R.id.tv_old_price);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        lvCoupon = (MyListView) findViewById(R.id.lv_coupon);
        lvPrice = (MyListView) findViewById(R.id.lv_price);
        lvBendanDetail = (MyListView) findViewById(R.id.lv_bendan_detail);
        lvXiaofeiTishi = (MyListView) findViewById(R.id.lv_xiaofei_tishi);
        tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        tvBuyPhone = (TextView) findViewById(R.id.tv_buy_phone);
        tvBuyTime = (TextView) findViewById(R.id.tv_buy_time);
        tvBuyCount = (TextView) findViewById(R.id.tv_buy_count);
        tvBuyMoney = (TextView) findViewById(R.id.tv_buy_money);

        ivTopBack.setOnClickListener(this);
        ivCollect.setOnClickListener(this);

        lvXiaofeiTishi.setFocusable(false);

        tvDesc.setText("配送类商品");

        // Read here, before initData runs, because the first request body is built from this
        // value.
        orderId = getIntent().getStringExtra("order_id");
        tvStoreName.setText(getIntent().getStringExtra("storeName"));

        // Done after the views are found, since it resizes ivOrder's existing layout params.
        setView();

    }

    /**
     * Shows the progress dialog and posts {"id": orderId}, encoded as a JSON string under the
     * "json" form key, to the order-detail endpoint. Key 0 tells ok which parser to use; the
     * dialog stays open until the second reply, a failure status or an error closes it.
     */
    private void initData() {
        loadingUtil.showProgressDialog(this);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        Map<String, String> map = new ArrayMap<>();
        map.put("id", orderId);

        params.put("json", Tools.mapToJsonStr(map));

        InternetConfig config = new InternetConfig();
        config.setKey(0);

        FastHttpHander.ajax(Constants.BASE_URL + "/userPortOder/getDisOderDetail", params, config, this);

    }

    @Override
    public void onClick(View v) {
        // Only the back and favourite icons register this listener.
        switch (v.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.iv_collect:

                // Toggle: from favoured, show the cancel toast and the plain star; otherwise show
                // the success toast and the filled star.
                if (isCollect) {
                    ToastUtil.showToast(getApplicationContext(), "取消收藏");
                    ivCollect.setImageResource(R.drawable.collect_star);
                    isCollect = false;
                } else {
                    ToastUtil.showToast(getApplicationContext(), "收藏成功");
                    ivCollect.setImageResource(R.drawable.collect_star_on);
                    isCollect = true;
                }

                break;
        }
    }

    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        // One handler serves both requests; the InternetConfig key set when posting picks the
        // branch below.
        String JSONString = entry.getContentAsString();
        try {
            JSONObject jsonObj = new JSONObject(JSONString);
            String status = jsonObj.optString("status");
            String msg = jsonObj.optString("msg");
            switch (entry.getKey()) {
                case 0:
                    // Status "0" means success; on any other value the dialog is closed and the
                    // server's msg is shown.
                    if ("0".equals(status)) {
                        // Clearing here means a repeated first reply cannot leave stale rows from
                        // an earlier parse.
                        xfList.clear();
                        bdList.clear();
                        pList.clear();
                        JSONObject obj = jsonObj.optJSONObject("data");
                        initView(obj);
                        // Chained here rather than in initData because it needs the goodsId that
                        // initView just stored.
                        getBendanDetail();
                    } else {
                        loadingUtil.dismissProgressDialog();
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                    break;
                case 1:
                    // The second reply ends the chain, so the dialog closes whatever the status.
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {
                        JSONObject obj = jsonObj.optJSONObject("data");
                        initBendan(obj);
                    } else {
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                    break;
            }
        } catch (JSONException e) {
            loadingUtil.dismissProgressDialog();
            ToastUtil.showToast(getApplicationContext(), R.string.error_text);
            e.printStackTrace();
        }
    }

    /**
     * Posts {"goodsId": goodsId} under the "json" key to the goods-detail endpoint with key 1, so
     * ok sends the reply to initBendan.
     */
    private void getBendanDetail() {

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        Map<String, String> map = new ArrayMap<>();
        map.put("goodsId", goodsId);
        params.put("json", Tools.mapToJsonStr(map));

        InternetConfig config = new InternetConfig();
        config.setKey(1);

        FastHttpHander.ajax(Constants.BASE_URL + "/userPortBusiness/getGoodsDetailsAdd", params, config, this);

    }

    /**
     * Fills the header and buyer fields from goodsInfo and disOderReturn, loads the order image,
     * then adds the goods-class rows to bdList; initBendan appends more rows later.
     */
    private void initView(JSONObject obj) {
        JSONObject goodsObj = obj.optJSONObject("goodsInfo");
        goodsId = goodsObj.optString("id").trim();
        tvGoodsName.setText(goodsObj.optString("goodsName"));
        // Empty price falls back to "0", and the original price always gets the same prefix, e.g.
        // originalPrice "88" becomes "门市价￥88".
        tvPrice.setText(Tools.isNull(goodsObj.optString("price")) ? "0" : goodsObj.optString("price"));
        tvOldPrice.setText(Tools.isNull(goodsObj.optString("originalPrice")) ? "门市价￥0" : "门市价￥" + goodsObj.optString("originalPrice"));
        JSONObject orderObj = obj.optJSONObject("disOderReturn");
        tvOrderNo.setText(orderObj.optString("orderCode"));
        // When the order carries no phone, the logged-in user's username is shown instead.
        if (Tools.isNull(orderObj.optString("phone"))) {
            tvBuyPhone.setText(UserUtils.getUserInfo(getApplicationContext()).getUsername());
        } else {
            tvBuyPhone.setText(orderObj.optString("phone"));
        }
        // createDate is read as epoch milliseconds; an empty value becomes 0, which formats as the
        // epoch start, not a blank.
        tvBuyTime.setText(Tools.dateTostr2(new Date(Long.parseLong(Tools.isNull(orderObj.optString("createDate")) ? "0" : orderObj.optString("createDate")))));
        tvBuyCount.setText(orderObj.optString("goodsNumber"));
        tvBuyMoney.setText(orderObj.optString("payAmount"));

        // Only the first entry of goodsImgList is shown, with IMAGE_PREFIX prepended to its
        // imgUrl.
        JSONArray imgArr = orderObj.optJSONArray("goodsImgList");
        if (imgArr != null && imgArr.length() > 0) {
            JSONObject object = imgArr.optJSONObject(0);
            Glide.with(this).load(Constants.IMAGE_PREFIX + object.optString("imgUrl"))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.loading_on_img)
                    .error(R.drawable.loading_fail_img)
                    .into(ivOrder);
        } else {
            // With no image, an empty path is still loaded so ivOrder goes through Glide with the
            // same placeholder and error drawables.
            Glide.with(this).load("").diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.loading_on_img)
                    .error(R.drawable.loading_fail_img)
                    .into(ivOrder);
        }

        goodClassId = goodsObj.optString("goodClassId").trim();
        rangeType = goodsObj.optString("rangeType").trim();
        mealsNumType = goodsObj.optString("mealsNumType").trim();
        packageAdd = goodsObj.optString("packageAdd").trim();

        // For class "0", rangeType picks the scope text: 0 all items, 1 only rangeDes, 2
        // everything except rangeDes; each case also adds the per-person reference price row.
        if ("0".equals(goodClassId) && "0".equals(rangeType)) {
            XiaofeiBean xf1 = new XiaofeiBean();
            xf1.setTishi("适用范围：");
            xf1.setContent("全场通用");
            XiaofeiBean xf2 = new XiaofeiBean();
            xf2.setTishi("人均消费参考价：");
            xf2.setContent(goodsObj.optString("refer_price") + "元");
            bdList.add(xf1);
            bdList.add(xf2);
        } else if ("0".equals(goodClassId) && "1".equals(rangeType)) {
            XiaofeiBean xf1 = new XiaofeiBean();
            xf1.setTishi("适用范围：");
            xf1.setContent("仅适用于" + goodsObj.optString("rangeDes"));
            XiaofeiBean xf2 = new XiaofeiBean();
            xf2.setTishi("人均消费参考价：");
            xf2.setContent(goodsObj.optString("refer_price") + "元");
            bdList.add(xf1);
            bdList.add(xf2);
        } else if ("0".equals(goodClassId) && "2".equals(rangeType)) {
            XiaofeiBean xf1 = new XiaofeiBean();
            xf1.setTishi("适用范围：");
            xf1.setContent("除" + goodsObj.optString("rangeDes") + "外，全场通用");
            XiaofeiBean xf2 = new XiaofeiBean();
            xf2.setTishi("人均消费参考价：");
            xf2.setContent(goodsObj.optString("refer_price") + "元");
            bdList.add(xf1);
            bdList.add(xf2);
        }
        // For class "1", mealsNumType 0 uses mealsDes as one number, e.g. "4" gives "建议4人使用", and
        // 1 expects a range.
        if ("1".equals(goodClassId) && "0".equals(mealsNumType)) {
            XiaofeiBean xf1 = new XiaofeiBean();
            xf1.setTishi("建议用餐人数：");
            xf1.setContent("建议" + goodsObj.optString("mealsDes") + "人使用");
            XiaofeiBean xf2 = new XiaofeiBean();
            xf2.setTishi("套餐名称：");
            xf2.setContent(goodsObj.optString("packageName"));
            bdList.add(xf1);
            bdList.add(xf2);
        } else if ("1".equals(goodClassId) && "1".equals(mealsNumType)) {
            XiaofeiBean xf1 = new XiaofeiBean();
            xf1.setTishi("建议用餐人数：");
            // mealsDes "2,4" splits to ["2","4"] and gives "建议2至4人使用"; without a comma the row is
            // still added but its content is left unset.
            if (goodsObj.optString("mealsDes").contains(",")) {
                String[] nums = goodsObj.optString("mealsDes").split(",");
                xf1.setContent("建议" + nums[0] + "至" + nums[1] + "人使用");
            }
            XiaofeiBean xf2 = new XiaofeiBean();
            xf2.setTishi("套餐名称：");
            xf2.setContent(goodsObj.optString("packageName"));
            bdList.add(xf1);
            bdList.add(xf2);
        }

        // For class "1", packageAdd 0 means every package item can be chosen; 1 and 2 read an
        // "N,M" pair from packageContent.
        if ("1".equals(goodClassId) && "0".equals(packageAdd)) {
            XiaofeiBean xf1 = new XiaofeiBean();
            xf1.setTishi("套餐商品选择：");
            xf1.setContent("全部可用");
            bdList.add(xf1);
        } else if ("1".equals(goodClassId) && "1".equals(packageAdd)) {
            XiaofeiBean xf1 = new XiaofeiBean();
            xf1.setTishi("套餐商品选择：");
            // packageContent "5,3" gives "可重复选，5选3可用"; without a comma nothing is added for this
            // case.
            if (goodsObj.optString("packageContent").contains(",")) {
                String[] nums = goodsObj.optString("packageContent").split(",");
                xf1.setContent("可重复选，" + nums[0] + "选" + nums[1] + "可用");
                bdList.add(xf1);
            }

        } else if ("1".equals(goodClassId) && "2".equals(packageAdd)) {
            XiaofeiBean xf1 = new XiaofeiBean();
            xf1.setTishi("套餐商品选择：");
            // Same "N,M" parsing as above, but worded as choices that cannot repeat; also skipped
            // without a comma.
            if (goodsObj.optString("packageContent").contains(",")) {
                String[] nums = goodsObj.optString("packageContent").split(",");
                xf1.setContent("不可重复选，" + nums[0] + "选" + nums[1] + "可用");
                bdList.add(xf1);
            }
        }
        // Refreshes only the detail list; the notice and price lists are filled and refreshed by
        // initBendan.
        bdAdapter.notifyDataSetChanged();

    }

    /**
     * Called for failed requests of either key; closing the dialog here keeps it from staying open
     * after a broken chain.
     */
    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }

    /**
     * Parses the second reply: supplementary detail text and the price table from goodsDetailAdd,
     * then the usage-notice rows from GoodsNoticeReturnTo.
     */
    private void initBendan(JSONObject obj) {

        JSONObject gObj = obj.optJSONObject("goodsDetailAdd");

        // An empty goodsDetailAdd object skips both the supplementary row and the price table.
        if (gObj.length() > 0) {
            JSONArray detailsArr = gObj.optJSONArray("goodsDetailsList");
            StringBuffer dCon = new StringBuffer("");
            if (detailsArr.length() > 0) {
                // Joins every content with newlines but no trailing one, e.g. "A" and "B" become
                // "A\nB", shown as a single row.
                for (int i = 0; i < detailsArr.length(); i++) {
                    JSONObject dObj = detailsArr.optJSONObject(i);
                    dCon.append(dObj.optString("content"));
                    if (i != detailsArr.length() - 1) {
                        dCon.append("\n");
                    }
                }
                XiaofeiBean xfBc = new XiaofeiBean();
                xfBc.setTishi("详情补充说明：");
                xfBc.setContent(dCon.toString());
                bdList.add(xfBc);
                bdAdapter.notifyDataSetChanged();
            }


            // The price table appears only when templetInfo exists; its comma-separated header
            // becomes row 0, e.g. "项目,单价" gives ["项目","单价"].
            JSONObject tempHeadObj = gObj.optJSONObject("templetInfo");
            if (tempHeadObj != null) {
                pList.add(tempHeadObj.optString("header").split(","));

                JSONArray tempConArr = gObj.optJSONArray("goodsPriceList");
                if (tempConArr != null && tempConArr.length() > 0) {
                    for (int i = 0; i < tempConArr.length(); i++) {
                        JSONObject object = tempConArr.optJSONObject(i);
                        // Each price line is split the same way, so its cells should line up with
                        // the header columns.
                        pList.add(object.optString("text").split(","));
                    }
                }
            }
            pAdapter.notifyDataSetChanged();
        }

        JSONObject noticeObj = obj.optJSONObject("GoodsNoticeReturnTo");
        // The notice codes are trimmed before comparison so surrounding spaces in the reply do not
        // miss a branch.
        date_type = noticeObj.optString("dateType").trim();
        use_date = noticeObj.optString("useDate").trim();
        special_ordered = noticeObj.optString("specialOrdered").trim();
        wifi_type = noticeObj.optString("wifiType").trim();
        park_rate = noticeObj.optString("parkRate").trim();
        other_dis = noticeObj.optString("otherDis").trim();
        ordered_type = noticeObj.optString("orderedType").trim();
        ordered_two = noticeObj.optString("orderedTwo").trim();

        // The end-date row is always added first, whatever the codes below say.
        XiaofeiBean bean = new XiaofeiBean();
        bean.setTishi("使用截止日期：");
        bean.setContent(noticeObj.optString("endDate"));
        xfList.add(bean);

        // Code 0 means no excluded dates; code 1 lists them, starting with the notice-level
        // dateRange text.
        if ("0".equals(date_type)) {
            XiaofeiBean xf = new XiaofeiBean();
            xf.setTishi("不可使用日期：");
            xf.setContent("所有日期均可使用");
            xfList.add(xf);
        } else if ("1".equals(date_type)) {
            XiaofeiBean xf = new XiaofeiBean();
            xf.setTishi("不可使用日期：");
            StringBuffer tishi = new StringBuffer("");
            tishi.append(noticeObj.optString("dateRange").trim());
            JSONArray noDateArr = noticeObj.optJSONArray("goodsNotDateList");
            if (noDateArr != null) {
                for (int i = 0; i < noDateArr.length(); i++) {
                    JSONObject object = noDateArr.optJSONObject(i);
                    // A newline goes before each list item unless the leading text is empty and
                    // the item is the first, e.g. empty leading text with items "X","Y" gives
                    // "X\nY".
                    if (!Tools.isNull(noticeObj.optString("dateRange")) || i != 0) {
                        tishi.append("\n");
                    }
                    tishi.append(object.optString("dateRange").trim());

                }
                // Unlike the usable-time case, this row is added only when goodsNotDateList is
                // present.
                xf.setContent(tishi.toString());
                xfList.add(xf);
            }
        }

        if ("0".equals(use_date)) {
            XiaofeiBean xf = new XiaofeiBean();
            xf.setTishi("可使用时间：");
            xf.setContent("24小时均可使用");
            xfList.add(xf);
        } else if ("1".equals(use_date)) {
            XiaofeiBean xf = new XiaofeiBean();
            xf.setTishi("可使用时间：");
            StringBuffer tishi = new StringBuffer("");
            // Same joining rule as the excluded dates, using useDateContent as the leading text;
            // here the row is added even without the list.
            tishi.append(noticeObj.optString("useDateContent").trim());
            JSONArray useDateArr = noticeObj.optJSONArray("goodsUseDateList");
            if (useDateArr != null) {
                for (int i = 0; i < useDateArr.length(); i++) {
                    JSONObject object = useDateArr.optJSONObject(i);
                    if (!Tools.isNull(noticeObj.optString("useDateContent")) || i != 0) {
                        tishi.append("\n");
                    }
                    tishi.append(object.optString("dateRange").trim());

                }
            }
            xf.setContent(tishi.toString());
            xfList.add(xf);
        }

        // The special-cases row is added unconditionally, even when its text is empty.
        XiaofeiBean specialXf = new XiaofeiBean();
        specialXf.setTishi("特殊情况说明：");
        specialXf.setContent(noticeObj.optString("specialCases"));
        xfList.add(specialXf);

        // Reservation code 0 uses fixed text, 1 shows orderedContent.
        if ("0".equals(ordered_type)) {
            XiaofeiBean xf = new XiaofeiBean();
            xf.setTishi("预约说明：");
            xf.setContent("无需预约，消费高峰时可能需要等位");
            xfList.add(xf);
        } else if ("1".equals(ordered_type)) {
            XiaofeiBean xf = new XiaofeiBean();
            xf.setTishi("预约说明：");
            xf.setContent(noticeObj.optString("orderedContent"));
            xfList.add(xf);
        }

        // Purchase-limit code 0 means no limit, 1 shows orderedTwoContent.
        if ("0".equals(ordered_two)) {
            XiaofeiBean xf = new XiaofeiBean();
            xf.setTishi("每人限购数量：");
            xf.setContent("每人不限购买数量");
            xfList.add(xf);
        } else if ("1".equals(ordered_two)) {
            XiaofeiBean xf = new XiaofeiBean();
            xf.setTishi("每人限购数量：");
            xf.setContent(noticeObj.optString("orderedTwoContent"));
            xfList.add(xf);
        }

        // Stacking code 0 means freely stackable, 1 a maximum count, 2 not stackable.
        if ("0".equals(special_ordered)) {
            XiaofeiBean xf = new XiaofeiBean();
            xf.setTishi("是否可以叠加使用：");
            xf.setContent("是，可自由叠加");
            xfList.add(xf);
        } else if ("1".equals(special_ordered)) {
            XiaofeiBean xf = new XiaofeiBean();
            xf.setTishi("是否可以叠加使用：");
            String specialOrderedContent = noticeObj.optString("specialOrderedContent");
            xf.setContent("最多叠加使用“" + noticeObj.optString("specialOrderedContent") + "张");
            // With code 1 the row is kept only when a count is present, so an empty count never
            // shows.
            if (!TextUtils.isEmpty(specialOrderedContent)) {
                xfList.add(xf);
            }

        } else if ("2".equals(special_ordered)) {
            XiaofeiBean xf = new XiaofeiBean();
            xf.setTishi("是否可以叠加使用：");
            xf.setContent("否，不可叠加");
            xfList.add(xf);
        }

        // Wifi code 0 none, 1 free, 2 paid.
        if ("0".equals(wifi_type)) {
            XiaofeiBean xf = new XiaofeiBean();
            xf.setTishi("商家wifi提供：");
            xf.setContent("无wifi");
            xfList.add(xf);
        } else if ("1".equals(wifi_type)) {
            XiaofeiBean xf = new XiaofeiBean();
            xf.setTishi("商家wifi提供：");
            xf.setContent("提供免费wifi");
            xfList.add(xf);

        } else if ("2".equals(wifi_type)) {
            XiaofeiBean xf = new XiaofeiBean();
            xf.setTishi("商家wifi提供：");
            xf.setContent("提供收费wifi");
            xfList.add(xf);
        }

        // Parking code 0 means free parking, 1 an hourly fee, 2 no spaces, 3 free text from
        // parkRateContent.
        if ("0".equals(park_rate)) {
            XiaofeiBean xf = new XiaofeiBean();
            xf.setTishi("停车位收费标注：");
            String parkRateContent = noticeObj.optString("parkRateContent");
            // An empty, "null" or "-1" hour value counts as free all day; otherwise e.g. "2" gives
            // "免费提供2小时停车".
            if (TextUtils.isEmpty(parkRateContent) || "null".equals(parkRateContent) || "-1".equals(parkRateContent)) {
                xf.setContent("全天免费");
            } else {
                xf.setContent("免费提供" + noticeObj.optString("parkRateContent") + "小时停车");
            }
            xfList.add(xf);
        } else if ("1".equals(park_rate)) {
            XiaofeiBean xf = new XiaofeiBean();
            xf.setTishi("停车位收费标注：");
            // Fee case: parkRateContent "5" gives "停车费:5元/小时".
            xf.setContent("停车费:" + noticeObj.optString("parkRateContent") + "元/小时");
            xfList.add(xf);
        } else if ("2".equals(park_rate)) {
            XiaofeiBean xf = new XiaofeiBean();
            xf.setTishi("停车位收费标注：");
            xf.setContent("无停车位");
            xfList.add(xf);
        } else if ("3".equals(park_rate)) {
            XiaofeiBean xf = new XiaofeiBean();
            xf.setTishi("停车位收费标注：");
            xf.setContent(noticeObj.optString("parkRateContent"));
            xfList.add(xf);
        }

        // Other-offers code 0 none, 1 ask in store, 2 the text from disContent.
        if ("0".equals(other_dis)) {
            XiaofeiBean xf = new XiaofeiBean();
            xf.setTishi("是否有其他优惠：");
            xf.setContent("不提供其他优惠服务");
            xfList.add(xf);
        } else if ("1".equals(other_dis)) {
            XiaofeiBean xf = new XiaofeiBean();
            xf.setTishi("是否有其他优惠：");
            xf.setContent("提供其他优惠服务，详情请进店咨询");
            xfList.add(xf);
        } else if ("2".equals(other_dis)) {
            XiaofeiBean xf = new XiaofeiBean();
            xf.setTishi("是否有其他优惠：");
            xf.setContent(noticeObj.optString("disContent"));
            xfList.add(xf);
        }

        StringBuffer str = new StringBuffer("");
        // Read from goodsDetailAdd, not from the notice object; each content goes on its own line
        // as the last notice row.
        JSONArray bDetailArr = gObj.optJSONArray("goodsBuyDetailsInfoList");
        if (bDetailArr != null) {
            for (int i = 0; i < bDetailArr.length(); i++) {
                JSONObject buyObj = bDetailArr.optJSONObject(i);
                str.append(buyObj.optString("content"));
                if (i < bDetailArr.length() - 1) {
                    str.append("\n");
                }
            }
            XiaofeiBean xfBean = new XiaofeiBean();
            xfBean.setTishi("其他须知：");
            xfBean.setContent(str.toString());
            xfList.add(xfBean);
        }
        // One refresh after all notice rows are added.
        xfAdapter.notifyDataSetChanged();
    }

    private void setView() {
        // 根据比例设置图片size
        LinearLayout.LayoutParams rparams = (LinearLayout.LayoutParams) ivOrder.getLayoutParams();
        // Multiplying before dividing keeps integer precision: SCREEN_WIDTH 1080 gives 9720 / 16 =
        // 607 px, a 16:9 image.
        rparams.height = Constants.SCREEN_WIDTH * 9 / 16;
        ivOrder.setLayoutParams(rparams);
    }

}
