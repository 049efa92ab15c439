/*
 * Collects a home-service booking (address, phone, visit time, hour count, remark and optional
 * photos), posts it to the order endpoint, and on success opens the payment screen. onClick
 * validates the form and calls makeOrder, whose response reaches ok with key 0. That handler
 * stores the returned order id and, if photos were added, calls upImage, whose response arrives
 * with key 11 before the payment screen opens. Photos come back through onActivityResult and are
 * downscaled by getSmallBitmap into imgList, which the grid adapter shows and getImgPic later
 * encodes.
 */
package com.bm.sdhomemaking.activity;

import com.bm.sdhomemaking.utils.Constants;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.sdhomemaking.R;
import com.bm.sdhomemaking.adapter.YuYueImgAdapter;
import com.bm.sdhomemaking.bean.ServiceBean;
import com.bm.sdhomemaking.utils.ImagePopupWindow;
import com.bm.sdhomemaking.utils.ImageUtils;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.TimePopupWindow;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;
import com.bm.sdhomemaking.utils.UserUtils;
import com.bm.sdhomemaking.views.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener and the callbacks of the time popup, the image adapter and the
 * image popup; each of those receives this activity as its listener when it is created.
 */
public class BJOrderSubmitActivity extends AppCompatActivity implements View.OnClickListener,
				TimePopupWindow.TimeCallBack, YuYueImgAdapter.YuyueImageCallback, ImagePopupWindow.ImageCallBack{
	private ImageView ivTopBack, ivAdd, ivReduce, ivTimeSelect,ivGetPhoto;
	private TextView tvTopTitle, tvAddress, tvHour, tvPrice, tvYuyue, tvTime;
	private MyGridView gvImg;
	private EditText etPhone,etContent;
	private LoadingUtil loadingUtil;
	private ImageUtils imgUtils;
	private YuYueImgAdapter adapter;
	/**
	 * Shared by reference with the grid adapter, so every add or remove here is followed by
	 * notifyDataSetChanged.
	 */
	private List<Bitmap> imgList;
	private String addressId = "", addressXy = "";
	/**
	 * Price of one hour, read once from the "money" extra; the displayed total is kept at
	 * unitPrice times the hour count.
	 */
	private Double unitPrice = 0d;
	/**
	 * Set from the "data" field of the key-0 response and read by upImage and the key-11 handler,
	 * so it must be set before the photo upload starts.
	 */
	private String orderid;
	
	/**
	 * The "money" extra must hold numeric text, since Double.parseDouble throws on anything else.
	 */
	private void assignViews() {
		gvImg = (MyGridView) findViewById(R.id.gv_img);
		ivGetPhoto = (ImageView) findViewById(R.id.iv_get_photo);
		ivTopBack = (ImageView) findViewById(R.id.iv_top_back);
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		etPhone = (EditText) findViewById(R.id.et_phone);
		ivReduce = (ImageView) findViewById(R.id.iv_reduce);
		tvHour = (TextView) findViewById(R.id.tv_hour);
		ivAdd = (ImageView) findViewById(R.id.iv_add);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvYuyue = (TextView) findViewById(R.id.tv_yuyue);
		tvTime = (TextView) findViewById(R.id.tv_time);
		ivTimeSelect = (ImageView) findViewById(R.id.iv_time_select);
		etContent = (EditText) findViewById(R.id.et_content);
		
		tvTopTitle.setText("提交订单");
		
		ivGetPhoto.setOnClickListener(this);
		ivTimeSelect.setOnClickListener(this);
		ivTopBack.setOnClickListener(this);
		ivReduce.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
		tvAddress.setOnClickListener(this);
		tvYuyue.setOnClickListener(this);

		unitPrice = Double.parseDouble(getIntent().getStringExtra("money"));
		tvPrice.setText(unitPrice + "");
		
		// Prefills the phone field with the stored username when that username is not empty.
		if(!Tools.isNull(UserUtils.getUserInfo(getApplicationContext()).getUsername()))
			etPhone.setText(UserUtils.getUserInfo(getApplicationContext()).getUsername());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bjorder_submit);
		loadingUtil = new LoadingUtil();
		// Must run after setContentView because it looks up views in that layout.
		assignViews();
		imgUtils = new ImageUtils(this);
		
		imgList = new ArrayList<Bitmap>();
		// The adapter gets imgList itself, so changes made in this activity appear after
		// notifyDataSetChanged.
		adapter = new YuYueImgAdapter(this, imgList,this);
		gvImg.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_back:
			finish();
			break;
		case R.id.tv_yuyue:
			// Checks run in this order and stop at the first failure; address text still equal to
			// the initial placeholder means no address was picked.
			if ("请选择地址".equals(tvAddress.getText().toString().trim())) {
				ToastUtil.showToast(getApplicationContext(), "请您选择地址");
				return;
			}
			if (Tools.isNull(etPhone)) {
				ToastUtil.showToast(getApplicationContext(), "请输入手机号");
				return;
			}
			if (Tools.isNull(tvTime)) {
				ToastUtil.showToast(getApplicationContext(), "请您选择上门时间");
				return;
			}
			// The format check comes after the emptiness check, so an empty field gets its own
			// message.
			if (!Tools.validatePhone(etPhone.getText().toString().trim())) {
				ToastUtil.showToast(getApplicationContext(), "输入的手机号不正确");
				return;
			}
			makeOrder();
			break;
		case R.id.tv_address:
			Intent intent = new Intent(getApplicationContext(),
					AddressActivity.class);
			// Request code 0 is matched in onActivityResult to read back the chosen address.
			intent.putExtra("id", addressId);
			startActivityForResult(intent, 0);
			break;
		case R.id.iv_time_select:
			Tools.hideKeyboard(this, etContent);
			TimePopupWindow timepop = new TimePopupWindow(this,
					tvTime.getText().toString().trim());
			timepop.showPopupWondow(this);
			break;
		case R.id.iv_get_photo:
			Tools.hideKeyboard(this, etContent);
			ImagePopupWindow popupWindow = new ImagePopupWindow(this);
			popupWindow.showPopupWondow(this);
			break;
		case R.id.iv_reduce:
			// The hour count never drops below 1. Price becomes unitPrice × (count − 1): with unit
			// 50 and count 3, hours become 2 and price 100.0.
			int count = Integer.parseInt(tvHour.getText().toString());
			if (count > 1) {
				tvHour.setText((count - 1) + "");
				tvPrice.setText((unitPrice * count - unitPrice) + "");
			}
			break;
		case R.id.iv_add:
			int count1 = Integer.parseInt(tvHour.getText().toString());

			tvHour.setText((count1 + 1) + "");
			// Price becomes unitPrice × (count + 1): with unit 50 and count 2, hours become 3 and
			// price 150.0. There is no upper bound.
			tvPrice.setText((unitPrice * count1 + unitPrice) + "");
			break;
		default:
			break;
		}
	}
	/**
	 * Sends the whole order as one JSON string under the "json" form parameter with key 0, so the
	 * response is handled by case 0 in ok.
	 */
	private void makeOrder() {
		loadingUtil.showProgressDialog(this);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// 请求参数
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("userId", UserUtils.getUserInfo(getApplicationContext())
				.getUserId());
		map.put("userName", UserUtils.getUserInfo(getApplicationContext())
				.getNickname());
		map.put("phone", etPhone.getText().toString().trim());
		map.put("serviceAddress", tvAddress.getText().toString());
		Calendar cal = Calendar.getInstance();
		String time = tvTime.getText().toString();
		// Start time is the year from Tools.yearOf followed by the popup text with slashes turned
		// into dashes; the same string is parsed back to a Date below.
		String startTime = Tools.yearOf(time) + "-" +time.replace("/", "-");
		map.put("hopeTime", startTime);
		
		map.put("serviceName", getIntent().getStringExtra("name"));
		// Uses the displayed price text, so it matches whatever the plus and minus buttons last
		// computed.
		map.put("orderTotal", tvPrice.getText().toString());
		map.put("timeLength", tvHour.getText().toString());
		Date startDate = Tools.strToDateHM(startTime);
		cal.setTime(startDate);
		// End time adds hours × 3,600,000 ms to the start; for 2 hours that is 7,200,000 ms.
		map.put("hopeEnd", Tools.dateTostr2(new Date(cal.getTimeInMillis() + Integer.parseInt(tvHour.getText().toString().trim()) * 60 * 60 * 1000)));
		map.put("severType", getIntent().getStringExtra("type"));
		map.put("orderType", "1");
		map.put("remark", etContent.getText().toString());
		map.put("severAddressXY", addressXy);
		map.put("wordFrequency", "");
		map.put("live", "");
		params.put("json", Tools.mapToJsonStr(map));
		InternetConfig config = new InternetConfig();
		config.setKey(0);
		FastHttpHander.ajax(Constants.BASE_URL + "/auntOrder/insertOrder",
				params, config, this);
	}
	/**
	 * 获取返回的地理位置及拍照/相册图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Address screen result: the id, coordinates and address text are stored; the coordinates
		// are later sent as severAddressXY.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				addressId = bundle.getString("id");
				addressXy = bundle.getString("addressXy");
				tvAddress.setText(bundle.getString("address"));
			}
		}
		
		// Request code 3 is a gallery pick and TAKE_PHOTO a camera shot; the camera file is
		// decoded first and only then deleted.
		if (RESULT_OK == resultCode) {
			if (requestCode == 3) {
				String mPhotoPath = imgUtils.getGalleryPath(data);
				getSmallBitmap(mPhotoPath);
				adapter.notifyDataSetChanged();
			} else if (requestCode == Constants.TAKE_PHOTO) {
				String mPhotoPath = imgUtils.file_save.getAbsolutePath();
				getSmallBitmap(mPhotoPath);
				adapter.notifyDataSetChanged();
				deleteFile(new File(mPhotoPath));
			}
		}
	}
	
	@Override
	public void selcet(String time) {
		// A chosen time makes tvTime non-empty, which the submit check requires.
		tvTime.setText(time);
	}
	
	/**
	 * Shared success handler for both requests, split on the config key; both cases dismiss the
	 * dialog and show the server msg when status is not "0".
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
					orderid = jsonObj.optString("data");
					// With photos, the order id is kept and the upload started, and payment opens
					// only after key-11 success; without photos, payment opens now.
					if(imgList.size()>0){
						upImage();
					}else{
						ArrayList<ServiceBean> ls = new ArrayList<ServiceBean>();
						ServiceBean bean = new ServiceBean();
						bean.setAddress(tvAddress.getText().toString());
						bean.setBeizhu(etContent.getText().toString());
						bean.setHours(tvHour.getText().toString());
						bean.setMoney(tvPrice.getText().toString());
						bean.setType(getIntent().getStringExtra("typeName"));
						bean.setName(getIntent().getStringExtra("name"));
						bean.setDatetime(tvTime.getText().toString());
						ls.add(bean);
						
						Intent intent = new Intent(getApplicationContext(),
								JZOrderPayActivity.class);
						intent.putParcelableArrayListExtra("service", ls);
						// Same value stored in orderid above.
						intent.putExtra("orderNum", jsonObj.optString("data"));
						intent.putExtra("isFrom", "no");
						startActivity(intent);
						
						finish();
					}
				} else {

					ToastUtil.showToast(getApplicationContext(), msg);
				}
				
				break;
			case 11:
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					ArrayList<ServiceBean> ls = new ArrayList<ServiceBean>();
					ServiceBean bean = new ServiceBean();
					bean.setAddress(tvAddress.getText().toString());
					bean.setBeizhu(etContent.getText().toString());
					bean.setHours(tvHour.getText().toString());
					bean.setMoney(tvPrice.getText().toString());
					bean.setType(getIntent().getStringExtra("typeName"));
					bean.setName(getIntent().getStringExtra("name"));
					bean.setDatetime(tvTime.getText().toString());
					ls.add(bean);
					
					Intent intent = new Intent(getApplicationContext(),
							JZOrderPayActivity.class);
					intent.putParcelableArrayListExtra("service", ls);
					intent.putExtra("orderNum", orderid);
					intent.putExtra("isFrom", "no");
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
			// An unparseable response only dismisses the dialog and prints the trace; the user
			// sees no message.
			loadingUtil.dismissProgressDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Called on network failure for either request key.
	 */
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
	}
	
	
	/**
	 * Adapter callback when a photo is removed; position indexes imgList.
	 */
	@Override
	public void delete(int position) {
		imgList.remove(position);
		adapter.notifyDataSetChanged();

	}
	/**
	 * Image popup callback; the result returns to onActivityResult with TAKE_PHOTO.
	 */
	@Override
	public void getCamera() {
		imgUtils.goToCamera();
	}
	/**
	 * Image popup callback; the pick returns to onActivityResult with request code 3.
	 */
	@Override
	public void getGallery() {
		imgUtils.goToGallery();
	}
	
	/** 计算图片的采样率 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 源图片的宽度
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;

		// Result is the smaller of the two rounded ratios; a 1920×2560 image against 480×800 gives
		// width ratio 4 and height ratio round(3.2)=3, so 3. Images within both bounds keep 1.
		if (width > reqWidth || height > reqHeight){
			// 计算出实际宽度和目标宽度的比率
			int widthRatio = Math.round((float) width / (float) reqWidth);
			int heightRatio = Math.round((float) height / (float) reqHeight);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Two-pass decode: the first pass reads only the bounds, the second decodes with the sample
	 * size for 480×800 and appends the bitmap to imgList.
	 */
	public void getSmallBitmap(String filePath){
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 设置Options对象的inJustDecodeBounds属性为true，从而只是读取图片的宽和高属性而不加载图片
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		imgList.add(bitmap);
		adapter.notifyDataSetChanged();
	}

	/** 删除拍照的图片 */
	public void deleteFile(File filePath) {
		// After deleting, a media scan broadcast for the same path lets the media store drop its
		// entry.
		filePath.delete();
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanIntent.setData(Uri.fromFile(filePath));
		sendBroadcast(scanIntent);
	}
	
	/**
	 * Sends orderid and the comma-joined Base64 photos with key 11; plus signs are replaced with
	 * %2B so they are sent percent-encoded.
	 */
	private void upImage() {
		loadingUtil.showProgressDialog(this);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// 请求参数
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("orderId", orderid);
		map.put("manyPictures", getImgPic().replace("+", "%2B"));
		params.put("json", Tools.mapToJsonStr(map));
		InternetConfig config = new InternetConfig();
		config.setKey(11);
		FastHttpHander.ajax(Constants.BASE_URL + "/auntOrder/manyPicturesUpload", params,
				config, this);
	}
	
	/**
	 * Encodes each bitmap to Base64 in list order and joins them with commas, no trailing comma;
	 * upImage is only reached with a non-empty list.
	 */
	private String getImgPic(){
		StringBuffer img = new StringBuffer("");
		for(int i = 0;i<imgList.size();i++){
			img.append(Tools.bitmapToBase64(imgList.get(i)));
			if(i != imgList.size() - 1){
				img.append(",");
			}
		}
		return img.toString();
	}

}
