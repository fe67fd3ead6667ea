/*
 * Lets the user choose two images from the gallery or camera, crops each to 4:3, previews it in
 * one of two slots and uploads it with the Qiniu upload SDK, then hands both stored URLs back to
 * the caller. onCreate starts an asynchronous request for an upload token. Tapping a slot sets
 * isFront and opens a bottom action sheet whose options start the TakePhoto gallery or camera
 * flow. takeSuccess then previews the image with Picasso and calls upPic with index 0 or 1, which
 * records the URL in imgURL on success or clears it and refetches the token on failure. Submit
 * returns result code 20 only once both entries are non-null.
 */
package com.elsaria.mm.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

public class UpSFZActivity extends TakePhotoActivity implements View.OnClickListener {
    private ImageView iv_up_sfz1;
    private ImageView iv_up_sfz2;
    /**
     * Chooses the slot for the next picked image; the slot click sets it before the dialog opens
     * and takeSuccess reads it later, so it must hold between those two events.
     */
    private boolean isFront = true;
    /**
     * Filled asynchronously by getToken; null until the first response parses, and left at its
     * previous value when a later response fails to parse or the request errors.
     */
    private String token;
    /**
     * Holds the most recent action sheet built by show(); the dialog option clicks dismiss
     * whatever this currently refers to.
     */
    private Dialog dialog;
    /**
     * Index 0 belongs to iv_up_sfz1 and index 1 to iv_up_sfz2; an entry stays null until its
     * upload succeeds and returns to null when an upload fails.
     */
    private String[] imgURL = new String[2];

    /**
     * Called by TakePhotoActivity once the picked or captured image has been cropped; isFront
     * picks the target, true going to iv_up_sfz1 with index 0 and false to iv_up_sfz2 with index
     * 1.
     */
    @Override
    public void takeSuccess(TResult result) {
        LogCat.e("checkPic", "success:" + result.getImage().getOriginalPath());
        if (isFront) {
            File file = new File(result.getImage().getOriginalPath());
            String path = file.getPath();
            Picasso.with(UpSFZActivity.this).load(file).into(iv_up_sfz1);
            upPic(path, 0);
        } else {
            File file = new File(result.getImage().getOriginalPath());
            String path = file.getPath();
            Picasso.with(UpSFZActivity.this).load(file).into(iv_up_sfz2);
            upPic(path, 1);
        }
    }

    /**
     * A failed pick is only logged, so both the preview and the imgURL entry for that slot keep
     * whatever they held before.
     */
    @Override
    public void takeFail(TResult result, String msg) {
        LogCat.e("checkPic", "error:" + msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_sfz);
        initView();
        // Requested at creation so a token can arrive before the first upload; the call returns
        // immediately and the token is set later on the callback.
        getToken();
    }

    private void initView() {
        iv_up_sfz1 = (ImageView) findViewById(R.id.iv_up_sfz1);
        iv_up_sfz2 = (ImageView) findViewById(R.id.iv_up_sfz2);
        ImageView iv_back= (ImageView) findViewById(R.id.iv_back);
        Button btn_up_submit= (Button) findViewById(R.id.btn_up_submit);
        iv_up_sfz1.setOnClickListener(this);
        iv_up_sfz2.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_up_submit.setOnClickListener(this);
    }

