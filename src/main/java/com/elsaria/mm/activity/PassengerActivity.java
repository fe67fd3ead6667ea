/*
 * Lists the passengers attached to one carpool order and lets the driver act on each of them. Each
 * onResume posts to owner_read_order with the coid taken from the intent, then rebuilds list and a
 * new PassengerAdapter from the JSON rows. The adapter reports row button taps to click(), which
 * stores the row's oid in a field and opens a confirm dialog. That dialog then sends one of three
 * requests: order_receiving, confirm_user_is_boarding or order_completion, and all three share the
 * pDialog spinner. Tapping a row opens DialogDetailActivity with that row's data, and the header
 * views open the route and call screens with coid and takesuns.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elsaria.mm.R;
import com.elsaria.mm.adapter.PassengerAdapter;
import com.elsaria.mm.bean.PassengerBean;
import com.elsaria.mm.bean.Shared;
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
 * The three listeners have separate jobs: OnClickListener handles the header views,
 * CallBackPassenger receives the adapter's row button taps, and OnItemClickListener handles taps
 * on a whole row.
 */
public class PassengerActivity extends AppCompatActivity implements View.OnClickListener, PassengerAdapter.CallBackPassenger, AdapterView.OnItemClickListener {
    /**
     * Null until the first response with code 200, then replaced by a fresh list on each such
     * response; positions passed to click() and onItemClick index into it, so it must be the same
     * list the current adapter shows.
     */
    private List<PassengerBean> list;
    private ListView lv_passenger;
    private SweetAlertDialog dialog, pDialog;
    private PassengerAdapter adapter;
    private Button btn_passenger_wc;
    private String userID;
    /**
     * Sent as "coid" by the load and completion requests, but as "guanlian_id" by the accept
     * request.
     */
    private int coid;// 拼车单的ID
    private TextView tv_passenger_hint;
    private PassengerBean bean;
    /**
     * oid and yh_user_id are copied from the tapped row in click(); getPassenger, finishOrder and
     * sureOrder read oid from here instead of taking it as an argument, so click() must run before
     * any of them.
     */
    private String oid, yh_user_id, finishsuns;
    /**
     * takesuns starts as the intent extra and is overwritten by a successful sureOrder response,
     * so the route and call screens always get the latest value.
     */
    private String suns, takesuns, detailAddFrom, detailAddTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger);
        Intent intent = getIntent();
        suns = intent.getStringExtra("suns");
        takesuns = intent.getStringExtra("takesuns");
        finishsuns = intent.getStringExtra("finishsuns");
        // Defaults to 0 when the extra is absent, and that 0 would then be posted as the order id.
        coid = intent.getIntExtra("coid", 0);
        // Empty string when no user id is stored; it is only sent as user_id in the boarding
        // request.
        userID = Shared.getUserID(this).getString("userID", "");
        LogCat.e("suns：", suns);
        LogCat.e("takesuns：", takesuns);
        LogCat.e("finishsuns：", finishsuns);
        LogCat.e("coid：", coid + "");
        // Views are looked up before onResume triggers the first request, because onResponse
        // writes to tv_passenger_hint and lv_passenger.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the passenger list every time the screen
        // returns from the route, call, detail or dialer screens.
        getDetailOrder();
    }

    // 查看乘客接口
    private void getDetailOrder() {
        // Code 200 rebuilds the list, -102 shows the empty hint, and any other code only shows a
        // toast with that code, leaving the current rows on screen.
        OkHttpUtils.post().url(StringUtil.URL + "api_new_order/owner_read_order")
                .addParams("key", StringUtil.KEY)
                .addParams("coid", coid + "")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                new ToastUtil(PassengerActivity.this, PassengerActivity.this.getResources().getString(R.string.okhttp_error));
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                LogCat.e("responseresponse", response);
                try {
                    JSONObject object = new JSONObject(response);
                    LogCat.e("查看乘客接口：", response);
                    int code = object.getInt("code");
                    if (code == 200) {
                        // A new list on every load makes a reload replace the rows instead of
                        // appending to them.
                        list = new ArrayList<>();
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // getInt and getString throw JSONException when a key is missing or
                            // has the wrong type; one bad row jumps straight to the catch, so
                            // nothing is shown and the previous adapter stays in place.
                            int passID = obj.getInt("yh_user_id");
                            int passOrderID = obj.getInt("oid");
                            int isTake = obj.getInt("istake");
                            String pRS = obj.getString("count");
                            String pJDM = obj.getString("from_tocity");
                            String pSJ = obj.getString("starttime");
                            String pPM = obj.getString("foodname");
                            String sendName = obj.getString("uname");
                            String sendPhone = obj.getString("phone");
                            String recName = obj.getString("jieshou_name");
                            String recPhone = obj.getString("jieshou_phone");
                            String pXH = obj.getString("chezhumoney");
                            int state = obj.getInt("chezhustate");
                            String fromAdd = obj.getString("formadd");
                            String toAdd = obj.getString("toadd");
                            String fromLon = obj.getString("from_lon");
                            String fromLat = obj.getString("from_lat");
                            String toLon = obj.getString("to_lon");
                            String toLat = obj.getString("to_lat");
                            String detailFrom = obj.getString("cjfromaddress");
                            String detailTo = obj.getString("cftoaddress");
                            int pPay = obj.getInt("orderstate");
                            boolean pSure = false;// 是否可确认接单
                            boolean isPay = false;// 是否可以完成订单
                            // Example: chezhustate 2 with orderstate 1 gives pSure and isPay both
                            // true; state 5 with orderstate 0 gives pSure true and isPay false;
                            // state 3 gives both false whatever orderstate is. isPay can be true
                            // only when pSure is.
                            if (state == 2 || state == 5) {
                                pSure = true;
                                if (pPay == 1)
                                    isPay = true;
                            }
                            // The price gets a yuan sign here, and onItemClick later passes it on
                            // as "price" in that form.
                            bean = new PassengerBean(passID, passOrderID, isTake, "￥" + pXH, pRS, pJDM, pSJ, pPM, sendName, sendPhone, recName, recPhone, fromAdd, toAdd, detailFrom, detailTo, fromLon, fromLat, toLon, toLat, pSure, isPay);
                            list.add(bean);
                        }
                        tv_passenger_hint.setVisibility(View.GONE);
                        lv_passenger.setVisibility(View.VISIBLE);
                        // The activity is passed as the callback so that row buttons inside the
                        // adapter reach click().
                        adapter = new PassengerAdapter(PassengerActivity.this, list, PassengerActivity.this);
                        lv_passenger.setAdapter(adapter);
                        // The row listener is attached only after a successful load, so
                        // onItemClick never sees a null list.
                        lv_passenger.setOnItemClickListener(PassengerActivity.this);
                    } else if (code == -102) {
                        // -102 is treated as "no passengers": the list is hidden and the hint
                        // shown, but list itself keeps its previous contents.
                        tv_passenger_hint.setVisibility(View.VISIBLE);
                        lv_passenger.setVisibility(View.GONE);
                    } else {
                        new ToastUtil(PassengerActivity.this, "获取可接乘客订单信息失败：" + code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        ImageView iv_back = (ImageView) this.findViewById(R.id.iv_back);// 返回
        lv_passenger = (ListView) this.findViewById(R.id.lv_passenger);// 乘客LV
        tv_passenger_hint = (TextView) this.findViewById(R.id.tv_passenger_hint);// 提示
        iv_back.setOnClickListener(this);
        // Route and call entries are plain views rather than fields, because they only need a
        // click listener.
        findViewById(R.id.tv_passenger_route).setOnClickListener(this);
        findViewById(R.id.tv_passenger_call).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:// 返回
                finish();
                break;
            case R.id.tv_passenger_route:// 路线
                // Uses the current takesuns field, which sureOrder may have replaced since
                // onCreate.
                startActivity(new Intent(this, RoutePlanActivity.class).putExtra("coid", coid).putExtra("takesuns", takesuns));
                break;
            case R.id.tv_passenger_call:// 联系乘客
                startActivity(new Intent(this, PassCallActivity.class).putExtra("coid", coid).putExtra("takesuns", takesuns));
                break;
        }
    }

    @Override
    public void click(View v, final int position) {
        // Stored before the switch so that whichever request the dialog later sends acts on this
        // row.
        oid = list.get(position).getPassOrderID() + "";
        yh_user_id = list.get(position).getPassID() + "";
        btn_passenger_wc = (Button) v.findViewById(R.id.btn_passenger_wc);
        switch (v.getId()) {
            // isPay picks the dialog: when it is true, confirming finishes the order through
            // finishOrder; otherwise confirming reports that the passenger has boarded through
            // getPassenger. Neither request runs without the confirm tap.
            case R.id.btn_passenger_wc:// 完成订单
                if (list.get(position).isPay()) {
                    dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                    dialog.setTitleText("完成订单").setContentText("确认已经将乘客送达目的地").setCancelText("取消").setConfirmText("确认")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                }
                            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            finishOrder();
                        }
                    }).show();
                } else {
                    dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                    dialog.setTitleText("乘客上车").setContentText("确认乘客已上车，提醒他在APP中支付").setCancelText("取消").setConfirmText("确认")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                }
                            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            // getPassenger() closes this screen once the server has answered.
                            getPassenger();
                        }
                    }).show();
                }
                break;
            // When a row is already accepted (pSure), this button only offers to dial; otherwise
            // confirming the dialog sends the accept request for this row.
            case R.id.btn_passenger_jd:// 乘客接单
                Button button = (Button) v.findViewById(R.id.btn_passenger_jd);
                if (list.get(position).ispSure()) {
                    if (list.get(position).getIsTake() == 1) {
                        dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                        // For an isTake value of 1 the dialog shows both sender and recipient. Its
                        // cancel button dials the recipient and its confirm button dials the
                        // sender, so cancel here is an action, not a dismissal.
                        dialog.setTitleText("联系乘客").setContentText("发件人：" + list.get(position).getSendName() + "\n" + "收件人：" + list.get(position).getRecName()).
                                setCancelText("联系收件人").setConfirmText("联系发件人").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                // ACTION_DIAL only opens the dialer with the number filled in and
                                // places no call, so it needs no call permission.
                                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.get(position).getRecPhone()));
                                PassengerActivity.this.startActivity(callIntent);
                            }
                        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.get(position).getSendPhone()));
                                PassengerActivity.this.startActivity(callIntent);
                            }
                        }).show();
                    } else {
                        dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                        // Rows with any other isTake value only offer the sender's number, and
                        // cancel just closes the dialog.
                        dialog.setTitleText("联系乘客").setContentText("联系乘客：" + list.get(position).getSendName()).setCancelText("取消").setConfirmText("确定").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.get(position).getSendPhone()));
                                PassengerActivity.this.startActivity(callIntent);
                            }
                        }).show();
                    }
                } else {
                    dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                    dialog.setTitleText("提示").setContentText("请确保时间路线吻合后在抢单").setCancelText("取消").setConfirmText("确定").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            // position is final so the listener can pass it on; sureOrder uses it
                            // to update the same row after success.
                            sureOrder(position);
                        }
                    }).show();
                }
                break;
        }
    }

    // 乘客上车接口
    private void getPassenger() {
        // Posts the stored user id and the oid chosen in click().
        OkHttpUtils.post().url(StringUtil.URL + "api_new_order/confirm_user_is_boarding")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", userID)
                .addParams("oid", oid)
                .build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // The spinner is created lazily and reused by all three requests;
                // setCancelable(false) keeps it on screen until the callback dismisses it.
                if (pDialog == null) {
                    pDialog = new SweetAlertDialog(PassengerActivity.this, SweetAlertDialog.PROGRESS_TYPE);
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
                // The spinner is dismissed in both onError and onResponse, so a failed request
                // never leaves it showing.
                if (pDialog != null)
                    pDialog.dismiss();
                new ToastUtil(PassengerActivity.this, PassengerActivity.this.getResources().getString(R.string.okhttp_error));
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                if (pDialog != null)
                    pDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    // Both outcomes show a toast with the extra argument 1, and only the text
                    // differs; the screen closes either way.
                    if (code == 200)
                        new ToastUtil(PassengerActivity.this, "发起成功，请提醒用户付款", 1);
                    else
                        new ToastUtil(PassengerActivity.this, "发起失败：" + code + "请提醒用户手动付款", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // finish() sits outside the try, so it runs even when the body is not valid JSON;
                // only onError keeps the screen open.
                finish();
            }
        });
    }

    // 完成订单
    private void finishOrder() {
        // Sends both the passenger order (oid) and the carpool order (coid).
        OkHttpUtils.post().url(StringUtil.URL + "api_new_order/order_completion")
                .addParams("key", StringUtil.KEY)
                .addParams("oid", oid)
                .addParams("coid", coid + "")
                .build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                if (pDialog == null) {
                    pDialog = new SweetAlertDialog(PassengerActivity.this, SweetAlertDialog.PROGRESS_TYPE);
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
                new ToastUtil(PassengerActivity.this, PassengerActivity.this.getResources().getString(R.string.okhttp_error));
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                if (pDialog != null)
                    pDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    // Code 200 closes the screen; -1 or -2 calls onResume, which runs
                    // getDetailOrder again to reload the rows; any other code only shows a toast
                    // and keeps the current rows.
                    if (code == 200) {
                        new ToastUtil(PassengerActivity.this, "操作成功，可在已处理订单中查看");
                        finish();
                    } else if (code == -1 || code == -2) {
                        new ToastUtil(PassengerActivity.this, "订单状态异常");
                        onResume();
                    } else {
                        new ToastUtil(PassengerActivity.this, "操作失败，请重试：" + code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 乘客接单
    private void sureOrder(final int position) {
        // The carpool id goes out under the name guanlian_id, unlike the other requests.
        OkHttpUtils.post().url(StringUtil.URL + "api_new_order/order_receiving")
                .addParams("key", StringUtil.KEY)
                .addParams("guanlian_id", coid + "")
                .addParams("oid", oid)
                .build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                if (pDialog == null) {
                    pDialog = new SweetAlertDialog(PassengerActivity.this, SweetAlertDialog.PROGRESS_TYPE);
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
                new ToastUtil(PassengerActivity.this, PassengerActivity.this.getResources().getString(R.string.okhttp_error));
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    if (code == 200) {
                        // On success the response's data object must contain takesuns, or the
                        // JSONException skips the toast and the row update.
                        JSONObject obj = object.getJSONObject("data");
                        // The returned takesuns replaces the value from the intent; the route and
                        // call screens are opened with it.
                        takesuns = obj.getString("takesuns");
                        new ToastUtil(PassengerActivity.this, "接单成功");
                        // The row is updated locally instead of reloading from the server; isPay
                        // stays false, so the next tap on the finish button opens the boarding
                        // dialog.
                        list.get(position).setpSure(true);
                        adapter.notifyDataSetChanged();
                    } else
                        new ToastUtil(PassengerActivity.this, "该订单已被其他车主接取");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        Intent intent = new Intent(this, DialogDetailActivity.class);
        // Detailed addresses are used only when both are non-empty. Example: detailFrom set but
        // detailTo empty sends formadd and toadd for both, so the pair is never mixed.
        if (!TextUtils.isEmpty(list.get(position).getDetailAddFrom()) && !TextUtils.isEmpty(list.get(position).getDetailAddTo())) {
            intent.putExtra("from", list.get(position).getDetailAddFrom());
            intent.putExtra("to", list.get(position).getDetailAddTo());
        } else {
            intent.putExtra("from", list.get(position).getFromAdd());
            intent.putExtra("to", list.get(position).getToAdd());
        }
        // oid goes as an int, unlike the String field used by the requests; type carries istake.
        intent.putExtra("oid", list.get(position).getPassOrderID());
        intent.putExtra("pSure", list.get(position).ispSure());
        intent.putExtra("isPay", list.get(position).isPay());
        intent.putExtra("fromLat", list.get(position).getFromLat());
        intent.putExtra("fromLon", list.get(position).getFromLon());
        intent.putExtra("toLat", list.get(position).getToLat());
        intent.putExtra("toLon", list.get(position).getToLon());
        intent.putExtra("count", list.get(position).getpRS());
        intent.putExtra("price", list.get(position).getpXH());
        intent.putExtra("type", list.get(position).getIsTake());
        intent.putExtra("coid", coid);
        // The "pm" extra is added only for isTake 1 rows; for other rows it is absent from the
        // intent.
        if (list.get(position).getIsTake() == 1)
            intent.putExtra("pm", list.get(position).getpPM());
        startActivity(intent);
    }
}
