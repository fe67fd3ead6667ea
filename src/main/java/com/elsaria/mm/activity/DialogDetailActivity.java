/*
 * Shows one order's details taken from intent extras: start, end, count and price, plus a pm row
 * for type 1. The user can open navigation to the start or the end in an external map app. When
 * the intent flags allow it, the user can also cancel the order, which asks for confirmation and
 * then posts the order id. onCreate reads the display extras before initView and initData, and
 * initView must run before initData because it binds the views that initData fills.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elsaria.mm.R;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_start;
    private TextView tv_end;
    private TextView tv_price;
    private TextView tv_count;
    private TextView tv_count_type;
    private TextView tv_to_start;
    private TextView tv_to_end;
    private TextView tv_pm;
    private LinearLayout ll_pm;
    private ImageView iv_cancel;
    private String from;
    private String to;
    private String fromLat;
    private String fromLon;
    private String toLat;
    private String toLon;
    private String count;
    private int type;
    private String pm;
    private int coid;
    private String price;
    private int oid;
    private TextView quxiao;
    private SweetAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_detail);
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        to = intent.getStringExtra("to");
        fromLat = intent.getStringExtra("fromLat");
        fromLon = intent.getStringExtra("fromLon");
        toLat = intent.getStringExtra("toLat");
        toLon = intent.getStringExtra("toLon");
        count = intent.getStringExtra("count");
        type = intent.getIntExtra("type", 0);
        coid = intent.getIntExtra("coid", 0);
        price = intent.getStringExtra("price");
        if (type == 1) {
            // pm is only read for type 1; otherwise it stays null and its row is hidden.
            pm = intent.getStringExtra("pm");
        }
        initView();
        initData();
    }

    private void initData() {
        tv_start.setText(from);
        tv_end.setText(to);
        tv_count.setText(count);
        tv_price.setText(price);
        if (type == 1) { // 0人车 1快递
            tv_count_type.setText("件数：");
            ll_pm.setVisibility(View.VISIBLE);
            tv_pm.setText(pm);
        } else {
            tv_count_type.setText("人数：");
            ll_pm.setVisibility(View.GONE);
        }
    }

    private void initView() {
        Intent intent = getIntent();
        Boolean pSure =intent.getBooleanExtra("pSure",false);
        Boolean isPay =intent.getBooleanExtra("isPay",false);
        // If the extra is missing, oid is 0, and a cancel request would post "0".
        oid = intent.getIntExtra("oid",0);

        quxiao = (TextView) findViewById(R.id.quxiao);
        // The cancel button is shown only when pSure is true and isPay is false. Any other
        // combination, including missing extras that default to false, hides it.
        if (pSure) {
            if (isPay) {
                //不用取消
                quxiao.setVisibility(View.GONE);
            } else {
                quxiao.setVisibility(View.VISIBLE);
            }
        } else {
            quxiao.setVisibility(View.GONE);
        }

        iv_cancel = (ImageView) findViewById(R.id.iv_dialog_detail_cancel);
        tv_start = (TextView) findViewById(R.id.tv_dialog_detail_start);
        tv_end = (TextView) findViewById(R.id.tv_dialog_detail_end);
        tv_pm = (TextView) findViewById(R.id.tv_dialog_detail_pm);
        tv_count = (TextView) findViewById(R.id.tv_dialog_detail_count);
        tv_count_type = (TextView) findViewById(R.id.tv_dialog_detail_count_type);
        tv_price = (TextView) findViewById(R.id.tv_dialog_detail_price);
        tv_to_start = (TextView) findViewById(R.id.tv_dialog_detail_to_start);
        tv_to_end = (TextView) findViewById(R.id.tv_dialog_detail_to_end);
        ll_pm = (LinearLayout) findViewById(R.id.ll_pm);

        iv_cancel.setOnClickListener(this);
        tv_to_start.setOnClickListener(this);
        tv_to_end.setOnClickListener(this);
        quxiao.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dialog_detail_cancel:
                finish();
                break;
            case R.id.quxiao: // 取消订单
                dialog=new SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText("提示")
                        .setContentText("取消订单后降低匹配机率，是否取消？")
                        .setCancelText("否")
                        .setConfirmText("是")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                // The cancel request is sent only after the user confirms.
                                getquxiao();
                            }
                        })
                        .show();
                break;
            case R.id.tv_dialog_detail_to_start: // 跳转到起点地图
                startNavGao(fromLat, fromLon);
                break;
            case R.id.tv_dialog_detail_to_end: // 跳转到终点地图
                startNavGao(toLat, toLon);
                break;
        }
    }

    private void startNavGao(String lat, String lon) {
        // The coordinate strings are inserted into the URI unchanged, so a missing extra becomes
        // the text "null".
        String dat = "androidamap://navi?sourceApplication=appname&poiname=fangheng&lat="
                + lat + "&lon=" + lon + "&dev=1&style=2";
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(dat));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            startNavBai(lat, lon);
        }
    }

    private void startNavBai(String lat, String lon) {
        try {
            Intent intent = new Intent();
            // This scheme takes latitude first, then longitude, in one comma-separated value.
            intent.setData(Uri.parse("baidumap://map/navi?location=" + lat + "," + lon));
            startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
            // This message is shown only when neither scheme can be opened.
            new ToastUtil(this,"您没有安装高德地图，无法导航");
        }
    }

    private void getquxiao(){
        // Only the order id is posted to this endpoint.
        OkHttpUtils.post().url(StringUtil.URL+"api_new_order/orderdel").addParams("oid",oid+"").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // On a network error the dialog screen stays open.
                new ToastUtil(DialogDetailActivity.this, getResources().getString(R.string.okhttp_error));
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object=new JSONObject(response);
                    // Only status 1 closes the screen; any other status leaves it open with no
                    // message.
                    if (object.getInt("status")==1){
                        Toast.makeText(DialogDetailActivity.this, "订单取消成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
