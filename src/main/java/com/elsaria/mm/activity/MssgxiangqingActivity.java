/*
 * Displays one message's title and body, taken from the msgtitle and msgcontent Intent extras, and
 * closes on the back arrow. It sends no request, so the caller must supply both extras, and a
 * missing extra leaves that TextView blank.
 */
package com.elsaria.mm.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.elsaria.mm.R;

/**
 * 消息详情
 */
public class MssgxiangqingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mssgxiangqing);
        ((TextView) findViewById(R.id.tv_msg_title)).setText(getIntent().getStringExtra("msgtitle"));
        ((TextView) findViewById(R.id.tv_msg_content)).setText(getIntent().getStringExtra("msgcontent"));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
