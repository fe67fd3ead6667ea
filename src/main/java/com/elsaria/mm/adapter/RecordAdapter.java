/*
 * Binds Record entries to record_item rows that show a title, a time and a price. The ViewHolder
 * pattern limits view lookups to the first inflation of each row.
 */
package com.elsaria.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.Record;

import java.util.List;

public class RecordAdapter extends BaseAdapter {

    List<Record> list;
    Context mContext;

    public RecordAdapter(List<Record> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // This returns null, and getItemId returns 0, so item data has to come from the list by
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
        if (view == null) {
            // Rows are inflated against the ListView but not attached, which leaves adding them to
            // the list view itself.
            view = LayoutInflater.from(mContext).inflate(R.layout.record_item, viewGroup, false);
            holder = new ViewHolder();
            holder.tv_record_title = view.findViewById(R.id.tv_record_title);
            holder.tv_record_time = view.findViewById(R.id.tv_record_time);
            holder.tv_record_price = view.findViewById(R.id.tv_record_price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Record bean = list.get(position);
        holder.tv_record_title.setText(bean.getTitle());
        holder.tv_record_time.setText(bean.getTime());
        // The price text is shown as returned, with no currency prefix or formatting.
        holder.tv_record_price.setText(bean.getPrice());
        return view;
    }

    /**
     * Holds the three TextViews of one row so that recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tv_record_title;
        TextView tv_record_time;
        TextView tv_record_price;
    }
}
