/*
 * Runs the final step of password recovery: it sets the new password for the phone number and SMS
 * code passed in by ForgetPhoneActivity. The user enters the new password twice; only when both
 * are present and equal does resetPwd post the MD5 hash with the phone and code. A progress dialog
 * is shown in onBefore and dismissed on both error and response. A 200 response finishes the
 * screen, and -96 sends the user back to request a new code.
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
 * 重置密码
 */
public class ForgetResetActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText et_forget_pwd1, et_forget_pwd2;
    private String phone = "";
    /**
     * Filled from the "code" extra and sent unchanged; its correctness is decided by the server.
     */
    private String smsCode = "";
    private String password = "";
    /**
     * Created the first time a request starts and reused for later submits, so repeated taps do
     * not stack new dialogs.
     */
    private SweetAlertDialog pDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_reset);
        // getStringExtra returns null when the extra is missing, so both values depend on the
        // caller setting them.
        phone = getIntent().getStringExtra("phone");
        smsCode = getIntent().getStringExtra("code");
        initView();
    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        et_forget_pwd1 = (EditText) findViewById(R.id.et_forget_pwd1);
        et_forget_pwd2 = (EditText) findViewById(R.id.et_forget_pwd2);
        Button btn_forget_sure = (Button) findViewById(R.id.btn_forget_sure);

        iv_back.setOnClickListener(this);
        btn_forget_sure.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回键
                finish();
                break;

            case R.id.btn_forget_sure://确定按钮
                // The first field is kept in password for resetPwd; the second is only compared
                // and never stored.
                password = et_forget_pwd1.getText().toString();
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(et_forget_pwd2.getText().toString())) {
                    new ToastUtil(ForgetResetActivity.this, "请输入完整后提交");
                } else if (!password.equals(et_forget_pwd2.getText().toString())) {
                    new ToastUtil(ForgetResetActivity.this, "两次输入的密码不一致，请重新输入");
                    // Only the confirmation field is cleared and focused, so the user re-enters
                    // just that one.
                    et_forget_pwd2.setText("");
                    et_forget_pwd2.requestFocus();
                } else {
                    resetPwd();
                }
                break;
        }
    }

    /**
     * 重置密码
     */
    private void resetPwd() {
        OkHttpUtils.post().url(StringUtil.URL + "api_new_login/forget")
                .addParams("key", StringUtil.KEY)
                .addParams("password", MD5Util.encrypt(password))
                .addParams("again_password", MD5Util.encrypt(password))
                .addParams("phone", phone)
                .addParams("code", smsCode)
                .build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                if (pDialog == null) {
                    pDialog = new SweetAlertDialog(ForgetResetActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#5CC2D0"));
                    pDialog.setTitleText("");
                    // Not cancellable, so the user cannot dismiss it while the request is pending;
                    // only onError or onResponse closes it.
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
                new ToastUtil(ForgetResetActivity.this, getResources().getString(R.string.okhttp_error));
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                if (pDialog != null)
                    pDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    int code = obj.getInt("code");
                    if (code == 200) {
                        new ToastUtil(ForgetResetActivity.this, "新密码设置成功！");
                        // On success this screen finishes; ForgetPhoneActivity already finished
                        // itself, so the user goes back to whatever screen was open before the
                        // recovery flow.
                        finish();
                    } else if (code == -96) {
                        new ToastUtil(ForgetResetActivity.this, "您输入的验证码有误");
                        // For -96 a fresh ForgetPhoneActivity is opened so a new code can be
                        // requested, and this screen is closed.
                        startActivity(new Intent(ForgetResetActivity.this, ForgetPhoneActivity.class));
                        finish();
                    } else {
                        new ToastUtil(ForgetResetActivity.this, "新密码设置失败：" + code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
