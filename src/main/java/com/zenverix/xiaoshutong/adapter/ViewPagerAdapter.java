/*
 * Serves the pages held in the static GuideActivity.views list to a ViewPager without creating
 * any. Each page is added to the container when shown and removed when destroyed, and the View
 * itself is the page key. The context argument is not stored.
 */
package com.zenverix.xiaoshutong.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zenverix.xiaoshutong.activity.GuideActivity;

/**
 * 引导页的适配器：页面来自 GuideActivity.views
 */
public class ViewPagerAdapter extends PagerAdapter {

	public ViewPagerAdapter(Context context) {
	}

	@Override
	public int getCount() {
		return GuideActivity.views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view instance returns each time its page is recreated, so it must already be
		// out of the container, which destroyItem ensures. Otherwise addView would reject a view
		// that still has a parent.
		View page = GuideActivity.views.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
