/*
 * Shows a profile edit form filled from the launching Intent's extras and posts the edited profile
 * to the server. onCreate reads the stored user ID, binds the views in findView and then fills
 * them in setData. The head image URL in imgURL comes either from the "img" extra or from the
 * result of CheckActivity, and upPersonalData will not send anything until that URL, the signature
 * and the nickname are all non-empty. A two-level location picker is also present: getCity fills
 * listCity and its spinner, and each selection there calls getCityDistrict with that entry's id,
 * which refills list and rebuilds the second spinner.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.CityBean;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.LogCat;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;
import com.mixiaoxiao.smoothcompoundbutton.SmoothRadioButton;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks; onClick switches on the view id, so only views registered in findView
 * reach it.
 */
public class PersonalEditActivity extends AppCompatActivity implements View.OnClickListener {
    private CircleImageView iv_p_edit_head;
    private SmoothRadioButton rb_p_edit_man,rb_p_edit_woman;
    private EditText et_p_edit_nickname,et_p_edit_sign,et_p_edit_age,et_p_edit_hy,et_p_edit_zw,et_p_edit_company;
    private Intent intent;
    /**
     * Empty means no head image has been chosen; it is set from the "img" extra or by
     * onActivityResult, and saving is refused while it is empty.
     */
    private String imgURL = "";
    private String userID = "" ;
    /**
     * Recomputed from the radio buttons on every save: "1" when the man button is checked, "2"
     * otherwise.
     */
    private String sex = "1";
    /**
     * Created lazily on the first save and reused for later saves.
     */
    private SweetAlertDialog pDialog = null;
    private Spinner sp_p_edit_city,sp_p_edit_dis;
    /**
     * listCity holds the entries shown in sp_p_edit_city, index for index; list holds the entries
     * shown in sp_p_edit_dis and is replaced on each district fetch.
     */
    private List<CityBean> list,listCity;
    private TextView tv_gsd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_edit);
        // Falls back to an empty string when no user ID is stored; the value is sent as user_id on
        // save.
        userID = Shared.getUserID(this).getString("userID","");
        intent = getIntent();
        list = new ArrayList<>();
        listCity = new ArrayList<>();
        // findView must run before setData, because setData writes into the views that findView
        // looks up.
        findView();
        setData();
    }
    private void setData() {
        try {
            String img = intent.getStringExtra("img");
            String nickname = intent.getStringExtra("nickname");
            String sign = intent.getStringExtra("sign");
            String place = intent.getStringExtra("place");
            String sex = intent.getStringExtra("sex");
            String age = intent.getStringExtra("age");
            String industry = intent.getStringExtra("industry");
            String profession = intent.getStringExtra("profession");
            String firm = intent.getStringExtra("firm");
            // The "no" value means there is no head image: the default drawable is shown and
            // imgURL stays empty, so a save will ask for an avatar.
            if(img.equals("no")) {
                Picasso.with(this)
                        .load(R.mipmap.head_logout)
                        .into(iv_p_edit_head);
            }else{
                // Kept so that saving without picking a new picture still sends the current URL.
                imgURL = img;
                Picasso.with(this)
                        .load(img)
                        .error(R.mipmap.head_logout)
                        .into(iv_p_edit_head);

            }
            et_p_edit_nickname.setText(nickname);
            et_p_edit_sign.setText(sign);
            et_p_edit_age.setText(age);
            et_p_edit_hy.setText(industry);
            et_p_edit_zw.setText(profession);
            et_p_edit_company.setText(firm);
            tv_gsd.setText(place);
            // Only the exact value "女" checks the woman button; any other value, for example "男",
            // checks the man button.
            if(sex.equals("女")){
                rb_p_edit_woman.setChecked(true);
            }else{
                rb_p_edit_man.setChecked(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void findView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_p_edit_head = (CircleImageView)findViewById(R.id.iv_p_edit_head);
        TextView tv_personal_bc = (TextView)findViewById(R.id.tv_personal_bc);
        et_p_edit_nickname = (EditText)findViewById(R.id.et_p_edit_nickname);
        et_p_edit_sign = (EditText)findViewById(R.id.et_p_edit_sign);
        et_p_edit_age = (EditText)findViewById(R.id.et_p_edit_age);
        et_p_edit_hy = (EditText)findViewById(R.id.et_p_edit_hy);
        et_p_edit_zw = (EditText)findViewById(R.id.et_p_edit_zw);
        et_p_edit_company = (EditText)findViewById(R.id.et_p_edit_company);
        rb_p_edit_man = (SmoothRadioButton) findViewById(R.id.rb_p_edit_man);
        rb_p_edit_woman = (SmoothRadioButton) findViewById(R.id.rb_p_edit_woman);
        LinearLayout ll_p_edit_head  = (LinearLayout)findViewById(R.id.ll_p_edit_head);
        sp_p_edit_city = (Spinner)findViewById(R.id.sp_p_edit_city);
        sp_p_edit_dis = (Spinner)findViewById(R.id.sp_p_edit_dis);
        tv_gsd = (TextView)findViewById(R.id.tv_gsd);
        iv_back.setOnClickListener(this);
        tv_personal_bc.setOnClickListener(this);
        // Only the back arrow, the save text and the head row get this listener; everything else
        // on the form is edited in place.
        ll_p_edit_head.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_personal_bc:
                //保存资料
                try {
                    // An exception thrown while building or sending the save request is printed
                    // and the form stays open.
                    upPersonalData();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.ll_p_edit_head:
                Intent intent = new Intent(this,CheckActivity.class);
                // onActivityResult checks the result code, not this request code, so CheckActivity
                // has to finish with result code 22 and an "imgURL" extra for the new picture to
                // be used.
                startActivityForResult(intent,22);
                //上传头像
                break;
        }
    }

    /**
     * Reads every text field, maps the radio state to sex, then checks signature, nickname and
     * image URL in that order; only the first empty one is reported and nothing is sent. Age,
     * industry, profession and firm are sent as typed, empty strings included.
     */
    private void upPersonalData() {
        String age = et_p_edit_age.getText().toString();
        String industry = et_p_edit_hy.getText().toString();
        String profession = et_p_edit_zw.getText().toString();
        String firm = et_p_edit_company.getText().toString();
        String sign = et_p_edit_sign.getText().toString();
        String nickname = et_p_edit_nickname.getText().toString();

        // Example: with the woman button checked, sex becomes "2" and is sent as the sex
        // parameter.
        if(rb_p_edit_man.isChecked()){
            sex = "1";
        }else{
            sex = "2";
        }
        if(TextUtils.isEmpty(sign)){
            new ToastUtil(this,"签名不能为空呢");
        }else if(TextUtils.isEmpty(nickname)){
            new ToastUtil(this,"昵称不能为空呢");
        }else if(TextUtils.isEmpty(imgURL)){
            new ToastUtil(this,"为自己上传一个头像吧");
        }else{
            // All fields go in one form POST to user/saveusers together with the shared API key
            // and the stored user ID.
            OkHttpUtils.post()
                    .url(StringUtil.URL+"user/saveusers")
                    .addParams("key",StringUtil.KEY)
                    .addParams("user_id",userID)
                    .addParams("head_image",imgURL)
                    .addParams("sex",sex)
                    .addParams("age",age)
                    .addParams("industry",industry)
                    .addParams("profession",profession)
                    .addParams("firm",firm)
                    .addParams("sign",sign)
                    .addParams("nickname",nickname)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(Request request) {
                            super.onBefore(request);
                            // The dialog is not cancelable, so the user cannot dismiss it while
                            // the request is running; it is closed in onError or onResponse.
                            if(pDialog == null) {
                                pDialog = new SweetAlertDialog(PersonalEditActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                                pDialog.getProgressHelper().setBarColor(Color.parseColor("#5CC2D0"));
                                pDialog.setTitleText("");
                                pDialog.setCancelable(false);
                                pDialog.show();
                            }else{
                                pDialog.show();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // Dismissed before the toast so the error message is not covered by
                            // the progress dialog.
                            if(pDialog != null)
                                pDialog.dismiss();
                            new ToastUtil(PersonalEditActivity.this,getResources().getString(R.string.okhttp_error));
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response) {
                            if(pDialog != null)
                                pDialog.dismiss();
                            try {
                                // The body must be JSON with an integer "code"; 200 closes the
                                // screen, any other code is shown to the user and the user ID is
                                // logged. If the body cannot be parsed, the error is only printed
                                // and the form stays open, with the dialog already dismissed.
                                int code = new JSONObject(response).getInt("code");
                                if(code == 200){
                                    new ToastUtil(PersonalEditActivity.this,"保存成功");
                                    finish();
                                }else{
                                    new ToastUtil(PersonalEditActivity.this,"保存失败："+code);
                                    LogCat.e("userID:",userID );
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing Intent is ignored, so backing out of CheckActivity without a result leaves the
        // current image in place.
        if(resultCode == 22 && data != null){
            // A missing extra gives null, which TextUtils.isEmpty treats as empty, so the next
            // save would ask for an avatar again.
            imgURL = data.getStringExtra("imgURL");
            LogCat.e("imgURL",imgURL);
            Picasso.with(this)
                    .load(imgURL)
                    .error(R.mipmap.head_logout)
                    .into(iv_p_edit_head);
        }
    }
    //获取省市
    private void getCity(){
        // Posts only the API key to order/selcity; the reply's "data" array is turned into
        // CityBean entries.
        OkHttpUtils.post()
                .url(StringUtil.URL+"order/selcity")
                .addParams("key",StringUtil.KEY)
                .build()
                .execute(new StringCallback() {
                    // A network failure is silently dropped, leaving listCity and the spinner as
                    // they were.
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // The reply counts as successful only when "msg" is exactly "success";
                            // otherwise its "code" is shown in a toast.
                            if(obj.getString("msg").equals("success")){
                                JSONArray arr = obj.getJSONArray("data");
                                for(int i = 0 ;i<arr.length();i++){
                                    JSONObject objCity = arr.getJSONObject(i);
                                    CityBean bean = new CityBean(
                                            objCity.getInt("id"),
                                            objCity.getString("name"),
                                            objCity.getInt("level")
                                            ,objCity.getInt("upid")
                                            );
                                    // Entries are appended in array order, so position i in the
                                    // spinner later maps back to listCity.get(i).
                                    listCity.add(bean);
                                }
                                setCityAdapter();
                            }else{
                                int code = obj.getInt("code");
                                Toast.makeText(PersonalEditActivity.this,"获取失败:"+code,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void setCityAdapter() {
        // Names are copied in list order so that the adapter position equals the index into
        // listCity.
        String[] cityArr = new String[listCity.size()];
        for(int i = 0;i<listCity.size();i++){
            cityArr[i] = listCity.get(i).getName();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cityArr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_p_edit_city.setAdapter(adapter);
        sp_p_edit_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Android reports the initial selection once the adapter is set, so the districts
                // of the first entry are fetched without any user action. The id is sent as a
                // decimal string, e.g. 12 becomes "12".
                getCityDistrict(listCity.get(position).getId()+"");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Posts the parent id to order/city and, on success, replaces the contents of list before
     * rebuilding the district spinner.
     */
    private void getCityDistrict(String id) {
        OkHttpUtils.post()
                .url(StringUtil.URL+"order/city")
                .addParams("key",StringUtil.KEY)
                .addParams("id",id)
                .build()
                .execute(new StringCallback() {
                    // Failures are ignored, so the district spinner keeps showing the previous
                    // entries.
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if(obj.getString("msg").equals("success")){
                                JSONArray arr = obj.getJSONArray("data");
                                // Cleared only after a successful reply, so entries from the
                                // previously selected city do not mix with the new ones.
                                list.clear();
                                for(int i = 0 ;i<arr.length();i++){
                                    JSONObject objCity = arr.getJSONObject(i);
                                    CityBean bean = new CityBean(
                                            objCity.getInt("id"),
                                            objCity.getString("name"),
                                            objCity.getInt("level")
                                            ,objCity.getInt("upid")
                                    );
                                    list.add(bean);
                                }
                                setAdapter();
                            }else{
                                int code = obj.getInt("code");
                                Toast.makeText(PersonalEditActivity.this,"获取失败:"+code,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void setAdapter() {
        // A new adapter is built from list on each call instead of updating the old one.
        String[] disArr = new String[list.size()];
        for(int i = 0;i<list.size();i++){
            disArr[i] = list.get(i).getName();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, disArr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sp_p_edit_dis.setAdapter(adapter);
    }
}
