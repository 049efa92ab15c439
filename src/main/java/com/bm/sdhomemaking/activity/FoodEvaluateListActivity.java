/*
 * Shows a paged list of comments with an average score for a goods item or a shop, with
 * pull-to-refresh at both ends. The ids and an initial score come from the Intent. onCreate binds
 * an empty list to the adapter and loads page 1. initData posts the current page, 15 rows per
 * page, under key 0. ok replaces the list on page 1 or appends to it on later pages, and refreshes
 * the score header and total count from the response. A footer pull loads the next page only while
 * fewer rows than the total are loaded. Failures step page back so the next pull asks for the same
 * page again.
 */
package com.bm.sdhomemaking.activity;

import com.bm.sdhomemaking.utils.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.sdhomemaking.R;
import com.bm.sdhomemaking.adapter.EvaluateAdapter;
import com.bm.sdhomemaking.bean.EvaluateBean;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;
import com.bm.sdhomemaking.views.MyListView;
import com.bm.sdhomemaking.views.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodEvaluateListActivity extends AppCompatActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    private ImageView ivTopBack;
    private TextView tvTopTitle;
    private PullToRefreshView lvEvaluateMore;
    private String goodsId = "";
    private String shopId = "";
    private LoadingUtil loadingUtil;
    private RatingBar rbBaojieScore;
    private TextView tvPingjiaCount;
    private TextView tvScore;
    private float score = 0;
    private String type = "0";
    private EvaluateAdapter adapter;
    private List<EvaluateBean> evaluateList;
    private MyListView lvEvaluate;
    /**
     * 1-based number of the page most recently requested; ok uses page 1 to decide whether to
     * clear the list.
     */
    private int page = 1;
    /**
     * Total comment count reported by the server; onFooterRefresh compares it with the rows loaded
     * so far.
     */
    private int totalCount = 0;

    private void assignViews(){
        ivTopBack = (ImageView) findViewById(R.id.iv_top_back);
        tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        lvEvaluateMore = (PullToRefreshView) findViewById(R.id.lv_evaluate_more);
        rbBaojieScore = (RatingBar) findViewById(R.id.rb_baojie_score);
        tvPingjiaCount = (TextView) findViewById(R.id.tv_pingjia_count);
        tvScore = (TextView) findViewById(R.id.tv_score);
        lvEvaluate = (MyListView) findViewById(R.id.lv_evaluate);

        ivTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTopTitle.setText("团购评价");
        lvEvaluateMore.setOnFooterRefreshListener(this);
        lvEvaluateMore.setOnHeaderRefreshListener(this);
        lvEvaluate.setFocusable(false);

        Intent intent = getIntent();
        goodsId = intent.getStringExtra("goodsId");
        shopId = intent.getStringExtra("shopId");
        score = intent.getFloatExtra("score",0);
        rbBaojieScore.setRating(score);
        // Drops a trailing ".0" from the float text, so a score of 4.0 shows as "4分" and 4.5 shows
        // as "4.5分".
        String goodsScore = "" + score;
        if(goodsScore.endsWith(".0")){
            tvScore.setText(goodsScore.substring(0,goodsScore.length()-2)+"分");
        }else{
            tvScore.setText(goodsScore+"分");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_list);
        loadingUtil = new LoadingUtil();
        assignViews();
        evaluateList = new ArrayList<>();
        adapter = new EvaluateAdapter(this, evaluateList);
        lvEvaluate.setAdapter(adapter);
        // The dialog is shown only for this first load; ok and err dismiss it, and later refreshes
        // do not show it again.
        loadingUtil.showProgressDialog(this);
        initData();
    }

    private void initData(){
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        Map<String, String> map = new ArrayMap<>();
        map.put("businessId", shopId);
        map.put("goodsId", goodsId);
        map.put("page", page + "");
        map.put("pagesize", "15");
        // An empty shopId sends type "0" and an empty goodsId sends type "1". If both are empty
        // the second check wins with "1"; if neither is empty no type key is sent.
        if (Tools.isNull(shopId)) {
            map.put("type", "0");
            type = "0";
        }
        if (Tools.isNull(goodsId)) {
            map.put("type", "1");
            type = "1";
        }
        params.put("json", Tools.mapToJsonStr(map));
        InternetConfig config = new InternetConfig();
        config.setKey(0);
        FastHttpHander.ajax(Constants.BASE_URL + "/userPortBusiness/getAllComment", params, config, this);
    }

    /**
     * 成功回调
     *
     * @param entry
     */
    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        String JSONString = entry.getContentAsString();
        try {
            JSONObject jsonObj = new JSONObject(JSONString);
            String status = jsonObj.optString("status");
            String msg = jsonObj.optString("msg");

            switch (entry.getKey()) {
                case 0:
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {
                        // Page 1 means the first load or a header refresh, so old rows are cleared
                        // and the header indicator is stopped; any other page came from a footer
                        // pull.
                        if(page == 1){
                            evaluateList.clear();
                            lvEvaluateMore.onHeaderRefreshComplete();
                        }else{
                            lvEvaluateMore.onFooterRefreshComplete();
                        }
                        JSONObject obj = jsonObj.optJSONObject("data");
                        JSONArray array = obj.optJSONArray("userCommentDetailList");
                        // total is read only when present; otherwise totalCount keeps its earlier
                        // value.
                        if(!Tools.isNull(obj.optString("total"))){
                            totalCount = Integer.parseInt(obj.optString("total"));
                        }
                        String headerXing = obj.optString("headerXing");
                        // Same ".0" trimming as in assignViews, so a server value of "3.0" shows
                        // as "3分". An empty value falls back to a rating of 0.
                        if(headerXing.endsWith(".0")){
                            tvScore.setText(headerXing.substring(0,headerXing.length() - 2)+"分");

                        }else{
                            tvScore.setText(headerXing+"分");
                        }
                        rbBaojieScore.setRating(Tools.isNull(headerXing) ? 0 : Float.parseFloat(headerXing));
                        getStoreData(array);
                    }else{
                        // Undoes the page++ made in onFooterRefresh, so the next pull asks for the
                        // same page. Both indicators are stopped because either pull could have
                        // started the request.
                        if(page > 1){
                            page--;
                        }
                        lvEvaluateMore.onFooterRefreshComplete();
                        lvEvaluateMore.onHeaderRefreshComplete();
                        ToastUtil.showToast(getApplicationContext(),msg);
                    }
            }
        } catch (JSONException e) {
            loadingUtil.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Builds beans the same way as getStoreData but without adminComment and reply, and it
     * notifies the adapter only when the array has rows.
     */
    private void getGoodsData(JSONArray array){
        if(array != null && array.length() > 0){
            for(int i=0;i<array.length();i++){
                JSONObject obj = array.optJSONObject(i);
                EvaluateBean bean = new EvaluateBean();
                bean.setNickname(obj.optString("commentUser"));
                bean.setScore(obj.optString("grade"));
                // time is epoch milliseconds as text; an empty value becomes "0", which formats as
                // the epoch start date.
                String time = obj.optString("time");
                if(Tools.isNull(time)){
                    time = "0";
                }
                bean.setTime(Tools.date2strNYR(new Date(Long.parseLong(time))));
                bean.setUserImg(obj.optString("headerUrl"));
                bean.setContent(obj.optString("content"));
                JSONArray imgArr = obj.optJSONArray("imgUrlList");
                List<String> imgList = new ArrayList<>();
                if(imgArr != null && array.length() > 0){
                    for(int j = 0;j<imgArr.length();j++){
                        imgList.add(imgArr.optJSONObject(j).optString("imgUrl"));
                    }
                }
                bean.setImgList(imgList);
                evaluateList.add(bean);
            }
            // The label counts rows loaded so far, not the server total.
            tvPingjiaCount.setText("评价(" + evaluateList.size()+")");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends one bean per comment to evaluateList; ok calls it after it has cleared the list on
     * page 1 or kept the list for later pages.
     */
    private void getStoreData(JSONArray array){
        if(array != null && array.length() > 0){
            for(int i=0;i<array.length();i++){
                JSONObject obj = array.optJSONObject(i);
                EvaluateBean bean = new EvaluateBean();
                bean.setNickname(obj.optString("commentUser"));
                bean.setScore(obj.optString("grade"));
                // Shop comments also carry an admin comment and a reply for the adapter to show.
                bean.setAdminComment(obj.optString("adminComment"));
                bean.setReply(obj.optString("reply"));
                String time = obj.optString("time");
                if(Tools.isNull(time)){
                    time = "0";
                }
                bean.setTime(Tools.date2strNYR(new Date(Long.parseLong(time))));
                bean.setUserImg(obj.optString("headerUrl"));
                bean.setContent(obj.optString("content"));
                JSONArray imgArr = obj.optJSONArray("imgUrlList");
                List<String> imgList = new ArrayList<>();
                if(imgArr != null && imgArr.length() > 0){
                    for(int j = 0;j<imgArr.length();j++){
                        imgList.add(imgArr.optJSONObject(j).optString("imgUrl"));
                    }
                }
                bean.setImgList(imgList);
                evaluateList.add(bean);
            }
            // The count grows with each page: for example, 15 rows from page 1 plus 3 from page 2
            // gives "评价(18)".
            tvPingjiaCount.setText("评价(" + evaluateList.size()+")");
        }
        // Runs even when the array is empty, so a page-1 refresh that cleared the list shows it
        // empty.
        adapter.notifyDataSetChanged();
    }
    /**
     * 错误回调
     *
     * @param entry
     */
    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        // Same rollback as a non-zero status in ok: a failed footer load leaves page unchanged for
        // the next attempt.
        if(page > 1){
            page--;
        }
        lvEvaluateMore.onFooterRefreshComplete();
        lvEvaluateMore.onHeaderRefreshComplete();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // With a total of 40 and 30 rows loaded, page moves from 2 to 3 and a request is sent.
        // With 40 rows loaded, only the indicator is stopped and a "no more" toast is shown.
        if(evaluateList.size() < totalCount){
            page++;
            initData();
        }else{
            lvEvaluateMore.onFooterRefreshComplete();
            ToastUtil.showToast(getApplicationContext(), R.string.no_more);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resetting to page 1 makes ok clear the list before it adds the fresh rows.
        page = 1;
        initData();
    }
}
