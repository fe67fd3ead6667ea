/*
 * Confirmation dialog for a cash withdrawal. It shows the account passed in the intent, and on
 * confirm it posts the user id, type, account and amount to the withdraw endpoint, with a progress
 * dialog shown while the request is pending. Every response that parses as JSON shows a message
 * and then finishes both this screen and the screen held in the static CashActivity.cashActivity.
 * onCreate runs initView before initData, because initData writes to the account view.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elsaria.mm.R;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogCashActivity extends AppCompatActivity implements View.OnClickListener {

	private TextView tv_dialog_cash_account;
	private String price;
	private String cashType;
	private String account;
	private String userID;
	private SweetAlertDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_cash);
		initView();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		// The int extra is sent as text, so a missing extra posts "0".
		cashType = intent.getIntExtra("cashType", 0) + "";
		price = intent.getStringExtra("price");
		account = intent.getStringExtra("account");
		userID = intent.getStringExtra("userID");
		tv_dialog_cash_account.setText(account);
	}

	private void initView() {
		TextView tv_dialog_cash = (TextView) findViewById(R.id.tv_dialog_cash);
		tv_dialog_cash_account = (TextView) findViewById(R.id.tv_dialog_cash_account);
		TextView tv_dialog_cash_back = (TextView) findViewById(R.id.tv_dialog_cash_back);

		tv_dialog_cash.setOnClickListener(this);
		tv_dialog_cash_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_dialog_cash_back: //取消
				finish();
				break;
			case R.id.tv_dialog_cash: // 确定
				sendCash();
				break;
		}
	}

	private void sendCash() { // -1周二5才能提现，-2最小提现0.1， -3余额不足 ，-4提现失败，-5实名
		OkHttpUtils.post().url(StringUtil.URL + "dingdan/withdraw_deposit").addParams("key", StringUtil.KEY)
				.addParams("user_id", userID).addParams("type", cashType).addParams("account", account)
				.addParams("money", price).build().execute(new StringCallback() {
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				// The progress dialog is created on the first submit and shown again on later
				// ones.
				if (pDialog == null) {
					pDialog = new SweetAlertDialog(DialogCashActivity.this, SweetAlertDialog.PROGRESS_TYPE);
					pDialog.getProgressHelper().setBarColor(Color.parseColor("#5CC2D0"));
					pDialog.setTitleText("");
					// The dialog cannot be cancelled, so it stays up until onError or onResponse
					// dismisses it.
					pDialog.setCancelable(false);
					pDialog.show();
				} else {
					pDialog.show();
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				// A network error leaves this screen open so the user can confirm again.
				if (pDialog != null) pDialog.dismiss();
				new ToastUtil(DialogCashActivity.this, DialogCashActivity.this.getResources().getString(R.string.okhttp_error));
				e.printStackTrace();
			}

			@Override
			public void onResponse(String response) {
				if (pDialog != null) pDialog.dismiss();
				try {
					JSONObject object = new JSONObject(response);
					int code = object.getInt("code");
					// Codes 200 and -201 are both reported as a successful submission.
					if (code == 200 || code == -201) {
						new ToastUtil(DialogCashActivity.this, "提交成功，请在提现账户中查收");
						// This depends on CashActivity.cashActivity having been set; every parsed
						// code closes that screen along with this one.
						CashActivity.cashActivity.finish();
						finish();
					} else if (code == -2) {
						new ToastUtil(DialogCashActivity.this, "单笔提现金额不得少于0.10元");
						CashActivity.cashActivity.finish();
						finish();
					} else if (code == -1) {
						new ToastUtil(DialogCashActivity.this, "提现功能只有周二、周五可以使用");
						CashActivity.cashActivity.finish();
						finish();
					}else if (code == -3){
						new ToastUtil(DialogCashActivity.this, "账户余额不足，提现失败");
						CashActivity.cashActivity.finish();
						finish();
					} else if (code == -5) {
						new ToastUtil(DialogCashActivity.this, "为了您的资金安全，请先进行实名认证！");
						CashActivity.cashActivity.finish();
						finish();
					} else if (code == -4) {
						new ToastUtil(DialogCashActivity.this, "提现失败，请检查您的账户是否正确或提交反馈：" + code);
						CashActivity.cashActivity.finish();
						finish();
					}else {
						new ToastUtil(DialogCashActivity.this, "提现失败，请重试：" + code);
						CashActivity.cashActivity.finish();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
}
