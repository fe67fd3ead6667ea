/*
 * Lets the user pick a place and returns it to the caller with result code 11, carrying snippet,
 * LatLng, city and address extras. On start it runs a nearby POI search around a saved coordinate
 * and lists the hits. Typing requests input tips limited to cityName, and those tips replace the
 * list; clearing the field brings back the nearby list. The field list holds the nearby results
 * and listSearch holds the tips; listSearch is null exactly while the nearby list is shown, which
 * onItemClick relies on to pick the right list. The city picker (result 12) changes cityName, and
 * the common-address screen (result 10) finishes this screen with its own choice.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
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

import java.util.ArrayList;
import java.util.List;

public class CheckPlaceActivity extends AppCompatActivity implements View.OnClickListener,
        PoiSearch.OnPoiSearchListener, AdapterView.OnItemClickListener, Inputtips.InputtipsListener, TextWatcher {

    private TextView tv_check_place;
    private ListView lv_check_place;
    private AutoCompleteTextView et_check_place;
    String keyword;
    PoiSearch poiSearch;
    // 兴趣点搜索参数
    PoiSearch.Query query;
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String cityName;
    private POIAdapter adapter;
    List<POIBean> list;
    List<POIBean> listSearch;
    private POIBean bean;
    private String inputText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_place);
        Intent intent = getIntent();
        // findView must run before poiBound, because poiBound reads et_check_place.
        findView();
        poiBound();
        if (intent.getBooleanExtra("isEnd", false)) {
            et_check_place.setHint("你要去哪儿");
        }
        // cityName starts as the same extra shown on the city label and limits every tip query
        // until the city picker replaces it.
        cityName = intent.getStringExtra("getCity");
        // The nearby search is asynchronous, so list starts empty here; clearing the field before
        // results arrive then shows an empty list instead of passing null to the adapter.
        list = new ArrayList<>();
    }

    /**
     * 半径查询
     */
    private void poiBound() {
        // If either saved coordinate is missing or empty, both stay 0.0 and the search is centred
        // on 0,0; a non-numeric saved value makes parseDouble throw.
        SharedPreferences sharedPreferences = Shared.getAddress(this);
        String la = sharedPreferences.getString("getLatitude", "");
        String lo = sharedPreferences.getString("getLongitude", "");
        if (!TextUtils.isEmpty(la) && !TextUtils.isEmpty(lo)) {
            latitude = Double.parseDouble(la);
            longitude = Double.parseDouble(lo);
        }
        String city = sharedPreferences.getString("getCity", "");
        keyword = et_check_place.getText().toString();
        // The query has an empty keyword and type, so it returns any POI near the centre; its city
        // comes from preferences, not from the intent extra used for tips.
        query = new PoiSearch.Query("", "", city);
        // 设置每页最多返回多少条poiItem
        query.setPageSize(20);
        // 设置查询页码
        query.setPageNum(1);
        // 构造 PoiSearch 对象，并设置监听
        poiSearch = new PoiSearch(this, query);
        // Results come back through onPoiSearched, which builds the nearby list.
        poiSearch.setOnPoiSearchListener(this);
        // 设置周边搜索的中心点以及半径
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 1000));
        // 异步搜索
        poiSearch.searchPOIAsyn();
    }

    private void findView() {
        tv_check_place = (TextView) findViewById(R.id.tv_check_place);
        TextView tv_check_cancel = (TextView) findViewById(R.id.tv_check_cancel);
        TextView tv_check_common = (TextView) findViewById(R.id.tv_check_common);
        ImageView iv_check_place = (ImageView) findViewById(R.id.iv_check_place);
        et_check_place = (AutoCompleteTextView) findViewById(R.id.et_check_place);
        lv_check_place = (ListView) findViewById(R.id.lv_check_place);
        // The label starts with the same "getCity" extra that onCreate copies into cityName.
        tv_check_place.setText(getIntent().getStringExtra("getCity"));

        // The city label and the image beside it both open the city picker.
        tv_check_place.setOnClickListener(CheckPlaceActivity.this);
        tv_check_common.setOnClickListener(CheckPlaceActivity.this);
        tv_check_cancel.setOnClickListener(CheckPlaceActivity.this);
        iv_check_place.setOnClickListener(CheckPlaceActivity.this);
        et_check_place.addTextChangedListener(CheckPlaceActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent;
        String snippet;
        LatLng la;
        String city;
        String address;
        // The branch is chosen by resultCode, not requestCode; codes other than 10 and 12, such as
        // a cancelled screen, do nothing.
        switch (resultCode) {
            case 10: // 选择常用地址
                // The incoming keys "la" and "detailAdd" are passed on as "lat" and "address", the
                // same keys onItemClick uses, so the caller reads one format for both paths.
                snippet = data.getStringExtra("snippet");
                la = data.getParcelableExtra("la");
                city = data.getStringExtra("city");
                address = data.getStringExtra("detailAdd");
                intent = new Intent();
                intent.putExtra("snippet", snippet);
                intent.putExtra("city", city);
                intent.putExtra("lat", la);
                intent.putExtra("address", address);
                setResult(11, intent);
                finish();
                break;
            case 12: // 选择城市列表
                // Only later tip queries use the new city; the nearby list is not searched again.
                cityName = data.getStringExtra("cityName");
                tv_check_place.setText(cityName);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_check_place://选择城市
            case R.id.iv_check_place:
                intent = new Intent(this, CityListActivity.class);
                // Request code 12 matches the result code the picker is expected to return, which
                // is what onActivityResult switches on.
                startActivityForResult(intent, 12);
                break;
            case R.id.tv_check_cancel: //取消
                onBackPressed();
                break;
            case R.id.tv_check_common: //常用地址
                Intent intentCheck = new Intent(this, AddressUserActivity.class);
                intentCheck.putExtra("isShow", true);
                startActivityForResult(intentCheck, 10);
                break;
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int returnCode) {
        // Both lists are reset so that item clicks index the new nearby list.
        list = new ArrayList<>();
        listSearch = null;
        String detailAdd;
        // A failed search (any code but 1000) brings no result, and the nearby list stays empty.
        for (int i = 0; returnCode == 1000 && i < poiResult.getPois().size(); i++) {
            // POIs without a coordinate are skipped, because onItemClick builds a LatLng from
            // every row.
            if (poiResult.getPois().get(i).getLatLonPoint() != null) {
                // The parts are joined with no separator, so a province, city, snippet and title
                // come out as one run of text.
                detailAdd = poiResult.getPois().get(i).getProvinceName() + poiResult.getPois().get(i).getCityName()
                        + poiResult.getPois().get(i).getSnippet() + poiResult.getPois().get(i).getTitle();
                bean = new POIBean(poiResult.getPois().get(i).getTitle(),
                        poiResult.getPois().get(i).getSnippet(), poiResult.getPois().get(i).getCityName(),
                        detailAdd, poiResult.getPois().get(i).getLatLonPoint());
                list.add(bean);
            }
        }
        adapter = new POIAdapter(this, list);
        lv_check_place.setAdapter(adapter);
        // The item click listener is set only here, so rows are clickable only after the first
        // nearby search has returned.
        lv_check_place.setOnItemClickListener(this);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String snippet;
        LatLng lat;
        String city;
        String address;
        Intent intent = new Intent();
        // listSearch is null while the nearby list is shown and holds the tip list once tips are
        // shown, so position indexes whichever list the adapter was last built from.
        if (listSearch == null) {
            snippet = list.get(position).getTitle();
            lat = new LatLng(list.get(position).getLatLonPoint().getLatitude(),
                    list.get(position).getLatLonPoint().getLongitude());
            city = list.get(position).getDis();// 区
            address = list.get(position).getDetailAddress();
        } else {
            snippet = listSearch.get(position).getTitle();
            lat = new LatLng(listSearch.get(position).getLatLonPoint().getLatitude(),
                    listSearch.get(position).getLatLonPoint().getLongitude());
            city = listSearch.get(position).getDis();// 区
            address = listSearch.get(position).getDetailAddress();
        }

        // The province part is dropped and a trailing 市 is cut off. "浙江省杭州市" splits into "浙江" and
        // "杭州市", and the second part gives "杭州". "北京市" has no 省, so it gives "北京". "广东省" also
        // splits to one part, because split drops the trailing empty string, and gives "广东".
        String[] split = city.split("省");
        if (split.length == 1) {
            city = split[0].split("市")[0];
        } else {
            city = split[1].split("市")[0];
        }

        intent.putExtra("snippet", snippet);
        intent.putExtra("lat", lat);
        intent.putExtra("city", city);
        intent.putExtra("address", address);
        // The same result code as the common-address path in onActivityResult.
        setResult(11, intent);
        finish();
    }


    @Override
    public void onGetInputtips(List<Tip> listTips, int returnCode) {
        String detailAdd;
        // A failed request, or a reply that arrives after the field was cleared, is ignored so it
        // cannot replace the restored nearby list; inputText is set in afterTextChanged.
        if (returnCode == 1000 && !TextUtils.isEmpty(inputText)) { // 有输入内容的时候
            LogCat.e("", "get");
            listSearch = new ArrayList<>();
            for (int i = 0; i < listTips.size(); i++) {
                // Tips without a point are left out, because onItemClick needs coordinates.
                if (listTips.get(i).getPoint() != null) {
                    detailAdd = listTips.get(i).getDistrict() + listTips.get(i).getAddress() + listTips.get(i).getName();
                    // The district is passed both as the second field and as the city field that
                    // onItemClick splits.
                    bean = new POIBean(listTips.get(i).getName(),
                            listTips.get(i).getDistrict(), listTips.get(i).getDistrict(),
                            detailAdd, listTips.get(i).getPoint());
                    listSearch.add(bean);
                }
            }
            adapter = new POIAdapter(this, listSearch);
            lv_check_place.setAdapter(adapter);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A request is sent on every change, including when the text is empty or only spaces.
        // Replies may arrive in any order, and only the emptiness check in onGetInputtips filters
        // them.
        String newText = s.toString().trim();
        InputtipsQuery inputtipsQuery = new InputtipsQuery(newText, cityName);
        inputtipsQuery.setCityLimit(true);
        Inputtips inputTips = new Inputtips(this, inputtipsQuery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is stored for the check in onGetInputtips.
        inputText = s.toString();
        if (TextUtils.isEmpty(et_check_place.getText())) {
            // Setting listSearch back to null makes onItemClick index the nearby list again.
            listSearch = null;
            adapter = new POIAdapter(this, list);
            lv_check_place.setAdapter(adapter);
        }
        LogCat.e("", "after");
    }
}
