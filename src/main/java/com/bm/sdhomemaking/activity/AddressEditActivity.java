/*
 * Lets the user add a new service address or edit an existing one, then posts it to the server. On
 * create it fetches the province/area tree (request key 1). getCity turns that tree into
 * NewAddressBean lists for ChangeAddressDialog and, in edit mode, resolves the passed cityId and
 * areaId to names for the city label. Typing in the building field asks Baidu's SuggestionSearch
 * for matches within the chosen province; onGetSuggestionResult filters and dedupes them into a
 * dropdown, and picking one stores its coordinates in addressXy. Saving sends the form as JSON
 * (request key 0) to the edit or add endpoint, depending on whether an AddressBean was passed in.
 */
package com.bm.sdhomemaking.activity;

import com.bm.sdhomemaking.utils.Constants;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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
import com.bm.sdhomemaking.adapter.PopupListAdapter;
import com.bm.sdhomemaking.bean.AddressBean;
import com.bm.sdhomemaking.bean.LocationBean;
import com.bm.sdhomemaking.bean.NewAddressBean;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.LocationUtils;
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
 * 编辑地址
 */
public class AddressEditActivity extends AppCompatActivity implements
		OnClickListener, OnGetSuggestionResultListener {

	private ImageView ivTopBack;
	private TextView tvTopTitle;
	private TextView tvCitySelect;
	private EditText etDasha;
	private EditText etAddressDetail;
	private TextView tvSave;
	private ListView lvDistrict;// 大厦
	/**
	 * Kept as a field so the item-click handler can detach and reattach the same instance.
	 */
	private MyTextWatcher textWatcher;
	private LoadingUtil loadingUtil;
	private String cityId;// 城市id
	private String areaId;// 区域id
	/**
	 * Set by the city dialog or by getCity; updateAddress sends it as the cityId parameter.
	 */
	private String privinceId;// 城市id
	/**
	 * Null in add mode; updateAddress, ok and getCity branch on it to tell adding from editing.
	 */
	private AddressBean address;

	private List<String> citiys;
	private View viewNull;
	private LinearLayout ll_city;// 城市选择区
	private RelativeLayout rl_top;

	/**
	 * 当前的省份
	 */
	private String province = "";
	/**
	 * Area name resolved from areaId in getCity and shown in the city label.
	 */
	private String area;
	private String address1;
	/**
	 * Top-level areas with their child areas, built by getCity; null until the area request
	 * succeeds.
	 */
	private ArrayList<NewAddressBean> list;

	/**
	 * 请求地点类
	 */
	private SuggestionSearch mSuggestionSearch = null;
	private List<SuggestionInfo> districtList;// 大厦列表
	private DistrictAdapter districtAdapter;// 大厦适配器
	/**
	 * Stored as "longitude,latitude". In edit mode it keeps the passed address's value until a
	 * suggestion is picked, and it becomes "0,0" when a suggestion lookup returns nothing usable.
	 */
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
		viewNull = findViewById(R.id.view_null);
		ll_city = (LinearLayout) findViewById(R.id.ll_city);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);

		ivTopBack.setOnClickListener(this);
		tvCitySelect.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		viewNull.setOnClickListener(this);
		ll_city.setOnClickListener(this);
		rl_top.setOnClickListener(this);

		tvTopTitle.setText("编辑地址");

		// 获取值
		Intent intent = getIntent();
		// Without an "address" extra the screen is in add mode: address stays null and no fields
		// are prefilled.
		if (!intent.hasExtra("address")) {// 添加地址（AddAddressActivity）
			tvTopTitle.setText("添加地址");
			province = "";
			return;
		}
		// Only the first element of the parcelable list is used; cityId and areaId are held until
		// getCity can map them to names.
		address = (AddressBean) intent
				.getParcelableArrayListExtra("address").get(0);
		cityId = intent.getStringExtra("cityId");
		areaId = intent.getStringExtra("areaId");
		addressXy = address.getAddressXy();// 不重新选择大厦时保留原位置

		tvCitySelect.setText(address.getCity());
		etDasha.setText(address.getDistrict());
		// Puts the cursor at the end of the prefilled text.
		etDasha.setSelection(address.getDistrict().length());
		etAddressDetail.setText(address.getAddressDetail());
		etAddressDetail.setSelection(address.getAddressDetail().length());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);

		loadingUtil = new LoadingUtil();
		assignViews();// 查找视图
		textWatcher = new MyTextWatcher();

		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);

		citiys = new ArrayList<String>();
		districtList = new ArrayList<SuggestionInfo>();
		districtAdapter = new DistrictAdapter(this, districtList);
		lvDistrict.setAdapter(districtAdapter);
		// The watcher is attached only after assignViews has prefilled etDasha, so the prefill
		// does not fire a suggestion request.
		etDasha.addTextChangedListener(textWatcher);

		lvDistrictListener();
		// Loads the area tree; until it arrives, list is null and the city picker only shows a
		// toast.
		initCity();
	}

	private void initCity() {
		loadingUtil.showProgressDialog(this);
		InternetConfig config = new InternetConfig();
		// Key 1 marks this as the area-tree request, so ok routes the response to getCity.
		config.setKey(1);
		FastHttpHander.ajax(Constants.BASE_URL + "/userServerAddress/getAreaAddress",
				config, this);
	}

	/**
	 * 大厦列表项监听
	 */
	private void lvDistrictListener() {
		lvDistrict.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SuggestionInfo info = districtList.get(position);
				Double lat = info.pt.latitude;
				Double lon = info.pt.longitude;
				// Coordinates are stored longitude first, e.g. lat 31.2 and lon 121.4 give
				// "121.4,31.2".
				addressXy = lon + "," + lat;

				// Detaching the watcher keeps the setText below from starting another suggestion
				// request that would reopen the list.
				etDasha.removeTextChangedListener(textWatcher);// 移除为文本改变监听
				etDasha.setText(districtList.get(position).key);// 填充当前项的内容
				etDasha.setSelection(districtList.get(position).key.length());
				lvDistrict.setVisibility(View.GONE);
				etDasha.addTextChangedListener(textWatcher);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_top_back:
			finish();
			break;

		case R.id.tv_city_select:
			lvDistrict.setVisibility(View.GONE);
			// The dialog needs the area tree from getCity; before it loads, or if it came back
			// empty, only a toast is shown.
			if (list != null && list.size() > 0) {
				final ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(
						this, list);
				mChangeAddressDialog.show();
				mChangeAddressDialog
						.setAddresskListener(new OnAddressCListener() {

							@Override
							public void onClick(String province, String city,
									String privinceId, String areaId) {
								// The picked province becomes the filter for later suggestion
								// searches, and its id and the area id are what updateAddress
								// sends.
								tvCitySelect.setText(province + city);
								address1 = province + " " + city + " ";
								AddressEditActivity.this.province = province;
								AddressEditActivity.this.privinceId = privinceId;
								AddressEditActivity.this.areaId = areaId;
							}
						});
			} else {
				ToastUtil.showToast(this, "无城市信息");
			}

			break;

		case R.id.tv_save:
			lvDistrict.setVisibility(View.GONE);
			LocationBean locationInfo = LocationUtils.getLocationInfo(this);
			locationInfo.getLatitude();
			locationInfo.getLongitude();
			updateAddress();
			break;

		// Taps on the empty area, the city row or the title bar all just collapse the suggestion
		// dropdown.
		case R.id.view_null:
			lvDistrict.setVisibility(View.GONE);
			break;

		case R.id.ll_city:
			lvDistrict.setVisibility(View.GONE);
			break;
		case R.id.rl_top:
			lvDistrict.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 更新地址
	 */
	private void updateAddress() {
		loadingUtil.showProgressDialog(this);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		Map<String, String> map = new ArrayMap<String, String>();
		// Editing identifies the record by its id, while adding attaches it to the logged-in user;
		// the endpoint below is chosen by the same test.
		if (address != null) {
			map.put("id", address.getId());
		} else {
			map.put("userId", UserUtils.getUserInfo(getApplicationContext()).getUserId());
		}
		map.put("address", tvCitySelect.getText().toString().trim());
		map.put("village", etDasha.getText().toString().trim());
		map.put("addressXy", addressXy);
		map.put("cityId", privinceId);// 市
		map.put("areaId", areaId);// 区
		map.put("room", etAddressDetail.getText().toString().trim());
		map.put("phone",
				UserUtils.getUserInfo(getApplicationContext()).getUsername());
		// The whole form goes to the server as one JSON string under the "json" parameter.
		params.put("json", Tools.mapToJsonStr(map));
		InternetConfig config = new InternetConfig();
		// Key 0 lets ok treat the response as a save result.
		config.setKey(0);
		FastHttpHander.ajax(Constants.BASE_URL + (address != null ? "/userServerAddress/editUseverAddress"
				: "/userServerAddress/addUseverAddress"),
				params, config, this);
	}

	/**
	 * 显示PopupWindow
	 */
	private void showPopupWondow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_popupwindow_list, null);
		ListView lv_popup_list = (ListView) view
				.findViewById(R.id.lv_popup_list);

		final PopupWindow popupWindow = new PopupWindow(view, Tools.DPtoPX(90,
				this), LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);

		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				tvCitySelect.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.jiantou_xia, 0);
			}
		});

		PopupListAdapter adapter = new PopupListAdapter(
				getApplicationContext(), citiys, tvCitySelect.getText()
						.toString().trim());
		lv_popup_list.setAdapter(adapter);
		lv_popup_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tvCitySelect.setText(citiys.get(position));
				popupWindow.dismiss();
			}
		});
		popupWindow.showAsDropDown(tvCitySelect, 0, 0);
	}

	// 获取建议位置的集合
	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// With no usable result, or an empty building field, no suggestion backs the typed text,
		// so the stored coordinates are reset.
		if (res == null || res.getAllSuggestions() == null || Tools.isNull(etDasha)) {
			lvDistrict.setVisibility(View.GONE);
			addressXy = "0,0";
			return;
		}

		districtList.clear();
		for (SuggestionInfo suggestionInfo : res.getAllSuggestions()) {
			// Only suggestions with a name, a coordinate and a city containing the current
			// province are kept.
			if (suggestionInfo.key != null && suggestionInfo.pt != null
					&& suggestionInfo.city.contains(province)) {
				if (districtList.size() > 0) {
					// 这里区分相同key的
					int count = 0;
					for (int i = 0; i < districtList.size(); i++) {
						if (!suggestionInfo.key.trim().equals(
								districtList.get(i).key.trim())) {
							count++;
						} else {
							break;
						}
					}
					if (count == districtList.size()) {
						districtList.add(suggestionInfo);
					}
				} else {
					districtList.add(suggestionInfo);
				}
			}
		}

		if (districtList == null || districtList.size() == 0) {
			lvDistrict.setVisibility(View.GONE);
			return;
		}

		// Sized before showing so the dropdown fits at most five rows.
		setLvDistrictHeight();

		// Fades in only when the list is appearing; an already visible list just refreshes.
		if (lvDistrict.getVisibility() != View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.fade_in);
			lvDistrict.setAnimation(animation);
			lvDistrict.setVisibility(View.VISIBLE);
		}
		districtAdapter.notifyDataSetChanged();
		// Scrolls back to the top for each new result set.
		lvDistrict.setSelection(0);

	}

	/**
	 * 设置大厦列表的ListView高度
	 */
	private void setLvDistrictHeight() {
		// Measures the first row with unspecified constraints and takes its height plus 1dp as the
		// height of every row.
		View listItem = districtAdapter.getView(0, null, lvDistrict);
		listItem.measure(0, 0);
		int oneHeight = listItem.getMeasuredHeight()
				+ Tools.DPtoPX(1, AddressEditActivity.this);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lvDistrict
				.getLayoutParams();

		// If a row measures 40px and DPtoPX gives 2px per dp, oneHeight is 42. Three results give
		// 3*42+4 = 130px, while eight results are capped at five rows, 5*42+4 = 214px.
		if (districtList.size() < 5) {
			params.height = districtList.size() * oneHeight
					+ Tools.DPtoPX(2, AddressEditActivity.this);
		} else {
			params.height = oneHeight * 5
					+ Tools.DPtoPX(2, AddressEditActivity.this);
		}

		lvDistrict.setLayoutParams(params);
		lvDistrict.setFocusable(false);
	}

	@Override
	protected void onDestroy() {
		// Releases the Baidu suggestion search before the activity is torn down.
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
			// An emptied field hides the dropdown without querying.
			if (Tools.isNull(etDasha.getText().toString())) {
				lvDistrict.setVisibility(View.GONE);
				return;
			}

			// Each text change issues a new request scoped to the current province; results arrive
			// later in onGetSuggestionResult.
			mSuggestionSearch
					.requestSuggestion((new SuggestionSearchOption())
							.keyword(etDasha.getText().toString())
							.city(province));

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	/**
	 * Handles successful HTTP responses for requests started with this activity; entry.getKey()
	 * tells the save request (0) from the area-tree request (1). A status of "0" means success;
	 * otherwise the server's msg is shown.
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
					ToastUtil.showToast(getApplicationContext(), address != null ? "修改成功" : "添加成功");
					// A successful save closes the screen and returns to the caller.
					finish();
				} else {
					ToastUtil.showToast(getApplicationContext(), msg);
				}
				break;
			case 1:
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					JSONArray array = jsonObj.optJSONArray("data");
					getCity(array);
				} else {
					ToastUtil.showToast(getApplicationContext(), msg);
				}
				break;

			default:
				break;
			}

		} catch (JSONException e) {
			// A malformed body still dismisses the loading dialog, so the screen is not left
			// blocked.
			loadingUtil.dismissProgressDialog();
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds list from the server array. Each entry's area object becomes a top-level bean, and
	 * its areaList entries become children with no further nesting.
	 */
	private void getCity(JSONArray array) {
		citiys.clear();
		list = new ArrayList<NewAddressBean>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				JSONObject area = obj.optJSONObject("area");
				String id = area.optString("id");
				String city = area.optString("city");
				JSONArray areaList = obj.optJSONArray("areaList");
				ArrayList<NewAddressBean> childs = new ArrayList<NewAddressBean>();
				if (areaList != null && areaList.length() > 0) {
					for (int j = 0; j < areaList.length(); j++) {
						JSONObject jsonObject = areaList.optJSONObject(j);
						String childId = jsonObject.optString("id");
						String childCity = jsonObject.optString("city");
						NewAddressBean bean = new NewAddressBean(childId, childCity,
								null);
						childs.add(bean);
					}
				}
				NewAddressBean bean = new NewAddressBean(id, city, childs);
				list.add(bean);
			}
		}

		// In edit mode, maps the ids passed in the intent back to names; the loops do not break,
		// so the last match wins.
		if (list != null && list.size() > 0 && address != null) {
			if (!TextUtils.isEmpty(cityId)) {
				for (int i = 0; i < list.size(); i++) {
					if (cityId.equals(list.get(i).id)) {
						province = list.get(i).city;
						privinceId = list.get(i).id;
					}
				}
			}
			if (!TextUtils.isEmpty(areaId)) {
				for (int i = 0; i < list.size(); i++) {
					ArrayList<NewAddressBean> childs = list.get(i).childs;
					if (childs != null && childs.size() > 0) {
						for (int j = 0; j < childs.size(); j++) {
							if (areaId.equals(childs.get(j).id)) {
								area = childs.get(j).city;
							}
						}
					}
				}
			}
			// The label reads "province area ", with a trailing space, e.g. province X and area Y
			// give "X Y ".
			String city = province + " " + area + " ";
			tvCitySelect.setText(city);
		}
	}

	/**
	 * A transport failure on either request dismisses the loading dialog and shows the generic
	 * error text.
	 */
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
	}

}
