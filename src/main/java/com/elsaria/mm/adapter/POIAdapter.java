/*
 * Shows POIBean entries as rows from poi_item, each with a title and a snippet. Rows are recycled
 * with a ViewHolder held in the view tag.
 */
package com.elsaria.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.POIBean;

import java.util.List;

public class POIAdapter extends BaseAdapter {

    /**
     * The list is kept by reference and read on every getCount and getView call, so callers should
     * call notifyDataSetChanged after editing it.
     */
    List<POIBean> list;
    Context mContext;

    public POIAdapter(Context mContext, List<POIBean> list) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem is always null and getItemId always 0, so item clicks must use the position to
        // index the list.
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
            view = LayoutInflater.from(mContext).inflate(R.layout.poi_item, viewGroup, false);
            holder = new ViewHolder();
            holder.tv_poi_title = view.findViewById(R.id.tv_poi_title);
            holder.tv_poi_snippet = view.findViewById(R.id.tv_poi_snippet);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A position past the end of the list throws IndexOutOfBoundsException here.
        POIBean bean = list.get(position);
        holder.tv_poi_title.setText(bean.getTitle());
        holder.tv_poi_snippet.setText(bean.getSnippet());
        return view;
    }

    class ViewHolder {
        TextView tv_poi_title;
        TextView tv_poi_snippet;
    }
}
