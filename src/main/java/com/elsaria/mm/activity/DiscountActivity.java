/*
 * Lists the user's coupons, fetched from user/selyhj with the stored user ID each time the screen
 * resumes. A code 200 reply rebuilds the list and its adapter, or shows the empty hint when the
 * reported sum is zero or less. In picking mode, tapping a coupon returns its type and id with
 * result code 15; otherwise the tap opens the trip list. The back arrow's effect depends on the
 * biao extra.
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
import com.elsaria.mm.adapter.DiscountAdapter;
import com.elsaria.mm.bean.DiscountBean;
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

public class DiscountActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView lv_discount;
    private TextView tv_discount_hint;
    /**
     * Replaced on each successful load; onItemClick indexes into it by position.
     */
    private List<DiscountBean> list;
    private DiscountBean bean;
    private DiscountAdapter adapter;
    private String userID;
    /**
     * Defaults to false when the caller omits the extra, which makes item taps open MyXingActivity
     * instead of returning a coupon.
     */
    private boolean isShow = false;
    private String biaoshi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount);
        userID = Shared.getUserID(this).getString("userID", "");
        isShow = getIntent().getBooleanExtra("isShow", false);
        // biaoshi picks the back behaviour in onClick; every caller sends it.
        biaoshi = getIntent().getStringExtra("biao");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from another screen refreshes the coupons.
        getDiscount();
    }

    private void getDiscount() {
        OkHttpUtils.post()
                .url(StringUtil.URL + "user/selyhj")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", userID)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(DiscountActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject object;
                        try {
                            object = new JSONObject(response);
                            int code = object.getInt("code");
                            // Non-200 codes leave the views and list as they were with no message;
                            // a parse failure is only logged.
                            if (code == 200) {
                                list = new ArrayList<>();
                                tv_discount_hint.setVisibility(View.GONE);
                                lv_discount.setVisibility(View.VISIBLE);
                                JSONObject obj = object.getJSONObject("data");
                                int sum = obj.getInt("sum");
                                // Emptiness is decided by the server's sum, not by the array
                                // length; with a sum of 0 or less the list view is hidden and no
                                // adapter is set.
                                if (sum <= 0) {
                                    tv_discount_hint.setVisibility(View.VISIBLE);
                                    lv_discount.setVisibility(View.GONE);
                                } else {
                                    JSONArray array = obj.getJSONArray("details");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        int dID = jsonObject.getInt("yid");
                                        String dTime = jsonObject.getString("end_time");
                                        int dType = jsonObject.getInt("type");
                                        // Each entry's yid, type and end_time become one
                                        // DiscountBean. A missing or non-integer yid or type
                                        // throws JSONException, which ends the loop and skips
                                        // setting the adapter.
                                        bean = new DiscountBean(dID, dType, dTime);
                                        list.add(bean);
                                    }
                                    adapter = new DiscountAdapter(DiscountActivity.this, list);
                                    lv_discount.setAdapter(adapter);
                                    // The item listener is attached only after a non-empty list is
                                    // set.
                                    lv_discount.setOnItemClickListener(DiscountActivity.this);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_discount = (ListView) findViewById(R.id.lv_discount);
        tv_discount_hint = (TextView) findViewById(R.id.tv_discount_hint);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Values other than "1", "2" and "3" make the back arrow do nothing; "2" opens
                // HomeActivity before closing.
                if (biaoshi.equals("1")) {
                    finish();
                } else if (biaoshi.equals("2")){
                    startActivity(new Intent(DiscountActivity.this, HomeActivity.class));
                    finish();
                }else if (biaoshi.equals("3")){
                    // Uses result code 15, the same code a picked coupon uses, but carries type 3
                    // and no id extra.
                    Intent intent = new Intent();
                    intent.putExtra("type",3);
                    setResult(15,intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In picking mode, the chosen coupon's type and id go back under result code 15 and the
        // screen closes; otherwise this screen stays under MyXingActivity.
        if (isShow) {
            int type = list.get(position).getdType();
            Intent intent = new Intent();
            intent.putExtra("type", type);
            intent.putExtra("id",list.get(position).getdID());
            setResult(15, intent);
            finish();
        } else {
            Intent intent = new Intent(DiscountActivity.this, MyXingActivity.class);
            // Same fromDialog flag DialogGoActivity sets when it opens the trip list.
            intent.putExtra("fromDialog", true);
            startActivity(intent);
        }
    }
}
