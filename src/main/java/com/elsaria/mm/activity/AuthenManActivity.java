/*
 * Submits a user's real-name verification, made of a name and an ID-card number, to the server's
 * "user/real" endpoint. The submit tap requires both fields to be non-empty and the number to pass
 * StringUtil.idValidation before it calls authRealName. A progress dialog covers the request. The
 * reply code then closes the screen on 200 or shows a message: a duplicate-submission notice for
 * -10, or the failing code for anything else.
 */
package com.elsaria.mm.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.LogCat;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人认证界面
 */

public class AuthenManActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText et_rz_name, et_rz_card;

    private String realName, cardID;

    private SweetAlertDialog pDialog = null;
    private String userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authen_man);
        // The user id is read with an empty-string default and sent as user_id on every request.
        userID = Shared.getUserID(this).getString("userID", "");
        findView();
    }

    private void findView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        et_rz_name = (EditText) findViewById(R.id.et_rz_name);
        et_rz_card = (EditText) findViewById(R.id.et_rz_card);
        Button btn_rz_submit = (Button) findViewById(R.id.btn_rz_qsh);
        iv_back.setOnClickListener(this);
        btn_rz_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_rz_qsh:
                realName = et_rz_name.getText().toString();
                cardID = et_rz_card.getText().toString();
                // Emptiness is checked first, so an empty ID field gives the "incomplete" message
                // and never reaches idValidation.
                if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(cardID)) {
                    if (StringUtil.idValidation(cardID)) {
                        authRealName();
                    } else
                        new ToastUtil(this, "您输入的身份证号码不合法");

                } else
                    new ToastUtil(this, "请确认输入完整再提交");
                break;
        }
    }

    private void authRealName() {
        // A form POST with the key, user id, name and ID number. onBefore shows the dialog, and
        // onError or onResponse dismisses it before showing any toast.
        OkHttpUtils.post()
                .url(StringUtil.URL + "user/real")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", userID)
                .addParams("real_name", realName)
                .addParams("number_id", cardID)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // The dialog is built and made non-cancellable on the first request only;
                        // later taps reuse it.
                        if (pDialog == null) {
                            pDialog = new SweetAlertDialog(AuthenManActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                            // 修改进度条的颜色
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#5CC2D0"));
                            // 修改显示文本
                            pDialog.setTitleText("");
                            // 设置点击返回键后不能取消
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
                        new ToastUtil(AuthenManActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        try {
                            // A reply that is not JSON, or that has no integer "code", is only
                            // printed: no toast is shown and the screen stays open.
                            int code = new JSONObject(response).getInt("code");
                            if (code == 200) {
                                new ToastUtil(AuthenManActivity.this, "资料已提交，请耐心等待审核");
                                finish();
                            }
                            else if (code == -10) {
                                new ToastUtil(AuthenManActivity.this, "非法操作：提交审核重复");
                            } else {
                                new ToastUtil(AuthenManActivity.this, "资料提交失败：" + code);
                                // For unexpected codes the user id is logged next to the toast.
                                LogCat.e("userid:", userID);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
