/*
 * Security-center screen that, on every resume, posts the stored user ID and API key to the users
 * endpoint, then shows the masked phone number and whether real-name verification has passed. The
 * fetched phone and verification status are kept in fields that the click handlers read later, so
 * what a tap does depends on the last successful fetch. The phone row opens the phone-change
 * screen, the verification row routes by status, and the password row opens its own screen. Logout
 * asks for confirmation, then clears the stored ID, removes the push alias and returns to the home
 * screen.
 */
package com.elsaria.mm.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全中心
 */
public class SafeActivity extends AppCompatActivity implements View.OnClickListener{
    private SweetAlertDialog dialog;
    /**
     * Assigned the current instance in onCreate; nothing in this class resets it, so it keeps the
     * most recently created instance.
     */
    public static Activity safeActivity = null;
    private TextView tv_safe_phone,tv_safe_real;
    /**
     * phone stays null until getPersonalInfo gets a "success" reply, and onClick treats an empty
     * value as "no data yet".
     */
    private String userID,phone = null;
    /**
     * Before any fetch this keeps the default 0, so tapping the verification row opens the
     * submission screen.
     */
    private int real = 0;//0没有提交审核，1审核通过，2.审核中，3.审核未通过

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe);
        safeActivity = this;
        // Defaults to an empty string when no user is stored; getPersonalInfo then sends no
        // request.
        userID = Shared.getUserID(this).getString("userID","");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than only in onCreate picks up changes made on the phone, password
        // or verification screens when the user comes back.
        getPersonalInfo();
    }

    private void initView(){
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_safe_phone = (TextView) findViewById(R.id.tv_safe_phone);
        tv_safe_real = (TextView) findViewById(R.id.tv_safe_real);
        TextView tv_safe_pwd = (TextView) findViewById(R.id.tv_safe_pwd);
        TextView tv_safe_logout = (TextView) findViewById(R.id.tv_safe_logout);
        iv_back.setOnClickListener(this);
        tv_safe_phone.setOnClickListener(this);
        tv_safe_real.setOnClickListener(this);
        tv_safe_pwd.setOnClickListener(this);
        tv_safe_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.tv_safe_phone://更改手机号
                // phone is filled only by a successful fetch, so until then this shows the
                // try-later toast instead of opening the change screen.
                if(!TextUtils.isEmpty(phone)){
                    Intent intent = new Intent(this,ModifyPhoneActivity.class);
                    intent.putExtra("phone",phone);
                    startActivity(intent);
                }else{
                    new ToastUtil(this,"操作过于频繁，请稍后再试");
                }
                break;
            case R.id.tv_safe_real://实名认证
                isRealName();
                break;
           case R.id.tv_safe_pwd://修改密码 ModifyPwdActivity.class
                startActivity(new Intent(this,ModifyPwdActivity.class));
                break;
            case R.id.tv_safe_logout://注销登录
                dialog = new SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText("提示").setContentText("确定要注销登录吗")
                        .setCancelText("取消").setConfirmText("确定")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        // Result code 3 is set before doLogout finishes this activity, so a caller
                        // that started it for a result receives 3.
                        setResult(3, getIntent());
                        doLogout();
                    }
                }).show();
                break;
        }
    }

    /**
     * Runs only with a non-empty userID; the reply fills phone and real, which onClick and
     * isRealName read afterwards.
     */
    private void getPersonalInfo(){
        if(!TextUtils.isEmpty(userID)){
            OkHttpUtils.post().url(StringUtil.URL + "api_new_order/users")
                    .addParams("key",StringUtil.KEY)
                    .addParams("user_id",userID)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    Toast.makeText(SafeActivity.this, SafeActivity.this.getResources().getText(R.string.okhttp_error), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // A missing "msg", "data", "phone" or "real" key throws JSONException,
                        // which is caught below and only logged, so the fields keep their previous
                        // values.
                        if(object.getString("msg").equals("success")){
                            JSONObject obj = object.getJSONObject("data");
                            phone = obj.getString("phone");
                            tv_safe_phone.setText(StringUtil.hintPhone(phone));
                            // Every status other than 1, including 2 (pending) and 3 (rejected),
                            // shows "未认证".
                            real = obj.getInt("real");
                            if(real == 1){
                                tv_safe_real.setText("已认证");
                            }else{
                                tv_safe_real.setText("未认证");
                            }
                        }else{
                            int code = object.getInt("code");
                            Toast.makeText(SafeActivity.this,"获取失败:"+code, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void isRealName(){
        // Values other than 0 to 3 match no case, so the tap does nothing.
        switch (real){
            case 0://没有提交
                startActivity(new Intent(this,AuthenManActivity.class));
                break;
            case 1://通过实名认证
                Toast.makeText(this,"您已通过实名认证，无需再次提交", Toast.LENGTH_SHORT).show();
                break;
            case 2://已经提交，等待审核
                startActivity(new Intent(this,AuthenManResultActivity.class));
                break;
            case 3://不通过审核
                Toast.makeText(this,"对不起，您的资料未通过审核，请重新提交", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this,AuthenManActivity.class));
                break;
        }
    }

    private void doLogout(){
         // The user ID is overwritten with an empty string rather than removed; commit writes it
         // synchronously before the home screen is started.
         SharedPreferences s = Shared.getUserID(this);
         SharedPreferences.Editor edit = s.edit();
         edit.putString("userID","");
         edit.commit();
        try {
            // userID is parsed back to the int used as the alias sequence; a non-numeric value
            // such as "" throws here, the alias removal is skipped, and logout still continues.
            JPushInterface.deleteAlias(this, Integer.parseInt(userID));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        Toast.makeText(this,"注销成功", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this,HomeActivity.class);
        // With CLEAR_TOP, if the home screen is already in the task, the screens above it are
        // finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);//清除栈中该页面之上的页面
        startActivity(intent);
        finish();
    }
}
