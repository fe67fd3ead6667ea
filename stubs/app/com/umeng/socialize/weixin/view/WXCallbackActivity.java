package com.umeng.socialize.weixin.view;

// Share service stand-in for Umeng's WeChat callback screen: no share reaches WeChat here, so it
// only closes.

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
