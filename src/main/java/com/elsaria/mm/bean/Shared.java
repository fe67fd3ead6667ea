/*
 * Static helpers, each opening a separate private SharedPreferences file by a fixed name from the
 * given Context, so values stored through one helper are not visible through another. Android
 * returns the same instance for a given name within a process, so repeated calls share edits.
 */
package com.elsaria.mm.bean;

import android.content.Context;
import android.content.SharedPreferences;

public class Shared {

	public static SharedPreferences getAddress(Context context) {
		return context.getSharedPreferences("location",
				Context.MODE_PRIVATE);
	}

	public static SharedPreferences getFirst(Context context) {
		return context.getSharedPreferences("isFirst",
				Context.MODE_PRIVATE);
	}

	public static SharedPreferences getUserID(Context context) { // 保存用户ID
		return context.getSharedPreferences("userID",
				Context.MODE_PRIVATE);
	}

	public static SharedPreferences getPhone(Context context) { // 保存电话号码
		return context.getSharedPreferences("phone",
				Context.MODE_PRIVATE);
	}

	public static SharedPreferences getTimer(Context context) {
		return context.getSharedPreferences("timer",
				Context.MODE_PRIVATE);
	}

	public static SharedPreferences getWe(Context context) {
		return context.getSharedPreferences("we",
				Context.MODE_PRIVATE);
	}

}
