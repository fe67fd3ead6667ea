/*
 * Drives a passenger order list in which each row shows a stage chosen from its PassengerBean
 * flags: open to grab, confirmed, or paid. getView reads the sure and pay flags to pick which of
 * two button groups is visible and what the buttons say, and records in canClick whether the
 * second button may fire. Both buttons pass taps with the row position to the CallBackPassenger;
 * the first always does, while the second is gated by canClick. A row only changes stage when its
 * bean's flags change and the list is redrawn.
 */
package com.elsaria.mm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.PassengerBean;

import java.util.HashMap;
import java.util.List;

public class PassengerAdapter extends BaseAdapter {

    Context mContext;
    List<PassengerBean> list;
    /**
     * Raw map from position to Boolean; the constructor starts every position at false, and
     * getView sets it to true once the bean there is seen as confirmed or paid, never back to
     * false.
     */
    HashMap canClick;
    CallBackPassenger callBack;

    /**
     * The canClick map is built from the list as it is now, so its keys cover positions 0 to size
     * minus one.
     */
    public PassengerAdapter(Context context, List<PassengerBean> list, CallBackPassenger callBack) {
        this.mContext = context;
        this.list = list;
        this.callBack = callBack;
        canClick = new HashMap();
        for (int i = 0;i < list.size();i++){
            canClick.put(i,false);
        }
    }

    public interface CallBackPassenger{
        void click(View view,int position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.passenger_item, viewGroup, false);
            holder = new ViewHolder();
            holder.tv_passenger_xh = view.findViewById(R.id.tv_passenger_xh);
            holder.tv_passenger_rs = view.findViewById(R.id.tv_passenger_rs);
            holder.tv_passenger_jdm = view.findViewById(R.id.tv_passenger_jdm);
            holder.tv_passenger_sj = view.findViewById(R.id.tv_passenger_sj);
            holder.tv_passenger_pm = view.findViewById(R.id.tv_passenger_pm);
            holder.btn_passenger_jd = view.findViewById(R.id.btn_passenger_jd);
            holder.btn_passenger_wc = view.findViewById(R.id.btn_passenger_wc);

            holder.lljiedan = view.findViewById(R.id.lljiedan);
            holder.llsongda = view.findViewById(R.id.llsongda);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        PassengerBean bean = list.get(position);
        holder.tv_passenger_xh.setText(bean.getpXH());
        holder.tv_passenger_rs.setText(bean.getpRS());
        holder.tv_passenger_jdm.setText(bean.getpJDM());
        holder.tv_passenger_sj.setText(bean.getpSJ());
        holder.tv_passenger_pm.setText(bean.getpPM());

        // Confirmed stage: both groups are shown, the first button becomes "拨打电话" (call) and the
        // second "上车收款" (board and collect payment), and the second button is enabled through
        // canClick.
        if (bean.ispSure()){
            holder.lljiedan.setVisibility(View.VISIBLE);
            holder.llsongda.setVisibility(View.VISIBLE);
            holder.btn_passenger_jd.setText("拨打电话");
            holder.btn_passenger_wc.setText("上车收款");
            holder.btn_passenger_wc.setTextColor(Color.parseColor("#FFFFFF"));
            holder.btn_passenger_wc.setBackgroundResource(R.drawable.button_qiang);
            canClick.put(position,true);
        }else {
            holder.lljiedan.setVisibility(View.VISIBLE);
            holder.btn_passenger_jd.setText("抢单");
            holder.btn_passenger_jd.setBackgroundResource(R.drawable.button_qiang);
            holder.llsongda.setVisibility(View.GONE);
        }

        // Runs after the sure branch, so paid wins: the first group is hidden and the second
        // button reads "已送达" (delivered) on the normal background; a bean with sure and pay both
        // true ends with only that button visible.
        if (bean.isPay()) {
            holder.llsongda.setVisibility(View.VISIBLE);
            holder.btn_passenger_wc.setText("已送达");
            holder.lljiedan.setVisibility(View.GONE);
            holder.btn_passenger_wc.setTextColor(Color.parseColor("#FFFFFF"));
            holder.btn_passenger_wc.setBackgroundResource(R.drawable.button_shape_normal);
            canClick.put(position,true);
        }

        // The first button forwards every tap with no gate, in both the grab and the call stage.
        holder.btn_passenger_jd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.click(view,position);
            }
        });

        holder.btn_passenger_wc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The raw map returns Object, so the value is cast to boolean; taps on a row not
                // yet confirmed or paid stop here.
                if ((boolean) canClick.get(position)) {
                    callBack.click(view,position);
                }
            }
        });

        return view;
    }

    class ViewHolder {
        TextView tv_passenger_xh;
        TextView tv_passenger_rs;
        TextView tv_passenger_jdm;
        TextView tv_passenger_sj;
        TextView tv_passenger_pm;
        Button btn_passenger_jd;
        Button btn_passenger_wc;

        LinearLayout lljiedan;
        LinearLayout llsongda;
    }
}
