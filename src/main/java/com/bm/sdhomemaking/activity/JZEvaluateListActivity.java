/*
 * Lists the reviews for one service, named by the "serviceName" intent extra, under a header with
 * average score, star rating and total count. Each request asks for 10 reviews of one page and
 * returns the header summary together with that page. Page 1 replaces the list and later pages
 * append to it. Pulling down resets to page 1. Pulling up advances the page only while fewer
 * reviews are loaded than the server's total. page and totalCount are shared by the refresh
 * listeners and the HTTP callbacks, and a failed request rolls page back.
 */
package com.bm.sdhomemaking.activity;

import com.bm.sdhomemaking.utils.Constants;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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
import com.bm.sdhomemaking.adapter.JZEvaluateAdapter;
import com.bm.sdhomemaking.bean.EvaluateBean;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;
import com.bm.sdhomemaking.views.MyListView;
import com.bm.sdhomemaking.views.PullToRefreshView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JZEvaluateListActivity extends AppCompatActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    /**
     * Overwritten in assignViews from the intent, before onCreate's first initData. It is null
     * when the extra is missing.
     */
    private String serviceName = "";
    private ImageView ivTopBack;
    private TextView tvTopTitle;
    private TextView tvScore;
    private TextView tvPingjiaCount;

    private RatingBar rbBaojieScore;
    private PullToRefreshView lvEvaluateMore;

    private MyListView lvEvaluate;

    private JZEvaluateAdapter adapter;
    private List<EvaluateBean> evaluateList;

    private LoadingUtil loadingUtil;

    /**
     * 1-based. It is incremented before a load-more request and decremented when that request
     * fails.
     */
    private int page = 1;
    /**
     * The server's total review count. onFooterRefresh compares it with the number of loaded
     * items.
     */
    private int totalCount = 0;

    private void assignViews() {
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
        tvTopTitle.setText("家政评价");

        lvEvaluateMore.setOnFooterRefreshListener(this);
        lvEvaluateMore.setOnHeaderRefreshListener(this);


        lvEvaluate.setFocusable(false);

        serviceName = getIntent().getStringExtra("serviceName");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_list);

        loadingUtil = new LoadingUtil();
        assignViews();

        // The adapter gets this same list object. getData adds to it and ok clears it, and each
        // change is shown through notifyDataSetChanged.
        evaluateList = new ArrayList<>();
        adapter = new JZEvaluateAdapter(this, evaluateList);
        lvEvaluate.setAdapter(adapter);

        loadingUtil.showProgressDialog(this);
        initData();
    }

    /**
     * Sends {"serviceName", "page", "pageCount": "10"} as the form field "json". Key 0 is the only
     * key ok handles.
     */
    private void initData() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        Map<String, String> map = new ArrayMap<>();
        map.put("serviceName", serviceName);
        map.put("page", page + "");
        map.put("pageCount", 10 + "");
        params.put("json", Tools.mapToJsonStr(map));
        InternetConfig config = new InternetConfig();
        config.setKey(0);
        FastHttpHander.ajax(Constants.BASE_URL + "/orderedGoods/getCommentDateByPage", params, config, this);
    }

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
                        // The list is cleared only when page 1 succeeds. A failed pull-down
                        // therefore keeps the old reviews on screen.
                        if (page == 1) {
                            evaluateList.clear();
                            lvEvaluateMore.onHeaderRefreshComplete();
                        } else {
                            lvEvaluateMore.onFooterRefreshComplete();
                        }
                        getData(jsonObj.optJSONObject("data"));
                    } else {
                        // Undoes the increment from onFooterRefresh. For example, if page 3 fails,
                        // page returns to 2 and the next pull-up requests 3 again.
                        if (page > 1) {
                            page--;
                        }
                        lvEvaluateMore.onFooterRefreshComplete();
                        lvEvaluateMore.onHeaderRefreshComplete();
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                    break;
            }
        } catch (JSONException e) {
            loadingUtil.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Fills the header and appends one page of reviews. An empty headerXing becomes "0"; for
     * example, "4.5" shows "4.5分" and 4.5 stars. An empty acommentAllNumber gives totalCount 0.
     */
    private void getData(JSONObject dataObj) {
        JSONObject scoreObj = dataObj.optJSONObject("CommentDetails").optJSONObject("AcommentHeaderBean");
        String score;
        if (Tools.isNull(scoreObj.optString("headerXing"))) {
            score = "0";
        } else {
            score = scoreObj.optString("headerXing");
        }
        tvScore.setText(score + "分");

        rbBaojieScore.setRating(Float.parseFloat(score));
        tvPingjiaCount.setText("评价(" + scoreObj.optString("acommentAllNumber") + ")");
        totalCount = Integer.parseInt(Tools.isNull(scoreObj.optString("acommentAllNumber")) ? "0" : scoreObj.optString("acommentAllNumber"));


        JSONArray pjArray = dataObj.optJSONObject("CommentDetails").optJSONArray("AcommentBodyBean");
        // An empty page overrides the header with "no score" and count 0, and sets totalCount to
        // 0. This happens on later pages too: list size is then never below 0, so further pull-ups
        // stop.
        if (pjArray == null || pjArray.length() == 0) {
            tvScore.setText("暂无评分");
            rbBaojieScore.setRating(0);
            tvPingjiaCount.setText("评价(" + 0 + ")");
            totalCount = 0;
        } else {
            for (int i = 0; i < pjArray.length(); i++) {
                JSONObject obj = pjArray.optJSONObject(i);
                EvaluateBean bean = new EvaluateBean();
                String adminContent = obj.optString("adminContent");
                // org.json's optString returns the text "null" for a JSON null. Both that and an
                // empty value become "", meaning no admin reply.
                if (!"null".equals(adminContent) && !TextUtils.isEmpty(adminContent)) {
                    bean.setAdminComment(adminContent);
                } else {
                    bean.setAdminComment("");
                }
                bean.setNickname(obj.optString("userNickName"));
                bean.setScore(obj.optString("commentXing"));
                bean.setTime(obj.optString("commentTime"));
                bean.setUserImg(obj.optString("userImage"));
                bean.setContent(obj.optString("commentContent"));
                // A missing or empty image array gives an empty list, never null.
                JSONArray imgArr = obj.optJSONArray("commentImageList");
                List<String> imgList = new ArrayList<>();
                if (imgArr != null && imgArr.length() > 0) {
                    for (int j = 0; j < imgArr.length(); j++) {
                        imgList.add(imgArr.optString(j));
                    }
                }
                bean.setImgList(imgList);

                evaluateList.add(bean);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Same rollback and refresh-state reset as a failing status in ok, so the header and footer
     * spinners both stop.
     */
    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        if (page > 1) {
            page--;
        }
        lvEvaluateMore.onFooterRefreshComplete();
        lvEvaluateMore.onHeaderRefreshComplete();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }

    /**
     * For example, with totalCount 25 and 20 loaded, page goes from 2 to 3 and loads more. With 25
     * loaded, it only stops the footer and shows "no more".
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        if (evaluateList.size() < totalCount) {
            page++;
            initData();
        } else {
            lvEvaluateMore.onFooterRefreshComplete();
            ToastUtil.showToast(getApplicationContext(), R.string.no_more);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Page 1 makes ok clear the list before adding, so the list is rebuilt from the first
        // page.
        page = 1;
        initData();
    }
}
