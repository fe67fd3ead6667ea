/*
 * Fetches the city list from order/selcity when the activity is created and shows the names in a
 * plain ListView. The tapped name is returned to the caller. The network callback fills list, and
 * onItemClick reads the same list, so a tapped position indexes exactly the names the adapter
 * shows.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elsaria.mm.R;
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
 * 城市列表：点选的城市以 resultCode 12 返回
 */
public class CityListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private ListView lv_city_list;
    /**
     * This backs the adapter. It stays empty until the response arrives, so no row can be tapped
     * before then.
     */
    private List<String> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        lv_city_list = (ListView) findViewById(R.id.lv_city_list);
        lv_city_list.setOnItemClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This runs once per instance, so a recreated activity, e.g. after rotation, fetches the
        // list again.
        getCity();
    }

    private void getCity() {
        OkHttpUtils.post()
                .url(StringUtil.URL + "order/selcity")
                .addParams("key", StringUtil.KEY)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(CityListActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Success is judged by msg being "success" rather than by code, and on
                            // failure the code is shown. A missing msg or code field throws
                            // JSONException, which is only logged.
                            if (obj.getString("msg").equals("success")) {
                                JSONArray arr = obj.getJSONArray("data");
                                for (int i = 0; i < arr.length(); i++) {
                                    list.add(arr.getJSONObject(i).getString("name"));
                                }
                                // The adapter is attached only after the loop, so all names appear
                                // together in response order.
                                lv_city_list.setAdapter(new ArrayAdapter<>(CityListActivity.this, android.R.layout.simple_list_item_1, list));
                            } else {
                                new ToastUtil(CityListActivity.this, "获取失败：" + obj.getInt("code"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The caller must test for 12, not RESULT_OK, and the name travels in the cityName extra.
        setResult(12, new Intent().putExtra("cityName", list.get(position)));
        finish();
    }
}
