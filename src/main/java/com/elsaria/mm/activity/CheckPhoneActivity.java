/*
 * Changes the phone number bound to the account in two steps: requesting an SMS code for the new
 * number, then submitting number, code and stored user id. getCode posts the number; on a 200
 * reply it starts the 60-second countdown on the get-code text and stores the server's "time"
 * value. replacePhone first checks on the device that no more than 120 seconds have passed since
 * that time. It then posts to user/savephone behind a progress dialog and reports the server's
 * result code.
 */
package com.elsaria.mm.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.ButtonDownTimerUtils;
import com.elsaria.mm.util.LogCat;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换绑定手机
 */

public class CheckPhoneActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText et_check_phone;
    private EditText et_check_code;
    private ButtonDownTimerUtils countDownTimerUtils;
    private String phone;
    private String code;
    private String userID;
    /**
     * Server-supplied time, in seconds, of the last successful code request; replacePhone compares
     * it with the device clock.
     */
    private long time = 0;

    /**
     * Created on the first submit and reused for later ones.
     */
    private SweetAlertDialog pDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_phone);
        userID = Shared.getUserID(CheckPhoneActivity.this).getString("userID", "");
        initView();
    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        et_check_phone = (EditText) findViewById(R.id.et_check_phone);    //新手机号
        et_check_code = (EditText) findViewById(R.id.et_check_code);      //验证码
        TextView tv_check_get_code = (TextView) findViewById(R.id.tv_check_get_code);   //获得验证码
        Button btn_check_sure = (Button) findViewById(R.id.btn_check_sure);     //确认提交

        iv_back.setOnClickListener(this);
        tv_check_get_code.setOnClickListener(this);
        btn_check_sure.setOnClickListener(this);
        // 60000 ms in 1000 ms ticks gives a 60-second countdown, which is started only after the
        // server accepts a code request.
        countDownTimerUtils = new ButtonDownTimerUtils(tv_check_get_code, 60000, 1000);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_check_get_code:            //获得验证码
                phone = et_check_phone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    new ToastUtil(CheckPhoneActivity.this, "请输入新的手机号码");
                    return;
                }

                // Both actions check the number with StringUtil.isMobile, so an empty or malformed
                // number never reaches the server.
                if (!StringUtil.isMobile(phone)) {
                    new ToastUtil(CheckPhoneActivity.this, "手机号格式不正确！");
                    return;
                }
                getCode();
                break;
            case R.id.btn_check_sure:               //确认提交
                phone = et_check_phone.getText().toString();
                code = et_check_code.getText().toString();
                // The code is only required to be non-empty here; whether it is correct is up to
                // the server.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
                    new ToastUtil(CheckPhoneActivity.this, "请填写完整后提交");
                    return;
                }
                if (!StringUtil.isMobile(phone)) {
                    new ToastUtil(CheckPhoneActivity.this, "手机号格式不正确！");
                    return;
                }
                replacePhone();
                break;
        }
    }

    private void replacePhone() {
        // Example: time 1000 with a current value of 1100 gives 100, so the request is sent; at
        // 1121 the difference is 121 and only the error toast shows. With time still 0 the
        // difference is the whole epoch count, so nothing is sent.
        long startTime = time;
        // Divided by 1000 to get seconds, the unit of time.
        long endTime = System.currentTimeMillis() / 1000;

        // time stays 0 until a verification code has been requested; the server checks the code itself
        if (endTime - startTime <= 120) {
            OkHttpUtils
                    .post()
                    .url(StringUtil.URL + "user/savephone")
                    .addParams("key", StringUtil.KEY)
                    .addParams("phone", phone)
                    .addParams("code", code)
                    .addParams("user_id", userID)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onBefore(Request request) {
                            super.onBefore(request);
                            // Reusing one dialog avoids stacking new ones on repeated submits;
                            // setCancelable(false) keeps it up until onError or onResponse
                            // dismisses it.
                            if (pDialog == null) {
                                pDialog = new SweetAlertDialog(CheckPhoneActivity.this, SweetAlertDialog.PROGRESS_TYPE);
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
                            new ToastUtil(CheckPhoneActivity.this, getResources().getString(R.string.okhttp_error));
                            e.printStackTrace();
                            LogCat.e("userID + phone", userID + "+" + phone);
                            LogCat.e("url:", StringUtil.URL + "user/savephone");
                        }

                        @Override
                        public void onResponse(String response) {
                            if (pDialog != null) {
                                pDialog.dismiss();
                            }
                            try {
                                JSONObject object = new JSONObject(response);
                                // This local code hides the field of the same name; -96 gets the
                                // wrong-code message, and any other non-200 value is shown in the
                                // toast.
                                int code = object.getInt("code");
                                if (code == 200) {
                                    new ToastUtil(CheckPhoneActivity.this, "修改绑定手机号成功");
                                    // Only success closes the screen; other codes leave it open so
                                    // the user can retry.
                                    finish();
                                } else if (code == -96) {
                                    new ToastUtil(CheckPhoneActivity.this, "您输入的验证码有误");
                                } else {
                                    new ToastUtil(CheckPhoneActivity.this, "修改失败：" + code);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            new ToastUtil(CheckPhoneActivity.this, "您输入的验证码有误");
        }
    }

    private void getCode() {
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "duanxin/duanxin")
                .addParams("key", StringUtil.KEY)
                .addParams("phone", et_check_phone.getText().toString())
                .addParams("state", "2")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(CheckPhoneActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            if (code == 200) {
                                // The countdown is started only on a 200 reply, not when the
                                // request is sent.
                                countDownTimerUtils.start();
                                JSONObject obj = object.getJSONObject("data");
                                // Each successful request overwrites this, so the 120-second
                                // window restarts from the latest code.
                                time = obj.getLong("time");
                            } else if (code == -98) {
                                new ToastUtil(CheckPhoneActivity.this, "该号码已被注册，换一个吧");
                            } else {
                                new ToastUtil(CheckPhoneActivity.this, "获取失败：" + code);
                            }

                        } catch (JSONException e) {
                            // A reply without data.time throws after the countdown has started,
                            // leaving time at its previous value.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
