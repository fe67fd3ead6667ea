/*
 * Empty subclass that inherits all of its WeChat callback handling from WXCallbackActivity.
 */
package com.elsaria.mm.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
