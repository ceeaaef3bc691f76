/*
 * Lays out adapter views in a two-column staggered grid that scrolls itself vertically. A data-set
 * change only sets mDataChanged and requests layout, and the next onMeasure or onLayout calls
 * populate to fetch every view from the adapter again. Children are measured at the column width
 * and each is placed under whichever column is currently shortest. mContentHeight, computed in
 * onLayout, bounds scrolling through getMaxScroll; drags, flings and fast scrolling all move the
 * view through scrollToClamped.
 */
package com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.schoolphoto.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * description: 瀑布流:两列,每一项放到当前最短的一列下面,整体上下滚动.
 * 点击一项回调 {@link OnItemClickListener};打开快速滚动后,滚动条一直显示,
 * 在右侧边缘拖动直接跳到对应位置.
 */
public class StaggeredGridView extends ViewGroup {
	private static final int COLUMN_COUNT = 2;

	private ListAdapter mAdapter;
	private OnItemClickListener mOnItemClickListener;
	// 每个位置的子视图,数据变化时作为 convertView 交给适配器
	private List<View> mItemViews = new ArrayList<View>();
	private boolean mDataChanged = true;
	private int mItemMargin;
	private int mContentHeight;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinFlingVelocity;
	private int mMaxFlingVelocity;
	private float mDownY;
	private float mLastMotionY;
	private boolean mIsBeingDragged;

	private boolean mFastScrollEnabled;
	private boolean mFastScrolling;
	private int mFastScrollWidth;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		mScroller = new Scroller(context);
		float density = context.getResources().getDisplayMetrics().density;
		// Gap between items and around the edges is 4dp rounded to the nearest pixel: at density
		// 2.0 this is (int)(8.5) = 8.
		mItemMargin = (int) (4 * density + 0.5f);
		mFastScrollWidth = (int) (24 * density + 0.5f);
		// 画滚动条
		setWillNotDraw(false);
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Cached views are dropped so a view from the old adapter is never passed to the new one
		// as convertView, and the scroll position and any fling restart at the top.
		mItemViews.clear();
		removeAllViews();
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		mDataChanged = true;
		requestLayout();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setFastScrollEnabled(boolean enabled) {
		mFastScrollEnabled = enabled;
		setVerticalScrollBarEnabled(enabled);
		setScrollbarFadingEnabled(!enabled);
	}

