/*
 * Shows class names by wrapping the array as a fixed-size list for SelectInfoAdapter.
 */
package com.zenverix.xiaoshutong.adapter;

import android.content.Context;

import java.util.Arrays;

/**
 * 
 * description: 老师的班级列表适配器,每行一个班级名称.
 */
public class ClassAdapter extends SelectInfoAdapter {

	public ClassAdapter(Context context, String[] classNames) {
		super(context, Arrays.asList(classNames));
	}
}
