/*
 * Shows one delivery order on two swipeable pages: the order's details and its status history.
 * onCreate binds the views and reads order_id and status from the Intent. It then builds the two
 * fragments and posts one request tagged with key 0. The injected ok/err callbacks close the
 * progress dialog. On a "0" result code, the response becomes an OrderBean plus a status list,
 * pushed into the fragments at list positions 0 and 1. Tab clicks and page changes share clickType
 * to keep the header tabs in step with the visible page.
 */
package com.bm.sdhomemaking.activity;

import com.bm.sdhomemaking.utils.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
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
import com.bm.sdhomemaking.bean.OrderBean;
import com.bm.sdhomemaking.bean.OrderStatusDetailBean;
import com.bm.sdhomemaking.fragment.PeisongOrderDetailFragment;
import com.bm.sdhomemaking.fragment.PeisongOrderStatusFragment;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情界面
 */
public class PeiSongOrderDetailActivity extends AppCompatActivity implements View.OnClickListener{

	// 顶部切换按钮
	private ImageView ivTopBack; // 返回按钮
	private TextView tvTopTitle; // 顶部标题
	private TextView tvOrderDetail; // 订单详情
	private TextView tvOrderStatus; // 订单状态

	private ViewPager vpFragment; // Fragment区域
	private List<Fragment> fragmentList; // Fragment集合

