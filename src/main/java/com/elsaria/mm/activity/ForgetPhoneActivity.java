/*
 * Runs the first step of password recovery: it checks the phone number, sends an SMS code and
 * moves on to the reset screen. Tapping the get-code label checks the phone number locally, then
 * checkReg asks the server whether it is registered, and only then does getCode request the SMS.
 * On success getCode starts the label's countdown and saves the server's time value in the time
 * field. Tapping next runs doNext, which checks that time against the current clock before passing
 * phone and code to ForgetResetActivity. The phone and code fields are shared by the click handler
 * and both network callbacks.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.util.ButtonDownTimerUtils;
import com.elsaria.mm.util.LogCat;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//忘记密码-填写手机、验证码 界面
public class ForgetPhoneActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText et_forget_phone, et_forget_code;
    /**
     * Bound to the get-code label in initView with 60000 and 1000, and started only from getCode's
     * success branch, so a failed or rejected request does not start the countdown.
     */
    ButtonDownTimerUtils countDownTimerUtils;
    /**
     * Holds the time value from the last successful SMS response. It stays 0 until then, so doNext
     * rejects any attempt made before a code was sent, because the current epoch seconds minus 0
     * is far more than 120.
     */
    private long time = 0;
    /**
     * Both fields are read again from the inputs on every tap, so checkReg and getCode send the
     * number that was just validated rather than an older one.
     */
    private String phone = "";
    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_phone);
        initView();
    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        et_forget_phone = (EditText) findViewById(R.id.et_forget_phone);
        et_forget_code = (EditText) findViewById(R.id.et_forget_code);
        TextView tv_forget_get_code = (TextView) findViewById(R.id.tv_forget_get_code);
        Button btn_forget_next = (Button) findViewById(R.id.btn_forget_next);

        iv_back.setOnClickListener(this);
        tv_forget_get_code.setOnClickListener(this);
        btn_forget_next.setOnClickListener(this);
        countDownTimerUtils = new ButtonDownTimerUtils(tv_forget_get_code, 60000, 1000);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回键
                finish();
                break;

            case R.id.tv_forget_get_code://获取验证码按钮
                phone = et_forget_phone.getText().toString();
                code = et_forget_code.getText().toString();
                // The empty check comes first, so a blank field gets the "incomplete" message
                // instead of the format message.
                if (TextUtils.isEmpty(phone)) {
                    new ToastUtil(ForgetPhoneActivity.this, "请输入完整的手机号");
                } else if (!StringUtil.isMobile(phone)) {
                    new ToastUtil(ForgetPhoneActivity.this, "手机号格式不正确");
                } else {//获取验证码
                    // Registration is checked before any SMS is requested; getCode is reached only
                    // through checkReg's callback.
                    checkReg();
                }
                break;

            case R.id.btn_forget_next://下一步
                phone = et_forget_phone.getText().toString();
                code = et_forget_code.getText().toString();
                // Both inputs must be present; the code is only checked for emptiness here, and
                // its content is left to the server.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
                    new ToastUtil(ForgetPhoneActivity.this, "请输入完整的手机号和验证码");
                } else if (!StringUtil.isMobile(phone)) {
                    new ToastUtil(ForgetPhoneActivity.this, "手机号格式不正确");
                } else {
                    doNext();
                }
                break;
        }
    }

    /**
     * 检查手机号是否已注册
     */
    private void checkReg() {
        // Posts the phone number to the registration check. Only a code of -1 stops the flow; any
        // other code goes on to getCode. A malformed response is only logged, so the user sees
        // nothing.
        OkHttpUtils.post().url(StringUtil.URL + "api_new_login/phone")
                .addParams("key", StringUtil.KEY)
                .addParams("phone", phone)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                new ToastUtil(ForgetPhoneActivity.this, "网络环境差，请稍后再试");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int codes = obj.getInt("code");
                    if (codes == -1) {
                        new ToastUtil(ForgetPhoneActivity.this, "该手机号未注册，请检查输入是否正确");
                    } else {
                        getCode();//获取验证码
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 重置密码：检查验证码是否过期，正误由服务端在重置时核对
     */
    private void doNext() {
        // Treats time as seconds, the same unit as endTime. Example: time = 1000 and now = 1100
        // gives 100, which is at most 120, so the flow proceeds; at now = 1121 the gap is 121 and
        // the toast is shown instead.
        long startTime = time;
        long endTime = System.currentTimeMillis() / 1000;
        if ((endTime - startTime) > 120) {
            new ToastUtil(ForgetPhoneActivity.this, "您输入的验证码有误");
            LogCat.e("startTime", startTime + "");
            LogCat.e("endTime", endTime + "");
        } else {
            // Whether the code is correct is not checked here; it travels as an extra and is
            // checked by the server in the reset request.
            Intent intent = new Intent(this, ForgetResetActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("code", code);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so going back from the reset
            // screen does not return here.
            finish();
        }
    }

    /**
     * 忘记密码：获取验证码
     */
    private void getCode() {
        // Requests the SMS for the current phone with state "3". The response's code decides
        // whether the countdown starts.
        OkHttpUtils.post().url(StringUtil.URL + "duanxin/duanxin")
                .addParams("key", StringUtil.KEY)
                .addParams("phone", phone)
                .addParams("state", "3")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                new ToastUtil(ForgetPhoneActivity.this, "网络环境差，请稍后再试");
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // This local code shadows the code field, so the value the user typed is left
                    // untouched.
                    int code = obj.getInt("code");
                    if (code == 200) {
                        // The countdown starts before data.time is read, so a response without
                        // that value still runs the countdown while time keeps its earlier value
                        // and the JSONException is only logged.
                        countDownTimerUtils.start();
                        JSONObject data = obj.getJSONObject("data");
                        time = data.getLong("time");
                    } else if (code == -97) {
                        new ToastUtil(ForgetPhoneActivity.this, "该手机还没有注册，请先注册吧");
                    } else {
                        new ToastUtil(ForgetPhoneActivity.this, "获取失败：" + code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
