/*
 * showNoticeDialog first compares the server and local version texts and returns silently when the
 * server's is not newer. Otherwise it shows a warning dialog whose confirm button opens apkUrl
 * with ACTION_VIEW. mContext should be an Activity, since the view intent is started without
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.elsaria.mm.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Offers a newer version; confirming hands the APK address to the system to download.
 * A forced update has no "later" button and cannot be dismissed.
 */
public class UpdateManager {
    private Context mContext;
    private String apkUrl;
    private String serverVersion;
    private String localVersion;
    private boolean force;

    public UpdateManager(Context context, String apkUrl, String serverVersion, String localVersion, boolean force) {
        mContext = context;
        this.apkUrl = apkUrl;
        this.serverVersion = serverVersion;
        this.localVersion = localVersion;
        this.force = force;
    }

    /**
     * Compares numerically first, so "2.1" over "2.0" counts as newer; a text such as "1.2.3"
     * fails to parse, and then any difference counts as newer.
     */
    private boolean isNewer() {
        try {
            return Double.parseDouble(serverVersion) > Double.parseDouble(localVersion);
        } catch (RuntimeException e) {
            return !serverVersion.equals(localVersion);
        }
    }

    public void showNoticeDialog() {
        if (!isNewer()) return;
        SweetAlertDialog dialog = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("发现新版本")
                .setContentText("最新版本：" + serverVersion + "，是否更新？")
                .setConfirmText("立即更新")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // A forced update keeps the dialog open after confirm, so the app stays
                        // behind it.
                        if (!force) sDialog.dismiss();
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
                    }
                });
        if (!force) dialog.setCancelText("以后再说");
        // For a forced update this also stops the back key from closing the dialog.
        dialog.setCancelable(!force);
        dialog.show();
    }
}
