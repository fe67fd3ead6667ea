/*
 * Shows the user's saved common addresses fetched from the server, lets the user switch into an
 * edit mode to delete them and, when opened with the "isShow" extra, hands a tapped address back
 * to the caller. Each onResume posts to user/usual and rebuilds the shared list and a new adapter:
 * code 200 fills the list, while -102 shows the empty state. The adapter reports delete-button
 * taps through click(), which posts to user/usualdel and drops the row locally on success. The
 * list, the flag edit state and isShow link these paths.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amap.api.maps.model.LatLng;
import com.elsaria.mm.R;
import com.elsaria.mm.adapter.AddressUserAdapter;
import com.elsaria.mm.bean.AddressUserBean;
import com.elsaria.mm.bean.Shared;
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

/**
 * 功能：常用地址管理界面
 */
public class AddressUserActivity extends AppCompatActivity implements View.OnClickListener, AddressUserAdapter
        .CallBack, AdapterView.OnItemClickListener {

    private ListView lv_address_user;
    private Button btn_address_add;
    private TextView tv_address_user_edit;
    private AddressUserAdapter addressUserAdapter;
    private List<AddressUserBean> list;
    /**
     * True while edit mode is on. changeEditState flips it, and the add-button branch of onClick
     * forces it back to false.
     */
    private boolean flag = false;
    private TextView tv_address_user_null;
    private SweetAlertDialog pDialog;
    /**
     * Falls back to an empty string when no ID is stored, and the queries are still sent with that
     * value as user_id.
     */
    private String userID = "";
    private boolean isShow = false; //判断是否需要设置返回监听

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_user);
        userID = Shared.getUserID(this).getString("userID", "");
        // Must be read before initView runs, because initView hides the edit label when this is
        // true.
        isShow = getIntent().getBooleanExtra("isShow", false);

        initView();
        // Created after initView but before any network callback, click or item tap can use it,
        // since those all happen after onCreate returns.
        list = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate means that coming back from AddWayUserActivity
        // reloads the list, so a newly added address shows up.
        checkCommonAddress();
    }

    /**
     * 查询常用地址是否有数据
     */
    private void checkCommonAddress() {
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "user/usual")
                .addParams("key", StringUtil.KEY)
                .addParams("user_id", userID)

                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        new ToastUtil(AddressUserActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            if (code == 200) {
                                // Clearing first keeps repeated onResume fetches from appending
                                // duplicate rows.
                                list.clear();
                                tv_address_user_null.setVisibility(View.GONE);
                                lv_address_user.setVisibility(View.VISIBLE);
                                btn_address_add.setVisibility(View.GONE);
                                if (!isShow) {
                                    //如果不是提交界面
                                    tv_address_user_edit.setVisibility(View.VISIBLE);
                                }

                                JSONArray array = object.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    int addressID = obj.getInt("id");
                                    // The title uses the zero-based loop index, so the first entry
                                    // becomes "常用地址0" and the second "常用地址1".
                                    String title = "常用地址" + i;
                                    String place = obj.getString("site");
                                    String lat = obj.getString("lat");
                                    String lng = obj.getString("lon");
                                    // The server sends latitude and longitude as strings under
                                    // "lat" and "lon", so both are parsed into doubles before
                                    // building the LatLng.
                                    LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                                    String city = obj.getString("city");
                                    String detailAdd = obj.getString("address");
                                    // Each rebuilt entry starts with edit set to false, so a
                                    // reload always shows the rows out of edit mode.
                                    AddressUserBean bean = new AddressUserBean(title, latLng, city, place,
                                            detailAdd, false, addressID);
                                    list.add(bean);
                                }

                                //有数据
                                addressUserAdapter = new AddressUserAdapter(list, AddressUserActivity.this, AddressUserActivity
                                        .this);
                                // Every successful fetch replaces the previous adapter, and this
                                // activity is passed as the callback that receives delete taps in
                                // click().
                                lv_address_user.setAdapter(addressUserAdapter);

                                // The listener is always attached, but onItemClick does nothing
                                // unless the screen was opened in picking mode.
                                lv_address_user.setOnItemClickListener(AddressUserActivity.this);

                            } else if (code == -102) {
                                //没有数据
                                tv_address_user_null.setVisibility(View.VISIBLE);
                                // Code -102 means the user has no saved addresses, so the list is
                                // hidden and the add button is shown in its place.
                                lv_address_user.setVisibility(View.GONE);
                                btn_address_add.setVisibility(View.VISIBLE);
                                tv_address_user_edit.setVisibility(View.GONE);
                            } else {
                                // Any other code leaves the current views unchanged and only shows
                                // the code in a toast.
                                new ToastUtil(AddressUserActivity.this, "获取失败：" + code);
                            }
                        } catch (JSONException e) {
                            // A malformed response body is only logged, and the screen keeps its
                            // previous state.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_address_user = (ListView) findViewById(R.id.lv_address_user);
        tv_address_user_edit = (TextView) findViewById(R.id.tv_address_user_edit);
        tv_address_user_null = (TextView) findViewById(R.id.tv_address_user_null);
        btn_address_add = (Button) findViewById(R.id.btn_address_user_add);

        iv_back.setOnClickListener(this);
        tv_address_user_edit.setOnClickListener(this);
        btn_address_add.setOnClickListener(this);

        if (isShow) {
            // In picking mode the edit label stays hidden, so the user can choose an address but
            // cannot delete one.
            tv_address_user_edit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_address_user_edit:
                //点击编辑，更改当前界面状态
                changeEditState();
                break;
            case R.id.btn_address_user_add:
                //添加之后需要重新查询数据库，同步listView
                Intent intent = new Intent(this, AddWayUserActivity.class);
                startActivity(intent);
                tv_address_user_edit.setText("编辑");
                btn_address_add.setVisibility(View.GONE);
                // This resets the label and flag but not the per-row edit flags. The next fetch in
                // onResume rebuilds every row with edit off anyway.
                flag = false;
                break;
        }
    }

    private void changeEditState() {
        // When edit mode is on, this turns every row's edit flag off and restores the "编辑" label.
        // Otherwise it turns them all on, shows "保存" and reveals the add button.
        if (flag) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setEdit(false);
            }
            tv_address_user_edit.setText("编辑");
            btn_address_add.setVisibility(View.GONE);
            flag = false;
        } else {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setEdit(true);
            }
            tv_address_user_edit.setText("保存");
            btn_address_add.setVisibility(View.VISIBLE);
            flag = true;
        }
        // The adapter is null until the first response with code 200, so toggling before data
        // arrives only changes the label and the button.
        if (addressUserAdapter != null) {
            addressUserAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void click(View v, int position) {
        switch (v.getId()) {
            case R.id.btn_address_user_del:
                // The adapter's position is used directly as an index into list, so the two must
                // stay in step.
                int addressID = list.get(position).getAddressID();
                deleteCommonAddress(addressID, position);
                break;
        }
    }

    /**
     * 删除常用地址
     */
    private void deleteCommonAddress(int addressID, final int position) {
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "user/usualdel")
                .addParams("key", StringUtil.KEY)
                .addParams("id", addressID + "")

                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // The progress dialog is built once, on the first delete, and reused by
                        // later deletes. It cannot be cancelled, so only the error or response
                        // callback closes it.
                        if (pDialog == null) {
                            pDialog = new SweetAlertDialog(AddressUserActivity.this, SweetAlertDialog.PROGRESS_TYPE);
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
                            // The dialog is dismissed in both the error path and the response
                            // path, so a failed request does not leave it blocking the screen.
                            pDialog.dismiss();
                        }
                        new ToastUtil(AddressUserActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            if (code == 200) {
                                new ToastUtil(AddressUserActivity.this, "删除成功");
                                //删除当前的数据，并刷新界面
                                list.remove(position);
                                // notifyDataSetChanged redraws the existing adapter, which refers
                                // to this same list, so the removed row disappears without a new
                                // fetch.
                                addressUserAdapter.notifyDataSetChanged();
                                // Deleting the last entry switches to the same empty-state views
                                // that a -102 fetch shows.
                                if (list.size() == 0) {
                                    tv_address_user_null.setVisibility(View.VISIBLE);
                                    lv_address_user.setVisibility(View.GONE);
                                    btn_address_add.setVisibility(View.VISIBLE);
                                }
                            } else if (code == -102) {
                                // Here -102 means the server no longer has that entry, and the
                                // local list is left as it is.
                                new ToastUtil(AddressUserActivity.this, "非法操作，数据不存在");
                            } else {
                                new ToastUtil(AddressUserActivity.this, "删除失败：" + code);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isShow) {
            //如果是提交界面，才设置此监听
            String snippet = list.get(position).getPlace();
            // All four values come from the tapped bean and are returned to the caller under the
            // keys "snippet", "city", "la" and "detailAdd".
            String city = list.get(position).getCity();
            String detailAdd = list.get(position).getDetailAdd();
            LatLng la = list.get(position).getLocation();

            Intent intent = new Intent();
            intent.putExtra("snippet", snippet);
            intent.putExtra("city", city);
            intent.putExtra("la", la);
            intent.putExtra("detailAdd", detailAdd);
            // The caller gets result code 10 with the address extras, and this screen then closes.
            setResult(10, intent);
            finish();
        }
    }
}
