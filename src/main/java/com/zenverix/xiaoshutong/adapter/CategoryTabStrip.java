/*
 * Shows a horizontal strip of text tabs, one per page of a bound ViewPager. setViewPager builds
 * the tabs from the pager's adapter and listens for page changes. Page changes and tab clicks both
 * go through selectTab, which restyles every tab, stores selectedPosition and posts a scroll that
 * centres the tab. onDraw reads selectedPosition to draw the underline under that tab.
 */
package com.zenverix.xiaoshutong.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 
 * description: ViewPager 上方的分类标签栏(学校新闻、育儿).
 * 每一页一个标签,文字是适配器的 getPageTitle;点标签切换到那一页;
 * 当前页的标签用颜色、粗体和下划线标出,并滚动到可见位置.
 */
public class CategoryTabStrip extends HorizontalScrollView {
	// 标签颜色
	private static final int TAB_TEXT_COLOR = 0xFF666666;
	/**
	 * Used both for the selected tab's text and for the underline paint.
	 */
	private static final int TAB_SELECTED_COLOR = 0xFF2BA5E8;

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private int selectedPosition = 0;
	// 当前标签下划线
	private Paint indicatorPaint;
	private int indicatorHeight;

	public CategoryTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// HorizontalScrollView skips onDraw by default; this turns drawing on so the underline
		// appears.
		setWillNotDraw(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new HorizontalScrollView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		indicatorHeight = dp(3);
		indicatorPaint = new Paint();
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setStyle(Paint.Style.FILL);
		indicatorPaint.setColor(TAB_SELECTED_COLOR);
	}

	/**
	 * 绑定 ViewPager:按它的适配器建立标签,并跟随它的翻页.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// setOnPageChangeListener replaces any page listener set on the pager before.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Tabs reflect the adapter as it is at this moment, so the pager should already have its
		// adapter when this is called.
		buildTabs();
	}

	/**
	 * 一页一个标签.
	 */
	private void buildTabs() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// A null page title gives an empty tab instead of being skipped, so each tab index
			// equals its page index.
			tabsContainer.addView(createTab(i, title == null ? "" : title));
		}
		selectTab(pager.getCurrentItem());
	}

	private TextView createTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine(true);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tab.setTextColor(TAB_TEXT_COLOR);
		tab.setPadding(dp(14), dp(10), dp(14), dp(10));
		tab.setClickable(true);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点标签切换页面
				pager.setCurrentItem(position);
				// selectTab is also called directly, so the highlight updates without waiting for
				// the pager's callback.
				selectTab(position);
			}
		});
		// 标签少时平分宽度,多时可以横向滚动
		tab.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
		return tab;
	}

	/**
	 * 标出当前标签.
	 */
	private void selectTab(int position) {
		int count = tabsContainer.getChildCount();
		if (count == 0) {
			return;
		}
		// Out-of-range positions are clamped: with 3 tabs, -1 selects tab 0 and 5 selects tab 2.
		if (position < 0) {
			position = 0;
		} else if (position >= count) {
			position = count - 1;
		}
		selectedPosition = position;
		for (int i = 0; i < count; i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			boolean selected = i == position;
			tab.setSelected(selected);
			tab.setTextColor(selected ? TAB_SELECTED_COLOR : TAB_TEXT_COLOR);
			tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
		}
		invalidate();
		// 布局完成后再滚动,让当前标签尽量居中
		post(new Runnable() {
			@Override
			public void run() {
				scrollToSelectedTab();
			}
		});
	}

	private void scrollToSelectedTab() {
		View tab = tabsContainer.getChildAt(selectedPosition);
		if (tab == null) {
			return;
		}
		// Scrolls so that the tab's centre meets the strip's centre. Example: tab left 400, tab
		// width 100 and strip width 300 give 400 - 100 = 300; negative results are clamped to 0.
		int scrollX = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
		smoothScrollTo(Math.max(scrollX, 0), 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(selectedPosition);
		// Nothing is drawn before the tab has been laid out.
		if (tab == null || tab.getWidth() == 0) {
			return;
		}
		// 当前标签的下划线
		int left = tabsContainer.getLeft() + tab.getLeft();
		int right = tabsContainer.getLeft() + tab.getRight();
		// The bar is indicatorHeight (3dp) tall and rests on the bottom padding edge. Tab edges
		// are shifted by the container's left so they line up in this view's coordinates.
		int bottom = getHeight() - getPaddingBottom();
		canvas.drawRect(left, bottom - indicatorHeight, right, bottom, indicatorPaint);
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel: 14dp at density 1.5 is (int)(21.5) =
	 * 21.
	 */
	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
