/*
 * Shows a month calendar for choosing a date, with three reused CalendarCard views inside a
 * ViewPager that starts at page 498. The arrow buttons move the year and month fields, update the
 * header and move the pager by one page. Each page selection compares the new index with the last
 * one to find the swipe direction, then tells the card for that page to slide left or right.
 * Tapping a day puts the date in the result under the "date" extra and closes the activity.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.activity.calendar.CalendarCard;
import com.zenverix.xiaoshutong.activity.calendar.CalendarViewAdapter;
import com.zenverix.xiaoshutong.activity.calendar.CustomDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Calendar_Teacher extends Activity implements View.OnClickListener, CalendarCard.OnCellClickListener {

	private ImageView preImgBtn, nextImgBtn;

	private TextView monthText;

	// 当前显示年月
	private int year, month;

	private Calendar calendar;

	private int yearGolbe;

	private ViewPager mViewPager;

	/**
	 * Start page, matched by setCurrentItem(498) in setViewPager. The large value leaves 498 pages
	 * of room to swipe back. The first selection is compared with this field, so the two values
	 * must stay equal or the first swipe is read in the wrong direction.
	 */
	private int mCurrentIndex = 498;

	// 手势的方向
	private SildeDirection mDirection = SildeDirection.NO_SILDE;

	private CalendarViewAdapter<CalendarCard> adapter;

	private CalendarCard[] mShowViews;

	enum SildeDirection
	{
		RIGHT, LEFT, NO_SILDE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar_teacher);

		calendar = Calendar.getInstance();
		yearGolbe = calendar.get(Calendar.YEAR);

		preImgBtn = (ImageView) findViewById(R.id.lastDay);
		nextImgBtn = (ImageView) findViewById(R.id.nextDay);

		monthText = (TextView) findViewById(R.id.monthText);
		mViewPager = (ViewPager) findViewById(R.id.vp_calendar);

		// Seeds the header and the year/month fields from the current date before any arrow click
		// uses them.
		setCalendarText();

		// 设置CalendarCard
		CalendarCard[] views = new CalendarCard[3];
		for (int i = 0; i < 3; i++)
		{
			views[i] = new CalendarCard(this, this);
		}
		adapter = new CalendarViewAdapter<CalendarCard>(views);
		setViewPager();
	}

	public void setCalendarText()
	{
		Date date = new Date();// 取时间
		System.out.println(date.toString());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd KK:mm:ss a");
		String dateString = formatter.format(date);
		// The formatted string starts with a four-digit year, a dash and a two-digit month, so the
		// first seven characters give the year-month header.
		monthText.setText(dateString.substring(0, 7));

		Calendar mCalendar = Calendar.getInstance();
		year = mCalendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so adding 1 gives 1..12, the range the arrow methods
		// wrap around.
		month = mCalendar.get(Calendar.MONTH) + 1;
	}

	private void setViewPager()
	{
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(498);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// 当滑动状态改变时调用
			@Override
			public void onPageScrollStateChanged(int state)
			{
				// state滑动中的状态 有三种状态（0，1，2） 1：正在滑动 2：滑动完毕 0：什么都没做

				System.out.println("onPageScrollStateChanged");

			}

			// 当页面滑动时调用
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
				// arg1表示移动屏幕的百分比 0-1 arg2表示移动像素位置
				System.out.println("onPageScrolled");
			}

			// 当新的页面被选中时调用
			@Override
			public void onPageSelected(int arg0)
			{
				// Must run before updateCalendarView, which reads mDirection and then clears it.
				measureDirection(arg0);
				updateCalendarView(arg0);

			}

		});
	}

	public void lastDayClick(View view)
	{
		// Wraps at the year boundary: from month 1, the previous step goes to month 12 of year -
		// 1.
		if (month > 1)
		{
			month--;
		} else
		{
			year--;
			month = 12;
		}
		// Pads single-digit months, for example month 3 shows as year + "-03", while month 11
		// shows as year + "-11".
		if (String.valueOf(month).length() < 2)
		{
			monthText.setText(year + "-0" + month);
		} else
		{
			monthText.setText(year + "-" + month);
		}
		// Moving the pager fires onPageSelected, which slides the matching card by the same step,
		// so the header and the card move together.
		mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
	}

	public void nextDayClick(View view)
	{
		// Mirror of lastDayClick: month 12 wraps to month 1 of year + 1.
		if (month < 12)
		{
			month++;
		} else
		{
			year++;
			month = 1;
		}
		if (String.valueOf(month).length() < 2)
		{
			monthText.setText(year + "-0" + month);
		} else
		{
			monthText.setText(year + "-" + month);
		}

		mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
	}

	@Override
	public void clickDate(CustomDate date)
	{// 回调点击的日期
		// The clicked date's text is parsed with the first pattern and formatted with the second.
		// The result is shown in the header and returned with RESULT_OK. If parsing throws
		// ParseException, the activity stays open and no result is set.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-m-d");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-mm-dd");
		String clickedDate = date.toString();
		try
		{
			Date d = sdf.parse(clickedDate);
			String paddedDate = sdf2.format(d);
			monthText.setText(paddedDate);

			Intent intent = new Intent(Calendar_Teacher.this, AttendenceForTeacher.class);
			intent.putExtra("date", paddedDate);
			setResult(RESULT_OK, intent);
			finish();
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void changeDate(CustomDate date)
	{// 回调滑动viewpager改变的日期

		// Uses the date the card reports after a swipe, with the same zero padding as the arrow
		// methods.
		String monthString = date.month + "";
		if (monthString.length() < 2)
		{
			monthText.setText(date.year + "-0" + date.month);
		} else
		{
			monthText.setText(date.year + "-" + date.month);
		}
	}

	/**
	 * 计算方向
	 */
	private void measureDirection(int arg0)
	{

		// A page index equal to the last one leaves the direction unchanged, which after a reset
		// means NO_SILDE.
		if (arg0 > mCurrentIndex)
		{// 向右
			mDirection = SildeDirection.RIGHT;

		} else if (arg0 < mCurrentIndex)
		{// 向左
			mDirection = SildeDirection.LEFT;
		}
		mCurrentIndex = arg0;
	}

	/**
	 * 更新日历视图
	 */
	private void updateCalendarView(int arg0)
	{

		mShowViews = adapter.getAllItems();

		// 向右滑动
		if (mDirection == SildeDirection.RIGHT)
		{

			// Example: going from page 498 to 499 gives RIGHT, and 499 % 3 = 1, so card 1 slides
			// right. Going back to 497 gives LEFT on card 2.
			mShowViews[arg0 % mShowViews.length].rightSlide();
		}
		// 向左滑动
		else if (mDirection == SildeDirection.LEFT)
		{
			mShowViews[arg0 % mShowViews.length].leftSlide();
		}
		mDirection = SildeDirection.NO_SILDE;

	}

	@Override
	public void onClick(View view)
	{
	}

	public void back(View view)
	{
		finish();
	}
}
