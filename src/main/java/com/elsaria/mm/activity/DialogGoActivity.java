/*
 * Confirms a trip order before it is sent. onCreate reads the trip fields from the launching
 * Intent, then reads the user ID and two stored addresses from the preferences that
 * Shared.getUserID returns, and finally binds the views. onResume fills the start and end labels
 * and, in booking mode, relabels the confirm texts. Tapping the confirm label posts every
 * collected field to the new_order endpoint, and the callback routes on the returned code. Fields
 * are filled once in initData and only read afterwards, so a field whose extra was absent stays
 * null.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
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
 * 出行逻辑确认页面
 *
 */
public class DialogGoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read from preferences in initData and sent as user_id; it is an empty string when nothing is
     * stored.
     */
    private String userID;
    private String fromcity;
    private String formadd;
    private String tocity;
    private String toadd;
    private String starttime;
    private String uname;
    private String phone;
    private String count;
    private String totalmoney;
    /**
     * "1" makes initData take the name1/name2/phone1/phone2 extras instead of the plain name and
     * phone; the value is also sent unchanged as istake.
     */
    private String istake;
    private String pm;//菜品名称
    private String fromlon_lat;//开始经纬度
    private String tolon_lat;//结束经纬度
    /**
     * This and cftoaddress come from preferences rather than the Intent, default to empty strings,
     * and are sent with the order.
     */
    private String cjfromaddress;
    private String cftoaddress;
    /**
     * Only the value 1 is tested, in onResume; any other value, including the default 0 when the
     * extra is absent, keeps the layout's own labels.
     */
    private int cType = 0;//判断是处于即刻用车还是预约用车
    private TextView tv_dialog_go_jc;
    //代替他人用车信息
    private String jieshou_phone = "";
    private String jieshou_name = "";
    //加载样式(Loading...)
    private SweetAlertDialog pDialog;
    //确定下单
    private SweetAlertDialog dialog;
    private TextView tv_dialog_go_start;
    private TextView tv_dialog_go_end;
    private TextView tv_dialog_go;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go);

        // Must come before onResume, which shows formadd/toadd and checks cType; Android calls
        // onResume only after onCreate returns.
        initData();//初始化数据

        initView();
    }

    /**
     * 作用:获取上层界面传过来的值
     */
    private void initData() {
        Intent intent = getIntent();
        // Any exception while reading is caught here and only a toast is shown. Fields read before
        // it keep their values, later ones stay null, and the screen stays open.
        try {
            //请求参数
            fromcity = intent.getStringExtra("fromcity");
            formadd = intent.getStringExtra("formadd");
            tocity = intent.getStringExtra("tocity");
            toadd = intent.getStringExtra("toadd");
            starttime = intent.getStringExtra("starttime");
            uname = intent.getStringExtra("uname");
            phone = intent.getStringExtra("phone");
            count = intent.getStringExtra("count");
            totalmoney = intent.getStringExtra("totalmoney");
            istake = intent.getStringExtra("istake");
            fromlon_lat = intent.getStringExtra("fromlon_lat");
            tolon_lat = intent.getStringExtra("tolon_lat");
            cType = intent.getIntExtra("cType", 0);
            //以下皆为非必传项
            if (!TextUtils.isEmpty(intent.getStringExtra("pm"))) {
                pm = intent.getStringExtra("pm");
            } else {
                pm = "";
            }
            // For an order placed for someone else, the booker's uname/phone are overwritten by
            // name1/phone1 and the recipient fields are filled from name2/phone2; the plain uname
            // and phone extras are then discarded.
            if (istake.equals("1")){
                uname=intent.getStringExtra("name1");
                jieshou_name=intent.getStringExtra("name2");
                phone=intent.getStringExtra("phone1");
                jieshou_phone = intent.getStringExtra("phone2");
                LogCat.e("shao",uname+":"+phone+"-"+jieshou_name+":"+jieshou_phone);
            }

        } catch (Exception e) {
            e.printStackTrace();
            new ToastUtil(DialogGoActivity.this, "非法操作，请退出重试");
        }

        //userID
        SharedPreferences sharedPreferences = Shared.getUserID(DialogGoActivity.this);
        // All three values default to empty strings when their keys are missing.
        userID = sharedPreferences.getString("userID", "");
        cjfromaddress = sharedPreferences.getString("cjfromaddress", "");
        cftoaddress = sharedPreferences.getString("cftoaddress", "");
    }

    private void initView() {
        tv_dialog_go_jc = (TextView) findViewById(R.id.tv_dialog_go_jc);
        tv_dialog_go_start = (TextView) findViewById(R.id.tv_dialog_go_start);
        tv_dialog_go_end = (TextView) findViewById(R.id.tv_dialog_go_end);
        TextView tv_dialog_go_back = (TextView) findViewById(R.id.tv_dialog_go_back);
        tv_dialog_go = (TextView) findViewById(R.id.tv_dialog_go);

        tv_dialog_go_back.setOnClickListener(DialogGoActivity.this);
        tv_dialog_go.setOnClickListener(DialogGoActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the labels are reapplied after returning from another screen;
        // cType 1 switches both the heading and the button to the booking wording.
        if (cType == 1) {
            tv_dialog_go_jc.setText("确认预约");
            tv_dialog_go.setText("确认预约");
        }
        tv_dialog_go_start.setText(formadd);
        tv_dialog_go_end.setText(toadd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_go_back:
                finish();
                break;
            // Each tap sends a new order request.
            case R.id.tv_dialog_go:
                postCreateOrder();
                break;
            default:
                break;
        }
    }

    /**
     * 下单请求
     */
    private void postCreateOrder() {
        // Form POST to StringUtil.URL plus api_new_order/new_order with the shared KEY and every
        // order field; pm goes out as foodname and userID as user_id.
        OkHttpUtils.post()
                .url(StringUtil.URL + "api_new_order/new_order")
                .addParams("key", StringUtil.KEY)
                .addParams("fromcity", fromcity)
                .addParams("formadd", formadd)
                .addParams("tocity", tocity)
                .addParams("toadd", toadd)
                .addParams("starttime", starttime)
                .addParams("uname", uname)
                .addParams("phone", phone)
                .addParams("count", count)
                .addParams("totalmoney", totalmoney)
                .addParams("istake", istake)
                .addParams("user_id", userID)
                .addParams("fromlon_lat", fromlon_lat)
                .addParams("tolon_lat", tolon_lat)
                .addParams("foodname", pm)
                .addParams("jieshou_phone", jieshou_phone)
                .addParams("jieshou_name", jieshou_name)
                .addParams("cjfromaddress", cjfromaddress)
                .addParams("cftoaddress", cftoaddress)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // The first request creates and styles the spinner (coloured bar, empty
                        // title, not cancelable); later requests only show the existing one again.
                        if (pDialog == null) {
                            pDialog = new SweetAlertDialog(DialogGoActivity.this, SweetAlertDialog.PROGRESS_TYPE);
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
                        // The null check covers an error arriving when onBefore never created the
                        // dialog.
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        new ToastUtil(DialogGoActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            // getInt throws JSONException when code is missing or not numeric; the
                            // catch below only logs it, so the dialog is already dismissed and the
                            // screen stays open with no message.
                            int code = jsonObject.getInt("code");
                            // Code 200 waits for the user to confirm the notice before leaving.
                            // Code -2 shows a toast and leaves at once. Code -1 and any other code
                            // show a toast and close without opening the trip list.
                            if (code == 200) {
                                //下单成功
                                dialog = new SweetAlertDialog(DialogGoActivity.this, SweetAlertDialog.WARNING_TYPE);
                                dialog.setTitleText("提示")
                                        .setContentText("正在通知顺路车主...")
                                        .setConfirmText("确认")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                                Intent intent = new Intent(DialogGoActivity.this, MyXingActivity.class);
                                                // fromDialog is set true for MyXingActivity to read;
                                                // finish after startActivity drops this confirmation
                                                // screen from the back stack.
                                                intent.putExtra("fromDialog", true);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }).show();
                            } else if (code == -2){
                                new ToastUtil(DialogGoActivity.this, "正在通知顺路车主");
                                //跳到出行列表
                                Intent intent = new Intent(DialogGoActivity.this, MyXingActivity.class);
                                intent.putExtra("fromDialog", true);
                                startActivity(intent);
                                finish();
                            } else if (code == -1){
                                //代表有未完成的订单
                                new ToastUtil(DialogGoActivity.this, "您尚有未完成的订单，暂无法下单");
                                finish();
                            }else {
                                new ToastUtil(DialogGoActivity.this, "下单失败：" + code);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Logs istake right after the request is handed to execute.
        LogCat.e("istake",istake);

    }
}
