/*
 * Runs a refund request for an order. Coupons from the launching intent with status "1" are listed
 * for selection, and a fixed list of reasons allows one pick, where the last entry enables the
 * free-text field. Each coupon toggle adds or subtracts its amount from the total in tvMoney, and
 * that displayed text is the amount sent. Apply joins the selected coupon ids, checks coupon and
 * reason, shows a progress dialog and calls TuikuanUtils.tuikuan with this activity. The annotated
 * ok and err methods then dismiss the dialog, and on status "0" return the ids as the result and
 * finish.
 */
package com.bm.sdhomemaking.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.sdhomemaking.R;
import com.bm.sdhomemaking.adapter.DaijinquanAdapter;
import com.bm.sdhomemaking.adapter.ReasonAdapter;
import com.bm.sdhomemaking.bean.CouponBean;
import com.bm.sdhomemaking.bean.ReasonBean;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;
import com.bm.sdhomemaking.utils.TuikuanUtils;
import com.bm.sdhomemaking.views.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyTuikuanActivity extends AppCompatActivity implements View.OnClickListener, DaijinquanAdapter.DjqCallback, ReasonAdapter.ReasonCallback{

    private ImageView ivTopBack;
    private TextView tvTopTitle;
    private TextView tvApply;
    private MyListView lvQuan;
    private TextView tvMoney;
    private MyListView lvReason;
    private EditText etWords;

    private DaijinquanAdapter djqAdapter;
    private List<CouponBean> djqList;
    private ReasonAdapter rAdapter;
    private List<ReasonBean> reasonList;
    private LoadingUtil loadingUtil;
    /**
     * True while the free-text reason is the current pick, so the keyboard is hidden only when the
     * user moves away from that choice.
     */
    private boolean isOther = false;

    /**
     * The order matters: the last entry is the "other" reason, matched by position in selectReason
     * and by its exact text in onClick.
     */
    private String[] reasons = {"商家不接待","预约有问题","商家倒闭/装修/搬迁","套餐内容/有效期与网页不符","朋友/网上评价不好","买多了/买错了","计划有变，没时间消费","后悔不想要了","商家说可以直接以团购价到店消费","其他不爽,想吐槽"};
    private String couponId = "";
    /**
     * Index of the most recently tapped reason; onClick reads it only after the reason check
     * passes, so it then names a tapped entry.
     */
    private int selectPostion = 0;
    /**
     * Holds the selected list text during validation, then is overwritten with the text actually
     * sent.
     */
    private String reason = "";

    private void assignViews(){
        ivTopBack = (ImageView) findViewById(R.id.iv_top_back);
        tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        tvApply = (TextView) findViewById(R.id.tv_apply);
        lvQuan = (MyListView) findViewById(R.id.lv_quan);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        lvReason = (MyListView) findViewById(R.id.lv_reason);
        etWords = (EditText) findViewById(R.id.et_words);
        ivTopBack.setOnClickListener(this);
        tvApply.setOnClickListener(this);
        tvTopTitle.setText("申请退款");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_tuikuan);
        loadingUtil = new LoadingUtil();
        assignViews();

        djqList = new ArrayList<CouponBean>();
        djqAdapter = new DaijinquanAdapter(this,djqList,this);
        lvQuan.setAdapter(djqAdapter);

        reasonList = new ArrayList<ReasonBean>();
        rAdapter = new ReasonAdapter(this,reasonList,this);
        lvReason.setAdapter(rAdapter);

        initData();
    }

    private void initData(){
        // 代金券列表
        Intent intent = getIntent();
        List<CouponBean> ls = new ArrayList<>();
        // The launching intent must carry "coupon_list", because addAll fails when
        // getParcelableArrayListExtra returns null for a missing extra.
        ls.addAll(intent.<CouponBean>getParcelableArrayListExtra("coupon_list"));
        for (int i = 0; i < ls.size(); i++) {
            // Only coupons whose status is "1" are offered for refund; the rest are dropped.
            if ("1".equals(ls.get(i).getStatus())) {
                CouponBean bean = ls.get(i);
                djqList.add(bean);
            }
        }
        djqAdapter.notifyDataSetChanged();
        // 退款原因列表
        for (int i = 0; i <reasons.length ; i++) {
            ReasonBean bean = new ReasonBean();
            bean.setContent(reasons[i]);
            bean.setIsSelect(false);
            reasonList.add(bean);
        }
        rAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.tv_apply:
                couponId = getCouponId();
                // If several entries were flagged, the last selected one in list order ends up in
                // reason.
                for (int i = 0; i < reasonList.size(); i++) {
                    boolean select = reasonList.get(i).isSelect();
                    if (select) {
                        reason = reasonList.get(i).getContent();
                    }
                }
                //  先验证选中的代金券与退款原因
                if (Tools.isNull(couponId)) {
                    ToastUtil.showToast(getApplicationContext(), "请选择退款的代金券");
                } else if (TextUtils.isEmpty(reason)) {
                    ToastUtil.showToast(getApplicationContext(), "请选择退款原因");
                }
                //  选中其他原因，就从输入框取原因， 否则取列表
                else {

                    // When the tapped entry is the "other" reason, the typed text replaces the
                    // list text.
                    if ("其他不爽,想吐槽".equals(reasonList.get(selectPostion).getContent().trim())) {
                        reason = etWords.getText().toString().trim();
                    } else {
                        reason = reasonList.get(selectPostion).getContent().trim();
                    }

                    //  然后确认该原因是否存在
                    if (TextUtils.isEmpty(reason)) {
                        ToastUtil.showToast(getApplicationContext(), "请填写其他原因");
                    } else {
                        //  网络请求
                        loadingUtil.showProgressDialog(this);
                        // Sends the displayed total, the intent's "orderNum", the constant "2",
                        // the comma-joined ids and the reason; the reply arrives through ok or err
                        // below.
                        TuikuanUtils.tuikuan(tvMoney.getText().toString().trim(), getIntent().getStringExtra("orderNum"), "2", couponId, reason, this);
                    }
                }

                break;
        }
    }

    /**
     * Joins the ids of the selected coupons with commas, for example ids 5 and 9 give "5,9". No
     * selection gives an empty string, which onClick rejects.
     */
    private String getCouponId(){
        StringBuffer str = new StringBuffer("");
        for (int i = 0; i < djqList.size(); i++) {
            if (djqList.get(i).isSelcet()) {
                if (str.length() > 0)
                    str.append(",");
                str.append(djqList.get(i).getId());
            }
        }
        return str.toString();
    }

    @Override
    public void selectDjq(int position, boolean isSelect) {
        // tvMoney must hold a parseable number, since it is parsed on every toggle. For example, a
        // shown 10.00 with a 5 coupon selected becomes 15, formatted by Tools.setMoney, and
        // deselecting it goes back to 10.
        Double currMoney = Double.parseDouble(tvMoney.getText().toString());
        String moneyStr = djqList.get(position).getMoney();
        // A coupon with no amount counts as 0, so toggling it leaves the total unchanged.
        if (Tools.isNull(moneyStr)) {
            moneyStr = "0";
        }
        Double money = Double.parseDouble(moneyStr);
        djqList.get(position).setIsSelcet(isSelect);
        if (isSelect) {
            tvMoney.setText(Tools.setMoney(""+(currMoney+money)));
        } else {
            tvMoney.setText(Tools.setMoney(""+(currMoney-money)));
        }
        djqAdapter.notifyDataSetChanged();
    }

    @Override
    public void selectReason(int position,boolean isSelect) {
        selectPostion = position;
        // Sets the tapped entry to isSelect and every other entry to the opposite. A normal select
        // (true) therefore leaves exactly one reason chosen.
        for (int i = 0; i < reasonList.size(); i++) {
            if (i == position) {
                reasonList.get(i).setIsSelect(isSelect);
            } else {
                reasonList.get(i).setIsSelect(!isSelect);
            }
        }
        rAdapter.notifyDataSetChanged();
        /**
         * 如果是其他，让输入框获取焦点并弹出键盘
         */
        if (position == reasonList.size() -1) {
            isOther = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    etWords.setFocusable(true);
                    etWords.setFocusableInTouchMode(true);
                    etWords.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) etWords.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(etWords, 0);
                }
            }, 100);
        } else {
            // The keyboard is hidden only when leaving the "other" reason, not on every tap.
            if (isOther) {
               Tools.hideKeyboard(this,etWords);
            }
            // Making the field unfocusable stops typing unless the "other" reason is chosen.
            etWords.setFocusable(false);
            etWords.setFocusableInTouchMode(false);
            isOther = false;
        }
    }

    @InjectHttpOk
    public void ok(ResponseEntity entry){
        String JSONString = entry.getContentAsString();
        try {
            JSONObject jsonObj = new JSONObject(JSONString);
            String status = jsonObj.optString("status");
            String msg = jsonObj.optString("msg");
            // Key 1110 is the one response handled; status "0" means the refund was accepted, and
            // any other status shows the server's msg.
            switch (entry.getKey()) {
                case 1110:
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {

                        ToastUtil.showToast(getApplicationContext(), "退款申请成功");

                        Intent intent = new Intent();
                        // The caller receives the same comma-joined coupon id string that was
                        // sent.
                        intent.putExtra("result",couponId);
                        setResult(Activity.RESULT_OK,intent);
                        finish();

                        // When launched with isFrom "tg", it also broadcasts action "tgOrder" with
                        // status "2" so listening screens can update.
                        if("tg".equals(getIntent().getStringExtra("isFrom"))){
                            Intent tointent = new Intent();
                            tointent.setAction("tgOrder");
                            tointent.putExtra("status", "2");
                            sendBroadcast(tointent);
                        }

                    } else {
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                    break;
            }
        } catch (JSONException e) {
            // An unparseable reply still closes the dialog and shows the generic error text.
            loadingUtil.dismissProgressDialog();
            ToastUtil.showToast(getApplicationContext(),R.string.error_text);
            e.printStackTrace();
        }
    }

    @InjectHttpErr
    public void err(ResponseEntity entry){
        // A network failure closes the dialog shown by onClick and reports the generic error.
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(),R.string.error_text);
    }
}
