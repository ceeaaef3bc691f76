/*
 * Registers its own scroll listener in the constructor to decide when to page, and tracks two
 * flags. isLoading blocks repeat callbacks until loadComplete, and userScrolled limits loading to
 * one per finger drag. When a load starts, showing the footer text is posted so it runs after the
 * current layout pass. If the list is still at its end then, it is shifted so the text becomes
 * visible.
 */
package com.zenverix.xiaoshutong.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 
 * description: 分页加载的 ListView.用户滑到列表底部(最后一条数据可见)时回调
 * {@link OnLoadListener#onLoad()} 并在底部显示"正在加载...",之后不再回调,
 * 直到调用 {@link #loadComplete()} 结束这次加载.
 * 底部的加载提示用 addFooterView(view, null, false) 加在数据之后且不可点击,
 * 所以点击的 position 就是适配器里的下标.
 */
public class PaginationListView extends ListView {
	// 加载提示外层:内容隐藏时高度为 0
	private LinearLayout footerLayout;
	// 加载提示文字
	private TextView loadingText;
	private OnLoadListener onLoadListener;
	// 是否正在加载(已回调 onLoad 而还没有 loadComplete)
	private boolean isLoading = false;
	// 手指拖动开始后还没有回调过 onLoad:只有用户的滑动才加载,一次滑动只加载一次;
	// 加载提示显示/隐藏引起的重新布局不算滑动
	private boolean userScrolled = false;

	public PaginationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
		// Calls super directly; a list holds one scroll listener, so a listener set on this view
		// later would replace this one and stop paging.
		super.setOnScrollListener(paginationScrollListener);
	}

	/**
	 * 底部"正在加载..."提示,在代码里创建.
	 */
	private void initFooter(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		footerLayout = new LinearLayout(context);
		footerLayout.setOrientation(LinearLayout.VERTICAL);
		footerLayout.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		loadingText = new TextView(context);
		// 12 dp rounded to pixels, for example 36 px at density 3.0.
		int padding = (int) (12 * density + 0.5f);
		loadingText.setPadding(padding, padding, padding, padding);
		loadingText.setGravity(Gravity.CENTER);
		loadingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		loadingText.setTextColor(Color.GRAY);
		loadingText.setText("正在加载...");
		// Hidden until a load starts; with the text gone, the footer's height is zero.
		loadingText.setVisibility(View.GONE);
		footerLayout.addView(loadingText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// 不可点击,也不占数据的位置
		addFooterView(footerLayout, null, false);
		setFooterDividersEnabled(false);
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/**
	 * 本次加载结束:隐藏加载提示,再滑到底部时会再次回调 onLoad.
	 */
	public void loadComplete() {
		isLoading = false;
		// Drops a show request that is still pending, so text posted by startLoad cannot appear
		// after this load has ended.
		removeCallbacks(showLoadingRunnable);
		loadingText.setVisibility(View.GONE);
	}

	/**
	 * 最后一条数据是否可见.没有数据时不算到了底部.
	 */
	private boolean isLastItemVisible(int firstVisibleItem, int visibleItemCount) {
		// Counts only adapter rows: with one header, 20 data rows and this footer, getCount is 22
		// and dataCount is 20.
		int dataCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (dataCount <= 0 || visibleItemCount <= 0) {
			return false;
		}
		int lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
		// Continuing that example, the last data row is position 20, so firstVisibleItem 13 with
		// visibleItemCount 8 ends at 20 and counts as the bottom.
		return lastVisiblePosition >= getHeaderViewsCount() + dataCount - 1;
	}

	private void startLoad() {
		if (onLoadListener == null) {
			return;
		}
		// Set before onLoad, so a listener that calls loadComplete inside onLoad leaves the flag
		// cleared instead of stuck.
		isLoading = true;
		// onScroll 可能在布局过程中被调用,显示提示放到布局之后
		post(showLoadingRunnable);
		onLoadListener.onLoad();
	}

	private Runnable showLoadingRunnable = new Runnable() {
		@Override
		public void run() {
			// Checked again because loadComplete may have run before this posted task.
			if (isLoading) {
				loadingText.setVisibility(View.VISIBLE);
				showFooterIfAtEnd();
			}
		}
	};

	/**
	 * 还停在底部时,把最后一条数据往上移,让加载提示露出来.
	 */
	private void showFooterIfAtEnd() {
		// Adapter position just before the footer, which is the last data row.
		int lastDataPosition = getCount() - getFooterViewsCount() - 1;
		int lastIndex = lastDataPosition - getFirstVisiblePosition();
		// Nothing to do when there are no rows or the last data row is off screen.
		if (lastDataPosition < 0 || lastIndex < 0 || lastIndex >= getChildCount()) {
			return;
		}
		View lastRow = getChildAt(lastIndex);
		// The footer may not have been laid out with its text yet, so it is measured here at the
		// list's width with no height limit.
		footerLayout.measure(
				MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// How far the footer's bottom would reach past the content area: a last row bottom of
		// 1900, a divider of 2 and a footer of 50 against a height of 1920 with no padding give
		// 32.
		int overflow = lastRow.getBottom() + getDividerHeight()
				+ footerLayout.getMeasuredHeight() - (getHeight() - getPaddingBottom());
		if (overflow > 0) {
			// Moves the last data row up by overflow pixels so the footer fits fully on screen.
			setSelectionFromTop(lastDataPosition, lastRow.getTop() - overflow);
		}
	}

	private AbsListView.OnScrollListener paginationScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int newState) {
			// Only a finger drag arms loading; a fling that follows keeps the flag until the list
			// stops or a load fires.
			if (newState == SCROLL_STATE_TOUCH_SCROLL) {
				userScrolled = true;
			} else if (newState == SCROLL_STATE_IDLE) {
				// 滑动停止时最后一条可见:加载下一页(列表不满一屏时手指滑一下也会走这里)
				loadIfScrolledToEnd(getFirstVisiblePosition(), getChildCount());
				// Cleared when scrolling stops, so a later onScroll caused by layout cannot load
				// without a new drag.
				userScrolled = false;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 拖动/惯性滑动中滑到底部就加载
			loadIfScrolledToEnd(firstVisibleItem, visibleItemCount);
		}
	};

	private void loadIfScrolledToEnd(int firstVisibleItem, int visibleItemCount) {
		if (userScrolled && !isLoading && isLastItemVisible(firstVisibleItem, visibleItemCount)) {
			// Disarmed before the callback, so further onScroll calls in the same drag do not load
			// again.
			userScrolled = false;
			startLoad();
		}
	}

	/**
	 * 滑到底部时的回调.
	 */
	public interface OnLoadListener {
		void onLoad();
	}
}
