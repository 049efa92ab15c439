package com.bm.sdhomemaking.activity;

import com.bm.sdhomemaking.utils.Constants;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.bm.sdhomemaking.R;
import com.bm.sdhomemaking.adapter.DistrictAdapter;
import com.bm.sdhomemaking.bean.NewAddressBean;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;
import com.bm.sdhomemaking.utils.UserUtils;
import com.bm.sdhomemaking.wheelviews.ChangeAddressDialog;
import com.bm.sdhomemaking.wheelviews.ChangeAddressDialog.OnAddressCListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加地址（与编辑地址共用 activity_add_address）
 */
public class AddAddressActivity extends AppCompatActivity implements
		OnClickListener, OnGetSuggestionResultListener {

	private ImageView ivTopBack;
	private TextView tvTopTitle;
	private TextView tvCitySelect;
	private EditText etDasha;
	private EditText etAddressDetail;
	private TextView tvSave;
	private ListView lvDistrict;// 大厦
	private MyTextWatcher textWatcher;
	private LoadingUtil loadingUtil;
	private String areaId;// 区域id
	private String privinceId;// 城市id
	private String province = "";// 当前城市
	private ArrayList<NewAddressBean> list;

	private SuggestionSearch mSuggestionSearch = null;
	private List<SuggestionInfo> districtList;// 大厦列表
	private DistrictAdapter districtAdapter;// 大厦适配器
	public String addressXy = "";// 经纬度

	// 查找视图
	private void assignViews() {
		ivTopBack = (ImageView) findViewById(R.id.iv_top_back);
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvCitySelect = (TextView) findViewById(R.id.tv_city_select);
		etDasha = (EditText) findViewById(R.id.et_dasha);
		etAddressDetail = (EditText) findViewById(R.id.et_address_detail);
		tvSave = (TextView) findViewById(R.id.tv_save);
		lvDistrict = (ListView) findViewById(R.id.lv_district);

		ivTopBack.setOnClickListener(this);
		tvCitySelect.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		findViewById(R.id.view_null).setOnClickListener(this);
		findViewById(R.id.ll_city).setOnClickListener(this);
		findViewById(R.id.rl_top).setOnClickListener(this);

		tvTopTitle.setText("添加地址");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);

		loadingUtil = new LoadingUtil();
		assignViews();
		textWatcher = new MyTextWatcher();

		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);

		districtList = new ArrayList<SuggestionInfo>();
		districtAdapter = new DistrictAdapter(this, districtList);
		lvDistrict.setAdapter(districtAdapter);
		etDasha.addTextChangedListener(textWatcher);

		lvDistrict.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SuggestionInfo info = districtList.get(position);
				addressXy = info.pt.longitude + "," + info.pt.latitude;

				etDasha.removeTextChangedListener(textWatcher);// 移除为文本改变监听
				etDasha.setText(info.key);// 填充当前项的内容
				etDasha.setSelection(info.key.length());
				lvDistrict.setVisibility(View.GONE);
				etDasha.addTextChangedListener(textWatcher);
			}
		});

		loadingUtil.showProgressDialog(this);
		InternetConfig config = new InternetConfig();
		config.setKey(1);
		FastHttpHander.ajax(Constants.BASE_URL + "/userServerAddress/getAreaAddress",
				config, this);
	}

	@Override
	public void onClick(View v) {
		lvDistrict.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.id.iv_top_back:
			finish();
			break;
		case R.id.tv_city_select:
			if (list != null && list.size() > 0) {
				ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(
						this, list);
				mChangeAddressDialog.show();
				mChangeAddressDialog
						.setAddresskListener(new OnAddressCListener() {

							@Override
							public void onClick(String province, String city,
									String privinceId, String areaId) {
								tvCitySelect.setText(province + city);
								AddAddressActivity.this.province = province;
								AddAddressActivity.this.privinceId = privinceId;
								AddAddressActivity.this.areaId = areaId;
							}
						});
			} else {
				ToastUtil.showToast(this, "无城市信息");
			}
			break;
		case R.id.tv_save:
			addAddress();
			break;
		default:
			break;
		}
	}

	/**
	 * 添加地址
	 */
	private void addAddress() {
		loadingUtil.showProgressDialog(this);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("userId", UserUtils.getUserInfo(getApplicationContext()).getUserId());
		map.put("address", tvCitySelect.getText().toString().trim());
		map.put("village", etDasha.getText().toString().trim());
		map.put("addressXy", addressXy);
		map.put("cityId", privinceId);// 市
		map.put("areaId", areaId);// 区
		map.put("room", etAddressDetail.getText().toString().trim());
		map.put("phone",
				UserUtils.getUserInfo(getApplicationContext()).getUsername());
		params.put("json", Tools.mapToJsonStr(map));
		InternetConfig config = new InternetConfig();
		config.setKey(0);
		FastHttpHander.ajax(Constants.BASE_URL + "/userServerAddress/addUseverAddress",
				params, config, this);
	}

	// 获取建议位置的集合，同编辑地址
	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		if (res == null || res.getAllSuggestions() == null || Tools.isNull(etDasha)) {
			lvDistrict.setVisibility(View.GONE);
			addressXy = "0,0";
			return;
		}

		districtList.clear();
		for (SuggestionInfo suggestionInfo : res.getAllSuggestions()) {
			if (suggestionInfo.key == null || !suggestionInfo.city.contains(province)) {
				continue;
			}
			boolean same = false;// 去掉相同key的
			for (SuggestionInfo info : districtList) {
				same = same || suggestionInfo.key.trim().equals(info.key.trim());
			}
			if (!same) {
				districtList.add(suggestionInfo);
			}
		}

		if (districtList.size() == 0) {
			lvDistrict.setVisibility(View.GONE);
			return;
		}

		// 大厦列表最多显示5项
		View listItem = districtAdapter.getView(0, null, lvDistrict);
		listItem.measure(0, 0);
		int oneHeight = listItem.getMeasuredHeight() + Tools.DPtoPX(1, this);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lvDistrict
				.getLayoutParams();
		params.height = Math.min(districtList.size(), 5) * oneHeight + Tools.DPtoPX(2, this);
		lvDistrict.setLayoutParams(params);
		lvDistrict.setFocusable(false);

		if (lvDistrict.getVisibility() != View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.fade_in);
			lvDistrict.setAnimation(animation);
			lvDistrict.setVisibility(View.VISIBLE);
		}
		districtAdapter.notifyDataSetChanged();
		lvDistrict.setSelection(0);
	}

	@Override
	protected void onDestroy() {
		mSuggestionSearch.destroy();
		super.onDestroy();
	}

	/**
	 * 文本改变的监听
	 */
	class MyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence cs, int start, int before,
				int count) {
			if (Tools.isNull(etDasha.getText().toString())) {
				lvDistrict.setVisibility(View.GONE);
				return;
			}
			mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
					.keyword(etDasha.getText().toString()).city(province));
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");
			String msg = jsonObj.optString("msg");
			loadingUtil.dismissProgressDialog();
			if (!"0".equals(status)) {
				ToastUtil.showToast(getApplicationContext(), msg);
			} else if (entry.getKey() == 0) {
				ToastUtil.showToast(getApplicationContext(), "添加成功");
				finish();
			} else {
				getCity(jsonObj.optJSONArray("data"));
			}
		} catch (JSONException e) {
			loadingUtil.dismissProgressDialog();
			e.printStackTrace();
		}
	}

	/**
	 * 城市（市 → 区）列表，给城市选择框用
	 */
	private void getCity(JSONArray array) {
		list = new ArrayList<NewAddressBean>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			JSONObject area = obj.optJSONObject("area");
			JSONArray areaList = obj.optJSONArray("areaList");
			ArrayList<NewAddressBean> list1 = new ArrayList<NewAddressBean>();
			for (int j = 0; areaList != null && j < areaList.length(); j++) {
				JSONObject jsonObject = areaList.optJSONObject(j);
				list1.add(new NewAddressBean(jsonObject.optString("id"),
						jsonObject.optString("city"), null));
			}
			list.add(new NewAddressBean(area.optString("id"), area.optString("city"), list1));
		}
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
	}
}
