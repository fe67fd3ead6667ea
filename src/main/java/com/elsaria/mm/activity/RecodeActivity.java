/*
 * Shows the current user's balance records. Each time the screen resumes it posts userID to the
 * user/pay endpoint and rebuilds the list from the reply. A 200 reply fills a new RecordAdapter
 * and shows the list, -102 swaps the list for the empty-state hint, and any other code only shows
 * a toast, leaving the views as they were.
 */
package com.elsaria.mm.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.adapter.RecordAdapter;
import com.elsaria.mm.bean.Record;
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

public class RecodeActivity extends AppCompatActivity {

    private String userID;
    private ListView lv_recode;
    /**
     * Replaced by a new list on each successful load, so records from earlier resumes never
     * accumulate.
     */
    List<Record> list;
    Record bean;
    RecordAdapter adapter;
    private TextView tv_record_hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recoder);
        // Read once per creation; the empty default is sent unchanged when no ID is stored.
        userID = Shared.getUserID(this).getString("userID", "");
        initView();
    }

    private void initView() {
        lv_recode = (ListView) findViewById(R.id.lv_recode);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_record_hint = (TextView) findViewById(R.id.tv_recode_hint);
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
        // Loading here instead of in onCreate refreshes the records whenever the user comes back
        // to this screen, for example after a top-up.
        checkRecode();
    }

    private void checkRecode() {
/*用户id	user_id*/
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "user/pay")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", userID)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(RecodeActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                JSONArray array = jsonObject.getJSONArray("data");
                                // Both visibilities are set on every success because an earlier
                                // -102 reply may have hidden the list and shown the hint.
                                tv_record_hint.setVisibility(View.GONE);
                                lv_recode.setVisibility(View.VISIBLE);
                                list = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    String title = "余额变动";
                                    // explain 0 gives the Alipay top-up title, 1 the WeChat top-up
                                    // title and 10 the refund title; any other value keeps the
                                    // generic balance-change title.
                                    if (object.getInt("explain") == 0) {
                                        title = "支付宝充值";
                                    } else if (object.getInt("explain") == 1) {
                                        title = "微信充值";
                                    } else if (object.getInt("explain") == 10) {
                                        title = "订单退款";
                                    }
                                    String time = object.getString("add_time");
                                    String price = object.getString("pay_money");
                                    // Every amount gets a plus sign and the yuan unit whatever the
                                    // explain type, for example pay_money 50.00 becomes +50.00元.
                                    price = "+" + price + "元";
                                    bean = new Record(title, time, price);
                                    list.add(bean);
                                }
                                // A new adapter is set each time rather than updating the old one,
                                // matching the freshly built list.
                                adapter = new RecordAdapter(list, RecodeActivity.this);
                                lv_recode.setAdapter(adapter);
                            } else if (code == -102) {
                                tv_record_hint.setVisibility(View.VISIBLE);
                                lv_recode.setVisibility(View.GONE);
                            } else {
                                new ToastUtil(RecodeActivity.this, "获取失败，请重试：" + code);
                            }
                        } catch (JSONException e) {
                            // A reply that is not the expected JSON is only logged, and the list
                            // and hint keep their previous state.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
