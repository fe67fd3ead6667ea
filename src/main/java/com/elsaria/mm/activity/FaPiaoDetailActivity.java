/*
 * Shows the order lines behind one invoice record. The "orders" extra from the caller is posted to
 * the user/bi_orders endpoint, and each entry of the returned data array becomes an FPDetailBean
 * listed through FPDetailAdapter. The request is sent from onResume, so every return to the screen
 * fetches again and replaces the adapter with a fresh list. onCreate must store orders and bind
 * the ListView before that first resume. The back icon finishes the activity.
 */
package com.elsaria.mm.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elsaria.mm.R;
import com.elsaria.mm.adapter.FPDetailAdapter;
import com.elsaria.mm.bean.FPDetailBean;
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

public class FaPiaoDetailActivity extends AppCompatActivity {
    private ListView lv_fp_detail;
    private FPDetailAdapter adapter;
    /**
     * Holds only the most recently built row; each loop pass overwrites it after adding it to
     * list.
     */
    private FPDetailBean bean;
    private List<FPDetailBean> list;
    /**
     * Order identifiers passed in by FaPiaoHistory; sent unchanged as the request's orders
     * parameter.
     */
    private String orders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fa_piao_detail);
        // Read before initView and before onResume, so the first fetch already has the value.
        orders = getIntent().getStringExtra("orders");
        initView();
    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_fp_detail = (ListView) findViewById(R.id.lv_fp_detail);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first show and again after each return from another screen, so
        // the list is reloaded every time.
        getFPDetail();
    }

    private void getFPDetail() {
        OkHttpUtils.post()
                .url(StringUtil.URL + "user/bi_orders")
                .addParams("key", StringUtil.KEY)
                .addParams("orders", orders)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(FaPiaoDetailActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // Only code 200 fills the list; any other code is shown in a toast and
                            // the current adapter is left untouched.
                            if (code == 200) {
                                JSONArray array = jsonObject.getJSONArray("data");
                                // A new list for each response, so repeated loads replace rows
                                // rather than adding to them; an empty data array gives an empty
                                // list.
                                list = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    // Each row keeps the start time, from and to addresses and
                                    // amount paid as the strings the server sends.
                                    String time = object.getString("starttime");
                                    String start = object.getString("formadd");
                                    String end = object.getString("toadd");
                                    String price = object.getString("paymoney");

                                    bean = new FPDetailBean(time, start, end, price);
                                    list.add(bean);
                                }
                                adapter = new FPDetailAdapter(list, FaPiaoDetailActivity.this);
                                lv_fp_detail.setAdapter(adapter);
                            } else {
                                new ToastUtil(FaPiaoDetailActivity.this, "获取失败：" + code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