	/**
	 * The values written in onPageSelected must match the strings onClick compares against, or a
	 * click on the current tab would not be skipped.
	 */
	private String clickType = "detail";// 点击类型：detail：点击的是订单详情，stataus：点击的是订单状态
	private String orderId = "";
	private LoadingUtil loadingUtil;
	/**
	 * Replaced with a fresh list on every parsed response, so reloads never add to old entries.
	 */
	private List<OrderStatusDetailBean> ls; //订单状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baojie_order_detail);
		loadingUtil= new LoadingUtil();
		ls = new ArrayList<>();
		// Order matters: initView needs vpFragment from assignViews, and initData goes last
		// because its response writes into fragmentList entries 0 and 1.
		assignViews();
		fragmentList = new ArrayList<>();
		initView();
        initData();
	}

	/**
	 * The status from the launching Intent; getOrderDetail puts this value, not one from the
	 * server, into the OrderBean.
	 */
	private String status;
	private void assignViews() {
		ivTopBack = (ImageView) findViewById(R.id.iv_top_back);
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvOrderDetail = (TextView) findViewById(R.id.tv_order_detail);
		tvOrderStatus = (TextView) findViewById(R.id.tv_order_status);
		vpFragment = (ViewPager) findViewById(R.id.vp_fragment);
		ivTopBack.setOnClickListener(this);
		tvOrderDetail.setOnClickListener(this);
		tvOrderStatus.setOnClickListener(this);
		tvTopTitle.setText("订单详情");
		// 17 is the size onPageSelected gives the selected tab, and the detail page is the
		// starting page.
		tvOrderDetail.setTextSize(17);
		Intent intent=getIntent();
		orderId = intent.getStringExtra("order_id");
		status = intent.getStringExtra("status");
	}

	private void initData(){
		loadingUtil.showProgressDialog(this);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("id",orderId);
		// The server gets a single form field "json" holding the id map serialized by Tools.
		params.put("json", Tools.mapToJsonStr(map));
		InternetConfig config = new InternetConfig();
		// Key 0 is what ok() switches on to route this response to the detail parser.
		config.setKey(0);
		FastHttpHander.ajax(Constants.BASE_URL + "/userPortOder/getDisOderDetail", params, config, this);
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry){
		String JSONString = entry.getContentAsString();
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			// This local shadows the status field and holds the server's result code, where "0"
			// means success.
			String status = jsonObj.optString("status");
			String msg = jsonObj.optString("msg");

			switch (entry.getKey()) {
				case 0:
					// The dialog is dismissed only for key 0; no other key is sent by this screen.
					loadingUtil.dismissProgressDialog();
					if ("0".equals(status)) {
						JSONObject obj = jsonObj.optJSONObject("data");
						getOrderDetail(obj);
					} else {
						ToastUtil.showToast(getApplicationContext(), msg);
					}
					break;
			}
		} catch (JSONException e) {
			loadingUtil.dismissProgressDialog();
			ToastUtil.showToast(this.getApplicationContext(), R.string.error_text);
			e.printStackTrace();
		}
	}


	/**
	 * 获取订单详情
	 * @param dataObj
	 */
	private void getOrderDetail(JSONObject dataObj) {
		JSONObject obj = dataObj.optJSONObject("disOderReturn");
		OrderBean orderBean = new OrderBean();
		orderBean.setOrderId(orderId);
		orderBean.setName(obj.optString("businessName"));
		orderBean.setGoodsName(obj.optString("orderName"));
		orderBean.setAddress(obj.optString("serviceAddress"));
		// An empty createDate falls back to "0", giving the Date for epoch milliseconds 0; a value
		// like "1000" becomes 1000 ms after epoch before formatting.
		orderBean.setDate(Tools.date2str(new Date(Long.parseLong(Tools.isNull(obj.optString("createDate"))?"0":obj.optString("createDate")))));
		orderBean.setStatus(status);
		orderBean.setPrice(Tools.isNull(obj.optString("payAmount"))?"0":obj.optString("payAmount"));
		orderBean.setHours(Tools.isNull(obj.optString("goodsNumber"))?"0":obj.optString("goodsNumber"));
		orderBean.setPhone(obj.optString("phone"));
		orderBean.setRemark(obj.optString("buyerNotes"));
		orderBean.setTime(Tools.date2str(new Date(Long.parseLong(Tools.isNull(obj.optString("distime"))?"0":obj.optString("distime")))));

		// Each entry gives its createDate as the time and "describea" as both content and status
		// text.
		JSONArray statusArray = obj.optJSONArray("disStatus");//订单状态
		ls =  new ArrayList<>();
		if(null != statusArray && statusArray.length()>0){
			for(int i = 0;i<statusArray.length();i++){
				OrderStatusDetailBean bean = new OrderStatusDetailBean();
				JSONObject object = statusArray.optJSONObject(i);
				bean.setTime(Tools.date2str(new Date(Long.parseLong(Tools.isNull(object.optString("createDate"))?"0":object.optString("createDate")))));
				bean.setContent(object.optString("describea"));
				bean.setStatus(object.optString("describea"));
				ls.add(bean);
			}
		}

		//时间
		if (!ls.isEmpty()) {
			// The last history entry replaces the creation date; with three entries, index 2's
			// time is shown.
			OrderStatusDetailBean orderStatusDetailBean = ls.get(ls.size()-1);
			orderBean.setDate(orderStatusDetailBean.getTime());
		}

		//赋值
		PeisongOrderDetailFragment detailFragment = (PeisongOrderDetailFragment)fragmentList.get(0);
		detailFragment.refreshView(orderBean);

		PeisongOrderStatusFragment statusFragment =  (PeisongOrderStatusFragment)fragmentList.get(1);
		statusFragment.setTkList(ls,orderBean);
	}

	@InjectHttpErr
	public void err(ResponseEntity entry){
		// The fragments keep their empty state; only the dialog closes and a generic error toast
		// appears.
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(this.getApplicationContext(), R.string.error_text);
	}

	private void initView() {
		//订单详情（界面重建时沿用FragmentManager恢复的Fragment）
		Fragment detail = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_fragment + ":0");
		fragmentList.add(detail != null ? detail : new PeisongOrderDetailFragment());
		//订单状态
		Fragment state = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_fragment + ":1");
		fragmentList.add(state != null ? state : new PeisongOrderStatusFragment());
		vpFragment.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
		// ViewPager treats limits below 1 as 1, so with two pages both stay alive.
		vpFragment.setOffscreenPageLimit(0);
		vpFragment.setOnPageChangeListener(new MyPageChangeListener());
		vpFragment.setCurrentItem(0);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_back: // 返回按钮
			finish();
			break;
		case R.id.tv_order_detail: // 订单详情
			// The click is ignored when the pager already shows this page; clickType is updated by
			// the page listener, not here.
			if (!"detail".equals(clickType)) {
				vpFragment.setCurrentItem(0);
			}
			break;
		case R.id.tv_order_status: // 订单状态
			if (!"stataus".equals(clickType)) {
				vpFragment.setCurrentItem(1);
			}
			break;
		default:
			break;
		}
	}

	// 填充适配器
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int location) {
			// Returns the pre-built instances, so the pager and getOrderDetail work on the same
			// fragment objects.
			return fragmentList.get(location);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	/**
	 * 页面切换时更新顶部按钮样式
	 */
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Both tabs are reset to the unselected style before the selected one is highlighted,
			// so only one tab is ever highlighted.
			setView();
			if (position == 0) { // 点击的是订单详情
				tvOrderDetail.setTextColor(getResources().getColor(R.color.color_white));
				tvOrderDetail.setBackgroundResource(R.drawable.red_kuang);
				tvOrderDetail.setTextSize(17);
				// Set here rather than in onClick, so swiping keeps it in step too.
				clickType = "detail";
			} else if (position == 1) { // 点击的是订单状态
				tvOrderStatus.setTextColor(getResources().getColor(R.color.color_white));
				tvOrderStatus.setBackgroundResource(R.drawable.red_kuang);
				tvOrderStatus.setTextSize(17);
				clickType = "stataus";
			}
		}

		/**
		 * These callbacks are required by the interface and not used here.
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	private void setView() {
		// 14 is the unselected size, against 17 for the selected tab.
		tvOrderDetail.setTextSize(14);
		tvOrderStatus.setTextSize(14);
		tvOrderDetail.setTextColor(getResources().getColor(R.color.text_gray));
		tvOrderDetail.setBackgroundColor(getResources().getColor(R.color.text_touming));
		tvOrderStatus.setTextColor(getResources().getColor(R.color.text_gray));
		tvOrderStatus.setBackgroundColor(getResources().getColor(R.color.text_touming));
	}

}
