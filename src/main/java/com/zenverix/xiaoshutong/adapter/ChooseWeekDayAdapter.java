/*
 * Pager adapter over a fixed list of prebuilt views: page i is pagerList.get(i), and that view
 * also serves as the page's key object.
 */
package com.zenverix.xiaoshutong.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 
 * description: 餐点页面选择星期的 ViewPager 适配器,第 i 页就是传入的第 i 个 View(星期一到星期五).
 */
public class ChooseWeekDayAdapter extends PagerAdapter {
	// 星期一到星期五的页面
	private ArrayList<View> pagerList;

	public ChooseWeekDayAdapter(Context context, ArrayList<View> pagerList) {
		this.pagerList = pagerList;
	}

	@Override
	public int getCount() {
		return pagerList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Adds the stored view and returns that same view, so isViewFromObject can compare by
	 * identity; destroyItem removes it, and it can be added again later.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pagerList.get(position));
		return pagerList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pagerList.get(position));
	}
}
