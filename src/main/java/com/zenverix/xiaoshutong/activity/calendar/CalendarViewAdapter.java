/*
 * Feeds a ViewPager a fixed 1000 pages backed by a small array of reused views, with page i
 * showing views[i % views.length]. The adapter never changes a view's content; it only moves views
 * between positions.
 */
package com.zenverix.xiaoshutong.activity.calendar;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 
 * description: 日历翻页的适配器.页数很多,第 i 页循环使用 views[i % views.length],
 * 每次翻页由页面调用 leftSlide()/rightSlide() 改变显示的月份.
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {
	// 页数:从中间(498)开始,前后各可以翻几百个月
	private static final int PAGE_COUNT = 1000;
	private V[] views;

	public CalendarViewAdapter(V[] views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		V view = views[position % views.length];
		// 循环使用的视图可能还挂在原来的位置上
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 视图循环使用,在 instantiateItem 里再挂到新位置
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so identity is the match.
		return view == object;
	}

	public V[] getAllItems() {
		return views;
	}
}
