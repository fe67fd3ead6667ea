/*
 * Lets a user top up their balance by an amount passed in the starting intent, paying with Alipay
 * or WeChat. onClick records the chosen method, and the confirm button posts an order request to
 * the server. For WeChat, the reply is saved to preferences and handed to the WeChat SDK. For
 * Alipay, the reply's sign string is paid on a worker thread and the result comes back through
 * mHandler; a success status starts isPaySuccess polling through recheck, then DialogRecharge's
 * result decides whether the screen closes.
 */
package com.elsaria.mm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.elsaria.mm.MyApplication;
import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.bean.WeChatBean;
import com.elsaria.mm.util.LogCat;
import com.elsaria.mm.util.PayResult;
import com.elsaria.mm.util.Recheck;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargementActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to the newest instance in onCreate so other classes can reach this screen statically.
     */
    public static Activity activity;
    private ImageView iv_zhifubao, iv_weixin;
    private String userID;
    /**
     * Holds the amount as the string sent to the server; built in onCreate from the int extra,
     * which is 0 when the extra is missing.
     */
    private String price = "";
    private WeChatBean weChatBean;
    /**
     * Set only by the Alipay order reply and read by every isPaySuccess query, so all retries ask
     * about the same order.
     */
    private String order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechargement);
        activity = this;
        // An empty string is used when no ID is stored, and it is sent to the server unchanged.
        userID = Shared.getUserID(this).getString("userID", "");
        price = StringUtil.DouFormat(getIntent().getIntExtra("price", 0));
        LogCat.e("czPrice", "" + price);
        initview();
    }

    private void initview() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_zhifubao = (ImageView) findViewById(R.id.iv_zhifubao);
        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
        LinearLayout ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
        ll_alipay.setOnClickListener(this);
        LinearLayout ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
        ll_wechat.setOnClickListener(this);
        Button btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);
        TextView tv_recode = (TextView) findViewById(R.id.tv_recode);
        tv_recode.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_recode:
                startActivity(new Intent(this, RecodeActivity.class));
                break;
            case R.id.ll_alipay:
                way = 1;
                // Only the icons show the choice; way holds the value that the confirm button
                // reads.
                iv_zhifubao.setImageResource(R.mipmap.cz_checked);
                iv_weixin.setImageResource(R.mipmap.cz_check);
                break;
            case R.id.ll_wechat:
                way = 2;
                iv_zhifubao.setImageResource(R.mipmap.cz_check);
                iv_weixin.setImageResource(R.mipmap.cz_checked);
                break;
            case R.id.btn_sure:
                // Any way other than 2 goes to Alipay, including the initial 0 when neither row
                // was tapped.
                if (way == 2) {
                    //微信
                    singOrderByW();
                } else {
                    //支付宝
                    singOrder();
                }
                break;
        }
    }

    /**
     * 0 until a row is tapped, 1 for Alipay, 2 for WeChat; only 2 is tested, so 0 and 1 behave the
     * same.
     */
    int way = 0;

    /**
     * Requests a WeChat prepay order for price and userID. On code 200 it stores the returned
     * order number, builds a WeChatBean from the signed fields and starts the WeChat payment. Any
     * other code is shown in a toast, and a body that is not the expected JSON is only logged.
     */
    private void singOrderByW() {
        LogCat.e("price", price);
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "Weixin/pay_chongzhi")
                .addParams("key", StringUtil.KEY)
                .addParams("paymoney", price)
                .addParams("user_id", userID)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(RechargementActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            if (code == 200) {
                                JSONObject obj = object.getJSONObject("data");
                                String appId = obj.getString("appid");
                                String partnerId = obj.getString("partnerid");
                                String prepayId = obj.getString("prepayid");
                                String nonceStr = obj.getString("noncestr");
                                String timeStamp = obj.getString("timestamp");
                                String sign = obj.getString("sign");
                                String orderNum = obj.getString("ordernum");

                                // The order number is stored before the WeChat app is opened, so
                                // it is already saved when the payment starts.
                                wirteOrder(orderNum);
                                String packageValue = "Sign=WXPay";
                                weChatBean = new WeChatBean(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign);
                                payByWeChat(weChatBean);
                            } else {
                                new ToastUtil(RechargementActivity.this, "获取订单失败 " + code + " ，请稍后再试");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 记录微信订单号
     */
    private void wirteOrder(String order) {
        // Overwrites any earlier order number and sets isPay back to false, so the stored pair
        // always describes the latest WeChat order.
        SharedPreferences sharedPreferences = Shared.getWe(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("orderNum", order);
        editor.putBoolean("isPay", false);
        editor.apply();
    }


    /**
     * Copies the prepay fields into a PayReq and sends it through the api object held by
     * MyApplication; this method neither waits for nor reads a payment result.
     */
    private void payByWeChat(WeChatBean weBean) {
        LogCat.e("weBean", weBean.toString());
        PayReq request = new PayReq();
        request.appId = "WECHAT_APP_ID";
        request.partnerId = weBean.getPartnerId();
        request.prepayId = weBean.getPrepayId();
        request.packageValue = "Sign=WXPay";
        request.nonceStr = weBean.getNonceStr();
        request.timeStamp = weBean.getTimeStamp();
        request.sign = weBean.getSign();
        MyApplication.api.sendReq(request);
    }


    private void singOrder() {
/*金额	pay_money
用户id
user_id
生成支付宝充值订单	top_up*/
        LogCat.e("price", price);
        // In debug builds the amount is replaced with 0.1 before the request. Because the field
        // itself changes, a later WeChat attempt on the same screen also sends 0.1.
        if (LogCat.getDebug()) {
            price = "0.1";
        }
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "dingdan/top_up")
                .addParams("key", StringUtil.KEY)
                .addParams("pay_money", price)
                .addParams("user_id", userID)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(RechargementActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            if (code == 200) {
                                JSONObject obj = object.getJSONObject("data");
                                order = obj.getString("order");
                                // The data's sign value is passed on whole as the order-info
                                // string that payV2 receives.
                                payByAlipay(obj.getString("sign"));
                            } else {
                                new ToastUtil(RechargementActivity.this, "获取订单失败 " + code + " ，请稍后再试");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void payByAlipay(String info) {
        final String orderInfo = info;   // 订单信息
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargementActivity.this);
                // payV2 blocks until the Alipay flow returns, which is why it runs on payThread;
                // true lets the SDK show its loading view.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                // Posting through mHandler moves the result map from the worker thread to the main
                // thread, where toasts and the follow-up status request start.
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用     支付宝回调
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The status check starts only after the SDK reports success; recheck is
                        // reset first, then the first query runs at once.
                        recheck.reset();
                        isPaySuccess();
                    } else {
                        // Any status other than 9000 shows a generic failure and logs the raw
                        // status, and no server query is made.
                        Toast.makeText(RechargementActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        LogCat.e("Alipay", resultStatus);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Each scheduled retry simply calls isPaySuccess again, which reads the current order field.
     */
    private final Recheck recheck = new Recheck(new Runnable() {
        @Override
        public void run() {
            isPaySuccess();
        }
    });

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so that no pending recheck is left to start a query for
        // a finished screen.
        recheck.cancel();
        super.onDestroy();
    }

    /**
     * Asks the server for the status of the order saved when the Alipay order was created. Code
     * 200 means the top-up is confirmed, -102 causes another query 2 seconds later, and any other
     * code shows a toast and also queries again then; after 5 queries the last code is shown.
     */
    private void isPaySuccess() {
/*订单编号	order*/
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "dingdan/sel_top_up")
                .addParams("key", StringUtil.KEY)
                .addParams("order", order)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(RechargementActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            // Request code 1 is the value that onActivityResult checks before
                            // deciding whether to close.
                            if (code == 200) {
                                Toast.makeText(RechargementActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(RechargementActivity.this, DialogRecharge.class);
                                startActivityForResult(intent, 1);
                            } else if (code == -102 && recheck.later()) {
                                // 2秒后重新查询，最多5次
                            } else {
                                // Reached for any code other than 200 or -102, and also for -102
                                // once recheck.later() returns false. In that case the final -102
                                // is shown here; in the -102 branch, the later() call in the
                                // condition is what schedules the retry.
                                new ToastUtil(RechargementActivity.this, "订单状态异常：" + code);
                                recheck.later();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // A null result, or one without the close extra, counts as true. The screen therefore
            // stays open only when DialogRecharge returns close=false.
            boolean close = data == null || data.getBooleanExtra("close", true);
            if (close) {
                finish();
            }
        }
    }
}
