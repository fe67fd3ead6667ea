/*
 * Lets the user pick a place through AMap search and saves it as a common address on the server.
 * At start, a search for points of interest within 1000 m of the stored location fills the list.
 * Typing runs an input-tips search whose results replace that list, and clearing the field brings
 * the nearby list back. Tapping an item stores its title, coordinates and detail text, and starts
 * a reverse geocode that fills city. The confirm button then posts these fields to the server.
 */
package com.elsaria.mm.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.elsaria.mm.R;
import com.elsaria.mm.adapter.POIAdapter;
import com.elsaria.mm.bean.POIBean;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.LogCat;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：高德地址搜索
 */

public class AddWayUserActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PoiSearch.OnPoiSearchListener, Inputtips.InputtipsListener,
        TextWatcher, GeocodeSearch.OnGeocodeSearchListener{

    private AutoCompleteTextView et_add_user_location;
    private ListView lv_address_serach;
    private POIAdapter adapter;
    /**
     * la, lo, site and detailAdd are set only in onItemClick and city only in onRegeocodeSearched;
     * addCommonAddress sends them all.
     */
    private String userID,la,lo,site,city,detailAdd;
    /**
     * One instance serves every reverse geocode; its listener is this activity, so results arrive
     * in onRegeocodeSearched.
     */
    private GeocodeSearch geocodeSearch;
    /**
     * Built lazily on the first save request and reused for later ones.
     */
    private SweetAlertDialog pDialog;
    /**
     * Holds the last text after a change; tips that arrive while it is empty are dropped, so the
     * nearby POI results stay shown.
     */
    private String inputText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_way_user);
        // Falls back to an empty string when no user ID is stored; sent as user_id.
        userID = Shared.getUserID(this).getString("userID","");
        // Must run before poiBound, which reads the text field.
        initVIew();
        poiBound();
        // Gives list a value before the asynchronous POI result arrives; onPoiSearched replaces
        // it.
        list = new ArrayList<>();
        // Created before any item can be tapped, since onItemClick uses it.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }


    private void initVIew() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        et_add_user_location = (AutoCompleteTextView) findViewById(R.id.et_add_user_location);
        Button btn_add_user_sure = (Button) findViewById(R.id.btn_add_user_sure);
        lv_address_serach = (ListView) findViewById(R.id.lv_address_search);
        iv_back.setOnClickListener(this);
        btn_add_user_sure.setOnClickListener(this);
        et_add_user_location.addTextChangedListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_add_user_sure:
                // Checks only that the field has text; addCommonAddress also requires a picked
                // item.
                if(!TextUtils.isEmpty(et_add_user_location.getText().toString())){
                    addCommonAddress();
                }else {
                    new ToastUtil(this,"地址不可为空");
                }
                break;
        }
    }

    //添加常用地址
    private void addCommonAddress() {
        // Editing the text after picking does not clear these fields, so the saved site is always
        // the last picked title rather than the typed text.
        if(!TextUtils.isEmpty(la) && !TextUtils.isEmpty(lo) && !TextUtils.isEmpty(site)){
            // Form post; city comes from the reverse geocode and detailAdd from the picked item.
            OkHttpUtils
                    .post()
                    .url(StringUtil.URL + "user/usualadd")
                    .addParams("key", StringUtil.KEY)
                    .addParams("user_id",userID)
                    .addParams("site",site)
                    .addParams("lat",la)
                    .addParams("lon",lo)
                    .addParams("city",city)
                    .addParams("address",detailAdd)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onBefore(Request request) {
                            super.onBefore(request);
                            if (pDialog == null) {
                                pDialog = new SweetAlertDialog(AddWayUserActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                                pDialog.getProgressHelper().setBarColor(Color.parseColor("#5CC2D0"));
                                pDialog.setTitleText("");
                                // Not cancelable, so the dialog stays until onError or onResponse
                                // dismisses it.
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
                            new ToastUtil(AddWayUserActivity.this, getResources().getString(R.string.okhttp_error));
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response) {
                            if (pDialog != null) {
                                pDialog.dismiss();
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                // 200 saves and closes, -202 means a duplicate, and -5 means the
                                // limit is reached; any other code is shown to the user.
                                if (code == 200) {
                                    new ToastUtil(AddWayUserActivity.this, "保存成功");
                                    finish();
                                } else if(code == -202){
                                    new ToastUtil(AddWayUserActivity.this,"重复的地址，无需再次添加");
                                }else if(code == -5){
                                    new ToastUtil(AddWayUserActivity.this,"常用地址最多只能添加十个");
                                }else {
                                    new ToastUtil(AddWayUserActivity.this, "保存失败：" + code);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        }else {
            new ToastUtil(this,"请在列表中选择您要添加的地址");
        }
    }

    //第一次检索：以保存的位置为中心搜索周边POI
    private void poiBound(){
        // Coordinates are stored as strings; if either is missing, latitude and longitude keep
        // their default 0.0 and the search centres on 0,0.
        SharedPreferences sharedPreferences = Shared.getAddress(this);
        String la = sharedPreferences.getString("getLatitude", "");
        String lo = sharedPreferences.getString("getLongitude", "");
        if(!TextUtils.isEmpty(la) && !TextUtils.isEmpty(lo)){
            latitude = Double.parseDouble(la);
            longitude = Double.parseDouble(lo);
        }
        String city = sharedPreferences.getString("getCity","");
        keyword = et_add_user_location.getText().toString();
        // Empty keyword and type, so any POI in the stored city inside the bound matches.
        query = new PoiSearch.Query("",
                "",city);
        // Only the first page of up to 20 results is fetched.
        query.setPageSize(20);
        query.setPageNum(1);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        // Search radius of 1000 metres around the stored point.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 1000));
        poiSearch.searchPOIAsyn();

    }

    List<POIBean> list;
    private POIBean bean;

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        // Clearing listSearch makes later taps index the nearby list again.
        list = new ArrayList<>();
        listSearch = null;
        // Items without coordinates are dropped, because a saved address needs lat and lon. A
        // failed search (any code but 1000) brings no result, and the nearby list stays empty.
        for(int s = 0; i == 1000 && s < poiResult.getPois().size();s++) {
            if (poiResult.getPois().get(s).getLatLonPoint() != null) {
                // Province, city, snippet and title joined with no separator; for example, A, B, C
                // and D give "ABCD".
                String detailAdd = poiResult.getPois().get(s).getProvinceName()
                        + poiResult.getPois().get(s).getCityName()
                        + poiResult.getPois().get(s).getSnippet()
                        + poiResult.getPois().get(s).getTitle();
                // Arguments are title, snippet, city name, detail address and point.
                bean = new POIBean(poiResult.getPois().get(s).getTitle(),
                        poiResult.getPois().get(s).getSnippet(),
                        poiResult.getPois().get(s).getCityName(), //城市
                        detailAdd,
                        poiResult.getPois().get(s).getLatLonPoint());
                list.add(bean);
            }
        }
        adapter = new POIAdapter(this, list);
        lv_address_serach.setAdapter(adapter);
        // The click listener is attached only here; onGetInputtips swaps the adapter but keeps
        // this listener.
        lv_address_serach.setOnItemClickListener(this);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String addsite;

        // listSearch is null while the nearby list is shown and holds the tip list once tips are
        // shown, so position indexes the list that is being shown.
        if (listSearch == null) {
            addsite = list.get(position).getTitle();
            // Coordinates are kept as strings built from the doubles, because they are sent as
            // form parameters.
            la = list.get(position).getLatLonPoint().getLatitude() + "";
            lo = list.get(position).getLatLonPoint().getLongitude() + "";
            detailAdd = list.get(position).getDetailAddress();
            // Reverse geocode within 200 m using AMap coordinates; the answer arrives later in
            // onRegeocodeSearched and sets city.
            RegeocodeQuery query = new RegeocodeQuery(list.get(position).getLatLonPoint(), 200,
                        GeocodeSearch.AMAP);
                geocodeSearch.getFromLocationAsyn(query);
        } else {
            addsite = listSearch.get(position).getTitle();
            la = listSearch.get(position).getLatLonPoint().getLatitude() + "";
            lo = listSearch.get(position).getLatLonPoint().getLongitude() + "";
            detailAdd = listSearch.get(position).getDetailAddress();
            RegeocodeQuery query = new RegeocodeQuery(listSearch.get(position).getLatLonPoint(), 200,
                        GeocodeSearch.AMAP);
                geocodeSearch.getFromLocationAsyn(query);
        }
        // setText fires onTextChanged and afterTextChanged. That starts a new tip search and
        // leaves inputText non-empty.
        et_add_user_location.setText(addsite);
        // Set after setText; the text watcher does not read site.
        site = addsite;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // A null result leaves city as it was. When the city name contains 省, only the district is
        // used; otherwise city and district are joined, so city X and district Y give "XY".
        if(regeocodeResult != null){
            if(regeocodeResult.getRegeocodeAddress().getCity().contains("省")){
                city = regeocodeResult.getRegeocodeAddress().getDistrict();
            }else {
                city = regeocodeResult.getRegeocodeAddress().getCity()
                        + regeocodeResult.getRegeocodeAddress().getDistrict();
            }
        }
    }

    String keyword;
    private double longitude;
    private double latitude;
    PoiSearch poiSearch;
    PoiSearch.Query query;

    List<POIBean> listSearch;

    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        // Tips are used only on code 1000 and while the field holds text, so a late answer after
        // clearing does not replace the nearby list.
        if (rCode == 1000 && !TextUtils.isEmpty(inputText)) {
            LogCat.e("","get");
            // A non-null listSearch switches onItemClick to index the tip list.
            listSearch = new ArrayList<>();
            for(int i = 0; i < list.size();i++) {
                // Tips without a point are dropped, because a saved address needs coordinates.
                if (list.get(i).getPoint() != null) {
                    // District, address and name joined with no separator.
                    String detailAdd = list.get(i).getDistrict() + list.get(i).getAddress() + list.get(i).getName();
                    // The district fills both the snippet slot and the city slot of the bean.
                    bean = new POIBean(list.get(i).getName(),
                            list.get(i).getDistrict(),
                            list.get(i).getDistrict(), detailAdd, list.get(i).getPoint());
                    listSearch.add(bean);
                }
            }
            adapter = new POIAdapter(this, listSearch);
            lv_address_serach.setAdapter(adapter);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every text change sends a new tips request; whitespace-only input becomes an empty
        // keyword.
        String newText = s.toString().trim();
        // The empty second argument leaves the tip search without a city.
        InputtipsQuery inputquery = new InputtipsQuery(newText, "");
        inputquery.setCityLimit(false);// 不限制在当前城市
        Inputtips inputTips = new Inputtips(this, inputquery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Records the current text for onGetInputtips.
        inputText = s.toString();
        // An empty field restores the nearby POI list and returns taps to it.
        if(TextUtils.isEmpty(et_add_user_location.getText())){
            listSearch = null;
            adapter = new POIAdapter(this,list);
            lv_address_serach.setAdapter(adapter);
        }
        LogCat.e("","after");
    }
}
