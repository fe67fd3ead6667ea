/*
 * Binds CashHistoryBean entries to rows inflated from cash_history_item, copying the bean's title,
 * time, yue and cash values into four text views. Recycled rows reuse a ViewHolder kept in the
 * view's tag, and every row is fully rebound on each call, so nothing from the previous entry
 * survives. The adapter has no selection or click handling and reads the list it was given live.
 */
package com.elsaria.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.CashHistoryBean;

import java.util.List;

public class CashHistoryAdapter extends BaseAdapter {

    List<CashHistoryBean> list;
    Context mContext;

    public CashHistoryAdapter(List<CashHistoryBean> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.cash_history_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_cash_history_title = view.findViewById(R.id.tv_cash_history_title);
            viewHolder.tv_cash_history_time = view.findViewById(R.id.tv_cash_history_time);
            viewHolder.tv_cash_history_yue = view.findViewById(R.id.tv_cash_history_yue);
            viewHolder.tv_cash_history_cash = view.findViewById(R.id.tv_cash_history_cash);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        CashHistoryBean bean = list.get(position);
        viewHolder.tv_cash_history_title.setText(bean.getTitle());
        viewHolder.tv_cash_history_time.setText(bean.getTime());
        // Values go to setText without formatting, so any currency sign or other formatting has to
        // be in the bean already.
        viewHolder.tv_cash_history_yue.setText(bean.getYue());
        viewHolder.tv_cash_history_cash.setText(bean.getCash());

        return view;
    }

    class ViewHolder {
        TextView tv_cash_history_title;
        TextView tv_cash_history_time;
        TextView tv_cash_history_yue;
        TextView tv_cash_history_cash;
    }
}
