/*
 * Tells whether the running device's SDK level is at least a given API level.
 */
package com.zenverix.xiaoshutong.utils;

import android.os.Build;

public class APIUtil {
	/**
	 * 当前手机版本是否符合传入的版本名
	 */
	public static boolean isSupport(int apiNo){
		return Build.VERSION.SDK_INT >= apiNo;
	}
}
