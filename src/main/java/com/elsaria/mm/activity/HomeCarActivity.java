/*
 * Shows a fleet home screen with five tappable rows and a back icon, all handled by one click
 * listener. The back icon and the back row both close the screen. The certification row only shows
 * a toast. The custom route, order management and earnings rows each open their own activity on
 * top of this one, without finishing it.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elsaria.mm.R;
import com.elsaria.mm.util.ToastUtil;

/**
 * 车队主中心
 */
public class HomeCarActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_car);
        findView();
    }

    private void findView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        LinearLayout ll_hc_rz = (LinearLayout) findViewById(R.id.ll_hc_rz);
        LinearLayout ll_hc_dz = (LinearLayout) findViewById(R.id.ll_hc_dz);
        LinearLayout ll_hc_gl = (LinearLayout) findViewById(R.id.ll_hc_gl);
        LinearLayout ll_hc_sy = (LinearLayout) findViewById(R.id.ll_hc_sy);
        LinearLayout ll_hc_back = (LinearLayout) findViewById(R.id.ll_hc_back);

        iv_back.setOnClickListener(this);
        ll_hc_rz.setOnClickListener(this);
        ll_hc_dz.setOnClickListener(this);
        ll_hc_gl.setOnClickListener(this);
        ll_hc_sy.setOnClickListener(this);
        ll_hc_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回键
            // Falls through, so the back icon and the back row do the same thing.
            case R.id.ll_hc_back://返回
                finish();
                break;

            case R.id.ll_hc_rz://车主认证
                // No request or screen change happens here; this row always shows the same toast.
                new ToastUtil(HomeCarActivity.this, "您已通过车主认证，无需再次提交");
                break;
            case R.id.ll_hc_dz://我的定制路线
                // This screen is not finished, so returning from the opened activity comes back
                // here.
                startActivity(new Intent(HomeCarActivity.this, ReleaseActivity.class));
                break;
            case R.id.ll_hc_gl://接单管理
                startActivity(new Intent(HomeCarActivity.this, OrderManagerActivity.class));
                break;
            case R.id.ll_hc_sy://我的收益
                startActivity(new Intent(HomeCarActivity.this, IncomeHistoryActivity.class));
                break;
        }
    }
}
