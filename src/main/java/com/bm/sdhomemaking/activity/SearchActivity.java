/*
 * Search screen that keeps a per-user search history on the server. Each onResume reloads the
 * history for a logged-in user (request key 0). The search button saves the typed term (key 1) and
 * opens ListActivity only once the save succeeds, and the clear row deletes the history (key 2).
 * Every request sends one form field, json, holding the serialized parameter map, and ok
 * dispatches on the key to refill or empty ls and refresh the adapter. Tapping a history entry
 * skips saving and opens the list directly.
 */
package com.bm.sdhomemaking.activity;

import com.bm.sdhomemaking.utils.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.sdhomemaking.R;
import com.bm.sdhomemaking.adapter.SearchAdapter;
import com.bm.sdhomemaking.bean.SearchBean;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;
import com.bm.sdhomemaking.utils.UserUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivTopBack;// 返回按钮
    private EditText etSearch;// 用户填写搜索框
    private TextView tvTopSearch;// 搜索按钮
    private RelativeLayout rlClear;// 清空搜索历史
    private ListView lvSearchHistory;// 搜索历史
    private SearchAdapter adapter;
    /**
     * List handed to the adapter; it is only changed by clearing or appending in place, each time
     * followed by notifyDataSetChanged.
     */
    private List<SearchBean> ls;
    // 加载动画
    private LoadingUtil loadingUtil;

    private void assignViews() {
        ivTopBack = (ImageView) findViewById(R.id.iv_top_back);
        etSearch = (EditText) findViewById(R.id.et_search);
        tvTopSearch = (TextView) findViewById(R.id.tv_top_search);
        rlClear = (RelativeLayout) findViewById(R.id.rl_clear);
        lvSearchHistory = (ListView) findViewById(R.id.lv_search_history);
        ivTopBack.setOnClickListener(this);
        rlClear.setOnClickListener(this);
        tvTopSearch.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        loadingUtil = new LoadingUtil();
        assignViews();

        ls = new ArrayList<SearchBean>();
        adapter = new SearchAdapter(getApplicationContext(), ls);
        lvSearchHistory.setAdapter(adapter);
        // The entry's text is copied into the search box first because startToListActivity reads
        // the query from etSearch, not from the entry.
        lvSearchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String content = ls.get(position).getContent();
                etSearch.setText(content);
                // Places the cursor after the last character of the inserted text.
                etSearch.setSelection(content.length());
                startToListActivity();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from ListActivity after a search reloads the history
        // including the term just saved. Without a user id, no request is made and the list stays
        // as it was.
        if (!Tools.isNull(UserUtils.getUserInfo(getApplicationContext()).getUserId())) {
            initData();
        }
    }

    /**
     * Fetches the history; the reply is handled in ok under key 0, which clears ls before initView
     * refills it so repeated resumes don't duplicate entries.
     */
    private void initData() {
        loadingUtil.showProgressDialog(this);
        InternetConfig config = null;
        LinkedHashMap<String, String> params = null;
        Map<String, String> map = null;

        params = new LinkedHashMap<>();
        map = new ArrayMap<>();
        map.put("userId", UserUtils.getUserInfo(getApplicationContext()).getUserId());
        // The server takes a single json parameter whose value is the map converted to a JSON
        // object string.
        params.put("json", Tools.mapToJsonStr(map));

        config = new InternetConfig();
        config.setKey(0);
        FastHttpHander.ajax(Constants.BASE_URL + "/searchHistory/getSearchHistory", params, config, this);
    }

    private void initView(JSONArray array) {

        // A null or empty array adds nothing but still refreshes the adapter, so the list shows
        // empty after ls was cleared in ok.
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                SearchBean bean = new SearchBean();
                // Each element becomes a SearchBean with its id and searchContent text; missing
                // fields become empty strings through optString.
                bean.setId(obj.optString("id"));
                bean.setContent(obj.optString("searchContent"));
                ls.add(bean);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.tv_top_search:
                // Blank input is rejected first, then a missing login. A logged-in user with text
                // triggers saveHistory, and navigation waits for its reply.
                if (Tools.isNull(etSearch)) {
                    ToastUtil.showToast(this, "请输入搜索内容");
                } else {
                    if (Tools.isNull(UserUtils.getUserInfo(getApplicationContext()).getUserId())) {
                        ToastUtil.showToast(this, "请先登录");
                    } else {
                        saveHistory();
                    }
                }

                break;
            case R.id.rl_clear:
                // Without a logged-in user, the tap is ignored and no message is shown.
                if (!Tools.isNull(UserUtils.getUserInfo(getApplicationContext()).getUserId())) {
                    clearHistory();
                }
                break;
        }
    }

    private void saveHistory() {
        loadingUtil.showProgressDialog(this);
        InternetConfig config = null;
        LinkedHashMap<String, String> params = null;
        Map<String, String> map = null;

        params = new LinkedHashMap<>();
        map = new ArrayMap<>();
        map.put("userId", UserUtils.getUserInfo(getApplicationContext()).getUserId());
        // The term is stored trimmed, matching the key later passed to ListActivity.
        map.put("searchContent", etSearch.getText().toString().trim());

        params.put("json", Tools.mapToJsonStr(map));

        config = new InternetConfig();
        config.setKey(1);
        FastHttpHander.ajax(Constants.BASE_URL + "/searchHistory/addSearchHistory", params, config, this);
    }

    private void clearHistory() {
        loadingUtil.showProgressDialog(this);
        InternetConfig config = null;
        LinkedHashMap<String, String> params = null;
        Map<String, String> map = null;

        params = new LinkedHashMap<>();
        map = new ArrayMap<>();
        map.put("userId", UserUtils.getUserInfo(getApplicationContext()).getUserId());
        params.put("json", Tools.mapToJsonStr(map));

        config = new InternetConfig();
        config.setKey(2);
        // Handled under key 2, where a success empties ls locally instead of reloading from the
        // server.
        FastHttpHander.ajax(Constants.BASE_URL + "/searchHistory/delteSearchHistory", params, config, this);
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
                    // 获得当前用户的历史搜索
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {
                        // Cleared before parsing so the reload replaces the previous entries
                        // rather than appending to them.
                        ls.clear();
                        array = jsonObj.optJSONArray("data");
                        initView(array);
                    } else {
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                    break;
                case 1:
                    // 上传历史搜索
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {
                        // 搜索跳转
                        startToListActivity();
                    } else {
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                    break;
                case 2:
                    // 清空历史搜索
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {
                        // The local list is emptied directly, and the server's msg is shown in
                        // both outcomes.
                        ls.clear();
                        adapter.notifyDataSetChanged();
                        ToastUtil.showToast(getApplicationContext(), msg);
                    } else {
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                    break;
            }
        } catch (
                JSONException e
                )

        {
            // A malformed body only dismisses the dialog; no message is shown.
            loadingUtil.dismissProgressDialog();
            e.printStackTrace();
        }

    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        // Shared failure path for all three request keys.
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }

    /**
     * Opens ListActivity with tag "list" and the trimmed box text as key; an entry chosen from the
     * history arrives here with the same text it was saved under.
     */
    private void startToListActivity() {
        Intent intent = new Intent(getApplicationContext(), ListActivity.class);
        intent.putExtra("tag", "list");
        intent.putExtra("key", etSearch.getText().toString().trim());
        startActivity(intent);
    }
}
