/*
 * Lists PassCallBean entries with a name and phone, plus a call text view per row that hands taps,
 * with the row position, to the ClickCallBack given at construction. The adapter does not place
 * the call itself; it only forwards the event. Rows come from pass_call_item and are recycled
 * through a ViewHolder stored in the view tag.
 */
package com.elsaria.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.PassCallBean;

import java.util.List;

public class PassCallAdapter extends BaseAdapter {

    private List<PassCallBean> list;
    private Context mContext;
    private ClickCallBack callBack;

    public PassCallAdapter(List<PassCallBean> list, Context mContext,ClickCallBack callBack) {
        this.list = list;
        this.mContext = mContext;
        this.callBack = callBack;
    }

    /**
     * Receives the tapped view and its position, which indexes the same list passed to the
     * constructor.
     */
    public interface ClickCallBack{
        void click(View view,int position);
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.pass_call_item, viewGroup, false);
            holder = new ViewHolder();
            holder.tv_pass_name = view.findViewById(R.id.tv_pass_name);
            holder.tv_pass_phone = view.findViewById(R.id.tv_pass_phone);
            holder.tv_pass_call = view.findViewById(R.id.tv_pass_call);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        PassCallBean bean = list.get(position);
        holder.tv_pass_name.setText(bean.getPassName());
        holder.tv_pass_phone.setText(bean.getPassPhone());

        // A new listener is set on each bind because rows are recycled; capturing the final
        // position ties the tap to the entry now on screen.
        holder.tv_pass_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.click(v,position);
            }
        });

        return view;
    }

    class ViewHolder {
        TextView tv_pass_name;
        TextView tv_pass_phone;
        TextView tv_pass_call;
    }
}
