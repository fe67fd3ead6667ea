/*
 * Sends either general feedback or an order appeal, chosen by the isHelp intent extra. onResume
 * reads the extras, and when isHelp is true it prefills a title and records the order ids. The
 * send button checks both fields, copies them into title and content, and posts to the appeal or
 * the feedback endpoint. Both requests share one progress dialog, created lazily in onBefore and
 * dismissed on response or error. A 200 code finishes the activity.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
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
import com.elsaria.mm.util.LogCat;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText et_feedback_title;
    private EditText et_feedback_content;
    private String userID;
    /**
     * Created on the first request and reused by later ones; it cannot be cancelled, so the user
     * waits until a callback dismisses it.
     */
    private SweetAlertDialog pDialog;

    /**
     * Copied from the text fields just before a request, so the request builders send exactly the
     * values that were validated.
     */
    private String title;
    private String content;

    /**
     * True when the screen was opened with isHelp; decides which endpoint the send button uses.
     */
    private boolean flag = false;
    /**
     * Set only in help mode from the oid extra, and sent only by postOrderBack.
     */
    private String oid;
    /**
     * Taken from the fatherID extra and sent as the fatherid parameter of the appeal.
     */
    private String coid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Falls back to an empty string when no user id is stored.
        userID = Shared.getUserID(this).getString("userID", "");
        findView();
    }

    private void findView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        et_feedback_title = (EditText) findViewById(R.id.et_feedback_title);
        et_feedback_content = (EditText) findViewById(R.id.et_feedback_content);
        Button btn_feedback_send = (Button) findViewById(R.id.btn_feedback_send);

        iv_back.setOnClickListener(this);
        btn_feedback_send.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume rather than onCreate; the prefilled title is written only while the
        // title is empty, so edits to it survive a resume.
        Intent intent = getIntent();
        flag = intent.getBooleanExtra("isHelp", false);
        if (flag) {
            if (et_feedback_title.length() == 0)
                et_feedback_title.setText("我未到达目的地");
            // Only the hint changes; any content the user already typed is kept.
            et_feedback_content.setHint("详细描述一下...");
            oid = intent.getStringExtra("oid");
            coid = intent.getStringExtra("fatherID");
            // Logs both ids so the appeal target can be checked while debugging.
            LogCat.e("isHelp", "oid:" + oid + ",fatherID:" + coid);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.btn_feedback_send:

                title = et_feedback_title.getText().toString();
                content = et_feedback_content.getText().toString();

                // Both fields must be non-empty; in help mode the prefilled title already passes
                // the title check unless the user clears it.
                if (!(TextUtils.isEmpty(title)) && !(TextUtils.isEmpty(content))) {
                    if (flag) {
                        // flag is true only in help mode, the only case where oid and coid were
                        // read, so the appeal always has the ids from the intent.
                        postOrderBack();
                    } else {
                        postFeedback();
                    }
                } else {
                    new ToastUtil(this, "请填写完整您要反馈的问题");
                }

                break;
            default:
                break;
        }
    }

    private void postOrderBack() {
        OkHttpUtils.post()
                .url(StringUtil.URL + "api_new_order/user_appeal")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", userID)
                .addParams("title", title)
                .addParams("content", content)
                .addParams("oid", oid)
                .addParams("fatherid", coid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);

                        // The first call builds the dialog with a fixed bar colour and no cancel;
                        // later calls reuse the same dialog and just show it again.
                        if (pDialog == null) {
                            pDialog = new SweetAlertDialog(FeedbackActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#5CC2D0"));
                            pDialog.setCancelable(false);
                            pDialog.show();
                        } else {
                            pDialog.show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The null check covers an error reported before onBefore has created the
                        // dialog.
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        Toast.makeText(FeedbackActivity.this, getResources().getText(R.string.okhttp_error), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, so it closes even when the body
                        // is not valid JSON.
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // 200 confirms and finishes; any other code gets a fixed message
                            // saying the vehicle owner has not yet marked the order complete, and
                            // the code itself is not shown.
                            if (code == 200) {
                                new ToastUtil(FeedbackActivity.this, "提交成功，我们会尽快处理您的问题");
                                finish();
                            } else {
                                new ToastUtil(FeedbackActivity.this, "当前订单车主未点击完成，请稍后申诉。");
                            }
                        } catch (JSONException e) {
                            // Parse failures are only logged; the dialog is already closed and the
                            // screen stays open for another try.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void postFeedback() {
        OkHttpUtils.post()
                .url(StringUtil.URL + "user/feedback")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", userID)
                .addParams("title", title)
                .addParams("content", content)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);

                        // Same lazy setup as the appeal request; whichever request runs first
                        // creates the shared dialog and the other reuses it.
                        if (pDialog == null) {
                            pDialog = new SweetAlertDialog(FeedbackActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#5CC2D0"));
                            pDialog.setTitleText("");
                            pDialog.setCancelable(false);
                            pDialog.show();
                        } else {
                            pDialog.show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Dismissed before the toast so the blocking dialog does not stay over the
                        // error message.
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        Toast.makeText(FeedbackActivity.this, getResources().getText(R.string.okhttp_error), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // Success confirms the submission and closes the screen; the entered
                            // text is not kept.
                            if (code == 200) {
                                new ToastUtil(FeedbackActivity.this, "提交成功，我们会尽快处理您的问题");
                                finish();
                            } else {
                                // Unlike the appeal path, the toast here includes the numeric code
                                // returned by the server.
                                new ToastUtil(FeedbackActivity.this, "提交失败，请重试：" + code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
