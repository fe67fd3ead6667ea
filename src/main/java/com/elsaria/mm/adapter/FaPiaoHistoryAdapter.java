/*
 * Renders FaPiaoHistoryBean records as history rows, showing an ID, a time, a price with the yuan
 * sign and a status label. The bean's integer state is mapped in getView to one of three fixed
 * labels. Rows come from fapiao_history_item and are reused through a ViewHolder in the view tag,
 * with the fields rebound on each call.
 */
package com.elsaria.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.FaPiaoHistoryBean;

import java.util.List;

public class FaPiaoHistoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<FaPiaoHistoryBean> list;

    public FaPiaoHistoryAdapter(Context mContext, List<FaPiaoHistoryBean> list) {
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
            view = LayoutInflater.from(mContext).inflate(R.layout.fapiao_history_item, viewGroup, false);
            viewHolder = new ViewHolder();
            // The title field is bound to the tv_fp_history_oid view and receives the bean's FpID.
            viewHolder.tv_fp_history_title = view.findViewById(R.id.tv_fp_history_oid);
            viewHolder.tv_fp_history_time = view.findViewById(R.id.tv_fp_history_time);
            viewHolder.tv_fp_history_price = view.findViewById(R.id.tv_fp_history_price);
            viewHolder.tv_fp_history_state = view.findViewById(R.id.tv_fp_history_state);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        FaPiaoHistoryBean bean = list.get(position);
        viewHolder.tv_fp_history_title.setText(bean.getFpID());
        viewHolder.tv_fp_history_time.setText(bean.getTime());
        viewHolder.tv_fp_history_price.setText("￥" + bean.getPrice());

        // State 0 shows "审核中" (under review), 1 shows "邮寄中" (being mailed) and 2 shows "已完成"
        // (completed); any other value leaves the label untouched, so a recycled row keeps
        // whatever text it last had.
        switch (bean.getState()){
            case 0:
                viewHolder.tv_fp_history_state.setText("审核中");
                break;
            case 1:
                viewHolder.tv_fp_history_state.setText("邮寄中");
                break;
            case 2:
                viewHolder.tv_fp_history_state.setText("已完成");
                break;
        }

        return view;
    }

    class ViewHolder {
        TextView tv_fp_history_title;
        TextView tv_fp_history_time;
        TextView tv_fp_history_price;
        TextView tv_fp_history_state;
    }
}
