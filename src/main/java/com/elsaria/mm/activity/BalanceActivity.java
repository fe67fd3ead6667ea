/*
 * Shows the user's remaining balance and links to a help page and to the cash-out screen. The user
 * ID is read once in onCreate from the preferences returned by Shared.getUserID. The balance is
 * fetched again on every onResume with a POST to the users endpoint under StringUtil.URL, and the
 * reply's surplus_money is written into tv_balance_yue. A click on back finishes the screen, help
 * opens DetailWebView with a fixed page URL, and the cash button starts CashActivity.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;
import com.elsaria.mm.view.DetailWebView;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的余额界面
 */
public class BalanceActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Read under the key "userID", falling back to "" when nothing is stored, and sent as the
     * user_id parameter.
     */
    private String userID;//用户ID
    private TextView tv_balance_yue;
    /**
     * Set only when the server answers with code 200; it keeps the raw string from the reply.
     */
    private String yue;//余额金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        // userID has to be set before onResume, because onResume sends it in the balance request.
        SharedPreferences sharedPreferences = Shared.getUserID(this);
        userID = sharedPreferences.getString("userID", "");
        initview();
    }

    /**
     * 初始化控件
     */
    private void initview() {
        ImageView iv_help, iv_back;
        iv_help = (ImageView) findViewById(R.id.iv_help);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_balance_yue = (TextView) findViewById(R.id.tv_balance_yue);
        iv_back.setOnClickListener(this);
        iv_help.setOnClickListener(this);
        Button btn_yue_cash = (Button) findViewById(R.id.btn_yue_cash);
        btn_yue_cash.setOnClickListener(this);
    }

    /**
     * Fetching here rather than in onCreate reloads the balance each time the screen comes back to
     * the front, for example on returning from CashActivity after a withdrawal.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getUserMessage();
    }

    /**
     * 从服务器端获取余额金额
     */
    private void getUserMessage() {
        // The request runs asynchronously, and the result reaches the StringCallback below rather
        // than being returned from this method.
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "api_new_order/users")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", userID)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network failure the shown balance keeps its old text, and only the
                        // okhttp_error string is shown.
                        new ToastUtil(BalanceActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // The reply must be a JSON object whose "code" is 200 and whose "data"
                            // holds "surplus_money". For example, a surplus_money of "12.50" is
                            // shown as "12.50元".
                            if (code == 200) {
                                JSONObject object = jsonObject.getJSONObject("data");
                                yue = object.getString("surplus_money");
                                tv_balance_yue.setText(yue + "元");
                            } else {
                                // Any other code is passed to ToastUtil with the code appended to
                                // the message, so the failing code is visible.
                                new ToastUtil(BalanceActivity.this, "获取失败，请重试：" + code);
                            }
                        } catch (JSONException e) {
                            // If the reply is not valid JSON or a key is missing, the error is
                            // only logged and the balance text stays unchanged.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_help:
                // The page to open is passed to DetailWebView in the "url" extra.
                intent = new Intent(this, DetailWebView.class);
                intent.putExtra("url", "http://www.app-host.example/update/tixianshuoming.html");
                startActivity(intent);
                break;
            case R.id.btn_yue_cash:
                startActivity(new Intent(this, CashActivity.class));
                break;
        }
    }
}
