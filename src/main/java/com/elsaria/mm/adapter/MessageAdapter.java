/*
 * Binds MessageBean items to message_item rows, each with a title and a content line. Rows are
 * recycled with their ViewHolder stored in the view tag.
 */
package com.elsaria.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.MessageBean;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    List<MessageBean> list;
    Context mContext;

    public MessageAdapter(List<MessageBean> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // The row count follows the list size at call time, so an empty list shows no rows.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // This returns null and getItemId returns 0, so callers read message data straight from
        // their own list by position.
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
            view = LayoutInflater.from(mContext).inflate(R.layout.message_item, viewGroup, false);
            holder = new ViewHolder();
            holder.tv_message_title = view.findViewById(R.id.tv_message_title);
            holder.tv_message_content = view.findViewById(R.id.tv_message_content);
            view.setTag(holder);
        } else {
            // A passed-in convertView is taken to be one of this adapter's rows, because its tag
            // is cast straight to ViewHolder.
            holder = (ViewHolder) view.getTag();
        }

        MessageBean bean = list.get(position);
        holder.tv_message_title.setText(bean.getMsgTitle());
        holder.tv_message_content.setText(bean.getMsgContent());
        return view;
    }

    class ViewHolder {
        TextView tv_message_title;
        TextView tv_message_content;
    }
}
