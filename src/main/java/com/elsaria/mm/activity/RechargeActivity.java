/*
 * Shows the logged-in user's avatar, account, name and balance, and lets the user choose a top-up
 * amount before moving on to RechargementActivity. The user id is read from shared preferences in
 * onCreate. onResume fetches the profile again each time the screen comes back to the foreground,
 * so the balance is refreshed after returning from the records screen. The six amount buttons act
 * as a single-choice group: onClick restyles all six and stores the chosen amount in price, which
 * the recharge button sends as an int extra. A profile response that cannot be parsed sends the
 * user to LoginActivity.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_re_phone, tv_re_name, tv_re_yue;
    private CircleImageView iv_recharge_head;
    /**
     * Empty when no id is stored. In that case getPersonalInfo sends no request and the views keep
     * their layout defaults.
     */
    private String userID;
    private Button btn_1,btn_2,btn_3,btn_4,btn_5,btn_6;
    /**
     * Amount passed on when recharging. It starts at 10, the same value btn_1 sets, so recharging
     * without picking a button sends 10.
     */
    private int price=10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        SharedPreferences preferences = Shared.getUserID(this);
        userID = preferences.getString("userID", "");
        initview();
    }

    private void initview() {
        iv_recharge_head = (CircleImageView) findViewById(R.id.iv_recharge_head);
        tv_re_phone = (TextView) findViewById(R.id.tv_account);
        tv_re_name = (TextView) findViewById(R.id.tv_name);
        tv_re_yue = (TextView) findViewById(R.id.tv_balance);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        btn_1 = (Button) findViewById(R.id.btn_1);
        btn_1.setOnClickListener(this);
        btn_2 = (Button) findViewById(R.id.btn_2);
        btn_2.setOnClickListener(this);
        btn_3 = (Button) findViewById(R.id.btn_3);
        btn_3.setOnClickListener(this);
        btn_4 = (Button) findViewById(R.id.btn_4);
        btn_4.setOnClickListener(this);
        btn_5= (Button) findViewById(R.id.btn_5);
        btn_5.setOnClickListener(this);
        btn_6 = (Button) findViewById(R.id.btn_6);
        btn_6.setOnClickListener(this);
        Button btn_recharge=(Button) findViewById(R.id.btn_recharge);
        btn_recharge.setOnClickListener(this);
        TextView tv_recode=(TextView) findViewById(R.id.tv_recode) ;
        tv_recode.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPersonalInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_recode:
                startActivity(new Intent(RechargeActivity.this,RecodeActivity.class));
                break;
            // Each amount case gives its own button button_shape with white text and resets the
            // other five to button_shape3 with the accent text, so only one button looks selected.
            // The amounts are 10, 20, 30, 50, 100 and 300 for btn_1 through btn_6.
            case R.id.btn_1:
                btnclick(btn_1,R.drawable.button_shape,"#ffffff");
                btnclick(btn_2,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_3,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_4,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_5,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_6,R.drawable.button_shape3,"#5CC2D0");
                price=10;
                break;
            case R.id.btn_2:
                btnclick(btn_1,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_2,R.drawable.button_shape,"#ffffff");
                btnclick(btn_3,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_4,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_5,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_6,R.drawable.button_shape3,"#5CC2D0");
                price=20;
                break;
            case R.id.btn_3:
                btnclick(btn_1,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_2,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_3,R.drawable.button_shape,"#ffffff");
                btnclick(btn_4,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_5,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_6,R.drawable.button_shape3,"#5CC2D0");
                price=30;
                break;
            case R.id.btn_4:
                btnclick(btn_1,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_2,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_3,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_4,R.drawable.button_shape,"#ffffff");
                btnclick(btn_5,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_6,R.drawable.button_shape3,"#5CC2D0");
                price=50;
                break;
            case R.id.btn_5:
                btnclick(btn_1,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_2,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_3,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_4,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_5,R.drawable.button_shape,"#ffffff");
                btnclick(btn_6,R.drawable.button_shape3,"#5CC2D0");
                price=100;
                break;
            case R.id.btn_6:
                btnclick(btn_1,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_2,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_3,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_4,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_5,R.drawable.button_shape3,"#5CC2D0");
                btnclick(btn_6,R.drawable.button_shape,"#ffffff");
                price=300;
                break;
            // The chosen amount goes out as an int extra named "price". This screen finishes so
            // that pressing back on the next screen does not return here.
            case R.id.btn_recharge:
                Intent intent=new Intent(RechargeActivity.this,RechargementActivity.class);
                intent.putExtra("price",price);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * background is a drawable resource id, not a color; textcolor must be a hex string
     * Color.parseColor accepts, or it throws.
     */
    private void btnclick(Button btn, int background,String textcolor){
        // Only the button passed in is changed, which is why onClick calls this for all six
        // buttons on every selection.
        btn.setBackgroundResource(background);
        btn.setTextColor(Color.parseColor(textcolor));
    }
    /**
     * Posts the key and the stored user id, then fills the header views from the "data" object of
     * a successful reply.
     */
    private void getPersonalInfo() {
        // With no stored id, no request goes out and nothing on screen changes.
        if (!TextUtils.isEmpty(userID)) {
            OkHttpUtils
                    .post()
                    .url(StringUtil.URL + "api_new_order/users")
                    .addParams("key", StringUtil.KEY)
                    .addParams("user_id", userID)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            // A network failure only shows a toast, and the views keep whatever
                            // they showed before, such as values loaded on an earlier resume.
                            new ToastUtil(RechargeActivity.this, getResources().getString(R.string.okhttp_error));
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // Success is judged by the "msg" text, not by "code". A reply
                                // without "msg" makes getString throw, which ends in the catch
                                // below.
                                if (object.getString("msg").equals("success")) {
                                    JSONObject obj = object.getJSONObject("data");
                                    String imgURL = obj.getString("head_image");
                                    String phone = obj.getString("phone");
                                    String realName = obj.getString("realname");
                                    String surplus_money = obj.getString("surplus_money");
                                    // An empty head_image shows the local placeholder. A URL that
                                    // fails to load falls back to the same placeholder through
                                    // error().
                                    if (TextUtils.isEmpty(imgURL)) {
                                        Picasso.with(RechargeActivity.this).load(R.mipmap.head_logout).into(iv_recharge_head);
                                    } else {
                                        Picasso.with(RechargeActivity.this).load(imgURL).error(R.mipmap.head_logout).into(iv_recharge_head);
                                    }
                                    tv_re_phone.setText(phone);
                                    tv_re_name.setText(realName);
                                    // The balance is shown exactly as the server sends it, without
                                    // any number formatting.
                                    tv_re_yue.setText(surplus_money);

                                } else {
                                    // getInt throws if "code" is missing or not a number, which
                                    // also ends in the catch below and sends the user to the login
                                    // screen.
                                    int code = object.getInt("code");
                                    Toast.makeText(RechargeActivity.this, "获取失败:" + code, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                               // an unparsable response is treated as an expired login
                               new ToastUtil(RechargeActivity.this, "登录状态已失效，请重新登陆");
                                // Finishing removes this screen, so pressing back from login does
                                // not return to a profile that failed to load.
                                startActivity(new Intent(RechargeActivity.this, LoginActivity.class));
                                finish();
                            }
                        }
                    });
        }
    }

}
