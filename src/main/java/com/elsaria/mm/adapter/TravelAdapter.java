/*
 * Renders trip orders as list rows, filling time, start and end from each TravelBean. The status
 * label, driver rows, pay button style and price text are derived from the bean's state code and
 * paid flag. Rows are recycled through a ViewHolder kept in the view tag, so every getView call
 * rewrites the parts it controls. The cancel, pay, call and ydd buttons all report to one CallBack
 * with the row position, leaving the receiver to tell them apart by the clicked view.
 */
package com.elsaria.mm.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.TravelBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelAdapter extends BaseAdapter {
    Context mContext;
    List<TravelBean> list;
    CallBack callBack;
    Map map;

    public TravelAdapter(List<TravelBean> list, Context mContext, CallBack callBack) {
        this.list = list;
        this.mContext = mContext;
        this.callBack = callBack;
        map = new HashMap();
        for (int i = 0; i < list.size(); i++) {
            map.put(i, list.get(i).isJie());
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The view lookups run once per inflated row; reused rows get their holder back from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.travel_item, parent, false);
            holder = new ViewHolder();

            holder.tv_travel_time = convertView.findViewById(R.id.tv_travel_time);
            holder.tv_travel_start = convertView.findViewById(R.id.tv_travel_start);
            holder.tv_travel_end = convertView.findViewById(R.id.tv_travel_end);
            holder.tv_travel_price = convertView.findViewById(R.id.tv_travel_price);
            holder.tv_travel_driver = convertView.findViewById(R.id.tv_travel_driver);
            holder.tv_travel_phone = convertView.findViewById(R.id.tv_travel_phone);
            holder.tv_travel_yjd = convertView.findViewById(R.id.tv_travel_yjd);

            holder.btn_travel_qzf = convertView.findViewById(R.id.btn_travel_qzf);
            holder.btn_travel_ydd = convertView.findViewById(R.id.btn_travel_ydd);
            holder.btn_travel_cancel = convertView.findViewById(R.id.btn_travel_cancel);
            holder.iv_travel_call = convertView.findViewById(R.id.iv_travel_call);

            holder.ll_travel_d_name = convertView.findViewById(R.id.ll_travel_d_name);
            holder.ll_travel_d_phone = convertView.findViewById(R.id.ll_travel_d_phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TravelBean bean = list.get(position);
        holder.tv_travel_time.setText(bean.getTravelTime());
        holder.tv_travel_start.setText(bean.getTravelStart());
        holder.tv_travel_end.setText(bean.getTravelEnd());

        // Only states 0, 2 and 5 are handled. For any other value no branch runs, so the status
        // label, driver rows and pay button keep whatever the recycled row last showed.
        switch (bean.getState()) {
            case 0:
                // In this waiting state the driver name and phone rows are hidden and the pay
                // button gets the grey background.
                holder.tv_travel_yjd.setText("正在通知顺路车主....");
                holder.tv_travel_yjd.setTextColor(ContextCompat.getColor(mContext, R.color.textcolor));
                holder.ll_travel_d_name.setVisibility(View.GONE);
                holder.ll_travel_d_phone.setVisibility(View.GONE);
                holder.btn_travel_qzf.setBackgroundResource(R.drawable.button_shape_hui);
                holder.btn_travel_qzf.setClickable(false);
                break;
            // States 2 and 5 fill the driver rows the same way: the car goes on the name row, and
            // the phone row gets driver and phone joined by a dash, e.g. driver "A" and phone
            // "123" give "A-123". The two states differ only in the pay button, which is grey here
            // and uses the normal background in state 5.
            case 2:
                holder.tv_travel_yjd.setText("已接单");
                holder.ll_travel_d_name.setVisibility(View.VISIBLE);
                holder.ll_travel_d_phone.setVisibility(View.VISIBLE);
                holder.tv_travel_driver.setText(bean.gettCar());
                holder.tv_travel_phone.setText(bean.getTravelDriver() + "-" + bean.getTravelPhone());
                holder.btn_travel_qzf.setBackgroundResource(R.drawable.button_shape_hui);
                holder.btn_travel_qzf.setClickable(false);
                break;
            case 5:
                holder.tv_travel_yjd.setText("已接单");
                holder.ll_travel_d_name.setVisibility(View.VISIBLE);
                holder.ll_travel_d_phone.setVisibility(View.VISIBLE);
                holder.tv_travel_driver.setText(bean.gettCar());
                holder.tv_travel_phone.setText(bean.getTravelDriver() + "-" + bean.getTravelPhone());
                holder.btn_travel_qzf.setBackgroundResource(R.drawable.button_shape_normal);
                holder.btn_travel_qzf.setClickable(true);
                break;

        }
        // This runs after the switch, so a paid order hides the pay button whatever its state. A
        // paid order shows the real price with the ￥ sign prefixed; an unpaid one shows the
        // getTravelPrice text unchanged.
        if (bean.isPay()) {
            holder.btn_travel_qzf.setVisibility(View.GONE);
            holder.tv_travel_price.setText("￥" + bean.getTravelPriceReal());
        } else {
            holder.btn_travel_qzf.setVisibility(View.VISIBLE);
            holder.tv_travel_price.setText(bean.getTravelPrice());
        }

        // All four listeners are reattached on every bind, so the captured position always matches
        // the row's current item.
        holder.btn_travel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.click(v, position);
            }
        });
        holder.btn_travel_qzf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.click(v, position);
            }
        });
        holder.iv_travel_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.click(v, position);
            }
        });
        holder.btn_travel_ydd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.click(v, position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tv_travel_time, tv_travel_start, tv_travel_end, tv_travel_price, tv_travel_driver, tv_travel_phone, tv_travel_yjd;
        Button btn_travel_cancel, btn_travel_qzf, btn_travel_ydd;
        ImageView iv_travel_call;
        LinearLayout ll_travel_d_name, ll_travel_d_phone;
    }

    /**
     * Gets the clicked view and its row position; the same method serves every button in the row.
     */
    public interface CallBack {
        void click(View v, int postion);
    }
}
