/*
 * Collects a star rating, text and optional photos for an order, and posts them as one comment
 * request. Photos are kept in imgList, whose first entry is a fixed add-photo placeholder. Tapping
 * it opens a camera or gallery chooser; the picks come back through onActivityResult, are
 * downscaled and appended. On submit, the bitmaps after the placeholder are Base64-joined into one
 * string and sent with the order and user details. A success reply returns RESULT_OK to the caller
 * and closes the screen.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.sdhomemaking.R;
import com.bm.sdhomemaking.adapter.EvaluateAddImgAdapter;
import com.bm.sdhomemaking.utils.ImagePopupWindow;
import com.bm.sdhomemaking.utils.ImageUtils;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;
import com.bm.sdhomemaking.utils.UserUtils;
import com.bm.sdhomemaking.views.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价页面
 */
public class EvaluateActivity extends AppCompatActivity implements View.OnClickListener, ImagePopupWindow.ImageCallBack{

	private ImageView ivTopBack;
	private TextView tvTopTitle;
	private TextView tvFabu;
	private RatingBar rbScore;
	private EditText etContent;
	private MyGridView gvImg;
	
	private EvaluateAddImgAdapter adapter;
	/**
	 * Index 0 is the add-photo placeholder added in onCreate. Picked images follow from index 1,
	 * and only they are uploaded.
	 */
	private List<Bitmap> imgList;
	private ImageUtils imgUtils;
	private LoadingUtil loadingUtil;
	/**
	 * Replaced in onCreate by the orderNum extra, which is null if the extra is absent.
	 */
	private String orderId="";
	
