/*
 * First registration step: it asks the server to text a code to the entered phone number and fills
 * the region from a one-shot AMap location. It then passes phone, code and region on to
 * SetPwdActivity. getCode() stores the server's send time in time and starts the 60-second button
 * countdown. The next button compares that time with the current epoch seconds and proceeds only
 * within 120 seconds.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.elsaria.mm.R;
import com.elsaria.mm.util.ButtonDownTimerUtils;
import com.elsaria.mm.util.PermissionUtil;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：手机号、短信验证码，地区取自一次定位，然后设置密码
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText et_phone, et_code;
    private TextView tv_reg_region;
    /**
     * The region parts start empty, so if no location fix succeeds, SetPwdActivity receives empty
     * strings. phone is copied from the field only when the send-code button is pressed, so later
     * edits to the field are not passed on.
     */
    private String phone, province = "", city = "", dis = "";
    /**
     * Server send time in epoch seconds. It stays 0 until a code is sent, which makes the
     * 120-second check fail.
     */
    private long time = 0;
    private ButtonDownTimerUtils buttonDownTimerUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_reg_region = (TextView) findViewById(R.id.tv_reg_region);
        Button btn_send_code = (Button) findViewById(R.id.btn_send_code);
        btn_send_code.setOnClickListener(this);
        findViewById(R.id.btn_reg_next).setOnClickListener(this);
        findViewById(R.id.tv_reg_login).setOnClickListener(this);
        // The countdown runs 60000 ms in 1000 ms ticks, and it starts only after the server
        // accepts the send request.
        buttonDownTimerUtils = new ButtonDownTimerUtils(btn_send_code, 60000, 1000);
        // Location is tried right away and again after the permission answer, so one of the two
        // runs can succeed whether permission was already held or was just granted.
        PermissionUtil.getLocationPermissions(this, 100);
        locate();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        locate();
    }

    /**
     * 定位一次，取省市区
     */
    private void locate() {
        AMapLocationClient client = new AMapLocationClient(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Asks for a single fix rather than continuous updates.
        option.setOnceLocation(true);
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // A failed fix, one with a non-zero error code, is ignored and keeps the previous
                // or empty region.
                if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                    province = amapLocation.getProvince();
                    city = amapLocation.getCity();
                    dis = amapLocation.getDistrict();
                    tv_reg_region.setText(province + city + dis);
                }
            }
        });
        client.startLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_code:
                phone = et_phone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    new ToastUtil(this, "请输入完整的手机号");
                } else if (StringUtil.isMobile(phone)) {
                    getCode();
                } else {
                    new ToastUtil(this, "手机号格式不正确");
                }
                break;
            case R.id.btn_reg_next://下一步：检查验证码是否过期，正误由服务端在注册时核对
                // E.g. with time 1000 and now 1100 the gap is 100, which passes, while now 1121
                // gives 121, which is rejected. With no code sent, time is 0, so the gap is the
                // whole epoch value and the check always rejects.
                long endTime = System.currentTimeMillis() / 1000;
                if (endTime - time > 120) {
                    new ToastUtil(this, "您输入的验证码有误");
                } else {
                    Intent intent = new Intent(this, SetPwdActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("code", et_code.getText().toString());
                    intent.putExtra("province", province);
                    intent.putExtra("city", city);
                    intent.putExtra("dis", dis);
                    startActivity(intent);
                    // Finishing here keeps this step out of the back stack once SetPwdActivity
                    // opens.
                    finish();
                }
                break;
            case R.id.tv_reg_login:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }

    /**
     * 请求验证码
     */
    private void getCode() {
        OkHttpUtils.post()
                .url(StringUtil.URL + "duanxin/duanxin")
                .addParams("key", StringUtil.KEY)
                .addParams("phone", phone)
                .addParams("state", "2")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure leaves time unchanged and the countdown idle, so the
                        // user can simply press send again.
                        new ToastUtil(RegisterActivity.this, "网络环境差，请稍后再试");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            // Only code 200 starts the countdown, so a refused request leaves the
                            // button usable. Code -98 gets the already-registered message.
                            if (code == 200) {
                                buttonDownTimerUtils.start();
                                JSONObject obj = object.getJSONObject("data");
                                // This becomes the reference point for the 120-second window in
                                // the next-step check.
                                time = obj.getLong("time");
                            } else if (code == -98) {
                                new ToastUtil(RegisterActivity.this, "该手机号已注册，请直接登录");
                            } else {
                                new ToastUtil(RegisterActivity.this, "获取失败：" + code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
