/*
 * A ScrollView with only the inflation constructor; it adds no behaviour of its own.
 */
package com.zenverix.xiaoshutong.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 
 * description: 课程表布局(CourseActivity 只把它声明为字段类型).
 */
public class CourseScrollView extends ScrollView {

	public CourseScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
