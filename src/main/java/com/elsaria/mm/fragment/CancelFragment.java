/*
 * Lists the user's orders fetched with type 1 from the user/sel_orders endpoint, or shows a hint
 * view when the server reports none. onCreateView inflates the layout, binds the list and hint
 * views and reads the stored user ID. onResume then calls getCancel, so the list is fetched again
 * each time the fragment returns to the foreground. The response callback builds a new list of
 * TraveledBean rows and a new TraveledAdapter each time rather than updating the old ones.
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
import com.elsaria.mm.adapter.TraveledAdapter;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.bean.TraveledBean;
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

public class CancelFragment extends Fragment {

    private View view;
    private ListView lv_cancel;
    private TextView tv_cancel_hint;
    private Context mContext;
    private TraveledBean bean;
    private List<TraveledBean> list;
    private TraveledAdapter adapter;
    /**
     * Read once in onCreateView from the shared preferences, defaulting to an empty string, and
     * sent as user_id on every request.
     */
    private String userID;

    /**
     * Passed unchanged into every TraveledBean built here; nothing in this class changes it from
     * true.
     */
    boolean isRated = true;

    public CancelFragment() {

    }

    /**
     * The pid argument is ignored, so this builds the same instance as the no-argument
     * constructor.
     */
    public CancelFragment(int pid) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cance, container, false);
        initView();
        mContext = this.getActivity();
        // Must run before onResume triggers getCancel, since the request reads userID; mContext is
        // set on the line above because the preference lookup needs it.
        userID = Shared.getUserID(mContext).getString("userID", "");
        return view;
    }

    private void initView() {
        lv_cancel = (ListView) view.findViewById(R.id.lv_cancel);
        tv_cancel_hint = (TextView) view.findViewById(R.id.tv_cancel_hint);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume keeps the list current when the user comes back to this screen.
        getCancel();
    }

    private void getCancel() {
        OkHttpUtils.post()
                .url(StringUtil.URL + "user/sel_orders")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", userID)
                .addParams("type", "1")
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
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            // Code 200 shows the list and rebuilds it from data; code -102 shows
                            // only the hint; any other code is toasted and the views keep their
                            // previous state.
                            if (code == 200) {
                                tv_cancel_hint.setVisibility(View.GONE);
                                lv_cancel.setVisibility(View.VISIBLE);
                                JSONArray array = object.getJSONArray("data");
                                list = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    int tID = obj.getInt("oid");
                                    String tTime = obj.getString("starttime");
                                    String tStart = obj.getString("formadd");
                                    String tEnd = obj.getString("toadd");
                                    // The amount gets a currency sign prefix, so a paymoney of 35
                                    // becomes ￥35.
                                    String tPrice = "￥" + obj.getString("paymoney");

                                    bean = new TraveledBean(tID, tTime, tStart, tEnd, tPrice, isRated);
                                    list.add(bean);
                                }

                                // A new adapter over the fresh list replaces whatever adapter the
                                // previous response installed.
                                adapter = new TraveledAdapter(list, mContext);
                                lv_cancel.setAdapter(adapter);

                            } else if (code == -102) {
                                tv_cancel_hint.setVisibility(View.VISIBLE);
                                lv_cancel.setVisibility(View.GONE);
                            } else {
                                new ToastUtil(mContext, "请求失败：" + code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
