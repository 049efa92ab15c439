/*
 * Shows the detail page of one goods item, either a food item or a delivery item, and lets the
 * user collect it, share it, order it, call the store or open its reviews and images. onCreate
 * reads goodsId from the intent, binds the views and adapters, and starts the detail request,
 * which uses key 0. The ok callback sorts responses by their config key. For key 0, initView fills
 * the page and then requests the supplementary details with key 1, which initBendan renders. For
 * key 1111, ok toggles the collect state. The adapters share the list fields, so every reload must
 * clear those lists before refilling them, and back navigation returns isCollect to the caller.
 */
package com.bm.sdhomemaking.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.sdhomemaking.R;
import com.bm.sdhomemaking.adapter.EvaluateImgAdapter;
import com.bm.sdhomemaking.adapter.OtherGoodsAdapter;
import com.bm.sdhomemaking.adapter.PriceAdapter;
import com.bm.sdhomemaking.adapter.XiaofeiAdapter;
import com.bm.sdhomemaking.bean.GoodsBean;
import com.bm.sdhomemaking.bean.XiaofeiBean;
import com.bm.sdhomemaking.fragment.MyDialogFragment;
import com.bm.sdhomemaking.utils.CircleTransform;
import com.bm.sdhomemaking.utils.CollectUtil;
import com.bm.sdhomemaking.utils.Constants;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.LocationUtils;
import com.bm.sdhomemaking.utils.SharePopupWindow;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;
import com.bm.sdhomemaking.utils.UserUtils;
import com.bm.sdhomemaking.views.MyGridView;
import com.bm.sdhomemaking.views.MyListView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美食
 */
public class FoodActivity extends AppCompatActivity implements View.OnClickListener, MyDialogFragment.DialogCallback {
	private ImageView ivTopBack;
	private TextView tvTopTitle;
	private ImageView ivShare;
	private ImageView ivCollect;
	private ImageView ivFood;
	private TextView tvStoreName;
	private TextView tvGoodsName;
	private TextView tvPrice;
	private TextView tvOldPrice;
	private TextView tvGoodsDesc;
	private TextView tvXiadan;
	private TextView tvPianoAddress;
	private ImageView ivCall;
	private RatingBar rbStoreScore;
	private TextView tvScore;
	private TextView tvPingjiaCount;
	private RelativeLayout rlEvaluate;
	private ImageView ivUserIcon;
	private TextView tvUserName;
	private TextView tvDate;
	private RatingBar rbUserScore;
	private TextView tvContent;
	private TextView ivMorePingjia;
	private LinearLayout llMoreEvaluate;
	private MyListView lvXiaofeiTishi;// 消费提示
	private MyListView lvPrice;// 套餐价目表
	private MyListView lvBendanDetail;// 详情补充说明
	private MyListView lvOtherGoods;
	private MyGridView gv_imgs;
	/**
	 * Holds the goods image paths, filled from "goodsImg" in initView. The first path is loaded
	 * into ivFood with IMAGE_PREFIX added, and the whole list is passed to the image viewer when
	 * ivFood is tapped.
	 */
	private ArrayList<String> imgList;
	/** 是否收藏 */
	private boolean isCollect = false;
	/**
	 * Shown by initData and by the collect click. It is dismissed on every failure branch of ok,
	 * in err, and at the end of initBendan, so a successful detail load keeps it visible until the
	 * second request has also been rendered.
	 */
	private LoadingUtil loadingUtil;
	/**
	 * Rows of the consumption-notes list. Only initBendan adds rows, and both the goods-row click
	 * and a successful key 0 response clear it.
	 */
	private List<XiaofeiBean> xfList;
	private XiaofeiAdapter xfAdapter;
	/**
	 * Rows of the supplementary-details list. initView adds the goods-class rows first, and
	 * initBendan appends its joined details row after them, so the order of the two requests sets
	 * the row order.
	 */
	private List<XiaofeiBean> bdList;
	private XiaofeiAdapter bdAdapter;
	// 套餐价目表
	private List<String[]> pList;
	private PriceAdapter pAdapter;
	/**
	 * initView sets this to "ps" when goodClassId is "2" and back to "food" otherwise. It is
	 * forwarded to OrderMakeActivity as "goodsType".
	 */
	private String goodsType = "food";// 商品类型，默认美食
	/**
	 * The store's "companyTel" from the latest detail response. It stays empty until the first
	 * load, and both the call dialog and sureClick use it.
	 */
	private String phone = "";
	private OtherGoodsAdapter gAdapter;
	/**
	 * Comes from the "goodsId" intent extra and is replaced when a row in the other-goods list is
	 * tapped. Every request, the order and the review page use the current value.
	 */
	private String goodsId = "";
	private List<GoodsBean> goodsList;
	/**
	 * The goods grade parsed in initView, or 0 when there is none. It is passed as a float extra
	 * to the review list page.
	 */
	private float score = 0;
	// 商品组成类型
	private String goodClassId = "0";
	// 使用范围类型
	private String rangeType = "0";
	// 用餐人数类型
	private String mealsNumType = "0";
	// 附加选择类型
	private String packageAdd = "0";

