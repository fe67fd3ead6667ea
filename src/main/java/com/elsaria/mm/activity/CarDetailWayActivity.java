/*
 * Lets the user pick a start point, an end point and up to three waypoints, and returns them to
 * the caller as Intent extras under result code 10. On start it runs a nearby place search around
 * the saved location and lists the results. Typing in any field requests input tips that replace
 * the list. Clicking a list item starts a reverse-geocode lookup, and its reply fills the
 * currently focused field, records its latitude and writes that field's extra. Confirmation is
 * only accepted when start and end are filled, every non-empty field has a resolved place, and the
 * last event was a completed pick rather than an edit. Text changes, tip replies and geocode
 * replies all share the list, listSearch, flag, the per-field latitudes and the result intent.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.elsaria.mm.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CarDetailWayActivity extends AppCompatActivity implements PoiSearch.OnPoiSearchListener,
        AdapterView.OnItemClickListener, Inputtips.InputtipsListener, TextWatcher, GeocodeSearch.OnGeocodeSearchListener {
    /**
     * The nearby search results; onItemClick reads from this list while listSearch is null.
     */
    List<POIBean> list = new ArrayList<>();
    /**
     * null means the nearby list is shown; otherwise it holds the current input tips.
     */
    List<POIBean> listSearch;
    private ListView lv_cd_poi;
    private POIAdapter adapter;
    private double latitude, longitude;
    private String keyword;
    private POIBean bean;
    PoiSearch poiSearch;
    /**
     * The extras gather across several picks, and this same intent is handed to setResult on
     * confirmation.
     */
    private Intent intent = new Intent();
    private String snippet;//被点击item的名字
    private double chooseLat, chooseLng;
    private int from;
    private AutoCompleteTextView atv_cd_start, atv_cd_end, atv_cd_middle1, atv_cd_middle2, atv_cd_middle3;
    private GeocodeSearch geocodeSearch;
    private String inputText;
    private String city;
    /**
     * Set true by onRegeocodeSearched and back to false by every text change, so a field edited
     * after its last pick blocks confirmation.
     */
    private boolean flag = false;//判断是否点击item,默认为没点击
    /**
     * These hold the chosen latitude as text for start, end and waypoints 1 to 3; an empty
     * value means that field has no resolved place yet. Any edit of a field empties its value
     * (and a waypoint's extra) until a place is picked for it again.
     */
    private String startLat = "", endLat = "", middle1Lat = "", middle2Lat = "", middle3Lat = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_detail_way);
        initView();
        poiBound();
        // Defaults of "" mean the caller still finds the waypoint and city keys when the user
        // never fills them; start and end get no default, but confirmation requires them to be
        // picked.
        intent.putExtra("middle1", "");
        intent.putExtra("middle2", "");
        intent.putExtra("middle3", "");
        //给城市赋值默认值
        intent.putExtra("startCity", "");
        intent.putExtra("endCity", "");
        // The listener must be set before any item click, because onItemClick relies on
        // onRegeocodeSearched to fill the field.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    private void initView() {
        atv_cd_start = (AutoCompleteTextView) findViewById(R.id.atv_cd_start);
        atv_cd_end = (AutoCompleteTextView) findViewById(R.id.atv_cd_end);
        atv_cd_middle1 = (AutoCompleteTextView) findViewById(R.id.atv_cd_middle1);
        atv_cd_middle2 = (AutoCompleteTextView) findViewById(R.id.atv_cd_middle2);
        atv_cd_middle3 = (AutoCompleteTextView) findViewById(R.id.atv_cd_middle3);
        lv_cd_poi = (ListView) findViewById(R.id.lv_cd_poi);
        TextView tv_cd_sure = (TextView) findViewById(R.id.tv_cd_sure);
        atv_cd_start.addTextChangedListener(this);
        atv_cd_end.addTextChangedListener(this);
        atv_cd_middle1.addTextChangedListener(this);
        atv_cd_middle2.addTextChangedListener(this);
        atv_cd_middle3.addTextChangedListener(this);
        tv_cd_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start and end must both be non-empty. Then isNull must pass, which shows its own
                // message on failure. If flag is false the click does nothing.
                if (!TextUtils.isEmpty(atv_cd_start.getText().toString()) &&
                        !TextUtils.isEmpty(atv_cd_end.getText().toString())) {
                    if (!isNull()) {
                        if (flag) {
                            setResult(10, intent);
                            finish();
                        }
                    }
                } else {
                    new ToastUtil(CarDetailWayActivity.this, "出发点和目的地不允许为空");
                }
            }
        });
    }

    /**
     * 判断编辑框中的地点是否有效
     */
    private boolean isNull() {
        // The checks run in order: start, end, then waypoints 1 to 3. The first filled field with
        // an empty latitude shows its message and returns true. Empty waypoints are skipped, so
        // leaving them blank still passes.
        if (!TextUtils.isEmpty(atv_cd_start.getText().toString())) {
            if (TextUtils.isEmpty(startLat)) {
                new ToastUtil(CarDetailWayActivity.this, "出发点输入无效，请修改");
                return true;
            }
        }
        if (!TextUtils.isEmpty(atv_cd_end.getText().toString())) {
            if (TextUtils.isEmpty(endLat)) {
                new ToastUtil(CarDetailWayActivity.this, "目的地输入无效，请修改");
                return true;
            }
        }
        if (!TextUtils.isEmpty(atv_cd_middle1.getText().toString())) {
            if (TextUtils.isEmpty(middle1Lat)) {
                new ToastUtil(CarDetailWayActivity.this, "途经点1输入无效，请修改");
                return true;
            }
        }
        if (!TextUtils.isEmpty(atv_cd_middle2.getText().toString())) {
            if (TextUtils.isEmpty(middle2Lat)) {
                new ToastUtil(CarDetailWayActivity.this, "途经点2输入无效，请修改");
                return true;
            }
        }
        if (!TextUtils.isEmpty(atv_cd_middle3.getText().toString())) {
            if (TextUtils.isEmpty(middle3Lat)) {
                new ToastUtil(CarDetailWayActivity.this, "途经点3输入无效，请修改");
                return true;
            }
        }
        return false;
    }

    /**
     * poi检索
     */
    private void poiBound() {
        // Reads the saved coordinates. If either is missing, latitude and longitude keep their
        // previous values, which is 0.0 when the screen is first built.
        SharedPreferences sharedPreferences = Shared.getAddress(this);
        String la = sharedPreferences.getString("getLatitude", "");
        String lo = sharedPreferences.getString("getLongitude", "");
        if (!TextUtils.isEmpty(la) && !TextUtils.isEmpty(lo)) {
            latitude = Double.parseDouble(la);
            longitude = Double.parseDouble(lo);
        }
        String city = sharedPreferences.getString("getCity", "");
        // The empty keyword and empty type ask for any place in the saved city; the bound below
        // narrows the results to a circle of radius 1000 around the saved point.
        PoiSearch.Query query = new PoiSearch.Query("", "", city);
        //keyWord表示搜索字符串 ， 第二个参数表示POI搜索类型 ， 第三个参数表示POI所在的城市名或者城市区号
        query.setPageSize(20);
        query.setPageNum(1);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 1000));
        poiSearch.searchPOIAsyn();
    }


    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        // Each reply rebuilds the nearby list and resets listSearch to null, so clicks index into
        // this list again.
        list = new ArrayList<>();
        listSearch = null;
        // A failed search (any code but 1000) brings no result, and the nearby list stays empty.
        for (int j = 0; i == 1000 && j < poiResult.getPois().size(); j++) {
            // Places without coordinates are skipped, because onItemClick reads getLatLonPoint
            // from every entry.
            if (poiResult.getPois().get(j).getLatLonPoint() != null) {
                bean = new POIBean(poiResult.getPois().get(j).getTitle(),
                        poiResult.getPois().get(j).getSnippet(), poiResult.getPois().get(j).getCityName(),
                        poiResult.getPois().get(j).getLatLonPoint());
                list.add(bean);
            }
        }
        adapter = new POIAdapter(this, list);
        lv_cd_poi.setAdapter(adapter);
        // The click listener is attached only here, so list clicks work only after the nearby
        // search has answered, even when input tips are showing.
        lv_cd_poi.setOnItemClickListener(this);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // listSearch is null while the nearby list is showing and holds the input-tips list once
        // tips are shown; the position is read from whichever list is on screen.
        if (listSearch == null) {
            snippet = list.get(position).getTitle();
            chooseLat = list.get(position).getLatLonPoint().getLatitude();
            chooseLng = list.get(position).getLatLonPoint().getLongitude();
            // city holds getDis as a fallback; onRegeocodeSearched overwrites it when the lookup
            // returns a result.
            city = list.get(position).getDis();
        } else {
            snippet = listSearch.get(position).getTitle();
            chooseLat = listSearch.get(position).getLatLonPoint().getLatitude();
            chooseLng = listSearch.get(position).getLatLonPoint().getLongitude();
            city = listSearch.get(position).getDis();
        }
        // The lookup uses a radius of 200 around the chosen point with AMAP coordinates; the field
        // is filled only when the reply arrives.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(chooseLat, chooseLng), 200, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onGetInputtips(List<Tip> list, int i) {
        // Tips are used only on code 1000 and while the last changed field is non-empty, so a late
        // reply for a field that has just been cleared does not replace the restored nearby list.
        if (i == 1000) {
            if (!TextUtils.isEmpty(inputText)) {
                listSearch = new ArrayList<>();
                for (int j = 0; j < list.size(); j++) {
                    //由于天安门，北京市，北京市没有经纬度，所以需要剔除
                    if (list.get(j).getPoint() != null) {
                        bean = new POIBean(list.get(j).getName(), list.get(j).getDistrict(),
                                list.get(j).getDistrict(), list.get(j).getPoint());
                        listSearch.add(bean);
                    }
                }
                this.adapter = new POIAdapter(this, listSearch);
                lv_cd_poi.setAdapter(adapter);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //autotextview监听,开始时通过输入信息获取poi
        String content = s.toString().trim();
        // Every keystroke in any of the five fields sends a new tips request for the trimmed text
        // with no city limit. This includes the setText calls made in onRegeocodeSearched.
        InputtipsQuery inputtipsQuery = new InputtipsQuery(content, "");
        inputtipsQuery.setCityLimit(false);
        Inputtips inputtips = new Inputtips(this, inputtipsQuery);
        inputtips.setInputtipsListener(this);
        inputtips.requestInputtipsAsyn();
        // Resetting here means a pick counts only if no edit has come after it.
        flag = false;
        LogCat.e("flag", flag + "");
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Holds the text of whichever field changed last; onGetInputtips drops tips that arrive
        // while it is empty.
        inputText = s.toString();
        // Focus decides which field changed. Editing a field empties its latitude, so isNull
        // rejects it until it is picked again.
        if (atv_cd_start.isFocused()) {
            startLat = "";
            if (TextUtils.isEmpty(atv_cd_start.getText().toString())) {
                // When the field is cleared, the nearby list is shown again and listSearch is set
                // to null so clicks match it.
                listSearch = null;
                this.adapter = new POIAdapter(this, list);
                lv_cd_poi.setAdapter(adapter);
            }
        } else if (atv_cd_end.isFocused()) {
            endLat = "";
            if (TextUtils.isEmpty(atv_cd_end.getText().toString())) {
                listSearch = null;
                this.adapter = new POIAdapter(this, list);
                lv_cd_poi.setAdapter(adapter);
            }
        } else if (atv_cd_middle1.isFocused()) {
            middle1Lat = "";
            // Waypoint extras are cleared as well, so an edited waypoint is sent as "" and not as
            // a stale place; start and end extras are not cleared, but their empty latitude blocks
            // confirmation.
            intent.putExtra("middle1", "");
            if (TextUtils.isEmpty(atv_cd_middle1.getText().toString())) {
                listSearch = null;
                this.adapter = new POIAdapter(this, list);
                lv_cd_poi.setAdapter(adapter);
            }
        } else if (atv_cd_middle2.isFocused()) {
            middle2Lat = "";
            intent.putExtra("middle2", "");
            if (TextUtils.isEmpty(atv_cd_middle2.getText().toString())) {
                listSearch = null;
                this.adapter = new POIAdapter(this, list);
                lv_cd_poi.setAdapter(adapter);
            }
        } else if (atv_cd_middle3.isFocused()) {
            middle3Lat = "";
            intent.putExtra("middle3", "");
            if (TextUtils.isEmpty(atv_cd_middle3.getText().toString())) {
                listSearch = null;
                this.adapter = new POIAdapter(this, list);
                lv_cd_poi.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        // 暂未使用
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // 逆编码查询：将poi转化为城市名称
        if (regeocodeResult != null) {
            // A city name containing the character 省 is replaced by the district; otherwise the
            // city name is used.
            if (regeocodeResult.getRegeocodeAddress().getCity().contains("省")) {
                city = regeocodeResult.getRegeocodeAddress().getDistrict();
            } else {
                city = regeocodeResult.getRegeocodeAddress().getCity();
            }
        }
        // setText must come before storing the latitude and extras. The text change runs
        // afterTextChanged synchronously, which blanks this field's latitude and waypoint extra,
        // and the assignments after it then restore them.
        if (atv_cd_start.isFocused()) {
            atv_cd_start.setText(snippet);
            // The start and end extras are "name,lat,lng", with the city in a separate extra. For
            // example, a pick of 39.9, 116.4 gives "name,39.9,116.4" and startLat "39.9".
            intent.putExtra("start", snippet + "," + chooseLat + "," + chooseLng);
            startLat = chooseLat + "";
            intent.putExtra("startCity", city);
            LogCat.e("start", snippet + "," + chooseLat + "," + chooseLng + "," + city);
        } else if (atv_cd_end.isFocused()) {
            atv_cd_end.setText(snippet);
            intent.putExtra("end", snippet + "," + chooseLat + "," + chooseLng);
            endLat = chooseLat + "";
            intent.putExtra("endCity", city);
            LogCat.e("end", snippet + "," + chooseLat + "," + chooseLng + "," + city);
        } else if (atv_cd_middle1.isFocused()) {
            atv_cd_middle1.setText(snippet);
            // Waypoint extras carry the city as a fourth comma-separated part:
            // "name,lat,lng,city".
            intent.putExtra("middle1", snippet + "," + chooseLat + "," + chooseLng + "," + city);
            middle1Lat = chooseLat + "";
            LogCat.e("middle1", snippet + "," + chooseLat + "," + chooseLng);
        } else if (atv_cd_middle2.isFocused()) {
            atv_cd_middle2.setText(snippet);
            intent.putExtra("middle2", snippet + "," + chooseLat + "," + chooseLng + "," + city);
            middle2Lat = chooseLat + "";
            LogCat.e("middle2", snippet + "," + chooseLat + "," + chooseLng);
        } else if (atv_cd_middle3.isFocused()) {
            atv_cd_middle3.setText(snippet);
            intent.putExtra("middle3", snippet + "," + chooseLat + "," + chooseLng + "," + city);
            middle3Lat = chooseLat + "";
            LogCat.e("middle3", snippet + "," + chooseLat + "," + chooseLng);
        }
        // This is set true even when the lookup returned null; in that case city keeps the value
        // taken from the clicked item.
        flag = true;
        LogCat.e("flag1", flag + "");
    }
}
