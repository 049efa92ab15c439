/*
 * Builds the home screen from three independent server requests: a carousel, a housekeeping-goods
 * summary and a paged store list. Each request is tagged with an InternetConfig key (0, 1 or 2),
 * and the single success callback ok and the failure callback err branch on that key, so responses
 * may arrive in any order. Parsed data goes into lists that the pager and two list adapters
 * already hold, so the adapters are notified instead of rebuilt. Pull-to-refresh resets the page
 * and reissues all three requests. Category tiles and list rows open other activities with extras
 * describing what to show.
 */
package com.bm.sdhomemaking.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.sdhomemaking.R;
import com.bm.sdhomemaking.activity.BaojieActivity;
import com.bm.sdhomemaking.activity.FoodActivity;
import com.bm.sdhomemaking.activity.FoodShopActivity;
import com.bm.sdhomemaking.activity.HouseRepairActivity;
import com.bm.sdhomemaking.activity.JiaZhengActivity;
import com.bm.sdhomemaking.activity.ListActivity;
import com.bm.sdhomemaking.activity.PianoActivity;
import com.bm.sdhomemaking.activity.QiyeServiceActivity;
import com.bm.sdhomemaking.activity.SearchActivity;
import com.bm.sdhomemaking.adapter.JZGoodsAdapter;
import com.bm.sdhomemaking.adapter.MainAdapter;
import com.bm.sdhomemaking.bean.GoodsBean;
import com.bm.sdhomemaking.bean.LunboBean;
import com.bm.sdhomemaking.bean.StoreBean;
import com.bm.sdhomemaking.utils.Constants;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.LocationUtils;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;
import com.bm.sdhomemaking.utils.UserUtils;
import com.bm.sdhomemaking.views.MyListView;
import com.bm.sdhomemaking.views.MyViewPager;
import com.bm.sdhomemaking.views.PullToRefreshView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class MainFragment extends Fragment implements View.OnClickListener,
		MainAdapter.MainCallback, PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * The refresh container calls onHeaderRefresh; every response branch and err call
	 * onHeaderRefreshComplete so the header indicator stops.
	 */
	private PullToRefreshView uiRefresh;
	private MyViewPager vpMain;
	/**
	 * Image URLs kept in the same order as lunboList, because both are filled together in
	 * getLunboList and a pager position indexes both.
	 */
	private ArrayList<String> imgLBList;
	private ImageView ivJiazhengImg;
	/**
	 * These tiles are all routed through onClick by view id; tvGetMoreGoods's text also serves as
	 * the expand/collapse state of the housekeeping goods list.
	 */
	private TextView tvJiazheng, tvFood, tvYule, tvPeisong, tvLvyou, tvHotel,
			tvZhuanye, tvEducation, tvOther, tvQiye, tvBaojie, tvFangwu,
			tvYuer, tvBanjia, tvYanglao, tvXiaochi, tvCarService,
			tvGetMoreGoods, tvJiazhengScore;
	/**
	 * Toggle row, shown only when there are more than two housekeeping goods, so onClick can read
	 * indices 0 and 1 safely.
	 */
	private LinearLayout llMoreGoods;
	private RelativeLayout rlTop;
	private MyListView lvMain, lvJzGoods;
	private TextView tvGetMore;
	private RelativeLayout rlSearch;
	private MainAdapter adapter;
	/**
	 * Backing list of adapter; it is mutated in place and never reassigned, because the adapter
	 * keeps this same instance and is only told to refresh.
	 */
	private List<StoreBean> storeList;
	private RatingBar rbScore;
	/**
	 * One dialog covers the three startup requests; whichever response or error arrives first
	 * dismisses it.
	 */
	private LoadingUtil loadingUtil;

	/**
	 * page is the 1-based store-list page sent by initData; it is incremented before a request and
	 * decremented again when that request fails. totalCount is the server's "total", compared with
	 * storeList.size() to decide whether another page exists.
	 */
	private int page = 1, totalCount = 0;

	private List<LunboBean> lunboList;
	private JZGoodsAdapter jzAdapter;
	/**
	 * jzGoodsList is what lvJzGoods shows: either the first two entries of allJzGoodsList or all
	 * of them. allJzGoodsList holds every parsed housekeeping good.
	 */
	private List<GoodsBean> jzGoodsList;
	private List<GoodsBean> allJzGoodsList;

	/**
	 * Must run before setView and before any request, since setView and the response handlers
	 * write into the views found here.
	 */
	private void assignViews(View v) {
		rlSearch = (RelativeLayout) v.findViewById(R.id.rl_search);
		vpMain = (MyViewPager) v.findViewById(R.id.vp_main);
		tvJiazheng = (TextView) v.findViewById(R.id.tv_jiazheng);
		tvFood = (TextView) v.findViewById(R.id.tv_food);
		tvYule = (TextView) v.findViewById(R.id.tv_yule);
		tvPeisong = (TextView) v.findViewById(R.id.tv_peisong);
		tvLvyou = (TextView) v.findViewById(R.id.tv_lvyou);
		tvHotel = (TextView) v.findViewById(R.id.tv_hotel);
		tvZhuanye = (TextView) v.findViewById(R.id.tv_zhuanye);
		tvEducation = (TextView) v.findViewById(R.id.tv_education);
		tvOther = (TextView) v.findViewById(R.id.tv_other);
		tvQiye = (TextView) v.findViewById(R.id.tv_qiye);
		tvBaojie = (TextView) v.findViewById(R.id.tv_baojie);
		tvYanglao = (TextView) v.findViewById(R.id.tv_yanglao);
		tvYuer = (TextView) v.findViewById(R.id.tv_yuer);
		tvFangwu = (TextView) v.findViewById(R.id.tv_fangwu);
		tvBanjia = (TextView) v.findViewById(R.id.tv_banjia);
		tvXiaochi = (TextView) v.findViewById(R.id.tv_xiaochi);
		tvCarService = (TextView) v.findViewById(R.id.tv_car_service);

		rlTop = (RelativeLayout) v.findViewById(R.id.rl_top);
		ivJiazhengImg = (ImageView) v.findViewById(R.id.iv_jiazheng_img);
		rbScore = (RatingBar) v.findViewById(R.id.rb_score);
		tvJiazhengScore = (TextView) v.findViewById(R.id.tv_jiazheng_score);
		lvJzGoods = (MyListView) v.findViewById(R.id.lv_jz_goods);
		llMoreGoods = (LinearLayout) v.findViewById(R.id.ll_more_goods);
		tvGetMoreGoods = (TextView) v.findViewById(R.id.tv_get_more_goods);

		lvMain = (MyListView) v.findViewById(R.id.lv_main);
		tvGetMore = (TextView) v.findViewById(R.id.tv_get_more);

		uiRefresh = (PullToRefreshView) v.findViewById(R.id.ui_refresh);

		tvJiazheng.setOnClickListener(this);
		tvFood.setOnClickListener(this);
		tvYule.setOnClickListener(this);
		tvPeisong.setOnClickListener(this);
		tvLvyou.setOnClickListener(this);
		tvHotel.setOnClickListener(this);
		tvEducation.setOnClickListener(this);
		tvOther.setOnClickListener(this);
		tvQiye.setOnClickListener(this);
		tvBaojie.setOnClickListener(this);
		tvFangwu.setOnClickListener(this);
		tvYuer.setOnClickListener(this);
		tvBanjia.setOnClickListener(this);
		tvYanglao.setOnClickListener(this);
		tvZhuanye.setOnClickListener(this);
		rlSearch.setOnClickListener(this);
		tvXiaochi.setOnClickListener(this);
		tvCarService.setOnClickListener(this);
		tvGetMore.setOnClickListener(this);
		llMoreGoods.setOnClickListener(this);
		rlTop.setOnClickListener(this);

		// Clears focusability on both embedded lists.
		lvMain.setFocusable(false);
		lvJzGoods.setFocusable(false);

		uiRefresh.setOnHeaderRefreshListener(this);

		// Depends on ivJiazhengImg having been found above.
		setView();
	}

	/**
	 * The lists and adapters are created before the three requests go out, because the response
	 * handlers write into them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_main, container, false);

		loadingUtil = new LoadingUtil();
		assignViews(v);

		imgLBList = new ArrayList<>();

		lunboList = new ArrayList<>();

		storeList = new ArrayList<>();
		adapter = new MainAdapter(getActivity(), storeList, this);
		lvMain.setAdapter(adapter);

		jzGoodsList = new ArrayList<>();
		allJzGoodsList = new ArrayList<>();
		jzAdapter = new JZGoodsAdapter(getActivity(), jzGoodsList);
		lvJzGoods.setAdapter(jzAdapter);
		// orderType is set by getJzData: "0" for appointment goods opens HouseRepairActivity with
		// the trimmed serviceType, "1" for consumable goods opens BaojieActivity. Any other value
		// leaves intent null, and the tap does nothing. position indexes jzGoodsList because that
		// is the list the adapter is bound to.
		lvJzGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = null;
				String orderType = jzGoodsList.get(position).getOrderType();
				if ("0".equals(orderType)) {
					intent = new Intent(getActivity(),
							HouseRepairActivity.class);
					intent.putExtra("type",
							jzGoodsList.get(position).getServiceType().trim());
					intent.putExtra("name", jzGoodsList.get(position)
							.getGoodsName());
				} else if ("1".equals(orderType)) {
					intent = new Intent(getActivity(), BaojieActivity.class);
					intent.putExtra("name", jzGoodsList.get(position)
							.getGoodsName());
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
		});

		loadingUtil.showProgressDialog(getActivity());

		// The three calls only send requests; results come back through ok or err keyed 0, 2 and 1
		// respectively.
		initLunbo();
		initJZData();
		initData();

		lvMainListener();
		return v;
	}

	/**
	 * Requests every housekeeping good in a single page by using page 1 with a very large page
	 * size; the request is keyed 2. The parameters travel as one JSON string in the "json" form
	 * field.
	 */
	private void initJZData() {
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		Map<String, String> map = new ArrayMap<>();
		map.put("page", "1");
		map.put("pagesize", "10000000");

		params.put("json", Tools.mapToJsonStr(map));

		InternetConfig config = new InternetConfig();
		config.setKey(2);
		FastHttpHander
				.ajax(Constants.BASE_URL + "/userPortBusiness/getConsumeGoods",
						params, config, this);
	}

	/**
	 * 初始化轮播图
	 */
	private void initLunbo() {
		// The cast requires the pager's parent to be a LinearLayout. Height is 9/16 of screen
		// width with integer division, e.g. 1080 * 9 / 16 = 607.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vpMain
				.getLayoutParams();
		params.height = Constants.SCREEN_WIDTH * 9 / 16;
		vpMain.setLayoutParams(params);

		// Key 0; this request sends no parameters.
		InternetConfig config = new InternetConfig();
		config.setKey(0);
		FastHttpHander.ajax(
				Constants.BASE_URL + "/userPortBusiness/getCarouselPC",
				config, this);
	}

	/**
	 * Key 1; fetches ten stores for the current page, identified by the stored user's id.
	 */
	private void initData() {
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		Map<String, String> map = new ArrayMap<>();
		map.put("userId", UserUtils.getUserInfo(getActivity()).getUserId());
		map.put("page", page + "");
		map.put("pagesize", "10");

		params.put("json", Tools.mapToJsonStr(map));

		InternetConfig config = new InternetConfig();
		config.setKey(1);
		FastHttpHander.ajax(
				Constants.BASE_URL + "/userPortBusiness/getBusinessGoodsInfo",
				params, config, this);
	}

	/**
	 * Callback from MainAdapter: the expand flag is stored on the bean, and the adapter redraws
	 * its rows from the beans when notified.
	 */
	@Override
	public void showAll(int position, boolean isShowAll) {
		storeList.get(position).setIsShowAll(isShowAll);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// rl_top and tv_jiazheng both open JiaZhengActivity. ListActivity targets get tag "list",
		// a top-level type and sometimes a typeDetail subcategory.
		switch (v.getId()) {
		case R.id.rl_top: // 进家政列表
			Intent intent = new Intent(getActivity(), JiaZhengActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_search: // 搜索
			intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_jiazheng: // 家政服务
			intent = new Intent(getActivity(), JiaZhengActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_food: // 餐饮美食
			intent = new Intent(getActivity(), ListActivity.class);
			intent.putExtra("tag", "list");
			intent.putExtra("type", "美食");
			startActivity(intent);
			break;
		case R.id.tv_yule: // 娱乐休闲
			intent = new Intent(getActivity(), ListActivity.class);
			intent.putExtra("tag", "list");
			intent.putExtra("type", "娱乐休闲");
			startActivity(intent);
			break;
		case R.id.tv_peisong: // 生活配送
			intent = new Intent(getActivity(), ListActivity.class);
			intent.putExtra("tag", "list");
			intent.putExtra("type", "生活服务");
			intent.putExtra("typeDetail", "生活配送");
			startActivity(intent);
			break;
		case R.id.tv_lvyou: // 旅游出行
			intent = new Intent(getActivity(), ListActivity.class);
			intent.putExtra("tag", "list");
			intent.putExtra("type", "旅游");
			startActivity(intent);
			break;
		case R.id.tv_hotel: // 酒店
			intent = new Intent(getActivity(), ListActivity.class);
			intent.putExtra("tag", "list");
			intent.putExtra("type", "酒店");
			startActivity(intent);
			break;
		case R.id.tv_zhuanye: // 专业服务
			intent = new Intent(getActivity(), ListActivity.class);
			intent.putExtra("tag", "list");
			intent.putExtra("type", "专业服务");
			startActivity(intent);
			break;
		case R.id.tv_education: // 教育培训
			intent = new Intent(getActivity(), ListActivity.class);
			intent.putExtra("tag", "list");
			intent.putExtra("type", "教育培训");
			startActivity(intent);
			break;
		case R.id.tv_other:
			intent = new Intent(getActivity(), ListActivity.class);
			intent.putExtra("tag", "list");
			intent.putExtra("type", "其他");
			startActivity(intent);
			break;

		case R.id.tv_qiye: // 企业服务
			intent = new Intent(getActivity(), QiyeServiceActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_baojie: // 日常保洁
			intent = new Intent(getActivity(), BaojieActivity.class);
			intent.putExtra("name", "日常保洁");
			startActivity(intent);
			break;
		// The eldercare and nanny tiles both send type "2", and house repair sends "4", to the
		// same HouseRepairActivity.
		case R.id.tv_yanglao: // 居家养老
			intent = new Intent(getActivity(), HouseRepairActivity.class);
			intent.putExtra("name", "居家养老");
			intent.putExtra("type", "2");
			startActivity(intent);
			break;
		case R.id.tv_yuer: // 育儿嫂
			intent = new Intent(getActivity(), HouseRepairActivity.class);
			intent.putExtra("name", "育儿嫂");
			intent.putExtra("type", "2");
			startActivity(intent);
			break;
		case R.id.tv_fangwu: // 房屋修缮
			intent = new Intent(getActivity(), HouseRepairActivity.class);
			intent.putExtra("name", "房屋修缮");
			intent.putExtra("type", "4");
			startActivity(intent);
			break;
		case R.id.tv_banjia: // 一站式搬家
			intent = new Intent(getActivity(), BaojieActivity.class);
			intent.putExtra("name", "一站式搬家");
			startActivity(intent);
			break;
		case R.id.tv_xiaochi: // 小吃/快餐
			intent = new Intent(getActivity(), ListActivity.class);
			intent.putExtra("tag", "list");
			intent.putExtra("type", "美食");
			intent.putExtra("typeDetail", "小吃/快餐");
			startActivity(intent);
			break;
		case R.id.tv_car_service: // 汽车服务
			intent = new Intent(getActivity(), ListActivity.class);
			intent.putExtra("tag", "list");
			intent.putExtra("type", "生活服务");
			intent.putExtra("typeDetail", "汽车服务");
			startActivity(intent);
			break;
		// The label text decides the direction. When it reads the "hide" text, the list collapses
		// to the first two goods and the label shows the hidden count; e.g. with 5 goods it
		// becomes "显示其他3个商品". Otherwise the full list is shown and the label switches to the hide
		// text with the up arrow.
		case R.id.ll_more_goods: // 隐藏或显示其他商品
			jzGoodsList.clear();
			if ("隐藏其他商品".equals(tvGetMoreGoods.getText().toString())) {
				jzGoodsList.add(allJzGoodsList.get(0));
				jzGoodsList.add(allJzGoodsList.get(1));
				tvGetMoreGoods.setText("显示其他"
						+ (allJzGoodsList.size() - 2) + "个商品");
				tvGetMoreGoods.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.more_pingjia, 0);
			} else {
				jzGoodsList.addAll(allJzGoodsList);
				tvGetMoreGoods.setText("隐藏其他商品");
				tvGetMoreGoods.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.more_pingjia_up, 0);
			}
			jzAdapter.notifyDataSetChanged();

			break;
		// With 10 stores loaded and total 23, page goes from 1 to 2 and the next ten are appended
		// by getStores. If that request fails, ok or err undo the increment.
		case R.id.tv_get_more: // 查看更多
			if (storeList.size() < totalCount) {
				page++;
				loadingUtil.showProgressDialog(getActivity());
				initData();
			} else {
				ToastUtil.showToast(getActivity(), "暂无更多商家");
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 主页列表监听事件
	 */
	private void lvMainListener() {
		// Stores whose trimmed storeType equals "教育培训" open PianoActivity; all others open
		// FoodShopActivity. Both receive the store id.
		lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if ("教育培训".equals(storeList.get(position).getStoreType()
						.trim())) {
					Intent intent = new Intent(getActivity(),
							PianoActivity.class);
					intent.putExtra("storeId", storeList.get(position).getId());
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							FoodShopActivity.class);
					intent.putExtra("storeId", storeList.get(position).getId());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 轮播图点击事件
	 */
	private MyViewPager.ImageCycleViewListener mAdCycleViewListener = new MyViewPager.ImageCycleViewListener() {

		// position indexes lunboList, which is aligned with the URLs given to the pager. Type "0"
		// opens FoodActivity with goodsId, "1" opens BaojieActivity, and any other value opens
		// HouseRepairActivity; the last two pass relationId as the "name" extra.
		@Override
		public void onImageClick(int position, View imageView) {
			if ("0".equals(lunboList.get(position).getType())) {// 美食
				Intent intent = new Intent(getActivity(), FoodActivity.class);
				intent.putExtra("goodsId", lunboList.get(position).getGoodsId());
				startActivity(intent);
			} else if ("1".equals(lunboList.get(position).getType())) {// 保洁
				Intent intent = new Intent(getActivity(), BaojieActivity.class);
				intent.putExtra("name", lunboList.get(position).getRelationId());
				startActivity(intent);
			} else {// 房屋修缮
				Intent intent = new Intent(getActivity(),
						HouseRepairActivity.class);
				intent.putExtra("name", lunboList.get(position).getRelationId());
				startActivity(intent);
			}
		}

		// The server gives relative image paths, so IMAGE_PREFIX is prepended. Placeholder and
		// error drawables cover loading and failed loads.
		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			Glide.with(getActivity()).load(Constants.IMAGE_PREFIX + imageURL)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.loading_on_img)
					.error(R.drawable.loading_fail_img).into(imageView);
		}
	};

	/**
	 * Success handler invoked by FastHttpHander through the annotation. The key set on the
	 * request's InternetConfig picks the branch, and status "0" means success; any other status
	 * shows the server's msg. Unparseable JSON only dismisses the dialog and logs the stack trace.
	 */
	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");
			String msg = jsonObj.optString("msg");
			switch (entry.getKey()) {
			case 0: // 获取轮播图
				uiRefresh.onHeaderRefreshComplete();
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {

					JSONArray array = jsonObj.optJSONArray("data");
					getLunboList(array);
				} else {
					ToastUtil.showToast(getActivity(), msg);
				}
				break;
			case 1: // 获取所有店铺信息
				uiRefresh.onHeaderRefreshComplete();
				loadingUtil.dismissProgressDialog();
				// total is read only when the page has rows. An empty result still reaches
				// getStores, which clears the list when page is 1.
				if ("0".equals(status)) {
					JSONArray array = jsonObj.optJSONArray("data");
					int length = array.length();
					if (length > 0) {
						String count = jsonObj.optString("total");
						totalCount = Integer.parseInt(count);
					} else {
						ToastUtil.showToast(getActivity(), "无商家信息");
					}
					getStores(array);

				} else {
					// Undoes the increment from the load-more tap, so the next tap asks for the
					// same page again.
					if (page > 1) {
						page--;
					}
					ToastUtil.showToast(getActivity(), msg);
				}
				break;
			case 2:
				// Response to initJZData.
				uiRefresh.onHeaderRefreshComplete();
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					JSONObject obj = jsonObj.optJSONObject("data");
					getJzData(obj);
				} else {
					ToastUtil.showToast(getActivity(), msg);
				}

				break;
			default:
				break;
			}
		} catch (JSONException e) {
			loadingUtil.dismissProgressDialog();
			e.printStackTrace();
		}
	}

	/**
	 * 解析家政数据
	 */
	private void getJzData(JSONObject data) {
		// Rebuilds the housekeeping section from scratch. Appointment goods are added first with
		// orderType "0", then consumable goods with orderType "1". A blank price or count becomes
		// "0". A blank "point" shows "暂无评分", otherwise e.g. "4.5分".
		allJzGoodsList.clear();
		jzGoodsList.clear();
		JSONObject picObj = data.optJSONObject("picture");
		String score = picObj.optString("point");
		if (Tools.isNull(score)) {
			tvJiazhengScore.setText("暂无评分");
		} else {
			tvJiazhengScore.setText(score + "分");
		}
		Glide.with(getActivity())
				.load(Constants.IMAGE_PREFIX + picObj.optString("pic"))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.loading_on_img)
				.error(R.drawable.loading_fail_img).into(ivJiazhengImg);

		JSONArray yuyueArray = data.optJSONArray("orderedGoodsReturnList");
		if (null != yuyueArray && yuyueArray.length() > 0) {
			for (int i = 0; i < yuyueArray.length(); i++) {
				JSONObject obj = yuyueArray.optJSONObject(i);

				GoodsBean goods = new GoodsBean();
				goods.setGoodsName(obj.optString("serviceName"));
				goods.setSalePrice(Tools.isNull(obj.optString("startPrice")) ? "0"
						: obj.optString("startPrice"));
				goods.setSaleCount(Tools.isNull(obj.optString("ordereNumber")) ? "0"
						: obj.optString("ordereNumber"));

				goods.setServiceType(obj.optString("serviceType"));
				goods.setOrderType("0");
				allJzGoodsList.add(goods);
			}
		}
		// Consumable goods read unitPrice and serviceNumber, whereas appointment goods read
		// startPrice and ordereNumber.
		JSONArray orderArray = data.optJSONArray("consumeGoodsReturnList");
		if (orderArray != null && orderArray.length() > 0) {
			for (int i = 0; i < orderArray.length(); i++) {
				JSONObject obj = orderArray.optJSONObject(i);
				GoodsBean goods = new GoodsBean();
				goods.setGoodsName(obj.optString("serviceName"));
				goods.setSalePrice(Tools.isNull(obj.optString("unitPrice")) ? "0"
						: obj.optString("unitPrice"));
				goods.setSaleCount(Tools.isNull(obj.optString("serviceNumber")) ? "0"
						: obj.optString("serviceNumber"));
				goods.setOrderType("1");
				goods.setServiceType(obj.optString("serviceType"));
				allJzGoodsList.add(goods);
			}
		}

		// With more than two goods, only the first two are shown and the row offers the rest; e.g.
		// 7 goods gives "显示其他5个商品". With two or fewer, everything is shown and the row is hidden.
		// The label text set here is what the ll_more_goods click reads as its collapsed state.
		jzGoodsList.clear();
		if (allJzGoodsList.size() > 2) {
			jzGoodsList.add(allJzGoodsList.get(0));
			jzGoodsList.add(allJzGoodsList.get(1));
			llMoreGoods.setVisibility(View.VISIBLE);
			tvGetMoreGoods.setText("显示其他" + (allJzGoodsList.size() - 2) + "个商品");
		} else {
			jzGoodsList.addAll(allJzGoodsList);
			llMoreGoods.setVisibility(View.GONE);
		}

		jzAdapter.notifyDataSetChanged();
	}

	/**
	 * 解析商家信息
	 */
	private void getStores(JSONArray array) {
		// 第一页时重新加载列表
		if (page == 1) {
			storeList.clear();
		}
		if (array != null && array.length() > 0) {

			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				StoreBean bean = new StoreBean();
				bean.setId(obj.optString("id"));
				bean.setImage(obj.optString("imgUrl"));
				bean.setStoreName(obj.optString("companyName"));
				bean.setIsShowAll(false);
				bean.setStoreType(obj.optString("servletType"));
				// addressXY is split on a comma, and the second part then the first part are
				// passed to getDistance. A blank value shows "未知".
				String position = obj.optString("addressXY");
				if (Tools.isNull(position)) {
					bean.setDistance("未知");
				} else {
					String[] ltn = position.split(",");
					String dis = LocationUtils.getDistance(getActivity(),
							ltn[1], ltn[0]);

					bean.setDistance(dis);
				}

				// Both a blank score and "0.0" are shown as "暂无评分".
				String score = obj.optString("businessevaluate");
				if (Tools.isNull(score)) {
					bean.setScore("暂无评分");
				} else if ("0.0".equals(score)) {
					bean.setScore("暂无评分");
				} else {
					bean.setScore(score);
				}
				List<GoodsBean> goodsList = new ArrayList<>();
				JSONArray goodsArray = obj.optJSONArray("goodsList");
				// goodsList is always set, possibly empty, and hasGoods records whether it has
				// entries.
				if (null != goodsArray && goodsArray.length() != 0) {
					bean.setHasGoods(true);
					for (int j = 0; j < goodsArray.length(); j++) {
						JSONObject gObj = goodsArray.optJSONObject(j);
						GoodsBean goods = new GoodsBean();
						goods.setGoodSId(gObj.optString("id"));
						goods.setGoodsName(gObj.optString("goodsName"));
						goods.setSalePrice(Tools.isNull(gObj.optString("price")) ? "0"
								: gObj.optString("price"));
						goods.setOldPrice(Tools.isNull(gObj
								.optString("originalPrice")) ? "0" : gObj
								.optString("originalPrice"));
						goods.setSaleCount(Tools.isNull(gObj
								.optString("consumenum")) ? "0" : gObj
								.optString("consumenum"));
						goodsList.add(goods);
					}
				} else {
					bean.setHasGoods(false);
				}

				bean.setGoodsList(goodsList);
				storeList.add(bean);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 解析轮播图数据
	 */
	private void getLunboList(JSONArray array) {
		imgLBList.clear();
		lunboList.clear();

		if (null != array && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if ("1".equals(obj.optString("status"))) {
					LunboBean bean = new LunboBean();
					bean.setId(obj.optString("id"));
					bean.setImageUrl(obj.optString("imgUrl"));
					bean.setGoodsId(obj.optString("goodsId"));
					bean.setType(obj.optString("relationType"));
					bean.setRelationId(obj.optString("relationId"));
					lunboList.add(bean);
					imgLBList.add(obj.optString("imgUrl"));
				}
			}

			if (imgLBList.size() > 1) {
				vpMain.setIsManualLoop(true);
				vpMain.setIsZidongLunbo(true);
			}
		}
		vpMain.setImageResources(imgLBList, mAdCycleViewListener);
	}

	/**
	 * Failure handler for all three requests. Only the store-list request (key 1) adjusts paging,
	 * undoing a load-more increment.
	 */
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		uiRefresh.onHeaderRefreshComplete();
		loadingUtil.dismissProgressDialog();
		if (entry.getKey() == 1 && page > 1) {
			page--;
		}
		ToastUtil.showToast(getActivity(), R.string.error_text);
	}

	private int len = 0;

	/**
	 * Resetting page to 1 makes getStores clear the store list. No dialog is shown here; the pull
	 * header is the indicator, and each response completes it.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		initLunbo();
		initJZData();
		initData();
	}

	// 设置控件大小
	private void setView() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivJiazhengImg.getLayoutParams();
		params.height = (Constants.SCREEN_WIDTH * 9 / 16);
		ivJiazhengImg.setLayoutParams(params);
	}
}
