/*
 * Shows FPBean entries as selectable rows, each with time, start, end, price and a check image
 * that mirrors the bean's check flag. Selection is not handled here: the isCheck value on a bean
 * decides, on each getView, whether the checked or unchecked mipmap is drawn, so a change only
 * shows after the adapter is refreshed. Rows are recycled through a ViewHolder kept in the view
 * tag.
 */
package com.elsaria.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.FPBean;

import java.util.List;

public class FPAdapter extends BaseAdapter {

    Context mContext;
    List<FPBean> list;

    public FPAdapter(Context mContext, List<FPBean> list) {
        this.mContext = mContext;
        this.list = list;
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
            view = LayoutInflater.from(mContext).inflate(R.layout.fapiao_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.iv_fp_check = view.findViewById(R.id.iv_fp_check);
            // The time field is looked up by the tv_fp_sj id, which differs from the field's name.
            viewHolder.tv_fp_time = view.findViewById(R.id.tv_fp_sj);
            viewHolder.tv_fp_start = view.findViewById(R.id.tv_fp_start);
            viewHolder.tv_fp_end = view.findViewById(R.id.tv_fp_end);
            viewHolder.tv_fp_price = view.findViewById(R.id.tv_fp_price);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        FPBean bean = list.get(position);
        viewHolder.tv_fp_time.setText(bean.getTime());
        viewHolder.tv_fp_start.setText(bean.getStart());
        viewHolder.tv_fp_end.setText(bean.getEnd());
        // Price is shown exactly as the bean gives it, with no currency sign, unlike the FP detail
        // rows.
        viewHolder.tv_fp_price.setText(bean.getPrice());

        // Both image branches are needed because a recycled row may still show the previous
        // entry's check state.
        if (bean.isCheck()) {
            viewHolder.iv_fp_check.setImageResource(R.mipmap.cz_checked);
        } else {
            viewHolder.iv_fp_check.setImageResource(R.mipmap.cz_check);
        }

        return view;
    }

    class ViewHolder {
        ImageView iv_fp_check;
        TextView tv_fp_time;
        TextView tv_fp_start;
        TextView tv_fp_end;
        TextView tv_fp_price;
    }
}
