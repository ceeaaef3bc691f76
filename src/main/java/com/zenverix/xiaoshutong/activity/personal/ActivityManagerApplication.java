/*
 * Keeps a static, synchronized map from string keys to weak activity references, so one screen can
 * register another and a later screen can finish it by key.
 */
package com.zenverix.xiaoshutong.activity.personal;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * description: 记录打开的界面,以便后面的界面按名字关闭它们
 * (修改地址: ChangeAddress → ChooseCity → ChooseCountry;切换账号: ChangeAccount → AddNewAccount).
 * 只保存弱引用,已被系统回收的界面不会因为登记而留在内存里.
 */
public class ActivityManagerApplication {
	// key → 登记的界面
	private static final Map<String, WeakReference<Activity>> destoryMap = new HashMap<String, WeakReference<Activity>>();

	/**
	 * 登记一个以后要关闭的界面,同一个 key 再次登记时替换旧的.
	 */
	public static synchronized void addDestoryActivity(Activity activity, String key) {
		destoryMap.put(key, new WeakReference<Activity>(activity));
	}

	/**
	 * 关闭 key 对应的界面并把它从登记中去掉;没有登记或已经关闭的不做任何事.
	 */
	public static synchronized void destoryActivity(String key) {
		// Removing before finishing makes each registration single-use: a second call with the
		// same key does nothing until something is registered under it again.
		WeakReference<Activity> reference = destoryMap.remove(key);
		if (reference == null) {
			return;
		}
		Activity activity = reference.get();
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}
}
