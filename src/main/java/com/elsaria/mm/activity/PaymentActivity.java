/*
 * Shows which payment methods the stored user has enabled and lets them enable Alipay or WeChat.
 * On create, getPayment reads the user record and, for each code in its colon-separated pay_way
 * string, swaps the tappable image for a text label. Tapping an image calls addPayment with that
 * method's code, and the data string of a 200 response is applied the same way. Code 1 maps to the
 * Alipay views and 2 to the WeChat views; the user ID comes from the Shared preferences, with ""
 * when none is stored.
 */
package com.elsaria.mm.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
 * 支付方式
 */
public class PaymentActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * pay holds the last colon-separated pay_way string received from either request.
     */
    private String userID, pay;
    /**
     * Each image is the enable button for its method and its TextView the enabled label; enabling
     * a method hides the image and shows the label, so an enabled method can no longer be tapped.
     */
    private ImageView iv_weChat, iv_alipay, iv_plate;
    private TextView tv_weChat, tv_alipay, tv_plate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        SharedPreferences sharedPreferences = Shared.getUserID(this);
        userID = sharedPreferences.getString("userID", "");
        initview();
        getPayment();
    }

    /**
     * type is sent as the pay_way parameter: 1 for Alipay, 2 for WeChat, as chosen in onClick.
     */
    private void addPayment(int type) {
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "user/pay_way")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", userID)
                .addParams("pay_way", "" + type)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(PaymentActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                new ToastUtil(PaymentActivity.this, "添加成功");
                                // data is parsed like pay_way in getPayment, e.g. "1:2" shows both
                                // labels. Labels are only ever shown here, never hidden, so a
                                // method already shown stays shown.
                                pay = jsonObject.getString("data");
                                String[] strs = pay.split(":");
                                for (String s : strs) {
                                    // Empty pieces, such as the one a leading colon in ":1"
                                    // produces, are skipped before parsing; codes other than 1 and
                                    // 2 match neither branch and are ignored.
                                    if (!TextUtils.isEmpty(s) && Integer.parseInt(s) == 1) {
                                        iv_alipay.setVisibility(View.GONE);
                                        tv_alipay.setVisibility(View.VISIBLE);
                                    }
                                    if (!TextUtils.isEmpty(s) && Integer.parseInt(s) == 2) {
                                        iv_weChat.setVisibility(View.GONE);
                                        tv_weChat.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else if (code == -2) {
                                new ToastUtil(PaymentActivity.this, "您已开通此支付方式，请勿重复开通");
                            } else {
                                new ToastUtil(PaymentActivity.this, "获取失败，请稍后重试：" + code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reads the user record from api_new_order/users, the same endpoint PersonalActivity queries,
     * and uses only data.pay_way from it.
     */
    private void getPayment() {
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "api_new_order/users")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", userID)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(PaymentActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                JSONObject obj = jsonObject.getJSONObject("data");
                                pay = obj.getString("pay_way");
                                // 计算之前先要判断pay是否为空
                                if (!TextUtils.isEmpty(pay)) {
                                    String[] strs = pay.split(":");
                                    for (String s : strs) {
                                        if (!TextUtils.isEmpty(s) && Integer.parseInt(s) == 1) {
                                            iv_alipay.setVisibility(View.GONE);
                                            tv_alipay.setVisibility(View.VISIBLE);
                                        }
                                        if (!TextUtils.isEmpty(s) && Integer.parseInt(s) == 2) {
                                            iv_weChat.setVisibility(View.GONE);
                                            tv_weChat.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            } else {
                                // Any non-200 code is shown in the toast, leaving the views as the
                                // layout set them.
                                new ToastUtil(PaymentActivity.this, "获取失败，请稍后重试：" + code);
                            }
                        } catch (JSONException e) {
                            // A missing code, data or pay_way key throws here and is only printed;
                            // no toast appears.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Only the WeChat and Alipay pairs are looked up; the back arrow finishes the activity via
     * onClick.
     */
    private void initview() {
        tv_weChat = (TextView) this.findViewById(R.id.tv_kt_wechat);
        tv_alipay = (TextView) this.findViewById(R.id.tv_kt_alipay);

        ImageView iv_back = (ImageView) this.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_weChat = (ImageView) this.findViewById(R.id.iv_kt_wechat);
        iv_weChat.setOnClickListener(this);
        iv_alipay = (ImageView) this.findViewById(R.id.iv_kt_alipay);
        iv_alipay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_kt_wechat:
                addPayment(2);
                break;
            case R.id.iv_kt_alipay:
                addPayment(1);
                break;
        }
    }
}
