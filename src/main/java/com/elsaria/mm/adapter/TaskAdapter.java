/*
 * Shows a list of TaskBean rows, each with four text fields and an on/off switch, and passes user
 * toggles of the switch to a CheckedCallBack along with the row position. The constructor records
 * every task's open flag in a map keyed by position. getView binds a new or recycled row, sets the
 * switch from the bean, and installs a listener that checks that record, so only changes away from
 * the starting state reach the callback.
 */
package com.elsaria.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.TaskBean;
import com.suke.widget.SwitchButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskAdapter extends BaseAdapter {
    Context mContext;
    List<TaskBean> list;
    /**
     * Maps each position to the task's open flag as it was when the adapter was built. It is
     * filled only in the constructor, so later edits to the list or its beans do not change it.
     */
    Map map = new HashMap();
    CheckedCallBack checkedCallBack;

    public TaskAdapter(Context mContext, List<TaskBean> list, TaskAdapter.CheckedCallBack checkedCallBack) {
        this.mContext = mContext;
        this.list = list;
        this.checkedCallBack = checkedCallBack;
        for (int i = 0; i < list.size(); i++) {
            map.put(i, list.get(i).isTaskOpen());
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // No bean is handed out here, so the row position passed to the callback is the caller's
        // only way back to the item.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflation and view lookups happen only for a new row; a recycled row carries its
        // ViewHolder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.task_item, parent,false);
            holder = new ViewHolder();
            holder.tv_task_title = convertView.findViewById(R.id.tv_task_title);
            holder.tv_task_way = convertView.findViewById(R.id.tv_task_way);
            holder.tv_task_detail_way = convertView.findViewById(R.id.tv_task_detail_way);
            holder.tv_task_sj = convertView.findViewById(R.id.tv_task_sj);
            holder.sb_task_open = convertView.findViewById(R.id.sb_task_open);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TaskBean taskBean = list.get(position);
        holder.tv_task_title.setText(taskBean.getTaskTitle());
        holder.tv_task_way.setText(taskBean.getTaskWay());
        holder.tv_task_detail_way.setText(taskBean.getTaskDetailWay());
        holder.tv_task_sj.setText(taskBean.getTaskSj());
        // The recycled row's old listener, tied to its earlier position, is cleared before the
        // state is set, so it cannot report this change.
        holder.sb_task_open.setOnCheckedChangeListener(null);
        holder.sb_task_open.setChecked(taskBean.isTaskOpen());
        holder.sb_task_open.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // only report changes away from the state the list was created with
                boolean openAtStart = (Boolean) map.get(position);
                // Example: a task that started open (true) and is switched off reports false.
                // Switching it back on matches the recorded state and is not reported, so the
                // callback sees only departures from the starting state.
                if (openAtStart != isChecked) {
                    checkedCallBack.changeChecked(view, isChecked, position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tv_task_title;
        TextView tv_task_way;
        TextView tv_task_detail_way;
        TextView tv_task_sj;
        SwitchButton sb_task_open;
    }

    /**
     * Receives the switch view, its new state and the row position.
     */
    public interface CheckedCallBack {
        void changeChecked(View view, boolean open, int position);
    }
}
