/*
 * Shows the signed-in user's avatar, nickname and phone from locally stored user info, and lets
 * the user replace the avatar with a camera shot or a gallery image. The chosen image goes to the
 * system crop screen at a 1:1 ratio and 150x150 output. The cropped bitmap comes back in the
 * result, is written over a temp file, and is sent Base64-encoded inside a JSON form field.
 * Request codes chain the steps: CROP_PHOTO_CAMERA or CROP_PHOTO_XIANGCE leads to startPhotoZoom,
 * and its result code Constants.PIC_EDIT_REQUEST_DATA leads to updateTouxiang. The response
 * handler then stores the new avatar URL and reloads the image. photographFile and tempFile carry
 * the temp file between these steps, so a camera or gallery result must arrive before the crop
 * result.
 */
package com.bm.sdhomemaking.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.sdhomemaking.R;
import com.bm.sdhomemaking.bean.UserBean;
import com.bm.sdhomemaking.utils.CircleTransform;
import com.bm.sdhomemaking.utils.Constants;
import com.bm.sdhomemaking.utils.LoadingUtil;
import com.bm.sdhomemaking.utils.ToastUtil;
import com.bm.sdhomemaking.utils.Tools;
import com.bm.sdhomemaking.utils.UserUtils;
import com.bm.sdhomemaking.utils.Utils;
import com.bm.sdhomemaking.views.RoundImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class InfoActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivTopBack;
    private TextView tvTopTitle;
    private RelativeLayout rlTouxiang;
    private RoundImageView ivTouxiangRound;
    private ImageView ivTouxiang;
    private TextView tvNickname;
    private LinearLayout llNickname;
    private LinearLayout llPhone;
    private TextView tvPhone;
    private TextView tv_bind_phone;
    private AlertDialog alertDialog;
    private PopupWindow popupWindow;
    public static final int GET_PHONTO = 0;

    public static final int TAKE_PHOTO = 1;

    // 相册选图后裁剪
    public static final int CROP_PHOTO_XIANGCE = 2;

    // 拍照后裁剪
    public static final int CROP_PHOTO_CAMERA = 3;

    /**
     * Always the fixed file user_icon.jpg in the app temp directory. The crop result is written
     * here. It is set only in the camera and gallery result branches, so it is still null if a
     * crop result arrives first.
     */
    private File photographFile;
    /**
     * Points at the same file as photographFile. deletePhoto deletes it and then nulls it, so
     * repeated cancels do nothing.
     */
    private File tempFile;


    /**
     * The bitmap most recently returned by the crop screen. updateTouxiang encodes this value, so
     * it must be assigned before that call.
     */
    private Bitmap currPhoto;
    private String filename;
    private Uri imageUri;
    private Bitmap bm;
    private Bitmap bitmap = null;
    private Uri imageCutUri;
    private LoadingUtil loadingUtil;

    /**
     * Must run after setContentView, because findViewById searches the layout set there. All four
     * clickable views route to this activity's onClick.
     */
    private void assignViews() {
        ivTopBack = (ImageView) findViewById(R.id.iv_top_back);
        tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        rlTouxiang = (RelativeLayout) findViewById(R.id.rl_touxiang);
        ivTouxiangRound = (RoundImageView) findViewById(R.id.iv_touxiang_round);
        ivTouxiang = (ImageView) findViewById(R.id.iv_touxiang);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        llNickname = (LinearLayout) findViewById(R.id.ll_nickname);
        llPhone = (LinearLayout) findViewById(R.id.ll_phone);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tv_bind_phone = (TextView) findViewById(R.id.tv_bind_phone);

        rlTouxiang.setOnClickListener(this);
        llNickname.setOnClickListener(this);
        llPhone.setOnClickListener(this);
        ivTopBack.setOnClickListener(this);
        tvTopTitle.setText("个人信息");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        // Created before any request, because updateTouxiang and both HTTP callbacks use it.
        loadingUtil = new LoadingUtil();
        assignViews();


    }

    /**
     * Re-reads stored user info every time the screen becomes visible, so values saved by other
     * screens appear after returning from them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UserBean user = UserUtils.getUserInfo(getApplicationContext());

        String img;
        if (user.getAvatar().contains("http")) {
            img = user.getAvatar();
        } else {
            img = Constants.IMAGE_PREFIX + user.getAvatar();
        }
        Glide.with(this)
                .load(img)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.loading_on_img_r)
                .error(R.drawable.loading_fail_img_r)
                .transform(new CircleTransform(this))
                .into(ivTouxiang);

        ivTouxiangRound.setVisibility(View.GONE);
        ivTouxiang.setVisibility(View.VISIBLE);

        tvNickname.setText(user.getNickname());

        // The username counts as the phone only when Tools.validatePhone accepts it; otherwise the
        // bind prompt is shown. onClick reads the prompt's visibility set here to decide whether
        // the phone row opens BindPhoneActivity.
        if (Tools.validatePhone(user.getUsername())) {
            tvPhone.setText(user.getUsername());

            tv_bind_phone.setVisibility(View.GONE);
            tvPhone.setVisibility(View.VISIBLE);
        } else {
            tv_bind_phone.setVisibility(View.VISIBLE);
            tvPhone.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.rl_touxiang:
                selectAvatarDialog();
                break;
            case R.id.ll_nickname:
                // Request codes 100 and 101 are excluded from the photo cleanup in
                // onActivityResult. Their OK results match no case there, and onResume redraws the
                // screen on return.
                Intent intent = new Intent(getApplicationContext(), NicknameActivity.class);
                intent.putExtra("nickname", tvNickname.getText().toString().trim());
                startActivityForResult(intent, 100);
                break;
            case R.id.ll_phone:
                if (tv_bind_phone.getVisibility() == View.VISIBLE) {
                    intent = new Intent(getApplicationContext(), BindPhoneActivity.class);
                    startActivityForResult(intent, 101);
                }
                break;
            default:
                break;
        }

    }


    /**
     * 选择头像,打开拍照部分
     */
    private void selectAvatarDialog() {
        // The custom layout is installed on the dialog window after show(), because an AlertDialog
        // builds its own content when first shown and would replace a layout set earlier.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_add_picture);
        Button btn_camera = (Button) window.findViewById(R.id.btn_camera);
        Button btn_photo = (Button) window.findViewById(R.id.btn_photo);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        // 打开相册操作
        btn_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //打开相册
                Intent intent_photo = new Intent(Intent.ACTION_PICK, null);
                // The picked image's content URI comes back under request code CROP_PHOTO_XIANGCE.
                intent_photo.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent_photo, CROP_PHOTO_XIANGCE);
                alertDialog.dismiss();
            }
        });
        // 打开照相机
        btn_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without external storage the tap does nothing, and the dialog stays open.
                if (!Utils.existsSDCard()) {
                    return;
                }
                Intent intent_camera = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                File pathdir = new File(Utils.getMyTempFilePath(InfoActivity.this));
                if (!pathdir.exists()) {
                    pathdir.mkdirs();
                }
                // The camera writes the full image straight to user_icon.jpg. The
                // CROP_PHOTO_CAMERA branch looks up the same directory and name, so the two must
                // stay in step.
                intent_camera.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(pathdir, "user_icon.jpg")));
                // Starts the camera only if some installed activity handles the intent; otherwise
                // it shows a toast.
                if (Utils
                        .isIntentAvailable(InfoActivity.this, intent_camera)) {
                    startActivityForResult(intent_camera, CROP_PHOTO_CAMERA);
                } else {
                    ToastUtil.showToast(InfoActivity.this, R.string.your_phone_not_pay_operation);
                }
                alertDialog.cancel();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed camera, gallery or crop result deletes the temp avatar file. For
        // example, backing out of the crop screen returns a non-OK result for
        // PIC_EDIT_REQUEST_DATA, and deletePhoto runs. The nickname (100) and phone-binding (101)
        // screens are left out, because they never create that file.
        if (resultCode != RESULT_OK) {
            if (requestCode != 100 && requestCode != 101) {
                deletePhoto();
            }
            return;
        } else {
            switch (requestCode) {
                case CROP_PHOTO_CAMERA:
                    // 进行裁剪操作
                    String tempPath = Utils.getMyTempFilePath(InfoActivity.this);
                    File tempPathDir = new File(tempPath);
                    if (!tempPathDir.exists()) {
                        tempPathDir.mkdirs();
                    }
                    // Both fields point at the file the camera just wrote. It is both the crop
                    // source and the later write target for the cropped bitmap.
                    tempFile = photographFile = new File(tempPathDir, "user_icon.jpg");
                    if (photographFile.exists()) {
                        startPhotoZoom(Uri.fromFile(photographFile));
                    } else {
                        ToastUtil.showToast(InfoActivity.this, "未找到图片");
                    }
                    break;
                case CROP_PHOTO_XIANGCE:
                    Cursor cursor = null;
                    try {
                        // 选中相册中的图片并裁剪
                        Uri selectedImage = data.getData();
                        // 通过内容解析者查询图片的文件路径
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        // Looks up the file path in the MediaStore DATA column for the picked URI.
                        // A null intent, null cursor or null path throws inside the try, and the
                        // generic catch turns any of these into the "not found" toast.
                        cursor = getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        File photoFile = new File(picturePath);

                        // 进行裁剪操作

                        String tempPath2 = Utils.getMyTempFilePath(InfoActivity.this);
                        File tempPathDir2 = new File(tempPath2);
                        if (!tempPathDir2.exists()) {
                            tempPathDir2.mkdirs();
                        }
                        // The crop source is the gallery file, but photographFile is pointed at
                        // the temp file. The cropped JPEG is therefore saved there and the user's
                        // gallery image is not overwritten.
                        tempFile = photographFile = new File(tempPathDir2, "user_icon.jpg");
                        File zoomFile = new File(picturePath);
                        if (zoomFile.exists()) {
                            startPhotoZoom(Uri.fromFile(zoomFile));
                        } else {
                            ToastUtil.showToast(InfoActivity.this, "未找到图片");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(InfoActivity.this, "未找到图片");
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    break;
                // Because startPhotoZoom sets return-data, the cropped bitmap arrives in the
                // "data" extra rather than as a file. If the extras are missing, nothing is saved
                // or uploaded.
                case Constants.PIC_EDIT_REQUEST_DATA:
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");

                        try {
                            String photographAbsolutePath = photographFile.getAbsolutePath(); //保存文件名
                            FileOutputStream cropFileOutputStream = new FileOutputStream(photographAbsolutePath);
                            // Writes JPEG at quality 100 over the temp file. The upload below uses
                            // the in-memory bitmap, not this file.
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, cropFileOutputStream);
                            cropFileOutputStream.flush();
                            cropFileOutputStream.close();
                            currPhoto = photo;

                            // Runs only after the file write succeeds; an IOException skips the
                            // upload.
                            updateTouxiang();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends {"id": userId, "imgBase": base64} as the single form field "json". Key 0 tags the
     * request so ok handles its response in case 0.
     */
    private void updateTouxiang() {
        loadingUtil.showProgressDialog(this);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        Map<String, String> map = new ArrayMap<>();
        map.put("id", UserUtils.getUserInfo(getApplicationContext()).getUserId());
        String img = Tools.bitmapToBase64(currPhoto);
        // '+' is part of the Base64 alphabet. Each one becomes the three characters %2B, so "ab+c"
        // is sent as "ab%2Bc".
        img = img.replace("+", "%2B");//base64编码替换 加号
        map.put("imgBase", img);
        params.put("json", Tools.mapToJsonStr(map));
        InternetConfig config = new InternetConfig();
        config.setKey(0);
        FastHttpHander.ajax(Constants.BASE_URL + "/userPort/updatePortrait", params, config, this);

    }

    /**
     * Deletes the temp avatar file and tells the media store about the removed path. Nulling
     * tempFile makes later calls skip the file step until a new capture or pick sets it again.
     */
    private void deletePhoto() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap = null;
        }
        if (tempFile != null) {
            tempFile.delete();
            scanFileAsync(tempFile);
            tempFile = null;
        }
    }

    /**
     * 发出刷新Media的广播
     * 将文件路径通知媒体库，更新媒体库
     */
    public void scanFileAsync(File filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(filePath));
        sendBroadcast(scanIntent);
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // return-data true returns the cropped bitmap in the result's "data" extra, which the
        // PIC_EDIT_REQUEST_DATA branch reads. The small 150x150 size keeps that bitmap small.
        intent.putExtra("return-data", true);

        startActivityForResult(intent, Constants.PIC_EDIT_REQUEST_DATA);
    }

    /**
     * Handles the upload response. A status of "0" means success, and any other status shows the
     * server's msg.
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
                    // The temp file is removed before the status is checked, so it goes whether
                    // the server accepts the image or not.
                    deletePhoto();
                    if ("0".equals(status)) {
                        ToastUtil.showToast(getApplicationContext(), "头像修改成功");
                        JSONObject obj = jsonObj.optJSONObject("data");
                        UserBean user = UserUtils.getUserInfo(getApplicationContext());
                        // The returned headerUrl is saved into stored user info, so the next
                        // onResume shows it too. It is then loaded with the same prefix rule
                        // onResume uses.
                        user.setAvatar(obj.optString("headerUrl").trim());
                        UserUtils.saveUserInfo(getApplicationContext(), user);

                        String img;
                        if (obj.optString("headerUrl").trim().contains("http")) {
                            img = obj.optString("headerUrl").trim();
                        } else {
                            img = Constants.IMAGE_PREFIX + obj.optString("headerUrl").trim();
                        }
                        Glide.with(this)
                                .load(img)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.loading_on_img_r)
                                .error(R.drawable.loading_fail_img_r)
                                .transform(new CircleTransform(this))
                                .into(ivTouxiang);

                    } else {
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                    break;
            }
        } catch (JSONException e) {
            loadingUtil.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * A transport failure only closes the progress dialog and shows a generic error. The temp file
     * and tempFile are kept.
     */
    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }
}
