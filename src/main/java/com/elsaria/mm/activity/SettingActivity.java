/*
 * Settings menu that opens the safety centre or the saved-address list. Each time it is created,
 * it stores itself in the public static setActivity.
 */
package com.elsaria.mm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elsaria.mm.R;

/**
 * 设置
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate and never cleared here, so it points at the most recently created instance
     * even after that instance finishes.
     */
    public static Activity setActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setActivity = this;
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_setting_safe).setOnClickListener(this);
        findViewById(R.id.tv_setting_address).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_setting_safe://安全中心
                startActivity(new Intent(this, SafeActivity.class));
                break;
            case R.id.tv_setting_address://常用地址（管理）
                startActivity(new Intent(this, AddressUserActivity.class).putExtra("isShow", false));
                break;
        }
    }
}
