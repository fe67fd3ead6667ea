/*
 * Shows the signed-in user's own invite code, lets them submit someone else's invite code, and
 * opens a bottom sheet that shares a web link through the umeng share SDK to WeChat, WeChat
 * Moments, Sina Weibo, QQ and Qzone. onCreate reads the stored user id and starts a chain of two
 * requests. getPersonalInfo fetches the user's code into yCode and the code label, and then gettui
 * fetches the share title and link into title and lianjie. One onClick handler serves both the
 * activity's buttons and the sheet buttons that show() wires up, so every share depends on the
 * fields those requests filled. Submitting a code posts it through postShared, which turns the
 * server's result code into a toast.
 */
package com.elsaria.mm.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.LogCat;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText et_share_code;
    private TextView tv_share_code;
    /**
     * Read once in onCreate from stored preferences, with an empty default; when it is empty,
     * getPersonalInfo sends nothing and the invite code and share link never load.
     */
    private String userID;
    /**
     * bCode is the code the user typed, sent by postShared; yCode is the user's own code, filled
     * by getPersonalInfo and null until that response arrives.
     */
    private String bCode,yCode;
    /**
     * Created on the first submit and reused for every later one.
     */
    private SweetAlertDialog pDialog = null;
    /**
     * The share sheet built by the latest show() call; the sheet's cancel button dismisses it.
     */
    private Dialog dialog;
    /**
     * Both are set together in gettui's response and feed the UMWeb payload that onClick builds.
     */
    private String title,lianjie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Falls back to an empty string when no id was stored, which getPersonalInfo treats as
        // "not logged in" and skips.
        userID = Shared.getUserID(ShareActivity.this).getString("userID", "");
        // Only starts the request chain; yCode, title and lianjie stay unset until its responses
        // come back.
        getPersonalInfo();
        initView();
    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        et_share_code = (EditText) findViewById(R.id.et_share_code);
        tv_share_code = (TextView) findViewById(R.id.tv_share_code);
        TextView tv_share_submit = (TextView) findViewById(R.id.tv_share_submit);
        TextView tv_share_shared = (TextView) findViewById(R.id.tv_share_shared);
        iv_back.setOnClickListener(this);
        tv_share_submit.setOnClickListener(this);
        tv_share_shared.setOnClickListener(this);
        // Copies whatever yCode holds at the moment of the press, so before getPersonalInfo has
        // answered there is no code to copy.
        tv_share_code.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(yCode);
                new ToastUtil(ShareActivity.this, "您的邀请码已复制到剪切板");
                // Returning true marks the long press as handled, so it does not also count as a
                // click.
                return true;
            }
        });
    }

    //分享
    private UMShareListener umShareListener = new UMShareListener() {
        // One listener is shared by every platform action; only success and error are logged,
        // while start and cancel are ignored.
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogCat.e("友盟:", "成功了");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogCat.e("友盟:", "失败了" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the share SDK drop what it holds for this activity once the screen is destroyed.
        UMShareAPI.get(this).release();
    }

    @Override
    public void onClick(View v) {

        // The share payload is built on every click, even for back or submit, using title and
        // lianjie; both stay null until gettui() has returned, so the share sheet opens only
        // after that.
        UMWeb web = new UMWeb(lianjie);
        web.setTitle(title);//标题
        web.setThumb(new UMImage(ShareActivity.this, R.mipmap.logo));//缩略图
        web.setDescription("大象拼车邀您一起出发，现在注册即送超值优惠券大礼包");//描述
        // In the sheet, the icon and the label of each platform share one case, so tapping either
        // one starts the same share.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_share_submit://发送邀请码
                // Only an empty field is blocked here; a code of spaces counts as non-empty and is
                // sent to the server unchanged.
                bCode = et_share_code.getText().toString();
                if (TextUtils.isEmpty(bCode)){
                    new ToastUtil(ShareActivity.this,"请输入正确的邀请码");
                }else {
                    postShared();
                }
                break;
            case R.id.tv_share_shared://分享
                if (lianjie == null) {
                    new ToastUtil(ShareActivity.this, "正在获取分享信息，请稍后重试");
                    break;
                }
                show();
                break;
            case R.id.iv_shared_wechat:
            case R.id.tv_shared_wechat://微信
                // Each platform case builds a new ShareAction with the same web payload and
                // listener; none of these cases dismisses the sheet, so it stays open after a
                // share starts.
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web)
                        .setCallback(umShareListener).share();

                break;
            case R.id.iv_shared_circle:
            case R.id.tv_shared_circle://朋友圈
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web)
                        .setCallback(umShareListener).share();

                break;
            case R.id.iv_shared_sina:
            case R.id.tv_shared_sina://新浪微博
                new ShareAction(this).setPlatform(SHARE_MEDIA.SINA).withMedia(web)
                        .setCallback(umShareListener).share();
                break;
            case R.id.iv_shared_qq:
            case R.id.tv_shared_qq://QQ
                new ShareAction(this).setPlatform(SHARE_MEDIA.QQ).withMedia(web)
                        .setCallback(umShareListener).share();
                break;
            case R.id.iv_shared_qzone:
            case R.id.tv_shared_qzone://QQ空间
                new ShareAction(this).setPlatform(SHARE_MEDIA.QZONE).withMedia(web)
                        .setCallback(umShareListener).share();
                break;

            case R.id.tv_shared_cancel://分享弹窗取消按钮
                // This id exists only inside the sheet layout, so show() has already assigned
                // dialog by the time this case runs.
                dialog.dismiss();
                break;
        }
    }


    /**
     * Posts the key, the user id and the typed code. onBefore shows the progress dialog, and both
     * onError and onResponse dismiss it before they report anything.
     */
    private void postShared() {
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "user/tjyqm")
                .addParams("key",StringUtil.KEY)
                .addParams("user_id",userID)
                .addParams("byqcode",bCode)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // The dialog is built lazily on the first request; later requests show the
                        // same instance again.
                        if (pDialog == null) {
                            pDialog = new SweetAlertDialog(ShareActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#5CC2D0"));
                            pDialog.setTitleText("");
                            // Not cancelable, so the back key cannot hide it while the request is
                            // pending; only the callbacks below dismiss it.
                            pDialog.setCancelable(false);
                            pDialog.show();
                        } else {
                            pDialog.show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (pDialog != null)
                            pDialog.dismiss();
                        Toast.makeText(ShareActivity.this,getResources().getText(R.string.okhttp_error),Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (pDialog != null)
                            pDialog.dismiss();

                        try {
                            JSONObject object = new JSONObject(response);
                            // 200 means accepted, -202 means this user has already accepted an
                            // invite, and -2 or -3 mean the code is wrong; any other value is
                            // shown with its number, for example a code of 500 produces
                            // "错误的请求：500".
                            int code = object.getInt("code");
                            if (code == 200){
                                new ToastUtil(ShareActivity.this,"接受邀请成功");
                            }else if (code == -202){
                                new ToastUtil(ShareActivity.this,"每个用户只能接受一次邀请");
                            }else if (code == -2 || code == -3){
                                new ToastUtil(ShareActivity.this,"您输入的邀请码有误");
                            }else {
                                new ToastUtil(ShareActivity.this,"错误的请求："+code);
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON, or one without "code", is only
                            // logged; the dialog is already gone and no toast appears.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK so it can report the outcome of the screens
        // it launched to umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    public void show() {
        // Each call builds a new Dialog and replaces the field, and every button inside it gets
        // this activity as its listener, so taps land in onClick's platform cases.
        dialog = new Dialog(ShareActivity.this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(ShareActivity.this).inflate(R.layout.dialog_share, null);
        //取消
        TextView tv_shared_cancel = (TextView) inflate.findViewById(R.id.tv_shared_cancel);
        //微信
        ImageView iv_shared_wechat = (ImageView) inflate.findViewById(R.id.iv_shared_wechat);
        TextView tv_shared_wechat = (TextView) inflate.findViewById(R.id.tv_shared_wechat);
        //微信朋友圈
        ImageView iv_shared_circle = (ImageView) inflate.findViewById(R.id.iv_shared_circle);
        TextView tv_shared_circle = (TextView) inflate.findViewById(R.id.tv_shared_circle);
        //新浪微博
        ImageView iv_shared_sina = (ImageView) inflate.findViewById(R.id.iv_shared_sina);
        TextView tv_shared_sina = (TextView) inflate.findViewById(R.id.tv_shared_sina);
        //QQ好友
        ImageView iv_shared_qq = (ImageView) inflate.findViewById(R.id.iv_shared_qq);
        TextView tv_shared_qq = (TextView) inflate.findViewById(R.id.tv_shared_qq);
        //QQ空间
        ImageView iv_shared_qzone = (ImageView) inflate.findViewById(R.id.iv_shared_qzone);
        TextView tv_shared_qzone = (TextView) inflate.findViewById(R.id.tv_shared_qzone);

        tv_shared_cancel.setOnClickListener(this);
        iv_shared_wechat.setOnClickListener(this);
        tv_shared_wechat.setOnClickListener(this);
        iv_shared_circle.setOnClickListener(this);
        tv_shared_circle.setOnClickListener(this);
        iv_shared_sina.setOnClickListener(this);
        tv_shared_sina.setOnClickListener(this);
        iv_shared_qq.setOnClickListener(this);
        tv_shared_qq.setOnClickListener(this);
        iv_shared_qzone.setOnClickListener(this);
        tv_shared_qzone.setOnClickListener(this);

        dialog.setContentView(inflate);
        //获取对话框所在的窗体
        Window dialogWindow = dialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        // Removing the decor view's padding, together with the MATCH_PARENT width below, lets the
        // sheet reach both screen edges.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        //获得窗体的属性，宽度铺满、高度包裹内容
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //将属性设置给窗体
        dialogWindow.setAttributes(lp);
        dialog.show();//显示对话框
    }

    private void getPersonalInfo() {
        // With no stored user id, neither this request nor gettui runs, so the share button keeps
        // showing the "please wait" toast.
        if (!TextUtils.isEmpty(userID)) {

            OkHttpUtils
                    .post()
                    .url(StringUtil.URL + "api_new_order/users")
                    .addParams("key", StringUtil.KEY)
                    .addParams("user_id", userID)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e) {
                            new ToastUtil(ShareActivity.this,getResources().getString(R.string.okhttp_error));
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                String msg = object.getString("msg");
                                // Success is decided by msg being exactly "success"; otherwise
                                // "code" is read for the toast, and if it is missing getInt throws
                                // and the catch sends the user to log in.
                                if (msg.equals("success")){
                                    JSONObject obj = object.getJSONObject ("data");
                                    //获取邀请码
                                    yCode = obj.getString("yqcode");
                                    tv_share_code.setText(yCode);
                                }else {
                                    int code = object.getInt("code");
                                    Toast.makeText(ShareActivity.this, "获取失败:"+code, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Any parse failure, including a missing msg, data or yqcode
                                // field, is treated as an expired login: LoginActivity is opened
                                // and this screen finishes.
                                new ToastUtil(ShareActivity.this,"登录状态已失效，请重新登陆");
                                startActivity(new Intent(ShareActivity.this,LoginActivity.class));
                                finish();
                            }
                            // Runs after every parsed or unparsed response, but not after onError,
                            // so the share info loads only when the user-info request got an
                            // answer.
                            gettui();
                        }
                    });
        }
    }

    //获取分享的标题和连接地址
    private void gettui() {

        // Sends no parameters. On a parse failure, title and lianjie stay as they were (null on
        // first load), so sharing keeps being refused until a later successful response.
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "Shares/index")
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {

                        new ToastUtil(ShareActivity.this,getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();

                    }

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject object = new JSONObject(response);
                            JSONObject obj = object.getJSONObject("data");
                            title = obj.getString("title");
                            lianjie = obj.getString("url");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });


    }
}
