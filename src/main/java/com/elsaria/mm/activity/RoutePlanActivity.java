/*
 * Shows the driving route for an order on a map, with a marker for each passenger that offers to
 * dial that passenger's phone. onCreate reads coid and takesuns from the intent and calls
 * initData, which posts them and parses the start, end, waypoints and passengers into fields.
 * routePlan then starts an asynchronous driving search whose result arrives in
 * onDriveRouteSearched, which draws the first path, adds the passenger markers and zooms to fit.
 * Server or search failures show the code and finish the activity.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.elsaria.mm.R;
import com.elsaria.mm.bean.RoutePassengerBean;
import com.elsaria.mm.util.LogCat;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;
import com.elsaria.mm.view.DrivingRouteOverlay;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutePlanActivity extends AppCompatActivity implements RouteSearch.OnRouteSearchListener,AMap.OnMarkerClickListener{
    //显示地图的控件
    private MapView mMapView = null;
    /**
     * Obtained lazily from the MapView in routePlan, so it is null until the first successful
     * server response.
     */
    private AMap aMap;
    private RoutePassengerBean bean;
    /**
     * Rebuilt on each successful response; index i here matches index i in markerOptionsList,
     * which onMarkerClick relies on to find the phone number.
     */
    private List<RoutePassengerBean> beanList;
    /**
     * Stays null when the response has no waypoints; the route query accepts that as no waypoints.
     */
    private List<LatLonPoint> waypoints=null;
    /**
     * Filled only by initMarker, so markers must be created through it for click lookup to work.
     */
    private List<MarkerOptions> markerOptionsList;
    private SweetAlertDialog dialog;
    private int coid;
    private LatLonPoint start,end;
    private String takesuns;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_plan);
        // coid defaults to 0 when the intent has no such extra.
        coid=getIntent().getIntExtra("coid",0);
        takesuns=getIntent().getStringExtra("takesuns");
        //获取地图控件引用
        mMapView = (MapView) findViewById(R.id.map_route_plan);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);
        ImageView iv_back= (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initData();
    }

    /**
     * Must run after start and end are set from the response; the search result is delivered to
     * onDriveRouteSearched through the listener registered here.
     */
    private void routePlan(){
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // 设置起始路标,路径规划的起点和结束位置
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
        RouteSearch mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);
        //第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, waypoints, null,"");
        mRouteSearch.calculateDriveRouteAsyn(query);
    }


    private void initData() {
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "owner/project_path")
                .addParams("key", StringUtil.KEY)
                .addParams("coid",""+coid)
                .addParams("takesuns",takesuns)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(RoutePlanActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                        // A network failure closes the screen, because there is no route to show.
                        finish();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            if (code == 200) {
                                JSONObject obj=object.getJSONObject("data");

                                JSONObject startEnd=obj.getJSONObject("sta_endiw");
                                // LatLonPoint takes latitude first, so fromlat and tolat go before
                                // fromlon and tolon; the values arrive as strings and are parsed
                                // to doubles, and a non-numeric one throws NumberFormatException,
                                // which the JSONException catch does not handle.
                                start = new LatLonPoint(Double.parseDouble(startEnd.getString("fromlat")),Double.parseDouble(startEnd.getString("fromlon")));
                                end = new LatLonPoint(Double.parseDouble(startEnd.getString("tolat")),Double.parseDouble(startEnd.getString("tolon")));

                                JSONArray array1=obj.getJSONArray("tjandjw");
                                beanList = new ArrayList<RoutePassengerBean>();
                                // The waypoint list is created only when the array is non-empty;
                                // otherwise waypoints keeps its current value.
                                if (array1.length()>0){
                                    waypoints=new ArrayList<LatLonPoint>();
                                    for (int i = 0; i < array1.length(); i++) {
                                        JSONObject object1 = array1.getJSONObject(i);
                                        waypoints.add( new LatLonPoint(Double.parseDouble(object1.getString("lat")),Double.parseDouble(object1.getString("lon"))));
                                    }
                                }

                                JSONArray array2=obj.getJSONArray("users");
                                if (array2.length()>0) {
                                    for (int i = 0; i < array2.length(); i++) {
                                        JSONObject object1=array2.getJSONObject(i);
                                        String lat=object1.getString("lat");
                                        // The passenger's longitude is read from the "lot" key.
                                        String lng=object1.getString("lot");
                                        String name=object1.getString("nickname");
                                        String phone=object1.getString("phone");
                                        bean = new RoutePassengerBean(lat,lng,name,phone);
                                        beanList.add(bean);
                                    }
                                }

                                // The route search starts only after all three parts of the
                                // response have been parsed, so the callback can use beanList.
                                routePlan();
                            }else{
                                new ToastUtil(RoutePlanActivity.this,"获取订单信息失败，无法规划路线："+code);
                                LogCat.e("response", response);
                                finish();
                            }
                        } catch (JSONException e) {
                            // A malformed body only prints the stack trace and leaves the screen
                            // open with an empty map.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The list is recreated first, so after initMarker appends the i-th option, get(i) returns
     * that same option and index i still matches beanList.
     */
    private void setPassengerMarker() {
        markerOptionsList=new ArrayList<MarkerOptions>();
        for (int i = 0; i < beanList.size(); i++) {
            initMarker(beanList.get(i));
            aMap.addMarker(markerOptionsList.get(i));
            aMap.setOnMarkerClickListener(this);
        }
    }


    /**
     * Inflates the marker layout with the passenger's name and renders it as the marker icon,
     * using the bean's latitude and longitude as the position.
     */
    private MarkerOptions initMarker(RoutePassengerBean bean) {
        MarkerOptions markerOption = new MarkerOptions();
        View view = LayoutInflater.from(this).inflate(R.layout.passenger_marker, null);
        TextView textView= (TextView) view.findViewById(R.id.tv_marker_name);
        textView.setText(bean.getName());
        markerOption.position(new LatLng(Double.parseDouble(bean.getLat()), Double.parseDouble(bean.getLng())));
        markerOption.draggable(false);
        markerOption.icon(BitmapDescriptorFactory.fromView(view));
        markerOption.setFlat(false);
        markerOptionsList.add(markerOption);
        return markerOption;
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        // Only rCode 1000 with at least one path is drawn; any other code, or a result with no
        // paths, shows the code and finishes.
        if (rCode == 1000) {
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
                DrivePath drivePath = result.getPaths().get(0);
                // Clearing comes before both the route and the passenger markers are added, so all
                // of them stay on the map; zooming runs last, once the overlay exists.
                aMap.clear();// 清理地图上的所有覆盖物
                DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                        this, aMap, drivePath,result.getStartPos(),
                        result.getTargetPos(), null);
                drivingRouteOverlay.setNodeIconVisibility(false);//隐藏转弯的节点
                drivingRouteOverlay.setIsColorfulline(false);//是否用颜色展示交通拥堵情况
                drivingRouteOverlay.removeFromMap();
                drivingRouteOverlay.addToMap();
                setPassengerMarker();
                drivingRouteOverlay.zoomToSpan();
            }else{
                new ToastUtil(this,"路线规划失败，您可以将错误码反馈给我们：" + rCode);
                finish();
            }
        }else{
            new ToastUtil(this,"路线规划失败，您可以将错误码反馈给我们：" + rCode);
            finish();
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Finds the clicked marker by comparing its options by identity with the stored list;
        // position is captured as final so the dial listener can look up the matching passenger.
        for (int i = 0; i < markerOptionsList.size(); i++) {
            MarkerOptions markerOptions=markerOptionsList.get(i);
            final int position = i;
            if (markerOptions==marker.getOptions()){
                dialog=new SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText("提示")
                        .setContentText("是否要拨打乘客电话")
                        .setCancelText("取消")
                        .setConfirmText("确定拨打")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                // ACTION_DIAL opens the dialer with the number filled in and
                                // leaves the call to the user.
                                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + beanList.get(position).getPhone()));
                                startActivity(callIntent); //开启系统拨号器
                            }
                        })
                        .show();
            }
        }
        // Returning false lets the map continue its default click handling after the dialog is
        // shown.
        return false;
    }
}
