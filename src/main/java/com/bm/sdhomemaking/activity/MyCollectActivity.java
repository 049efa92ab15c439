/*
 * Shows the signed-in user's favorites as two paged lists, goods and stores, under a header with
 * the user's avatar and nickname. onCreate builds the views and adapters and asks for the first
 * goods page. getGoods and getShop post a request tagged with key 0 or 1, and ok or err use that
 * key to route the reply; on success ok passes the data to initGoods or initStores, which append
 * rows and refresh the matching adapter. clickType records the visible tab and decides which list
 * onFooterRefresh pages, with a separate page number and total kept for each tab. Screens opened
 * for a result report back through onActivityResult, which drops a row that is no longer a
 * favorite and lowers the shown count.
 */
package com.bm.sdhomemaking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.sdhomemaking.R;
import com.bm.sdhomemaking.adapter.CollectGoodsListAdapter;
import com.bm.sdhomemaking.adapter.CollectStoreListAdapter;
import com.bm.sdhomemaking.bean.GoodsBean;
import com.bm.sdhomemaking.bean.StoreBean;
import com.bm.sdhomemaking.bean.UserBean;
import com.bm.sdhomemaking.utils.CircleTransform;
import com.bm.sdhomemaking.utils.Constants;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.LocationUtils;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;
import com.bm.sdhomemaking.utils.UserUtils;
import com.bm.sdhomemaking.views.MyListView;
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

/**收藏界面
 * 
 */
