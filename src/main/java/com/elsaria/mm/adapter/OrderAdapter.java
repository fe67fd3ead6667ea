/*
 * Binds OrderBean entries to rows of a layout chosen by the caller, so one adapter serves plain
 * order lists and the do_item layout with confirm and cancel buttons and a red point. The layout
 * id decides, both on inflation and on binding, whether those extra views are looked up and wired.
 * The four-argument constructor also copies each bean's new-state value into a position-keyed map
 * that later drives the red point, and both buttons pass their own view and the row position to
 * the same ClickCallBack, so the receiver can tell them apart by view.
 */
package com.elsaria.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.OrderBean;

import java.util.HashMap;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

    List<OrderBean> list;
    Context mContext;
    /**
     * Layout resource for every row; comparing it with R.layout.do_item is what turns the button
     * and red-point handling on.
     */
    int layoutId;
    ClickCallBack clickCallBack;
    /**
     * Filled only by the four-argument constructor and keyed by list position; it is a copy taken
     * then, so later changes to a bean's new state are not reflected until a new adapter is built.
     */
    HashMap<Integer,Integer> map;

    /**
     * Leaves clickCallBack and map unset, so it fits layouts other than do_item.
     */
    public OrderAdapter(List<OrderBean> list, Context context, int layoutId) {
        this.list = list;
        this.mContext = context;
        this.layoutId = layoutId;
    }

    public OrderAdapter(List<OrderBean> list, Context context, int layoutId, ClickCallBack clickCallBack) {
        this.list = list;
        this.mContext = context;
        this.layoutId = layoutId;
        this.clickCallBack = clickCallBack;
        map = new HashMap<>();
        // Three beans with new states 1, 0, 1 give {0:1, 1:0, 2:1}, so rows 0 and 2 show the red
        // point.
        for (int i = 0;i < list.size();i++){
            map.put(i,list.get(i).getNewState());
        }
    }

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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(layoutId, viewGroup, false);
            holder = new ViewHolder();
            holder.tv_order_title = view.findViewById(R.id.tv_order_title);
            holder.tv_order_way = view.findViewById(R.id.tv_order_way);
            holder.tv_order_sj = view.findViewById(R.id.tv_order_sj);
            holder.tv_order_rs = view.findViewById(R.id.tv_order_rs);

            // These lookups only run for do_item, so for other layouts the holder's button fields
            // stay null and are never touched.
            if (layoutId == R.layout.do_item){
                holder.btn_order_sure = view.findViewById(R.id.btn_order_sure);
                holder.btn_order_cancel = view.findViewById(R.id.btn_order_cancel);

                holder.btn_red_point = view.findViewById(R.id.btn_red_point);
            }

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        OrderBean bean = list.get(position);
        holder.tv_order_title.setText("订单" + (position + 1));
        holder.tv_order_way.setText(bean.getOrderWay());
        holder.tv_order_sj.setText(bean.getOrderSj());
        holder.tv_order_rs.setText(bean.getOrderRs());

        if (layoutId == R.layout.do_item){
            // Listeners are replaced on every bind so a recycled row reports its current position,
            // not the one it was created for.
            holder.btn_order_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickCallBack.click(view,position);
                }
            });

            holder.btn_order_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickCallBack.click(view,position);
                }
            });
        }

        if (layoutId == R.layout.do_item){
            // The Integer from the map is unboxed for the comparison, and only the value 1 shows
            // the point.
            if (map.get(position) == 1) {
                holder.btn_red_point.setVisibility(View.VISIBLE);
            } else {
                // A recycled row may still show the red point of another order.
                holder.btn_red_point.setVisibility(View.GONE);
            }
        }


        return view;
    }

    class ViewHolder {
        TextView tv_order_title;
        TextView tv_order_way;
        TextView tv_order_sj;
        TextView tv_order_rs;
        Button btn_order_sure;
        Button btn_order_cancel;
        Button btn_red_point;

    }
}
