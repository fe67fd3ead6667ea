/*
 * Lets the user choose one image from the gallery or camera, crops it to 4:3, previews it and
 * uploads it with the Qiniu upload SDK, then returns the stored URL to the caller. onCreate starts
 * an asynchronous upload-token request. Tapping the image opens a bottom action sheet whose
 * options start the TakePhoto gallery or camera flow, and takeSuccess previews the result with
 * Picasso and hands the path to upPic. upPic sets imgURL on success, or clears it and refetches
 * the token on failure. Submit returns result code 22 only while imgURL is non-empty.
 */
package com.elsaria.mm.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.LogCat;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.squareup.picasso.Picasso;

import java.io.File;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UpXSZActivity extends TakePhotoActivity implements View.OnClickListener {
    private ImageView iv_up_xsz;
    private Dialog dialog;
    /**
     * Set asynchronously by getToken; null until the first parsable response and unchanged after a
     * failed one.
     */
    private String token;
    /**
     * Empty until an upload succeeds, reset to null on a failed upload; Submit reads it.
     */
    private String imgURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_xsz);
        initView();
        getToken();
    }

    private void initView() {
        iv_up_xsz= (ImageView) findViewById(R.id.iv_up_xsz);
        ImageView iv_back= (ImageView) findViewById(R.id.iv_back);
        Button btn_xsz_submit= (Button) findViewById(R.id.btn_xsz_submit);
        iv_up_xsz.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_xsz_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_up_xsz:
                show();
                break;
            case R.id.btn_xsz_submit:
                // TextUtils.isEmpty treats null and "" alike, so this blocks both the
                // never-uploaded and the failed-upload states.
                if (TextUtils.isEmpty(imgURL)) {
                    new ToastUtil(UpXSZActivity.this, "图片未保存完毕，请稍后重试");
                } else{
                    Intent intent = new Intent();
                    intent.putExtra("imgURL", imgURL);
                    // The calling screen must check for result code 22 and read the single extra
                    // imgURL.
                    setResult(22, intent);
                    finish();
                }
                break;
            case R.id.tv_dialog_photo:
                    // Each pick writes to a new time-named file under StringUtil.PATH, with the
                    // folder created if missing, and crops to 4:3 with the library's own cropper.
                    File file = new File(StringUtil.PATH + System.currentTimeMillis() + ".jpg");
                    if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                    Uri uri = Uri.fromFile(file);
                    CropOptions cropOption = new CropOptions.Builder().setAspectX(4).setAspectY(3).setWithOwnCrop(true).create();
                    getTakePhoto().onPickFromGalleryWithCrop(uri, cropOption);
                dialog.dismiss();
                break;
            case R.id.tv_dialog_camera:
                    // Local variables declared in one switch case stay in scope for the whole
                    // switch block, so this camera case needs names distinct from the gallery case
                    // above.
                    File file1 = new File(StringUtil.PATH + System.currentTimeMillis() + ".jpg");
                    if (!file1.getParentFile().exists()) file1.getParentFile().mkdirs();
                    Uri uri1 = Uri.fromFile(file1);
                    CropOptions cropOption1 = new CropOptions.Builder().setAspectX(4).setAspectY(3).setWithOwnCrop(true).create();
                    getTakePhoto().onPickFromCaptureWithCrop(uri1, cropOption1);
                // Dismissed right after the camera flow starts; the picture arrives later through
                // takeSuccess.
                dialog.dismiss();
                break;
            case R.id.tv_dialog_cancel:
                dialog.dismiss();
                break;
        }
    }

    /**
     * Called after cropping; every successful pick replaces the preview and starts a new upload,
     * overwriting imgURL when it completes.
     */
    @Override
    public void takeSuccess(TResult result) {
        LogCat.e("checkPic", "success:" + result.getImage().getOriginalPath());
            File file =new File(result.getImage().getOriginalPath());
            String path = file.getPath();
            Picasso.with(UpXSZActivity.this).load(file).into(iv_up_xsz);
            upPic(path);
    }

    /**
     * Creates a new full-width action sheet anchored to the bottom on every call and stores it in
     * dialog so the option clicks can dismiss it.
     */
    private void show() {
        dialog = new Dialog(UpXSZActivity.this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(UpXSZActivity.this).inflate(R.layout.dialog_check_pic, null);
        TextView tv_dialog_photo = (TextView) inflate.findViewById(R.id.tv_dialog_photo);
        TextView tv_dialog_camera = (TextView) inflate.findViewById(R.id.tv_dialog_camera);
        TextView tv_dialog_cancel = (TextView) inflate.findViewById(R.id.tv_dialog_cancel);
        tv_dialog_photo.setOnClickListener(this);
        tv_dialog_camera.setOnClickListener(this);
        tv_dialog_cancel.setOnClickListener(this);
        //将布局设置给Dialog
        dialog.setContentView(inflate);
        //获得dialog的window窗口
        Window dialogWindow = dialog.getWindow();
        //设置dialog在屏幕底部
        dialogWindow.setGravity(Gravity.BOTTOM);
        // Without clearing the decor padding, the full-width layout set below would not reach the
        // screen edges.
        dialogWindow.getDecorView().setPadding(0,0,0,0);
        //获得window窗口的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //设置窗口宽度为充满全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        //设置窗口高度为包裹内容
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //将属性设置给窗口
        dialogWindow.setAttributes(lp);
        dialog.show();//显示对话框
    }

    /**
     * Posts to StringUtil.URL + "Upload/token" and takes the "uptoken" field of the JSON reply as
     * the token; a network error is only logged.
     */
    private void getToken() {
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "Upload/token")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        LogCat.e("TAG--------------E", e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                            token = obj.getString("uptoken");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LogCat.e("TAG--------------E", token == null ? "no token" : "token received");

                    }
                });
    }

    /**
     * Uploads under the key userID + "_" + current milliseconds + ".jpg", e.g.
     * "42_1500000000000.jpg", using whatever token holds at call time.
     */
    private void upPic(String path) {
        long time = System.currentTimeMillis();
        final String fileName = Shared.getUserID(this).getString("userID", "") + "_" + time + ".jpg";
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(new File(path),fileName, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        //res包含hash、key等信息，具体字段取决于上传策略的设置
                        if(info.isOK()) {
                            new ToastUtil(UpXSZActivity.this, "保存成功");
                            // Stores the reachable address, the server base URL plus "img/" plus
                            // the key.
                            imgURL = StringUtil.URL + "img/" + fileName;
                        } else {
                            new ToastUtil(UpXSZActivity.this, "选择失败，请重试");
                            LogCat.i("qiniu", "上传失败！");
                            imgURL = null;
                            // A fresh token is requested for the next attempt; the failed file
                            // itself is not uploaded again.
                            getToken();
                        }
                        LogCat.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                    }
                },new UploadOptions(null, null, false,null, null));
    }

}
