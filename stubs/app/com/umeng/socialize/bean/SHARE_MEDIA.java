package com.umeng.socialize.bean;

// Share service stand-in for Umeng: the share targets the app names.

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
