/*
 * Shows an enterprise-service application form. onCreate binds the views, loads the banner from
 * the "img" extra, and attaches a grid adapter to typeList. initData then fetches the service
 * types under key 0, and ok fills the grid with them, all unselected. Tapping a grid cell flips
 * that type's isSelect flag; submit checks the selection and the required fields in order, then
 * apply posts the form under key 1. On success, ok opens QiyeResultActivity and closes this
 * screen. The collect star only changes local state and sends no request.
 */
package com.bm.sdhomemaking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.bm.sdhomemaking.adapter.QiyeTypeAdapter;
import com.bm.sdhomemaking.bean.TypeBean;
import com.bm.sdhomemaking.utils.Constants;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;
import com.bm.sdhomemaking.utils.UserUtils;
import com.bm.sdhomemaking.views.MyGridView;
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
 * 企业在线
 */

public class QiYeZaixianActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivTopBack,iv_qiye_img;
    /**
     * Toggled locally in onClick only; nothing is sent to the server or returned to the caller.
     */
    private ImageView ivCollect;//收藏按钮
    private TextView tvSubmit;//提交申请

    private MyGridView gvType;//服务类型
    /**
     * etContent (remarks) is sent with the form but is never validated, so it may be empty.
     */
    private EditText etQiyeName,etCity,etArea,etPhone,etContent;//企业服务名称、所在城市、建筑面积、联系电话、备注

    private LoadingUtil loadingUtil;
    private boolean isCollect=false;
    /**
     * Each bean's isSelect flag is the selection state; the grid adapter and getSelectType both
     * read this same list.
     */
    private List<TypeBean> typeList;
    private QiyeTypeAdapter adapter;

    /**
     * Glide loads IMAGE_PREFIX followed by the "img" extra into the banner after setView has
     * resized it.
     */
    private void assignViews(){
        ivTopBack=(ImageView)findViewById(R.id.iv_top_back);
        iv_qiye_img=(ImageView)findViewById(R.id.iv_qiye_img);
        ivCollect=(ImageView)findViewById(R.id.iv_collect);
        tvSubmit=(TextView)findViewById(R.id.tv_submit);

        gvType=(MyGridView)findViewById(R.id.gv_type);
        etQiyeName=(EditText)findViewById(R.id.et_qiye_name);
        etCity=(EditText)findViewById(R.id.et_city);
        etArea=(EditText)findViewById(R.id.et_area);
        etPhone=(EditText)findViewById(R.id.et_phone);
        etContent=(EditText)findViewById(R.id.et_content);
        setView();
        ivTopBack.setOnClickListener(this);
        ivCollect.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        Intent intent=getIntent();
        Glide.with(this).load(Constants.IMAGE_PREFIX+intent.getStringExtra("img")).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.loading_on_img).error(R.drawable.loading_fail_img).into(iv_qiye_img);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qi_ye_zaixian);
        loadingUtil=new LoadingUtil();
        assignViews();
        typeList=new ArrayList<TypeBean>();
        // The adapter holds typeList itself, so rows added in ok appear after
        // notifyDataSetChanged.
        adapter=new QiyeTypeAdapter(QiYeZaixianActivity.this,typeList);
        gvType.setAdapter(adapter);
        // The listener is attached before any types exist; the grid stays empty until the key 0
        // reply arrives.
        gvTypeListener();
        initData();
    }

    private void initData() {
        loadingUtil.showProgressDialog(QiYeZaixianActivity.this);
        InternetConfig config = new InternetConfig();
        // Key 0 routes the service-type reply to the first branch of ok.
        config.setKey(0);
        FastHttpHander.ajax(Constants.BASE_URL + "/userCompanyServer/getCompanyServerType", config, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.iv_collect://收藏
                if(isCollect){
                    ToastUtil.showToast(getApplicationContext(),"取消收藏");
                    ivCollect.setImageResource(R.drawable.collect_star);
                    isCollect=false;
                }else {
                    ToastUtil.showToast(getApplicationContext(),"收藏成功");
                    ivCollect.setImageResource(R.drawable.collect_star_on);
                    isCollect=true;
                }
                break;
            case R.id.tv_submit://提交申请
                Log.i("QiYeZaixian",getSelectType());
                // The checks run in order and stop at the first failure, so each tap shows at most
                // one message: type, then name, city, area, and phone.
                if(Tools.isNull(getSelectType())){
                    ToastUtil.showToast(getApplicationContext(),"请选择服务类型");
                } else if(Tools.isNull(etQiyeName)){
                    ToastUtil.showToast(getApplicationContext(),"请输入企业服务名称");
                }else if(Tools.isNull(etCity)){
                    ToastUtil.showToast(getApplicationContext(),"请输入所在城市");
                }else if(Tools.isNull(etArea)){
                    ToastUtil.showToast(getApplicationContext(),"请输入建筑面积");
                }else if(Tools.isNull(etPhone)){
                    ToastUtil.showToast(getApplicationContext(),"请输入联系电话");
                }else {
                    apply();
                }
                break;
        }
    }

    /**
     * 提交申请
     */
    private void apply() {
        loadingUtil.showProgressDialog(QiYeZaixianActivity.this);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        Map<String,String> map=new ArrayMap<>();
        // serviceType is sent as the comma-joined display text of the selected types, not their
        // ids.
        map.put("userid", UserUtils.getUserInfo(getApplicationContext()).getUserId());
        map.put("companyName",etQiyeName.getText().toString());
        map.put("serviceType",getSelectType());
        map.put("city",etCity.getText().toString());
        map.put("telphone",etPhone.getText().toString());
        map.put("buildingarea",etArea.getText().toString());
        map.put("remarks",etContent.getText().toString());
        params.put("json", Tools.mapToJsonStr(map));
        InternetConfig config = new InternetConfig();
        // Key 1 routes the submit reply to the second branch of ok.
        config.setKey(1);
        FastHttpHander.ajax(Constants.BASE_URL + "/userCompanyServer/addCompanyServer", params, config, this);
    }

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
                    if("0".equals(status)){
                        // Types are appended to whatever typeList already holds, and the grid
                        // refreshes only when at least one type arrived.
                        JSONArray array=jsonObj.optJSONArray("data");
                        if(array!=null&&array.length()>0){
                            for(int i=0;i<array.length();i++){
                                JSONObject obj=array.optJSONObject(i);
                                TypeBean bean=new TypeBean();
                                bean.setId(obj.optString("id"));
                                bean.setContent(obj.optString("serviceType"));
                                // Every type starts unselected, so the user must tap at least one
                                // before submitting.
                                bean.setIsSelect(false);
                                typeList.add(bean);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }else {
                        ToastUtil.showToast(getApplicationContext(),msg);
                    }
                    break;
                case 1://提交申请
                    loadingUtil.dismissProgressDialog();
                    if("0".equals(status)){
                        // finish() removes the form, so going back from the result screen skips
                        // it.
                        Intent intent=new Intent(getApplicationContext(),QiyeResultActivity.class);
                        startActivity(intent);
                        finish();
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

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        // Any network failure, on either request, closes the dialog and shows the generic error.
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(),R.string.error_text);
    }

    private void setView() {
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)iv_qiye_img.getLayoutParams();
        // Gives the banner a 16:9 shape; a width of 1080 gives a height of 607.
        params.height=Constants.SCREEN_WIDTH*9/16;
        iv_qiye_img.setLayoutParams(params);
    }

    private void gvTypeListener() {
        gvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap flips that one bean's flag, giving multi-select; the grid is then
                // redrawn to show the new state.
                if(typeList.get(position).isSelect()){
                    typeList.get(position).setIsSelect(false);
                }else {
                    typeList.get(position).setIsSelect(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取选择的类型
     */
    private String getSelectType(){
        // Appends each selected bean's content followed by a comma, then drops the final comma.
        // For example, selecting X and Y builds "X,Y," and returns "X,Y"; with nothing selected it
        // returns "".
        StringBuffer type=new StringBuffer("");
        for(int i=0;i<typeList.size();i++){
            TypeBean typeBean=typeList.get(i);
            if(typeBean.isSelect()){
                type.append(typeBean.getContent());
                type.append(",");
            }
        }
        // The trailing-comma trim only runs when something was appended, which keeps substring
        // from receiving a length of -1.
        return Tools.isNull(type.toString())?"":type.toString().substring(0,type.toString().length()-1);
    }
}
