/*
 * Shows the user's messages in a list and fetches them 20 per page. Pulling the header reloads
 * from the start, and pulling the footer loads the next page. initData sends the request for the
 * current page, ok() parses the reply into msgList, which the adapter also holds, and err() rolls
 * back a failed page. page and totalCount decide whether a footer pull asks for another page.
 */
package com.bm.sdhomemaking.activity;

import com.bm.sdhomemaking.utils.Constants;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.sdhomemaking.R;
import com.bm.sdhomemaking.adapter.MsgAdapter;
import com.bm.sdhomemaking.bean.MsgBean;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;
import com.bm.sdhomemaking.utils.UserUtils;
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

/**
 * 我的消息
 */
public class MyMsgActivity extends AppCompatActivity implements
        PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    private ImageView ivTopBack;
    private TextView tvTopTitle;

    private LoadingUtil loadingUtil;

    /**
     * Both the header and footer listeners are set on it: the header reloads from page 1, and the
     * footer loads the next page.
     */
    private PullToRefreshView lvRefresh;

    private MyListView lvMsg;

    private MsgAdapter adapter;

    private List<MsgBean> msgList;

    /**
     * 1-based number of the last requested page. A value of 1 also tells ok() to replace the list
     * rather than append to it.
     */
    private int page = 1;

    /**
     * Total the server reported in the last successful reply. Footer loads continue only while
     * msgList holds fewer rows than this.
     */
    private int totalCount = 0;

    private void assignViews() {
        ivTopBack = (ImageView) findViewById(R.id.iv_top_back);
        tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        lvRefresh = (PullToRefreshView) findViewById(R.id.lv_refresh);
        lvMsg = (MyListView) findViewById(R.id.lv_msg);

        ivTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyMsgActivity.this.finish();
            }
        });

        tvTopTitle.setText("我的消息");

        lvRefresh.setOnFooterRefreshListener(this);
        lvRefresh.setOnHeaderRefreshListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_msg);
        loadingUtil = new LoadingUtil();
        assignViews();
        msgList = new ArrayList<>();
        adapter = new MsgAdapter(getApplicationContext(), msgList);
        lvMsg.setAdapter(adapter);
        // Only the first load shows the dialog. initData does not show it, so later pull refreshes
        // run without it.
        loadingUtil.showProgressDialog(this);
        initData();
    }

    /**
     * Sends userId, page and pagesize 20 as one JSON string in the form field json. Key 0 routes
     * the reply to ok().
     */
    private void initData() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        Map<String, String> map = new ArrayMap<>();
        map.put("userId", UserUtils.getUserInfo(getApplicationContext()).getUserId());
        map.put("page", page + "");//页数
        map.put("pagesize", "20");//每页条数
        params.put("json", Tools.mapToJsonStr(map));
        InternetConfig config = new InternetConfig();
        config.setKey(0);

        FastHttpHander.ajax(Constants.BASE_URL + "/userPortBusiness/getInform", params, config, this);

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
                        // The list is cleared only after a successful page-1 reply, so a failed
                        // header refresh keeps the old rows on screen.
                        if (page == 1) {
                            msgList.clear();
                            lvRefresh.onHeaderRefreshComplete();
                        } else {
                            lvRefresh.onFooterRefreshComplete();
                        }
                        // When Tools.isNull reports the total field as empty, "0" is parsed
                        // instead. For example, a total of 45 allows pages 1 to 3.
                        totalCount = Integer.parseInt(Tools.isNull(jsonObj.optString("total")) ? "0" : jsonObj.optString("total"));
                        JSONArray array = jsonObj.optJSONArray("data");
                        getData(array);
                    } else {
                        // This branch does not check page, so both pull states are ended.
                        lvRefresh.onHeaderRefreshComplete();
                        lvRefresh.onFooterRefreshComplete();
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
     * 遍历数据
     *
     * @param array
     */
    private void getData(JSONArray array) {
        // Rows are appended. An absent or empty array adds nothing, but the list is still redrawn,
        // so a page-1 reply with no rows shows the cleared list.
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                MsgBean bean = new MsgBean();
                bean.setTitle(obj.optString("messagehead"));//消息头部
                bean.setId(obj.optString("id"));//id
                bean.setOrderid(obj.optString("orderid"));//订单id
                bean.setContent(obj.optString("message"));//消息详情
                // pushTime is read as epoch milliseconds and formatted by Tools.date2str. When
                // Tools.isNull reports it empty, 0 is used, which gives the epoch start.
                bean.setTime(Tools.date2str(new Date(Long.parseLong(Tools
                        .isNull(obj.optString("pushTime")) ? "0" : obj
                        .optString("pushTime")))));

                msgList.add(bean);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        lvRefresh.onHeaderRefreshComplete();
        lvRefresh.onFooterRefreshComplete();
        // Undoes the page++ from onFooterRefresh so the next pull retries the same page. Page 1 is
        // never lowered.
        if (page > 1) {
            page--;
        }
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Example with totalCount 45: at 20 and 40 rows, pages 2 and 3 are requested; at 45 rows
        // no further load is sent.
        if (msgList.size() < totalCount) {
            page++;
            initData();
        } else {
            ToastUtil.showToast(getApplicationContext(), R.string.no_more);
            lvRefresh.onFooterRefreshComplete();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Restarts at page 1. ok() clears msgList only when the reply succeeds.
        page = 1;
        initData();
    }

}
