/*
 * Shows a two-choice prompt. One label opens RechargeActivity and the other opens BalanceActivity;
 * both then return result code 1 with a close=true extra and finish. The back key is swallowed, so
 * the user must pick one of the two.
 */
package com.elsaria.mm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.elsaria.mm.R;

public class DialogRecharge extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_recharge);

        TextView tv_go_chong = (TextView) findViewById(R.id.tv_go_chong);
        TextView tv_look_yue = (TextView) findViewById(R.id.tv_look_yue);

        tv_go_chong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DialogRecharge.this, RechargeActivity.class));
                Intent intent =new Intent();
                intent.putExtra("close", true);
                // Result code 1 with close=true reaches the caller when it started this screen for
                // a result.
                setResult(1, intent);
                finish();
            }
        });

        tv_look_yue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DialogRecharge.this, BalanceActivity.class));
                Intent intent =new Intent();
                intent.putExtra("close", true);
                setResult(1, intent);
                finish();
            }
        });
    }

    /**
     * Empty override without super, so the back key never closes this prompt.
     */
    @Override
    public void onBackPressed() {

    }
}
