/*
 * Collects a trip task's route, departure and end hour, passenger count and two on/off flags, then
 * posts the task to the server. Route data arrives in onActivityResult, either from a route-detail
 * screen (request 10) or as a saved route (result 30). Those results fill the city, place,
 * coordinate and waypoint fields that postTask later sends. The release button checks the inputs,
 * sets startTimeParam and calls postTask. A 200 reply opens a confirmation screen with request 1,
 * and a result of 1 from it closes this activity.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.elsaria.mm.R;
import com.elsaria.mm.bean.AddressBean;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.LogCat;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseActivity extends AppCompatActivity implements View.OnClickListener,GeocodeSearch.OnGeocodeSearchListener {
    private TextView tv_fb_way, tv_fb_detail_way, tv_release_start_time, tv_release_end_time;
    private SwitchButton sb_release_take, sb_release_jiedan;
    private EditText et_release_rs;
    /**
     * city holds the names filled by chooseCity and is used for both the first and third picker
     * wheels; line holds the single separator shown in the middle wheel.
     */
    private ArrayList<String> city = new ArrayList<>();
    private ArrayList<String> line = new ArrayList<>();
    /**
     * startTimeParam is the starttime sent to the server: "0" when jiedan is 1, otherwise the
     * start-time label text, e.g. "08:00".
     */
    private String time,startCity,endCity,startPlace,endPlace,middle,startLng,startLat,endLng,endLat,startTimeParam,userID;
    private SweetAlertDialog pDialog;
    /**
     * Both are 0/1 flags sent as "istake" and "state"; isTake is read from its switch only at
     * submit time, while jiedan follows its switch live through the listener set in initView.
     */
    private int isTake = 0, jiedan = 0;
    /**
     * Accumulates each non-empty waypoint string prefixed with "-", e.g. middle1 "B,113.2,23.1"
     * gives "-B,113.2,23.1"; its final text becomes middle and is sent as tjdjw.
     */
    private StringBuffer allPlace;
    /**
     * Stays null until a start hour is picked; submit validation and the end-hour check both
     * depend on it.
     */
    private Date startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release);
        // Falls back to "" when no user ID has been stored.
        userID=Shared.getUserID(this).getString("userID","");
        initView();
    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        ImageView iv_fb_common = (ImageView) findViewById(R.id.iv_fb_common);
        tv_fb_way = (TextView) findViewById(R.id.tv_fb_way);
        tv_fb_detail_way = (TextView) findViewById(R.id.tv_fb_detail_way);
        tv_release_start_time = (TextView) findViewById(R.id.tv_release_start_time);
        tv_release_end_time = (TextView) findViewById(R.id.tv_release_end_time);
        sb_release_take = (SwitchButton) findViewById(R.id.sb_release_take);
        sb_release_jiedan = (SwitchButton) findViewById(R.id.sb_release_jiedan);
        et_release_rs = (EditText) findViewById(R.id.et_release_rs);
        Button btn_release = (Button) findViewById(R.id.btn_release);

        tv_release_start_time.setClickable(false);
        // Keeping jiedan in step with the switch lets the start-time click and the release button
        // see the current state without reading the switch again.
        sb_release_jiedan.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    jiedan = 1;
                } else {
                    jiedan = 0;
                }
            }
        });

        tv_release_start_time.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_fb_common.setOnClickListener(this);
        tv_fb_way.setOnClickListener(this);
        tv_fb_detail_way.setOnClickListener(this);
        tv_release_end_time.setOnClickListener(this);
        btn_release.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_fb_way://选择起始地点
            // Both route labels open the same route-detail screen; request code 10 is matched in
            // onActivityResult to read the chosen points.
            case R.id.tv_fb_detail_way:
                startActivityForResult(new Intent(this, CarDetailWayActivity.class), 10);
                break;
            case R.id.iv_fb_common://常用路线
                // The saved-route result is recognised in onActivityResult by result code 30
                // alone, whatever request code is used here.
                startActivityForResult(new Intent(this, AddressActivity.class).putExtra("isShow", true), 30);
                break;
            case R.id.tv_release_start_time://选择出发时间
                // The start-hour picker opens only when jiedan is 0, because with jiedan 1 the
                // start time is sent as "0" instead.
                if (jiedan == 0) {
                    checkTime(tv_release_start_time);
                }
                break;
            case R.id.tv_release_end_time://选择结束时间
                checkTime(tv_release_end_time);
                break;
            case R.id.btn_release://发布任务
                if (sb_release_take.isChecked()) {
                    isTake = 1;
                } else {
                    isTake = 0;
                }
                // Only the start city and the count are checked here; the other route fields are
                // sent as they stand.
                if (TextUtils.isEmpty(startCity) || TextUtils.isEmpty(et_release_rs.getText().toString())) {
                    new ToastUtil(this, "请填写完整后提交");
                    break;
                }
                if (jiedan==1) {
                    //抢单直接为0
                    startTimeParam="0";
                    postTask();
                } else {
                    //非抢单必须填写开始时间
                    if (startTime == null) {
                        new ToastUtil(this, "请填写完整后提交");
                        break;
                    }
                    startTimeParam=tv_release_start_time.getText().toString();
                    postTask();
                }
                break;
        }
    }

    /**
     * Sends every collected field as a form parameter, so startTimeParam, the route fields and the
     * flags must already be set by onClick before this is called.
     */
    private void postTask() {
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "api_new_order/release_a_task_two")
                .addParams("key", StringUtil.KEY)
                .addParams("fromcity", startCity)
                .addParams("formadd", startPlace)
                .addParams("tocity", endCity)
                .addParams("toadd", endPlace)
                .addParams("starttime", startTimeParam)
                .addParams("allcount", et_release_rs.getText().toString())
                .addParams("istake", "" + isTake)
                .addParams("user_id", userID)
                .addParams("fromlon", startLng)
                .addParams("fromlat", startLat)
                .addParams("tolon", endLng)
                .addParams("tolat",endLat)
                .addParams("tjdjw",middle)
                .addParams("state", "" + jiedan)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        // The progress dialog is created on the first request and reused
                        // afterwards; it cannot be cancelled, so it stays up until onError or
                        // onResponse dismisses it.
                        super.onBefore(request);
                        // 加载dialog
                        if (pDialog == null) {
                            pDialog = new SweetAlertDialog(ReleaseActivity.this, SweetAlertDialog.PROGRESS_TYPE);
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
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        new ToastUtil(ReleaseActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        // Dismissing before parsing closes the dialog even when the body is not
                        // valid JSON.
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            // On 200 the confirmation screen is opened with request 1, and a
                            // result of 1 from it finishes this activity in onActivityResult; -202
                            // is reported as an existing task, and any other code is shown in the
                            // toast.
                            if (code == 200) {
                                //dialog提示
                                Intent intent = new Intent(ReleaseActivity.this, DialogTaskActivity.class);
                                startActivityForResult(intent, 1);
                            } else if (code == -202) {
                                new ToastUtil(ReleaseActivity.this, "发布失败，任务已存在");
                            } else {
                                new ToastUtil(ReleaseActivity.this, "发布失败：" + code);
                            }
                        } catch (JSONException e) {
                            // A body that cannot be parsed only prints the stack trace; the user
                            // sees no message.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fetches city names and appends them to city without clearing it first, then resets line to a
     * single " - " entry and opens the three-wheel picker; a code other than 200 does nothing.
     */
    private void chooseCity() {
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "order/selcity")
                .addParams("key", StringUtil.KEY)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(ReleaseActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            if (code == 200) {
                                JSONArray array = object.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    city.add(obj.getString("name"));
                                }
                                line.clear();
                                line.add(0, " - ");
                                initNoLinkOptionsPicker();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three checks are independent ifs, so each result is handled by whichever branch its
        // request and result codes match.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }
        if (requestCode == 10 && resultCode == 10 && data != null) {
            // The start and end extras are comma-separated, with the place name at index 0,
            // longitude at 1 and latitude at 2, e.g. "A,113.1,23.2" gives startPlace "A", startLng
            // "113.1", startLat "23.2"; each needs at least three parts or the indexing below
            // throws.
            String[] start=data.getStringExtra("start").split(",");
            String[] end=data.getStringExtra("end").split(",");
            startCity = data.getStringExtra("startCity");
            endCity = data.getStringExtra("endCity");
            tv_fb_way.setText(startCity + "-" + endCity);
            String m1=data.getStringExtra("middle1");
            String m2=data.getStringExtra("middle2");
            String m3=data.getStringExtra("middle3");
            // Builds the route label from the start name, each non-empty waypoint's name and the
            // end name joined by "-", e.g. start "A", middle1 "B,…", end "C" gives "A-B-C".
            StringBuffer stringBuffer=new StringBuffer(start[0]);
            allPlace=new StringBuffer("");

            // A null or empty waypoint extra is skipped, so a route without waypoints leaves
            // allPlace, and therefore middle, as "".
            if(!TextUtils.isEmpty(m1)){
                String[] middle1=m1.split(",");
                stringBuffer.append("-"+middle1[0]);
                allPlace.append("-"+m1);
            }
            if (!TextUtils.isEmpty(m2)){
                String[] middle2=m2.split(",");
                stringBuffer.append("-"+middle2[0]);
                allPlace.append("-"+m2);
            }
            if(!TextUtils.isEmpty(m3)){
                String[] middle3=m3.split(",");
                stringBuffer.append("-"+middle3[0]);
                allPlace.append("-"+m3);
            }
            stringBuffer.append("-"+end[0]);
            tv_fb_detail_way.setText(stringBuffer.toString());
            startPlace=start[0];
            endPlace=end[0];
            startLng=start[1];
            startLat=start[2];
            endLat=end[2];
            endLng=end[1];
            middle=allPlace.toString();
        }

        //把上次发布的数据带过来
        if(resultCode==30&&data!=null) {
            AddressBean bean= (AddressBean) data.getSerializableExtra("bean");
            startCity=bean.getAddStartCity();
            startPlace = bean.getAddStartPlace();
            endCity = bean.getAddEndCity();
            endPlace = bean.getAddEndPlace();
            startLat = bean.getAddStartLng();
            startLng = bean.getAddStartLat();
            endLng = bean.getAddEndLat();
            endLat= bean.getAddEndLng();
            middle = bean.getAddMiddlePoint();
            tv_fb_way.setText(bean.getAddStartCity()+"-"+bean.getAddEndCity());
            tv_fb_detail_way.setText(bean.getAddDetailWay());
        }

    }

    /**
     * The three wheels are unlinked, so any start city, the separator and any end city can be
     * combined; the choice only changes the label, and startCity and endCity keep their values.
     */
    private void initNoLinkOptionsPicker() {
        OptionsPickerView pvNoLinkOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String str = city.get(options1) + line.get(options2) + city.get(options3);
                tv_fb_way.setText(str);
                LogCat.e("chooseCity", str);
            }
        }).setCancelColor(Color.parseColor("#000000"))
                .setSubmitColor(Color.parseColor("#5CC2D0"))
                .build();
        pvNoLinkOptions.setNPicker(city, line, city);
        pvNoLinkOptions.show();
    }

    /**
     * Opens an hour-only picker (only the fourth type flag is true) that starts at the current
     * time and writes the choice as "HH:00" into the given label.
     */
    private void checkTime(final TextView textView) {
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                time = (String) DateFormat.format("HH:00", date);
                // The passed view is compared by identity to decide whether the pick sets the
                // start hour or the end hour.
                if (textView == tv_release_start_time) {
                    startTime = date;
                    textView.setText(time);
                    textView.setTextColor(ContextCompat.getColor(ReleaseActivity.this,R.color.coleNormal));
                } else {
                    // An end hour must be strictly after the start, e.g. start 08:00 and end 08:00
                    // give a difference of 0 and are rejected; with no start picked, any end hour
                    // is accepted.
                    if (startTime != null && date.getTime() - startTime.getTime() <= 0) {
                        new ToastUtil(ReleaseActivity.this, "结束时间不能早于出发时间");
                    } else {
                        textView.setText(time);
                    }
                }
            }
        }).setType(new boolean[]{false, false, false, true, false, false})
                .setCancelColor(Color.parseColor("#000000"))
                .setSubmitColor(Color.parseColor("#5CC2D0"))
                .setLabel("", "", "", "点", "", "")
                .build();
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    /**
     * Geocoding callbacks the class must provide for its listener interface; neither does any
     * work.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }
}
