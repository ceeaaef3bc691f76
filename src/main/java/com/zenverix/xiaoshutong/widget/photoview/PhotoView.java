/*
 * Shows a drawable through an image matrix built from two parts: baseMatrix fits the whole image
 * centred in the view, and suppMatrix holds the user's zoom and pan. A pinch scales between 1x and
 * 3x around the fingers, a double tap toggles between 2x and the fitted view, and a one-finger
 * drag pans only while zoomed. Every change ends in applyMatrix, which combines the two matrices,
 * measures where the image lands and adds a correcting shift to both suppMatrix and the matrix
 * that is drawn. Setting a new image clears the user transform, and each layout recomputes the
 * fit. At 1x with one finger the parent may take the gesture, so an outer pager can still swipe.
 */
package com.zenverix.xiaoshutong.widget.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 
 * description: 可缩放的图片:图片完整居中显示,双指缩放(1到3倍)、双击放大/还原,放大后可拖动.
 * 原大小时不拦截左右滑动,外面的 ViewPager 照常翻页.
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	// 图片完整居中显示的矩阵
	private final Matrix baseMatrix = new Matrix();
	// 用户的缩放和拖动
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Reused as the combined base-then-user matrix handed to setImageMatrix on each update.
	 */
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Scratch array that getScale fills from suppMatrix.
	 */
	private final float[] values = new float[9];
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		super(context);
		// MATRIX scale type is what makes setImageMatrix take effect.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						// The new total user scale is clamped to 1 to 3, and only the ratio to the
						// current scale is posted. At 2.5x with a factor of 1.5 the target is
						// 3.75, which is clamped to 3, so the image grows by 3/2.5 = 1.2.
						float target = Math.max(1f, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
						suppMatrix.postScale(target / scale, target / scale,
								detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// At 1x a drag moves nothing, but the event is still consumed.
				if (getScale() > 1f) {
					suppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// When zoomed, clearing suppMatrix returns to the fitted view. When at 1x, the
				// image is scaled 2x around the tapped point.
				if (getScale() > 1f) {
					suppMatrix.reset();
				} else {
					suppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new image starts unzoomed and is refitted. The other three setters below follow the
		// same rule.
		resetMatrix();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		resetMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetMatrix();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		resetMatrix();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The view's size is only known after layout, so the fit is recomputed here.
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no image, the plain ImageView touch handling applies.
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// 放大或双指时自己处理,原大小单指滑动交给 ViewPager
		if (getParent() != null) {
			// The parent is kept from intercepting while zoomed or while two or more fingers are
			// down. At 1x with one finger, interception is allowed again, so a sideways swipe can
			// turn the outer page.
			getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
		}
		return true;
	}

	/**
	 * Only suppMatrix is read, so 1 means the fitted size whatever the base scale is. Only equal x
	 * and y scales are ever posted, so the x scale stands for both.
	 */
	private float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void resetMatrix() {
		// 父类构造时还没有初始化
		if (suppMatrix == null) {
			// Returning early also skips updateBaseMatrix; the later onLayout computes the fit
			// once the view is sized.
			return;
		}
		suppMatrix.reset();
		updateBaseMatrix();
	}

	private void updateBaseMatrix() {
		Drawable drawable = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Before layout, or for a drawable with no intrinsic size, there is nothing to fit, and
		// the previous baseMatrix is kept.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		// CENTER scales the image uniformly until it fits both view dimensions, then centres it
		// along the other one.
		baseMatrix.setRectToRect(
				new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		applyMatrix();
	}

	/**
	 * 限制拖动范围:比控件小的方向居中,比控件大的方向不露出空白
	 */
	private void applyMatrix() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		// postConcat applies the user matrix after the base fit, so zoom focus points and drag
		// distances are in view pixels.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float dx = fit(rect.left, rect.right, viewWidth);
		float dy = fit(rect.top, rect.bottom, viewHeight);
		// The correction is also stored in suppMatrix, so the next gesture starts from the clamped
		// position rather than drifting back out.
		suppMatrix.postTranslate(dx, dy);
		drawMatrix.postTranslate(dx, dy);
		setImageMatrix(drawMatrix);
	}

	/**
	 * Returns the shift along one axis. An image no larger than the view is centred: start 10, end
	 * 110, size 300 gives (300 − 100)/2 − 10 = 90. A larger image has any gap closed: start 20,
	 * end 800, size 600 gives −20, and start −300, end 500 gives 100. Otherwise it returns 0.
	 */
	private static float fit(float start, float end, float size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
