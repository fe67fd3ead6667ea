/*
 * Shows a trip's price and route, lets the user pick WeChat or Alipay and an optional coupon, then
 * runs the payment. goPay derives payMoney from the price and discountType, then takes one of two
 * paths. For Alipay, singOrder gets order info from the server and payByAlipay runs it on a worker
 * thread, with the result coming back through mHandler. For WeChat, singOrderByW gets prepay
 * fields and payByWeChat sends the request. After an Alipay success status, isPaySuccess asks the
 * server to confirm and may run again through recheck. The fields bean, payType, discountType,
 * discountID and payMoney are shared by all these steps, and each payment step reads bean, which
 * initData fills.
 */
package com.elsaria.mm.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alipay.sdk.app.PayTask;
import com.elsaria.mm.MyApplication;
import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.bean.TravelBean;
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
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every click target of the screen is handled by the single onClick switch below.
 */
public class OrderPayActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static Activity orderPayActivity;
    private ImageView iv_back;
    private TextView tv_order_pay_price, tv_order_pay_way,tv_order_pay_count;
    private ImageView iv_order_pay_wechat, iv_order_pay_pt;
    /**
     * Read in onCreate from the preferences returned by Shared.getUserID, and empty when no
     * "userID" entry exists; sent as user_id with the WeChat order request.
     */
    private String userID;
    private int payType = 1;// 支付方式：0 支付宝 、 1 微信
    private int discountType = 0;//优惠类型：0 不打折 、1 95折 、2 97折
    private SweetAlertDialog pDialog;
    private TravelBean bean;
    /**
     * goPay recomputes payMoney just before each payment, and the order, cache and confirmation
     * requests then read it; discountID stays "0" until a coupon result arrives in
     * onActivityResult.
     */
    private String payMoney="",discountID="0";
    private WeChatBean weChatBean;
    private ImageView iv_order_pay_alipay;
    private Button btn_order_pay;
    /**
     * userID and the static reference are set first, and initView must run before initData because
     * initData writes into the views that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        userID = Shared.getUserID(this).getString("userID", "");
        orderPayActivity = this;
        initView();
        initData();
    }

    private void initData() {
        try{
        // The "travel" extra must hold a TravelBean; if it is missing or of another type, the
        // exception is caught below, the texts stay unset and bean may remain null.
        bean = (TravelBean) getIntent().getSerializableExtra("travel");
            tv_order_pay_price.setText(bean.getTravelPrice());
            tv_order_pay_way.setText(bean.getTravelStart() + "-"+bean.getTravelEnd());
            // The button first shows the raw price text, and onActivityResult later replaces it
            // with the discounted amount.
            btn_order_pay.setText("确认支付："+bean.getTravelPrice());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each payment row and its icon share the same listener, so a tap on either selects the same
     * option; the coupon row is only a click target.
     */
    private void initView() {
        tv_order_pay_price = (TextView) findViewById(R.id.tv_order_pay_price);
        tv_order_pay_way = (TextView) findViewById(R.id.tv_order_pay_way);
        tv_order_pay_count = (TextView) findViewById(R.id.tv_order_pay_count);
        iv_order_pay_wechat = (ImageView) findViewById(R.id.iv_order_pay_wechat);
        iv_order_pay_alipay = (ImageView) findViewById(R.id.iv_order_pay_alipay);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_order_pay= (Button) findViewById(R.id.btn_order_pay);
        LinearLayout ll_order_pay_yhq= (LinearLayout) findViewById(R.id.ll_order_pay_yhq);
        LinearLayout ll_order_pay_wechat= (LinearLayout) findViewById(R.id.ll_order_pay_wechat);
        LinearLayout ll_order_pay_alipay= (LinearLayout) findViewById(R.id.ll_order_pay_alipay);
        iv_back.setOnClickListener(this);
        iv_order_pay_alipay.setOnClickListener(this);
        iv_order_pay_wechat.setOnClickListener(this);
        ll_order_pay_yhq.setOnClickListener(this);
        ll_order_pay_wechat.setOnClickListener(this);
        ll_order_pay_alipay.setOnClickListener(this);
        btn_order_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_order_pay_wechat:
            case R.id.iv_order_pay_wechat:// 微信
                payType = 1;
                iv_order_pay_wechat.setImageResource(R.mipmap.cz_checked);
                iv_order_pay_alipay.setImageResource(R.mipmap.cz_check);
                break;
            case R.id.ll_order_pay_alipay:
            case R.id.iv_order_pay_alipay:// 支付宝
                payType=0;
                iv_order_pay_wechat.setImageResource(R.mipmap.cz_check);
                iv_order_pay_alipay.setImageResource(R.mipmap.cz_checked);
                break;
            case R.id.ll_order_pay_yhq:// 优惠券
                // The coupon screen is started with request code 15, but onActivityResult matches
                // on result code 15, not on the request code.
                Intent it = new Intent(this, DiscountActivity.class);
                it.putExtra("biao","3");
                it.putExtra("isShow",true);
                startActivityForResult(it,15);
                break;
            case R.id.btn_order_pay:// 确认支付
                goPay();
                break;
        }
    }

    /**
     * Turns the displayed price into payMoney for the current discountType, then dispatches by
     * payType; a payType other than 0 or 1 starts nothing.
     */
    private void goPay() {
        // Drops the first character of the price text, so a value such as "￥100" becomes "100";
        // the remainder must parse as a double for the discount cases.
        String price = bean.getTravelPrice().substring(1, bean.getTravelPrice().length());
        LogCat.e("price", price);
        // Example: with price "100" and discountType 1, 100 * 0.95 = 95.0 goes to
        // StringUtil.DouFormat; discountType 0 uses the trimmed text unchanged.
        switch (discountType) {
            case 0:
                payMoney = price;
                break;
            case 1:
                double p1 = Double.parseDouble(price) * 0.95;
                payMoney = StringUtil.DouFormat(p1);
                break;
            case 2:
                double p2 = Double.parseDouble(price) * 0.97;
                payMoney = StringUtil.DouFormat(p2);
                break;
        }
        // When LogCat.getDebug() is true, the computed amount is replaced by "0.1" on every
        // payment path.
        if (LogCat.getDebug()) {
            payMoney = "0.1";
        }
        switch (payType){
            case 0:
                singOrder();
                break;
            case 1:
                singOrderByW();
                break;
        }
    }

    /**
     * Asks the server for WeChat prepay fields for this order, sending route, amount, user and the
     * device IP from StringUtil.getIPAddress. On code 200 it first caches the order in
     * preferences, then builds a WeChatBean and launches the WeChat request; any other code is
     * shown in a toast.
     */
    private void singOrderByW() {
        LogCat.e("payMoney", payMoney);
        LogCat.e("ip", StringUtil.getIPAddress(this));
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "Weixin/pay")
                .addParams("key", StringUtil.KEY)
                .addParams("ordernum",bean.getTravelOrderNum())
                .addParams("paymoney",payMoney)
                .addParams("user_id",userID)
                .addParams("fromcity",bean.getTravelStart())
                .addParams("tocity",bean.getTravelEnd())
                .addParams("spbill_create_ip", StringUtil.getIPAddress(this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(OrderPayActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            if (code == 200) {
                                // Stored before WeChat is launched, with the same fields that
                                // isPaySuccess later posts.
                                wirteOrder();
                                JSONObject obj = object.getJSONObject("data");
                                String appId=obj.getString("appid");
                                String partnerId=obj.getString("partnerid");
                                String prepayId =obj.getString("prepayid");
                                String nonceStr =obj.getString("noncestr");
                                String timeStamp =obj.getString("timestamp");
                                String sign =obj.getString("sign");
                                // packageValue is a fixed literal and is not read from the
                                // response.
                                String packageValue="Sign=WXPay";
                                weChatBean=new WeChatBean(appId,partnerId,prepayId,packageValue,nonceStr,timeStamp,sign);
                                payByWeChat(weChatBean);
                            } else {
                                new ToastUtil(OrderPayActivity.this, "获取订单失败 " + code + " ，请稍后再试");
                            }
                        } catch (JSONException e) {
                            // A malformed body or a missing key is only printed, and the user sees
                            // no message.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Copies the bean's fields into a PayReq and hands it to the shared MyApplication.api; this
     * class receives no outcome of the WeChat payment.
     */
    private void payByWeChat(WeChatBean chatBean) {
        LogCat.e("weBean",chatBean.toString());
        PayReq request = new PayReq();
        request.appId= "YOUR_WECHAT_APP_ID";
        request.partnerId=chatBean.getPartnerId();
        request.prepayId=chatBean.getPrepayId();
        request.packageValue = "Sign=WXPay";
        request.nonceStr=chatBean.getNonceStr();
        request.timeStamp=chatBean.getTimeStamp();
        request.sign=chatBean.getSign();
        MyApplication.api.sendReq(request);
    }

    private void payByPT() {
        LogCat.e("payMoney", payMoney);
        String totalmoney = bean.getTravelPrice().substring(1, bean.getTravelPrice().length());
        String ordernum = bean.getTravelOrderNum();
        String pp_owner_czorder = bean.getTravelDriverID();
        String oid = bean.getTravelID() + "";
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "api_new_pay/platform_pay")
                .addParams("key", StringUtil.KEY)
                .addParams("paymoney", payMoney)
                .addParams("youhui", discountType + "")
                .addParams("totalmoney", totalmoney)
                .addParams("youhui_id", discountID)
                .addParams("ordernum", ordernum)
                .addParams("pp_owner_czorder", pp_owner_czorder)
                .addParams("oid", oid)
                .addParams("user_id", userID)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        if (pDialog == null) {
                            pDialog = new SweetAlertDialog(OrderPayActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                            pDialog.getProgressHelper().setBarColor(
                                    Color.parseColor("#5CC2D0"));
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
                        Toast.makeText(OrderPayActivity.this, getResources().getText(R.string.okhttp_error), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            if (code == 200) {
                                Toast.makeText(OrderPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (code == -1) {
                                new ToastUtil(OrderPayActivity.this, "您的余额不足，请先充值");
                            } else if (code == -10) {
                                new ToastUtil(OrderPayActivity.this, "该订单已支付");
                            } else {
                                new ToastUtil(OrderPayActivity.this, "支付失败：" + code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Requests Alipay order info for this order; on code 200 the "data" string is passed unchanged
     * to payByAlipay, which uses it as the orderInfo argument of PayTask.payV2.
     */
    private void singOrder() {
        LogCat.e("payMoney", payMoney);
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "dingdan/order_information")
                .addParams("key", StringUtil.KEY)
                .addParams("ordernum",bean.getTravelOrderNum())
                .addParams("paymoney",payMoney)
                .addParams("formadd",bean.getTravelStart())
                .addParams("toadd",bean.getTravelEnd())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(OrderPayActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            if (code == 200) {
                                String info = object.getString("data");
                                payByAlipay(info);
                            } else {
                                new ToastUtil(OrderPayActivity.this, "获取订单失败 " + code + " ，请稍后再试");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread; its result map
     * is posted to mHandler with what = 0 and handled on the main thread.
     */
    private void payByAlipay(String info) {
        final String orderInfo = info;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderPayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * Saves the payment fields, plus "isPay" set to true, into the preferences from Shared.getWe,
     * and apply() writes them asynchronously. The stored keys match the parameters isPaySuccess
     * sends, apart from the request key.
     */
    private void wirteOrder(){
        SharedPreferences sharedPreferences= Shared.getWe(this);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean("isPay", true);
        editor.putString("paymoney",payMoney);
        editor.putString("youhui", discountType + "");
        editor.putString("totalmoney", bean.getTravelPrice().substring(1, bean.getTravelPrice().length()));
        editor.putString("youhui_id", discountID);
        editor.putString("ordernum", bean.getTravelOrderNum());
        editor.putString("pp_owner_czorder", bean.getTravelDriverID());
        editor.putString("oid", bean.getTravelID() + "");
        editor.apply();
    }
    /**
     * The wrapped runnable calls isPaySuccess whenever recheck runs it; reset() is called before
     * the first check after an Alipay success, and cancel() is called in onDestroy.
     */
    private final Recheck recheck = new Recheck(new Runnable() {
        @Override
        public void run() {
            isPaySuccess();
        }
    });

    @Override
    protected void onDestroy() {
        // Tells recheck to stop before the activity is torn down.
        recheck.cancel();
        super.onDestroy();
    }

    /**
     * Posts the order, amounts and coupon to the notify endpoint to learn whether the server has
     * recorded the payment. Code 200 shows success and closes the screen. Code -102 asks recheck
     * for another attempt, and when later() returns true nothing else happens here. Any other
     * code, or -102 once later() returns false, shows the status code.
     */
    private void isPaySuccess(){
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "api_new_pay/notify")
                .addParams("key", StringUtil.KEY)
                .addParams("paymoney", payMoney)
                .addParams("youhui", discountType + "")
                .addParams("totalmoney", bean.getTravelPrice().substring(1, bean.getTravelPrice().length()))
                .addParams("youhui_id", discountID)
                .addParams("ordernum", bean.getTravelOrderNum())
                .addParams("pp_owner_czorder", bean.getTravelDriverID())
                .addParams("oid", bean.getTravelID() + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(OrderPayActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            if (code == 200) {
                                Toast.makeText(OrderPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (code == -102 && recheck.later()) {
                                // 2秒后重新查询，最多5次
                            } else {
                                new ToastUtil(OrderPayActivity.this, "订单状态异常：" + code);
                                recheck.later();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so the no-argument
     * Handler delivers messages on the main looper, where the UI can be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
                // The cast holds because only payByAlipay sends what = 0, and it sends the Map
                // returned by payV2.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // Only Alipay status "9000" counts as paid; recheck is reset, then the server
                // check follows.
                if (TextUtils.equals(resultStatus, "9000")) {
                    recheck.reset();
                    isPaySuccess();
                } else {
                    // Any other status shows a generic failure and is only logged.
                    Toast.makeText(OrderPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    LogCat.e("Alipay",resultStatus);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==15 && data!=null){
            discountType=data.getIntExtra("type",2);
            // A missing "id" becomes "0", the same as having no coupon.
            discountID=data.getIntExtra("id",0)+"";
            String price=bean.getTravelPrice().substring(1, bean.getTravelPrice().length());
            if (discountType==0){
                tv_order_pay_count.setText("95折");
                double p1 = Double.parseDouble(price) * 0.95;
                // Example: price "200" with type 0 gives 200 * 0.95 = 190.0 before DouFormat. The
                // payMoney set here only feeds the button text, because goPay recomputes it from
                // discountType.
                payMoney = StringUtil.DouFormat(p1);
                discountType = 1;
            }else if (discountType==1){
                tv_order_pay_count.setText("97折");
                double p1 = Double.parseDouble(price) * 0.97;
                payMoney = StringUtil.DouFormat(p1);
                discountType = 2;
            }else{
                tv_order_pay_count.setText("无");
                double p1 = Double.parseDouble(price);
                payMoney = StringUtil.DouFormat(p1);
                discountType = 0;
            }
            btn_order_pay.setText("确认支付：￥"+payMoney);
        }
    }
}
