/*
 * The first step of changing the phone number. It shows the current number from the phone extra,
 * passed through StringUtil.hintPhone, and the modify button replaces this screen with
 * PasswordActivity.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.util.StringUtil;

/**
 * 修改手机号1
 */
public class ModifyPhoneActivity extends AppCompatActivity implements View.OnClickListener{
	private String phone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_phone);

		phone = getIntent().getStringExtra("phone");

		initView();
	}

	private void initView(){
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		Button btn_modify_phone = (Button) findViewById(R.id.btn_modify_phone);
		TextView tv_now_phone = (TextView) findViewById(R.id.tv_now_phone);

		iv_back.setOnClickListener(this);
		btn_modify_phone.setOnClickListener(this);

		// With no phone extra, or an empty one, the label keeps its layout text.
		if(!TextUtils.isEmpty(phone)){
			tv_now_phone.setText("您当前的手机号为："+ StringUtil.hintPhone(phone));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_back:
				finish();
				break;
			case R.id.btn_modify_phone:
				// Finishing here means back from PasswordActivity skips this step.
				startActivity(new Intent(this, PasswordActivity.class));
				finish();
				break;
		}
	}
}
