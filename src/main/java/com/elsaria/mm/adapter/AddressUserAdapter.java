/*
 * Renders a list of AddressUserBean entries as rows of an AdapterView such as a ListView,
 * numbering each row by position and showing the bean's place. Rows are inflated once and then
 * recycled through a ViewHolder stored in the view's tag, so getView rebinds every field on each
 * call. Deleting is delegated: when a bean is in edit mode its delete button is shown and passes
 * clicks, with the row position, to the CallBack given at construction.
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
import com.elsaria.mm.bean.AddressUserBean;

import java.util.List;

public class AddressUserAdapter extends BaseAdapter {

    /**
     * Held by reference, so changes the caller makes to this list appear after
     * notifyDataSetChanged; getCount and getView read it directly.
     */
    List<AddressUserBean> list;
    Context mContext;
    CallBack callBack;

    public AddressUserAdapter(List<AddressUserBean> list, Context context,CallBack callBack) {
        this.list = list;
        this.mContext = context;
        this.callBack = callBack;
    }


    /**
     * Implemented by the owner to react to a delete-button press; the position indexes the same
     * list passed to the constructor.
     */
    public interface CallBack{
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
        if (view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.address_user_item,viewGroup,false);
            holder = new ViewHolder();
            holder.tv_address_user_title = view.findViewById(R.id.tv_address_user_title);
            holder.tv_address_user_location = view.findViewById(R.id.tv_address_user_location);
            holder.btn_address_user_del = view.findViewById(R.id.btn_address_user_del);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        AddressUserBean bean = list.get(position);
        // The title comes from the position, not the bean: index 0 shows "常用地址1", so titles
        // renumber when an entry is removed.
        holder.tv_address_user_title.setText("常用地址" + (position + 1));
        holder.tv_address_user_location.setText(bean.getPlace());

        // Visibility is set in both branches because a recycled row may come from an entry that
        // was in edit mode.
        if (bean.isEdit()) {
            holder.btn_address_user_del.setVisibility(View.VISIBLE);
            holder.btn_address_user_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callBack.click(view,position);
                }
            });
        }else {
            holder.btn_address_user_del.setVisibility(View.GONE);
        }

        return view;
    }

    class ViewHolder{
        TextView tv_address_user_title;
        TextView tv_address_user_location;
        Button btn_address_user_del;
    }
}
