/*
 * Shows the entries returned by owner/read_order for the stored user ID, each with a confirm and a
 * cancel button, or a hint view when the server reports none. getDoOrder runs on each resume and
 * rebuilds both the list and a new OrderAdapter, which calls back into click with the tapped row's
 * position. The confirm button opens PassengerActivity with that row's values. The cancel button
 * asks for confirmation, then doCloseTask posts the close request and reloads the list on success.
 * click and doCloseTask index into the list field, so they depend on an earlier successful load
 * having filled it.
 */
package com.elsaria.mm.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elsaria.mm.R;
import com.elsaria.mm.activity.PassengerActivity;
import com.elsaria.mm.adapter.OrderAdapter;
import com.elsaria.mm.bean.OrderBean;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.LogCat;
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

public class DoFragment extends Fragment implements OrderAdapter.ClickCallBack {

    View view;
    Context mContext;
    ListView lv_order;
    OrderAdapter adapter;
    /**
     * Rebuilt on each successful load; positions passed to click and doCloseTask are indexes into
     * it.
     */
    List<OrderBean> list;
    int pid;
    private String userID;
    private TextView tv_do_hint;
    /**
     * Holds the most recent confirmation dialog created for a cancel tap.
     */
    private SweetAlertDialog dialog;

    public DoFragment() {

    }

    /**
     * The context is used for the user ID lookup, toasts and dialogs; onCreateView replaces it
     * with the attached activity, which is also set when the system re-creates the fragment.
     */
    public DoFragment(int pid, Context mContext) {
        this.pid = pid;
        this.mContext = mContext;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_do, container, false);
        // Replaces any context given to the constructor with the attached activity before the
        // preference lookup below uses it.
        mContext = getActivity();
        userID = Shared.getUserID(mContext).getString("userID", "");
        lv_order = (ListView) view.findViewById(R.id.lv_order_do);
        tv_do_hint = (TextView) view.findViewById(R.id.tv_do_hint);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, which also refreshes rows after returning from
        // PassengerActivity.
        getDoOrder();
    }

    private void getDoOrder() {
        OkHttpUtils.post()
                .url(StringUtil.URL + "owner/read_order")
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
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            // Code 200 fills the list, code -102 shows only the hint, and any
                            // other code is toasted with the views left unchanged.
                            if (code == 200) {
                                list = new ArrayList<OrderBean>();
                                JSONArray array = object.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    int orderID = obj.getInt("coid");
                                    // Titles number rows from one in response order, so the first
                                    // entry is 订单1 and the third is 订单3.
                                    String orderTitle = "订单" + (i + 1);
                                    String orderWay = obj.getString("fromcity") + "-" + obj.getString("tocity");
                                    String orderSJ = "时间：" + obj.getString("starttime");
                                    // A state of 1 replaces the start time with the all-day label.
                                    if (obj.getInt("state") == 1)
                                        orderSJ = "时间：全天";
                                    String orderRS = "人数：" + obj.getString("allcount");
                                    String suns = obj.getString("suns");
                                    String takesuns = obj.getString("takesuns");
                                    String finishsuns = obj.getString("finishsuns");
                                    String guanlian_id = obj.getString("guanlian_id");
                                    // new_state is kept per row; click resets it to 0 when the row
                                    // is confirmed.
                                    int newState = obj.getInt("new_state");
                                    list.add(new OrderBean(orderID, orderTitle, orderWay, orderSJ, orderRS, suns, takesuns, finishsuns, guanlian_id, newState));
                                }

                                lv_order.setVisibility(View.VISIBLE);
                                tv_do_hint.setVisibility(View.GONE);

                                // Passing this fragment as the ClickCallBack routes each row's
                                // button taps to click with that row's position.
                                adapter = new OrderAdapter(list, getActivity(), R.layout.do_item, DoFragment.this);
                                lv_order.setAdapter(adapter);
                            } else if (code == -102) {
                                lv_order.setVisibility(View.GONE);
                                tv_do_hint.setVisibility(View.VISIBLE);
                            } else {
                                new ToastUtil(mContext, "获取订单失败：" + code);
                            }
                        } catch (JSONException e) {
                            // A malformed response is only logged, leaving the previous list and
                            // adapter in place.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void click(View v, final int position) {
        switch (v.getId()) {
            case R.id.btn_order_sure:
                Intent intent = new Intent(getActivity(), PassengerActivity.class);

                // Passes the row's coid and its suns, takesuns and finishsuns values to
                // PassengerActivity under the same key names the JSON used.
                intent.putExtra("coid", list.get(position).getOrderID());
                intent.putExtra("suns", list.get(position).getSuns());
                intent.putExtra("takesuns", list.get(position).getTakesuns());
                intent.putExtra("finishsuns", list.get(position).getFinishsuns());

                // Clearing newState and notifying the adapter updates the row immediately; the
                // reload on the next resume replaces it with the server's value.
                list.get(position).setNewState(0);
                adapter.notifyDataSetChanged();

                startActivity(intent);
                break;
            case R.id.btn_order_cancel:
                // The close request is sent only from the confirm button; the cancel button just
                // dismisses the dialog.
                dialog = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText("提示")
                        .setContentText("请确保此线路无订单后再行取消")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                doCloseTask(position);
                            }
                        })
                        .show();
                break;
            default:
                // Any other view id is only logged.
                LogCat.e("ErrorV", v.getId() + "");
                break;
        }
    }

    private void doCloseTask(int position) {
        // Sends the row's coid as a string; on success it toasts and calls getDoOrder so the
        // closed entry drops out of the reloaded list.
        OkHttpUtils.post()
                .url(StringUtil.URL + "api_new_order/update_order")
                .addParams("key", StringUtil.KEY)
                .addParams("coid", list.get(position).getOrderID() + "")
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
                            // Code 200 means closed and reloaded; code -2 is refused because, per
                            // the toast, the line still has undelivered orders; any other code is
                            // toasted.
                            if (code == 200) {
                                new ToastUtil(mContext, "任务已关闭");
                                getDoOrder();
                            } else if (code == -2) {
                                new ToastUtil(mContext, "当前线路存在未送达订单，无法关闭");
                            } else {
                                new ToastUtil(mContext, "操作失败：" + code);
                            }

                        } catch (JSONException e) {
                            // A malformed response is only logged and the list is not reloaded.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
