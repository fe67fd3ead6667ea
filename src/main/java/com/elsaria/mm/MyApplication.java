/*
 * Sets up process-wide services once when the app process starts. It turns LogCat debug output
 * off, creates and registers the WeChat API handle, and initialises JPush.
 */
package com.elsaria.mm;

import android.app.Application;

import com.elsaria.mm.util.LogCat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.jpush.android.api.JPushInterface;

public class MyApplication extends Application {
    // The same placeholder id that OrderPayActivity puts into PayReq.appId.
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * A static handle that is built in onCreate, so it stays null until the Application has been
     * created.
     */
    public static IWXAPI api;

    @Override
    public void onCreate() {
        super.onCreate();
        LogCat.setDebug(false);
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        api.registerApp(WX_APP_ID);
        JPushInterface.init(this);
    }
}