public class MyCollectActivity extends AppCompatActivity implements View.OnClickListener, 
	PullToRefreshView.OnFooterRefreshListener, CollectGoodsListAdapter.GoodsCollectCallback{
	/**
	 * Pull-up container around both lists; its footer callback, onFooterRefresh, drives paging.
	 */
	private PullToRefreshView lvCollectMore;
	private ImageView ivCollectTop,ivUserImg,ivTopBack;
	private TextView tvNickname, tvCollectNum, tvGoods, tvStore;
	private MyListView lvCollectGoods, lvCollectStore; //数据展示的两个ListView
	
	/**
	 * Each goods entry built by initGoods for types 0, 1 and 2 is a StoreBean wrapping a one-item
	 * GoodsBean list.
	 */
	private List<StoreBean> goodsList;//存放所有商品的集合
	private List<StoreBean> storeList;//存放所有店铺的集合
	/**
	 * Built with this activity as its GoodsCollectCallback, so taps on goods rows reach
	 * toGoodsDetail.
	 */
	private CollectGoodsListAdapter gAdapter;
	private CollectStoreListAdapter sAdapter;
	private LoadingUtil loadingUtil;
	
	//page用户请求数据翻页
	private int goodsPage = 1, storePage = 1;
	
	//服务端总条数，用于上拉加载，当前集合大小小于总条数则会再次加载
	private int goodsCount = 0, storeCount = 0;

	//用于标记当前showList，值为“goods”、“store” 
	private String clickType = "goods";

	//记录点击的position
	private int goodsClickPosition = -1;
	private int storeClickPosition = -1;

	//findviewbyid，regist callback
	private void assignViews() {
		lvCollectMore = (PullToRefreshView) findViewById(R.id.lv_collect_more);
		ivCollectTop = (ImageView) findViewById(R.id.iv_collect_top);
		ivUserImg = (ImageView) findViewById(R.id.iv_user_img);
		tvNickname = (TextView) findViewById(R.id.tv_nickname);
		tvCollectNum = (TextView) findViewById(R.id.tv_collect_num);

		tvGoods = (TextView) findViewById(R.id.tv_goods);
		tvStore = (TextView) findViewById(R.id.tv_store);
		lvCollectGoods = (MyListView) findViewById(R.id.lv_collect_goods);
		lvCollectStore = (MyListView) findViewById(R.id.lv_collect_store);
		
		ivTopBack=(ImageView) findViewById(R.id.iv_top_back);
		
		lvCollectMore.setOnFooterRefreshListener(this);
		ivTopBack.setOnClickListener(this);
		tvGoods.setOnClickListener(this);
		tvStore.setOnClickListener(this);
		
		//使listview跟随着一起进行滚动，而不是独自滚动
		lvCollectGoods.setFocusable(false);
		lvCollectStore.setFocusable(false);
		
		//设置上方栏的高度
		setView();
		//设置上方栏的内容值
		UserBean user=UserUtils.getUserInfo(getApplicationContext());
		//加载头像
		String img;
		// Avatar paths containing "http" are used as they are; any other path gets
		// Constants.IMAGE_PREFIX in front.
		if(user.getAvatar().contains("http")){
			img=user.getAvatar();
		}else{
			img=Constants.IMAGE_PREFIX+user.getAvatar();
		}
		Glide.with(MyCollectActivity.this)
				//加载图片路径
				.load(img) 
				//让Glide既缓存全尺寸又缓存其他尺寸
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.loading_on_img_r)
				.error(R.drawable.loading_fail_img_r)
				//将图片先转换为圆形
				.transform(new CircleTransform(this))  
				.into(ivUserImg);
		//昵称
		tvNickname.setText(user.getNickname());
	}

	//初始化adapter和监听，默认请求商品数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_collect);
		loadingUtil=new LoadingUtil();
		//寻找所有的view
		assignViews();
		// The activity changes these lists in place and then calls notifyDataSetChanged on the
		// adapters that were given them.
		goodsList = new ArrayList<StoreBean>();
		storeList = new ArrayList<StoreBean>();
		gAdapter = new CollectGoodsListAdapter(MyCollectActivity.this, goodsList, this);
		sAdapter = new CollectStoreListAdapter(MyCollectActivity.this, storeList);
		lvCollectGoods.setAdapter(gAdapter);
		lvCollectStore.setAdapter(sAdapter);
		//初始化监听器
		lvListener();

		//立刻获得商品
		getGoods();
	}

	//listview各个listener设置
	private void lvListener() {
		lvCollectGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
		
		// Store taps open FoodShopActivity with request code 1110, so onActivityResult can match
		// the reply to this list.
		lvCollectStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//记录本次点击的位置
				storeClickPosition = position;
				Intent intent=new Intent(getApplicationContext(),FoodShopActivity.class);
				intent.putExtra("storeId", storeList.get(position).getId());//店铺的ID号
				MyCollectActivity.this.startActivityForResult(intent, 1110);
			}
		});
	}
	
	//获取商品
	private void getGoods() {
		// The dialog stays up until ok or err dismisses it.
		loadingUtil.showProgressDialog(MyCollectActivity.this);
		// The body is a single form field, "json", holding the JSON text of userId, page and
		// pagesize; for example, the second pull sends page 2 with 10 per page.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		Map<String, String> map = new ArrayMap<>();
		map.put("userId", UserUtils.getUserInfo(getApplicationContext()).getUserId());
		map.put("page", goodsPage + "");
		map.put("pagesize", "10");
		params.put("json", Tools.mapToJsonStr(map));
		InternetConfig config = new InternetConfig();
		// Key 0 marks this as a goods reply for ok and err.
		config.setKey(0);
		// Passing this activity lets the library deliver the response to the annotated ok and err
		// methods.
		FastHttpHander.ajax(Constants.BASE_URL + "/userPortBusiness/getGoodsInfo", params, config, this);
	}

	//获取商店
	private void getShop() {
		loadingUtil.showProgressDialog(MyCollectActivity.this);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		Map<String, String> map = new ArrayMap<>();
		map.put("userId", UserUtils.getUserInfo(getApplicationContext()).getUserId());
		map.put("page", storePage + "");
		map.put("pagesize", "10");
		params.put("json", Tools.mapToJsonStr(map));
		InternetConfig config = new InternetConfig();
		// Key 1 marks this as a store reply for ok and err.
		config.setKey(1);
		FastHttpHander.ajax(Constants.BASE_URL + "/userPortBusiness/getBusinessInfo", params, config, this);	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_top_back:
				this.finish();
				break;
			//商品
			case R.id.tv_goods:
				//如果当前listview的内容显示的是店铺的数据
				if(!"goods".equals(clickType)){
					// setTabView hides both lists and greys both tabs first, so only the chosen
					// tab ends up highlighted and only its list shown.
					setTabView();
					tvGoods.setTextColor(getResources().getColor(R.color.color_white));
					tvGoods.setBackgroundResource(R.drawable.red_kuang);
					clickType = "goods";
					lvCollectGoods.setVisibility(View.VISIBLE);
					//将数组清空
					goodsList.clear();
					goodsPage = 1;
					getGoods();
				}
				break;
			//店铺
			case R.id.tv_store:
				//如果当前listview的内容显示的是商品的数据
				if(!"store".equals(clickType)){
					setTabView();
					tvStore.setTextColor(getResources().getColor(R.color.color_white));
					tvStore.setBackgroundResource(R.drawable.red_kuang);
					clickType = "store";
					lvCollectStore.setVisibility(View.VISIBLE);
					storeList.clear();
					storePage = 1;
					getShop();
				}
				break;
		}
	}
	
	//重置所有的listview为隐藏状态，重置所有导航条的tab
	private void setTabView(){
		//设置全部的listview为隐藏
		lvCollectGoods.setVisibility(View.GONE);
		lvCollectStore.setVisibility(View.GONE);
		//设置全部的tab至初始化状态
		tvGoods.setTextColor(getResources().getColor(R.color.text_gray));
		tvGoods.setBackgroundColor(getResources().getColor(R.color.text_touming));
		tvStore.setTextColor(getResources().getColor(R.color.text_gray));
		tvStore.setBackgroundColor(getResources().getColor(R.color.text_touming));
	}

	//设置高度
	private void setView() {
		RelativeLayout.LayoutParams ivCollectTopLP=(RelativeLayout.LayoutParams) ivCollectTop.getLayoutParams();
		// Header height is 17/32 of the screen width; a 1080-pixel-wide screen gives 17*1080/32 =
		// 573 pixels after integer division.
		ivCollectTopLP.height=17*Constants.SCREEN_WIDTH/32;
		ivCollectTop.setLayoutParams(ivCollectTopLP);
		RelativeLayout.LayoutParams ivUserImgLP=(RelativeLayout.LayoutParams) ivUserImg.getLayoutParams();
		// The avatar's top margin is the header height minus 50dp, so the avatar overlaps the
		// lower edge of the header; with a 573-pixel header and 50dp equal to 150 pixels, the
		// margin is 423.
		ivUserImgLP.setMargins(0,17*Constants.SCREEN_WIDTH/32-Tools.DPtoPX(50, getApplicationContext()), 0, 0);
		ivUserImg.setLayoutParams(ivUserImgLP);//头像上边距：顶部栏高度减50dp
	}

	//网络请求返回，key为0表示商品请求，为1表示店铺请求
	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		// A status of "0" means success; any other status shows the server's msg as a toast.
		String JSONString = entry.getContentAsString();
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");
			String msg = jsonObj.optString("msg");
			// Each branch closes the footer and the dialog before it checks the status, so both
			// close whether the reply succeeds or fails.
			switch (entry.getKey()) {
			case 0:
				lvCollectMore.onFooterRefreshComplete();
				loadingUtil.dismissProgressDialog();
				//请求成功
				if ("0".equals(status)) {
					goodsCount = Integer.parseInt(jsonObj.optString("total")
							.trim());// 获取服务器端的总数
					// This label is read back as the current count in onActivityResult.
					tvCollectNum.setText(goodsCount + "");// 商品收藏数
					
					//获取数组，用于解析数据处理
					JSONArray array = jsonObj.optJSONArray("data");
					initGoods(array);
				} else {// 请求失败的错误
					ToastUtil.showToast(getApplicationContext(), msg);
				}
				break;
			case 1:
				lvCollectMore.onFooterRefreshComplete();
				loadingUtil.dismissProgressDialog();
				//请求成功
				if ("0".equals(status)) {		
					storeCount = Integer.parseInt(jsonObj.optString("total").trim());
					tvCollectNum.setText(storeCount + "");
					
					JSONArray array = jsonObj.optJSONArray("data");
					initStores(array);
				} else {
					ToastUtil.showToast(getApplicationContext(), msg);
				}
				break;
			}
		} catch (JSONException e) {
			// On a parse error the dialog and the footer are closed and the rows already loaded stay
			// in the list.
			lvCollectMore.onFooterRefreshComplete();
			loadingUtil.dismissProgressDialog();
			e.printStackTrace();
		}
	}

	//初始化商品
	private void initGoods(JSONArray array) {
		// A null or empty array adds no rows, but the adapter is still notified.
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				// type chooses the nested object that is read: "0" reads userBusinessBasicInfo and
				// goods, "1" reads consumeGoods, and "2" reads orderedGoods; any other type adds a
				// StoreBean with no fields set.
				String type= obj.optString("type");
				//用于商品表的对象
				StoreBean store=new StoreBean();
				if("0".equals(type)){
					//商家获取信息 
					JSONObject storeObj=obj.optJSONObject("userBusinessBasicInfo");
					store.setStoreName(storeObj.optString("companyName"));
					store.setImage(obj.optString("goodsImg"));	
					//将type记录，以便之后的跳转使用
					store.setStoreType(obj.optString("type"));
					//设置距离
					String position=storeObj.optString("addressXY");//经纬度
					if(Tools.isNull(position)){
						store.setDistance("未知");
					}else{
						// addressXY is split on the comma and its second part is passed first; for
						// "117.0,36.6", getDistance receives "36.6" and then "117.0".
						String[] ltn = position.split(",");
						String dis = LocationUtils.getDistance(getApplicationContext(), ltn[1], ltn[0]);
						store.setDistance(dis);
					}
					
					//商家中的商品集合
					List<GoodsBean> list = new ArrayList<GoodsBean>();//商品类
					JSONObject goodsObj=obj.optJSONObject("goods");
					GoodsBean goods=new GoodsBean();
					goods.setGoodSId(goodsObj.optString("id"));//id号
					goods.setGoodsName(goodsObj.optString("goodsName"));
					
					goods.setServiceType(obj.optString("type"));//设置服务的类型
					goods.setShopName(storeObj.optString("companyName"));
					// An empty original price or sale price is stored as "0".
					goods.setOldPrice(Tools.isNull(goodsObj.optString("originalPrice")) ? "0" :
						goodsObj.optString("originalPrice"));
					goods.setSalePrice(Tools.isNull(goodsObj.optString("price")) ? "0" :
						goodsObj.optString("price"));
					list.add(goods);
					store.setGoodsList(list);
				}else if("2".equals(type)){
					//预约并设置相关信息
					JSONObject orderedGoods=obj.optJSONObject("orderedGoods");
					store.setStoreType(obj.optString("type"));
					// Types 1 and 2 get the fixed store name, use startPrice as the sale price,
					// and carry no goods id, which is why toGoodsDetail opens them by name.
					store.setStoreName("平台自营");
					store.setImage(obj.optString("goodsImg"));
					//商品
					GoodsBean goods=new GoodsBean();
					goods.setGoodsName(orderedGoods.optString("serviceName"));
					goods.setSalePrice(orderedGoods.optString("startPrice"));
					goods.setServiceType(obj.optString("type"));
					List<GoodsBean> list = new ArrayList<GoodsBean>();
					list.add(goods);
					store.setGoodsList(list);
				}else if("1".equals(type)){
					//保洁并设置相关信息
					JSONObject orderedGoods=obj.optJSONObject("consumeGoods");
					store.setStoreType(obj.optString("type"));
					store.setStoreName("平台自营");
					store.setImage(obj.optString("goodsImg"));
					//商品
					GoodsBean goods=new GoodsBean();
					goods.setGoodsName(orderedGoods.optString("serviceName"));
					goods.setSalePrice(orderedGoods.optString("startPrice"));
					goods.setServiceType(obj.optString("type"));
					List<GoodsBean> list = new ArrayList<GoodsBean>();
					list.add(goods);
					store.setGoodsList(list);
				}
				goodsList.add(store);
			}
		}
		gAdapter.notifyDataSetChanged();
	}

	//初始化商家
	private void initStores(JSONArray array) {
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				StoreBean store=new StoreBean();
				// The id is later sent as the storeId extra when the row is tapped.
				store.setId(obj.optString("id"));
				store.setStoreName(obj.optString("companyName"));//商家名字
				store.setScore(obj.optString("businessevaluate"));//商家评分
				store.setImage(obj.optString("imgUrl"));//商家图片
				// Unlike goods rows, store rows take their type from "servletType".
				store.setStoreType(obj.optString("servletType"));//商家类型
				String position=obj.optString("addressXY");//经纬度
				if(Tools.isNull(position)){
					store.setDistance("未知");
				}else{
					String[] ltn = position.split(",");
					String dis = LocationUtils.getDistance(getApplicationContext(), ltn[1], ltn[0]);
					store.setDistance(dis);
				}
				storeList.add(store);
			}
		}
		sAdapter.notifyDataSetChanged();
	}

	//网络请求err函数
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		// Both request keys share this handler: it closes the footer, steps the failed tab's page
		// back so the next pull asks for it again, and shows a generic message.
		lvCollectMore.onFooterRefreshComplete();
		// The page is only decremented while it is above 1, so it never drops below 1; for
		// example, a failed pull of page 3 sets the counter back to 2 for the next pull.
		if (entry.getKey() == 0 && goodsPage > 1) {
			goodsPage--;
		} else if (entry.getKey() == 1 && storePage > 1) {
			storePage--;
		}
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
	}
	
	// 上拉加载
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		//当前listview所显示的内容
		//如果当前显示的为商品
		if("goods".equals(clickType)){
			// More rows load only while fewer are held than the server total; for example, 10 rows
			// of 23 requests page 2.
			if(goodsList.size() < goodsCount){
				//加载数据，页码+1
				goodsPage++;
				getGoods();
			}else{
				ToastUtil.showToast(getApplicationContext(), R.string.no_more);
				// With no request pending, the footer must be closed here or it stays in its
				// loading state.
				lvCollectMore.onFooterRefreshComplete();
			}
		//如果当前显示的是店铺
		}else if("store".equals(clickType)){
			if(storeList.size() < storeCount){
				storePage++;
				getShop();
			}else{
				ToastUtil.showToast(getApplicationContext(), R.string.no_more);
				lvCollectMore.onFooterRefreshComplete();
			}
		}
	}
	
	//对listview里面商品条目的点击进行处理，跳转到不同页面
	@Override
	public void toGoodsDetail(int position){
		//记录position
		goodsClickPosition = position;
		// initGoods puts exactly one GoodsBean in each row it builds, so index 0 is that row's
		// item.
		GoodsBean data=goodsList.get(position).getGoodsList().get(0);
		// Service type "0" opens FoodActivity with the goods id, "1" opens BaojieActivity with the
		// name, and anything else opens HouseRepairActivity with the name; all three use request
		// code 1111.
		String serviceType= data.getServiceType();//三种服务类型分别为 0.代购 1.保洁 2.家政服务  
		//代购，直接跳转
		if("0".equals(serviceType)){
			Intent intent=new Intent(getApplicationContext(), FoodActivity.class);
			intent.putExtra("goodsId", data.getGoodSId());
			startActivityForResult(intent, 1111);
		}else if("1".equals(serviceType)){//保洁
			Intent intent=new Intent(getApplicationContext(), BaojieActivity.class);
			intent.putExtra("name", data.getGoodsName());//保洁名字
			startActivityForResult(intent, 1111);
		}else{
			Intent intent=new Intent(getApplicationContext(), HouseRepairActivity.class);
			intent.putExtra("name", data.getGoodsName());//服务名字
			startActivityForResult(intent, 1111);
		}
		
	}

	//从下一个页面返回（收藏/取消收藏），进行相应的刷新
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//当前的收藏数量 
		int collectNum = Integer.parseInt(tvCollectNum.getText().toString().trim());
		// An "isCollect" extra of "false" means the opened item is no longer a favorite, so its
		// row is removed.
		if(requestCode==1111 && resultCode == RESULT_OK && data != null){
			//是否收藏（"true"/"false"），收藏为true，未收藏为false，true不用理会，false要移除当前item
			if("false".equals(data.getStringExtra("isCollect").trim())){
				//移除当前item
				goodsList.remove(goodsClickPosition);
				gAdapter.notifyDataSetChanged();
				//收藏数减1
				tvCollectNum.setText("" + (collectNum - 1));
				
				//如果当前的List已经空了
				if(goodsList==null ||goodsList.size()==0){
					//对数据进行一次重新请求
					goodsPage = 1;//page回到1，重新获取数据
					getGoods();
				}
				
			}
		}
		
		// Same handling for stores opened with request 1110, using the position saved by the store
		// click listener.
		if (requestCode == 1110 && resultCode == RESULT_OK && data != null) {
			//是否收藏，收藏为true，未收藏为false，true不用理会，false要移除当前item
			if ("false".equals(data.getStringExtra("isCollect").trim())) {
				//移除当前item
				storeList.remove(storeClickPosition);
				sAdapter.notifyDataSetChanged();
				//收藏数减1
				tvCollectNum.setText("" + (collectNum - 1));
				//如果当前的List已经空了
				if(storeList==null ||storeList.size()==0){
					//对数据进行一次重新请求
					storePage = 1;//page回到1，重新获取数据
					getShop();
				}
			}
		}
		
	}
	
	
}
