/*
 * Logs a user in with a phone number and password. Clicking the next button reads both fields,
 * requires both to be non-empty and the phone to pass StringUtil.isMobile, then postLogin posts
 * them to the login endpoint. A progress dialog covers the request; a 200 code moves on to
 * CheckPhoneActivity, while other codes end in a toast.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elsaria.mm.R;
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
 * 密码登录界面
 */
public class PasswordActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Progress dialog created on the first request and reused by later ones; onError and
     * onResponse both dismiss it.
     */
    private SweetAlertDialog pDialog = null;
    private EditText et_password_phone, et_password_pwd;
    /**
     * Inputs captured at click time; postLogin reads these fields rather than the EditTexts, so
     * they must be set before it runs.
     */
    private String phone, pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        initView();
    }

    private void initView() {
        ImageView iv_back = (ImageView) this.findViewById(R.id.iv_back);
        et_password_phone = (EditText) this.findViewById(R.id.et_password_phone);
        et_password_pwd = (EditText) this.findViewById(R.id.et_password_pwd);
        Button btn_password_next = (Button) this.findViewById(R.id.btn_password_next);
        iv_back.setOnClickListener(this);
        btn_password_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_password_next:
                phone = et_password_phone.getText().toString();
                pwd = et_password_pwd.getText().toString();
                // Emptiness is checked before format, so a blank form gets the fill-in toast and
                // not the invalid-number one.
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd)) {
                    if (!StringUtil.isMobile(phone)) {
                        new ToastUtil(this, "您输入的手机号有误！");
                        // Returning here skips postLogin, so no request is sent for a number that
                        // fails the check.
                        return;
                    }
                    postLogin();
                } else {
                    new ToastUtil(this, "请填写完整后提交");
                }
                break;
        }
    }

    private void postLogin() {
        // The password is sent as the value MD5Util.encrypt returns for it. time is milliseconds
        // divided by 1000 with integer division, e.g. 1234567 ms becomes "1234".
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "login/login")
                .addParams("key", StringUtil.KEY)
                .addParams("phone", phone)
                .addParams("password", MD5Util.encrypt(pwd))
                .addParams("time", "" + System.currentTimeMillis() / 1000)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        if (pDialog == null) {
                            pDialog = new SweetAlertDialog(PasswordActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#5CC2D0"));
                            pDialog.setTitleText("");
                            // Non-cancelable so the user cannot dismiss it while the request is
                            // pending; only the callbacks close it.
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
                        new ToastUtil(PasswordActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so a JSONException leaves no dialog and no
                        // toast, only a printed stack trace.
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                startActivity(new Intent(PasswordActivity.this, CheckPhoneActivity.class));
                                // finish removes this screen from the back stack, so going back
                                // from CheckPhoneActivity does not return here.
                                finish();
                            } else if (code == -99 || code == -102) {
                                new ToastUtil(PasswordActivity.this, "该用户不存在！");
                            } else {
                                new ToastUtil(PasswordActivity.this, "验证失败：" + code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
