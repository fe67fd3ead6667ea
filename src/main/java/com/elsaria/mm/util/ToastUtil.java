/*
 * Shows a toast at construction. The two-argument form uses the short duration; the three-argument
 * form uses the long duration and stores time in a field.
 */
package com.elsaria.mm.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    Context mContext;
    String msg;
    int time;
    public ToastUtil(Context mContext, String msg) {
        this.mContext=mContext;
        this.msg=msg;
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
    public ToastUtil(Context mContext, String msg,int time) {
        this.mContext=mContext;
        this.msg=msg;
        this.time=time;
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }
}
