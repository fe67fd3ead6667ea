/*
 * Collects six star ratings for one order and posts them to the evaluate endpoint. Each rating bar
 * reports its changes to onRatingChanged, which stores the value as text in that bar's field. The
 * confirm button sends only when all six fields are non-empty, so every bar must have been moved
 * at least once. sendRated shows a non-cancelable progress dialog while the request runs, and it
 * closes the screen only when the server answers with code 200.
 */
package com.elsaria.mm.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elsaria.mm.R;
import com.elsaria.mm.util.StringUtil;
import com.elsaria.mm.util.ToastUtil;
import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.StringCallback;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class RatedActivity extends AppCompatActivity implements MaterialRatingBar.OnRatingChangeListener {

    private SweetAlertDialog pDialog;
    /**
     * Each rating field starts empty and holds the bar's last rating as text, so an empty field
     * means that bar has not been touched yet.
     */
    private String tuisongsudu = "";
    private String huanjing = "";
    private String chezhufuwu = "";
    private String chaozai = "";
    private String chouyan = "";
    private String dadianhua = "";
    /**
     * Order id from the launching intent; it is 0 when the extra is absent and is sent unchanged.
     */
    private int oid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rated);
        oid = getIntent().getIntExtra("oid", 0);
        initView();
    }

    private void initView() {
        Button btn_rated_sure = (Button) findViewById(R.id.btn_rated_sure);
        MaterialRatingBar rb_rated_jssd = (MaterialRatingBar) findViewById(R.id.rb_rated_jssd);
        MaterialRatingBar rb_rated_cnhj = (MaterialRatingBar) findViewById(R.id.rb_rated_cnhj);
        MaterialRatingBar rb_rated_czfw = (MaterialRatingBar) findViewById(R.id.rb_rated_czfw);
        MaterialRatingBar rb_rated_sfcz = (MaterialRatingBar) findViewById(R.id.rb_rated_sfcz);
        MaterialRatingBar rb_rated_sfcy = (MaterialRatingBar) findViewById(R.id.rb_rated_sfcy);
        MaterialRatingBar rb_rated_sfddh = (MaterialRatingBar) findViewById(R.id.rb_rated_sfddh);
        rb_rated_jssd.setOnRatingChangeListener(this);
        rb_rated_cnhj.setOnRatingChangeListener(this);
        rb_rated_czfw.setOnRatingChangeListener(this);
        rb_rated_sfcz.setOnRatingChangeListener(this);
        rb_rated_sfcy.setOnRatingChangeListener(this);
        rb_rated_sfddh.setOnRatingChangeListener(this);
        btn_rated_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bar moved back to zero still counts as rated, since 0f becomes "0.0", which is
                // not empty.
                if (!TextUtils.isEmpty(tuisongsudu) && !TextUtils.isEmpty(huanjing) && !TextUtils.isEmpty(chezhufuwu) && !TextUtils.isEmpty(chaozai) && !TextUtils.isEmpty(chouyan) && !TextUtils.isEmpty(dadianhua)) {
                    sendRated();
                } else {
                    new ToastUtil(RatedActivity.this, "请给出完整的评价");
                }
            }

        });
    }

    /**
     * Called only from the confirm button after the completeness check, so none of the six rating
     * strings is empty here.
     */
    private void sendRated() {
        OkHttpUtils
                .post()
                .url(StringUtil.URL + "api_new_order/evaluate")
                .addParams("key", StringUtil.KEY)
                .addParams("tuisongsudu", tuisongsudu)
                .addParams("huanjing", huanjing)
                .addParams("chezhufuwu", chezhufuwu)
                .addParams("chaozai", chaozai)
                .addParams("dadianhua", dadianhua)
                .addParams("chouyan", chouyan)
                .addParams("oid", oid + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // The dialog is built on the first submit and reused on later attempts,
                        // such as a retry after a failed request. It is not cancelable, so the
                        // user cannot dismiss it while the request is running.
                        if (pDialog == null) {
                            pDialog = new SweetAlertDialog(RatedActivity.this, SweetAlertDialog.PROGRESS_TYPE);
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
                        // The dialog is dismissed before the toast, so the form is usable again
                        // and the user can press confirm to retry.
                        if (pDialog != null)
                            pDialog.dismiss();
                        new ToastUtil(RatedActivity.this, getResources().getString(R.string.okhttp_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (pDialog != null)
                            pDialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            // Only 200 closes the screen. For -1 or any other code the screen
                            // stays open with a toast, and the other codes are appended to the
                            // message, e.g. "评价失败：500".
                            if (code == 200) {
                                new ToastUtil(RatedActivity.this, "评价成功");
                                finish();
                            } else if (code == -1) {
                                new ToastUtil(RatedActivity.this, "评价失败，该订单状态异常");
                            } else {
                                new ToastUtil(RatedActivity.this, "评价失败：" + code);
                            }

                        } catch (JSONException e) {
                            // A body that is not JSON or has no integer "code" lands here: the
                            // dialog is already dismissed and the user sees no message.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
        // The bar's id selects the field to update. For example, 3.5 on rb_rated_jssd stores "3.5"
        // in tuisongsudu, and a whole 4 stores "4.0". Ids not listed are ignored.
        switch (ratingBar.getId()) {
            case R.id.rb_rated_jssd:
                tuisongsudu = rating + "";
                break;
            case R.id.rb_rated_cnhj:
                huanjing = rating + "";
                break;
            case R.id.rb_rated_czfw:
                chezhufuwu = rating + "";
                break;
            case R.id.rb_rated_sfcz:
                chaozai = rating + "";
                break;
            case R.id.rb_rated_sfcy:
                chouyan = rating + "";
                break;
            case R.id.rb_rated_sfddh:
                dadianhua = rating + "";
                break;
        }
    }
}
