/*
 * Builds and submits a purchase order for one goods item, then opens OrderPayActivity with the
 * created order. Goods details arrive as intent extras; the user sets quantity, phone and notes,
 * and for goodsType "ps" also an address and a visit time. The address comes back from
 * AddressActivity through onActivityResult, and the time comes back from TimePopupWindow through
 * selcet. The buy button validates the fields and posts a JSON payload to one of two endpoints,
 * each tagged with a key (1 for "ps", 0 otherwise). ok() uses that key to choose how to parse the
 * reply.
 */
package com.bm.sdhomemaking.activity;

import com.bm.sdhomemaking.utils.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.sdhomemaking.R;
import com.bm.sdhomemaking.bean.CouponBean;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.TimePopupWindow;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;
import com.bm.sdhomemaking.utils.UserUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写订单
 *
 */
public class OrderMakeActivity extends AppCompatActivity implements
		View.OnClickListener, TimePopupWindow.TimeCallBack {

	private ImageView ivTopBack;
	private TextView tvTopTitle;
	private TextView tvMoney;
	private ImageView ivReduce;
	private TextView tvNum;
	private ImageView ivAdd;
	private EditText etLiuyan;
	private TextView tvTotalMoney;
	private TextView tvBuy;
	private TextView tvName;
	private TextView tvAddress;
	private EditText etPhone;
	private ImageView iv_time_select;
	private TextView tv_time;
	private LinearLayout ll_seleck_time;

	/**
	 * Overwritten in onCreate with the "goodsId" extra, so the default only lasts until then.
	 */
	private String goodsId = "-1";
	/**
	 * Passed to AddressActivity as "id" and replaced by the "id" in its result.
	 */
	private String addressId = "";
	private String addressXy = "";

	private LoadingUtil loadingUtil;
	/**
	 * Collects the coupons parsed from a successful key-0 reply and is handed to OrderPayActivity
	 * as a parcelable list.
	 */
	private ArrayList<CouponBean> couponList;

	/**
	 * Looks up every view and registers this activity as the click listener. It must run after
	 * setContentView, or findViewById has no layout to search.
	 */
	private void assignViews() {
		ivTopBack = (ImageView) findViewById(R.id.iv_top_back);
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvMoney = (TextView) findViewById(R.id.tv_money);
		ivReduce = (ImageView) findViewById(R.id.iv_reduce);
		tvNum = (TextView) findViewById(R.id.tv_num);
		ivAdd = (ImageView) findViewById(R.id.iv_add);
		etLiuyan = (EditText) findViewById(R.id.et_liuyan);
		tvTotalMoney = (TextView) findViewById(R.id.tv_total_money);
		tvBuy = (TextView) findViewById(R.id.tv_buy);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		etPhone = (EditText) findViewById(R.id.et_phone);
		iv_time_select = (ImageView) findViewById(R.id.iv_time_select);
		tv_time = (TextView) findViewById(R.id.tv_time);
		ll_seleck_time = (LinearLayout) findViewById(R.id.ll_seleck_time);

		ivTopBack.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
		ivReduce.setOnClickListener(this);
		tvBuy.setOnClickListener(this);
		tvAddress.setOnClickListener(this);
		iv_time_select.setOnClickListener(this);
		tvTopTitle.setText("提交下单");
		// Address and time rows appear only for goodsType "ps", which matches the extra checks in
		// the buy handler.
		if ("ps".equals(getIntent().getStringExtra("goodsType"))) {

			tvAddress.setVisibility(View.VISIBLE);
			ll_seleck_time.setVisibility(View.VISIBLE);
		} else {
			tvAddress.setVisibility(View.GONE);
			ll_seleck_time.setVisibility(View.GONE);
		}
		// The stored username is used as the default phone number when it is not null.
		if (!Tools.isNull(UserUtils.getUserInfo(getApplicationContext())
				.getUsername())) {
			etPhone.setText(UserUtils.getUserInfo(getApplicationContext())
					.getUsername());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the layout first so that assignViews can find its views.
		setContentView(R.layout.activity_order_make);
		couponList = new ArrayList<CouponBean>();
		loadingUtil = new LoadingUtil();
		assignViews();

		Intent intent = getIntent();
		tvName.setText(intent.getStringExtra("goodsName"));
		tvMoney.setText(intent.getStringExtra("price"));
		// The total starts at the unit price. The add and reduce handlers later recompute it from
		// tvMoney times the count.
		tvTotalMoney.setText(intent.getStringExtra("price"));
		goodsId = intent.getStringExtra("goodsId");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_back:
			finish();
			break;
		case R.id.tv_address: {
			Intent intent = new Intent(getApplicationContext(),
					AddressActivity.class);
			// This request code must equal the one checked in onActivityResult, or the chosen
			// address is ignored.
			intent.putExtra("id", addressId);
			// result handled in onActivityResult
			startActivityForResult(intent, 10010);
			break;
		}

		case R.id.iv_time_select:
			// Hides the keyboard opened by the notes field so it does not cover the popup.
			Tools.hideKeyboard(this, etLiuyan);

			// Passes the currently shown time so the popup can start from it. The chosen value
			// returns through selcet.
			TimePopupWindow popup = new TimePopupWindow(this, tv_time.getText()
					.toString().trim());
			popup.showPopupWondow(this);
			break;
		case R.id.iv_reduce: {
			// The price text must parse as a decimal and tvNum as an int, or these constructors
			// throw.
			BigDecimal money = new BigDecimal(tvMoney.getText().toString()
					.trim());
			int count = Integer.parseInt(tvNum.getText().toString().trim());
			// The quantity never drops below 1. Example: price 12.50 and count 3 give count 2 and
			// total 25.00, because BigDecimal keeps the scale of 2.
			if (count > 1) {
				tvNum.setText("" + (count - 1));
				tvTotalMoney.setText(money.multiply(new BigDecimal(count - 1)).toPlainString());
			}
			break;
		}
		case R.id.iv_add: {
			BigDecimal money = new BigDecimal(tvMoney.getText().toString()
					.trim());
			int count = Integer.parseInt(tvNum.getText().toString().trim());
			// There is no upper bound. Price 12.50 and count 1 give count 2 and total 25.00.
			tvNum.setText("" + (count + 1));
			tvTotalMoney.setText(money.multiply(new BigDecimal(count + 1)).toPlainString());
			break;
		}

		case R.id.tv_buy: {
			String address = tvAddress.getText().toString();
			String time = tv_time.getText().toString().trim();

			// Checks run in order, and the first one that fails shows its toast and stops, so an
			// order is sent only when every check passes.
			if ("ps".equals(getIntent().getStringExtra("goodsType"))) {
				// An address counts as missing while it still shows the placeholder text or is
				// empty.
				if (address.equals("请选择地址") || Tools.isNull(tvAddress)) {
					ToastUtil.showToast(getApplicationContext(), "请您选择地址");
				} else if (Tools.isNull(etPhone)) {
					ToastUtil.showToast(getApplicationContext(), "请输入手机号");
				} else if (!Tools
						.validatePhone(etPhone.getText().toString().trim())) {
					ToastUtil.showToast(getApplicationContext(), "输入的手机号不正确");
				} else if (TextUtils.isEmpty(time)) {
					ToastUtil.showToast(getApplicationContext(), "请选择上门时间");
				} else {
					makePsOrder(time);
				}
			} else {
				if (Tools.isNull(etPhone)) {
					ToastUtil.showToast(getApplicationContext(), "请输入手机号");
				} else if (!Tools
						.validatePhone(etPhone.getText().toString().trim())) {
					ToastUtil.showToast(getApplicationContext(), "输入的手机号不正确");
				} else {
					makeTgOrder();
				}
			}
			break;
		}

		default:
			break;
		}

	}

	/**
	 * Sends a "ps" order. The popup time carries no year, so the current year is prefixed and each
	 * "/" is turned into "-".
	 */
	private void makePsOrder(String time) {
		// the selected time has no year, so the current one is prefixed
		Calendar cal = Calendar.getInstance();
		String startTime = cal.get(Calendar.YEAR) + "-"
				+ time.replace("/", "-");

		loadingUtil.showProgressDialog(this);
		// The server gets a single form field, "json", holding the whole order map serialized.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

		Map<String, String> map = new ArrayMap<String, String>();
		map.put("serviceAddress", tvAddress.getText().toString());
		map.put("phone", etPhone.getText().toString().trim());
		map.put("goodsId", goodsId);
		map.put("businessId", getIntent().getStringExtra("storeId"));
		map.put("goodsName", getIntent().getStringExtra("goodsName"));
		map.put("buyerNotes", etLiuyan.getText().toString());
		map.put("payAmount", tvTotalMoney.getText().toString().trim());
		map.put("goodsNumber", tvNum.getText().toString().trim());
		map.put("userId",
				UserUtils.getUserInfo(getApplicationContext()).getUserId());
		map.put("serverType", getIntent().getStringExtra("severContentId"));
		map.put("distimeHome", startTime);

		params.put("json", Tools.mapToJsonStr(map));

		InternetConfig config = new InternetConfig();
		// Key 1 sends the reply to case 1 in ok().
		config.setKey(1);
		FastHttpHander
				.ajax(Constants.BASE_URL + "/userPortBusiness/getDisOrders", params, config, OrderMakeActivity.this);
	}

	/**
	 * Sends a non-"ps" order. Its field names differ from makePsOrder (buyNum and bbs instead of
	 * goodsNumber and buyerNotes), and it has no address or time.
	 */
	private void makeTgOrder() {
		loadingUtil.showProgressDialog(this);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

		Map<String, String> map = new ArrayMap<String, String>();
		map.put("goodsId", goodsId);
		map.put("payAmount", tvTotalMoney.getText().toString().trim());
		map.put("phone", etPhone.getText().toString().trim());
		map.put("buyNum", tvNum.getText().toString().trim());
		map.put("userId",
				UserUtils.getUserInfo(getApplicationContext()).getUserId());
		map.put("bbs", etLiuyan.getText().toString());
		map.put("businessId", getIntent().getStringExtra("storeId"));
		map.put("goodsName", getIntent().getStringExtra("goodsName"));
		map.put("serverType", getIntent().getStringExtra("severContentId"));

		params.put("json", Tools.mapToJsonStr(map));

		InternetConfig config = new InternetConfig();
		// Key 0 sends the reply to case 0 in ok().
		config.setKey(0);
		FastHttpHander
				.ajax(Constants.BASE_URL + "/userPortBusiness/getGoodsOrders", params, config, OrderMakeActivity.this);
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();

		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");
			String msg = jsonObj.optString("msg");
			// The key set in InternetConfig tells the two order replies apart. Both known keys
			// dismiss the progress dialog.
			switch (entry.getKey()) {
			case 0:
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					JSONObject obj = jsonObj.optJSONObject("data");

					// Each ticket becomes an unselected CouponBean with status "1".
					JSONArray couArr = obj.optJSONArray("grouponTicketList");

					String orderId = "";
					if (couArr != null && couArr.length() > 0) {
						for (int i = 0; i < couArr.length(); i++) {
							JSONObject couObj = couArr.optJSONObject(i);
							CouponBean bean = new CouponBean();
							bean.setId(couObj.optString("id"));
							// orderId ends up as the bOrderId of the last ticket, and stays empty
							// when the list is missing or empty.
							orderId = couObj.optString("bOrderId");
							bean.setIsSelcet(false);
							bean.setStatus("1");
							bean.setCode(couObj.optString("coupon"));
							bean.setName(couObj.optString("goodsName"));
							bean.setTimeLmit(couObj.optString("endTime"));
							couponList.add(bean);

						}
					}

					Intent intent = new Intent(getApplicationContext(),
							OrderPayActivity.class);
					intent.putExtra("money", tvTotalMoney.getText().toString()
							.trim());
					intent.putExtra("orderNum", obj.optString("orderCode"));
					intent.putExtra("orderId", orderId);
					intent.putParcelableArrayListExtra("couList", couponList);
					intent.putExtra("isFrom", "tg");
					intent.putExtra("storeName",
							getIntent().getStringExtra("storeName"));
					intent.putExtra("goodsType",
							getIntent().getStringExtra("goodsType"));
					startActivity(intent);
					// Finishing removes this form from the back stack, so returning from payment
					// does not reopen it.
					finish();
				} else {
					ToastUtil.showToast(getApplicationContext(), msg);
				}
				break;
			case 1:
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					JSONObject obj = jsonObj.optJSONObject("data");
					Intent intent = new Intent(getApplicationContext(),
							OrderPayActivity.class);
					intent.putExtra("money", tvTotalMoney.getText().toString()
							.trim());
					intent.putExtra("orderNum", obj.optString("orderCode"));
					// For "ps" orders the order id comes straight from data.id, not from a ticket
					// list.
					intent.putExtra("orderId", obj.optString("id"));
					intent.putExtra("isFrom", "ps");
					intent.putExtra("storeName",
							getIntent().getStringExtra("storeName"));
					intent.putExtra("goodsType",
							getIntent().getStringExtra("goodsType"));
					startActivity(intent);
					finish();

				} else {
					ToastUtil.showToast(getApplicationContext(), msg);
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			// A reply that is not valid JSON dismisses the dialog and shows the generic error
			// text.
			loadingUtil.dismissProgressDialog();
			ToastUtil.showToast(getApplicationContext(), R.string.error_text);
			e.printStackTrace();
		}
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		// Any HTTP failure for either request ends the same way as a JSON parse error.
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from the address request with non-null data updates the
		// address, so cancelling keeps the previous one.
		if (requestCode == 10010
				&& resultCode == RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();
			addressId = bundle.getString("id");
			addressXy = bundle.getString("addressXy");
			tvAddress.setText(bundle.getString("address"));
		}
	}

	@Override
	public void selcet(String time) {

		tv_time.setText(time);
	}
}
