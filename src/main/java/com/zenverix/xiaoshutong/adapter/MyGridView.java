/*
 * GridView that measures all of its rows, so a scrolling parent gets its full content height.
 */
package com.zenverix.xiaoshutong.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 
 * description: 首页功能网格,在可滚动的首页里显示全部行(高度不受限).
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A huge AT_MOST size lets every row fit. Shifting right by 2 keeps the size inside the
		// bits MeasureSpec leaves for size, since the top two bits hold the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
