/*
 * Lets the user supply two photos, a front one and a back one, each taken with the camera or
 * picked from the album, previews each, uploads it to Qiniu storage and returns both resulting
 * URLs to the caller. onCreate binds the views and starts fetching an upload token from the
 * server. Tapping a slot sets isFront and opens a bottom sheet whose rows come back to onClick,
 * which calls getCream, and the photo callback hands the file to upHead with slot index 0 or 1.
 * upHead's completion writes imgURL at that index, and submit only returns once both entries are
 * set.
 */
package com.elsaria.mm.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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

import java.io.File;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UpChezhumangeActivity extends AppCompatActivity implements View.OnClickListener {

    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.iv_up_sfz1)
    ImageView ivUpSfz1;
    @Bind(R.id.iv_up_sfz2)
    ImageView ivUpSfz2;
    @Bind(R.id.btn_up_submit)
    Button btnUpSubmit;
    /**
     * Replaced by each show call; the dialog row clicks in onClick dismiss whichever dialog is in
     * this field.
     */
    private Dialog dialog;
    private TakePictureManager takePictureManager;
    private String token;
    /**
     * Chooses the slot: true targets ivUpSfz1 and imgURL[0], false targets ivUpSfz2 and imgURL[1].
     */
    private boolean isFront = true;
    /**
     * Entries stay null until that slot's upload succeeds and go back to null when an upload for
     * it fails.
     */
    private String[] imgURL = new String[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_chezhumange);
        // Fills the @Bind fields through the view binder; it has to run before initListener, which
        // dereferences them.
        ButterKnife.bind(this);
        initListener();
        // The token is fetched asynchronously. A photo uploaded before it arrives is sent with a
        // null token, and that failed upload fetches it again.
        getToken();
    }


    private void initListener() {
        ivBack.setOnClickListener(this);
        ivUpSfz1.setOnClickListener(this);
        ivUpSfz2.setOnClickListener(this);
        btnUpSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_up_sfz1:
                // The slot is read again from isFront when the photo comes back, not fixed here.
                isFront = true;
                show();
                break;
            case R.id.iv_up_sfz2:
                isFront = false;
                show();
                break;
            // Reached from the dialog row because show registers this activity as its listener;
            // both branches start the camera the same way.
            case R.id.tv_dialog_camera:
                if (isFront) {
                    getCream(false);
                } else {
                    getCream(false);
                }
                dialog.dismiss();
                break;
            case R.id.tv_dialog_photo:
                getCream(true);
                dialog.dismiss();
                break;
            case R.id.tv_dialog_cancel:
                dialog.dismiss();
                break;
            case R.id.btn_up_submit://提交信息,把图片路径返回
                // Submit stays blocked while either slot has no uploaded URL, including while an
                // upload is still running.
                if (imgURL[1] == null || imgURL[0] == null) {
                    new ToastUtil(this, "图片未保存完毕，请稍后重试");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("imgURL1", imgURL[0]);
                intent.putExtra("imgURL2", imgURL[1]);
                // The caller receives result code 20 with the front URL under imgURL1 and the back
                // URL under imgURL2.
                setResult(20, intent);
                finish();
                break;
        }
    }

    /**
     * Each capture or album pick makes a new TakePictureManager, and the result and permission
     * callbacks below go to that newest instance.
     */
    private void getCream(boolean album) {
        takePictureManager = new TakePictureManager(this);
        takePictureManager.setTailor(1, 1, 300, 300);
        if (album) takePictureManager.startTakeWayByAlbum();
        else takePictureManager.startTakeWayByCarema();
        takePictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
            @Override
            public void successful(boolean isTailor, File outFile, Uri filePath) {
                String path = filePath.getPath();
                // An empty path ends here, leaving the preview and URL of the slot unchanged.
                if (path.equals("")) return;
                // The upload starts before the preview loads; index is 0 when isFront is true,
                // else 1, read at callback time.
                upHead(path, isFront ? 0 : 1);
                if (isFront) {
                    Glide.with(UpChezhumangeActivity.this).load(path).into(ivUpSfz1);
                } else {
                    Glide.with(UpChezhumangeActivity.this).load(path).into(ivUpSfz2);
                }
            }

            @Override
            public void failed(int errorCode, List<String> deniedPermissions) {
                Toast.makeText(UpChezhumangeActivity.this, "失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // takePictureManager is only set after a camera or album choice, so a result reaching this
        // screen before any capture would hit a null field.
        takePictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    //返回权限
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        takePictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void show() {
        // Builds a fresh dialog on every call from the dialog_check_pic layout, anchored to the
        // bottom edge at full width and content height.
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
        // Posts to the Upload/apptoken endpoint under StringUtil.URL and stores the uptoken field
        // of the JSON reply. On a network error or a reply without that field, token keeps its
        // previous value, which is null before the first success.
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

    private void upHead(String uri,final int index) {
        // Each call uses a new UploadManager and reads token at call time, so the token current
        // when the photo returns is the one sent.
        UploadManager uploadManager = new UploadManager();
        File file = new File(uri);
        // The logged-in user's id and the local file name make the storage key, so the public URL
        // is the CDN base followed by that key.
        final String filename = Shared.getUserID(this).getString("userID", "") + "_" + file.getName();
        // For a file /sdcard/p/b.jpg and a stored userID of 42 the key is 42_b.jpg; picking a file
        // with the same name again reuses that key.
        uploadManager.put(file, filename, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        if (info.isOK()) {
                            new ToastUtil(UpChezhumangeActivity.this, "上传成功");
                            // With that key the saved URL is StringUtil.URL followed by
                            // img/42_b.jpg.
                            imgURL[index] = StringUtil.URL + "img/" + filename;
                        } else {
                            new ToastUtil(UpChezhumangeActivity.this, "上传失败，请重试");
                            LogCat.i("qiniu", "上传失败！");
                            // Clearing the entry blocks submit until the slot is uploaded again,
                            // and the token fetched next serves only a later photo, since this
                            // upload is not retried.
                            imgURL[index] = null;
                            getToken();
                        }
                        LogCat.i("qiniu", key);
                        LogCat.i("qiniu", info + "");
                        LogCat.i("qiniu", res + "");
                    }
                }, new UploadOptions(null, null, false, null, null));
    }
}
