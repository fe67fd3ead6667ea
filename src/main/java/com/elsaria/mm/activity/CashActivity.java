/*
 * Collects a withdrawal request: the amount, the account number typed twice, and the payout
 * method. Alipay is the default and the only method that can be chosen. The user ID comes from the
 * same Shared.getUserID preferences as the other screens. On "next" the account entries must match
 * and the amount and account must be non-empty, and then all values are passed unchanged as
 * strings to DialogCashActivity. Back finishes the screen, and the history link opens
 * CashHistoryActivity.
 */
package com.elsaria.mm.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.util.ToastUtil;

/**
 * 申请提现界面
 * 提现判断并输入提现金额；仅支持有支付宝账号的用户提现
 */
public class CashActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to this instance in onCreate; since it is public and static, other classes can reach the
     * running screen through it.
     */
    public static Activity cashActivity;
    /**
     * Only the Alipay branch assigns this, and always to 0, so DialogCashActivity always receives
     * 0.
     */
    private int cashType = 0;//默认为支付宝提现
    private EditText et_cash_money, et_cash_number, et_cash_again;
    private ImageView iv_cash_alipay, iv_cash_wechat;
    private String userID;//用户ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);
        cashActivity = this;
        SharedPreferences sharedPreferences = Shared.getUserID(this);
        userID = sharedPreferences.getString("userID", "");
        initView();
    }

    /**
     * 布局文件初始化
     */
    private void initView() {
        ImageView iv_back;//返回按钮
        TextView tv_cash_history;//历史记录
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_cash_alipay = (ImageView) findViewById(R.id.iv_cash_alipay);
        iv_cash_wechat = (ImageView) findViewById(R.id.iv_cash_wechat);
        tv_cash_history = (TextView) findViewById(R.id.tv_cash_history);
        et_cash_money = (EditText) findViewById(R.id.et_cash_money);
        et_cash_number = (EditText) findViewById(R.id.et_cash_number);
        et_cash_again = (EditText) findViewById(R.id.et_cash_again);
        Button btn_cash_next = (Button) findViewById(R.id.btn_cash_next);

        iv_back.setOnClickListener(this);
        tv_cash_history.setOnClickListener(this);
        iv_cash_alipay.setOnClickListener(this);
        iv_cash_wechat.setOnClickListener(this);
        btn_cash_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                //返回按钮
                finish();
                break;
            case R.id.tv_cash_history:
                //提现历史
                startActivity(new Intent(this, CashHistoryActivity.class));
                break;
            case R.id.iv_cash_alipay:
                //选择支付宝提现
                iv_cash_alipay.setImageResource(R.mipmap.cz_checked);
                iv_cash_wechat.setImageResource(R.mipmap.cz_check);
                cashType = 0;
                break;
            case R.id.iv_cash_wechat:
                //选择微信提现
                new ToastUtil(this, "暂不支持提现到微信账户");
                break;
            case R.id.btn_cash_next:
                //提现下一步----先判断数据是否有误
                String price = et_cash_money.getText().toString();
                String account = et_cash_number.getText().toString();
                String again = et_cash_again.getText().toString();
                // The match check comes first. Two empty entries are equal under TextUtils.equals,
                // so an empty account falls through to the completeness check below and gets
                // "请填写完整的信息", not the mismatch message. For example, account "a" with again "b"
                // gets the mismatch message.
                if (TextUtils.equals(account, again)) {
                    if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(account)) {
                        // The values are passed to DialogCashActivity in the extras cashType,
                        // price, account and userID.
                        intent = new Intent(this, DialogCashActivity.class);
                        intent.putExtra("cashType", cashType);
                        intent.putExtra("price", price);
                        intent.putExtra("account", account);
                        intent.putExtra("userID", userID);
                        startActivity(intent);
                    } else {
                        new ToastUtil(this, "请填写完整的信息");
                    }
                } else {
                    new ToastUtil(this, "两次输入的账号不一致！");
                }
                break;
        }
    }
}
