/*
 * Lists the signed-in owner's carpool tasks, lets each one be switched on or off, and lets closed
 * ones be deleted with a long press. onResume reloads the list from the server each time the
 * screen comes forward, rebuilding list and a new TaskAdapter. The adapter calls changeChecked
 * back when a row's switch flips. A successful switch update or delete calls onResume directly to
 * reload, so row positions again match list. The progress dialog pDialog is created once and then
 * shared by the update and delete requests.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elsaria.mm.R;
import com.elsaria.mm.adapter.TaskAdapter;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.bean.TaskBean;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskActivity extends AppCompatActivity implements View.OnClickListener,TaskAdapter.CheckedCallBack,AdapterView.OnItemLongClickListener {
    /**
     * Replaced by a new list on each code-200 load; positions passed in by the adapter and the
     * long-click listener index into it.
     */
    private List<TaskBean> list;
    private TaskAdapter adapter;
    private String userID;
    /**
     * Only a scratch holder: after a load it refers to the last row built.
     */
    private TaskBean taskBean;
    /**
     * dialog is the delete confirmation; pDialog is the progress spinner, created on the first
     * request and reused after that.
     */
    private SweetAlertDialog dialog,pDialog;
    private ListView lv_task_list;
    private TextView tv_hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        // Same stored user id as the other screens, with an empty default when none was saved.
        userID = Shared.getUserID(TaskActivity.this).getString("userID", "");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means a route added in ReleaseActivity shows up on return.
        getTaskList();
    }

    private void getTaskList() {
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "owner/read_renwu")
                .addParams("key",StringUtil.KEY)
                .addParams("user_id",userID)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(TaskActivity.this,getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            //请求成功
                            if (code == 200){
                                // A fresh list is made on each success; when the array is empty,
                                // the previous adapter is simply hidden rather than cleared.
                                list = new ArrayList<>();
                                JSONArray array = object.getJSONArray("data");
                                // An empty array and the -102 code below are handled alike: the
                                // hint is shown and the list is hidden.
                                if (array.length() == 0){
                                    tv_hint.setVisibility(View.VISIBLE);
                                    lv_task_list.setVisibility(View.GONE);
                                }else {
                                    tv_hint.setVisibility(View.GONE);
                                    lv_task_list.setVisibility(View.VISIBLE);
                                    for (int i=0; i<array.length(); i++){
                                        JSONObject obj = array.getJSONObject(i);
                                        //拼车ID
                                        int taskID = obj.getInt("coid");
                                        //任务名称
                                        String taskTitle = "任务"+(i+1);
                                        //方向
                                        String taskWay = obj.getString("fromcity")+"-"+obj.getString("tocity");
                                        //路线
                                        StringBuffer taskDetail = new StringBuffer(obj.getString("formadd"));
                                        //时间
                                        String taskSJ = "车辆出发时间："+obj.getString("starttime");
                                        // A state of 1 replaces the departure time with an all-day
                                        // label.
                                        if (obj.getInt("state") == 1) {
                                            taskSJ = "车辆出发时间：全天";
                                        }
                                        //任务开启状态
                                        boolean isOpen = false;
                                        // A type of 0 marks the task open and any other value
                                        // marks it closed, matching the 0 or 1 that changeChecked
                                        // sends.
                                        if (obj.getInt("type") == 0) {
                                            isOpen = true;
                                        }
                                        //中途停靠
                                        JSONArray arr = obj.getJSONArray("passby");
                                        if (arr.length() > 0) {
                                            for (int j=0; j<arr.length(); j++) {
                                                taskDetail.append("-"+arr.getString(j));
                                            }
                                        }
                                        //终点
                                        taskDetail.append("-"+obj.getString("toadd"));
                                        // The coid becomes the task id that the update and delete
                                        // requests send back.
                                        taskBean = new TaskBean(taskID,taskTitle,taskWay,
                                                taskDetail.toString(),taskSJ,isOpen);
                                        list.add(taskBean);
                                    }
                                    // A new adapter is made on each load with this activity as its
                                    // CheckedCallBack, so switch changes reach changeChecked.
                                    adapter = new TaskAdapter(TaskActivity.this,list,TaskActivity.this);
                                    lv_task_list.setAdapter(adapter);
                                    lv_task_list.setOnItemLongClickListener(TaskActivity.this);

                                }
                            }else if (code == -102){
                                //数据为空
                                tv_hint.setVisibility(View.VISIBLE);
                                lv_task_list.setVisibility(View.GONE);
                            }else {
                                new ToastUtil(TaskActivity.this,"获取任务失败："+code);
                            }

                        } catch (JSONException e) {
                            // A malformed response is only logged; list and the visible rows keep
                            // their previous contents.
                            e.printStackTrace();
                        }

                    }
                });

    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        TextView tv_task_add = (TextView) findViewById(R.id.tv_task_add);
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        lv_task_list = (ListView) findViewById(R.id.lv_task_list);
        iv_back.setOnClickListener(this);
        tv_task_add.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back://返回按钮
                finish();
                break;
            case R.id.tv_task_add://添加线路

                // A flag extra of 1 opens ReleaseActivity to add a route; any other value,
                // including a missing extra, closes this screen instead.
                int flag = getIntent().getIntExtra("flag", 0);
                if (flag == 1) {
                    startActivity(new Intent(TaskActivity.this,ReleaseActivity.class));
                }else {
                    finish();
                }

                break;
        }
    }

    @Override
    public void changeChecked(View v, final boolean isChecked, final int position) {
        switch (v.getId()){
            case R.id.sb_task_open:


                int type = 1;//关闭
                if (isChecked) {
                    type = 0;//开启
                }
                OkHttpUtils
                        .post()
                        .url(StringUtil.URL + "owner/update_order")
                        .addParams("key",StringUtil.KEY)
                        .addParams("coid",list.get(position).getTaskID()+"")
                        .addParams("type",type+"")
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onBefore(Request request) {
                                super.onBefore(request);
                                if (pDialog == null) {
                                    pDialog = new SweetAlertDialog(TaskActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#5CC2D0"));
                                    pDialog.setTitleText("");
                                    pDialog.setCancelable(false);
                                    pDialog.show();
                                } else {
                                    pDialog.show();
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                if (pDialog != null)
                                    pDialog.dismiss();

                                new ToastUtil(TaskActivity.this,getResources().getString(R.string.okhttp_error));
                                // Redraws the rows from the list, which still holds the old state.
                                adapter.notifyDataSetChanged();
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(String response) {
                                if (pDialog != null)
                                    pDialog.dismiss();

                                try {
                                    JSONObject object = new JSONObject(response);
                                    int code = object.getInt("code");
                                    if (code == 200){

                                        if (isChecked){
                                            new ToastUtil(TaskActivity.this,"任务已开启");
                                        }else {
                                            new ToastUtil(TaskActivity.this,"任务已关闭");
                                        }

                                        // Calls onResume to fetch the list again, so rows and list
                                        // reflect the server's new type.
                                        onResume();
                                    }else {
                                        new ToastUtil(TaskActivity.this,"操作失败："+code);
                                        // Like the error path, this redraws rows from the
                                        // unchanged list instead of keeping the flipped switch.
                                        adapter.notifyDataSetChanged();
                                    }


                                } catch (JSONException e) {
                                    // A malformed response is only logged; the spinner has already
                                    // been dismissed and no reload happens.
                                    e.printStackTrace();
                                }
                            }
                        });

                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        dialog = new SweetAlertDialog(TaskActivity.this, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText("提示")
                .setContentText("确定要删除此任务吗")
                .setCancelText("取消")
                .setConfirmText("确定")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();

                        if (list.get(position).isTaskOpen()) {
                            new ToastUtil(TaskActivity.this,"该路线处于开启状态，不能删除");
                        }else {
                            deleteTask(list.get(position).getTaskID());
                        }


                    }
                }).show();

        return true;
    }

    /**
     * Posts the task id. A 200 code reloads through onResume, -2 says the task must be closed
     * first, -102 says it is already gone or does not exist, and other codes are shown with their
     * number.
     */
    private void deleteTask(int coid) {
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "addition/del_owner_task")
                .addParams("key",StringUtil.KEY)
                .addParams("coid",coid+"")
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        if (pDialog == null) {
                            pDialog = new SweetAlertDialog(TaskActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#5CC2D0"));
                            pDialog.setTitleText("");
                            pDialog.setCancelable(false);
                            pDialog.show();
                        } else {
                            pDialog.show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (pDialog != null)
                            pDialog.dismiss();

                        new ToastUtil(TaskActivity.this,getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (pDialog != null)
                            pDialog.dismiss();

                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            if (code == 200){
                                new ToastUtil(TaskActivity.this,"删除成功");
                                onResume();
                            }else if (code == -2){
                                new ToastUtil(TaskActivity.this,"删除失败，请先关闭任务");
                            }else if (code == -102) {
                                new ToastUtil(TaskActivity.this,"该任务已被删除或者不存在");
                            }else {
                                new ToastUtil(TaskActivity.this,"操作失败："+code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }
}
