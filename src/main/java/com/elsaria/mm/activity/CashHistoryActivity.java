/*
 * Shows the current user's withdrawal history in a list and reloads it from the server each time
 * the screen resumes. onCreate reads the stored user id and finds the views. onResume calls
 * getCashRecord, which posts the id and key. On a 200 code it rebuilds the whole list and a fresh
 * adapter from the "data" array; any other code hides the list and shows the hint text instead.
 */
package com.elsaria.mm.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.adapter.CashHistoryAdapter;
import com.elsaria.mm.bean.CashHistoryBean;
import com.elsaria.mm.bean.Shared;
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

/**
 * 提现记录的Activity
 */
public class CashHistoryActivity extends AppCompatActivity {

    ImageView iv_back;
    ListView lv_cash_history;
    CashHistoryBean bean;
    List<CashHistoryBean> list;
    CashHistoryAdapter adapter;
    private String userID;
    private TextView tv_hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_history);
        // When no id is stored this is an empty string, and that empty string is still sent as
        // user_id.
        userID = Shared.getUserID(CashHistoryActivity.this).getString("userID", "");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lv_cash_history = (ListView) findViewById(R.id.lv_cash_history);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate means coming back from another screen refreshes
        // the list; each resume issues a new request.
        getCashRecord();
    }

    private void getCashRecord() {
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "user/tixianjilu")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", userID)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure only shows a toast; the list and hint keep whatever
                        // visibility they already had.
                        new ToastUtil(CashHistoryActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        // If an entry fails to parse, the list has already been made visible but
                        // keeps its previous adapter, since setAdapter is reached only after every
                        // entry parses; the exception is just printed.
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("code") == 200) {
                                tv_hint.setVisibility(View.GONE);
                                lv_cash_history.setVisibility(View.VISIBLE);

                                // A new list and adapter are built on each successful response, so
                                // old entries are replaced rather than appended; an empty "data"
                                // array gives an empty visible list, not the hint.
                                list = new ArrayList<>();
                                JSONArray array = object.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    int type = obj.getInt("type"); //提现方式
                                    String title = "提现至支付宝";
                                    // Only type 1 selects the second title; every other value,
                                    // unknown ones included, keeps the default title.
                                    if (type == 1) {
                                        title = "提现至微信";
                                    }
                                    String time = obj.getString("add_time");
                                    String yue = obj.getString("nickname");
                                    String money = obj.getString("money");
                                    // The amount string gets a minus sign and currency symbol in
                                    // front, e.g. money "50.00" is shown as "-￥50.00".
                                    bean = new CashHistoryBean(title, time, "余额：" + yue, "-￥" + money);
                                    list.add(bean);
                                }
                                adapter = new CashHistoryAdapter(list, CashHistoryActivity.this);
                                lv_cash_history.setAdapter(adapter);
                            } else {
                                tv_hint.setVisibility(View.VISIBLE);
                                lv_cash_history.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
