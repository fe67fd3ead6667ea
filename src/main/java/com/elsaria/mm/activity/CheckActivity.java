/*
 * Lets the user pick a profile picture from the album, upload it to Qiniu storage and hand its
 * address back to the caller. onCreate starts an upload-token request and opens the album at once;
 * tapping the image opens it again. A successful pick shows the picture with Glide and uploads it
 * under a name built from the stored user id. A successful upload finishes with result code 22 and
 * an "imgURL" extra, while a failed one requests a new token. Activity-result and permission
 * callbacks are forwarded to the current TakePictureManager.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.LogCat;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.TakePictureManager;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckActivity extends AppCompatActivity implements View.OnClickListener {
    @Bind(R.id.iv_change_head_back)
    ImageView ivChangeHeadBack;
    @Bind(R.id.tv_head_save)
    TextView tvHeadSave;
    @Bind(R.id.iv_change_head)
    CircleImageView ivChangeHead;
    /**
     * Nothing in this class sets it to false, so initData opens the album whenever the activity is
     * created.
     */
    boolean isFirst = true;
    private TakePictureManager takePictureManager;
    /**
     * Stays null until the Upload/token response arrives and is replaced after a failed upload;
     * upHead reads whatever value is current.
     */
    private String token = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setContentView(R.layout.activity_check_head);
        ButterKnife.bind(this);
        // The token request is asynchronous and runs alongside the album picker opened by
        // initData, so a picture chosen before the reply arrives is uploaded while token is still
        // null.
        getToken();
        initListener();
        initData();

    }

    private void initData() {
        if (isFirst) {
            takePictureManager = new TakePictureManager(CheckActivity.this);
            // Same crop arguments as in onClick, so both ways into the picker configure it alike.
            takePictureManager.setTailor(1, 1, 300, 300);
            takePictureManager.startTakeWayByAlbum();
            takePictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                @Override
                public void successful(boolean isTailor, File outFile, Uri filePath) {
                    String path = filePath.getPath();
                    // A blank path is ignored: no upload and no preview.
                    if (!path.equals("")) {
                        upHead(path);

                        // The preview loads from the local file, so it appears even if the upload
                        // later fails.
                        Glide.with(CheckActivity.this).load(path).into(ivChangeHead);
                    }
                }

                @Override
                public void failed(int errorCode, List<String> deniedPermissions) {
                    Toast.makeText(CheckActivity.this, "失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void initListener() {
        ivChangeHeadBack.setOnClickListener(this);
        tvHeadSave.setOnClickListener(this);
        ivChangeHead.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_change_head_back:
                onBackPressed();
                break;
            case R.id.tv_head_save:
                //证明没有上传成功
                Toast.makeText(this, "保存头像失败，请再试一次吧", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case R.id.iv_change_head:
                // A new manager replaces the old one, so onActivityResult and
                // onRequestPermissionsResult deliver to the picker just opened.
                takePictureManager = new TakePictureManager(CheckActivity.this);
                takePictureManager.setTailor(1, 1, 300, 300);
                takePictureManager.startTakeWayByAlbum();
                takePictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                    @Override
                    public void successful(boolean isTailor, File outFile, Uri filePath) {
                        String path = filePath.getPath();
                        if (!path.equals("")) {
                            upHead(path);
                            Glide.with(CheckActivity.this).load(path).into(ivChangeHead);
                        }
                    }

                    @Override
                    public void failed(int errorCode, List<String> deniedPermissions) {
                        Toast.makeText(CheckActivity.this, "失败", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }

    private void upHead(String uri) {
        UploadManager uploadManager = new UploadManager();
        File file = new File(uri);
        // The user id prefix keeps names from different users apart, e.g. user "42" and file
        // "crop.jpg" give key "42_crop.jpg"; the same name follows StringUtil.URL + "img/" in the
        // returned address.
        String filename = Shared.getUserID(this).getString("userID", "") + "_" + file.getName();
        uploadManager.put(file, filename, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        //res包含hash、key等信息，具体字段取决于上传策略的设置
                        if (info.isOK()) {
                            new ToastUtil(CheckActivity.this, "上传成功");
                            Intent intent = new Intent();
                            intent.putExtra("imgURL", StringUtil.URL + "img/" + filename);
                            // The caller receives result code 22 with the "imgURL" extra, and the
                            // screen closes right after.
                            setResult(22, intent);
                            finish();
                        } else {
                            new ToastUtil(CheckActivity.this, "上传失败，请重试");
                            LogCat.i("qiniu", "上传失败！");
                            // After a failed upload a new token is requested, so picking again
                            // uses the fresh token once it has arrived.
                            getToken();
                        }
                        LogCat.i("qiniu", key);
                        LogCat.i("qiniu", info + "");
                        LogCat.i("qiniu", res + "");
                    }
                }, new UploadOptions(null, null, false, null, null));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // takePictureManager is set in initData during onCreate, so it is non-null by the time
        // results come back.
        takePictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        takePictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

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
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only "uptoken" is read; if it is missing the exception leaves token
                            // at its previous value.
                            token = obj.getString("uptoken");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // the upload token itself is not written to the log
                        LogCat.e("TAG--------------E", token != null ? "uptoken received" : "uptoken missing");
                    }
                });
    }
}
