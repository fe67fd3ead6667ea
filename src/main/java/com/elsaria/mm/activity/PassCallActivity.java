/*
 * Loads the passengers of one trip from the owner/project_path endpoint, keyed by the "coid" and
 * "takesuns" intent extras, and lists their names and phone numbers. PassCallAdapter reports row
 * taps back through click, which asks for confirmation before opening the dialer with that
 * passenger's number. A network error or a non-200 code closes the screen, while a malformed body
 * leaves it open with nothing listed.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elsaria.mm.R;
import com.elsaria.mm.adapter.PassCallAdapter;
import com.elsaria.mm.bean.PassCallBean;
import com.elsaria.mm.util.LogCat;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassCallActivity extends AppCompatActivity implements PassCallAdapter.ClickCallBack {
    /**
     * Defaults to 0 when the "coid" extra is absent.
     */
    private int coid;
    private String takesuns;
    private ImageView iv_back;
    private ListView lv_pass_call;
    /**
     * Replaced by a new list on each successful load; click reads phone numbers from it by adapter
     * position.
     */
    private List<PassCallBean> list;
    private PassCallAdapter adapter;
    /**
     * Reused for each entry in the loop, so it ends up holding the last passenger built.
     */
    private PassCallBean bean;
    private SweetAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_call);
        coid = getIntent().getIntExtra("coid", 0);
        takesuns = getIntent().getStringExtra("takesuns");
        initView();
        getPass();
    }

    /**
     * On code 200, each entry of data.users must have "nickname" and "phone"; an empty array still
     * installs an adapter over an empty list.
     */
    private void getPass() {
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "owner/project_path")
                .addParams("key", StringUtil.KEY)
                .addParams("coid", coid + "")
                .addParams("takesuns", takesuns)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(PassCallActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                        finish();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            if (code == 200) {
                                list = new ArrayList<PassCallBean>();
                                JSONArray users = object.getJSONObject("data").getJSONArray("users");
                                if (users.length() > 0) {
                                    for (int j = 0; j < users.length(); j++) {
                                        JSONObject user = users.getJSONObject(j);
                                        String name = user.getString("nickname");
                                        String phone = user.getString("phone");
                                        bean = new PassCallBean(name, phone);
                                        list.add(bean);
                                    }
                                }
                                adapter = new PassCallAdapter(list, PassCallActivity.this, PassCallActivity.this);
                                lv_pass_call.setAdapter(adapter);
                            } else {
                                new ToastUtil(PassCallActivity.this, "获取失败：" + code);
                                LogCat.e("response", response);
                                finish();
                            }
                        } catch (JSONException e) {
                            // A malformed body is only printed, and the screen stays open with no
                            // adapter.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_pass_call = (ListView) findViewById(R.id.lv_pass_call);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void click(View v, int position) {
        if (v.getId() == R.id.tv_pass_call) {
            final int p = position;
            dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            dialog.setTitleText("提示")
                    .setContentText("是否要拨打乘客电话")
                    .setCancelText("取消")
                    .setConfirmText("确定拨打")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            // ACTION_DIAL opens the dialer with the number filled in and leaves
                            // placing the call to the user.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + list.get(p).getPassPhone()));
                            startActivity(callIntent);
                        }
                    }).show();
        }
    }
}
