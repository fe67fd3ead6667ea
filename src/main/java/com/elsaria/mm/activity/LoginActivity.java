/*
 * Signs a user in by phone number, with either a password or an SMS code. onClick routes taps: the
 * send-code button checks the number and calls getCode, and the login button calls doLogin.
 * doLogin checks the fields for the mode held in isPwdLogin, then posts to one of two login
 * endpoints. getCode stores the server's time value in time, and postLoginForCode compares it with
 * the device clock in seconds. A code login is therefore sent only within 120 seconds of a
 * successful code request. On a 200 reply, either login path saves the user id in shared
 * preferences, sets it as the push alias and opens HomeActivity.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.ButtonDownTimerUtils;
import com.elsaria.mm.util.LogCat;
import com.elsaria.mm.util.MD5Util;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener{
	private EditText et_phone;
	private EditText et_pwd;
	private EditText et_code;
	/**
	 * True while the password form is shown. changeLoginReg flips it, and doLogin reads it to
	 * choose which fields to check and which endpoint to call.
	 */
	private boolean isPwdLogin = true;
	private TextView tv_change_login;
	private LinearLayout ll_code;
	private LinearLayout ll_right;
	private String phone;
	private String pwd;
	/**
	 * SMS code text read by doLogin and sent as the code parameter by postLoginForCode.
	 */
	private String yzm;

	/**
	 * Time value from the last successful getCode reply, compared in seconds. It stays 0 until
	 * then, so postLoginForCode treats any code typed before a request as expired.
	 */
	private long time = 0;

	/**
	 * Created in findView but started only from getCode's success branch, after the server has
	 * accepted a code request.
	 */
	ButtonDownTimerUtils buttonDownTimerUtils;
	/**
	 * Created lazily by the first password-login request, then shown and dismissed again on each
	 * later one.
	 */
	private SweetAlertDialog pDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		findView();
	}

	private void findView(){
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_code = (EditText) findViewById(R.id.et_code);
		Button btn_login = (Button) findViewById(R.id.btn_login);
		Button btn_send_code = (Button) findViewById(R.id.btn_send_code);
		tv_change_login = (TextView) findViewById(R.id.tv_change_log);
		TextView tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		TextView tv_reg = (TextView) findViewById(R.id.tv_reg);
		ll_code = (LinearLayout) findViewById(R.id.ll_code);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);

		btn_login.setOnClickListener(this);
		btn_send_code.setOnClickListener(this);
		tv_change_login.setOnClickListener(this);
		tv_forget_pwd.setOnClickListener(this);
		tv_reg.setOnClickListener(this);

		buttonDownTimerUtils= new ButtonDownTimerUtils(btn_send_code, 60000, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_send_code:
				// Reads the field fresh on each tap to validate it; getCode reads the field again
				// itself rather than using this value.
				phone = et_phone.getText().toString();
				if(TextUtils.isEmpty(phone)){
					new ToastUtil(this, "请输入完整的手机号");
				}else{
					if(StringUtil.isMobile(phone)){
						getCode();
					}else{
						new ToastUtil(this, "手机号格式不正确");
					}
				}
				break;
			case R.id.btn_login://执行登录
				doLogin();
				break;
			case R.id.tv_change_log:
				changeLoginReg();
				break;
			case R.id.tv_forget_pwd:
				forgetPwd();
				break;
			case R.id.tv_reg:
				// Finishing after starting registration removes this screen from the back stack.
				startActivity(new Intent(this, RegisterActivity.class));
				finish();
				break;
		}
	}

	/**
	 * 用于在密码登录和短信登录之间切换
	 */
	private void changeLoginReg(){
		// Code mode shows the code row and hides the password field and ll_right. The label then
		// names the mode that the next tap switches to.
		if(isPwdLogin){
			ll_code.setVisibility(View.VISIBLE);
			et_pwd.setVisibility(View.GONE);
			ll_right.setVisibility(View.GONE);
			tv_change_login.setText("密码登录");
			isPwdLogin = false;
		}else{
			ll_code.setVisibility(View.GONE);
			et_pwd.setVisibility(View.VISIBLE);
			ll_right.setVisibility(View.VISIBLE);
			tv_change_login.setText("验证码登录");
			isPwdLogin = true;
		}
	}

	/**
	 * 忘记密码
	 */
	private void forgetPwd(){
		startActivity(new Intent(this, ForgetPhoneActivity.class));
	}

	/**
	 * 用于判断用户输入是否存在问题
	 */
	private void doLogin(){
		// Each branch re-reads phone and its mode's second field so the request builders see the
		// latest input. An empty field or a non-mobile number stops with a toast and sends
		// nothing.
		if(!isPwdLogin){
			phone = et_phone.getText().toString();
			yzm = et_code.getText().toString();
			if(TextUtils.isEmpty(phone)||TextUtils.isEmpty(yzm)){
				new ToastUtil(this, "请输入完整的手机号和验证码");
			}else{
				if(StringUtil.isMobile(phone)){//判断手机号格式是否正确
					postLoginForCode();
				}else{
					new ToastUtil(this, "手机号格式不正确");
				}
			}
		}else{
			phone = et_phone.getText().toString();
			pwd = et_pwd.getText().toString();
			if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)){
				new ToastUtil(this, "请输入完整的手机号和密码");
			}else{
				if(StringUtil.isMobile(phone)){//判断手机号格式是否正确
					postLogin();//发起请求
				}else{
					new ToastUtil(this, "手机号格式不正确");
				}
			}
		}
	}

	/**
	 * 短信验证登录
	 */
	private void postLoginForCode(){
		// Example: time 1000 and a clock of 1121 give 121 > 120, so the code is rejected here
		// without a request. With time still 0, this branch is always taken.
		final long startTime = time;
		final long endTime = System.currentTimeMillis()/1000;
		if(endTime-startTime>120){//验证码已过期，正误由服务端核对
			new ToastUtil(LoginActivity.this, "您输入的验证码有误");
			LogCat.e("startTime", ""+startTime);
			LogCat.e("endTime", ""+endTime);
		}else{
			// Sends phone and code to the code-login endpoint; no progress dialog is shown on this
			// path.
			OkHttpUtils.post()
					.url(StringUtil.URL+"api_new_login/loginstwo")
					.addParams("key", StringUtil.KEY)
					.addParams("phone", phone)
					.addParams("code", yzm)
					.build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e) {
							new ToastUtil(LoginActivity.this, "网络环境差");
							e.printStackTrace();
						}

						@Override
						public void onResponse(String response) {
							try {
								JSONObject object = new JSONObject(response);
								// A reply that is not JSON or has no code is caught below and only
								// logged, leaving the screen unchanged.
								int code = object.getInt("code");
								if(code==200){
									JSONObject obj = object.getJSONObject("data");
									String user_id = obj.getString("user_id");

									// The id is stored under userID, the key that MainActivity and
									// MessageActivity read. parseInt runs before commit, so a
									// non-numeric user_id throws before the id is saved.
									SharedPreferences s = Shared.getUserID(LoginActivity.this);
									SharedPreferences.Editor edit = s.edit();
									edit.putString("userID", user_id);
									int userid=Integer.parseInt(user_id);
									// The numeric id is passed as the int argument and the string
									// id as the alias.
									JPushInterface.setAlias(LoginActivity.this,userid,user_id);
									edit.commit();

									new ToastUtil(LoginActivity.this, "登录成功");
									startActivity(new Intent(LoginActivity.this,HomeActivity.class));
									finish();
								}else if(code==-99 || code==-102){//此账号还没有注册，请先注册
									new ToastUtil(LoginActivity.this, "该用户不存在！");
								}else if(code==-1){
									new ToastUtil(LoginActivity.this,"密码错误，请重新输入");
								}else if(code==-96){
									new ToastUtil(LoginActivity.this, "您输入的验证码有误");
								}else{
									new ToastUtil(LoginActivity.this, "登录失败："+code);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * 执行登录请求
	 */
	private void postLogin(){
		// The password goes out as MD5Util.encrypt(pwd), together with the current device time in
		// seconds.
		OkHttpUtils.post()
				.url(StringUtil.URL+"api_new_login/logintwo")
				.addParams("key", StringUtil.KEY)
				.addParams("phone", phone)
				.addParams("password", MD5Util.encrypt(pwd))
				.addParams("time", ""+System.currentTimeMillis()/1000)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
						if(pDialog==null) {
							pDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.PROGRESS_TYPE);
							pDialog.getProgressHelper().setBarColor(Color.parseColor("#5CC2D0"));
							pDialog.setTitleText("");
							pDialog.setCancelable(false);
							pDialog.show();
						}else{
							pDialog.show();
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						// Both callbacks dismiss the dialog first, so it closes whether the
						// request fails or returns.
						if (pDialog != null) {
							pDialog.dismiss();
						}
						new ToastUtil(LoginActivity.this, getResources().getString(R.string.okhttp_error));
						e.printStackTrace();
					}

					@Override
					public void onResponse(String response) {
						if (pDialog != null) {
							pDialog.dismiss();
						}
						try {
							JSONObject object = new JSONObject(response);
							int code = object.getInt("code");
							if(code==200){
								JSONObject obj = object.getJSONObject("data");
								String user_id = obj.getString("user_id");

								SharedPreferences s = Shared.getUserID(LoginActivity.this);
								SharedPreferences.Editor edit = s.edit();
								edit.putString("userID", user_id);
								int userid=Integer.parseInt(user_id);
								JPushInterface.setAlias(LoginActivity.this,userid,""+user_id);
								edit.commit();

								new ToastUtil(LoginActivity.this, "登录成功");
								startActivity(new Intent(LoginActivity.this, HomeActivity.class));
								finish();
							}else if(code==-99 || code==-102){//此账号还没有注册，请先注册
								new ToastUtil(LoginActivity.this, "该用户不存在！");
							}else if(code==-1){
								new ToastUtil(LoginActivity.this, "密码错误，请重新输入");
							}else{
								new ToastUtil(LoginActivity.this, "登录失败："+code);
								LogCat.e("phone", phone);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 请求验证码
	 */
	private void getCode(){
		// Takes the phone straight from the field and sends it with state 1.
		OkHttpUtils.post()
				.url(StringUtil.URL+"duanxin/duanxin")
				.addParams("key", StringUtil.KEY)
				.addParams("phone", et_phone.getText().toString())
				.addParams("state", "1")
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						new ToastUtil(LoginActivity.this, "网络环境差，请稍后再试");
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							int code = object.getInt("code");
							if(code==200){
								// The countdown starts before data is parsed. A 200 reply without
								// data.time still starts it but leaves time unchanged, so a later
								// code login is refused locally.
								buttonDownTimerUtils.start();
								JSONObject obj=object.getJSONObject("data");
								time=obj.getLong("time");
							}else if(code==-98) {
								new ToastUtil(LoginActivity.this, "该手机还没有注册，请先注册吧");
							}else {
								new ToastUtil(LoginActivity.this, "获取失败：" + code);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
