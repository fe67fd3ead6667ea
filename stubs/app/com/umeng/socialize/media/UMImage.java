package com.umeng.socialize.media;

// Share service stand-in for Umeng: an image resource to share.

import android.content.Context;

public class UMImage {
    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
