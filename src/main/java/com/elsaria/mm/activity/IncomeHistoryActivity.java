/*
 * Lists the signed-in user's earnings history and reloads it each time the screen comes to the
 * foreground. The user ID is read once from shared preferences in onCreate and sent with each
 * request. A 200 response hides the hint, shows the list and fills it with one IncomeBean per
 * entry of data.shouyi, using a new adapter each time. A -102 response shows the hint and hides
 * the list, and any other code shows a toast with that code.
 */
package com.elsaria.mm.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.adapter.IncomeAdapter;
import com.elsaria.mm.bean.IncomeBean;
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

public class IncomeHistoryActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tv_income_hint;
    private ListView lv_income_history;

    private List<IncomeBean> list;
    /**
     * Only a scratch variable for the loop; each entry creates a new bean, so this ends up holding
     * the last one added.
     */
    private IncomeBean bean;
    private IncomeAdapter adapter;

    /**
     * Read once in onCreate with "" as the default, so with no stored ID an empty user_id is sent.
     */
    private String userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_history);
        userID = Shared.getUserID(this).getString("userID", "");
        initView();
    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        TextView tv_income_all = (TextView) findViewById(R.id.tv_income_all);
        tv_income_hint = (TextView) findViewById(R.id.tv_income_hint);
        lv_income_history = (ListView) findViewById(R.id.lv_income_history);

        iv_back.setOnClickListener(this);
        tv_income_all.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calling the request from onResume rather than onCreate means the list is also refreshed
        // after returning from another screen.
        getIncomeList();
    }

    /**
     * 获取收益历史列表
     */
    private void getIncomeList() {
        OkHttpUtils.post().url(StringUtil.URL + "owner/earnings")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", userID)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                new ToastUtil(IncomeHistoryActivity.this, getResources().getString(R.string.okhttp_error));
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int code = obj.getInt("code");
                    if (code == 200) {
                        JSONObject data = obj.getJSONObject("data");
                        tv_income_hint.setVisibility(View.GONE);
                        lv_income_history.setVisibility(View.VISIBLE);
                        // A new list and adapter are built on each successful response, so
                        // repeated onResume calls replace the rows instead of adding to them.
                        list = new ArrayList<>();

                        // If the array is empty the list still becomes visible with no rows and
                        // the hint stays hidden; only code -102 shows the hint.
                        JSONArray array = data.getJSONArray("shouyi");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String incomeDate = object.getString("day");
                            String incomeTime = object.getString("time");
                            String incomePrice = object.getString("chezhumoney");
                            // The day, time and chezhumoney values are kept as strings in that
                            // order; a missing key throws JSONException, which ends the whole
                            // update with only a log entry.
                            bean = new IncomeBean(incomeDate, incomeTime, incomePrice);
                            list.add(bean);
                        }

                        adapter = new IncomeAdapter(list, IncomeHistoryActivity.this);
                        lv_income_history.setAdapter(adapter);
                    } else if (code == -102) {
                        tv_income_hint.setVisibility(View.VISIBLE);
                        lv_income_history.setVisibility(View.GONE);
                    } else {
                        new ToastUtil(IncomeHistoryActivity.this, "查询失败，请稍后再试：" + code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
            // Both the icon and this label close the screen.
            case R.id.tv_income_all://返回
                finish();
                break;
        }
    }
}
