/*
 * Drives the passenger home screen: a map with a pickup marker, a two-page booking form, and a
 * left drawer of account shortcuts. Page one collects the trip mode (scheduled when cType is 1,
 * immediate when 0), carpool or parcel (mType 0 or 1), start and end places, a count and an hour.
 * The price button validates this, requests an AMap driving route, and the route callback posts
 * distance, areas and hour to the server for a fare that page two shows. Start and end picks come
 * back through onActivityResult, and their reverse-geocode results reach one shared listener
 * steered by isStartLookup. Confirming page two hands the collected fields to a follow-up
 * activity, and the server profile supplies the drawer rows, the verification shortcuts and the
 * sender name and phone that ordering requires.
 */
package com.elsaria.mm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.bean.TimeBean;
import com.elsaria.mm.util.BanbenUtile;
import com.elsaria.mm.util.LocationUtil;
import com.elsaria.mm.util.LogCat;
import com.elsaria.mm.util.PermissionUtil;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.UpdateManager;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.lzh.framework.updatepluginlib.UpdateBuilder;

/**
 * Serves as its own click listener, map info-window adapter, geocode listener and route listener,
 * so each asynchronous map or search answer comes back into the fields of this one instance.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener,
        AMap.InfoWindowAdapter,
        GeocodeSearch.OnGeocodeSearchListener,
        RouteSearch.OnRouteSearchListener {

    /*******************************************
     * layoutId定义
     ******************************************/

    private TextView tv_home_xz;//选择行程
    private TextView tv_home_yy;//预约行程
    private TextView tv_home_pin;//拼车
    private TextView tv_home_dai;//代客
    private TextView tv_home_sj;//出发时间
    private TextView tv_home_start;//起点
    private TextView tv_home_end;//终点
    private TextView et_home_rs1;//乘客人数
    private EditText et_home_rs;//物品人数
    private EditText et_home_pm;//物品名称
    private View et_home_pm_line;
    private TextView tv_real_name;//姓名
    private TextView tv_real_car;//车主身份
    private TextView tv_nike_name;//昵称
    private TextView tv_sign_name;//签名
    private CircleImageView iv_head;//头像

    private TextView tv_two_yy;//预约行程
    private TextView tv_two_xz;//选择行程
    private TextView tv_two_sj;//出发时间
    private TextView tv_two_people;//乘车人
    private TextView tv_two_price;
    private Button btn_two_sure;

    private LinearLayout ll_yy_sj;//预约行程出发时间
    private LinearLayout ll_home_one;
    private LinearLayout ll_home_two;
    private LinearLayout ll_yy_sj_change;//修改日期
    private LinearLayout ll_two_change;
    private LinearLayout ll_left;//左菜单

    private DrawerLayout drawer_layout;
    private ListView left_drawer;
    private AMap aMap;
    private MapView mapView;

    private CameraUpdate mUpdata;
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * finishes the activity.
     */
    private long firstTime = 0;

    /**
     * Request code for the location permission prompt, matched again in
     * onRequestPermissionsResult.
     */
    private final static int ASK_LOCATION = 100;

    /**
     * Wallet balance text for the first drawer row; it stays "0元" until a profile response
     * replaces it.
     */
    private String surplus_money = "0元";

    /**
     * Trip mode shared by both pages: 1 needs an hour already picked into checkTime, 0 prices at
     * the current hour. Page one, page two and onBackPressed all read it to restyle the tabs.
     */
    private int cType = 1;//默认1是预约行程，0是选择行程
    /**
     * Departure text in yyyy/MM/dd HH:00 form, written by the hour pickers and copied onto page
     * two when outPrice switches pages; null until a pick.
     */
    private String goTime = null;
    /**
     * Read from the user-ID preferences in onCreate and again on every onResume; an empty value
     * locks the drawer, sends the person icon to login and blocks ordering.
     */
    private String userID = null;
    //拼车与代客选择标志位
    private int mType = 0;//默认0（拼车）
    /**
     * Verification states from the profile response. isRealName and isAuthentication treat 0 as
     * not submitted, 1 as passed, 2 as pending a result and 3 as rejected.
     */
    private int realType = 0;//默认为0（未实名认证）
    private int ownerType = 0;//默认为0（未车主认证）

    /**
     * Captured from the item field on each price press and forwarded as the "pm" extra only for
     * parcel orders.
     */
    private String pm = "";//物品名称

    /**
     * Starts true, so the reverse geocode fired from getLocationInfo at launch fills the
     * start-side city fields.
     */
    private boolean isStartLookup = true;
    /**
     * Length of the first driving path from the latest route search, sent as the distance
     * parameter of the fare request.
     */
    private float distance = 0.0f;

    /**
     * Full addresses of start and end; dialogNow commits both to the user-ID preferences under
     * cjfromaddress and cftoaddress before leaving.
     */
    private String detailAddFrom;//起点地址
    private String detailAddTo;//终点地址

    /**
     * Snapshots of the start and end labels taken by authPlace, then checked by outPrice against
     * the placeholder texts.
     */
    private String checkPlace;//起点
    private String checkPlaceEnd;//终点
    /**
     * Count text, read from the item-count field when mType is 1 and from the passenger picker
     * label otherwise.
     */
    private String checkRS;//人数/件数
    /**
     * Start and end coordinates; outPrice refuses to price while either is null. lat1 comes from
     * the stored location or a start pick, lat2 only from an end pick.
     */
    private LatLng lat1;
    private LatLng lat2;
    /**
     * Departure hour as text, such as "17" or "09", sent as the hour parameter of the fare
     * request. The options picker, checkTime() and outPrice all write it.
     */
    private String checkTime;//出发时间

    /**
     * City placed in the order extras; onRegeocodeSearched may overwrite it with a district, as
     * explained there.
     */
    private String fromcity;//城市
    /**
     * Area text sent as begin_area in the fare request, normally city followed by district.
     */
    private String fromcitys;//省市区
    private String formadd;//输出订单附近地标
    /**
     * Start point as latitude:longitude text, forwarded in the order extras.
     */
    private String fromlon_lat;

    private String tocity;//城市
    private String tocitys;//城市省市区
    private String toadd;
    private String tolon_lat;

    //格式化地址及经纬度
    private GeocodeSearch geocodeSearch;

    /**
     * Location store holding coordinates, address, POI name and city as strings, read by
     * getLocationInfo and the place pickers.
     */
    private SharedPreferences sharedPreferences;
    /**
     * dialog holds the latest top-level prompt (arrival or coupon); mDialog holds the appeal
     * prompt stacked above the arrival one.
     */
    private SweetAlertDialog dialog;
    private SweetAlertDialog mDialog;
    private SharedPreferences s;
    private SharedPreferences shared;

    private boolean hasRecPhone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Both preference stores are fetched before any view setup, because getPersonalInfo,
        // reached from initview, decides the drawer lock from userID.
        sharedPreferences = Shared.getAddress(this);
        s = Shared.getUserID(this);
        userID = s.getString("userID", "");
        // findView must run before initview and init, which use the bound views. The permission
        // answer arrives later in onRequestPermissionsResult, not here.
        getPermission();
        findView();
        initview();
        init();
        // Page one opens in scheduled mode: the booking tab highlighted with white text and the
        // time row shown, matching cType 1.
        tv_home_yy.setBackgroundResource(R.mipmap.home_xz);
        tv_home_xz.setBackground(null);
        ll_yy_sj.setVisibility(View.VISIBLE);
        tv_home_yy.setTextColor(Color.parseColor("#FFFFFF"));
        tv_home_xz.setTextColor(Color.parseColor("#000000"));
        cType = 1;

        //动态设置侧滑菜单的宽度
        WindowManager wm = this.getWindowManager();
        // Display size in pixels. Integer division happens before the multiply, so a 1080 px width
        // gives 1080 / 75 = 14, then 14 * 55 = 770 px for the drawer, a little under 55/75 of the
        // screen.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams para;
        para = ll_left.getLayoutParams();
        para.width = (width / 75 * 55);
        para.height = height;
        ll_left.setLayoutParams(para);

        // The MapView receives onCreate before getMap is used; the other lifecycle calls are
        // forwarded in onResume, onPause, onDestroy and onSaveInstanceState.
        mapView.onCreate(savedInstanceState);

        aMap = mapView.getMap();
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        // Starts locating, then reads the stored location 1500 ms later through a Handler on this
        // thread; onRequestPermissionsResult repeats the same pair.
        LocationUtil.doLocation(HomeActivity.this, aMap);
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getLocationInfo();
            }
        };
        handler.postDelayed(runnable, 1500);

        // Both run on every creation: the update plugin check and the coupon request.
        checkUpdate();
        checkYou();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void checkUpdate() {
        // Delegates entirely to the update plugin's default builder; checkVersion below is a
        // separate, server-driven path.
        UpdateBuilder.create().check();
    }

    private void getIntentData() {
    }

    //行程结束，确认收款
    private void isArrived(final String oid, final String coid) {
        dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText("收款提示")
                .setContentText("是否到达目的地")
                .setCancelText("未到达")
                .setConfirmText("已到达")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        needHelp(sweetAlertDialog);
                    }

                    //选择没有到达
                    private void needHelp(final SweetAlertDialog firstDialog) {
                        mDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.WARNING_TYPE);
                        mDialog.setTitleText("费用疑问")
                                .setContentText("司机未将您送达目的地？")
                                .setCancelText("申诉")
                                .setConfirmText("返回上一步")
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        // Both prompts are closed before leaving, since the first
                                        // is still open beneath the appeal prompt.
                                        sweetAlertDialog.dismiss();
                                        firstDialog.dismiss();
                                        Intent mIntent = new Intent(HomeActivity.this, FeedbackActivity.class);
                                        mIntent.putExtra("isHelp", true);
                                        mIntent.putExtra("oid", oid);
                                        mIntent.putExtra("coid", coid);
                                        startActivity(mIntent);
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Only the appeal prompt closes, returning the user to the
                                        // arrival question.
                                        sDialog.dismiss();
                                    }
                                })
                                .show();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        finishOrder(oid, coid);
                    }
                })
                .show();
    }

    //行程结束，确认收款
    private void finishOrder(final String oid, final String coid) {
        // Posts the order id and its linked id to the completion endpoint. Code 200 toasts
        // success; any other code appears in the failure toast; unparsable JSON is only logged,
        // with no toast.
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "addition/accomplishs")
                .addParams("key", StringUtil.KEY)
                .addParams("oid", oid)
                .addParams("guanlian_id", coid + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // pDialog is shared with the fare calculation; an existing instance is
                        // shown again rather than rebuilt, so it keeps whatever title it last had.
                        if (pDialog == null) {
                            pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.PROGRESS_TYPE);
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
                        new ToastUtil(HomeActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (pDialog != null)
                            pDialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            if (code == 200) {
                                new ToastUtil(HomeActivity.this, "确认成功，司机将收到您的乘车费用");
                            } else {
                                new ToastUtil(HomeActivity.this, "确认失败，请前往我的行程重试：" + code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Binds the drawer list first with the default balance and message flag, then asks for the
     * profile, whose response rebuilds the adapter with real values.
     */
    private void initview() {
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        //设置滑动事件监听
        drawer_layout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                LogCat.i("drawer", "抽屉被完全打开了！");
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                LogCat.i("drawer", "抽屉被完全关闭了！");
            }
        });

        //侧滑菜单抽屉列表
        left_drawer = (ListView) findViewById(R.id.left_drawer);
        //为抽屉列表设置一个数据适配器
        SimpleAdapter adapter = new SimpleAdapter(HomeActivity.this,
                leftDrawerListData(),
                R.layout.drawer_list_item,
                new String[]{"msg", "image", "text", "text2", "text3"},
                new int[]{R.id.point, R.id.iv_image, R.id.tv_textview1, R.id.tv_textview2, R.id.tv_textview3});
        left_drawer.setAdapter(adapter);
        getPersonalInfo();

        //抽屉列表项的点击事件
        left_drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the row order built by leftDrawerListData: 0 wallet, 1 trips, 2
                // messages, 3 referral, 4 feedback, 5 settings, 6 about. The list always has seven
                // rows, and every case also closes the drawer.
                switch (position) {
                    case 0:
                        startActivity(new Intent(HomeActivity.this, WalletActivity.class));
                        drawer_layout.closeDrawer(Gravity.LEFT);
                        break;
                    case 1:
                        startActivity(new Intent(HomeActivity.this, MyXingActivity.class));
                        drawer_layout.closeDrawer(Gravity.LEFT);
                        break;
                    case 2:
                        startActivity(new Intent(HomeActivity.this, MessageActivity.class));
                        drawer_layout.closeDrawer(Gravity.LEFT);
                        break;
                    case 3:
                        startActivity(new Intent(HomeActivity.this, ShareActivity.class));
                        drawer_layout.closeDrawer(Gravity.LEFT);
                        break;
                    case 4:
                        startActivity(new Intent(HomeActivity.this, FeedbackActivity.class));
                        drawer_layout.closeDrawer(Gravity.LEFT);
                        break;
                    case 5:
                        startActivity(new Intent(HomeActivity.this, SettingActivity.class));
                        drawer_layout.closeDrawer(Gravity.LEFT);
                        break;
                    case 6:
                        startActivity(new Intent(HomeActivity.this, MoreActivity.class));
                        drawer_layout.closeDrawer(Gravity.LEFT);
                        break;
                }
            }
        });
    }

    /**
     * Message flag from the profile; 1 puts the dot image on the messages row when the drawer data
     * is rebuilt.
     */
    int wz_state;
    /**
     * Sender phone and name, first from the profile (uname is the nickname) and replaceable
     * through the rider picker, request 33; btn_two_sure needs both non-empty.
     */
    private String phone;
    private String uname;

    //获取个人信息
    private void getPersonalInfo() {
        // Without a user id the drawer is locked shut and no request goes out; with one, the
        // drawer unlocks and the profile is fetched. initview and onResume both call this, so a
        // fresh start sends two requests.
        if (TextUtils.isEmpty(userID)) {
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            OkHttpUtils
                    .post()
                    .url(StringUtil.URL + "user/usersthree")
                    .addParams("key", StringUtil.KEY)
                    .addParams("user_id", userID)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            new ToastUtil(HomeActivity.this, getResources().getString(R.string.okhttp_error));
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.i("response", response);
                            try {
                                JSONObject object = new JSONObject(response);
                                // Success is judged by msg equal to "success", not by code; on
                                // failure the code is shown in a toast.
                                String msg = object.getString("msg");
                                if (msg.equals("success")) {
                                    JSONObject obj = object.getJSONObject("data");
                                    String nickname = obj.getString("nickname");
                                    String imgURL = obj.getString("head_image");
                                    String realname = obj.getString("realname");
                                    String sign = obj.getString("sign");
                                    wz_state = obj.getInt("wz_state");
                                    phone = obj.getString("phone");
                                    uname = nickname;

                                    // Stored before the adapter rebuild below so the wallet row
                                    // shows the new balance.
                                    surplus_money = obj.getString("surplus_money");

                                    //判断头像是否为空，使用Picasso加载头像
                                    if (TextUtils.isEmpty(imgURL)) {
                                        Picasso.with(HomeActivity.this)
                                                .load(R.mipmap.head_logout)
                                                .into(iv_head);
                                    } else {
                                        Picasso.with(HomeActivity.this)
                                                .load(obj.getString("head_image"))
                                                .error(R.mipmap.head_logout)
                                                .into(iv_head);
                                    }

                                    realType = obj.getInt("real");
                                    ownerType = obj.getInt("owner");
                                    LogCat.e("real + owner", realType + "+" + ownerType);
                                    // Only ownerType 1 changes the label; other states keep the
                                    // layout text.
                                    if (ownerType == 1) {
                                        tv_real_car.setText("我是车主");
                                    }

                                    if (TextUtils.isEmpty(realname)) {
                                        tv_real_name.setVisibility(View.GONE);
                                    } else {
                                        tv_real_name.setVisibility(View.VISIBLE);
                                        // Masks the first character, so a realname of "Li Lei" is
                                        // shown as "（*i Lei）".
                                        String first = realname.substring(0, 1);
                                        realname = realname.replaceFirst(first, "*");
                                        tv_real_name.setText("（" + realname + "）");
                                    }

                                    tv_nike_name.setText(nickname);
                                    tv_sign_name.setText("签名：" + sign);

                                    // A new adapter is built from fresh row data so the new
                                    // balance and message dot reach the drawer.
                                    SimpleAdapter adapter = new SimpleAdapter(HomeActivity.this,
                                            leftDrawerListData(),
                                            R.layout.drawer_list_item,
                                            new String[]{"msg", "image", "text", "text2", "text3"},
                                            new int[]{R.id.point, R.id.iv_image, R.id.tv_textview1, R.id.tv_textview2, R.id.tv_textview3});
                                    left_drawer.setAdapter(adapter);
                                } else {
                                    int code = object.getInt("code");
                                    Toast.makeText(HomeActivity.this, "获取失败:" + code, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                // A missing or mistyped field in the response lands here and is
                                // handled as an expired login: the login screen opens and this
                                // activity finishes.
                                e.printStackTrace();
                                new ToastUtil(HomeActivity.this, "登录状态已失效，请重新登陆");
                                startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                                finish();
                            }
                        }

                    });
        }
    }

    //侧滑菜单数据
    private List<Map<String, Object>> leftDrawerListData() {
        // Builds seven rows, one map per row, keyed by the names the SimpleAdapter binds to point,
        // iv_image and the three text views. onItemClick's positions depend on this order, so
        // inserting a row shifts every later case.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("image", R.mipmap.person_qb);
        map.put("text", "我的钱包");
        map.put("text2", "");
        map.put("text3", surplus_money);
        map.put("msg", "");
        list.add(map);
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("image", R.mipmap.person_xc);
        map1.put("text", "我的行程");
        map1.put("text2", "");
        map1.put("text3", "");
        map1.put("msg", "");
        list.add(map1);
        // The messages row differs only in msg: the dot resource when wz_state is 1, an empty
        // string otherwise.
        if (wz_state == 1) {
            Map<String, Object> map2 = new HashMap<String, Object>();
            map2.put("image", R.mipmap.person_xxtz);
            map2.put("text", "消息通知");
            map2.put("text2", "");
            map2.put("text3", "");
            map2.put("msg", R.mipmap.point);
            list.add(map2);
        } else {
            Map<String, Object> map2 = new HashMap<String, Object>();
            map2.put("image", R.mipmap.person_xxtz);
            map2.put("text", "消息通知");
            map2.put("text2", "");
            map2.put("text3", "");
            map2.put("msg", "");
            list.add(map2);
        }
        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("image", R.mipmap.person_hytj);
        map3.put("text", "好友推荐");
        map3.put("text2", "(送优惠券)");
        map3.put("text3", "");
        map3.put("msg", "");
        list.add(map3);
        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("image", R.mipmap.person_fk);
        map4.put("text", "用户反馈");
        map4.put("text2", "");
        map4.put("text3", "");
        map4.put("msg", "");
        list.add(map4);
        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put("image", R.mipmap.person_set);
        map5.put("text", "设置");
        map5.put("text2", "");
        map5.put("text3", "");
        map5.put("msg", "");
        list.add(map5);
        Map<String, Object> map6 = new HashMap<String, Object>();
        map6.put("image", R.mipmap.person_more);
        map6.put("text", "关于我们");
        map6.put("text2", "");
        map6.put("text3", "");
        map6.put("msg", "");
        list.add(map6);
        return list;
    }

    //获取定位
    private void getLocationInfo() {
        // Reads the last stored location as strings, not from the map. A non-empty address fills
        // the start label with the POI name and sets detailAddFrom, fromcity, formadd and
        // fromlon_lat; an empty one shows the placeholder again.
        String la = sharedPreferences.getString("getLatitude", "");
        String lo = sharedPreferences.getString("getLongitude", "");
        String start = sharedPreferences.getString("getAddress", "");

        if (!start.equals("") && start != null) {
            tv_home_start.setText(sharedPreferences.getString("getPoiName", ""));
            detailAddFrom = sharedPreferences.getString("getAddress", "");
            fromcity = sharedPreferences.getString("getCity", "");
            LogCat.e("diqu", detailAddFrom);
            formadd = tv_home_start.getText().toString();
            fromlon_lat = la + ":" + lo;
        } else {
            tv_home_start.setText("从这里出发");
        }

        LogCat.e("la", la);

        // Both coordinates must be present before parsing, since parseDouble throws on empty text.
        if (la != null && !la.equals("") && lo != null && !lo.equals("")) {
            Double latitudes, longitude;
            latitudes = Double.parseDouble(la);
            longitude = Double.parseDouble(lo);
            lat1 = new LatLng(latitudes, longitude);


            UiSettings mUiSettings = aMap.getUiSettings();
            mUiSettings.setZoomControlsEnabled(false);// 设置是否显示缩放工具
            mUiSettings.setCompassEnabled(true);//是否显示指南针
            mUiSettings.setLogoBottomMargin(-50);//设置logo位置

            mUpdata = CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(new LatLng(latitudes, longitude), 15f, 0, 30));

            // Moves without animation to zoom 15 around the stored point.
            aMap.moveCamera(mUpdata);

            LatLng latLng = new LatLng(latitudes, longitude);

            // clear removes every overlay first, so only one pickup marker exists; its window
            // comes from getInfoWindow through the adapter set below.
            aMap.clear();
            Marker marker = aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title("在这里上车")
                    .snippet(""));
            marker.showInfoWindow();
            marker.setDraggable(false);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.markers)));

            aMap.setInfoWindowAdapter(this);

            //格式化地址
            //初始化
            geocodeSearch = new GeocodeSearch(this);
            //设置解析回调
            geocodeSearch.setOnGeocodeSearchListener(this);
            //参数：1、经纬度，2、地址精确范围，3、坐标系
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitudes, longitude), 200, GeocodeSearch.AMAP);
            //异步逆编译
            geocodeSearch.getFromLocationAsyn(query);
        }
    }



    //调用findviewbyid的集合方法
    private void findView() {
        // Binds every view; views that only need a click listener stay local variables.
        mapView = (MapView) findViewById(R.id.mv_map);
        tv_home_xz = (TextView) findViewById(R.id.tv_home_xz);
        tv_home_yy = (TextView) findViewById(R.id.tv_home_yy);
        tv_home_pin = (TextView) findViewById(R.id.tv_home_pin);
        tv_home_dai = (TextView) findViewById(R.id.tv_home_dai);
        tv_home_sj = (TextView) findViewById(R.id.tv_home_sj);
        tv_home_start = (TextView) findViewById(R.id.tv_home_start);
        tv_home_end = (TextView) findViewById(R.id.tv_home_end);
        et_home_rs1 = (TextView) findViewById(R.id.et_home_rs1);
        et_home_rs = (EditText) findViewById(R.id.et_home_rs);
        et_home_pm = (EditText) findViewById(R.id.et_home_pm);
        et_home_pm_line = findViewById(R.id.et_home_pm_line);
        tv_real_name = (TextView) findViewById(R.id.tv_real_name);
        tv_real_car = (TextView) findViewById(R.id.tv_real_car);
        tv_nike_name = (TextView) findViewById(R.id.tv_nike_name);
        tv_sign_name = (TextView) findViewById(R.id.tv_sign_name);

        tv_two_yy = (TextView) findViewById(R.id.tv_two_yy);
        tv_two_xz = (TextView) findViewById(R.id.tv_two_xz);
        tv_two_sj = (TextView) findViewById(R.id.tv_two_sj);
        tv_two_people = (TextView) findViewById(R.id.tv_two_people);
        tv_two_price = (TextView) findViewById(R.id.tv_two_price);
        Button btn_price = (Button) findViewById(R.id.btn_price);
        btn_two_sure = (Button) findViewById(R.id.btn_two_sure);

        ll_yy_sj = (LinearLayout) findViewById(R.id.ll_yy_sj);
        LinearLayout ll_xz_start = (LinearLayout) findViewById(R.id.ll_xz_start);
        LinearLayout ll_xz_end = (LinearLayout) findViewById(R.id.ll_xz_end);

        LinearLayout ll_real_name = (LinearLayout) findViewById(R.id.ll_real_name);
        LinearLayout ll_real_car = (LinearLayout) findViewById(R.id.ll_real_car);
        ll_home_one = (LinearLayout) findViewById(R.id.ll_home_one);
        ll_home_two = (LinearLayout) findViewById(R.id.ll_home_two);
        LinearLayout ll_personal = (LinearLayout) findViewById(R.id.ll_personal);
        ll_yy_sj_change = (LinearLayout) findViewById(R.id.ll_yy_sj_change);
        LinearLayout ll_yy_ccr = (LinearLayout) findViewById(R.id.ll_yy_ccr);
        ll_two_change = (LinearLayout) findViewById(R.id.ll_two_change);
        ImageView iv_person = (ImageView) findViewById(R.id.iv_home_person);
        TextView chezhudj = (TextView) findViewById(R.id.chezhudj);
        iv_head = (CircleImageView) findViewById(R.id.iv_head);
        ll_left = (LinearLayout) findViewById(R.id.left);

        //点击事件
        tv_home_xz.setOnClickListener(this);
        // All nineteen registered views route to onClick below, and each of their ids has a case
        // there; a new listener here needs a matching case to react.
        tv_home_yy.setOnClickListener(this);
        tv_home_pin.setOnClickListener(this);
        tv_home_dai.setOnClickListener(this);
        tv_two_yy.setOnClickListener(this);
        tv_two_xz.setOnClickListener(this);
        et_home_rs1.setOnClickListener(this);
        btn_price.setOnClickListener(this);
        btn_two_sure.setOnClickListener(this);
        ll_yy_sj.setOnClickListener(this);
        ll_yy_ccr.setOnClickListener(this);
        ll_yy_sj_change.setOnClickListener(this);
        ll_xz_start.setOnClickListener(this);
        ll_xz_end.setOnClickListener(this);
        ll_real_name.setOnClickListener(this);
        ll_real_car.setOnClickListener(this);
        ll_personal.setOnClickListener(this);
        iv_person.setOnClickListener(this);
        chezhudj.setOnClickListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        // userID is reread on every return, so a login completed in LoginActivity takes effect
        // here; the profile then refreshes and an open drawer closes.
        super.onResume();
        mapView.onResume();
        userID = s.getString("userID", "");
        getPersonalInfo();
        if (drawer_layout.isDrawerOpen(Gravity.LEFT)) {
            drawer_layout.closeDrawer(Gravity.LEFT);
        }
        getIntentData();
    }

    private void checkYou() {
        // Sent on each creation with the current userID, which may be empty. On code 200 today's
        // date (yyyy-MM-dd) is committed under "timer" in the timer preferences, then a prompt
        // offers DiscountActivity with biao "1"; other codes are only logged.
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "user/satsanyouhui")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", userID)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            if (code == 200) {
                                SharedPreferences preferences = Shared.getTimer(HomeActivity.this);
                                String d = (String) DateFormat.format("yyyy-MM-dd", System.currentTimeMillis());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("timer", d);
                                editor.commit();

                                dialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.WARNING_TYPE);
                                dialog.setTitleText("提示")
                                        .setContentText("赠送您一张优惠券，快去查看吧")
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
                                                Intent intent = new Intent(HomeActivity.this, DiscountActivity.class);
                                                intent.putExtra("biao", "1");
                                                startActivity(intent);
                                            }
                                        })
                                        .show();
                            } else {
                                LogCat.e("优惠券：", "" + code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        // Location stops on every pause and restarts only through doLocation in onCreate or after
        // a permission answer, not in onResume.
        super.onPause();
        LocationUtil.stopLocation();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    public void getPermission() {
        //定位权限
        PermissionUtil.getLocationPermissions(HomeActivity.this, ASK_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogCat.e("location---requestCode", "" + requestCode);
        // Grant results are not inspected: any answer for ASK_LOCATION repeats the
        // locate-then-read sequence from onCreate.
        switch (requestCode) {
            case ASK_LOCATION:
                LocationUtil.doLocation(HomeActivity.this, aMap);
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        getLocationInfo();
                    }
                };
                handler.postDelayed(runnable, 1500);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back unwinds in order: close an open drawer, else return from page two to page one and
        // restore the tab style for the current cType, else the double-press exit. onClick and the
        // fare callback also call this to leave page two.
        if (drawer_layout.isDrawerOpen(Gravity.LEFT)) {
            drawer_layout.closeDrawer(Gravity.LEFT);
        } else if (ll_home_two.getVisibility() == View.VISIBLE) {
            ll_home_two.setVisibility(View.GONE);
            ll_home_one.setVisibility(View.VISIBLE);
            if (cType == 1) {
                tv_home_yy.setBackgroundResource(R.mipmap.home_xz);
                tv_home_xz.setBackground(null);
                ll_yy_sj.setVisibility(View.VISIBLE);
                tv_home_yy.setTextColor(Color.parseColor("#FFFFFF"));
                tv_home_xz.setTextColor(Color.parseColor("#000000"));
            } else {
                tv_home_yy.setBackground(null);
                tv_home_xz.setBackgroundResource(R.mipmap.home_xz);
                ll_yy_sj.setVisibility(View.GONE);
                tv_home_xz.setTextColor(Color.parseColor("#FFFFFF"));
                tv_home_yy.setTextColor(Color.parseColor("#000000"));
            }
        } else {
            // Example: presses at t = 10000 and t = 11500 ms. The first shows the toast and sets
            // firstTime; the second is 1500 ms later and finishes. A second press at t = 12500
            // would only show the toast again.
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
                Toast.makeText(HomeActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;// 更新firstTime
            } else {// 两次按键小于2秒时，退出应用
                finish();
            }
        }
    }

    //点击事件
    @Override
    public void onClick(View v) {
        // One handler for all registered views, keyed by view id.
        switch (v.getId()) {
            case R.id.tv_home_yy:
                // Tab pairs are styled the same way: the selected tab gets the highlight image and
                // white text, the other loses its background and turns black. Only the scheduled
                // tab shows the time row.
                tv_home_yy.setBackgroundResource(R.mipmap.home_xz);
                tv_home_xz.setBackground(null);
                ll_yy_sj.setVisibility(View.VISIBLE);
                tv_home_yy.setTextColor(Color.parseColor("#FFFFFF"));
                tv_home_xz.setTextColor(Color.parseColor("#000000"));
                cType = 1;
                break;
            case R.id.tv_home_xz:
                tv_home_yy.setBackground(null);
                tv_home_xz.setBackgroundResource(R.mipmap.home_xz);
                ll_yy_sj.setVisibility(View.GONE);
                tv_home_xz.setTextColor(Color.parseColor("#FFFFFF"));
                tv_home_yy.setTextColor(Color.parseColor("#000000"));
                cType = 0;
                break;
            case R.id.btn_price:
                // The price text is set to "计价中" before validating; btn_two_sure refuses to order
                // while that text remains, so a failed fare request blocks ordering.
                pm = et_home_pm.getText().toString();
                tv_two_price.setText("计价中");
                // Parcel mode needs an item name other than the hint text and a count not equal to
                // "0". Carpool mode only rejects the untouched "人数" label. Either way a pass leads
                // to authPlace.
                if (mType == 1) {
                    if (!TextUtils.isEmpty(pm) && !TextUtils.equals(pm, "物品名称")) {
                        if (TextUtils.equals(et_home_rs.getText().toString(), "0")) {
                            new ToastUtil(this, "物品件数不合法");
                        } else {
                            authPlace();
                        }
                    } else {
                        new ToastUtil(this, "您还未填写完整");
                    }
                } else {
                    if (TextUtils.equals(et_home_rs1.getText().toString(), "人数")) {
                        new ToastUtil(this, "乘客人数不合法");
                    } else {
                        authPlace();
                    }
                }
                break;
            case R.id.ll_yy_sj:
                // The today column is rebuilt before each show so hours already past drop out.
                options2Items.set(0, getTodayHourData());
                pvOptions.show();
                break;
            case R.id.ll_xz_start:
                Intent intentCheckPlace = new Intent(HomeActivity.this, CheckPlaceActivity.class);
                intentCheckPlace.putExtra("isEnd", false);
                intentCheckPlace.putExtra("getCity", sharedPreferences.getString("getCity", ""));
                // Request codes 11 and 12 return start and end picks to onActivityResult; both
                // pass the stored city.
                startActivityForResult(intentCheckPlace, 11);
                break;
            case R.id.ll_xz_end:
                Intent intentCheckPlaceEnd = new Intent(HomeActivity.this, CheckPlaceActivity.class);
                intentCheckPlaceEnd.putExtra("isEnd", true);
                intentCheckPlaceEnd.putExtra("getCity", sharedPreferences.getString("getCity", ""));
                startActivityForResult(intentCheckPlaceEnd, 12);
                break;
            case R.id.et_home_rs1:
                checkGONum();
                break;
            case R.id.tv_two_yy:
                tv_two_yy.setBackgroundResource(R.mipmap.home_xz);
                tv_two_xz.setBackground(null);
                tv_two_yy.setTextColor(Color.parseColor("#FFFFFF"));
                tv_two_xz.setTextColor(Color.parseColor("#000000"));
                btn_two_sure.setText("确认预约");
                cType = 1;
                break;
            case R.id.tv_two_xz:
                tv_two_yy.setBackground(null);
                tv_two_xz.setBackgroundResource(R.mipmap.home_xz);
                ll_two_change.setVisibility(View.GONE);
                tv_two_xz.setTextColor(Color.parseColor("#FFFFFF"));
                tv_two_yy.setTextColor(Color.parseColor("#000000"));
                btn_two_sure.setText("确认叫车");
                cType = 0;
                break;
            case R.id.ll_yy_sj_change:
                options2Items.set(0, getTodayHourData());
                pvOptions.show();
                break;
            case R.id.ll_yy_ccr:
                Intent intent = new Intent(this, ChangeCkActivity.class);
                startActivityForResult(intent, 33);
                break;
            case R.id.btn_two_sure:
                // starttime still equal to the "出发时间" placeholder means no hour was picked, so the
                // current time is used in yyyy-MM-dd HH:mm:00 form, unlike the pickers' yyyy/MM/dd
                // HH:00.
                starttime = tv_home_sj.getText().toString();
                count = et_home_rs.getText().toString();
                String p = tv_two_price.getText().toString();
                istake = mType + "";
                if (starttime.equals("出发时间")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");//设置日期格式
                    starttime = sdf.format(new Date(System.currentTimeMillis()));//获取当前时间
                }
                // All three values must be present, or the login screen opens and this activity
                // stays.
                if (!TextUtils.isEmpty(uname)
                        && !TextUtils.isEmpty(phone)
                        && !TextUtils.isEmpty(userID)) {
                    if (TextUtils.equals(p, "计价中")) {
                        new ToastUtil(this, "计价失败，请返回重试");
                    } else {
                        dialogNow();
                    }
                } else {
                    new ToastUtil(this, "请先登录");
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.tv_home_pin:
                // Switching to carpool hides the item fields and shows the passenger picker, then
                // returns to page one if page two is open.
                tv_home_pin.setTextColor(Color.parseColor("#5CC2D0"));
                tv_home_dai.setTextColor(Color.parseColor("#757575"));
                et_home_rs.setVisibility(View.GONE);
                et_home_rs1.setVisibility(View.VISIBLE);
                et_home_pm_line.setVisibility(View.GONE);
                et_home_pm.setVisibility(View.GONE);
                mType = 0;
                if (ll_home_two.getVisibility() == View.VISIBLE) {
                    onBackPressed();
                }
                break;
            case R.id.tv_home_dai:
                // Switching to parcel leaves page two at once when the item name is still empty;
                // after the switch, a page two that is still open is left as well.
                if (ll_home_two.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(et_home_pm.getText().toString())) {
                        onBackPressed();
                    }
                }
                tv_home_pin.setTextColor(Color.parseColor("#757575"));
                tv_home_dai.setTextColor(Color.parseColor("#5CC2D0"));
                et_home_rs.setVisibility(View.VISIBLE);
                et_home_rs1.setVisibility(View.GONE);
                et_home_pm_line.setVisibility(View.VISIBLE);
                et_home_pm.setVisibility(View.VISIBLE);
                mType = 1;
                if (ll_home_two.getVisibility() == View.VISIBLE) {
                    onBackPressed();
                }
                break;
            case R.id.iv_home_person:
                // Without a user id the person icon locks the drawer, opens login and finishes
                // this activity; with one it unlocks and opens the drawer.
                if (TextUtils.isEmpty(userID)) {
                    new ToastUtil(this, "请先登录！");
                    drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                    finish();
                } else {
                    LogCat.e("userid", userID);
                    drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    drawer_layout.openDrawer(Gravity.LEFT);
                }
                break;
            case R.id.chezhudj:
                // The owner badge and the car row both go through isAuthentication.
                isAuthentication();
                break;
            case R.id.ll_personal:
                startActivity(new Intent(HomeActivity.this, PersonalActivity.class));
                break;
            case R.id.ll_real_name:
                isRealName();
                break;
            case R.id.ll_real_car:
                isAuthentication();
                break;
        }
    }

    /**
     * Day and hour picker built once in init; options1Items holds the three day labels and
     * options2Items the matching hour lists, index 0 being today.
     */
    OptionsPickerView pvOptions;
    private ArrayList<TimeBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private String xuandate;
    private ArrayList<String> optionsItems;

    /**
     * Offers passenger counts 1 to 6, stored at indexes 0 to 5, in a picker rebuilt on each tap.
     * The chosen label replaces the count text, so the "人数" placeholder is gone after any pick.
     */
    private void checkGONum() {
        optionsItems = new ArrayList<>();
        for (int i = 1; i < 7; i++) {
            optionsItems.add(i - 1, i + "");
        }
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(HomeActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = optionsItems.get(options1);
                et_home_rs1.setText(tx);
            }
        }).setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("出行人数")//标题
                .setSubCalSize(18)//确定和取消文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleColor(Color.parseColor("#5CC2D0"))//标题文字颜色
                .setSubmitColor(Color.parseColor("#757575"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#757575"))//取消按钮文字颜色
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setContentTextSize(18)//滚轮文字大小
                .setLabels("", "", "")//设置选择的三级单位
                .isCenterLabel(true) //是否只显示中间的label
                .setCyclic(false, false, false)//循环与否
                .setSelectOptions(0, 0)  //设置默认选中项
                .setOutSideCancelable(false)//点击外部是否dismiss
                .build();
        pvOptions.setPicker(optionsItems);
        pvOptions.show();
    }

    //出发
    private String count;
    /**
     * Fare text from the last successful price response, forwarded as the totalmoney extra.
     */
    private String totalmoney;
    /**
     * mType as text: "0" for carpool, "1" for parcel.
     */
    private String istake;

    /**
     * Parcel orders open RecPhoneActivity with the item name; carpool orders open DialogGoActivity
     * with an empty one. count is read again from the field matching mType, replacing the value
     * set in btn_two_sure.
     */
    private void dialogNow() {
        Intent intent;
        if (mType == 1) {
            intent = new Intent(HomeActivity.this, RecPhoneActivity.class);
            count = et_home_rs.getText().toString();
            intent.putExtra("pm", pm);
        } else {
            intent = new Intent(HomeActivity.this, DialogGoActivity.class);
            count = et_home_rs1.getText().toString();
            intent.putExtra("pm", "");
        }
        intent.putExtra("cType", cType);
        intent.putExtra("fromcity", fromcity);
        intent.putExtra("formadd", formadd);
        intent.putExtra("tocity", tocity);
        intent.putExtra("toadd", toadd);
        intent.putExtra("starttime", starttime);
        intent.putExtra("uname", uname);
        intent.putExtra("phone", phone);
        intent.putExtra("count", count);
        intent.putExtra("totalmoney", totalmoney);
        intent.putExtra("istake", istake);
        intent.putExtra("fromlon_lat", fromlon_lat);
        intent.putExtra("tolon_lat", tolon_lat);

        // Both detail addresses are committed synchronously before the next activity starts.
        SharedPreferences s = Shared.getUserID(this);
        SharedPreferences.Editor edit = s.edit();
        edit.putString("cjfromaddress", detailAddFrom);
        edit.putString("cftoaddress", detailAddTo);
        edit.commit();

        LogCat.e("intentNow", fromcity + formadd + tocity + toadd + starttime + uname + phone + count + totalmoney + istake + fromlon_lat);
        startActivity(intent);
    }

    //将路径的值传给下单，并设置页面
    private void authPlace() {
        //非空判定
        checkPlace = tv_home_start.getText().toString();
        // Snapshots the labels now, so outPrice checks what the user sees at press time.
        checkPlaceEnd = tv_home_end.getText().toString();

        if (mType == 1) {
            checkRS = et_home_rs.getText().toString();
        } else {
            checkRS = et_home_rs1.getText().toString();
        }

        // Hides the soft keyboard through the item field's window token before the progress dialog
        // appears.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.isActive();
        // 隐藏软键盘
        imm.hideSoftInputFromWindow(et_home_pm.getWindowToken(), 0);

        // Immediate trips price at the current hour, so 9:40 gives "09". Scheduled trips need an
        // hour already picked and otherwise stop with a toast, leaving the price text at "计价中".
        if (cType == 0) {//选择行程
            SimpleDateFormat format = new SimpleDateFormat("HH");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String thisTime = format.format(curDate);//获取当前小时数
            outPrice(thisTime);
        } else {
            if (TextUtils.isEmpty(checkTime)) {
                new ToastUtil(this, "请选择您的出发时间");
            } else {
                outPrice(checkTime);
            }
        }
    }

    private SweetAlertDialog pDialog;
    private String starttime;
    private TextView tvOptions;
    private String recName;
    private String recPhone;
    private String sendName;
    private String sendPhone;

    /**
     * Every check must pass: non-empty labels that differ from their placeholders, a count other
     * than "人数" or "件数", and both coordinates. Then the progress dialog opens, the hour is stored,
     * the route search starts and page two replaces page one before any fare arrives.
     */
    private void outPrice(String checkTime) {
        if (!TextUtils.isEmpty(checkPlace) &&
                !TextUtils.isEmpty(checkPlaceEnd) &&
                !TextUtils.isEmpty(checkRS) &&
                !checkPlace.equals("从这里出发") &&
                !checkPlaceEnd.equals("你要去哪儿") &&
                !checkRS.equals("人数") &&
                !checkRS.equals("件数") &&
                lat1 != null && lat2 != null) {
            pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#5CC2D0"));
            pDialog.setTitleText("正在计算价格");
            pDialog.setCancelable(true);
            pDialog.show();

            // The parameter shadows the field; this assignment is what the fare callback later
            // sends as the hour.
            this.checkTime = checkTime;
            //切换页面及计算距离
            calcDistance(lat1, lat2);
            ll_home_one.setVisibility(View.GONE);
            ll_home_two.setVisibility(View.VISIBLE);

            if (cType == 1) {//预约行程
                tv_two_yy.setBackgroundResource(R.mipmap.home_xz);
                tv_two_xz.setBackground(null);
                btn_two_sure.setText("确认预约");
                tv_two_yy.setTextColor(Color.parseColor("#FFFFFF"));
                tv_two_xz.setTextColor(Color.parseColor("#000000"));
                // Only a previously picked goTime replaces page two's time label.
                if (goTime != null && !goTime.equals("")) {
                    tv_two_sj.setText(goTime);
                }
            } else {//选车行程
                tv_two_yy.setBackground(null);
                tv_two_xz.setBackgroundResource(R.mipmap.home_xz);
                btn_two_sure.setText("确认叫车");
                tv_two_xz.setTextColor(Color.parseColor("#FFFFFF"));
                tv_two_yy.setTextColor(Color.parseColor("#000000"));
            }
        } else {
            new ToastUtil(this, "请选择您的行程和乘车人数");
            // Logging is wrapped because lat1 or lat2 may be null here and toString would throw.
            try {
                LogCat.e("checkPlace", checkPlace);
                LogCat.e("checkPlaceEnd", checkPlaceEnd);
                LogCat.e("checkRS", checkRS);
                LogCat.e("lat1", lat1.toString());
                LogCat.e("lat2", lat2.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void calcDistance(LatLng lat1, LatLng lat2) {
        // Requests the default driving route between the two points with no waypoints or avoid
        // areas; the answer arrives asynchronously in onDriveRouteSearched. Each call creates its
        // own RouteSearch.
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                new LatLonPoint(lat1.latitude, lat1.longitude), new LatLonPoint(
                lat2.latitude, lat2.longitude));

        RouteSearch mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);

        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                fromAndTo, RouteSearch.DrivingDefault, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路

        mRouteSearch.calculateDriveRouteAsyn(query);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 11 is the start point. isStartLookup is set to true before the reverse geocode is
            // issued, so the callback fills the from-fields. A cancelled pick returns null data,
            // and the catch swallows the resulting exception.
            case 11:
                try {
                    isStartLookup = true;
                    checkPlace = data.getStringExtra("snippet");

                    lat1 = data.getParcelableExtra("lat");
                    detailAddFrom = data.getStringExtra("address");
                    RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat1.latitude, lat1.longitude), 200, GeocodeSearch.AMAP);
                    geocodeSearch.getFromLocationAsyn(query);
                    formadd = checkPlace;
                    // Stored as latitude:longitude text in the same form as getLocationInfo builds
                    // it.
                    fromlon_lat = lat1.latitude + ":" + lat1.longitude;

                    tv_home_start.setText(checkPlace);

                    mUpdata = CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(lat1, 30, 0, 30));
                    aMap.moveCamera(mUpdata);
                    // Removes the earlier pickup marker so only the new start point is marked.
                    aMap.clear();
                    Marker marker = aMap.addMarker(new MarkerOptions()
                            .position(lat1)
                            .title("在这里上车")
                            .snippet(""));
                    marker.showInfoWindow();
                    marker.setDraggable(false);
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.markers)));

                    aMap.setInfoWindowAdapter(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // Request 12 is the destination. isStartLookup is set to false so the reverse geocode result
            // fills the to-fields. No marker is drawn for it.
            case 12:
                try {
                    isStartLookup = false;

                    checkPlaceEnd = data.getStringExtra("snippet");

                    lat2 = data.getParcelableExtra("lat");
                    detailAddTo = data.getStringExtra("address");
                    RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat2.latitude, lat2.longitude), 200, GeocodeSearch.AMAP);
                    geocodeSearch.getFromLocationAsyn(query);
                    tolon_lat = lat2.latitude + ":" + lat2.longitude;
                    toadd = checkPlaceEnd;
                    tv_home_end.setText(checkPlaceEnd);
                    LogCat.e("addre", checkPlaceEnd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 33:
                // A cancelled rider pick returns null data and keeps the previous name and phone.
                if (data != null) {
                    uname = data.getStringExtra("name");
                    phone = data.getStringExtra("phone");
                    Log.i("phonephone", phone);
                    tv_two_people.setText(uname);
                }
                break;
        }
    }

    /**
     * Routes by ownerType: 0 to the owner application, 1 to the driver home, 2 to the result
     * screen, 3 to a rejection toast and the application again; any other value does nothing.
     */
    private void isAuthentication() {
        switch (ownerType) {
            case 0:
                startActivity(new Intent(HomeActivity.this, AuthenCarActivity.class));
                break;
            case 1:
                startActivity(new Intent(HomeActivity.this, HomeCarActivity.class));
                break;
            case 2:
                startActivity(new Intent(HomeActivity.this, AuthenManResultActivity.class));
                break;
            case 3:
                Toast.makeText(HomeActivity.this, "对不起，您的资料未通过审核，请重新提交", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(HomeActivity.this, AuthenCarActivity.class));
                break;
        }
    }

    /**
     * Same state scheme as isAuthentication, except that state 1 only shows a toast.
     */
    private void isRealName() {
        switch (realType) {
            case 0:
                startActivity(new Intent(HomeActivity.this, AuthenManActivity.class));
                break;
            case 1:
                Toast.makeText(HomeActivity.this, "您已通过实名认证，无需再次提交", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                startActivity(new Intent(HomeActivity.this, AuthenManResultActivity.class));
                break;
            case 3:
                Toast.makeText(HomeActivity.this, "对不起，您的资料未通过审核，请重新提交", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(HomeActivity.this, AuthenManActivity.class));
                break;
        }
    }

    /**
     * Date-and-hour picker limited to the window from now to now plus 172800000 ms, which is 48
     * hours. goTime is overwritten before the check, but the labels change only when the pick is
     * more than 60000 ms ahead.
     */
    private void checkTime() {
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        Date now = new Date();
        startDate.setTime(now);
        //两天后
        Date date = new Date(now.getTime() + 172800000L);
        endDate.setTime(date);
        //时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(HomeActivity.this, new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The whole value keeps only the hour, with minutes written as 00; checkTime gets
                // the two-digit hour such as "08".
                String d = (String) DateFormat.format("yyyy/MM/dd HH:00", date);
                checkTime = (String) DateFormat.format("HH", date);
                LogCat.e("date", d);
                LogCat.e("date", checkTime);
                LogCat.e("cTime", date.getTime() + "");
                LogCat.e("nTime", System.currentTimeMillis() + "");

                goTime = d;
                if (date.getTime() - System.currentTimeMillis() <= 60000) {
                    new ToastUtil(HomeActivity.this, "请预约一小时后的行程");
                } else {
                    tv_two_sj.setText(goTime);
                    tv_home_sj.setText(goTime);
                }
            }
        })
                .setType(new boolean[]{false, false, true, true, false, false})
                .setRangDate(startDate, endDate)
                .setCancelColor(Color.parseColor("#000000"))
                .setSubmitColor(Color.parseColor("#5CC2D0"))
                .setLabel("", "", "日", "点", "", "")
                .build();
        // Opens on the current moment.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    /**
     * Inflates a new copy of the same layout for every marker, so the marker's title and snippet
     * are not shown.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(R.layout.marker_info_window, null);
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * No forward geocoding is requested in this class, so nothing arrives here.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // One listener serves both the start and end lookups. isStartLookup, set in onActivityResult just
        // before each query (true for start, false for end), decides which fields receive the
        // result. If two lookups overlap, both results are written to whichever side isStartLookup names
        // when they arrive.
        if (regeocodeResult != null && isStartLookup) {
            // A city containing "省" makes the district serve as both area and city. Otherwise the
            // area is city plus district: city "A市" with district "B区" gives fromcitys "A市B区" and
            // fromcity "A市".
            if (regeocodeResult.getRegeocodeAddress().getCity().contains("省")) {
                fromcitys = regeocodeResult.getRegeocodeAddress().getDistrict();
                fromcity = regeocodeResult.getRegeocodeAddress().getDistrict();
            } else {
                fromcitys = regeocodeResult.getRegeocodeAddress().getCity()
                        + regeocodeResult.getRegeocodeAddress().getDistrict();
                fromcity = regeocodeResult.getRegeocodeAddress().getCity();
            }

        } else if (regeocodeResult != null && !isStartLookup) {
            // Mirrors the start branch for the destination fields.
            if (regeocodeResult.getRegeocodeAddress().getCity().contains("省")) {
                tocitys = regeocodeResult.getRegeocodeAddress().getDistrict();
                tocity = regeocodeResult.getRegeocodeAddress().getDistrict();
            } else {
                tocitys = regeocodeResult.getRegeocodeAddress().getCity()
                        + regeocodeResult.getRegeocodeAddress().getDistrict();
                tocity = regeocodeResult.getRegeocodeAddress().getCity();
            }
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {

        // The progress dialog closes whatever the outcome. Only errorCode 1000 with at least one
        // path continues; otherwise the price text stays "计价中" and ordering stays blocked.
        if (pDialog != null)
            pDialog.dismiss();
        String c;
        // The count sent with the fare is read again from the field for the current mType when the
        // callback runs.
        if (mType == 1) {
            c = et_home_rs.getText().toString();
        } else {
            c = et_home_rs1.getText().toString();
        }
        if (errorCode == 1000) {
            if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
                if (driveRouteResult.getPaths().size() > 0) {
                    final DrivePath drivePath = driveRouteResult.getPaths()
                            .get(0);
                    // Only the first path's distance is used.
                    distance = drivePath.getDistance();
                    LogCat.e("fromcitytocity", fromcitys + "\n" + tocitys + "\n" + distance + "\n" + checkTime + c);
                    // fromcitys and tocitys are whatever the latest reverse-geocode callbacks
                    // stored, and the hour is the checkTime that outPrice set.
                    OkHttpUtils
                            .post()
                            .url(StringUtil.URL + "api_new_cost_two/to_get_the_price_two")
                            .addParams("key", StringUtil.KEY)
                            .addParams("begin_area", fromcitys)
                            .addParams("end_area", tocitys)
                            .addParams("distance", distance + "")
                            .addParams("hour", checkTime)
                            .addParams("istake", mType + "")
                            .addParams("count", c)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e) {
                                    new ToastUtil(HomeActivity.this, getResources().getString(R.string.okhttp_error));
                                    e.printStackTrace();
                                }

                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        int code = object.getInt("code");
                                        if (code == 200) {
                                            JSONObject obj = object.getJSONObject("data");
                                            totalmoney = obj.getString("money");
                                            // A zero or negative money value counts as failure and
                                            // returns to page one through onBackPressed; a
                                            // positive one is shown followed by " 元". Non-200
                                            // codes toast and keep the pending text.
                                            if (Double.parseDouble(totalmoney) <= 0) {
                                                new ToastUtil(HomeActivity.this, "价格计算失败");
                                                onBackPressed();

                                            } else {
                                                tv_two_price.setText(obj.getString("money") + " 元");
                                            }
                                        } else {
                                            new ToastUtil(HomeActivity.this, "价格计算失败：" + code);
                                        }
                                        LogCat.e("long", distance + "");
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                    }
                                }
                            });
                }
            }
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {
    }

    String ban;

    private void checkVersion() {
        // Sends the local version code. Codes 200 and -102 take the same path, building an
        // UpdateManager from the returned version and path with true when state is "1" and false
        // otherwise; other codes toast.
        ban = BanbenUtile.getVersionCode(this);
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "versionnumber/Version")
                .addParams("key", StringUtil.KEY)
                .addParams("banben_num", ban)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                JSONObject object = jsonObject.getJSONObject("data");
                                String versionNum = object.getString("banben_num");
                                String versionUrl = object.getString("path");
                                if (object.getString("state").equals("1")) {
                                    UpdateManager updateManager = new UpdateManager(HomeActivity.this, versionUrl, versionNum,
                                            ban, true);
                                    updateManager.showNoticeDialog();
                                } else {
                                    UpdateManager updateManager = new UpdateManager(HomeActivity.this, versionUrl, versionNum,
                                            ban, false);
                                    updateManager.showNoticeDialog();
                                }
                            } else if (code == -102) {
                                JSONObject object = jsonObject.getJSONObject("data");
                                String versionNum = object.getString("banben_num");
                                String versionUrl = object.getString("path");
                                if (object.getString("state").equals("1")) {
                                    UpdateManager updateManager = new UpdateManager(HomeActivity.this, versionUrl, versionNum,
                                            ban, true);
                                    updateManager.showNoticeDialog();
                                } else {
                                    UpdateManager updateManager = new UpdateManager(HomeActivity.this, versionUrl, versionNum,
                                            ban, false);
                                    updateManager.showNoticeDialog();
                                }
                            } else {
                                new ToastUtil(HomeActivity.this, "获取失败，请重试：" + code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void init() {
        // Builds the day and hour picker once: three day labels, today's remaining hours, and two
        // full 0 to 23 lists for the later days.
        options1Items.add(new TimeBean("今天"));
        options1Items.add(new TimeBean("明天"));
        options1Items.add(new TimeBean("后天"));

        ArrayList<String> options2Items_02 = getTodayHourData();
        ArrayList<String> options2Items_03 = getHourData();
        ArrayList<String> options2Items_04 = getHourData();

        options2Items.add(options2Items_02);
        options2Items.add(options2Items_03);
        options2Items.add(options2Items_04);

        //选项选择器
        pvOptions = new OptionsPickerView.Builder(HomeActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                xuandate = options1Items.get(options1).getPickerViewText();
                if (options2Items.get(options1).isEmpty()) return;
                String t = options2Items.get(options1).get(option2);
                // Strips the "点" suffix, so "17点" becomes "17", which is both the fare hour and
                // the base for the offsets below.
                String tq = t.substring(0, t.lastIndexOf("点"));
                checkTime = tq;
                switch (xuandate) {
                    case "今天":
                        Date now = new Date();
                        // Today adds picked minus current hours to now, e.g. 17 − 14 = 3. The
                        // HH:00 format drops the minutes, so a pick made at 14:35 shows 17:00
                        // today.
                        int hour = Integer.valueOf(tq) - currentHour();
                        int ss = hour * 60 * 60 * 1000;
                        Date date = new Date(now.getTime() + ss);
                        goTime = (String) DateFormat.format("yyyy/MM/dd HH:00", date);
                        tv_two_sj.setText(goTime);
                        tv_home_sj.setText(goTime);
                        break;
                    case "明天":
                        Date now1 = new Date();
                        // Both tomorrow branches add 24 + picked − current hours. Picking 9 at
                        // 14:xx gives 24 − (14 − 9) = 19 hours, landing at 09:00 tomorrow; picking
                        // 16 gives 40 − 14 = 26 hours, 16:00 tomorrow.
                        if (Integer.valueOf(tq) < currentHour()) {
                            int minghour = currentHour() - Integer.valueOf(tq);
                            int mingchahour = 24 - minghour;
                            Date date1 = new Date(now1.getTime() + mingchahour * 60 * 60 * 1000);
                            goTime = (String) DateFormat.format("yyyy/MM/dd HH:00", date1);
                            tv_two_sj.setText(goTime);
                            tv_home_sj.setText(goTime);
                        } else {
                            int mingchahour = (Integer.valueOf(tq) + 24) - currentHour();
                            Date date2 = new Date(now1.getTime() + mingchahour * 60 * 60 * 1000);
                            goTime = (String) DateFormat.format("yyyy/MM/dd HH:00", date2);
                            tv_two_sj.setText(goTime);
                            tv_home_sj.setText(goTime);
                        }
                        break;
                    case "后天":
                        Date now2 = new Date();
                        // Same arithmetic with 48: picking 8 at 20:xx gives 48 − 12 = 36 hours,
                        // landing at 08:00 two days on.
                        if (Integer.valueOf(tq) < currentHour()) {
                            int minghour = currentHour() - Integer.valueOf(tq);
                            int mingchahour = 48 - minghour;
                            Date date1 = new Date(now2.getTime() + mingchahour * 60 * 60 * 1000);
                            goTime = (String) DateFormat.format("yyyy/MM/dd HH:00", date1);
                            tv_two_sj.setText(goTime);
                            tv_home_sj.setText(goTime);
                        } else {
                            int mingchahour = (Integer.valueOf(tq) + 48) - currentHour();
                            Date date2 = new Date(now2.getTime() + mingchahour * 60 * 60 * 1000);
                            goTime = (String) DateFormat.format("yyyy/MM/dd HH:00", date2);
                            tv_two_sj.setText(goTime);
                            tv_home_sj.setText(goTime);
                        }
                        break;
                }
            }
        })
                .build();
        // Links each day label to the hour list at the same index.
        pvOptions.setPicker(options1Items, options2Items);

    }

    /**
     * Today's hours start at the hour after the current one, so an hour already under way cannot
     * be booked. At 23:xx the loop adds nothing and the "今天" column is empty, so a pick of it is
     * ignored. The list is built again each time the picker opens, so it moves forward while the
     * activity stays alive.
     */
    private ArrayList<String> getTodayHourData() {
        int max = currentHour();
        // At 14:xx max becomes 15, giving nine entries from "15点" to "23点".
        max++;
        ArrayList<String> lists = new ArrayList<>();
        for (int i = max; i < 24; i++) {
            lists.add(i + "点");
        }
        return lists;
    }

    /**
     * All 24 labels from "0点" to "23点", used for tomorrow and the day after.
     */
    private ArrayList<String> getHourData() {
        ArrayList<String> lists = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            lists.add(i + "点");
        }
        return lists;
    }

    //获取当前小时
    private int currentHour() {
        // Hour of day from 0 to 23 in the device's default time zone.
        Calendar cal = Calendar.getInstance();
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        return currentHour;
    }

    //获取当前天
    private int currentDay() {
        // Day of month from the device's default calendar.
        Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DATE);
        return currentDay;
    }
}
