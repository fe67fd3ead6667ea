/*
 * Collects a vehicle owner's verification data and posts it to the server's "user/owner" endpoint.
 * onCreate reads the stored user id, wires the views and builds the region lists before any picker
 * can open. Clicks open a province/city/district picker, a date picker for either date field, or
 * one of three upload activities, whose results fill the image URL fields in onActivityResult. The
 * submit button reads the text fields, checks that each required value is present, and only then
 * calls postAuthen, which shows a progress dialog and closes the screen on code 200.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.elsaria.mm.R;
import com.elsaria.mm.bean.JsonBean;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.GetJsonDataUtil;
import com.elsaria.mm.util.LogCat;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;
import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证车主页面
 */

public class AuthenCarActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText et_car_name, et_car_number, et_car_model, et_car_rs;
    private ImageView iv_car_sfz1, iv_car_sfz2, iv_car_jsz, iv_car_jsz1, iv_car_xsz, iv_car_xsz1;
    private TextView tv_car_city, tv_car_sfz, tv_car_card_date, tv_car_car_date,
            tv_car_jsz, tv_car_xsz;
    private LinearLayout ll_car_sfz;

    //  期望数据
    private String real_name, driving_time, car_num, car_type, capacity, car_time,
            userID;
    //  图片URL
    private String sfz1URL, sfz2URL, jszURL, xszURL;
    //  弹出框数据
    private String city, district, province;
    /**
     * Three parallel picker levels built by initJsonData. Index i in options1Items is a province,
     * options2Items.get(i) holds its city names, and options3Items.get(i).get(c) holds the
     * districts of city c, so all three must stay aligned by index.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    /**
     * Created on the first request in onBefore and reused on later submits, so repeated taps do
     * not stack new dialogs.
     */
    private SweetAlertDialog pDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authen_car);
        // Read with an empty-string default, so with no stored id the request is still sent, with
        // an empty user_id.
        userID = Shared.getUserID(this).getString("userID", "");
        findView();

        // Must run before any tap on the city field, because checkCity hands these lists to the
        // picker as they stand.
        initJsonData();
    }

    private void findView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_car_sfz1 = (ImageView) findViewById(R.id.iv_car_sfz1);
        iv_car_sfz2 = (ImageView) findViewById(R.id.iv_car_sfz2);
        iv_car_jsz = (ImageView) findViewById(R.id.iv_car_jsz);
        iv_car_jsz1 = (ImageView) findViewById(R.id.iv_car_jsz1);
        iv_car_xsz = (ImageView) findViewById(R.id.iv_car_xsz);
        iv_car_xsz1 = (ImageView) findViewById(R.id.iv_car_xsz1);
        Button btn_qsh = (Button) findViewById(R.id.btn_car_qsh);
        tv_car_city = (TextView) findViewById(R.id.tv_car_city);
        tv_car_sfz = (TextView) findViewById(R.id.tv_car_sfz);
        tv_car_card_date = (TextView) findViewById(R.id.tv_car_card_date);
        tv_car_car_date = (TextView) findViewById(R.id.tv_car_car_date);
        tv_car_jsz = (TextView) findViewById(R.id.tv_car_jsz);
        tv_car_xsz = (TextView) findViewById(R.id.tv_car_xsz);
        et_car_name = (EditText) findViewById(R.id.et_car_name);
        et_car_number = (EditText) findViewById(R.id.et_car_number);
        et_car_model = (EditText) findViewById(R.id.et_car_model);
        et_car_rs = (EditText) findViewById(R.id.et_car_rs);
        ll_car_sfz = (LinearLayout) findViewById(R.id.ll_car_sfz);

        // Every listener goes to this activity's onClick, which tells the sources apart by view
        // id.
        tv_car_city.setOnClickListener(this);
        tv_car_sfz.setOnClickListener(this);
        tv_car_card_date.setOnClickListener(this);
        tv_car_car_date.setOnClickListener(this);
        tv_car_jsz.setOnClickListener(this);
        tv_car_xsz.setOnClickListener(this);
        btn_qsh.setOnClickListener(this);

        iv_back.setOnClickListener(this);
        iv_car_sfz1.setOnClickListener(this);
        iv_car_sfz2.setOnClickListener(this);
        // Only the first image of each licence pair is clickable; iv_car_jsz1 and iv_car_xsz1 are
        // only shown, in onActivityResult.
        iv_car_jsz.setOnClickListener(this);
        iv_car_xsz.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_car_city:
                checkCity(tv_car_city);
                break;
            // The text prompt and both ID-card thumbnails open the same upload screen, so a user
            // can retake the photos after the first upload.
            case R.id.tv_car_sfz:
            case R.id.iv_car_sfz1:
            case R.id.iv_car_sfz2:
                Intent intentUpSFZ = new Intent(this, UpSFZActivity.class);
                // The request codes 20, 21 and 22 match the result codes that onActivityResult
                // checks to tell the three documents apart.
                startActivityForResult(intentUpSFZ, 20);
                break;
            case R.id.tv_car_card_date:
                checkTime(tv_car_card_date);
                break;
            case R.id.tv_car_car_date:
                checkTime(tv_car_car_date);
                break;
            case R.id.tv_car_jsz:
            case R.id.iv_car_jsz:
                Intent intentUpJSZ = new Intent(this, UpJSZActivity.class);
                startActivityForResult(intentUpJSZ, 21);
                break;
            case R.id.tv_car_xsz:
            case R.id.iv_car_xsz:
                Intent intentUpXSZ = new Intent(this, UpXSZActivity.class);
                startActivityForResult(intentUpXSZ, 22);
                break;
            case R.id.btn_car_qsh:
                //  提取数据
                real_name = et_car_name.getText().toString();
                // Both dates are taken from the text views that checkTime fills, in the yyyy/MM/dd
                // form it writes.
                driving_time = tv_car_card_date.getText().toString();
                // The plate text goes through StringUtil.exChange before it is checked and sent.
                car_num = StringUtil.exChange(et_car_number.getText().toString());
                car_type = et_car_model.getText().toString();
                capacity = et_car_rs.getText().toString();
                car_time = tv_car_car_date.getText().toString();

                // district is set only by the region picker, and the three image URLs only by
                // onActivityResult. Until the user has done the picker and all three uploads, this
                // test fails and the toast is shown, whatever the text fields hold.
                if (TextUtils.isEmpty(district) || TextUtils.isEmpty(real_name) ||
                        TextUtils.isEmpty(sfz1URL) ||
                        TextUtils.isEmpty(driving_time) || TextUtils.isEmpty(car_num) ||
                        TextUtils.isEmpty(car_type) || TextUtils.isEmpty(capacity) ||
                        TextUtils.isEmpty(car_time) ||
                        TextUtils.isEmpty(jszURL) || TextUtils.isEmpty(xszURL)) {
                    new ToastUtil(this, "您还未填写完整");
                } else {
                    postAuthen();
                }
                break;
        }
    }

    /**
     * Sends every collected value as a form POST. The StringCallback hooks run in order: onBefore
     * shows the progress dialog, then onError or onResponse dismisses it. The server's numeric
     * code decides whether the screen closes.
     */
    private void postAuthen() {
        OkHttpUtils.post()
                .url(StringUtil.URL + "user/owner")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", userID)
                .addParams("province", province)
                .addParams("city", city)
                .addParams("district", district)
                .addParams("real_name", real_name)
                .addParams("card_zimage", sfz1URL)
                .addParams("card_fimage", sfz2URL)
                .addParams("driving_time", driving_time)
                .addParams("car_num", car_num)
                .addParams("car_type", car_type)
                .addParams("capacity", capacity)
                .addParams("car_time", car_time)
                .addParams("jsz_image", jszURL)
                .addParams("xsz_image", xszURL)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // The first call builds a non-cancellable progress dialog; later calls
                        // only show the dialog kept in pDialog.
                        if (pDialog == null) {
                            pDialog = new SweetAlertDialog(AuthenCarActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                            // 修改进度条的颜色
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#5CC2D0"));
                            // 修改显示文本
                            pDialog.setTitleText("");
                            // 设置点击返回键后不能取消
                            pDialog.setCancelable(false);
                            pDialog.show();
                        } else {
                            pDialog.show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network failure the screen stays open with every entry kept, so the
                        // user can tap submit again.
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        Toast.makeText(AuthenCarActivity.this, getResources().getText(R.string.okhttp_error), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        try {
                            // A body that is not JSON, or that has no integer "code", throws
                            // JSONException. That exception is only printed, so the user gets no
                            // toast and the screen stays open.
                            int code = new JSONObject(response).getInt("code");
                            switch (code) {
                                // Only 200 closes the screen. Any other code, for example 500, is
                                // shown as "提交失败：500" and the form stays filled.
                                case 200:
                                    new ToastUtil(AuthenCarActivity.this, "审核资料已提交，请耐心等待");
                                    finish();
                                    break;
                                default:
                                    new ToastUtil(AuthenCarActivity.this, "提交失败：" + code);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds a fresh three-level picker on each call; the selection is written to the province,
     * city and district fields and to the given text view.
     */
    private void checkCity(final TextView tv) {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String s;
                //返回的分别是三个级别的选中位置
                s = options2Items.get(options1).get(option2) +
                        options3Items.get(options1).get(option2).get(options3);

                // The three indexes address the parallel lists. For example options1 = 0, option2
                // = 1 and options3 = 2 pick options1Items.get(0), options2Items.get(0).get(1) and
                // options3Items.get(0).get(1).get(2). The shown text joins all three names with no
                // separator.
                province = options1Items.get(options1).getPickerViewText();
                city = options2Items.get(options1).get(option2);
                district = options3Items.get(options1).get(option2).get(options3);
                tv.setText(province + city + district);
            }
        })
                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("选择市县")//标题
                .setSubCalSize(18)//确定和取消文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleColor(Color.parseColor("#5CC2D0"))//标题文字颜色
                .setSubmitColor(Color.parseColor("#757575"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#757575"))//取消按钮文字颜色
                .setTitleBgColor(0xFFFFFFFF)//标题背景颜色
                .setBgColor(0xFFFFFFFF)//滚轮背景颜色
                .setContentTextSize(18)//滚轮文字大小
                .setLabels("", "", "")//设置选择的三级单位
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label
                .setCyclic(false, false, false)//循环与否
                .setSelectOptions(0, 0)  //设置默认选中项
                .setOutSideCancelable(false)//点击外部不dismiss
                .build();
        // Each list must have one entry per index of the level above; that is why initJsonData
        // never leaves a city without a district list.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * 选择时间
     */
    private void checkTime(final TextView tv) {
        //时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The chosen date is written as text. For example, 5 March 2019 becomes
                // "2019/03/05", and onClick later reads it back unchanged as driving_time or
                // car_time.
                String d = (String) DateFormat.format("yyyy/MM/dd", date);
                LogCat.e("date", d);
                tv.setText(d);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setCancelColor(Color.parseColor("#000000"))
                .setSubmitColor(Color.parseColor("#5CC2D0"))
                .build();
        // Each time the picker opens it starts on the current local date, not on a value picked
        // before.
        Calendar c = Calendar.getInstance();//初始化本地时间
        pvTime.setDate(c);
        pvTime.show();
    }

    /**
     * 解析城市数据
     */
    private void initJsonData() {
        // Reads the "province" JSON asset and turns it into JsonBean provinces; if parsing fails,
        // parseData returns a short or empty list and the picker has fewer or no entries.
        String JsonData = new GetJsonDataUtil().getJson(this, "province");//获取assets目录下的json文件数据
        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体
        /**
         * 添加省份数据
         */
        options1Items = jsonBean;

        // Each pass adds exactly one entry to options2Items and one to options3Items, which keeps
        // them index-aligned with options1Items.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    // A city with a null or empty area list still gets a one-item list holding "".
                    // The third picker column then has something to show, and picking it sets
                    // district to "", which the submit check rejects.
                    City_AreaList.add("");
                } else {

                    // The district names are copied in asset order, so picker positions match the
                    // JSON order.
                    for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getArea().size(); d++) {//该城市对应地区所有数据
                        String AreaName = jsonBean.get(i).getCityList().get(c).getArea().get(d);
                        City_AreaList.add(AreaName);//添加该城市所有地区数据
                    }
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }
    }

    /**
     * Parses a JSON array and maps each element to a JsonBean with Gson. Any exception, such as a
     * null or malformed input or an element that is not an object, stops the loop. The elements
     * parsed so far are still returned, so a bad first element gives an empty list.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent, such as when the upload screen is backed out of, leaves the previous
        // images and URLs unchanged.
        if (data != null) {
            switch (resultCode) {
                // The child activity's result code, 20, 21 or 22, picks which document's images
                // and URL are updated.
                case 20:
                    // The ID card needs two images, so the prompt text is hidden and the
                    // two-thumbnail row is shown instead.
                    ll_car_sfz.setVisibility(View.VISIBLE);
                    tv_car_sfz.setVisibility(View.GONE);
                    // Picasso's memory cache is skipped both ways, so a re-upload under the same
                    // URL still shows the new image.
                    Picasso.with(this)
                            .load(data.getStringExtra("imgURL1"))
                            .resize(100, 50)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)// 不缓存
                            .into(iv_car_sfz1);
                    Picasso.with(this)
                            .load(data.getStringExtra("imgURL2"))
                            .resize(100, 50)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)// 不缓存
                            .into(iv_car_sfz2);
                    // Both URLs are kept for postAuthen, which sends them as card_zimage and
                    // card_fimage.
                    sfz1URL = data.getStringExtra("imgURL1");
                    sfz2URL = data.getStringExtra("imgURL2");
                    LogCat.e("result", "imgURL1:" + data.getStringExtra("imgURL1"));
                    LogCat.e("result", "imgURL2:" + data.getStringExtra("imgURL2"));
                    break;
                case 21:
                    tv_car_jsz.setVisibility(View.GONE);
                    iv_car_jsz.setVisibility(View.VISIBLE);
                    iv_car_jsz1.setVisibility(View.VISIBLE);
                    Picasso.with(this)
                            .load(data.getStringExtra("imgURL"))
                            .resize(100, 50)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)// 不缓存
                            .into(iv_car_jsz);
                    // A single URL is stored per licence, sent later as jsz_image; the same
                    // happens for xsz_image below.
                    jszURL = data.getStringExtra("imgURL");
                    break;
                case 22:
                    tv_car_xsz.setVisibility(View.GONE);
                    iv_car_xsz.setVisibility(View.VISIBLE);
                    iv_car_xsz1.setVisibility(View.VISIBLE);
                    Picasso.with(this)
                            .load(data.getStringExtra("imgURL"))
                            .resize(100, 50)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)// 不缓存
                            .into(iv_car_xsz);
                    xszURL = data.getStringExtra("imgURL");
                    break;
            }
        }
    }
}