	/** 日期类型 */
	private String date_type = "0";
	/** 可使用类型 */
	private String use_date = "0";
	/** 特殊预约类型 */
	private String special_ordered = "0";
	/** wifi提供类型 */
	private String wifi_type = "0";
	/** 停车位提供类型 */
	private String park_rate = "0";
	/** 其他优惠提供类型 */
	private String other_dis = "0";
	/** 预约内容 */
	private String ordered_type = "0";
	/** 限购内容 */
	private String ordered_two = "0";
	/**
	 * The store "id" from "basicInfo", forwarded as "storeId" when placing an order. It is empty
	 * before the first successful load.
	 */
	private String storeid = "";
	private LinearLayout ll_comment;
	private LinearLayout ll_company;
	private TextView tv_company_content;
	private LinearLayout ll_maneger;
	private TextView tv_maneger_content;
	/**
	 * Backs the image grid over imgs, which holds only the image URLs of the first review.
	 */
	private EvaluateImgAdapter adapter;
	private String severContentId = "";// 服务内容分类id
	private ScrollView sv;// 用于控制页面跳转到顶部

	private ArrayList<String> imgs;

	/**
	 * Looks up every view and makes this activity the click listener for the seven clickable
	 * views. It turns off focus on the grid and lists and then sizes the main image through
	 * setView. It must run after setContentView, because findViewById would otherwise return null.
	 */
	private void assignViews() {
		ivTopBack = (ImageView) findViewById(R.id.iv_top_back);
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		ivShare = (ImageView) findViewById(R.id.iv_share);
		ivCollect = (ImageView) findViewById(R.id.iv_collect);
		ivFood = (ImageView) findViewById(R.id.iv_food);
		tvStoreName = (TextView) findViewById(R.id.tv_store_name);
		tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvOldPrice = (TextView) findViewById(R.id.tv_old_price);
		tvGoodsDesc = (TextView) findViewById(R.id.tv_goods_desc);
		tvXiadan = (TextView) findViewById(R.id.tv_xiadan);
		tvPianoAddress = (TextView) findViewById(R.id.tv_piano_address);
		ivCall = (ImageView) findViewById(R.id.iv_call);
		rbStoreScore = (RatingBar) findViewById(R.id.rb_store_score);
		tvScore = (TextView) findViewById(R.id.tv_score);
		tvPingjiaCount = (TextView) findViewById(R.id.tv_pingjia_count);
		rlEvaluate = (RelativeLayout) findViewById(R.id.rl_evaluate);
		ivUserIcon = (ImageView) findViewById(R.id.iv_user_icon);
		tvUserName = (TextView) findViewById(R.id.tv_user_name);
		tvDate = (TextView) findViewById(R.id.tv_date);
		rbUserScore = (RatingBar) findViewById(R.id.rb_user_score);
		tvContent = (TextView) findViewById(R.id.tv_content);
		llMoreEvaluate = (LinearLayout) findViewById(R.id.ll_more_evaluate);
		ivMorePingjia = (TextView) findViewById(R.id.iv_more_pingjia);
		lvPrice = (MyListView) findViewById(R.id.lv_price);
		lvBendanDetail = (MyListView) findViewById(R.id.lv_bendan_detail);
		lvXiaofeiTishi = (MyListView) findViewById(R.id.lv_xiaofei_tishi);
		lvOtherGoods = (MyListView) findViewById(R.id.lv_other_goods);

		gv_imgs = (MyGridView) findViewById(R.id.gv_imgs);

		tv_company_content = (TextView) findViewById(R.id.tv_company_content);
		tv_maneger_content = (TextView) findViewById(R.id.tv_maneger_content);
		ll_company = (LinearLayout) findViewById(R.id.ll_company);
		ll_maneger = (LinearLayout) findViewById(R.id.ll_maneger);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);

		sv = (ScrollView) findViewById(R.id.sv);

		gv_imgs.setFocusable(false);// 这句就是设置gridview不获取焦点
		ivTopBack.setOnClickListener(this);
		ivFood.setOnClickListener(this);
		ivCall.setOnClickListener(this);
		ivCollect.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		ivMorePingjia.setOnClickListener(this);
		tvXiadan.setOnClickListener(this);

		// 列表不获取焦点，避免页面自动滚动
		lvOtherGoods.setFocusable(false);
		lvXiaofeiTishi.setFocusable(false);
		lvBendanDetail.setFocusable(false);
		lvPrice.setFocusable(false);

		// setView reads ivFood's layout params, so it has to come after ivFood is found.
		setView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters. The layout is set before the views are looked up, and the
		// lists, adapters and loadingUtil are all created before initData, because the ok callback
		// clears and fills those lists.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food);
		goodsId = getIntent().getStringExtra("goodsId");
		loadingUtil = new LoadingUtil();
		imgList = new ArrayList<>();
		assignViews();

		xfList = new ArrayList<>();
		bdList = new ArrayList<>();
		pList = new ArrayList<>();
		goodsList = new ArrayList<>();
		imgs = new ArrayList<>();

		xfAdapter = new XiaofeiAdapter(this, xfList);
		bdAdapter = new XiaofeiAdapter(this, bdList);
		pAdapter = new PriceAdapter(this, pList);
		adapter = new EvaluateImgAdapter(this, imgs);

		lvXiaofeiTishi.setAdapter(xfAdapter);
		lvPrice.setAdapter(pAdapter);
		lvBendanDetail.setAdapter(bdAdapter);
		gv_imgs.setAdapter(adapter);
		gAdapter = new OtherGoodsAdapter(this, goodsList);
		lvOtherGoods.setAdapter(gAdapter);

		// Tapping another goods row reloads this same activity in place with the new id instead of
		// opening a new page.
		lvOtherGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				goodsId = goodsList.get(position).getGoodSId().trim();

				// Only the notes list is emptied here. The other lists are cleared in ok once the
				// new detail arrives, so they keep the old rows while the request is pending.
				xfList.clear();
				xfAdapter.notifyDataSetChanged();

