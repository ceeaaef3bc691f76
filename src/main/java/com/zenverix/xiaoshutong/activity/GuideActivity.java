/*
 * Shows a guide as three swipeable pages with a row of dot indicators below them. initViews builds
 * the page views and one dot per page, then installs the adapter and a page listener that moves
 * the focused dot to match the selected page.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.adapter.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * 此Activity主要负责显示滑动view及其页码指示点
 */
public class GuideActivity extends Activity {

	private ViewPager viewPager;
	public static ArrayList<View> views;
	private LayoutInflater mInflater;
	private ViewGroup group;
	private ImageView[] dots;
	private ImageView dotImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		group = (ViewGroup) findViewById(R.id.container);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		initViews();
	}

	private void initViews() {
		mInflater = getLayoutInflater();
		views = new ArrayList<View>();
		// All three pages inflate the same layout; the page count here also sets the number of
		// dots.
		views.add(mInflater.inflate(R.layout.image_1, null));
		views.add(mInflater.inflate(R.layout.image_1, null));
		views.add(mInflater.inflate(R.layout.image_1, null));
		dots = new ImageView[views.size()];
		for (int i = 0; i < views.size(); i++) {
			// Each dot is 12 by 12 pixels, with 8 on each side, 24 above and 28 below, since
			// LayoutParams values are in pixels.
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(12, 12);
			mLayoutParams.rightMargin = 8;
			mLayoutParams.leftMargin = 8;
			mLayoutParams.topMargin = 24;
			mLayoutParams.bottomMargin = 28;
			dotImage = new ImageView(this);
			dotImage.setLayoutParams(mLayoutParams);
			dots[i] = dotImage;
			// Only the first dot starts focused, matching setCurrentItem(0) below.
			if (i == 0) {
				dotImage.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				dotImage.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}

			group.addView(dots[i]);
		}
		viewPager.setAdapter(new ViewPagerAdapter(this));
		viewPager.setOnPageChangeListener(new viewpagerListener());
		viewPager.setCurrentItem(0);
	}

	private class viewpagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// The modulo maps any position onto a dot index; for example, position 5 with three
			// pages selects dot 2.
			setImageBackground(arg0 % views.size());
		}

		private void setImageBackground(int selectItems) {
			for (int i = 0; i < dots.length; i++) {
				// Every dot is reset on each change, so exactly one is focused afterwards.
				if (i == selectItems) {
					dots[i].setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					dots[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}
		}
	}

	public void back(View view) {
		finish();
	}
}
