/*
 * Takes invoice details from the launching Intent, shows a fixed postage amount chosen by payType,
 * and on the pay button either reports the WeChat option as closed, runs an Alipay payment or
 * calls payByPT. The Alipay path fetches a signed order string from dingdan/postage_pay, runs
 * PayTask on a background thread, hands the result back to the main thread through mHandler and,
 * on status "9000", submits the invoice to user/invoice in isPaySuccess. recheck wraps
 * isPaySuccess so the submission can be repeated after a non-200 code, and onDestroy cancels it.
 * payByPT posts the same invoice fields directly behind a progress dialog.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alipay.sdk.app.PayTask;
import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.LogCat;
import com.elsaria.mm.util.PayResult;
import com.elsaria.mm.util.Recheck;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PostageActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tv_postage_price;
    private Button btn_postage_pay;
    /**
     * Read from the "payType" extra; 1, 2 and 3 choose the payment path, and the default 0 makes
     * the pay button close the screen.
     */
    private int payType ;
    private SweetAlertDialog pDialog ;
    /**
     * All of these are sent unchanged in the invoice request; type and sbh are set in onCreate
     * depending on isCompany.
     */
    private String type ,sbh,tt,sjr,price,phone,place,orderList;
    private String userID,content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postage);
        userID = Shared.getUserID(this).getString("userID","");
        initView();
        Intent intent = getIntent();
        boolean isCompany = intent.getBooleanExtra("isCompany",false);
        // Defaults for the non-company case: type "1" and an empty sbh. A company invoice switches
        // type to "0" and takes sbh from the extra.
        type = "1";
        sbh = "";
        if(isCompany){
            sbh = intent.getStringExtra("sbh");
            type = "0";
        }
        tt = intent.getStringExtra("tt");
        sjr = intent.getStringExtra("sjr");
        price = intent.getStringExtra("price");
        phone = intent.getStringExtra("phone");
        place = intent.getStringExtra("place");
        orderList = intent.getStringExtra("orderList");
        // The same fixed content text is sent with every invoice request from this screen.
        content = "客运服务费";
        payType = intent.getIntExtra("payType",0);
        // Only the display depends on payType: 1 and 2 show 10.00, 3 shows 5.00, and any other
        // value keeps the layout text. The amount actually sent as money is the "price" extra.
        switch (payType){
            case 1:
            case 2:
                tv_postage_price.setText("￥10.00");
                btn_postage_pay.setText("确认支付：￥10.00");
            break;
            case 3:
                tv_postage_price.setText("￥5.00");
                btn_postage_pay.setText("确认支付：￥5.00");
            break;
        }
    }

    private void initView() {
        ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
        tv_postage_price = (TextView)findViewById(R.id.tv_postage_price);
        btn_postage_pay = (Button)findViewById(R.id.btn_postage_pay);

        iv_back.setOnClickListener(this);
        btn_postage_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_postage_pay:
                // Example: payType 2 starts signByAlipay, while payType 0, from a missing extra,
                // shows the error toast and finishes.
                if(payType == 1){
                    new ToastUtil(this,"微信支付暂未开通");
                }else if(payType == 2){
                    signByAlipay();
                }else if(payType == 3){
                    payByPT();
                }else{
                    new ToastUtil(this,"非法操作");
                    finish();
                }
                break;
        }
    }
    //获取支付宝订单签名
    private void signByAlipay() {
        // This request carries only the API key and pay_way "1"; no user or order data goes into
        // the signature request.
        OkHttpUtils.post()
                .url(StringUtil.URL+"dingdan/postage_pay")
                .addParams("key",StringUtil.KEY)
                .addParams("pay_way","1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(PostageActivity.this,getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            // On code 200 the "sign" string inside "data" is passed unchanged to
                            // PayTask; any other code is shown and nothing is paid.
                            if(code == 200){
                                JSONObject obj = object.getJSONObject("data");
                                payByAlipay(obj.getString("sign"));
                            }else{
                                new ToastUtil(PostageActivity.this,"获取订单失败 "+code+" ，请稍后再试");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * payV2 blocks until the Alipay flow returns, so it runs on a new thread and its result map is
     * passed back to the main thread as a Message.
     */
    private void payByAlipay(String info) {
        final String orderInfo = info;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PostageActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                // what 0 is the only value handleMessage acts on.
                msg.what = 0;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may show
     * toasts and start network calls.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                // The return value is not used; only the status code decides the outcome.
                payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    //支付成功，提交开票信息
                   recheck.reset();
                   isPaySuccess();
                } else {
                    // 判断resultStatus 为非9000则代表可能支付失败
                   Toast.makeText(PostageActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
                    LogCat.e("Alipay",resultStatus);
                }
            }
        };
    };

    /**
     * Its runnable calls isPaySuccess, so every run it schedules repeats the invoice submission
     * with the same fields.
     */
    private final Recheck recheck = new Recheck(new Runnable() {
        @Override
        public void run() {
            isPaySuccess();
        }
    });

    @Override
    protected void onDestroy() {
        // Cancelled before the activity is torn down, so the invoice submission is not scheduled
        // again from a destroyed screen.
        recheck.cancel();
        super.onDestroy();
    }

    /**
     * Sends the invoice after an Alipay payment, with the same parameters as payByPT but without a
     * progress dialog. It is called from mHandler and from recheck.
     */
    private void isPaySuccess() {
        OkHttpUtils.post()
                .url(StringUtil.URL+"user/invoice")
                .addParams("key",StringUtil.KEY)
                .addParams("user_id",userID)
                .addParams("type_head",type)
                .addParams("head",tt)
                .addParams("number",sbh)
                .addParams("content",content)
                .addParams("money",price)
                .addParams("put_name",sjr)
                .addParams("put_phone",phone)
                .addParams("address",place)
                .addParams("orders",orderList)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(PostageActivity.this,getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            int code = new JSONObject(response).getInt("code");
                            // 200 closes the screen. For -102, when recheck.later() returns true
                            // nothing else happens here; when it returns false, or for any other
                            // code, the status is shown and later() is called again with its
                            // result ignored.
                            if(code == 200 ){
                                Toast.makeText(PostageActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
                                finish();
                            }else if(code == -102 && recheck.later()){
                                //重新提交（2秒后，最多5次）
                            }else{
                                new ToastUtil(PostageActivity.this,"订单状态异常："+code);
                                recheck.later();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Submits the invoice right away with the same parameters as isPaySuccess, without any Alipay
     * step, and shows a progress dialog while the request runs.
     */
    private void payByPT() {
        OkHttpUtils.post()
                .url(StringUtil.URL+"user/invoice")
                .addParams("key",StringUtil.KEY)
                .addParams("user_id",userID)
                .addParams("type_head",type)
                .addParams("head",tt)
                .addParams("number",sbh)
                .addParams("content",content)
                .addParams("money",price)
                .addParams("put_name",sjr)
                .addParams("put_phone",phone)
                .addParams("address",place)
                .addParams("orders",orderList)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // Created once and reused; it is not cancelable, so it stays up until
                        // onError or onResponse dismisses it.
                        if(pDialog == null) {
                            pDialog = new SweetAlertDialog(PostageActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#5CC2D0"));
                            pDialog.setTitleText("");
                            pDialog.setCancelable(false);
                            pDialog.show();
                        }else{
                            pDialog.show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if(pDialog != null)
                            pDialog.dismiss();
                        new ToastUtil(PostageActivity.this,getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        if(pDialog != null)
                            pDialog.dismiss();
                        try {
                            // 200 finishes the screen and -1 asks for another payment method;
                            // other codes are only shown and the screen stays open so the user can
                            // retry.
                            int code = new JSONObject(response).getInt("code");
                            if(code == 200 ){
                                new ToastUtil(PostageActivity.this,"开票成功，我们会尽快为您寄出");
                                finish();
                            }else if(code == -1){ //-1	余额不足
                                new ToastUtil(PostageActivity.this,"余额不足，请选择其他支付方式");
                            }else{
                                new ToastUtil(PostageActivity.this,"邮费支付失败："+code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
