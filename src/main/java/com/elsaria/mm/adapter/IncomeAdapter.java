/*
 * Binds IncomeBean entries to income_item rows that show a date, a time and an amount. Inflated
 * rows are reused through a ViewHolder kept in the view tag.
 */
package com.elsaria.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.IncomeBean;

import java.util.List;

public class IncomeAdapter extends BaseAdapter {

    /**
     * The list is shared with the caller and read on every getCount and getView call, so it should
     * change only together with notifyDataSetChanged.
     */
    List<IncomeBean> list;
    Context mContext;

    public IncomeAdapter(List<IncomeBean> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // No item or id is exposed: getItem is null and getItemId is 0 for every position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // view is null only when no recycled row is available, and then the layout is inflated and
        // its holder stored.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.income_item, viewGroup, false);
            holder = new ViewHolder();
            holder.tv_income_date = view.findViewById(R.id.tv_income_date);
            holder.tv_income_time = view.findViewById(R.id.tv_income_time);
            holder.tv_income_price = view.findViewById(R.id.tv_income_price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        IncomeBean bean = list.get(position);
        holder.tv_income_date.setText(bean.getIncomeDate());
        holder.tv_income_time.setText(bean.getIncomeTime());
        // The amount gets a ￥ prefix with no formatting, e.g. 8.5 shows as "￥8.5".
        holder.tv_income_price.setText("￥" + bean.getIncomePrice());
        return view;
    }

    class ViewHolder {
        TextView tv_income_date;
        TextView tv_income_time;
        TextView tv_income_price;
    }
}
