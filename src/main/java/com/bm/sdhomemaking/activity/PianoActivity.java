/*
 * Shows one store's detail screen and tracks whether the user has it in their collection. onCreate
 * reads "storeId" from the intent, binds and sizes the views, and attaches two adapter pairs to
 * shared image lists. It then calls initData, which posts the detail request under key 0. The
 * framework hands each reply to the @InjectHttpOk method ok or the @InjectHttpErr method err, and
 * ok routes on the request key: 0 is parsed by getData, while 10000 and 10001 are collection
 * toggles. isCollect and phone are filled from replies and read by the click handlers, and
 * isCollect goes back to the caller when the screen closes.
 */
package com.bm.sdhomemaking.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.sdhomemaking.R;
import com.bm.sdhomemaking.adapter.GridViewImgAdapter;
import com.bm.sdhomemaking.adapter.ListViewImgAdapter;
import com.bm.sdhomemaking.fragment.MyDialogFragment;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钢琴详情页面
 */

public class PianoActivity extends AppCompatActivity implements View.OnClickListener,MyDialogFragment.DialogCallback {

    /**
     * ivCollect's icon is kept in step with isCollect: it shows collect_star_on when collected and
     * collect_star otherwise.
     */
    private ImageView ivTopBack,ivShare,ivCollect;

    private ImageView ivPiano,ivCall;
    private TextView tvPianoName,tvPianoAddress;

    private ImageView ivPinpai;
    private TextView tvPinpaiDesc;

    /**
     * Each image section has both a grid and a list view over the same data; getData shows one and
     * hides the other.
     */
    private MyGridView gvPinpaiImgs;
    private MyListView lvPinpaiImgs;

    private ImageView ivShangjia;
    private TextView tvShangjiaDesc;
    private MyGridView gvShangjiaImgs;
    private MyListView lvShangjiaImgs;

    /**
     * Set from "businessFavorited" in getData and from collect replies in ok; returned to the
     * caller as the string "true" or "false" on back.
     */
    private boolean isCollect=false;
    /**
     * The default is replaced in onCreate by the "storeId" extra, which is null if the caller did
     * not supply one.
     */
    private String storeId="";
    /**
     * Filled from "contactsTel" by getData, so a call dialog opened before the detail reply
     * arrives gets an empty number.
     */
    private String phone="";

    private LoadingUtil loadingUtil;
    /**
     * Only the first entry is displayed, as the top banner.
     */
    private List<String> storeImgList;
    //钢琴品牌
    private List<String> imgPinpaiList;
    /**
     * The list and grid adapters share imgPinpaiList, so getData only appends to that list and
     * notifies both adapters.
     */
    private ListViewImgAdapter lvPinpaiAdapter;
    private GridViewImgAdapter gvPinpaiAdapter;
    //商家展示
    private List<String> imgSjList;
    private ListViewImgAdapter lvSJAdapter;
    private GridViewImgAdapter gvSJAdapter;

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; it ends by
     * resizing the header images.
     */
    private void assignViews(){
        ivTopBack=(ImageView)findViewById(R.id.iv_top_back);
        ivShare=(ImageView)findViewById(R.id.iv_share);
        ivCollect=(ImageView)findViewById(R.id.iv_collect);

        ivPiano=(ImageView)findViewById(R.id.iv_piano);
        tvPianoName=(TextView)findViewById(R.id.tv_piano_name);
        tvPianoAddress=(TextView)findViewById(R.id.tv_piano_address);
        ivCall=(ImageView)findViewById(R.id.iv_call);

        ivPinpai=(ImageView)findViewById(R.id.iv_pinpai);
        tvPinpaiDesc=(TextView)findViewById(R.id.tv_pinpai_desc);
        gvPinpaiImgs=(MyGridView)findViewById(R.id.gv_pinpai_imgs);
        lvPinpaiImgs=(MyListView)findViewById(R.id.lv_pinpai_imgs);

        ivShangjia=(ImageView)findViewById(R.id.iv_shangjia);
        tvShangjiaDesc=(TextView)findViewById(R.id.tv_shangjia_desc);
        gvShangjiaImgs=(MyGridView)findViewById(R.id.gv_shangjia_imgs);
        lvShangjiaImgs=(MyListView)findViewById(R.id.lv_shangjia_imgs);

        ivTopBack.setOnClickListener(this);
        ivCollect.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivCall.setOnClickListener(this);

        // The embedded lists and grids are made non-focusable so they do not take focus inside the
        // page.
        lvPinpaiImgs.setFocusable(false);
        lvShangjiaImgs.setFocusable(false);

        gvPinpaiImgs.setFocusable(false);
        gvShangjiaImgs.setFocusable(false);

        setView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piano);
        // Created before initData, which shows the progress dialog through it.
        loadingUtil=new LoadingUtil();
        storeId=getIntent().getStringExtra("storeId");
        assignViews();

