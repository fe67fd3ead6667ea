/*
 * Shows the user's saved common routes fetched from the server, reloading them in every onResume
 * so that returning from the add screen shows new entries. Each route becomes an AddressBean that
 * holds a readable route string and an encoded waypoint string. The isShow extra selects the mode.
 * When it is true, tapping a route returns it to the caller with result code 30. When it is false,
 * the footer add button and the publish link are shown, and the add buttons open AddWayActivity.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.adapter.AddressAdapter;
import com.elsaria.mm.bean.AddressBean;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：设置常用地址
 */

public class AddressActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener{

    private ListView lv_common_address;
    private AddressAdapter adapter;
    private List<AddressBean> list;
    private String userID;
    private Button btn_address_add;
    private TextView tv_hint;
    /**
     * Read from the intent; true turns on picker mode, in which tapped routes are returned.
     */
    private boolean isShow = false;
    private AddressBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        userID = Shared.getUserID(this).getString("userID", "");
        // Must be read before initView, which decides on the footer and the publish link from it.
        isShow = getIntent().getBooleanExtra("isShow", false);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取常用地址
        getCommonAddress();
    }

    private void getCommonAddress() {
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "owner/seladdress")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id",userID)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(AddressActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                // A fresh list replaces the old one; onItemClick indexes into it.
                                list = new ArrayList<>();
                                tv_hint.setVisibility(View.GONE);
                                lv_common_address.setVisibility(View.VISIBLE);
                                JSONArray array = jsonObject.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    int addID =  object.getInt("id");
                                    String addStartCity = object.getString("fromcity");
                                    String addStartPlace = object.getString("formadd");
                                    String addEndCity = object.getString("tocity");
                                    String addEndPlace = object.getString("toadd");
                                    String addStartLat = object.getString("fromlat");
                                    String addStartLng = object.getString("fromlon");
                                    String addEndLat = object.getString("tolat");
                                    String addEndLng = object.getString("tolon");
                                    // Waypoints encoded as site,lon,lat with routes joined by "-";
                                    // for example, A(1,2) and B(3,4) give "A,1,2-B,3,4". Note that
                                    // longitude comes before latitude.
                                    StringBuffer stringBuffer = new StringBuffer("");//途经点--名字,经度,纬度
                                    // Starts with the start place; each waypoint and then the end
                                    // place are prefixed with "-". Start S, waypoints A and B, and
                                    // end E give "S-A-B-E", and no waypoints give "S-E".
                                    StringBuffer addDetailWay = new StringBuffer(addStartPlace);//详细途经点
                                    JSONArray arr = object.getJSONArray("passby");
                                    for(int j = 0;j < arr.length();j++){
                                        JSONObject obj = arr.getJSONObject(j);
                                        addDetailWay.append("-");
                                        // Skipping the separator on the first waypoint keeps a
                                        // leading "-" out of the encoded string.
                                        if(j > 0){
                                            stringBuffer.append("-");//途经点之间用-分隔
                                        }
                                        stringBuffer.append(obj.getString("site"));
                                        stringBuffer.append(",");
                                        stringBuffer.append(obj.getString("lon"));
                                        stringBuffer.append(",");
                                        stringBuffer.append(obj.getString("lat"));
                                        addDetailWay.append(obj.getString("site"));
                                    }
                                    addDetailWay.append("-" + addEndPlace);
                                    bean = new AddressBean(addID,"",addStartCity,addStartPlace, addEndCity, addEndPlace, addStartLat,
                                            addStartLng, addEndLat, addEndLng,addDetailWay.toString(),stringBuffer.toString());
                                    list.add(bean);
                                }
                                adapter = new AddressAdapter(list,AddressActivity.this);
                                lv_common_address.setAdapter(adapter);
                                // The tap listener is attached only after a successful load.
                                lv_common_address.setOnItemClickListener(AddressActivity.this);
                            } else if(code == -102){
                                new ToastUtil(AddressActivity.this,"你还没有常用地址");
                                lv_common_address.setVisibility(View.GONE);
                                btn_address_add.setVisibility(View.VISIBLE);
                            } else {
                                new ToastUtil(AddressActivity.this, "获取失败：" + code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        TextView tv_address_fb = (TextView) findViewById(R.id.tv_address_fb);
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        lv_common_address = (ListView) findViewById(R.id.lv_common_address);
        btn_address_add = (Button) findViewById(R.id.btn_address);

        // Hidden by default and shown again only outside picker mode.
        tv_address_fb.setVisibility(View.GONE);
        //底部按钮
        if (!isShow) {
            tv_address_fb.setVisibility(View.VISIBLE);
            // The footer carries its own add button, which shares the click handler with the fixed
            // one.
            View view = View.inflate(this, R.layout.address_lv_button, null);
            lv_common_address.addFooterView(view);
            view.findViewById(R.id.btn_address_add).setOnClickListener(this);
            lv_common_address.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount
                        , int totalItemCount) {
                    // totalItemCount includes the footer. When the list overflows the screen, the
                    // footer button is hidden and the fixed button is shown; otherwise the
                    // reverse. For example, 8 items with 5 visible show the fixed button.
                    if(totalItemCount > visibleItemCount) {
                        view.findViewById(R.id.btn_address_add).setVisibility(View.GONE);
                        btn_address_add.setVisibility(View.VISIBLE);
                    }else {
                        view.findViewById(R.id.btn_address_add).setVisibility(View.VISIBLE);
                        btn_address_add.setVisibility(View.GONE);
                    }
                }
            });
        }
        iv_back.setOnClickListener(this);
        btn_address_add.setOnClickListener(this);
        tv_address_fb.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            // Both add buttons open the same screen for adding a route.
            case R.id.btn_address:
            case R.id.btn_address_add:
                startActivity(new Intent(this, AddWayActivity.class));
                break;
            case R.id.tv_address_fb:
                startActivity(new Intent(this,ReleaseActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer exists only when isShow is false, so in picker mode each position maps
        // straight into list; outside picker mode taps do nothing.
        if (isShow) {
            Intent intent = new Intent();
            intent.putExtra("bean",list.get(position));
            // Result code 30 with the tapped AddressBean under the key "bean".
            setResult(30,intent);
            finish();
        }
    }
}
