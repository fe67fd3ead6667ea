/*
 * Binds DiscountBean coupons to discount_item rows, each showing a discount label and an expiry
 * date. Rows are reused through a ViewHolder stored in the row tag.
 */
package com.elsaria.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.DiscountBean;

import java.util.List;

public class DiscountAdapter extends BaseAdapter {

    List<DiscountBean> list;
    Context mContext;

    public DiscountAdapter(Context mContext, List<DiscountBean> list) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem returns null and getItemId returns 0, so selection code has to read the list by
        // position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflating against the parent with attachToRoot false gives the row the ListView's layout
        // params without adding it to the parent.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.discount_item, viewGroup, false);
            holder = new ViewHolder();
            holder.tv_discount_type = view.findViewById(R.id.tv_discount_type);
            holder.tv_discount_time = view.findViewById(R.id.tv_discount_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        DiscountBean bean = list.get(position);
        // the same type mapping OrderPayActivity applies to the chosen coupon
        holder.tv_discount_type.setText(bean.getdType() == 0 ? "95折" : "97折");
        // The expiry text appears after the label exactly as getdTime returns it.
        holder.tv_discount_time.setText("有效期至 " + bean.getdTime());
        return view;
    }

    class ViewHolder {
        TextView tv_discount_type;
        TextView tv_discount_time;
    }
}
