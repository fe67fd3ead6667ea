/*
 * Displays the activity_authen_man_result layout as a fixed screen. It reads no extras and sends
 * no requests, and the back arrow simply finishes it.
 */
package com.elsaria.mm.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elsaria.mm.R;

/**
 * 资料审核中
 */
public class AuthenManResultActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authen_man_result);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
