/*
 * Lets a signed-in user change their password: the saved user ID is read once in onCreate, and the
 * submit button validates three fields before changePwd posts the hashed old, new and confirmation
 * passwords to the server. The request callback shows a progress dialog before sending and
 * dismisses it on error or response. On code 200 it clears the saved user ID and closes this
 * screen together with the settings and safety screens held in static fields. The pwd1 to pwd3
 * fields are filled in onClick and read by changePwd, so changePwd is only meaningful after
 * onClick has captured them.
 */
package com.elsaria.mm.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.MD5Util;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText et_modify_pwd1;
    private EditText et_modify_pwd2;
    private EditText et_modify_pwd3;
    private String pwd1;
    private String pwd2;
    private String pwd3;
    /**
     * Read once in onCreate and sent unchanged as user_id; it is the empty string when no ID was
     * saved.
     */
    private String userID;
    /**
     * Created lazily on the first request and reused on later submissions, so repeated taps show
     * the same dialog instead of stacking new ones.
     */
    private SweetAlertDialog pDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        SharedPreferences userIDs = Shared.getUserID(this);
        // The "" default matches the value written on a successful change, so a cleared login and
        // a missing key read the same.
        userID = userIDs.getString("userID", "");
        initView();
    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        et_modify_pwd1 = (EditText) findViewById(R.id.et_modify_pwd1);
        et_modify_pwd2 = (EditText) findViewById(R.id.et_modify_pwd2);
        et_modify_pwd3 = (EditText) findViewById(R.id.et_modify_pwd3);

        Button btn_modify = (Button) findViewById(R.id.btn_modify);
        btn_modify.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow and the submit button are registered in initView, so no other view
        // reaches this switch.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_modify:
                pwd1 = et_modify_pwd1.getText().toString();
                pwd2 = et_modify_pwd2.getText().toString();
                pwd3 = et_modify_pwd3.getText().toString();
                // Checks run in order: all fields filled, confirmation matches, then new differs
                // from old. For example, old "abc", new "abc", confirm "abc" passes the first two
                // checks and is rejected by the third.
                if (!TextUtils.isEmpty(pwd1) && !TextUtils.isEmpty(pwd2) && !TextUtils.isEmpty(pwd3)) {
                    if (!pwd2.equals(pwd3)){
                        new ToastUtil(this,"两次输入的密码不一致");
                        // Only the confirmation is cleared, so the old and new passwords the user
                        // typed stay in place.
                        et_modify_pwd3.setText("");
                        et_modify_pwd3.requestFocus();
                    }else {
                        // The comparison is on plain text before hashing, so a repeated password
                        // is caught without a server round trip.
                        if (pwd1.equals(pwd2)) {
                            new ToastUtil(this, "新密码与旧密码完全一致，不能修改");
                            et_modify_pwd1.setText("");
                            et_modify_pwd2.setText("");
                            et_modify_pwd3.setText("");
                            et_modify_pwd1.requestFocus();
                        } else {
                            changePwd();
                        }
                    }
                }else{
                    new ToastUtil(this,"请填写完整后提交");
                }
                break;
        }
    }

    /**
     * Sends the key, the user ID and MD5Util.encrypt of each of the three passwords, so the server
     * receives the confirmation as well as the new password.
     */
    private void changePwd() {
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "api_new_login/alter")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", userID)
                .addParams("old_password", MD5Util.encrypt(pwd1))
                .addParams("password", MD5Util.encrypt(pwd2))
                .addParams("again_password", MD5Util.encrypt(pwd3))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        if (pDialog == null) {
                            pDialog = new SweetAlertDialog(ModifyPwdActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#5CC2D0"));
                            pDialog.setTitleText("");
                            // The dialog cannot be dismissed by the user while the request is in
                            // flight; only onError or onResponse close it.
                            pDialog.setCancelable(false);
                            pDialog.show();
                        } else {
                            pDialog.show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        Toast.makeText(ModifyPwdActivity.this, ModifyPwdActivity.this.getResources().getText(R.string.okhttp_error), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        // A body that is not JSON or lacks an integer "code" throws JSONException,
                        // which is only printed below, so the user sees no message in that case.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                // 清除已保存的用户ID，要求重新登录
                                final SharedPreferences sp = Shared.getUserID(ModifyPwdActivity.this);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("userID", "");
                                // commit writes synchronously, so the cleared ID is stored before
                                // any screen is finished.
                                editor.commit();
                                new ToastUtil(ModifyPwdActivity.this, "密码修改成功，需重新登录");
                                // The three screens are finished together only when both static
                                // references are set; otherwise none of them is closed here.
                                if (SettingActivity.setActivity != null && SafeActivity.safeActivity != null) {
                                    SettingActivity.setActivity.finish();
                                    SafeActivity.safeActivity.finish();
                                    ModifyPwdActivity.this.finish();
                                }
                            } else if (code == -3) {
                                new ToastUtil(ModifyPwdActivity.this, "原密码不正确，修改失败");
                            } else {
                                new ToastUtil(ModifyPwdActivity.this, "修改失败：" + code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
