/*
 * Reports whether the device has an active network that is currently available.
 */
package com.zenverix.xiaoshutong.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonUtils {

	// 网络是否可用
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, and that counts as not connected.
		return info != null && info.isAvailable();
	}
}
