/*
 * Requests one high-accuracy location fix and sets up the map's own location layer. doLocation
 * reuses one static AMapLocationClient across calls but builds a fresh option and listener on
 * every call. On a successful fix the listener writes latitude, longitude and the address parts as
 * strings into the SharedPreferences returned by Shared.getAddress, using the context from the
 * latest call. On a failed fix it logs the error code and text, and error 12 also shows a toast
 * asking for location permission. stopLocation needs doLocation to have run first, because the
 * client is created only there.
 */
package com.elsaria.mm.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.MyLocationStyle;
import com.elsaria.mm.bean.Shared;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationUtil {

    /**
     * Null until the first doLocation call and reused after that; stopLocation dereferences it
     * without a check.
     */
    public static AMapLocationClient mLocationClient = null;

    public static AMapLocationClientOption mLocationOption = null;
    /**
     * Kept so the listener can reach preferences and show toasts; each doLocation call replaces
     * it.
     */
    static Context mContext;

    public static void doLocation(Context context,AMap aMap) {
        mContext=context;
        // Only the first call creates the client; later calls give the same client new options and
        // a new listener.
        if (null == mLocationClient){
            mLocationClient= new AMapLocationClient(context);
        }
        mLocationOption = new AMapLocationClientOption();
        //初始化定位参数
        //设置定位监听

        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // A null result is ignored, and nothing is written.
                if (amapLocation != null) {
                    // Error code 0 is the only case treated as success; any other code goes to the
                    // logging branch.
                    if (amapLocation.getErrorCode() == 0) {
                        //定位成功回调信息，设置相关消息
                        amapLocation.getLocationType();
                        //获取当前定位结果来源，如网络定位结果，详见定位类型表
                        amapLocation.getLatitude();
                        //获取纬度
                        amapLocation.getLongitude();
                        //获取经度
                        amapLocation.getAccuracy();
                        //获取精度信息
                        amapLocation.getAddress();
                        //地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
                        amapLocation.getCountry();
                        //国家信息
                        amapLocation.getProvince();
                        //省信息
                        amapLocation.getCity();
                        //城市信息
                        amapLocation.getDistrict();
                        //城区信息
                        amapLocation.getStreet();
                        //街道信息
                        amapLocation.getStreetNum();
                        //街道门牌号信息
                        amapLocation.getCityCode();
                        //城市编码
                        amapLocation.getAdCode();
                        //地区编码
                        amapLocation.getAoiName();
                        //获取当前定位点的AOI信息
                        amapLocation.getBuildingId();
                        //获取当前室内定位的建筑物Id
                        amapLocation.getFloor();
                        //获取当前室内定位的楼层
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//定位时间
                        Date date = new Date(amapLocation.getTime());
                        df.format(date);
                        SharedPreferences sharedPreferences = Shared.getAddress(mContext);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Each value is turned into a string by appending ""; a null field, such
                        // as a missing address, is stored as the text "null". Readers of these
                        // keys must parse the numbers back.
                        editor.putString("getLatitude",amapLocation.getLatitude()+"");//纬度
                        editor.putString("getLongitude", amapLocation.getLongitude()+"");//经度
                        editor.putString("getAddress", amapLocation.getAddress()+"");
                        editor.putString("getCountry",amapLocation.getCountry()+"");
                        editor.putString("getProvince", amapLocation.getProvince()+"");
                        editor.putString("getCity",amapLocation.getCity()+"");
                        editor.putString("getDistrict", amapLocation.getDistrict()+"");
                        editor.putString("getStreet", amapLocation.getStreet()+"");
                        editor.putString("getStreetNum", amapLocation.getStreetNum()+"");
                        editor.putString("getCityCode", amapLocation.getCityCode()+"");
                        editor.putString("getAoiName", amapLocation.getAoiName()+"");
                        editor.putString("getPoiName", amapLocation.getPoiName()+"");
                        // commit writes synchronously, so the values are on disk before the
                        // callback returns.
                        editor.commit();
                    } else {
                        //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                        LogCat.e("AmapError", "定位失败，错误码：" + amapLocation.getErrorCode() + ", 错误信息:" + amapLocation.getErrorInfo());
                        // Only code 12 gets a message for the user; every other failure is just
                        // logged.
                        if (amapLocation.getErrorCode()==12){
                            new ToastUtil(mContext,"权限获取失败，请在手机设置中打开定位权限");
                        }
                    }
                }
            }
        });
        //设置定位参数
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//高精度定位模式：会同时使用网络定位和GPS定位，优先返回最高精度的定位结果，以及对应的地址描述信息。
        // With a single fix requested, each doLocation call yields one result for the listener.
        mLocationOption.setOnceLocation(true);//设置是否只定位一次,默认为false

        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();


        //设置蓝点样式
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);//定位一次，且将视角移动到地图中心点。
        // 20000 ms between updates of the map's location layer.
        myLocationStyle.interval(20000);

        //隐藏蓝点
        myLocationStyle.showMyLocation(false);

        // The map's location layer stays enabled while its button and blue dot are hidden.
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);




    }

    /**
     * Throws NullPointerException if called before doLocation has created the client.
     */
    public static void stopLocation(){
        mLocationClient.stopLocation();
    }
}
