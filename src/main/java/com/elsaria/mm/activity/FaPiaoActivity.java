/*
 * Lets the user pick orders for an invoice. Each resume resets the total and fetches type 3 orders
 * from user/sel_orders, keeping only those whose fpstate is 0. Tapping a row flips its check flag
 * and adds or subtracts its paymoney from allPrice, which the label shows after
 * StringUtil.DouFormat formats it. Once the total is non-zero, the next button joins the checked
 * order IDs and passes them with the total to FaPiaoInfoActivity.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsaria.mm.R;
import com.elsaria.mm.adapter.FPAdapter;
import com.elsaria.mm.bean.FPBean;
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

public class FaPiaoActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String userID;
    private List<FPBean> list;
    private FPBean bean;
    private ListView lv_fp;
    private FPAdapter adapter;
    private TextView tv_fp_all_price, tv_fp_hint;
    private RelativeLayout rl_fp_hint;
    private ImageView iv_fp_check;
    /**
     * Running sum of the checked rows' prices, kept in step with their check flags; onResume
     * resets it to 0.0.
     */
    private double allPrice;
    /**
     * Reused buffer of checked IDs, each prefixed by a colon; checking orders A and B gives
     * ":A:B".
     */
    private StringBuffer orderList = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fa_piao);
        userID = Shared.getUserID(FaPiaoActivity.this).getString("userID", "");
        findView();
    }

    private void findView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_fp = (ListView) findViewById(R.id.lv_fp);
        tv_fp_all_price = (TextView) findViewById(R.id.tv_fp_all_price);
        tv_fp_hint = (TextView) findViewById(R.id.tv_fp_hint);
        rl_fp_hint = (RelativeLayout) findViewById(R.id.rl_fp_hint);
        Button btn_fp_next = (Button) findViewById(R.id.btn_fp_next);

        lv_fp.setOnItemClickListener(this);
        iv_back.setOnClickListener(FaPiaoActivity.this);
        btn_fp_next.setOnClickListener(FaPiaoActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refetch below rebuilds every row unchecked, so the total is reset to match;
        // otherwise it would keep amounts from rows that no longer show as checked.
        tv_fp_all_price.setText("0.0");
        allPrice = 0.0;
        getCanFP();
    }

    private void getCanFP() {
        OkHttpUtils.post()
                .url(StringUtil.URL + "user/sel_orders")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", userID)
                .addParams("type", "3")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(FaPiaoActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // On 200 the list and total bar are shown first, then hidden again if
                            // no order had fpstate 0.
                            if (code == 200) {
                                /**
                                 * 处理布局显示
                                 */
                                tv_fp_hint.setVisibility(View.GONE);
                                lv_fp.setVisibility(View.VISIBLE);
                                rl_fp_hint.setVisibility(View.VISIBLE);
                                list = new ArrayList<>();
                                JSONArray array = jsonObject.getJSONArray("data");
                                // Stays true until a row with fpstate 0 is added; while true it
                                // selects the empty hint.
                                boolean flag = true;
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    int type = object.getInt("fpstate");
                                    // Rows with any other fpstate are skipped, and each kept row
                                    // starts unchecked.
                                    if (type == 0) {
                                        String orderID = object.getString("oid");
                                        String time = object.getString("starttime");
                                        String start = object.getString("formadd");
                                        String end = object.getString("toadd");
                                        String price = object.getString("paymoney");
                                        bean = new FPBean(orderID, false, time, start, end, price);
                                        list.add(bean);
                                        flag = false;
                                    }
                                }
                                // The adapter is set even when the list is empty; the flag check
                                // below then hides it.
                                adapter = new FPAdapter(FaPiaoActivity.this, list);
                                lv_fp.setAdapter(adapter);
                                if (flag) {
                                    tv_fp_hint.setVisibility(View.VISIBLE);
                                    lv_fp.setVisibility(View.GONE);
                                    rl_fp_hint.setVisibility(View.GONE);
                                }
                            } else if (code == -102) {
                                /**
                                 * 处理布局显示
                                 */
                                tv_fp_hint.setVisibility(View.VISIBLE);
                                lv_fp.setVisibility(View.GONE);
                                rl_fp_hint.setVisibility(View.GONE);
                            } else {
                                // Other codes leave the views as they were and only toast the
                                // code.
                                new ToastUtil(FaPiaoActivity.this, "获取失败，请重试：" + code);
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
            case R.id.btn_fp_next:
                // A zero total (below half a cent, as the sums of doubles can leave a tiny
                // remainder) is taken to mean nothing is checked, so the user is asked to pick
                // an order first.
                if (Math.abs(allPrice) < 0.005) {
                    Toast.makeText(this, "请选择要开发票的订单", Toast.LENGTH_SHORT).show();
                } else {
                    // 每次提交前清空，避免重复累加上次选择的订单
                    orderList.setLength(0);
                    // Walks the whole list, so IDs appear in row order rather than tap order.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).isCheck()) {
                            orderList.append(":" + list.get(i).getOrderID());
                        }
                    }
                    Intent intent = new Intent(FaPiaoActivity.this, FaPiaoInfoActivity.class);
                    // allPrice goes as a double extra and the IDs as one colon-joined string.
                    intent.putExtra("allPrice", allPrice);
                    intent.putExtra("orderList", orderList.toString());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // A non-numeric paymoney makes parseDouble throw NumberFormatException. Checking rows of
        // 12.5 and 7.5 gives 20.0; unchecking the first then gives 7.5.
        double price = Double.parseDouble(list.get(position).getPrice());
        if (list.get(position).isCheck()) {
            list.get(position).setCheck(false);
            // The adapter redraws from the updated check flag before the total label changes.
            adapter.notifyDataSetChanged();
            allPrice = allPrice - price;
            String allPriceFormat = StringUtil.DouFormat(allPrice);
            tv_fp_all_price.setText(allPriceFormat);
        } else {
            list.get(position).setCheck(true);
            adapter.notifyDataSetChanged();
            allPrice = allPrice + price;
            String allPriceFormat = StringUtil.DouFormat(allPrice);
            tv_fp_all_price.setText(allPriceFormat);
        }
    }

}
