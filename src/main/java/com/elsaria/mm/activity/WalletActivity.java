/*
 * Wallet hub that shows the user's balance and links to balance details, top-up, coupons and
 * payment methods. The balance is fetched from api_new_order/users in onResume, so it is refreshed
 * each time the screen returns to the foreground, e.g. after coming back from top-up.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包：余额、充值、优惠券、支付方式
 */
public class WalletActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shows surplus_money with the 元 suffix and keeps its layout text until the first successful
     * response.
     */
    private TextView tv_wallet_yue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        tv_wallet_yue = (TextView) findViewById(R.id.tv_wallet_yue);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_wallet_balance).setOnClickListener(this);
        findViewById(R.id.tv_wallet_recharge).setOnClickListener(this);
        findViewById(R.id.tv_wallet_discount).setOnClickListener(this);
        findViewById(R.id.tv_wallet_payment).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate picks up balance changes made on the screens this
        // one opens.
        getUserMessage();
    }

    /**
     * 获取余额
     */
    private void getUserMessage() {
        OkHttpUtils.post()
                .url(StringUtil.URL + "api_new_order/users")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", Shared.getUserID(this).getString("userID", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure leaves the balance text unchanged.
                        new ToastUtil(WalletActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // Any non-200 code keeps the old balance and shows the code. E.g. a
                            // data.surplus_money of "12.50" displays as "12.50元". A missing data
                            // or surplus_money field throws JSONException, which is only logged.
                            if (code == 200) {
                                tv_wallet_yue.setText(jsonObject.getJSONObject("data").getString("surplus_money") + "元");
                            } else {
                                new ToastUtil(WalletActivity.this, "获取失败，请重试：" + code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Each row just opens its screen without waiting for a result. The balance refresh relies
        // on onResume instead.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_wallet_balance:
                startActivity(new Intent(this, BalanceActivity.class));
                break;
            case R.id.tv_wallet_recharge:
                startActivity(new Intent(this, RechargeActivity.class));
                break;
            case R.id.tv_wallet_discount:
                startActivity(new Intent(this, DiscountActivity.class).putExtra("biao", "1"));
                break;
            case R.id.tv_wallet_payment:
                startActivity(new Intent(this, PaymentActivity.class));
                break;
        }
    }
}