	/**
	 * 按适配器重新取得每一项的视图
	 */
	private void populate() {
		// A new list is built instead of editing mItemViews, so the previous view at each position
		// can still be passed as convertView while fetching.
		List<View> views = new ArrayList<View>();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View convertView = i < mItemViews.size() ? mItemViews.get(i) : null;
			View child = mAdapter.getView(i, convertView, this);
			final int position = i;
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(StaggeredGridView.this, v, position,
								mAdapter.getItemId(position));
					}
				}
			});
			views.add(child);
		}
		// The InLayout variants add and remove children without requesting another layout, which
		// matters because populate runs inside onMeasure or onLayout.
		removeAllViewsInLayout();
		for (View child : views) {
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, -1, lp == null ? generateDefaultLayoutParams() : lp, true);
		}
		mItemViews = views;
		mDataChanged = false;
	}

	/**
	 * Width of one column is the inner width less three margins (left, middle, right), halved.
	 * Example: 720px wide, no padding and 8px margins give (720 - 24) / 2 = 348.
	 */
	private int getColumnWidth() {
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight()
				- mItemMargin * (COLUMN_COUNT + 1);
		return Math.max(width / COLUMN_COUNT, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		if (mDataChanged) {
			populate();
		}
		int columnSpec = MeasureSpec.makeMeasureSpec(getColumnWidth(), MeasureSpec.EXACTLY);
		int[] columnTops = new int[COLUMN_COUNT];
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(columnSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Measurement repeats the column choice of onLayout with tops starting at 0. Every
			// column starts at the same offset in both passes, so each child lands in the same
			// column.
			int column = shortestColumn(columnTops);
			columnTops[column] += child.getMeasuredHeight() + mItemMargin;
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// This equals the height onLayout computes: the tallest column sum plus the top margin
			// and both paddings.
			setMeasuredDimension(width, tallest(columnTops) + mItemMargin
					+ getPaddingTop() + getPaddingBottom());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mDataChanged) {
			populate();
		}
		int columnWidth = getColumnWidth();
		int[] columnTops = new int[COLUMN_COUNT];
		for (int c = 0; c < COLUMN_COUNT; c++) {
			columnTops[c] = getPaddingTop() + mItemMargin;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int column = shortestColumn(columnTops);
			int left = getPaddingLeft() + mItemMargin + column * (columnWidth + mItemMargin);
			int top = columnTops[column];
			child.layout(left, top, left + columnWidth, top + child.getMeasuredHeight());
			columnTops[column] = top + child.getMeasuredHeight() + mItemMargin;
		}
		// tallest already includes the trailing margin of the last item in that column, so only
		// the bottom padding is added.
		mContentHeight = tallest(columnTops) + getPaddingBottom();
		if (getScrollY() > getMaxScroll()) {
			scrollTo(0, getMaxScroll());
		}
	}

	/**
	 * Returns the index of the smallest top, and ties go to the lower index. Example: tops {120,
	 * 80} give column 1, and tops {80, 80} give column 0.
	 */
	private static int shortestColumn(int[] columnTops) {
		int column = 0;
		for (int c = 1; c < columnTops.length; c++) {
			if (columnTops[c] < columnTops[column]) {
				column = c;
			}
		}
		return column;
	}

	private static int tallest(int[] columnTops) {
		int max = 0;
		for (int top : columnTops) {
			max = Math.max(max, top);
		}
		return max;
	}

	/**
	 * Farthest scroll offset, or 0 when the content fits. Example: 2000px of content in an 800px
	 * view allows 1200.
	 */
	private int getMaxScroll() {
		return Math.max(0, mContentHeight - getHeight());
	}

	private void scrollToClamped(int y) {
		scrollTo(0, Math.max(0, Math.min(y, getMaxScroll())));
		awakenScrollBars();
	}

	@Override
	protected int computeVerticalScrollRange() {
		return mContentHeight;
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return getScrollY();
	}

	@Override
	protected int computeVerticalScrollExtent() {
		return getHeight();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollToClamped(mScroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastMotionY = ev.getY();
			// 惯性滚动中按下:停住并由自己处理
			mIsBeingDragged = !mScroller.isFinished();
			mScroller.forceFinished(true);
			// A down at the right edge becomes a fast-scroll drag at once, without first moving
			// past the touch slop.
			mFastScrolling = isInFastScrollArea(ev);
			return mIsBeingDragged || mFastScrolling;
		case MotionEvent.ACTION_MOVE:
			// A vertical move past the slop becomes a drag and is taken from the children.
			// mLastMotionY is reset so the first scroll step does not include the slop distance.
			if (!mIsBeingDragged && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mIsBeingDragged = true;
				mLastMotionY = ev.getY();
			}
			return mIsBeingDragged;
		default:
			mIsBeingDragged = false;
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownY = mLastMotionY = y;
			mFastScrolling = isInFastScrollArea(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// Fast scroll maps the finger's y in the view linearly onto the scroll range. Example:
			// y=300 in a 600px view with maxScroll 1000 gives 500; Math.max keeps a zero height
			// from dividing by zero.
			if (mFastScrolling) {
				// 滚动条位置对应的内容位置
				scrollToClamped((int) (y / Math.max(getHeight(), 1) * getMaxScroll()));
				break;
			}
			if (!mIsBeingDragged && Math.abs(y - mDownY) > mTouchSlop) {
				mIsBeingDragged = true;
			}
			if (mIsBeingDragged) {
				scrollToClamped(getScrollY() + (int) (mLastMotionY - y));
				mLastMotionY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				int velocity = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(velocity) > mMinFlingVelocity) {
					// The velocity is negated because an upward swipe has a negative y velocity
					// but must increase scrollY. The fling is bounded to 0..getMaxScroll.
					mScroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, getMaxScroll());
					postInvalidateOnAnimation();
				}
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		default:
			break;
		}
		return true;
	}

	private boolean isInFastScrollArea(MotionEvent ev) {
		return mFastScrollEnabled && getMaxScroll() > 0
				&& ev.getX() >= getWidth() - mFastScrollWidth;
	}

	private void endTouch() {
		mIsBeingDragged = false;
		mFastScrolling = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * 点击瀑布流中一项的回调
	 */
	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}
}
