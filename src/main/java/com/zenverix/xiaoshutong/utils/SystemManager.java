/*
 * Keeps one process-wide instance built by init from the application context; getInstance returns
 * null until init has run, and a second init replaces the instance. It reads the system brightness
 * setting, and it maps a 0-255 value onto one window's brightness fraction.
 */
package com.zenverix.xiaoshutong.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 
 * description: 屏幕亮度.读取系统的屏幕亮度(0-255),设置的亮度只作用于当前页面的窗口.
 */
public class SystemManager {
	private static SystemManager instance;
	private Context context;

	private SystemManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static void init(Context context) {
		instance = new SystemManager(context);
	}

	public static SystemManager getInstance() {
		return instance;
	}

	/** 系统设置的屏幕亮度,0-255 */
	public int getScreenBrightness() {
		// The 255 default is returned when the setting has no value.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	/** 把页面窗口的亮度设为 brightness(0-255) */
	public void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		// Dividing by 255f maps 128 to about 0.5; the float literal avoids integer division, which
		// would give 0 for every value below 255.
		params.screenBrightness = brightness / 255f;
		activity.getWindow().setAttributes(params);
	}
}
