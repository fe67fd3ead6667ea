/*
 * Receives the WeChat Pay result and confirms it with the app's server before it closes the
 * payment screens. onCreate hands the launching intent to the shared WeChat API, which calls back
 * onResp. A successful pay result leads to checkForWeChat, which reads order details saved in the
 * "We" shared preferences and posts them to one of two server endpoints. On a success reply the
 * preferences are cleared and the payment activities are finished. Other codes may schedule a
 * repeat query through the Recheck helper.
 */
package com.elsaria.mm.wxapi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.elsaria.mm.MyApplication;
import com.elsaria.mm.R;
import com.elsaria.mm.activity.OrderPayActivity;
import com.elsaria.mm.activity.RechargementActivity;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.LogCat;
import com.elsaria.mm.util.Recheck;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private static final String TAG = WXPayEntryActivity.class.getSimpleName();
    /**
     * Calls checkForWeChat again whenever a later() call schedules a retry; the same instance
     * serves both the order query and the recharge query.
     */
    private final Recheck recheck = new Recheck(new Runnable() {
        @Override
        public void run() {
            checkForWeChat();
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //处理微信支付的回调
        MyApplication.api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        // Cancels the Recheck before teardown, because its pending runnable calls checkForWeChat
        // on this activity.
        recheck.cancel();
        super.onDestroy();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        LogCat.d(TAG, "resp.getType:" + resp.getType() + ",resp.errCode:" + resp.errCode + ",resp.errStr:" + resp.errStr);
        // Only pay responses are handled; any other response type leaves the activity open and
        // shows nothing.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode){
                case -2://用户取消
                    new ToastUtil(this, "支付取消");
                    this.finish();
                    break;
                case -1://错误
                    new ToastUtil(this, "支付失败");
                    this.finish();
                    break;
                // Code 0 only means the WeChat client reports success, so the order is confirmed
                // with the server before any screen is finished.
                case 0:
                    LogCat.e("wechat", "本地微信成功");
                    checkForWeChat();
                    break;
                default:
                    new ToastUtil(this, "支付失败");
                    // Unlike the cancel and error cases, unknown codes also set result -1, the
                    // value of RESULT_OK, for the caller.
                    setResult(-1);
                    this.finish();
                    break;
            }
        }
    }

    /**
     * 判断是否充值(车费)
     */
    private void checkForWeChat() {
        final SharedPreferences sharedPreferences = Shared.getWe(this);
        // A missing flag counts as true, so once the preferences have been cleared after a
        // success, the next check defaults to the order-payment query.
        boolean isPay = sharedPreferences.getBoolean("isPay", true);
        if (isPay){
            String paymoney = sharedPreferences.getString("paymoney", "");
            String discountType = sharedPreferences.getString("youhui", "");
            String totalmoney = sharedPreferences.getString("totalmoney", "");
            String youhui_id = sharedPreferences.getString("youhui_id", "");
            String ordernum = sharedPreferences.getString("ordernum", "");
            String pp_owner_czorder = sharedPreferences.getString("pp_owner_czorder", "");
            String oid = sharedPreferences.getString("oid", "");
            LogCat.e("oid", oid);
            // Posts the saved order fields; any field that was never saved is sent as an empty
            // string.
            OkHttpUtils.post()
                    .url(StringUtil.URL + "Weixin/pay_if")
                    .addParams("key", StringUtil.KEY)
                    .addParams("paymoney", paymoney)   //支付金额
                    .addParams("youhui", discountType)    //优惠类型
                    .addParams("totalmoney", totalmoney)    //总的订单金额
                    .addParams("youhui_id", youhui_id)    //优惠券id号
                    .addParams("ordernum", ordernum)   //订单号
                    .addParams("pp_owner_czorder", pp_owner_czorder)
                    .addParams("oid", oid)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            // A network failure only shows a toast; no retry is scheduled and the
                            // activity stays open.
                            new ToastUtil(WXPayEntryActivity.this, getResources().getString(R.string.okhttp_error));
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getInt throws JSONException when code is missing or not numeric;
                                // the catch below only logs it, so the activity stays open.
                                int code = jsonObject.getInt("code");
                                if (code == 200) {
                                    Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                    SharedPreferences.Editor edit = sharedPreferences.edit();
                                    // clear() drops every key in this preferences file, including
                                    // isPay and all order fields, so a later check starts from the
                                    // defaults.
                                    edit.clear();
                                    edit.apply();
                                    // Closes the order screen through its static instance field
                                    // before closing this one.
                                    OrderPayActivity.orderPayActivity.finish();
                                    WXPayEntryActivity.this.finish();
                                } else if (code == -102 && recheck.later()) {
                                    // Code -102 and unknown codes ask again 2 seconds later, up to
                                    // 5 times in all; then the last code is shown.
                                    LogCat.e("102", "-102");
                                } else {
                                    // Reached for any code other than 200 or -102, and for -102
                                    // once later() returns false; later() is still called here, so
                                    // these codes are queried again as well.
                                    new ToastUtil(WXPayEntryActivity.this, "订单状态异常：" + code);
                                    recheck.later();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }else {
            // Recharge branch: reads the order number stored under the key orderNum and asks the
            // top-up endpoint for that order's state.
            String orderNum = sharedPreferences.getString("orderNum", "");
            LogCat.e("orderNum", orderNum);
            OkHttpUtils
                    .post()
                    .url(StringUtil.URL + "Weixin/sel_top_up")
                    .addParams("key", StringUtil.KEY)
                    .addParams("ordernum", orderNum)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            new ToastUtil(WXPayEntryActivity.this, getResources().getString(R.string.okhttp_error));
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                if (code == 200) {
                                    Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                    SharedPreferences.Editor edit = sharedPreferences.edit();
                                    edit.clear();
                                    edit.apply();
                                    try {
                                        // In this branch the order screen may not be the one open;
                                        // if finishing it throws, the recharge screen's static
                                        // instance is finished instead.
                                        OrderPayActivity.orderPayActivity.finish();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        RechargementActivity.activity.finish();
                                    }
                                    WXPayEntryActivity.this.finish();
                                } else if (code == -102 && recheck.later()) {
                                    LogCat.e("102", "-102");
                                } else {
                                    new ToastUtil(WXPayEntryActivity.this, "订单状态异常：" + code);
                                    recheck.later();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
}
