/*
 * A splash screen that opens HomeActivity after three seconds when a user id is stored, and
 * RegisterActivity otherwise. The same Intent is started either by the delayed runnable or by
 * tapping the countdown label. A tap first removes the runnable so the target is not opened twice.
 * onDestroy also removes the runnable, and the back key is ignored.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.CountDownTimerUtils1;

public class MainActivity extends AppCompatActivity {
	private Handler handler;
	Intent intent;

	private Runnable runnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		SharedPreferences sharedPreferences= Shared.getUserID(this);
		String userID=sharedPreferences.getString("userID","");

		// A missing userID and an empty one both count as signed out.
		if(TextUtils.isEmpty(userID)){
			intent = new Intent(this,RegisterActivity.class);
		}else{
			intent = new Intent(this,HomeActivity.class);
		}

		handler = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {
				startActivity(intent);
				finish();
			}
		};
		handler.postDelayed(runnable, 3000);//三秒跳转

		//显示跳过 倒计时
		TextView jishi= (TextView) findViewById(R.id.jishi);
		// Counts down on the label over the same 3000 ms as the delayed jump.
		CountDownTimerUtils1 buttonDownTimerUtils= new CountDownTimerUtils1(jishi, 3000, 1000);
		buttonDownTimerUtils.start();

		jishi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.removeCallbacks(runnable);
				startActivity(intent);
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(runnable);
	}

	//屏蔽返回键
	@Override
	public void onBackPressed() {
	}
}