				initData();
			}
		});

		initData();
	}

	/**
	 * 请求详情补充说明
	 */
	private void getBendanDetail() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		Map<String, String> map = new ArrayMap<>();
		map.put("goodsId", goodsId);
		params.put("json", Tools.mapToJsonStr(map));
		InternetConfig config = new InternetConfig();
		// The key is the value ok switches on, so key 1 routes the response to initBendan.
		config.setKey(1);
		FastHttpHander.ajax(Constants.BASE_URL + "/userPortBusiness/getGoodsDetailsAdd", params, config, this);
	}

	/**
	 * 请求网络，获取信息
	 */
	private void initData() {
		// Shows the loading dialog and posts goodsId plus the current userId under key 0. Both
		// values are wrapped as a JSON string in the single "json" parameter.
		loadingUtil.showProgressDialog(FoodActivity.this);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		Map<String, String> map = new ArrayMap<>();
		map.put("goodsId", goodsId);
		map.put("userId", UserUtils.getUserInfo(getApplicationContext()).getUserId());
		params.put("json", Tools.mapToJsonStr(map));
		InternetConfig config = new InternetConfig();
		config.setKey(0);
		FastHttpHander.ajax(Constants.BASE_URL + "/userPortBusiness/getGoodsDetailInfo", params, config, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_back:
			Intent intent1 = new Intent();
			intent1.putExtra("isCollect", isCollect+"");
			setResult(RESULT_OK,intent1);
			finish();
			break;
		case R.id.iv_share:// 分享
			if (Tools.isNull(UserUtils.getUserInfo(getApplicationContext()).getUserId())) {
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
			} else {
				SharePopupWindow sp = new SharePopupWindow(this);
				sp.showPopupWondow();
			}
			break;
		case R.id.iv_collect://收藏
			if (Tools.isNull(UserUtils.getUserInfo(getApplicationContext()).getUserId())) {
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
			} else {
				loadingUtil.showProgressDialog(FoodActivity.this);
				// Passes the opposite of the current state as the requested state. isCollect and
				// the star icon are only changed by the 1111 branch of ok when status is "0", so
				// until then the flag still holds the old state.
				CollectUtil.collectServe(getApplicationContext(), "", goodsId, "0", isCollect ? false : true, this);
			}
			break;
		case R.id.tv_xiadan://下单
			if (Tools.isNull(UserUtils.getUserInfo(getApplicationContext()).getUserId())) {
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
			} else {
				// Name, goods name and price are read back from the displayed text views, so the
				// price sent is whatever initView showed, which is "0" when the server gave none.
				// storeid and severContentId are empty strings if no detail has loaded yet.
				Intent intent = new Intent(getApplicationContext(), OrderMakeActivity.class);
				intent.putExtra("name", tvStoreName.getText().toString().trim());
				intent.putExtra("goodsId", goodsId);
				intent.putExtra("goodsType", goodsType);
				intent.putExtra("goodsName", tvGoodsName.getText().toString().trim());
				intent.putExtra("storeId", storeid);
				intent.putExtra("storeName", tvStoreName.getText().toString().trim());
				intent.putExtra("price", tvPrice.getText().toString().trim());
				intent.putExtra("severContentId", severContentId);
				startActivity(intent);
			}

			break;
		case R.id.iv_more_pingjia://更多评论
			// Opens the review list with an empty shopId and the float grade stored in score.
			Intent intent = new Intent(getApplicationContext(), FoodEvaluateListActivity.class);
			intent.putExtra("goodsId", goodsId);
			intent.putExtra("shopId", "");
			intent.putExtra("score", score);
			startActivity(intent);
			break;
		case R.id.iv_food://图片
			// Opens the image viewer at position "0", given as a string, with every goods image
			// path.
			Intent intent2 = new Intent(getApplicationContext(), EvaluateImgActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("position","0");
			bundle.putStringArrayList("imgList", imgList);
			intent2.putExtras(bundle);
			startActivity(intent2);
			break;
		case R.id.iv_call:// 打电话
			// The dialog cannot be dismissed by tapping outside it. Its confirm button reaches
			// sureClick through the DialogCallback set here.
			MyDialogFragment callDialog = new MyDialogFragment();
			callDialog.setPhone(phone); 
			callDialog.setCancelable(false);
			callDialog.setCallback(this);
			callDialog.setShowLine(true);
			callDialog.show(getSupportFragmentManager(), null);
			break;
		default:
			break;
		}
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");
			String msg = jsonObj.optString("msg");
			switch (entry.getKey()) {
			case 0:// 获取商品详情
				if ("0".equals(status)) {
					// Every list is cleared before it is refilled, so reloading after tapping
					// another goods row does not append duplicate rows. The clearing happens only
					// on success, so a failed reload leaves the old page in place.
					imgList.clear();

					xfList.clear();
					bdList.clear();
					pList.clear();
					goodsList.clear();
					imgs.clear();

					JSONObject obj = jsonObj.optJSONObject("data");
					// When "data" is missing, the dialog is dismissed here, because initView,
					// which would lead on to initBendan's dismissal, is never reached.
					if (obj != null) {
						initView(obj);
					} else {
						loadingUtil.dismissProgressDialog();
					}
				}else{
					loadingUtil.dismissProgressDialog();
					ToastUtil.showToast(getApplicationContext(), msg);
				}
				break;
			case 1:// 获取补充说明信息
				if ("0".equals(status)) {
					JSONObject obj = jsonObj.optJSONObject("data");
					initBendan(obj);
				}else{
					loadingUtil.dismissProgressDialog();
					ToastUtil.showToast(getApplicationContext(), msg);
				}
				break;
			case 1111:// 收藏
				// Dismissed before checking the status, because the collect call shows the dialog
				// and has no later request that would close it.
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					// Flips the local state only after the server accepts the change. For example,
					// if isCollect was true, a status of "0" shows the "cancelled" toast, sets the
					// empty star and makes the flag false.
					if (isCollect) {
						ToastUtil.showToast(getApplicationContext(), "取消收藏");
						ivCollect.setImageResource(R.drawable.collect_star);
						isCollect = false;
					} else {
						ToastUtil.showToast(getApplicationContext(), "收藏成功");
						ivCollect.setImageResource(R.drawable.collect_star_on);
						isCollect = true;
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), msg);
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			// Only JSON parse errors are caught here. The dialog is still dismissed so it does not
			// stay on screen.
			loadingUtil.dismissProgressDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Renders the main detail in a fixed order: favourite flag and class codes, the goods-class
	 * rows in bdList, prices, the score, the store, the first review, the other goods and the
	 * images. It then starts the key 1 request. goodClassId decides which code set applies: "0"
	 * uses rangeType, "1" uses mealsNumType and packageAdd, and other classes add no rows.
	 */
	private void initView(JSONObject obj) {
		JSONObject goodsObj = obj.optJSONObject("goodsInfo");
		// Only the literal "false" counts as not collected. Any other value, including a missing
		// key, which optString returns as an empty string, shows the filled star.
		if ("false".equals(goodsObj.optString("booleanFavorited"))) {
			isCollect = false;
			ivCollect.setImageResource(R.drawable.collect_star);
		} else {
			isCollect = true;
			ivCollect.setImageResource(R.drawable.collect_star_on);
		}
		goodClassId = goodsObj.optString("goodClassId").trim();
		rangeType = goodsObj.optString("rangeType").trim();
		mealsNumType = goodsObj.optString("mealsNumType").trim();
		packageAdd = goodsObj.optString("packageAdd").trim();
		severContentId = goodsObj.optString("severContentId").trim();
		// 商品类型
		if ("2".equals(goodClassId)) {
			goodsType = "ps";
			tvGoodsDesc.setText("配送类商品");
		} else {
			goodsType = "food";
			tvGoodsDesc.setText("未消费，随时退");
		}
		// For class "0", rangeType chooses the scope text. "0" means usable everywhere, "1" means
		// only the described range, and "2" means everything except the described range. Each
		// branch also adds the reference price row with a yuan suffix.
		if ("0".equals(goodClassId) && "0".equals(rangeType)) {
			XiaofeiBean xf1 = new XiaofeiBean();
			xf1.setTishi("适用范围：");
			xf1.setContent("全场通用");
			XiaofeiBean xf2 = new XiaofeiBean();
			xf2.setTishi("人均消费参考价：");
			xf2.setContent(goodsObj.optString("refer_price") + "元");
			bdList.add(xf1);
			bdList.add(xf2);
		} else if ("0".equals(goodClassId) && "1".equals(rangeType)) {
			XiaofeiBean xf1 = new XiaofeiBean();
			xf1.setTishi("适用范围：");
			// A missing rangeDes, or the literal text "null", still adds the scope row but with
			// empty content.
			if (TextUtils.isEmpty(goodsObj.optString("rangeDes"))||"null".equals(goodsObj.optString("rangeDes"))) {
				xf1.setContent("");
			} else {
				xf1.setContent("仅适用于" + goodsObj.optString("rangeDes"));
			}

			XiaofeiBean xf2 = new XiaofeiBean();
			xf2.setTishi("人均消费参考价：");
			xf2.setContent(goodsObj.optString("refer_price") + "元");
			bdList.add(xf1);
			bdList.add(xf2);
		} else if ("0".equals(goodClassId) && "2".equals(rangeType)) {
			XiaofeiBean xf1 = new XiaofeiBean();
			xf1.setTishi("适用范围：");
			xf1.setContent("除" + goodsObj.optString("rangeDes") + "外，全场通用");
			XiaofeiBean xf2 = new XiaofeiBean();
			xf2.setTishi("人均消费参考价：");
			xf2.setContent(goodsObj.optString("refer_price") + "元");
			bdList.add(xf1);
			bdList.add(xf2);
		}

		if ("1".equals(goodClassId) && "0".equals(mealsNumType)) {
			XiaofeiBean xf1 = new XiaofeiBean();
			xf1.setTishi("建议用餐人数：");
			xf1.setContent("建议" + goodsObj.optString("a") + "人使用");
			XiaofeiBean xf2 = new XiaofeiBean();
			xf2.setTishi("套餐名称：");
			xf2.setContent(goodsObj.optString("packageName"));
			bdList.add(xf1);
			bdList.add(xf2);
		} else if ("1".equals(goodClassId) && "1".equals(mealsNumType)) {
			XiaofeiBean xf1 = new XiaofeiBean();
			xf1.setTishi("建议用餐人数：");
			// When mealsDes holds a comma, it is read as a low and high count. For example, "2,4"
			// becomes the suggestion for 2 to 4 people. Without a comma, the row is still added
			// but its content is left unset.
			if(goodsObj.optString("mealsDes").contains(",")){
				String[] nums=goodsObj.optString("mealsDes").split(",");
				xf1.setContent("建议" + nums[0] + "至" + nums[1] + "人使用");
			}
			XiaofeiBean xf2 = new XiaofeiBean();
			xf2.setTishi("套餐名称：");
			xf2.setContent(goodsObj.optString("packageName"));
			bdList.add(xf1);
			bdList.add(xf2);
		}

		if ("1".equals(goodClassId) && "0".equals(packageAdd)) {
			XiaofeiBean xf1 = new XiaofeiBean();
			xf1.setTishi("套餐商品选择：");
			xf1.setContent("全部可用");
			bdList.add(xf1);
		} else if ("1".equals(goodClassId) && "1".equals(packageAdd)) {
			XiaofeiBean xf1 = new XiaofeiBean();
			xf1.setTishi("套餐商品选择：");
			// packageContent "5,3" becomes "pick 3 of 5, repeats allowed". Unlike the meal-count
			// row, this row is added only when a comma is present.
			if(goodsObj.optString("packageContent").contains(",")){
				String[] nums=goodsObj.optString("packageContent").split(",");
				xf1.setContent("可重复选，" + nums[0] + "选" + nums[1] + "可用");
				bdList.add(xf1);
			}
		} else if ("1".equals(goodClassId) && "2".equals(packageAdd)) {
			XiaofeiBean xf1 = new XiaofeiBean();
			xf1.setTishi("套餐商品选择：");
			if(goodsObj.optString("packageContent").contains(",")){
				String[] nums=goodsObj.optString("packageContent").split(",");
				xf1.setContent("不可重复选，" + nums[0] + "选" + nums[1] + "可用");
				bdList.add(xf1);
			}
		}

		// Refreshes the list now, because initBendan appends to the same bdList later.
		bdAdapter.notifyDataSetChanged();

		tvGoodsName.setText(goodsObj.optString("goodsName"));
		String price = goodsObj.optString("price");
		// A price that Tools.isNull reports as empty is shown as "0", and the same fallback
		// applies to the original price.
		if (Tools.isNull(price)) {
			price = "0";
		}
		tvPrice.setText(price);
		String oldPrice = goodsObj.optString("originalPrice");
		if (Tools.isNull(oldPrice)) {
			oldPrice = "0";
		}
		tvPrice.setText(price);

		tvOldPrice.setText("门市价￥" + oldPrice);

		// A grade of "4.0" sets the bar to 4 and drops the ".0" to show "4分". A grade of "4.5" is
		// shown as "4.5分". A missing grade shows the "no score" text and resets the field score to
		// 0.
		String goodsScore = goodsObj.optString("goodsGrade");
		if (Tools.isNull(goodsScore)) {
			tvScore.setText("暂无评分");
			rbStoreScore.setRating(0);
			score = 0;
		} else {
			rbStoreScore.setRating(Float.parseFloat(goodsScore));
			score = Float.parseFloat(goodsScore);
			if (goodsScore.endsWith(".0")) {
				tvScore.setText(goodsScore.substring(0, goodsScore.length() - 2) + "分");
			} else {
				tvScore.setText(goodsScore + "分");
			}

		}

		JSONObject storeObj = obj.optJSONObject("basicInfo");
		tvStoreName.setText(storeObj.optString("companyName"));
		tvTopTitle.setText(storeObj.optString("companyName"));
		storeid = storeObj.optString("id");
		// addressXY is split on a comma, and the second part is passed to getDistance before the
		// first. A missing position shows the address with the "distance unknown" suffix instead.
		String position = storeObj.optString("addressXY");
		if (Tools.isNull(position)) {
			tvPianoAddress.setText(storeObj.optString("address") + "|距离未知");
		} else {
			String[] ltn = position.split(",");
			String dis = LocationUtils.getDistance(getApplicationContext(), ltn[1], ltn[0]);
			tvPianoAddress.setText(storeObj.optString("address") + "|" + dis + "km");
		}
		phone = storeObj.optString("companyTel");

		// Only the first review is shown in full. The count label shows how many reviews the
		// response contains.
		JSONArray evaluateArray = obj.optJSONArray("userCommentDetailList");
		JSONObject object;
		if (evaluateArray.length() > 0) {
			JSONObject jsonObject = evaluateArray.optJSONObject(0);
			// The grid shows the images of the first review only.
			JSONArray imgArray = jsonObject.optJSONArray("imgUrlList");
			if (null != imgArray && imgArray.length() > 0) {
				for (int i = 0; i < imgArray.length(); i++) {
					JSONObject object1 = imgArray.optJSONObject(i);
					imgs.add(object1.optString("imgUrl"));
				}
			}
			adapter.notifyDataSetChanged();
			if (evaluateArray != null && evaluateArray.length() > 0) {
				rlEvaluate.setVisibility(View.VISIBLE);
				llMoreEvaluate.setVisibility(View.VISIBLE);
				tvPingjiaCount.setText("评价(" + evaluateArray.length() + ")");
				object = evaluateArray.optJSONObject(0);
				// 管理员回复看是否为空,管理员回复在这里显示
				String adminComment = object.optString("adminComment");
				// 商家回复看是否为空,商家回复在这显示
				String reply = object.optString("reply");
				// Replies equal to the literal text "null" are treated as empty. Both present
				// shows both blocks, only one present shows just that block, and neither hides the
				// whole reply area.
				if (!TextUtils.isEmpty(adminComment) && !"null".equals(adminComment) && !TextUtils.isEmpty(reply)
						&& !"null".equals(reply)) {
					ll_comment.setVisibility(View.VISIBLE);
					ll_company.setVisibility(View.VISIBLE);
					ll_maneger.setVisibility(View.VISIBLE);
					tv_company_content.setText(reply);
					tv_maneger_content.setText(adminComment);
				} else if (!TextUtils.isEmpty(adminComment) && !"null".equals(adminComment)
						&& (TextUtils.isEmpty(reply) || "null".equals(reply))) {
					ll_comment.setVisibility(View.VISIBLE);
					ll_company.setVisibility(View.GONE);
					ll_maneger.setVisibility(View.VISIBLE);
					tv_maneger_content.setText(adminComment);
				} else if ((TextUtils.isEmpty(adminComment) || "null".equals(adminComment))
						&& (!TextUtils.isEmpty(reply) && !"null".equals(reply))) {
					ll_comment.setVisibility(View.VISIBLE);
					ll_company.setVisibility(View.VISIBLE);
					ll_maneger.setVisibility(View.GONE);
					tv_company_content.setText(reply);
				} else {
					ll_comment.setVisibility(View.GONE);
				}

				String headerurl = object.optString("headerUrl");
				// A URL containing "http" is loaded as it is. Anything else is treated as a
				// relative path and gets IMAGE_PREFIX added. Both are cropped to a circle with the
				// "r" placeholder and error drawables.
				if (!TextUtils.isEmpty(headerurl) && headerurl.contains("http")) {
					Glide.with(FoodActivity.this).load(headerurl).diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.loading_on_img_r).error(R.drawable.loading_fail_img_r)
							.transform(new CircleTransform(FoodActivity.this)).into(ivUserIcon);
				} else {
					Glide.with(FoodActivity.this).load(Constants.IMAGE_PREFIX + headerurl)
							.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.loading_on_img_r)
							.error(R.drawable.loading_fail_img_r).transform(new CircleTransform(FoodActivity.this))
							.into(ivUserIcon);
				}

				tvUserName.setText(object.optString("commentUser"));
				// This local variable holds the reviewer's own grade and is separate from the
				// score field used for the goods grade.
				String score = object.optString("grade");
				if (Tools.isNull(score)) {
					rbUserScore.setRating(0);
				} else {
					rbUserScore.setRating(Float.parseFloat(score));
				}
				// "time" is parsed as milliseconds. A missing value becomes 0, which formats as
				// the epoch date.
				tvDate.setText(Tools.date2strNYR(new Date(Long.parseLong(Tools.isNull(object.optString("time")) ? "0"
						: object.optString("time")))));
				tvContent.setText(object.optString("content"));
			}
		} else {
			rlEvaluate.setVisibility(View.GONE);
			llMoreEvaluate.setVisibility(View.GONE);
			tvPingjiaCount.setText("暂无评价");
		}

		// Each numeric field falls back to "0" when empty. The stored id is what the row click
		// later trims and uses as the new goodsId.
		JSONArray goodsArray = obj.optJSONArray("goodsList");
		if (goodsArray != null && goodsArray.length() > 0) {
			for (int i = 0; i < goodsArray.length(); i++) {
				object = goodsArray.optJSONObject(i);
				GoodsBean goods = new GoodsBean();
				goods.setGoodSId(object.optString("id"));
				goods.setGoodsName(object.optString("goodsName"));
				goods.setSalePrice(Tools.isNull(object.optString("price")) ? "0" : object.optString("price"));
				goods.setOldPrice(
						Tools.isNull(object.optString("originalPrice")) ? "0" : object.optString("originalPrice"));
				goods.setSaleCount(Tools.isNull(object.optString("consumenum")) ? "0" : object.optString("consumenum"));
				goodsList.add(goods);
			}
			gAdapter.notifyDataSetChanged();
		}

		JSONArray goodsImg = obj.optJSONArray("goodsImg");
		if (goodsImg.length() > 0) {
			for (int i = 0; i < goodsImg.length(); i++) {
				JSONObject jsonObject = goodsImg.optJSONObject(i);
				String imgUrl = jsonObject.optString("imgUrl");
				imgList.add(imgUrl);
			}
		}
		// The main image uses the "loading_on_img" and "loading_fail_img" drawables in both
		// branches. With no images, an empty path is loaded.
		if (imgList.size() > 0) {
			// 显示一张的时候
			String s = Constants.IMAGE_PREFIX + imgList.get(0);
			Log.i("TAG", "S:" + s);
			Glide.with(FoodActivity.this).load(Constants.IMAGE_PREFIX + imgList.get(0))
					.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.loading_on_img)
					.error(R.drawable.loading_fail_img).into(ivFood);

		} else {
			Glide.with(FoodActivity.this).load("").diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.loading_on_img).error(R.drawable.loading_fail_img).into(ivFood);
		}

		// Called last so the key 1 response always lands after bdList has its goods-class rows.
		// This keeps the supplementary row at the end.
		getBendanDetail();
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
	}

	/**
	 * 打电话
	 */
	@Override
	public void sureClick() {
		// ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
		// involved. If phone is still empty, the dialer opens with no number.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phone));
		startActivity(intent);
	}

	/**
	 * Sets the image height to a 16:9 ratio of the screen width using integer maths. For example,
	 * a width of 1080 gives 1080*9/16 = 607. The cast requires ivFood's parent to be a
	 * LinearLayout.
	 */
	private void setView() {
		LinearLayout.LayoutParams rparams = (android.widget.LinearLayout.LayoutParams) ivFood.getLayoutParams();
		rparams.height = Constants.SCREEN_WIDTH * 9 / 16;
		ivFood.setLayoutParams(rparams);
	}

	/**
	 * 详情补充说明
	 */
	private void initBendan(JSONObject obj) {
		JSONObject gObj = obj.optJSONObject("goodsDetailAdd");
		if (gObj.length() > 0) {
			JSONArray detailsArr = gObj.optJSONArray("goodsDetailsList");//详情补充说明
			XiaofeiBean xfBc;
			// Contents are joined with a newline between entries and none after the last. For
			// example, ["A","B"] becomes "A\nB".
			StringBuffer dCon = new StringBuffer("");
			if (detailsArr.length() > 0) {
				for (int i = 0; i < detailsArr.length(); i++) {
					JSONObject dObj = detailsArr.optJSONObject(i);

					dCon.append(dObj.optString("content"));
					if (i != detailsArr.length() - 1) {
						dCon.append("\n");
					}
				}
				xfBc = new XiaofeiBean();
				xfBc.setTishi("详情补充说明：");
				xfBc.setContent(dCon.toString());
				bdList.add(xfBc);
				bdAdapter.notifyDataSetChanged();
			}

			JSONObject tempHeadObj = gObj.optJSONObject("templetInfo");
			if (tempHeadObj != null) {
				// The header row is added only when "templetInfo" exists, so price rows are never
				// shown without their header.
				pList.add(tempHeadObj.optString("header").split(","));

				JSONArray tempConArr = gObj.optJSONArray("goodsPriceList");
				if (tempConArr != null && tempConArr.length() > 0) {
					for (int i = 0; i < tempConArr.length(); i++) {
						JSONObject object = tempConArr.optJSONObject(i);
						pList.add(object.optString("text").split(","));
					}
				}
			}
			// Refreshed even when no header was present, because clearing in ok may have emptied
			// the table.
			pAdapter.notifyDataSetChanged();
		}

		JSONObject noticeObj = obj.optJSONObject("GoodsNoticeReturnTo");
		// 使用日期
		// 日期类型
		date_type = noticeObj.optString("dateType").trim();
		// 使用时间类型
		use_date = noticeObj.optString("useDate").trim();
		// 特殊预约类型
		special_ordered = noticeObj.optString("specialOrdered").trim();
		// wifi提供类型
		wifi_type = noticeObj.optString("wifiType").trim();
		// 停车位提供类型
		park_rate = noticeObj.optString("parkRate").trim();
		// 其他优惠提供类型
		other_dis = noticeObj.optString("otherDis").trim();
		// 是否需要提前预定
		ordered_type = noticeObj.optString("orderedType").trim();
		// 是否限购
		ordered_two = noticeObj.optString("orderedTwo").trim();
		// 使用结束日期
		XiaofeiBean bean = new XiaofeiBean();
		bean.setTishi("使用截止日期：");
		bean.setContent(noticeObj.optString("endDate"));
		xfList.add(bean);

		// 不可使用日期
		if ("0".equals(date_type)) {
			XiaofeiBean xf = new XiaofeiBean();
			xf.setTishi("不可使用日期：");
			xf.setContent("所有日期均可使用");
			xfList.add(xf);
		} else if ("1".equals(date_type)) {
			XiaofeiBean xf = new XiaofeiBean();
			xf.setTishi("不可使用日期：");
			StringBuffer tishi = new StringBuffer("");
			// The top-level dateRange comes first, and each listed range is added after it. A
			// newline goes before an entry unless the top value is empty and the entry is the
			// first. For example, "A" with ["B"] gives "A\nB", and an empty top with ["B","C"]
			// gives "B\nC". The row is added only when the list array exists.
			tishi.append(noticeObj.optString("dateRange").trim());
			JSONArray noDateArr = noticeObj.optJSONArray("goodsNotDateList");
			if (noDateArr != null) {
				for (int i = 0; i < noDateArr.length(); i++) {
					JSONObject object = noDateArr.optJSONObject(i);
					if (!Tools.isNull(noticeObj.optString("dateRange")) || i != 0) {
						tishi.append("\n");
					}
					tishi.append(object.optString("dateRange").trim());
				}
				xf.setContent(tishi.toString());
				xfList.add(xf);
			}
		}

		// 使用时间
		if ("0".equals(use_date)) {
			XiaofeiBean xf = new XiaofeiBean();
			xf.setTishi("可使用时间：");
			xf.setContent("24小时均可使用");
			xfList.add(xf);
		} else if ("1".equals(use_date)) {
			XiaofeiBean xf = new XiaofeiBean();
			xf.setTishi("可使用时间：");
			StringBuffer tishi = new StringBuffer("");
			// Uses the same joining rule as the unavailable dates, starting from "useDateContent".
			// Unlike that section, this one does not check the array for null before looping.
			tishi.append(noticeObj.optString("useDateContent").trim());
			JSONArray useDateArr = noticeObj.optJSONArray("goodsUseDateList");

			for (int i = 0; i < useDateArr.length(); i++) {
				JSONObject object = useDateArr.optJSONObject(i);
				if (!Tools.isNull(noticeObj.optString("useDateContent")) || i != 0) {
					tishi.append("\n");
				}
				tishi.append(object.optString("dateRange").trim());
			}
			xf.setContent(tishi.toString());
			xfList.add(xf);
		}

		// 特殊情况说明
		XiaofeiBean specialXf = new XiaofeiBean();
		specialXf.setTishi("特殊情况说明：");
		specialXf.setContent(noticeObj.optString("specialCases"));
		xfList.add(specialXf);

		// 是否需要提前预定
		if ("0".equals(ordered_type)) {
			XiaofeiBean xf = new XiaofeiBean();
			xf.setTishi("预约说明：");
			xf.setContent("无需预约，消费高峰时可能需要等位");
			xfList.add(xf);
		} else if ("1".equals(ordered_type)) {
			XiaofeiBean xf = new XiaofeiBean();
			xf.setTishi("预约说明：");
			xf.setContent(noticeObj.optString("orderedContent"));
			xfList.add(xf);
		}

		// 是否限购
		if ("0".equals(ordered_two)) {
			XiaofeiBean xf = new XiaofeiBean();
			xf.setTishi("每人限购数量：");
			xf.setContent("每人不限购买数量");
			xfList.add(xf);
		} else if ("1".equals(ordered_two)) {
			XiaofeiBean xf = new XiaofeiBean();
			xf.setTishi("每人限购数量：");
			xf.setContent(noticeObj.optString("orderedTwoContent"));
			xfList.add(xf);
		}

		// 特殊预约类型
		if ("0".equals(special_ordered)) {
			XiaofeiBean xf = new XiaofeiBean();
			xf.setTishi("是否可以叠加使用：");
			xf.setContent("是，可自由叠加");
			xfList.add(xf);
		} else if ("1".equals(special_ordered)) {
			XiaofeiBean xf = new XiaofeiBean();
			xf.setTishi("是否可以叠加使用：");
			String specialOrderedContent = noticeObj.optString("specialOrderedContent");
			// Code "1" shows a maximum stacking count, but the row is added only when
			// specialOrderedContent is non-empty.
			xf.setContent("最多叠加使用“" + noticeObj.optString("specialOrderedContent") + "张");
			if (!TextUtils.isEmpty(specialOrderedContent)) {
				xfList.add(xf);
			}

		} else if ("2".equals(special_ordered)) {
			XiaofeiBean xf = new XiaofeiBean();
			xf.setTishi("是否可以叠加使用：");
			xf.setContent("否，不可叠加");
			xfList.add(xf);
		}

		// wifi提供类型
		if ("0".equals(wifi_type)) {
			XiaofeiBean xf = new XiaofeiBean();
			xf.setTishi("商家wifi提供：");
			xf.setContent("无wifi");
			xfList.add(xf);
		} else if ("1".equals(wifi_type)) {
			XiaofeiBean xf = new XiaofeiBean();
			xf.setTishi("商家wifi提供：");
			xf.setContent("提供免费wifi");
			xfList.add(xf);
		} else if ("2".equals(wifi_type)) {
			XiaofeiBean xf = new XiaofeiBean();
			xf.setTishi("商家wifi提供：");
			xf.setContent("提供收费wifi");
			xfList.add(xf);
		}

		// 停车位提供类型
		if ("0".equals(park_rate)) {
			XiaofeiBean xf = new XiaofeiBean();
			xf.setTishi("停车位收费标注：");
			String parkRateContent = noticeObj.optString("parkRateContent");
			// An empty value, the literal "null" or "-1" shows the "free all day" text. Otherwise
			// the value is read as free hours, so "2" means 2 free hours of parking.
			if (!TextUtils.isEmpty(parkRateContent) && !"null".equals(parkRateContent) && !"-1".equals(parkRateContent)) {
				xf.setContent("免费提供" + noticeObj.optString("parkRateContent") + "小时停车");
			} else {
				xf.setContent("全天免费");
			}

			xfList.add(xf);
		} else if ("1".equals(park_rate)) {
			XiaofeiBean xf = new XiaofeiBean();
			xf.setTishi("停车位收费标注：");
			// Code "1" treats parkRateContent as a price per hour. Code "3" shows it as plain
			// text.
			xf.setContent("停车费:" + noticeObj.optString("parkRateContent") + "元/小时");
			xfList.add(xf);
		} else if ("2".equals(park_rate)) {
			XiaofeiBean xf = new XiaofeiBean();
			xf.setTishi("停车位收费标注：");
			xf.setContent("无停车位");
			xfList.add(xf);
		} else if ("3".equals(park_rate)) {
			XiaofeiBean xf = new XiaofeiBean();
			xf.setTishi("停车位收费标注：");
			xf.setContent(noticeObj.optString("parkRateContent"));
			xfList.add(xf);
		}

		// 其他优惠提供类型
		if ("0".equals(other_dis)) {
			XiaofeiBean xf = new XiaofeiBean();
			xf.setTishi("是否有其他优惠：");
			xf.setContent("不提供其他优惠服务");
			xfList.add(xf);
		} else if ("1".equals(other_dis)) {
			XiaofeiBean xf = new XiaofeiBean();
			xf.setTishi("是否有其他优惠：");
			xf.setContent("提供其他优惠服务，详情请进店咨询");
			xfList.add(xf);
		} else if ("2".equals(other_dis)) {
			XiaofeiBean xf = new XiaofeiBean();
			xf.setTishi("是否有其他优惠：");
			xf.setContent(noticeObj.optString("disContent"));
			xfList.add(xf);
		}

		StringBuffer str = new StringBuffer("");
		JSONArray bDetailArr = gObj.optJSONArray("goodsBuyDetailsInfoList");
		// The row is added whenever the array exists, even if it is empty or its contents are
		// blank.
		if (bDetailArr != null) {
			for (int i = 0; i < bDetailArr.length(); i++) {
				JSONObject buyObj = bDetailArr.optJSONObject(i);
				str.append(buyObj.optString("content"));
				if (i < bDetailArr.length() - 1) {
					str.append("\n");
				}
			}
			XiaofeiBean xfBean = new XiaofeiBean();
			xfBean.setTishi("其他须知：");
			xfBean.setContent(str.toString());
			xfList.add(xfBean);
		}
		xfAdapter.notifyDataSetChanged();
		loadingUtil.dismissProgressDialog();
		// Because this runs after all the lists have grown, it returns the page to the top,
		// including after a reload triggered from an other-goods row.
		sv.fullScroll(ScrollView.FOCUS_UP);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the down event of the back key and returns true, so the default back
		// handling does not also run. The result matches the top back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent1 = new Intent();
			intent1.putExtra("isCollect", isCollect+"");
			setResult(RESULT_OK,intent1);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

}
