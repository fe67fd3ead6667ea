/*
 * Lets the user supply one photo, taken with the camera or picked from the gallery and cropped 1:1
 * through the TakePhoto base activity, previews it, uploads it to Qiniu storage and returns its
 * URL to the caller. onCreate wires the views and starts fetching the upload token. Tapping the
 * image opens a bottom sheet whose rows come back to onClick, which asks getTakePhoto for a
 * cropped picture written to a new file. takeSuccess then shows it with Picasso and passes its
 * path to upPic, whose completion sets or clears imgURL, which submit needs before it can return.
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

//驾驶证照片上传
public class UpJSZActivity extends TakePhotoActivity implements View.OnClickListener {

    private Dialog dialog;
    private ImageView iv_up_jsz;
    /**
     * Null until the first token reply parses; an upload started before then is sent with null.
     */
    private String token;
    /**
     * Set only by a successful upload and reset to null by a failed one.
     */
    private String imgURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_jsz);
        initView();
        getToken();
    }

    private void initView() {
        iv_up_jsz = (ImageView) findViewById(R.id.iv_up_jsz);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        Button btn_jsz_submit = (Button) findViewById(R.id.btn_jsz_submit);
        iv_up_jsz.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_jsz_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_up_jsz:
                show();
                break;
            case R.id.btn_jsz_submit:
                // isEmpty treats null and an empty string alike, so submit waits until an upload
                // has succeeded.
                if (TextUtils.isEmpty(imgURL)) {
                    new ToastUtil(UpJSZActivity.this, "图片未保存完毕，请稍后重试");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("imgURL", imgURL);
                // The caller receives result code 21 with the URL under the imgURL extra.
                setResult(21, intent);
                finish();
                break;
            case R.id.tv_dialog_photo://从相册选择
                // Each pick gets a new file under StringUtil.PATH named by the current time in
                // milliseconds, for example 123456.jpg, so picks at different milliseconds never
                // share a file.
                File file = new File(StringUtil.PATH + System.currentTimeMillis() + ".jpg");
                // The parent directory is created first because the crop result is written into
                // this file.
                if (!file.getParentFile().exists())
                    file.getParentFile().mkdirs();
                Uri uri = Uri.fromFile(file);
                CropOptions cropOption = new CropOptions.Builder()
                        .setAspectX(1).setAspectY(1).setWithOwnCrop(true).create();
                // The cropped picture lands at uri, and the outcome is delivered to takeSuccess
                // through the base activity.
                getTakePhoto().onPickFromGalleryWithCrop(uri, cropOption);
                dialog.dismiss();
                break;
            case R.id.tv_dialog_camera:
                // Same output-file scheme as the gallery case, but the picture comes from the
                // camera.
                File file2 = new File(StringUtil.PATH + System.currentTimeMillis() + ".jpg");
                if (!file2.getParentFile().exists())
                    file2.getParentFile().mkdirs();
                Uri uri2 = Uri.fromFile(file2);
                CropOptions cropOption1 = new CropOptions.Builder()
                        .setAspectX(1).setAspectY(1).setWithOwnCrop(true).create();
                getTakePhoto().onPickFromCaptureWithCrop(uri2, cropOption1);
                dialog.dismiss();
                break;
            case R.id.tv_dialog_cancel:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        LogCat.e("checkPic", "success:" + result.getImage().getOriginalPath());
        // The original path of the returned image is both previewed and uploaded.
        File file = new File(result.getImage().getOriginalPath());
        String path = file.getPath();
        // The preview is shown right away, before the upload finishes, so it can show a photo
        // whose upload later fails.
        Picasso.with(this).load(file).into(iv_up_jsz);
        upPic(path);
    }

    private void show() {
        // Each call builds a new dialog and replaces the field, so the dismiss calls in onClick
        // act on the newest dialog.
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_check_pic, null);
        //获取dialog上的组件
        TextView tv_dialog_photo = (TextView) inflate.findViewById(R.id.tv_dialog_photo);
        TextView tv_dialog_camera = (TextView) inflate.findViewById(R.id.tv_dialog_camera);
        TextView tv_dialog_cancel = (TextView) inflate.findViewById(R.id.tv_dialog_cancel);
        //设置一系列的监听事件...
        tv_dialog_photo.setOnClickListener(this);
        tv_dialog_camera.setOnClickListener(this);
        tv_dialog_cancel.setOnClickListener(this);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    //获取七牛云token接口
    private void getToken() {
        // Posts to Upload/apptoken under StringUtil.URL and keeps the uptoken field of the JSON
        // reply; a network error or a reply without that field leaves token as it was.
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "Upload/apptoken")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        LogCat.e("TAG--------------E", e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            token = obj.getString("uptoken");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LogCat.e("TAG--------------E", token == null ? "uptoken missing" : "uptoken received");
                    }
                });
    }

    //上传照片，获取url
    private void upPic(String path) {
        // The storage key is the logged-in user's id and the upload time in milliseconds, so
        // uploads of different users, or of one user within the same second, get their own key.
        long now = System.currentTimeMillis();
        // For a stored userID of 42 and now = 123456 the key is 42_123456.jpg, and the resulting
        // URL is StringUtil.URL followed by img/42_123456.jpg.
        final String fileName = Shared.getUserID(this).getString("userID", "") + "_" + now + ".jpg";
        // A new UploadManager per upload; token is read when upPic runs, not when the upload
        // completes.
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(new File(path), fileName, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        if (info.isOK()) {
                            new ToastUtil(UpJSZActivity.this, "保存成功");
                            // The URL is only published on success. A failure clears any earlier
                            // URL, so submit never returns a photo other than the one shown.
                            imgURL = StringUtil.URL + "img/" + fileName;
                        } else {
                            new ToastUtil(UpJSZActivity.this, "选择失败，请重试");
                            LogCat.i("qiniu", "上传失败！");
                            imgURL = null;
                            // A fresh token is requested for the next photo; this upload is not
                            // retried, so the user has to pick again.
                            getToken();
                        }
                        LogCat.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                    }
                }, new UploadOptions(null, null, false, null, null));
    }
}
