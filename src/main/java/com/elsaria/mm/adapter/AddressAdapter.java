/*
 * Binds a list of AddressBean routes to address_item rows for a ListView, reusing row views
 * through a ViewHolder kept in each view's tag. Each row shows a numbered title, the start and end
 * cities, and the detailed route text.
 */
package com.elsaria.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.AddressBean;

import java.util.List;

public class AddressAdapter extends BaseAdapter {

    /**
     * The list is held by reference, so changes the caller makes appear after
     * notifyDataSetChanged.
     */
    List<AddressBean> list;
    Context mContext;

    public AddressAdapter(List<AddressBean> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // This returns null, and getItemId returns 0 for every row, so click handlers have to
        // index the backing list by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder, so findViewById runs only when a row is
        // first inflated.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.address_item, viewGroup, false);
            holder = new ViewHolder();
            holder.tv_address_title = view.findViewById(R.id.tv_address_title);
            holder.tv_address_way = view.findViewById(R.id.tv_address_way);
            holder.tv_address_detail_way = view.findViewById(R.id.tv_address_detail_way);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        AddressBean bean = list.get(position);
        // the beans' titles are empty, so rows are numbered
        holder.tv_address_title.setText("常用路线" + (position + 1));
        holder.tv_address_way.setText(bean.getAddStartCity() + "-" + bean.getAddEndCity());
        holder.tv_address_detail_way.setText(bean.getAddDetailWay());
        return view;
    }

    class ViewHolder {
        TextView tv_address_title;
        TextView tv_address_way;
        TextView tv_address_detail_way;
    }
}
