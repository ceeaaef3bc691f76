/*
 * Wraps its first child and decides, per gesture, whether a vertical drag belongs to the child's
 * own scrolling or to pull-to-refresh/load. A drag is claimed only after it passes the touch slop,
 * while the child cannot scroll further that way and the Mode allows it. While claimed, the child
 * is shifted by setTranslationY at half the finger distance. On release past the trigger distance,
 * the matching listener call fires and a four-colour bar is drawn over the content until
 * setRefreshing(false). New gestures are ignored while a refresh or load is running.
 */
package com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.schoolphoto.pinstame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 
 * description: 下拉刷新、上拉加载更多的容器,里面放一个可滚动的视图.
 * 内容已在顶部时下拉、已在底部时上拉,拉过一定距离松手就回调
 * {@link OnRefreshListener#onRefresh()} / {@link OnRefreshListener#onLoadMore()},
 * 并在顶部/底部显示进度条,直到 setRefreshing(false).
 */
public class SwipeRefreshAndLoadLayout extends ViewGroup {
	// 手指移动距离与内容移动距离之比
	private static final float DRAG_RATE = 0.5f;

	private View mTarget;
	private OnRefreshListener mListener;
	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mRefreshing;
	private boolean mLoading;

	private int mTouchSlop;
	private int mTriggerDistance;
	private int mBarHeight;
	private float mDownY;
	private boolean mDraggingDown;
	private boolean mDraggingUp;
	private float mOffset;

	// 进度条的颜色
	private int[] mColors = { 0xFFFF4444, 0xFF99CC00, 0xFF33B5E5, 0xFFFFBB33 };
	private Paint mPaint = new Paint();

	public SwipeRefreshAndLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = context.getResources().getDisplayMetrics().density;
		// 64dp rounded to pixels; at density 2 this is 128 px of content movement, so because of
		// DRAG_RATE the finger must travel 256 px.
		mTriggerDistance = (int) (64 * density + 0.5f);
		mBarHeight = (int) (4 * density + 0.5f);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setmMode(Mode mode) {
		mMode = mode;
	}

	/**
	 * 进度条的四种颜色(颜色资源id)
	 */
	public void setColorScheme(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
		mColors = new int[] { getResources().getColor(colorRes1), getResources().getColor(colorRes2),
				getResources().getColor(colorRes3), getResources().getColor(colorRes4) };
		invalidate();
	}

	/**
	 * 显示/结束刷新;结束时加载更多也一起结束
	 */
	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		if (!refreshing) {
			mLoading = false;
		}
		invalidate();
	}

	private View getTarget() {
		// Only the first child is used, and it is cached on first lookup.
		if (mTarget == null && getChildCount() > 0) {
			mTarget = getChildAt(0);
		}
		return mTarget;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		View target = getTarget();
		if (target != null) {
			// The child is forced to exactly this view's size minus padding.
			target.measure(
					MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View target = getTarget();
		if (target != null) {
			target.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + target.getMeasuredWidth(),
					getPaddingTop() + target.getMeasuredHeight());
		}
	}

	private boolean canPullDown() {
		// canScrollVertically(-1) being false means the child is already at its top.
		return mMode != Mode.PULL_FROM_END && !getTarget().canScrollVertically(-1);
	}

	private boolean canPullUp() {
		return mMode != Mode.PULL_FROM_START && !getTarget().canScrollVertically(1);
	}

	/**
	 * 按移动距离决定是否开始下拉或上拉
	 */
	private void startDragIfPulled(float y) {
		// Once a direction is chosen, it stays for the rest of the gesture.
		if (mDraggingDown || mDraggingUp) {
			return;
		}
		float dy = y - mDownY;
		if (dy > mTouchSlop && canPullDown()) {
			mDraggingDown = true;
		} else if (dy < -mTouchSlop && canPullUp()) {
			mDraggingUp = true;
		}
	}

	private boolean isIdle() {
		// Also turns off all touch handling until setRefreshing(false) clears the running state.
		return isEnabled() && getTarget() != null && mListener != null && !mRefreshing && !mLoading;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isIdle()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDraggingDown = mDraggingUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDraggingDown = mDraggingUp = false;
			break;
		default:
			break;
		}
		// Returning true takes the remaining events from the child and sends them to onTouchEvent.
		return mDraggingDown || mDraggingUp;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isIdle()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDraggingDown = mDraggingUp = false;
			// Reached when no child consumed the down event; returning true keeps the gesture
			// here.
			return true;
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(ev.getY());
			if (mDraggingDown) {
				// Clamped at 0 so that pulling back past the start point does not move the content
				// the other way.
				moveTarget(Math.max(0, (ev.getY() - mDownY) * DRAG_RATE));
			} else if (mDraggingUp) {
				moveTarget(Math.min(0, (ev.getY() - mDownY) * DRAG_RATE));
			}
			return true;
		case MotionEvent.ACTION_UP:
			// 拉过触发距离才刷新/加载
			if (mDraggingDown && mOffset >= mTriggerDistance) {
				mRefreshing = true;
				mListener.onRefresh();
			} else if (mDraggingUp && -mOffset >= mTriggerDistance) {
				mLoading = true;
				mListener.onLoadMore();
			}
			// The content jumps back to its place at once; there is no settle animation, and only
			// the bar shows progress.
			endDrag();
			return true;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			return true;
		default:
			return true;
		}
	}

	private void moveTarget(float offset) {
		mOffset = offset;
		getTarget().setTranslationY(offset);
		invalidate();
	}

	private void endDrag() {
		mDraggingDown = mDraggingUp = false;
		moveTarget(0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!mRefreshing && !mLoading) {
			return;
		}
		// 刷新时进度条在顶部,加载更多时在底部
		int top = mRefreshing ? 0 : getHeight() - mBarHeight;
		// The stripes are equal: 1080 px wide with 4 colours gives 270 px each.
		float segment = getWidth() / (float) mColors.length;
		for (int i = 0; i < mColors.length; i++) {
			mPaint.setColor(mColors[i]);
			canvas.drawRect(i * segment, top, (i + 1) * segment, top + mBarHeight, mPaint);
		}
	}

	/**
	 * 可下拉刷新(PULL_FROM_START)、可上拉加载(PULL_FROM_END)或两者都可以(BOTH)
	 */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}
}
