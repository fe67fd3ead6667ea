/*
 * Lists the user's past invoice requests and opens the detail screen for the tapped one. The
 * stored user id, read once in onCreate, is posted to user/bill on each onResume. A 200 reply
 * fills the list through FaPiaoHistoryAdapter and swaps the hint text for the list, while code
 * -102 shows the hint instead. Tapping a row passes that row's orders value to
 * FaPiaoDetailActivity, which does its own lookup. The back icon finishes the screen through the
 * shared onClick.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.adapter.FaPiaoHistoryAdapter;
import com.elsaria.mm.bean.FaPiaoHistoryBean;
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

public class FaPiaoHistory extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView lv_fp_history;
    private FaPiaoHistoryAdapter adapter;
    private FaPiaoHistoryBean bean;
    /**
     * Rebuilt on every successful load; onItemClick reads from it by position, so it must hold the
     * same rows the adapter shows.
     */
    private List<FaPiaoHistoryBean> list;
    /**
     * Shown only when the server answers -102; it and the list are always toggled together, so
     * after a 200 or -102 reply exactly one of them is visible.
     */
    private TextView tv_kfp_hint;
    private String userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fa_piao_history);
        // Falls back to an empty string when no user id is stored, and that empty value is then
        // sent as user_id.
        userID = Shared.getUserID(this).getString("userID", "");
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_kfp_hint = (TextView) findViewById(R.id.tv_kfp_hint);
        lv_fp_history = (ListView) findViewById(R.id.lv_fapiao_history);

        iv_back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getFPHistory();
    }

    private void getFPHistory() {
        OkHttpUtils.post()
                .url(StringUtil.URL + "user/bill")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", userID)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(FaPiaoHistory.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                // Visibility switches before parsing, so a JSON error later in
                                // this branch leaves the list visible with whatever adapter it
                                // already had.
                                lv_fp_history.setVisibility(View.VISIBLE);
                                tv_kfp_hint.setVisibility(View.GONE);
                                JSONArray array = jsonObject.getJSONArray("data");
                                list = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    String fpID = object.getString("order_id");
                                    String time = object.getString("kp_time");
                                    String price = object.getString("money");
                                    // type_fh is read as an int, unlike the other fields, and
                                    // handed to the bean as the record's state.
                                    int state = object.getInt("type_fh");
                                    // Kept per row so that a tap can forward it to the detail
                                    // screen.
                                    String ordersID = object.getString("orders");

                                    bean = new FaPiaoHistoryBean(fpID, time, price, state, ordersID);
                                    list.add(bean);
                                }
                                adapter = new FaPiaoHistoryAdapter(FaPiaoHistory.this, list);
                                lv_fp_history.setAdapter(adapter);
                                // The item listener is attached only once an adapter exists, so a
                                // tap can only reach onItemClick after list has been filled.
                                lv_fp_history.setOnItemClickListener(FaPiaoHistory.this);
                            } else if (code == -102) {
                                tv_kfp_hint.setVisibility(View.VISIBLE);
                                lv_fp_history.setVisibility(View.GONE);
                            } else {
                                // Any other code is shown in a toast, and the list and hint keep
                                // their current visibility.
                                new ToastUtil(FaPiaoHistory.this, "获取失败，请重试：" + code);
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
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, FaPiaoDetailActivity.class);
        // position indexes list directly; this holds because the adapter is built from this same
        // list and both are replaced together on each load.
        intent.putExtra("orders", list.get(position).getOrdersID());

        startActivity(intent);
    }
}
