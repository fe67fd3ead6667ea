/*
 * Lists the entries returned by api_new_order/owner_read_finalize_an_order for the stored user ID,
 * or shows a hint view when the server reports none. onCreateView inflates the layout, sets the
 * context to the attached activity, reads the user ID and binds the views. onResume then calls
 * checkDone, so the data is fetched again each time the fragment resumes. Each successful response
 * replaces the list and installs a new OrderAdapter that uses the done_item layout and has no
 * click callback.
 */
package com.elsaria.mm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.adapter.OrderAdapter;
import com.elsaria.mm.bean.OrderBean;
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

public class DoneFragment extends Fragment {

    private View view;
    private ListView lv_order;
    private OrderAdapter adapter;
    private List<OrderBean> list;
    /**
     * Read in onCreateView with an empty-string default and sent as user_id in checkDone.
     */
    private String userID;
    private Context mContext;
    private TextView tv_done_hint;

    public DoneFragment() {

    }

    /**
     * Only the context is kept; pid is ignored. onCreateView replaces it with the attached
     * activity, which is also set when the system re-creates the fragment.
     */
    public DoneFragment(int pid, Context mContext) {
        this.mContext = mContext;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_done, container, false);
        // The context must be the activity before the preference lookup on the next line uses it.
        mContext = getActivity();
        userID = Shared.getUserID(mContext).getString("userID", "");
        // Views are bound after inflation and before onResume, so the callback can toggle them
        // safely.
        initView();
        return view;
    }

    private void initView() {
        lv_order = (ListView) view.findViewById(R.id.lv_order_done);
        tv_done_hint = (TextView) view.findViewById(R.id.tv_done_hint);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again on every resume, so rows finished elsewhere appear on return.
        checkDone();
    }

    private void checkDone() {
        OkHttpUtils.post()
                .url(StringUtil.URL + "api_new_order/owner_read_finalize_an_order")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", userID)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(mContext, mContext.getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // Code 200 shows and fills the list, code -102 shows only the hint,
                            // and any other code is toasted with the views unchanged.
                            if (code == 200) {
                                tv_done_hint.setVisibility(View.GONE);
                                lv_order.setVisibility(View.VISIBLE);
                                list = new ArrayList<>();
                                JSONArray array = jsonObject.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    int orderID = object.getInt("oid");
                                    String orderPlace = object.getString("from_to");
                                    String orderTime = object.getString("starttime");
                                    String orderCount = object.getString("count");
                                    String orderPrice = object.getString("paymoney");

                                    // Rows get an empty title and labelled text, so a count of 3
                                    // becomes 人数：3 and a paymoney of 50 becomes 价格：50; from_to is
                                    // shown as received.
                                    list.add(new OrderBean(orderID, "", orderPlace, "时间：" + orderTime, "人数：" + orderCount, "价格：" + orderPrice));
                                }
                                // Uses the adapter constructor without a click callback, so this
                                // fragment handles no row buttons.
                                adapter = new OrderAdapter(list, mContext, R.layout.done_item);
                                lv_order.setAdapter(adapter);
                            } else if (code == -102) {
                                tv_done_hint.setVisibility(View.VISIBLE);
                                lv_order.setVisibility(View.GONE);
                            } else {
                                new ToastUtil(mContext, "获取失败，请重试：" + code);
                            }

                        } catch (JSONException e) {
                            // A malformed response is only logged, leaving the previous list in
                            // place.
                            e.printStackTrace();
                        }
                    }
                });
    }

}
