/*
 * Lays a month out on a grid whose cells are the view size divided into 7 columns and 7 rows. It
 * uses java.util.Calendar to find the weekday of the 1st and the length of the month. Drawing and
 * tap handling derive positions from those two numbers, so each is the inverse of the other.
 */
package com.zenverix.xiaoshutong.activity.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.utils.DisplayUtils;

import java.util.Calendar;

/**
 * 
 * description: 一个月的日历.第一行是星期(日 一 ... 六),下面 6 行是日期,今天画成圆点.
 * 点一天回调 clickDate,显示的月份改变(包括创建时)回调 changeDate.
 * 翻页时几张卡片循环使用,所以显示的年月是所有卡片共用的,每次创建时回到本月.
 */
public class CalendarCard extends View {
	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };
	// 行数:星期一行 + 日期 6 行
	private static final int ROWS = 7;
	private static final int COLUMNS = 7;

	// 显示的年月(day 不用),所有卡片共用
	private static CustomDate showDate;

	private OnCellClickListener cellClickListener;
	private Paint textPaint;
	private Paint todayPaint;
	private float cellWidth, cellHeight;
	private float downX, downY;
	private int touchSlop;

	public CalendarCard(Context context, OnCellClickListener listener) {
		super(context);
		cellClickListener = listener;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(DisplayUtils.sp2px(context, 16));
		todayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		todayPaint.setColor(context.getResources().getColor(R.color.teacher_top_bar_normal_bg));
		Calendar today = Calendar.getInstance();
		// Calendar months run from 0 and CustomDate months from 1, hence the +1 here and the -1
		// wherever showDate is fed back to Calendar.
		showDate = new CustomDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, 1);
		cellClickListener.changeDate(showDate);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		cellWidth = (float) w / COLUMNS;
		cellHeight = (float) h / ROWS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// ascent is negative, so this is half the glyph box offset; subtracting it puts the text's
		// vertical centre on the target y.
		float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
		textPaint.setColor(Color.GRAY);
		for (int column = 0; column < COLUMNS; column++) {
			canvas.drawText(WEEK_NAMES[column], cellWidth * (column + 0.5f), cellHeight * 0.5f - textOffset, textPaint);
		}
		Calendar today = Calendar.getInstance();
		boolean thisMonth = today.get(Calendar.YEAR) == showDate.year && today.get(Calendar.MONTH) + 1 == showDate.month;
		int firstCell = firstDayOfWeek();
		int days = daysInMonth();
		for (int day = 1; day <= days; day++) {
			// If the 1st is a Wednesday, firstCell is 3, so day 10 sits in cell 12: column 5,
			// second date row. It is drawn at y = 2.5 cell heights because row 0 holds the weekday
			// names.
			int cell = firstCell + day - 1;
			float x = cellWidth * (cell % COLUMNS + 0.5f);
			float y = cellHeight * (cell / COLUMNS + 1.5f);
			if (thisMonth && day == today.get(Calendar.DAY_OF_MONTH)) {
				canvas.drawCircle(x, y, Math.min(cellWidth, cellHeight) * 0.4f, todayPaint);
				textPaint.setColor(Color.WHITE);
			} else {
				textPaint.setColor(Color.BLACK);
			}
			canvas.drawText(String.valueOf(day), x, y - textOffset, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// 手指没有移动才算点击,移动交给 ViewPager 翻页
			if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
				clickCell((int) (downX / cellWidth), (int) (downY / cellHeight));
			}
			break;
		}
		// Returning true claims the whole gesture so that ACTION_UP reaches this view.
		return true;
	}

	private void clickCell(int column, int row) {
		// Inverse of the drawing layout: with the 1st on a Wednesday, a tap at column 5, row 2
		// gives (2-1)*7+5-3+1 = 10. The weekday row, blank leading cells and cells past the
		// month's end fall outside 1..daysInMonth and are ignored.
		int day = (row - 1) * COLUMNS + column - firstDayOfWeek() + 1;
		if (row >= 1 && column < COLUMNS && day >= 1 && day <= daysInMonth()) {
			cellClickListener.clickDate(new CustomDate(showDate.year, showDate.month, day));
		}
	}

	/** 本月 1 号是星期几:0 = 星期日 */
	private int firstDayOfWeek() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(showDate.year, showDate.month - 1, 1);
		// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so the result is 0 to 6, matching the
		// WEEK_NAMES column.
		return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private int daysInMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(showDate.year, showDate.month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** 向左滑动:显示上个月 */
	public void leftSlide() {
		moveMonth(-1);
	}

	/** 向右滑动:显示下个月 */
	public void rightSlide() {
		moveMonth(1);
	}

	private void moveMonth(int months) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(showDate.year, showDate.month - 1, 1);
		// Calendar.add carries across years, so month 1 minus one month gives month 12 of the
		// previous year.
		calendar.add(Calendar.MONTH, months);
		showDate = new CustomDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1);
		invalidate();
		cellClickListener.changeDate(showDate);
	}

	public interface OnCellClickListener {
		/** 点击的日期 */
		void clickDate(CustomDate date);

		/** 显示的月份改变 */
		void changeDate(CustomDate date);
	}
}
