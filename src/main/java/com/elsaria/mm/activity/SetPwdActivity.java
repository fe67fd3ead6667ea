/*
 * Last registration step: it takes the phone, SMS code and region values from the launching
 * intent, checks that both password entries match, and posts the registration with the MD5 hash of
 * the password. On code 200 it stores the returned user ID, sets the push alias and offers either
 * the home screen or the discount screen. Code -96 sends the user back to the registration screen,
 * and any other code keeps them here to retry. Back presses only show a toast, so this screen
 * finishes itself only through those two outcomes.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.LogCat;
import com.elsaria.mm.util.MD5Util;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册设置密码页面
 */
public class SetPwdActivity extends AppCompatActivity {

    /**
     * Everything except pwd is copied from the launching intent in onCreate; pwd is re-read on
     * each tap of the confirm button.
     */
    private String phone, smsCode, pwd,city,dis,province;
    private EditText et_pwd, et_sure_pwd;
    /**
     * Created on the first request in onBefore and reused by later attempts.
     */
    private SweetAlertDialog pDialog = null;
    private SweetAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        smsCode = intent.getStringExtra("code");
        city = intent.getStringExtra("city");
        dis = intent.getStringExtra("dis");
        province = intent.getStringExtra("province");
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_sure_pwd = (EditText) findViewById(R.id.et_sure_pwd);
        Button btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwd = et_pwd.getText().toString();
                String again = et_sure_pwd.getText().toString();
                // Both fields must be non-empty; on a mismatch the confirmation field is cleared
                // and focused so only it has to be typed again.
                if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(again)) {
                    if (pwd.equals(again)) {
                        doReg();
                    } else {
                        new ToastUtil(SetPwdActivity.this, "两次输入密码不一致，请重新输入");
                        et_sure_pwd.setText("");
                        et_sure_pwd.requestFocus();
                    }
                } else {
                    new ToastUtil(SetPwdActivity.this, "密码不允许为空，请输入完整");
                }
            }
        });
    }

    /**
     * The two passwords were already compared in the click handler, so both parameters carry the
     * same hash of pwd.
     */
    private void doReg() {
        OkHttpUtils.post().url(StringUtil.URL + "api_new_login/register")
                .addParams("key", StringUtil.KEY)
                .addParams("phone", phone)
                .addParams("code", smsCode)
                .addParams("password", MD5Util.encrypt(pwd))
                .addParams("again_password", MD5Util.encrypt(pwd))
                .addParams("city", city)
                .addParams("district", dis)
                .addParams("province", province)
                .build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // The dialog cannot be cancelled, so it covers the screen until onError or
                // onResponse dismisses it.
                if (pDialog == null) {
                    pDialog = new SweetAlertDialog(SetPwdActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#5CC2D0"));
                    pDialog.setTitleText("");
                    pDialog.setCancelable(false);
                    pDialog.show();
                } else {
                    pDialog.show();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                new ToastUtil(SetPwdActivity.this, SetPwdActivity.this.getResources().getString(R.string.okhttp_error));
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                try {
                    JSONObject object = new JSONObject(response);
                    // A reply without "code" throws JSONException, which is caught below and only
                    // logged; the progress dialog has already been dismissed by then.
                    int code = object.getInt("code");
                    if (code == 200) {
                        JSONObject data = object.getJSONObject("data");
                        int userID = data.getInt("user_id");
                        JPushInterface.setAlias(SetPwdActivity.this, userID, "" + userID);
                        SharedPreferences s = Shared.getUserID(SetPwdActivity.this);
                        SharedPreferences.Editor edit = s.edit();
                        JPushInterface.setAlias(SetPwdActivity.this, userID, "" + userID);
                        // The ID is stored as a string; SafeActivity reads it with getString and
                        // parses it back to an int for deleteAlias.
                        edit.putString("userID", "" + userID);
                        edit.commit();
                        // Both buttons finish this screen: the cancel button ("确定") opens the home
                        // screen, and the confirm button ("查看") opens the discount screen.
                        dialog = new SweetAlertDialog(SetPwdActivity.this,SweetAlertDialog.WARNING_TYPE);
                        dialog.setTitleText("提示").setContentText("注册成功,优惠券已经放入钱包")
                                .setCancelText("确定").setConfirmText("查看")
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                        startActivity(new Intent(SetPwdActivity.this, HomeActivity.class));
                                        finish();
                                    }
                                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                Intent intent = new Intent(SetPwdActivity.this,DiscountActivity.class);
                                intent.putExtra("biao","2");
                                startActivity(intent);
                                finish();
                            }
                        }).show();
                    } else if (code == -96) {
                        new ToastUtil(SetPwdActivity.this, "您输入的验证码有误");
                        startActivity(new Intent(SetPwdActivity.this, RegisterActivity.class));
                        finish();
                    } else {
                        new ToastUtil(SetPwdActivity.this, "注册失败！");
                        LogCat.e("setPWD:code", code + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        Toast.makeText(this, "您必须设置一个密码，用于以后登录！", Toast.LENGTH_SHORT).show();
    }
}
