package com.zenverix.xiaoshutong.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * 
 * description: dp、sp 与 px 之间的换算,按当前屏幕密度四舍五入为整数像素.
 */
public class DisplayUtils {

	/**
	 * dp 转换为 px
	 */
	public static int dip2px(Context context, float dipValue) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values to the nearest pixel. 3dp at density 1.5 is 4.5, which
		// becomes 5px.
		return (int) (dipValue * density + 0.5f);
	}

	/**
	 * px 转换为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		float density = context.getResources().getDisplayMetrics().density;
		// The same rounding applies. 45px at density 2.0 is 22.5, which becomes 23dp.
		return (int) (pxValue / density + 0.5f);
	}

	/**
	 * sp 转换为 px (字体大小)
	 */
	public static int sp2px(Context context, float spValue) {
		// 按系统字体缩放换算
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}
}
