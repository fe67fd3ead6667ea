/*
 * Collects invoice details for a set of orders and hands them on to PostageActivity. The caller
 * supplies the total amount and an order list string, and the total is formatted once for display.
 * Taps on the company/personal toggles and the three payment icons update isCompany and payType.
 * The submit button checks the text fields and forwards everything, including the unchanged order
 * list, as intent extras, then finishes. Other taps open a help page in DetailWebView or the
 * invoice history screen.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.view.DetailWebView;

public class FaPiaoInfoActivity extends AppCompatActivity implements View.OnClickListener {
    private View line;
    private ImageView iv_fp_info_gs;
    private ImageView iv_fp_info_gr;
    private ImageView iv_fp_info_wechat;
    private ImageView iv_fp_info_alipay;
    private ImageView iv_fp_info_pt;

    private EditText et_fp_info_tt;
    private EditText et_fp_info_sbh;
    private EditText et_fp_info_sjr;
    private EditText et_fp_info_phone;
    private EditText et_fp_info_place;
    private TextView tv_fp_info_price;
    private LinearLayout ll_fp_info_sbh;

    /**
     * Raw total from the caller, or 0 when the extra is absent; forwarded as a double to
     * PostageActivity.
     */
    private double allPrice;
    /**
     * Display form of allPrice from StringUtil.DouFormat; submit reads the price back from the
     * TextView, so the " 元" suffix travels with it.
     */
    private String allPriceFormat;
    /**
     * Starts on the company type; only the company type makes the taxpayer number field required
     * on submit.
     */
    private boolean isCompany = true;
    /**
     * The third payment icon sets 3; the value is forwarded to PostageActivity as is and is not
     * checked here.
     */
    private int payType = 1;//1：微信，2：支付宝
    /**
     * Passed through untouched from the caller to PostageActivity.
     */
    private String orderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fa_piao_info);
        Intent intent = getIntent();
        allPrice = intent.getDoubleExtra("allPrice", 0);
        orderList = intent.getStringExtra("orderList");
        allPriceFormat = StringUtil.DouFormat(allPrice);
        initView();
    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);

        line = findViewById(R.id.line);
        iv_fp_info_gs = (ImageView) findViewById(R.id.iv_fp_info_gs);
        iv_fp_info_gr = (ImageView) findViewById(R.id.iv_fp_info_gr);
        iv_fp_info_wechat = (ImageView) findViewById(R.id.iv_fp_info_wechat);
        iv_fp_info_alipay = (ImageView) findViewById(R.id.iv_fp_info_alipay);
        iv_fp_info_pt = (ImageView) findViewById(R.id.iv_fp_info_pt);

        et_fp_info_tt = (EditText) findViewById(R.id.et_fp_info_tt);
        et_fp_info_sbh = (EditText) findViewById(R.id.et_fp_info_sbh);
        et_fp_info_sjr = (EditText) findViewById(R.id.et_fp_info_sjr);
        et_fp_info_phone = (EditText) findViewById(R.id.et_fp_info_phone);
        et_fp_info_place = (EditText) findViewById(R.id.et_fp_info_place);
        tv_fp_info_price = (TextView) findViewById(R.id.tv_fp_info_price);
        TextView tv_fp_info_detail = (TextView) findViewById(R.id.tv_fp_info_detail);
        TextView tv_fp_info_history = (TextView) findViewById(R.id.tv_fp_info_history);
        TextView tv_fp_info_gs = (TextView) findViewById(R.id.tv_fp_info_gs);
        TextView tv_fp_info_gr = (TextView) findViewById(R.id.tv_fp_info_gr);
        ll_fp_info_sbh = (LinearLayout) findViewById(R.id.ll_fp_info_sbh);
        Button btn_fp_info_submit = (Button) findViewById(R.id.btn_fp_info_submit);

        // Every clickable view routes to the single onClick, which tells them apart by view id.
        iv_back.setOnClickListener(this);
        iv_fp_info_gs.setOnClickListener(this);
        iv_fp_info_gr.setOnClickListener(this);
        iv_fp_info_wechat.setOnClickListener(this);
        iv_fp_info_alipay.setOnClickListener(this);
        iv_fp_info_pt.setOnClickListener(this);
        tv_fp_info_gs.setOnClickListener(this);
        tv_fp_info_gr.setOnClickListener(this);
        tv_fp_info_detail.setOnClickListener(this);
        tv_fp_info_history.setOnClickListener(this);
        btn_fp_info_submit.setOnClickListener(this);

        tv_fp_info_price.setText(allPriceFormat + " 元");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // The icon and its label share a case, so tapping either selects the type; company
            // shows the taxpayer-number row and its divider line, and personal hides both.
            case R.id.iv_fp_info_gs:
            case R.id.tv_fp_info_gs:
                iv_fp_info_gs.setImageResource(R.mipmap.cz_checked);
                iv_fp_info_gr.setImageResource(R.mipmap.cz_check);
                ll_fp_info_sbh.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                isCompany = true;
                break;
            case R.id.iv_fp_info_gr:
            case R.id.tv_fp_info_gr:
                iv_fp_info_gs.setImageResource(R.mipmap.cz_check);
                iv_fp_info_gr.setImageResource(R.mipmap.cz_checked);
                ll_fp_info_sbh.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                isCompany = false;
                break;
            // The three payment icons act as a radio group: each tap marks its own icon checked
            // and clears the other two, so only one appears selected.
            case R.id.iv_fp_info_wechat:
                iv_fp_info_wechat.setImageResource(R.mipmap.cz_checked);
                iv_fp_info_alipay.setImageResource(R.mipmap.cz_check);
                iv_fp_info_pt.setImageResource(R.mipmap.cz_check);
                payType = 1;
                break;
            case R.id.iv_fp_info_alipay:
                iv_fp_info_wechat.setImageResource(R.mipmap.cz_check);
                iv_fp_info_alipay.setImageResource(R.mipmap.cz_checked);
                iv_fp_info_pt.setImageResource(R.mipmap.cz_check);
                payType = 2;
                break;
            case R.id.iv_fp_info_pt:
                iv_fp_info_wechat.setImageResource(R.mipmap.cz_check);
                iv_fp_info_alipay.setImageResource(R.mipmap.cz_check);
                iv_fp_info_pt.setImageResource(R.mipmap.cz_checked);
                payType = 3;
                break;
            case R.id.tv_fp_info_detail:
                Intent intent = new Intent(this, DetailWebView.class);
                intent.putExtra("url", "http://www.app-site.example/update/kaifapiaoshuoming.html");
                startActivity(intent);
                break;
            case R.id.tv_fp_info_history:
                startActivity(new Intent(this, FaPiaoHistory.class));
                break;
            case R.id.btn_fp_info_submit:
                String tt = et_fp_info_tt.getText().toString();
                // The price comes from the TextView, so the extra holds the formatted total with
                // its suffix, while allPrice carries the raw number.
                String price = tv_fp_info_price.getText().toString();
                String sjr = et_fp_info_sjr.getText().toString();
                String phone = et_fp_info_phone.getText().toString();
                String place = et_fp_info_place.getText().toString();
                String sbh = et_fp_info_sbh.getText().toString();

                // Title, recipient, phone and address must all be non-empty; TextUtils.isEmpty
                // only rejects zero-length text, so a field of spaces passes.
                if (!(TextUtils.isEmpty(tt)) && !(TextUtils.isEmpty(sjr)) &&
                        !(TextUtils.isEmpty(phone)) && !(TextUtils.isEmpty(place))) {
                    // The taxpayer number is required only for the company type; for a personal
                    // invoice any text left in that hidden field is ignored.
                    if (isCompany && TextUtils.isEmpty(sbh)) {
                        new ToastUtil(this, "该类型发票必须填写纳税人识别号");
                    } else {
                        Intent postage = new Intent(this, PostageActivity.class);
                        // The sbh extra is added only for company invoices, so for personal ones
                        // PostageActivity receives no sbh key at all.
                        if (isCompany) {
                            postage.putExtra("isCompany", true);
                            postage.putExtra("sbh", et_fp_info_sbh.getText().toString());
                        } else {
                            postage.putExtra("isCompany", false);
                        }
                        postage.putExtra("allPrice", allPrice);
                        postage.putExtra("payType", payType);
                        postage.putExtra("tt", tt);
                        postage.putExtra("price", price);
                        postage.putExtra("sjr", sjr);
                        postage.putExtra("phone", phone);
                        postage.putExtra("place", place);
                        postage.putExtra("orderList", orderList);

                        startActivity(postage);
                        // Finishing here takes this form off the back stack, so leaving
                        // PostageActivity does not return to it.
                        finish();
                    }
                } else {
                    new ToastUtil(this, "请填写完整的信息");
                }
                break;

            default:
                break;
        }
    }
}
