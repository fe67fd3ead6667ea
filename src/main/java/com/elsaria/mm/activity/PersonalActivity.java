/*
 * Displays the stored user's profile and hands it to the edit screen. postPersonalData fetches the
 * user record and writes each field both into its TextView and into the extras of one Intent for
 * PersonalEditActivity, created in onCreate. The edit button launches that Intent, so it carries
 * whatever the last successful response put there. The record is requested in onCreate and again
 * in onResume, so returning from the edit screen refreshes both the views and the extras.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.LogCat;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料界面
 */
public class PersonalActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tv_personal_sex, tv_personal_age, tv_personal_place, tv_personal_hy, tv_personal_zw, tv_personal_company, tv_personal_sign, tv_personal_nickname;
    private CircleImageView iv_personal_head;
    /**
     * Empty by default, and stays empty when no userID is stored, since the stored lookup falls
     * back to this value.
     */
    private String userID = "";
    private SweetAlertDialog pDialog = null;
    /**
     * Built once and reused; each response overwrites its extras by key rather than creating a new
     * Intent, so an extra that a later response does not set keeps its earlier value.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        SharedPreferences sharedPreferences = Shared.getUserID(this);
        userID = sharedPreferences.getString("userID", userID);
        // Created before the first request so the callback always has an Intent to fill.
        intent = new Intent(this, PersonalEditActivity.class);

        // findView must run before any request, because the callback writes into the views it
        // looks up.
        findView();
        postPersonalData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and whenever the screen returns to the foreground, such as back from
        // PersonalEditActivity, so edits made there are shown.
        postPersonalData();
    }

    private void postPersonalData() {
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "api_new_order/users")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", userID)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(PersonalActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                JSONObject obj = jsonObject.getJSONObject("data");
                                String imgURL = obj.getString("head_image");
                                // sex is read as an int: 0 is shown as 保密, 1 as 男, 2 as 女; any
                                // other value matches no case and leaves the label and the sex
                                // extra as they were.
                                int sexType = obj.getInt("sex");
                                String age = obj.getString("age");
                                // An age of "0" and an empty age both display and pass 未知;
                                // otherwise the string is used unchanged, e.g. "25".
                                if (age.equals("0") || TextUtils.isEmpty(age)) {
                                    tv_personal_age.setText("未知");
                                    intent.putExtra("age", "未知");
                                } else {
                                    tv_personal_age.setText(obj.getString("age"));
                                    intent.putExtra("age", obj.getString("age"));
                                }
                                switch (sexType) {
                                    case 0:
                                        tv_personal_sex.setText("保密");
                                        intent.putExtra("sex", "保密");
                                        break;
                                    case 1:
                                        tv_personal_sex.setText("男");
                                        intent.putExtra("sex", "男");
                                        break;
                                    case 2:
                                        tv_personal_sex.setText("女");
                                        intent.putExtra("sex", "女");
                                        break;
                                }


                                // With no image URL the default head drawable is shown and the
                                // edit screen gets "no" as the img extra. A URL that fails to load
                                // also falls back to that drawable, but the extra still holds the
                                // URL.
                                if (TextUtils.isEmpty(imgURL)) {
                                    Picasso.with(PersonalActivity.this).load(R.mipmap.head_logout).into(iv_personal_head);
                                    intent.putExtra("img", "no");
                                } else {
                                    Picasso.with(PersonalActivity.this).load(imgURL).error(R.mipmap.head_logout).into(iv_personal_head);
                                    intent.putExtra("img", imgURL);
                                }
                                tv_personal_nickname.setText("昵称：" + obj.getString("nickname"));
                                intent.putExtra("nickname", obj.getString("nickname"));

                                tv_personal_sign.setText("签名：" + obj.getString("sign"));
                                intent.putExtra("sign", obj.getString("sign"));

                                // The label puts a hyphen before the district, while the extra
                                // joins all three directly: province "A", city "B" and district
                                // "C" display as "AB-C" and are passed as "ABC".
                                tv_personal_place.setText(obj.getString("province") + obj.getString("city") + "-" + obj.getString("district"));
                                intent.putExtra("place", obj.getString("province") + obj.getString("city") + obj.getString("district"));

                                // industry, profession and firm each show and pass 未填写 when empty,
                                // and their own value otherwise.
                                if (TextUtils.isEmpty(obj.getString("industry"))) {
                                    tv_personal_hy.setText("未填写");
                                    intent.putExtra("industry", "未填写");
                                } else {
                                    tv_personal_hy.setText(obj.getString("industry"));
                                    intent.putExtra("industry", obj.getString("industry"));
                                }

                                if (TextUtils.isEmpty(obj.getString("profession"))) {
                                    tv_personal_zw.setText("未填写");
                                    intent.putExtra("profession", "未填写");
                                } else {
                                    tv_personal_zw.setText(obj.getString("profession"));
                                    intent.putExtra("profession", obj.getString("profession"));
                                }

                                if (TextUtils.isEmpty(obj.getString("firm"))) {
                                    tv_personal_company.setText("未填写");
                                    intent.putExtra("firm", "未填写");
                                } else {
                                    tv_personal_company.setText(obj.getString("firm"));
                                    intent.putExtra("firm", obj.getString("firm"));
                                }
                            } else {
                                // Non-200 codes show a generic toast and log the code; views and
                                // extras keep their previous contents.
                                new ToastUtil(PersonalActivity.this, getResources().getString(R.string.okhttp_code_null));
                                LogCat.e("personal_code", code + "");
                            }
                        } catch (JSONException e) {
                            // getString and getInt throw for a missing key, so fields set before
                            // it keep the new values and those after it keep the old ones.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void findView() {
        ImageView iv_back = (ImageView) this.findViewById(R.id.iv_back);
        iv_personal_head = (CircleImageView) this.findViewById(R.id.iv_personal_head);
        TextView tv_personal_bj = (TextView) this.findViewById(R.id.tv_personal_bj);
        tv_personal_sex = (TextView) this.findViewById(R.id.tv_personal_sex);
        tv_personal_age = (TextView) this.findViewById(R.id.tv_personal_age);
        tv_personal_place = (TextView) this.findViewById(R.id.tv_personal_place);
        tv_personal_hy = (TextView) this.findViewById(R.id.tv_personal_hy);
        tv_personal_zw = (TextView) this.findViewById(R.id.tv_personal_zw);
        tv_personal_company = (TextView) this.findViewById(R.id.tv_personal_company);
        tv_personal_sign = (TextView) this.findViewById(R.id.tv_personal_sign);
        tv_personal_nickname = (TextView) this.findViewById(R.id.tv_personal_nickname);

        // Only the back arrow and the edit label respond; the edit label starts the shared Intent.
        tv_personal_bj.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_personal_bj:
                startActivity(intent);
                break;
        }
    }
}
