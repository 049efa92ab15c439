/*
 * Shows the user's saved service addresses in a list, loaded from the server, and lets the user
 * add, edit, delete or pick one. Both the list load and the delete go through FastHttpHander with
 * a numeric key, and the shared ok callback switches on that key: 0 fills the list, 1 removes the
 * deleted row. Deleting takes two steps: deleteAddress stores the row index and opens a confirm
 * dialog, and sureClick sends the request. Picking a row, by the adapter callback or a plain item
 * click, returns the address id, coordinates and joined address text as RESULT_OK and closes the
 * screen.
 */
package com.bm.sdhomemaking.activity;

import com.bm.sdhomemaking.utils.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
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
import com.bm.sdhomemaking.adapter.AddressAdapter;
import com.bm.sdhomemaking.bean.AddressBean;
import com.bm.sdhomemaking.fragment.MyDialogFragment;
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

/**
 * 服务地址
 * 
 */
public class AddressActivity extends AppCompatActivity implements View.OnClickListener, AddressAdapter.AddressCallback,
		MyDialogFragment.DialogCallback, AdapterView.OnItemClickListener {

	private ListView lvAddress;
	private List<AddressBean> addressList;
	private AddressAdapter adapter;
	private RelativeLayout rlAddAddress;
	private ImageView ivTopBack;
	private TextView tvTopTitle;
	private LoadingUtil loadingUtil;
	/**
	 * Row waiting for delete confirmation; -1 means none, so sureClick sends nothing until
	 * deleteAddress has set it.
	 */
	private int deletePosition = -1;
	/**
	 * Id of the address chosen earlier, read from the launching intent; getAddress marks the row
	 * whose id matches it.
	 */
	private String    addressId = "";
	private void assignViews() {
		ivTopBack = (ImageView) findViewById(R.id.iv_top_back);
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		rlAddAddress = (RelativeLayout) findViewById(R.id.rl_add_address);
		lvAddress = (ListView) findViewById(R.id.lv_address);

		// 添加监听
		ivTopBack.setOnClickListener(this);
		rlAddAddress.setOnClickListener(this);

		// 设置标题
		tvTopTitle.setText("服务地址");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adress);
		loadingUtil = new LoadingUtil();

		assignViews();
		// If the "id" extra is absent this is null, and String.equals(null) is false, so no row
		// starts out selected.
		addressId =getIntent().getStringExtra("id");
		addressList = new ArrayList<AddressBean>();
		adapter = new AddressAdapter(getApplicationContext(), addressList, this);
		lvAddress.setAdapter(adapter);
		lvAddress.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing before each reload makes the list refresh when the user comes back from the add
		// or edit screens, and keeps rows from piling up; onResume also runs after onCreate, so
		// this is the first load too.
		addressList.clear();
		adapter.notifyDataSetChanged();
		initData();
	}

	private void initData() {
		loadingUtil.showProgressDialog(this);
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		Map<String, String> map = new ArrayMap<>();
		map.put("userId", UserUtils.getUserInfo(getApplicationContext()).getUserId());
		// Only page 1 is requested, with the page size below, so every returned row is added in
		// one response.
		map.put("page", "1");
		map.put("pagesize", "11111111");
		params.put("json", Tools.mapToJsonStr(map));
		InternetConfig config = new InternetConfig();
		// Key 0 tells ok() that this response is the address list.
		config.setKey(0);
		FastHttpHander.ajax(Constants.BASE_URL + "/userServerAddress/getUseverAddress", params, config, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_back:
			finish();
			break;
		case R.id.rl_add_address:
			Intent intent = new Intent(getApplicationContext(),
					AddAddressActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	public void editAddress(int position) {
		ArrayList<AddressBean> ls = new ArrayList<>();
		ls.add(addressList.get(position));
		
		Intent intent = new Intent(getApplicationContext(),
				AddressEditActivity.class);
		intent.putParcelableArrayListExtra("address", ls);
		// The area and city ids travel as separate extras alongside the parcelled bean.
		intent.putExtra("areaId", addressList.get(position).getAreaId());
		intent.putExtra("cityId", addressList.get(position).getCityId());
		startActivity(intent);
	}

	@Override
	public void deleteAddress(int position) {
		// Stored now and used later by sureClick and by ok() case 1 to find the row to delete and
		// then remove.
		deletePosition = position;
		MyDialogFragment callDialog = new MyDialogFragment();
		callDialog.setContent("确认删除该地址？");
		callDialog.setCancelable(false);
		callDialog.setCallback(this);
		callDialog.setShowLine(true);
		callDialog.show(getSupportFragmentManager(), null);
	}

	@Override
	public void selectAddress(int postion) {
		// Exactly one row ends up flagged as selected; every other row is cleared.
		for (int i = 0; i < addressList.size(); i++) {
			if(i == postion){
				addressList.get(i).setIsSelect(true);
			}else{
				addressList.get(i).setIsSelect(false);
			}
		}
		adapter.notifyDataSetChanged();
		AddressBean addressBean = addressList.get(postion);
		// 返回值
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("id",addressBean.getId());
		bundle.putString("addressXy",addressBean.getAddressXy());
		// The display address joins city, district and detail with no separator, for example "A" +
		// "B" + "C" gives "ABC".
		bundle.putString("address",addressBean.getCity() + addressBean.getDistrict() + addressBean.getAddressDetail());
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void sureClick() {
		// Runs only if a delete was requested; key 1 below routes the reply to ok() case 1.
		if (deletePosition != -1) {
			loadingUtil.showProgressDialog(this);
			LinkedHashMap<String, String> params = new LinkedHashMap<>();
			Map<String, String> map = new ArrayMap<>();
			map.put("id", addressList.get(deletePosition).getId());
			params.put("json", Tools.mapToJsonStr(map));
			InternetConfig config = new InternetConfig();
			config.setKey(1);
			FastHttpHander.ajax(Constants.BASE_URL + "/userServerAddress/deleteUseverAddress", params, config, this);
		}
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");
			String msg = jsonObj.optString("msg");
			// A status of "0" means success in both branches; any other status shows the server's
			// msg as a toast.
			switch (entry.getKey()) {
			case 0:
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					JSONArray array = jsonObj.optJSONArray("data");
					getAddress(array);
				} else {
					ToastUtil.showToast(getApplicationContext(), msg);
				}
				break;
			case 1:
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					ToastUtil.showToast(getApplicationContext(), "删除成功");
					// Removes by the stored index rather than reloading the list.
					addressList.remove(deletePosition);
					adapter.notifyDataSetChanged();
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

	private void getAddress(JSONArray array) {
		// A null or empty array adds nothing, but the adapter is still notified, so the list shows
		// as empty.
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				AddressBean bean = new AddressBean();
				bean.setId(obj.optString("id").trim());
				// The id is trimmed before the match and before it is stored on the bean.
				if(obj.optString("id").trim().equals(addressId)){
					bean.setIsSelect(true);
				}else{
					bean.setIsSelect(false);
				}
				bean.setCityId(obj.optString("cityId"));
				bean.setAreaId(obj.optString("areaId"));
				// Server fields map onto differently named bean fields: "village" becomes
				// district, "room" becomes detail and "address" becomes city.
				bean.setDistrict(obj.optString("village"));
				bean.setAddressDetail(obj.optString("room"));
				bean.setCity(obj.optString("address"));
				bean.setAddressXy(obj.optString("addressXy"));
				addressList.add(bean);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		// Handles transport failure of either request, so the progress dialog never stays open.
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // Returns the same result as selectAddress, but skips updating the selection flags because
	    // the screen closes right away.
	    AddressBean addressBean = addressList.get(position);
        // 返回值
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("id",addressBean.getId());
        bundle.putString("addressXy",addressBean.getAddressXy());
        bundle.putString("address",addressBean.getCity() + addressBean.getDistrict() + addressBean.getAddressDetail());
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
	}
}
