/*
 * Lists FPDetailBean entries read-only, one per row from fp_detail_item, with time, start, end and
 * a price prefixed by the yuan sign. It has no callbacks or selection state; each getView call
 * either inflates a row and stores its ViewHolder in the tag or reuses a recycled row's holder,
 * then rebinds all four text views from the bean at that position.
 */
package com.elsaria.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.FPDetailBean;

import java.util.List;

public class FPDetailAdapter extends BaseAdapter {

    List<FPDetailBean> list;
    Context mContext;

    public FPDetailAdapter(List<FPDetailBean> list, Context context) {
        this.list = list;
        this.mContext = context;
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
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fp_detail_item, viewGroup, false);
            holder = new ViewHolder();
            holder.tv_fp_detail_time = view.findViewById(R.id.tv_fp_detail_time);
            holder.tv_fp_detail_start = view.findViewById(R.id.tv_fp_detail_start);
            holder.tv_fp_detail_end = view.findViewById(R.id.tv_fp_detail_end);
            holder.tv_fp_detail_price = view.findViewById(R.id.tv_fp_detail_price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        FPDetailBean bean = list.get(position);
        holder.tv_fp_detail_time.setText(bean.getTime());
        holder.tv_fp_detail_start.setText(bean.getStart());
        holder.tv_fp_detail_end.setText(bean.getEnd());
        // Concatenation makes the price a String, so setText always treats it as text; a price of
        // 12.5 shows as "￥12.5".
        holder.tv_fp_detail_price.setText("￥" + bean.getPrice());
        return view;
    }

    class ViewHolder {
        TextView tv_fp_detail_time;
        TextView tv_fp_detail_start;
        TextView tv_fp_detail_end;
        TextView tv_fp_detail_price;
    }
}
