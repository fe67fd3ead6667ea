package com.umeng.socialize;

// Share service stand-in for Umeng: no share target exists here, so share() reports to the
// listener, on the main thread, that the share was cancelled.

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    /** For tests: the last share asked for. */
    public static ShareAction last;
    private SHARE_MEDIA platform;
    private UMWeb media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public UMWeb getMedia() {
        return media;
    }

    public void share() {
        last = this;
        final UMShareListener l = listener;
        final SHARE_MEDIA p = platform;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onCancel(p));
    }
}
