/*
 * Shows the about screen: the layout plus the value of BanbenUtile.getVersionCode after the 版本
 * label, e.g. a value of 3 displays as "版本 3". Nothing else is loaded, and the back arrow finishes
 * the activity.
 */
package com.elsaria.mm.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.elsaria.mm.R;
import com.elsaria.mm.util.BanbenUtile;

/**
 * 关于我们
 */
public class MoreActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        ((TextView) findViewById(R.id.tv_more_version)).setText("版本 " + BanbenUtile.getVersionCode(this));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
