/*
 * Shows a web page in a full-screen WebView: the URL comes from the starting intent's "url" extra,
 * and the back icon closes the screen.
 */
package com.elsaria.mm.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elsaria.mm.R;

/**
 * 网页说明页：加载 url
 */
public class DetailWebView extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_web_view);
        WebView wv_detail = (WebView) findViewById(R.id.wv_detail);
        // Without a client, following a link would send it to an outside browser instead of
        // keeping it in this view.
        wv_detail.setWebViewClient(new WebViewClient());
        wv_detail.loadUrl(getIntent().getStringExtra("url"));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
