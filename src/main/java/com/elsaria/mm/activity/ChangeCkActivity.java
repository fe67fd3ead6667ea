/*
 * Collects a replacement passenger's name and phone number and hands them back to the caller.
 * Confirming checks both fields first, and only valid input finishes the activity with RESULT_OK.
 * The back arrow sets no result, so the caller sees RESULT_CANCELED.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elsaria.mm.R;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;

/**
 * 更换乘车人：确认时返回 name、phone，返回键不带数据
 */
public class ChangeCkActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText et_change_ck_name, et_change_ck_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_ck);
        et_change_ck_name = (EditText) findViewById(R.id.et_change_ck_name);
        et_change_ck_phone = (EditText) findViewById(R.id.et_change_ck_phone);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_change_ck_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_change_ck_sure:
                String name = et_change_ck_name.getText().toString();
                String phone = et_change_ck_phone.getText().toString();
                // Emptiness is checked before format, so a blank phone gets the missing-field
                // message rather than the format message.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
                    new ToastUtil(this, "请输入乘车人姓名和手机号");
                } else if (!StringUtil.isMobile(phone)) {
                    new ToastUtil(this, "手机号格式不正确");
                } else {
                    // Values are returned as typed, without trimming, in the extras keyed name and
                    // phone.
                    setResult(RESULT_OK, new Intent().putExtra("name", name).putExtra("phone", phone));
                    finish();
                }
                break;
        }
    }
}