        // The lists are created once and handed to the adapters; the code appends to them and
        // never reassigns them, which keeps the adapters attached to the data.
        storeImgList=new ArrayList<String>();

        //钢琴品牌
        imgPinpaiList=new ArrayList<String>();
        lvPinpaiAdapter=new ListViewImgAdapter(getApplicationContext(),imgPinpaiList);
        gvPinpaiAdapter=new GridViewImgAdapter(getApplicationContext(),imgPinpaiList);
        lvPinpaiImgs.setAdapter(lvPinpaiAdapter);
        gvPinpaiImgs.setAdapter(gvPinpaiAdapter);
        //商家展示
        imgSjList=new ArrayList<String>();
        lvSJAdapter=new ListViewImgAdapter(getApplicationContext(),imgSjList);
        gvSJAdapter=new GridViewImgAdapter(getApplicationContext(),imgSjList);
        lvShangjiaImgs.setAdapter(lvSJAdapter);
        gvShangjiaImgs.setAdapter(gvSJAdapter);

        // Runs only after the adapters are attached, because getData fills their lists when the
        // reply arrives.
        initData();
    }

    /**
     * 获取钢琴详细信息
     */
    private void initData() {
        //显示进度条
        loadingUtil.showProgressDialog(this);
        // The body has a single form field, "json", holding the map serialized as JSON; userId
        // comes from the stored user info.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        Map<String,String> map=new ArrayMap<>();
        map.put("businessId",storeId);
        map.put("userId",UserUtils.getUserInfo(getApplicationContext()).getUserId());
        params.put("json", Tools.mapToJsonStr(map));
        InternetConfig config = new InternetConfig();
        // Key 0 selects the detail branch in ok.
        config.setKey(0);
        FastHttpHander.ajax(Constants.BASE_URL + "/userPortBusiness/getCETUInfo", params, config, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_top_back://返回
                // Same result as a hardware back press in onKeyDown; the extra is a string, so the
                // caller must read it with getStringExtra.
                Intent intent=new Intent();
                intent.putExtra("isCollect",""+isCollect);
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.iv_share://分享
                // Share and collect need a logged-in user; without one, LoginActivity opens on top
                // and this screen stays alive underneath.
                if(Tools.isNull(UserUtils.getUserInfo(getApplicationContext()).getUserId())){
                    Intent intent1=new Intent(getApplicationContext(),LoginActivity.class);
                    startActivity(intent1);
                }else {
                    SharePopupWindow popupWindow=new SharePopupWindow(this);
                    popupWindow.showPopupWondow();
                }
                break;
            case R.id.iv_collect://收藏
                if(Tools.isNull(UserUtils.getUserInfo(getApplicationContext()).getUserId())){
                    Intent intent1=new Intent(getApplicationContext(),LoginActivity.class);
                    startActivity(intent1);
                }else {
                    // The reply reaches ok() under key 10001 or 10000.
                    if(isCollect){
                        CollectUtil.cancleCollect(getApplicationContext(),storeId,"1",this);
                    }else {
                        CollectUtil.collect(getApplicationContext(),storeId,"1",this);
                    }
                }
                break;
            case R.id.iv_call://打电话
                // The dialog calls back into sureClick when the user confirms;
                // setCancelable(false) means it cannot be dismissed by tapping outside it or
                // pressing back.
                MyDialogFragment callDialog=new MyDialogFragment();
                callDialog.setPhone(phone);
                callDialog.setCancelable(false);
                callDialog.setCallback(this);
                callDialog.setShowLine(true);
                callDialog.show(getSupportFragmentManager(),null);
                break;
        }
    }

    private void setView() {
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)ivPiano.getLayoutParams();
        // Gives the store banner a 16:9 shape; for example, a width of 1080 gives 1080*9/16 = 607
        // with integer division.
        params.height=Constants.SCREEN_WIDTH*9/16;
        ivPiano.setLayoutParams(params);

        LinearLayout.LayoutParams params1=(LinearLayout.LayoutParams)ivPinpai.getLayoutParams();
        // The brand header is 5/16 of the screen width; 1080 gives 337.
        params1.height=Constants.SCREEN_WIDTH*5/16;
        ivPinpai.setLayoutParams(params1);
        // ivShangjia receives the same params object taken from ivPinpai, so the two views share
        // one LayoutParams instance and its height.
        ivShangjia.setLayoutParams(params1);

    }

    @Override
    public void sureClick() {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        Intent intent=new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+phone));
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rlt=false;
        // Returning true consumes the key, so the default back handling does not also run.
        if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
            // Same result as the top-bar back button, so the caller gets isCollect whichever way
            // the screen closes.
            Intent intent=new Intent();
            intent.putExtra("isCollect",""+isCollect);
            setResult(RESULT_OK,intent);
            finish();
            rlt=true;
        }else {
            rlt=super.onKeyDown(keyCode, event);
        }
        return rlt;
    }

    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        // Status "0" means success; any other status shows the server's msg. Malformed JSON, or a
        // missing array read with getJSONArray here or in getData, lands in the catch, which
        // closes the dialog and shows the generic error.
        String JSONString = entry.getContentAsString();
        try {
            JSONObject jsonObj = new JSONObject(JSONString);
            String status = jsonObj.optString("status");
            String msg=jsonObj.optString("msg");
            switch (entry.getKey()) {
                case 0://钢琴详情
                    // Only the detail request showed the progress dialog, so only this branch
                    // closes it.
                    loadingUtil.dismissProgressDialog();
                    if("0".equals(status)){
                        // Only the first element of "data" is parsed.
                        JSONObject dataObj=jsonObj.getJSONArray("data").getJSONObject(0);
                        getData(dataObj);
                    }else {
                        ToastUtil.showToast(getApplicationContext(),msg);
                    }
                    break;
                case 10000://收藏店铺
                case 10001://取消收藏
                    if("0".equals(status)){
                        // Key 10000 (collect) leaves isCollect true and key 10001 (cancel) leaves
                        // it false, so the star always matches the last successful reply.
                        isCollect=entry.getKey()==10000;
                        ToastUtil.showToast(getApplicationContext(),isCollect?"收藏成功":"取消收藏");
                        ivCollect.setImageResource(isCollect?R.drawable.collect_star_on:R.drawable.collect_star);
                    }else {
                        ToastUtil.showToast(getApplicationContext(),msg);
                    }
                    break;
            }
        } catch (JSONException e) {
            loadingUtil.dismissProgressDialog();
            ToastUtil.showToast(getApplicationContext(),R.string.error_text);
            e.printStackTrace();
        }
    }

    /**
     * 解析数据
     */
    private void getData(JSONObject obj) throws JSONException {
        // Store fields come from the first element of "businessInfo"; if the array is absent, the
        // JSONException propagates to ok's catch.
        JSONObject buObj=obj.getJSONArray("businessInfo").getJSONObject(0);
        //收藏
        if("false".equals(buObj.optString("businessFavorited"))){
            isCollect=false;
            ivCollect.setImageResource(R.drawable.collect_star);
        }else {
            isCollect=true;
            ivCollect.setImageResource(R.drawable.collect_star_on);
        }
        //门店数据
        phone=buObj.optString("contactsTel");
        tvPianoName.setText(buObj.optString("companyName"));
        //品牌文化
        tvPinpaiDesc.setText(buObj.optString("cultureDes"));
        //商家
        tvShangjiaDesc.setText(buObj.optString("companyDes"));
        //地址
        String position=buObj.optString("addressXY");
        // With no coordinates, the address line ends in a fixed unknown-distance suffix instead of
        // a km value.
        if(Tools.isNull(position)){
            tvPianoAddress.setText(buObj.optString("address")+"|距离未知");
        }else {
            // "addressXY" is "lng,lat"; getDistance takes lat first. The text becomes
            // "address|<distance>km".
            String[] ltn=position.split(",");
            String dis=LocationUtils.getDistance(getApplicationContext(),ltn[1],ltn[0]);
            tvPianoAddress.setText(buObj.optString("address")+"|"+dis+"km");
        }
        //banner图
        JSONArray stImgarr=buObj.optJSONArray("businessImgList");
        if (stImgarr != null && stImgarr.length()>0){
            for (int i = 0; i < stImgarr.length(); i++) {
                JSONObject object = stImgarr.optJSONObject(i);
                storeImgList.add(object.optString("imgUrl"));
            }
        }

        if (storeImgList.size()>0){
            Glide.with(this).load(Constants.IMAGE_PREFIX+storeImgList.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.loading_on_img).error(R.drawable.loading_fail_img).into(ivPiano);
        }else {
            Glide.with(this).load("").diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.loading_on_img).error(R.drawable.loading_fail_img).into(ivPiano);
        }

        String brandImg="";
        String brandSort="";
        //钢琴品牌图片
        JSONArray brandArr=obj.optJSONArray("brandCulturePicList");
        if(brandArr!=null&&brandArr.length()>0){
            for(int i=0;i<brandArr.length();i++){
                JSONObject imgObj=brandArr.optJSONObject(i);
                if("1".equals(imgObj.optString("ismain"))){
                    brandImg=imgObj.optString("imgUrl");
                    brandSort=imgObj.optString("sort");
                }else {
                    imgPinpaiList.add(imgObj.optString("imgUrl"));
                }
            }
        }
        Glide.with(this).load(Constants.IMAGE_PREFIX+brandImg).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.loading_on_img).error(R.drawable.loading_fail_img).into(ivPinpai);
        lvPinpaiAdapter.notifyDataSetChanged();
        gvPinpaiAdapter.notifyDataSetChanged();
        // Sort "0" shows the list; any other value, including "" when no main picture exists,
        // shows the grid. For example, sort "2" shows the grid.
        if("0".equals(brandSort)){
            lvPinpaiImgs.setVisibility(View.VISIBLE);
            gvPinpaiImgs.setVisibility(View.GONE);
        }else {
            lvPinpaiImgs.setVisibility(View.GONE);
            gvPinpaiImgs.setVisibility(View.VISIBLE);
        }

        String sjImg="";
        String sjSort="";
        //商家图片
        JSONArray sjArr=obj.optJSONArray("companyPicList");
        if(sjArr!=null&&sjArr.length()>0){
            for(int i=0;i<sjArr.length();i++){
                JSONObject imgObj=sjArr.optJSONObject(i);
                if("1".equals(imgObj.optString("ismain"))){
                    sjImg=imgObj.optString("imgUrl");
                    sjSort=imgObj.optString("sort");
                }else {
                    imgSjList.add(imgObj.optString("imgUrl"));
                }
            }
        }
        Glide.with(this).load(Constants.IMAGE_PREFIX+sjImg).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.loading_on_img).error(R.drawable.loading_fail_img).into(ivShangjia);
        lvSJAdapter.notifyDataSetChanged();
        gvSJAdapter.notifyDataSetChanged();
        // As above: sort "0" shows the list, and anything else shows the grid.
        if("0".equals(sjSort)){
            lvShangjiaImgs.setVisibility(View.VISIBLE);
            gvShangjiaImgs.setVisibility(View.GONE);
        }else {
            lvShangjiaImgs.setVisibility(View.GONE);
            gvShangjiaImgs.setVisibility(View.VISIBLE);
        }

    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        // Runs for a failure on any request, so it also fires for collect requests, which showed
        // no dialog; a generic error toast is shown in every case.
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(),R.string.error_text);
    }
}