	private void assignViews() {
		ivTopBack = (ImageView) findViewById(R.id.iv_top_back);
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvFabu = (TextView) findViewById(R.id.tv_fabu);
		rbScore = (RatingBar) findViewById(R.id.rb_score);
		etContent = (EditText) findViewById(R.id.et_content);
		gvImg = (MyGridView) findViewById(R.id.gv_img);
		
		ivTopBack.setOnClickListener(this);
		tvFabu.setOnClickListener(this);
		tvTopTitle.setText("评价");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		loadingUtil = new LoadingUtil();
		assignViews();
		orderId=getIntent().getStringExtra("orderNum");
		imgUtils = new ImageUtils(EvaluateActivity.this);
		imgList = new ArrayList<Bitmap>();
		imgList.add(BitmapFactory.decodeResource(getResources(),R.drawable.take_phote));
		adapter = new EvaluateAddImgAdapter(EvaluateActivity.this,imgList);
		gvImg.setAdapter(adapter);
		gvImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the placeholder cell opens the chooser; taps on added photos do nothing.
				if(position == 0){
					showImagePopup();
				}
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_back:
			finish();
			break;
		case R.id.tv_fabu:
			float rating = rbScore.getRating();
			if (Tools.isNull(etContent)) {
				ToastUtil.showToast(getApplicationContext(), "请输入您的评价");
			} else if(rating == 0){
				ToastUtil.showToast(getApplicationContext(), "请选择星级");
			}else{
				addEvaluate();
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * 添加评价
	 */
	private void addEvaluate(){
		loadingUtil.showProgressDialog(this);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("oderId", orderId);
		map.put("commentUserId", UserUtils.getUserInfo(getApplicationContext()).getUserId());
		map.put("commentUser", UserUtils.getUserInfo(getApplicationContext()).getNickname());
		map.put("content", etContent.getText().toString());
		float rating = rbScore.getRating();
		// The rating is truncated, so 3.5 stars is sent as "3".
		map.put("grade", ((int)rating)+"");
		// Every '+' in the Base64 text is sent as its percent-encoded form "%2B".
		map.put("imgBase", getImgPic().replace("+", "%2B"));
		map.put("type", getIntent().getStringExtra("orderType"));
		String goodId = getIntent().getStringExtra("goodId");
		// goodsId is sent only when the goodId extra is non-empty; otherwise the key is left out.
		if (!TextUtils.isEmpty(goodId)) {
			map.put("goodsId", getIntent().getStringExtra("goodId"));
		}
		
		params.put("json", Tools.mapToJsonStr(map));
		
		InternetConfig config = new InternetConfig();
		// Key 0 routes the reply to case 0 in ok. The long timeout allows for the image payload.
		config.setKey(0);
		config.setTimeout(50000);
		FastHttpHander.ajax(Constants.BASE_URL + "/userPortBusiness/addComment",
				params, config, EvaluateActivity.this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			String mPhotoPath;
			// Request code 3 is handled as a gallery pick, with the path read from the returned
			// Intent.
			if (requestCode == 3) {
				//相册
				mPhotoPath = imgUtils.getGalleryPath(data);
				getSmallBitmap(mPhotoPath);
			} else if (requestCode == Constants.TAKE_PHOTO) {
				//拍照
				mPhotoPath = imgUtils.file_save.getAbsolutePath();
				getSmallBitmap(mPhotoPath);
				// The camera file is removed once decoded, and the media scanner is told, so the
				// temporary shot does not stay in the gallery.
				deleteFile(new File(mPhotoPath));
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 压缩图片并加入列表
	 * @param filePath 图片路径
	 */
	public void getSmallBitmap(String filePath) {
	    final BitmapFactory.Options options = new BitmapFactory.Options();  
	    // The first pass reads only the dimensions into options, without allocating pixels.
	    options.inJustDecodeBounds = true;  
	    BitmapFactory.decodeFile(filePath, options);  
	      
	    options.inSampleSize = calculateInSampleSize(options, 480, 800);  
	    options.inJustDecodeBounds = false;  
	    Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);  
	    imgList.add(bitmap);
	    adapter.notifyDataSetChanged();
	}
	
	/**
	 * 计算图片的缩放值
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;  
	  
	    // Images already within 480x800 keep a factor of 1. For a 1920x2560 photo, width gives
	    // round(4.0)=4 and height gives round(3.2)=3. The smaller factor, 3, is taken, keeping
	    // more resolution (about 640x853).
	    if (height > reqHeight || width > reqWidth) {  
	          
	        final int widthRatio = Math.round((float) width / (float) reqWidth);  
	        final int heightRatio = Math.round((float) height / (float) reqHeight);  
	        inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;  
	    }  
	    return inSampleSize;  
	}  
	
	/**
	 * 删除图片文件
	 * 
	 * @param filePath
	 *            文件完整路径
	 */
	public void deleteFile(File filePath) {
		filePath.delete();// 删除文件
		// 通知媒体库刷新该文件
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanIntent.setData(Uri.fromFile(filePath));
		sendBroadcast(scanIntent);
	}
	
	@Override
	public void getCamera() {
		// The chooser callbacks only start the camera or gallery; their results return through
		// onActivityResult.
		imgUtils.goToCamera();
		
	}

	@Override
	public void getGallery() {
		imgUtils.goToGallery();
		
	}
	
	/**
	 * 弹出图片选择框
	 */
	private void showImagePopup() {
		// The keyboard is hidden before the chooser is shown.
		Tools.hideKeyboard(this,etContent);
		ImagePopupWindow popupWindow = new ImagePopupWindow(this);
		popupWindow.showPopupWondow(this);
	}
	
	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(JSONString);

			String status = jsonObj.optString("status"); // 状态码
			String msg = jsonObj.optString("msg"); // 成功或异常信息描述
			switch (entry.getKey()) {
			case 0://添加评价
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					ToastUtil.showToast(getApplicationContext(), "评价成功");
					// back returns RESULT_OK with result=ok to the caller.
					back();
				}else {
					ToastUtil.showToast(getApplicationContext(), msg);
				}
				break;
				
			default:
				break;
			}

		} catch (JSONException e) {
			// An unparseable reply only closes the dialog, with no toast.
			loadingUtil.dismissProgressDialog();
			e.printStackTrace();
		}

	}
	
	private void back(){
		Intent intent=new Intent();
		intent.putExtra("result", "ok");
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
	}
	private String getImgPic(){
		// Skips index 0 and joins the rest with commas, so [placeholder, A, B] gives "A64,B64".
		// With only the placeholder, the result is empty.
		StringBuffer img =new StringBuffer("");
		for(int i = 0;i<imgList.size();i++){
			if(i!=0){
				img.append(Tools.bitmapToBase64(imgList.get(i)));
				if(i!=imgList.size()-1){
				img.append(",");
				}
			}
		}
		return img.toString();
	}
}