    /**
     * Handles both the screen's views and the action-sheet entries, because show() registers this
     * activity as the listener for the dialog's views too.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_up_sfz1:
                isFront = true;
                show();
                break;
            case R.id.iv_up_sfz2:
                isFront = false;
                show();
                break;
            case R.id.btn_up_submit:
                // Both uploads must have completed successfully; a slot that was never picked, is
                // still uploading or failed leaves a null entry and blocks submission.
                if (imgURL[1] == null||imgURL[0] == null) {
                    new ToastUtil(UpSFZActivity.this, "图片未保存完毕，请稍后重试");
                } else{
                    Intent intent = new Intent();
                    intent.putExtra("imgURL1", imgURL[0]);
                    intent.putExtra("imgURL2", imgURL[1]);
                    // The calling screen must check for result code 20 and read imgURL1 for the
                    // first slot and imgURL2 for the second.
                    setResult(20, intent);
                    finish();
                }
                break;
            case R.id.tv_dialog_photo:
                if (isFront) {
                    // Each pick gets a fresh file named by the current time in milliseconds under
                    // StringUtil.PATH, with the folder created if missing; it is the output target
                    // for a 4:3 crop done by the library's own cropper.
                    File file = new File(StringUtil.PATH + System.currentTimeMillis() + ".jpg");
                    if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                    Uri uri = Uri.fromFile(file);
                    CropOptions cropOption = new CropOptions.Builder().setAspectX(4).setAspectY(3).setWithOwnCrop(true).create();
                    getTakePhoto().onPickFromGalleryWithCrop(uri, cropOption);
                } else {
                    File file = new File(StringUtil.PATH + System.currentTimeMillis() + ".jpg");
                    if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                    Uri uri = Uri.fromFile(file);
                    CropOptions cropOption = new CropOptions.Builder().setAspectX(4).setAspectY(3).setWithOwnCrop(true).create();
                    getTakePhoto().onPickFromGalleryWithCrop(uri, cropOption);
                }
                // Dismissed right after the gallery flow starts; the result arrives later through
                // takeSuccess.
                dialog.dismiss();
                break;
            case R.id.tv_dialog_camera:
                if (isFront) {
                    // Same output file and 4:3 crop setup as the gallery case, but the image comes
                    // from the camera.
                    File file = new File(StringUtil.PATH + System.currentTimeMillis() + ".jpg");
                    if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                    Uri uri = Uri.fromFile(file);
                    CropOptions cropOption = new CropOptions.Builder().setAspectX(4).setAspectY(3).setWithOwnCrop(true).create();
                    getTakePhoto().onPickFromCaptureWithCrop(uri, cropOption);
                } else {
                    File file = new File(StringUtil.PATH + System.currentTimeMillis() + ".jpg");
                    if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                    Uri uri = Uri.fromFile(file);
                    CropOptions cropOption = new CropOptions.Builder().setAspectX(4).setAspectY(3).setWithOwnCrop(true).create();
                    getTakePhoto().onPickFromCaptureWithCrop(uri, cropOption);
                }
                dialog.dismiss();
                break;
            case R.id.tv_dialog_cancel:
                dialog.dismiss();
                break;
        }
    }

    /**
     * Builds a new bottom-anchored action sheet on every call instead of reusing the old one, and
     * points the dialog field at it.
     */
    private void show() {
        dialog = new Dialog(UpSFZActivity.this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(UpSFZActivity.this).inflate(R.layout.dialog_check_pic, null);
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
        // Clearing the decor padding lets the MATCH_PARENT width set below reach both screen
        // edges.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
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
     * Posts to StringUtil.URL + "Upload/token" with no parameters and expects a JSON object whose
     * "uptoken" field becomes the upload token.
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
                            // getString throws before assigning when the field is missing, so a
                            // bad response keeps the earlier token.
                            token = obj.getString("uptoken");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Logs only whether a token is present, never its value.
                        LogCat.e("TAG--------------E", token == null ? "no token" : "token received");

                    }
                });
    }

    /**
     * The storage key is the saved userID, an underscore and the current time in milliseconds,
     * e.g. "42_1500000000000.jpg", or "_1500000000000.jpg" when no userID is stored; whatever
     * token holds at this moment is sent with it.
     */
    private void upPic(String path, final int position) {
        long time = System.currentTimeMillis();
        final String fileName = Shared.getUserID(this).getString("userID", "") + "_" + time + ".jpg";
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(new File(path),fileName, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        //res包含hash、key等信息，具体字段取决于上传策略的设置
                        if(info.isOK()) {
                            new ToastUtil(UpSFZActivity.this, "保存成功");
                            // The reachable address is the server base URL plus "img/" plus the
                            // same key, written into the slot chosen by position.
                            imgURL[position] = StringUtil.URL + "img/" + fileName;
                        } else {
                            new ToastUtil(UpSFZActivity.this, "选择失败，请重试");
                            LogCat.i("qiniu", "上传失败！");
                            // Clearing the entry blocks Submit for this slot, and a fresh token is
                            // requested for the next pick; the failed file is not re-sent.
                            imgURL[position] = null;
                            getToken();
                        }
                        LogCat.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                    }
                },new UploadOptions(null, null, false,null, null));
    }
}
