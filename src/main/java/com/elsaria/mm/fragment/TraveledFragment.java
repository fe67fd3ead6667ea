/*
 * Shows the user's completed trips. On every resume it posts the stored user ID with type 2 to the
 * same order-list endpoint that TravelFragment uses, builds TraveledBean rows and binds them
 * through a TraveledAdapter, whose row buttons call click. Rating opens RatedActivity with the
 * order ID. Appeal either toasts the outcome of an existing appeal or opens FeedbackActivity with
 * the order and father IDs. The list field is replaced on each successful load, and click looks up
 * rows in it by position.
 */
package com.elsaria.mm.fragment;

import android.annotation.SuppressLint;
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

import com.elsaria.mm.R;
import com.elsaria.mm.activity.FeedbackActivity;
import com.elsaria.mm.activity.RatedActivity;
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

/**
 * 已完成行程的Fragment
 */

@SuppressLint("ValidFragment")
public class TraveledFragment extends Fragment implements TraveledAdapter.CallBack {
    private View view;
    private ListView lv_traveled;
    private TextView tv_traveled_hint;

    /**
     * Rebuilt as a new list on every code 200 response and null until the first one; click reads
     * rows from it by position.
     */
    private List<TraveledBean> list;
    private TraveledBean bean;
    private TraveledAdapter adapter;
    private Context mContext;
    private String userID;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_traveled, container, false);
        initView();
        mContext = getActivity();
        // Empty string when no user ID is stored; the value is still sent as user_id.
        userID = Shared.getUserID(mContext).getString("userID","");
        return view;
    }

    private void initView() {
        tv_traveled_hint = view.findViewById(R.id.tv_traveled_hint);
        lv_traveled = view.findViewById(R.id.lv_traveled);
    }

    public TraveledFragment() {
    }

    /**
     * The pid argument is ignored; the system re-creates this fragment through the empty
     * constructor.
     */
    public TraveledFragment(int pid) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows rating or appeal changes made in the opened activities
        // once the user comes back.
        getTraveled();
    }

    private void getTraveled(){
        OkHttpUtils.post()
                .url(StringUtil.URL + "api_new_order/user_read_order")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", userID)//用户ID
                .addParams("type","2")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(mContext,mContext.getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            // Same handling as the in-progress list: 200 shows the list, -102
                            // shows the empty hint, other codes toast, and a JSONException only
                            // prints and leaves the adapter unchanged.
                            if (code == 200){
                                tv_traveled_hint.setVisibility(View.GONE);
                                lv_traveled.setVisibility(View.VISIBLE);
                                JSONArray array = object.getJSONArray("data");
                                list = new ArrayList<>();
                                for (int i = 0; i < array.length();i++){
                                    JSONObject obj = array.getJSONObject(i);
                                    int tID = obj.getInt("oid");
                                    String fid = obj.getString("fatherid");
                                    String tTime = obj.getString("starttime");
                                    String tStart = obj.getString("formadd");
                                    String tEnd = obj.getString("toadd");
                                    // Shown price uses paymoney with a yuan sign, e.g. "18"
                                    // becomes "￥18", rather than the total price the in-progress
                                    // list shows.
                                    String tPrice = "￥"+obj.getString("paymoney");
                                    int state = obj.getInt("chezhustate");
                                    int ssState = obj.getInt("shensu_state");
                                    boolean isRated = false;//是否已评价
                                    // pjstate 1 marks the trip as rated and any other value as
                                    // unrated; a missing pjstate throws and aborts the whole load.
                                    if (obj.getInt("pjstate") == 1){
                                        isRated = true;
                                    }

                                    bean = new TraveledBean(tID,fid,tTime,tStart,tEnd,tPrice,isRated,ssState,state);
                                    list.add(bean);
                                }
                                adapter = new TraveledAdapter(list,mContext,TraveledFragment.this);
                                lv_traveled.setAdapter(adapter);
                            }else if (code == -102){
                                tv_traveled_hint.setVisibility(View.VISIBLE);
                                lv_traveled.setVisibility(View.GONE);
                            }else{
                                new ToastUtil(mContext,"请求失败："+code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void click(View v, final int po) {
        if (v.getId() == R.id.btn_xing_done_pj){//评价
            Intent intent = new Intent(mContext, RatedActivity.class);
            // The rate branch passes the ID exactly as getTraveledID returns it, while the appeal
            // branch first converts it to a String.
            intent.putExtra("oid",list.get(po).getTraveledID());//订单ID
            startActivity(intent);
        }else if (v.getId() == R.id.btn_xing_done_ss){//申诉
            int state = list.get(po).getState();
            // States 4, 6 and 7 only toast the appeal status: in progress, refunded to balance, or
            // no problem found. Any other state starts a new appeal.
            switch (state){
                case 4:
                    new ToastUtil(mContext,"该订单正在申诉中，请耐心等待");//申诉中
                    break;
                case 6:
                    new ToastUtil(mContext,"申诉完成，该订单金额已退还至您的余额");//申诉结束
                    break;
                case 7:
                    new ToastUtil(mContext,"经核实该订单未存在问题，如仍有疑问请联系客服");//申诉无误
                    break;
                default://发起申诉
                    String oid = ""+list.get(po).getTraveledID();
                    String fatherID = list.get(po).getFatherID();
                    Intent mIntent = new Intent(mContext, FeedbackActivity.class);
                    // isHelp is always true here and travels with the oid and fatherID extras to
                    // FeedbackActivity.
                    mIntent.putExtra("isHelp",true);
                    mIntent.putExtra("oid",oid);
                    mIntent.putExtra("fatherID",fatherID);
                    startActivity(mIntent);
                    break;
            }
        }
    }
}
