/*
 * Lets a car owner pick a route in CarDetailWayActivity and save it to the server. The route
 * Intent that comes back through onActivityResult is kept in way, and saving is refused until it
 * is set. save() splits that Intent's comma-separated extras into the owner/addaddress form fields
 * and closes the screen when the server answers code 200.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加车主常用路线：路线由 CarDetailWayActivity 选出，保存后关闭
 */
public class AddWayActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tv_add_way;
    /**
     * This stays null until a matching result arrives, and the save button checks it for exactly
     * that.
     */
    private Intent way;//CarDetailWayActivity 返回的路线

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_way);
        tv_add_way = (TextView) findViewById(R.id.tv_add_way);
        tv_add_way.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_add_way_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add_way:
                // onActivityResult matches request code 10, and the picker must also finish with
                // result code 10 for the route to be taken.
                startActivityForResult(new Intent(this, CarDetailWayActivity.class), 10);
                break;
            case R.id.btn_add_way_save:
                if (way == null) {
                    new ToastUtil(this, "请先选择路线");
                } else {
                    save();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code, or a missing Intent, leaves the previous route in
        // place, so a cancelled pick keeps an earlier choice.
        if (requestCode == 10 && resultCode == 10 && data != null) {
            way = data;
            // Only the name before the first comma is shown, e.g. start "A,31.2,121.4" and end
            // "B,30.2,120.1" display as "A-B".
            tv_add_way.setText(data.getStringExtra("start").split(",")[0] + "-" + data.getStringExtra("end").split(",")[0]);
        }
    }

    private void save() {
        // start/end: 名字,纬度,经度; middleN: 名字,纬度,经度,城市; passby: 名字,经度,纬度,城市 以-分隔
        String[] start = way.getStringExtra("start").split(",");
        String[] end = way.getStringExtra("end").split(",");
        // Each non-empty middle stop has its second and third parts swapped and is joined to the
        // others with '-', e.g. "P,31.0,121.0,C" becomes "P,121.0,31.0,C". With no middle stops,
        // passby is sent as an empty string.
        StringBuilder passby = new StringBuilder();
        for (String m : new String[]{way.getStringExtra("middle1"), way.getStringExtra("middle2"), way.getStringExtra("middle3")}) {
            if (!TextUtils.isEmpty(m)) {
                String[] p = m.split(",");
                // A stop with fewer than four comma-separated parts throws
                // ArrayIndexOutOfBoundsException here.
                passby.append(passby.length() > 0 ? "-" : "").append(p[0]).append(",").append(p[2]).append(",").append(p[1]).append(",").append(p[3]);
            }
        }
        OkHttpUtils.post()
                .url(StringUtil.URL + "owner/addaddress")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", Shared.getUserID(this).getString("userID", ""))
                .addParams("fromcity", way.getStringExtra("startCity"))
                .addParams("formadd", start[0])
                .addParams("tocity", way.getStringExtra("endCity"))
                .addParams("toadd", end[0])
                .addParams("fromlat", start[1])
                .addParams("fromlon", start[2])
                .addParams("tolat", end[1])
                .addParams("tolon", end[2])
                .addParams("passby", passby.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(AddWayActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            // Only code 200 closes the screen. Any other code is shown and the
                            // screen stays open for another try. A body that is not JSON or has no
                            // code field is only logged.
                            int code = new JSONObject(response).getInt("code");
                            if (code == 200) {
                                new ToastUtil(AddWayActivity.this, "保存成功");
                                finish();
                            } else {
                                new ToastUtil(AddWayActivity.this, "保存失败：" + code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
