/*
 * Renders finished trips as list rows showing time, start, end and price. Each row also has a
 * rating button and a complaint button whose visibility and label come from its TraveledBean. Rows
 * reuse a ViewHolder stored in the view tag. Clicks on either button go to the CallBack given to
 * the three-argument constructor, along with the row position.
 */
package com.elsaria.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.TraveledBean;

import java.util.List;

public class TraveledAdapter extends BaseAdapter {
    List<TraveledBean> list;
    Context mContext;
    CallBack callBack;

    /**
     * Sets no CallBack, although the rating and complaint button listeners call through callBack
     * when clicked.
     */
    public TraveledAdapter(List<TraveledBean> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    public TraveledAdapter(List<TraveledBean> list, Context mContext, CallBack callBack) {
        this.list = list;
        this.mContext = mContext;
        this.callBack = callBack;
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

        // New rows are inflated and their views looked up once; a recycled row returns its holder
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.traveled_item, parent, false);
            holder.tv_xing_done_time = convertView.findViewById(R.id.tv_xing_done_sj);
            holder.tv_xing_done_start = convertView.findViewById(R.id.tv_xing_done_start);
            holder.tv_xing_done_end = convertView.findViewById(R.id.tv_xing_done_end);
            holder.tv_xing_done_price = convertView.findViewById(R.id.tv_xing_done_price);
            holder.btn_xing_done_pj = convertView.findViewById(R.id.btn_xing_done_pj);
            holder.btn_xing_done_ss = convertView.findViewById(R.id.btn_xing_done_ss);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TraveledBean bean = list.get(position);
        holder.tv_xing_done_time.setText(bean.getTraveledTime());
        holder.tv_xing_done_start.setText(bean.getTraveledStart());
        holder.tv_xing_done_end.setText(bean.getTraveledEnd());
        holder.tv_xing_done_price.setText(bean.getTraveledPrice());

        // A rated trip hides the rating button; an unrated one shows it and gets a fresh listener
        // for this position.
        if (bean.isRated()) {
            holder.btn_xing_done_pj.setVisibility(View.GONE);
        } else {
            holder.btn_xing_done_pj.setVisibility(View.VISIBLE);
            holder.btn_xing_done_pj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.click(v, position);
                }
            });
        }

        // The complaint button appears only when getSsState() is 1; any other value hides it.
        if (bean.getSsState() == 1) {
            holder.btn_xing_done_ss.setVisibility(View.VISIBLE);
            // This default label is replaced next for states 4, 6 and 7. For example, state 6 ends
            // with the completed label, while state 5 keeps this default.
            holder.btn_xing_done_ss.setText("点击申诉");
            holder.btn_xing_done_ss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.click(v, position);
                }
            });
            if (bean.getState() == 4) {
                holder.btn_xing_done_ss.setText("申诉中");
            } else if (bean.getState() == 6 || bean.getState() == 7) {
                holder.btn_xing_done_ss.setText("申诉完成");
            }
        } else {
            holder.btn_xing_done_ss.setVisibility(View.GONE);
        }


        return convertView;
    }

    class ViewHolder {
        TextView tv_xing_done_time;
        TextView tv_xing_done_start;
        TextView tv_xing_done_end;
        TextView tv_xing_done_price;
        Button btn_xing_done_pj;
        Button btn_xing_done_ss;
    }

    /**
     * Gets the clicked view and the row position; the same method serves both buttons.
     */
    public interface CallBack {
        void click(View v, int postion);
    }
}
