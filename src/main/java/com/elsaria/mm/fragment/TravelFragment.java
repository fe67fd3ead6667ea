/*
 * Shows the user's trips that are still in progress. On every resume it posts the stored user ID
 * with type 0 to the order-list endpoint, turns the JSON array into TravelBean rows and binds them
 * through a TravelAdapter, which sends row button taps back into click. From click the user can
 * dial the driver, confirm arrival, cancel the order or open payment. Confirming and cancelling
 * post to their own endpoints behind one shared progress dialog and then call onResume to reload.
 * The list field is replaced on each successful load, and click looks up rows in it by position.
 */
package com.elsaria.mm.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elsaria.mm.R;
import com.elsaria.mm.activity.OrderPayActivity;
import com.elsaria.mm.adapter.TravelAdapter;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.bean.TravelBean;
import com.elsaria.mm.util.LogCat;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行程中的Fragment
 */

public class TravelFragment extends Fragment implements TravelAdapter.CallBack {
    /**
     * Root view inflated in onCreateView; initView must run after it is assigned because it looks
     * up the child views inside it.
     */
    private View view;
    private ListView lv_travel;
    private TextView tv_travel_hint;

    /**
     * Rows behind the current adapter, rebuilt as a new list on every code 200 response, so the
     * positions passed to click refer to the latest load; null until the first successful load.
     */
    private List<TravelBean> list;
    /**
     * Only used as a temporary while the parse loop builds each row.
     */
    private TravelBean bean;
    private TravelAdapter adapter;
    private Context mContext;
    /**
     * Read once in onCreateView from shared preferences; when nothing is stored it is the empty
     * string, which is still sent as user_id.
     */
    private String userID;
    /**
     * Progress dialog shared by cancelOrder and finishOrder; created on the first request and
     * reused for later ones.
     */
    private SweetAlertDialog pDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_travel, container, false);
        initView();
        // The hosting activity, captured here and used afterwards by the network callbacks, toasts
        // and dialogs.
        mContext = getActivity();
        userID = Shared.getUserID(mContext).getString("userID","");
        return view;
    }

    private void initView() {
        lv_travel = view.findViewById(R.id.lv_travel);
        tv_travel_hint = view.findViewById(R.id.tv_travel_hint);
    }

    public TravelFragment() {
    }

    /**
     * The pid argument is not stored, so this instance behaves the same as one built with the
     * empty constructor; the annotation only silences the lint check on non-default fragment
     * constructors.
     */
    @SuppressLint("ValidFragment")
    public TravelFragment(int pid) {
    }

    @Override
    public void onResume() {
        // Reloading on every resume refreshes the list after returning from payment or the dialer;
        // cancelOrder and finishOrder also call onResume directly to force a reload.
        super.onResume();
        getTravel();
    }

    private void getTravel(){
        // Posts key, user_id and type "0"; TraveledFragment calls the same endpoint with type "2".
        OkHttpUtils.post()
                .url(StringUtil.URL + "api_new_order/user_read_order")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", userID)//用户ID
                .addParams("type","0")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure only shows a toast; the list and hint keep whatever
                        // visibility they had.
                        new ToastUtil(mContext,mContext.getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            // Code 200 shows the list and hides the hint, -102 does the reverse,
                            // and any other code toasts the code and leaves the views alone. A
                            // JSONException, such as a missing field, is only printed, so a partly
                            // built list never reaches the adapter.
                            if (code == 200){
                                tv_travel_hint.setVisibility(View.GONE);
                                lv_travel.setVisibility(View.VISIBLE);
                                JSONArray array = object.getJSONArray("data");
                                list = new ArrayList<>();
                                for (int i = 0; i < array.length();i++){
                                    JSONObject obj = array.getJSONObject(i);
                                    int tID = obj.getInt("oid");
                                    String tTime = obj.getString("starttime");
                                    String tStart = obj.getString("formadd");
                                    String tEnd = obj.getString("toadd");
                                    // Total price gets a yuan sign in front, e.g. totalmoney "25"
                                    // becomes "￥25"; paymoney is kept raw.
                                    String tPrice = "￥"+obj.getString("totalmoney");
                                    String tPriceReal = obj.getString("paymoney");
                                    String tOrderNum = obj.getString("ordernum");
                                    String tDriverID = obj.getString("pp_owner_czorder");
                                    // Car label joins type and plate with a hyphen, e.g. "SUV" and
                                    // "A123" give "SUV-A123".
                                    String tCar = obj.getString("car_type") +"-"+obj.getString("car_num");
                                    String tName = obj.getString("chezhuname");
                                    String tPhone = obj.getString("chezhuphone");
                                    String tCoid = obj.getString("coid");
                                    // chezhustate becomes the bean state that click checks against
                                    // 5 before allowing payment.
                                    int state = obj.getInt("chezhustate");
                                    boolean isPay = false;
                                    // Only orderstate 1 counts as paid; a missing orderstate
                                    // makes getInt throw.
                                    if (obj.getInt("orderstate") == 1){
                                        isPay = true;
                                    }

                                    bean = new TravelBean(tID,tTime,tStart,tEnd,tPrice,tPriceReal,tName,tDriverID,tPhone,tOrderNum,tCar,tCoid,state,isPay);
                                    list.add(bean);
                                }
                                // A new adapter is built on each load, with this fragment as its
                                // CallBack so that row buttons reach click.
                                adapter = new TravelAdapter(list,mContext,TravelFragment.this);
                                lv_travel.setAdapter(adapter);
                            }else if (code == -102){
                                tv_travel_hint.setVisibility(View.VISIBLE);
                                lv_travel.setVisibility(View.GONE);
                            }else{
                                new ToastUtil(mContext,"请求失败："+code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Most recent confirmation dialog; each arrival or cancel tap replaces it.
     */
    private SweetAlertDialog dialog;
    @Override
    public void click(View v,final int po) {
        switch (v.getId()){
            case R.id.iv_travel_call://打电话给司机
                String phoneNumber = list.get(po).getTravelPhone();
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                startActivity(callIntent);
                break;
            case R.id.btn_travel_ydd://已到达
                // A coid of "0" means arrival cannot be confirmed yet, so only a toast is shown;
                // any other value opens the confirmation, whose confirm button sends the order ID
                // and coid to finishOrder.
                if (TextUtils.equals(list.get(po).gettCoid(),"0") ){
                    new ToastUtil(mContext,"请在司机将您送达目的地后再确认！");
                }else{
                    dialog = new SweetAlertDialog(mContext,SweetAlertDialog.WARNING_TYPE);//WARNING_TYPE显示警告类型的对话框
                    dialog.setTitleText("提示")
                            .setContentText("确认后司机将收到您的乘车费用")
                            .setCancelText("取消")
                            .setConfirmText("确认")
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
                                    // The row is looked up in list again when confirm is tapped;
                                    // the numeric order ID is turned into a string, e.g. 42
                                    // becomes "42".
                                    finishOrder(""+list.get(po).getTravelID(),list.get(po).gettCoid());
                                }
                            })
                            .show();
                }
                break;
            case R.id.btn_travel_cancel://取消
                //show dialog
                dialog = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE);//WARNING_TYPE显示警告类型的对话框
                dialog.setTitleText("提示")
                        .setContentText("请积极协调出行时间，请勿线下交易")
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
                                cancelOrder(po);
                            }
                        })
                        .show();


                break;
            case R.id.btn_travel_qzf://去支付
                // Payment opens only when state is exactly 5; the whole bean goes to
                // OrderPayActivity under the "travel" extra.
                if (list.get(po).getState()!= 5 ){
                    new ToastUtil(mContext,"请在上车后支付费用");
                }else{
                    Intent intent = new Intent(mContext, OrderPayActivity.class);
                    intent.putExtra("travel",list.get(po));
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 取消订单
     */
    private void cancelOrder(int po){
        // Numeric ID converted to the string the request needs, e.g. 42 becomes "42".
        String oid = ""+list.get(po).getTravelID();
        LogCat.e("cancelOrder",oid);
        OkHttpUtils.post()
                .url(StringUtil.URL + "api_new_order/cancellation_of_order")
                .addParams("key", StringUtil.KEY)
                .addParams("oid", oid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        if (pDialog == null) {
                            pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#5CC2D0"));
                            pDialog.setTitleText("");
                            pDialog.setCancelable(false);
                            pDialog.show();
                        } else {
                            pDialog.show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Both callbacks dismiss the progress dialog before doing anything else,
                        // so it never stays up after the request ends.
                        if (pDialog != null)
                            pDialog.dismiss();
                        new ToastUtil(mContext, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (pDialog != null)
                            pDialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            // Every parsed code, success or not, shows its own toast and then
                            // reloads through onResume so the list matches the server; only a JSON
                            // parse failure skips the reload.
                            if (code == 200){
                                new ToastUtil(mContext,"订单已取消");
                                onResume();
                            }else if (code ==-2){
                                new ToastUtil(mContext,"该订单已经完成，如存在疑问请申诉");
                                onResume();
                            }else if(code == -102){
                                new ToastUtil(mContext,"操作失败，该订单不存在");
                                onResume();
                            }else {
                                new ToastUtil(mContext,"操作失败："+code);
                                onResume();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 完成订单
     * @param orderId 订单ID
     * @param guanlianId 关联ID
     */
    private void finishOrder(String orderId,String guanlianId){
        // Posts oid and guanlian_id to a separate completion endpoint, using the same
        // progress-dialog handling as cancelOrder.
        OkHttpUtils.post()
                .url(StringUtil.URL+"addition/accomplishs")
                .addParams("key",StringUtil.KEY)
                .addParams("oid",orderId)
                .addParams("guanlian_id",guanlianId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        if (pDialog == null) {
                            pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#5CC2D0"));
                            pDialog.setTitleText("");
                            pDialog.setCancelable(false);
                            pDialog.show();
                        } else {
                            pDialog.show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (pDialog != null)
                            pDialog.dismiss();
                        new ToastUtil(mContext,getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (pDialog != null)
                            pDialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            // Unlike cancelOrder, only code 200 reloads the list; any other code
                            // toasts the code and leaves the list as it is.
                            if (code == 200){
                                new ToastUtil(mContext,"确认成功，司机将收到您的乘车费用");
                                onResume();
                            }else{
                                new ToastUtil(mContext,"确认失败，请前往我的行程重试："+code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
