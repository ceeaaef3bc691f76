/*
 * ViewPager meant to sit inside another ViewPager. It takes every touch from its own children and
 * stops the parent from intercepting during the gesture. It reports a tap through
 * OnSingleTouchListener and still passes each event to ViewPager for normal paging.
 */
package com.zenverix.xiaoshutong.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * 
 * description: 放在另一个 ViewPager 里的海报 ViewPager(育儿).
 * 触摸都由它自己处理:横向拖动时不让外层的 ViewPager 抢走,
 * 按下后没有移动就抬起算一次单击,回调 {@link OnSingleTouchListener#onSingleTouch()}.
 */
public class ChildViewPager extends ViewPager {
	private OnSingleTouchListener onSingleTouchListener;
	// 按下的位置
	private float downX, downY;
	// 移动超过这个距离就不算单击
	private int touchSlop;
	/**
	 * Set once the finger strays past touchSlop on either axis; reset on each down.
	 */
	private boolean moved;

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 拦截所有触摸,页面里的图片不再收到单击
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		ViewParent parent = getParent();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			moved = false;
			// 横向拖动由自己翻页,不交给外层
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop
					|| Math.abs(ev.getY() - downY) > touchSlop) {
				moved = true;
			}
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			// A tap needs no move past the slop during the gesture and an up that is still within
			// the slop of the down point.
			if (!moved && Math.abs(ev.getX() - downX) <= touchSlop
					&& Math.abs(ev.getY() - downY) <= touchSlop
					&& onSingleTouchListener != null) {
				// 单击
				onSingleTouchListener.onSingleTouch();
			}
			break;
		}
		// Paging, flings and snapping to a page still come from ViewPager's own handling.
		return super.onTouchEvent(ev);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	/**
	 * 单击的回调
	 */
	public interface OnSingleTouchListener {
		void onSingleTouch();
	}
}
