/*
 * Lets the user pick a leave date and returns it to the caller. The picker starts on today.
 * dateString follows each change as year-month-day with a 1-based, unpadded month and day.
 * submitTime reparses it with yyyy-MM-dd so the result is zero-padded, then returns it as
 * "timeString" with RESULT_OK. A touch the views do not consume closes the screen with no result.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zenverix.xiaoshutong.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

//选择请假日期
public class SelectLeaveTimeActivity extends Activity {
	private DatePicker dpResult;
	private TextView submitText; 
	private String dateString;
	int month;
	int day;
	int year;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_birthday);
		setCurrentDateOnView();
	
	}
	/**
	 * Android calls this only for touches no child view handled, so tapping outside the picker
	 * closes the screen.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}
	/**
	 * Parsing and re-formatting pads the value: Y-3-7 becomes Y-03-07. On a ParseException the
	 * error is only logged and the screen stays open.
	 */
	public void submitTime(View view){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date newDate = format.parse(dateString);
		    String  newDateString = format.format(newDate);
		    Intent intent = new Intent();
		    intent.putExtra("timeString", newDateString);
		    Log.e("newDataString", newDateString);
		    intent.setClass(SelectLeaveTimeActivity.this, AskForLeaveActivity.class);
		    SelectLeaveTimeActivity.this.setResult(Activity.RESULT_OK, intent);
		    SelectLeaveTimeActivity.this.finish();
		    
		}catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void setCurrentDateOnView() {
		dpResult = (DatePicker) findViewById(R.id.dpResult);
		final Calendar c = Calendar.getInstance();
		 year = c.get(Calendar.YEAR);
		 month = c.get(Calendar.MONTH);
		 day = c.get(Calendar.DAY_OF_MONTH);
		 // Calendar.MONTH is 0-based, hence the +1; the picker itself is given the 0-based month.
		 dateString = year + "-" + (month + 1) + "-" + day;
		// set current date into datepicker
		dpResult.init(year, month, day, null);
		// 选择日期事件监听
		dpResult.init(dpResult.getYear(), dpResult.getMonth(),
				dpResult.getDayOfMonth(), new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view,
							int selectedYear, int monthOfYear, int dayOfMonth) {
						// The listener gets a 0-based month, so the +1 below keeps dateString in
						// the same form as the initial value.
						year = selectedYear;
						month = monthOfYear;
						day = dayOfMonth;
						dateString = year + "-"
								+ (month + 1) + "-" + day;
					}
				});
	}

}
