/*
 * Shows a DatePicker set to today and tracks the picked date in fields and in dateString. On
 * submit it turns that string into yyyy-MM-dd and posts it as the "birthday" field for the student
 * named by the "studentId" extra. The post runs on a background thread, and its reply reaches a
 * main-thread Handler. On resultCode "0" that Handler returns the date as "newDate" with
 * RESULT_OK. Otherwise it shows the server's resultMessage.
 */
package com.zenverix.xiaoshutong.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.utils.HttpUitls;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeBirthdayActivity extends Activity {
	private SharedPreferences sPreferences;
	private DatePicker dpResult;
	private int year;
	private int month;
	private int day;
	/**
	 * Holds the year, unpadded month and unpadded day joined by hyphens. changeBirthday needs it
	 * to parse under the yyyy-MM-dd pattern.
	 */
	private String dateString;
	private String studentId;
	private JSONObject dataObject;
	private Handler handler;
	private Runnable runnable;
	private String resultString;
	private JSONObject resultObject;
	private String newDateString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_birthday);
		newDateString = "";
		studentId = this.getIntent().getStringExtra("studentId");
		setCurrentDateOnView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}

	public void setCurrentDateOnView() {

		dpResult = (DatePicker) findViewById(R.id.dpResult);

		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from zero, hence the +1. This gives the string a valid value even
		// if the user never changes the picker.
		dateString = year + "-" + (month + 1) + "-" + day;
		// Sets the picker to today. The second init below reads these values back and attaches the
		// listener that keeps the fields in step.
		dpResult.init(year, month, day, null);
		// set current date into dateview
		dpResult.init(dpResult.getYear(), dpResult.getMonth(),
				dpResult.getDayOfMonth(), new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						ChangeBirthdayActivity.this.year = year;
						ChangeBirthdayActivity.this.month = monthOfYear;
						ChangeBirthdayActivity.this.day = dayOfMonth;
						System.out.println(month + 1 + "-" + day + "-" + year
								+ " ");
						// Here month and day are the fields just updated, so a month index of 2
						// and day 5 put "-3-5" after the year.
						dateString = ChangeBirthdayActivity.this.year + "-"
								+ (month + 1) + "-" + day;
					}
				});

	}

	/**
	 * Only delegates. ParseException and JSONException propagate out of the click.
	 */
	public void submitTime(View v) throws ParseException, JSONException {
		changeBirthday();
	}

	public void changeBirthday() throws ParseException, JSONException {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Parsing then formatting pads the parts, so "-3-5" comes out as "-03-05". A string that
		// does not parse throws ParseException to the caller.
		Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dateString);
		newDateString = simpleDateFormat.format(date);
		dataObject = new InitBaByDataForHttp(this, studentId, "birthday",
				newDateString).getData();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle b = msg.getData();
				resultString = b.getString("value");
				try {
					resultObject = new JSONObject(resultString);
					if (resultObject.getString("resultCode").equalsIgnoreCase("0")) {
						Intent intent = new Intent();
						// Returns the padded string, not dateString.
						intent.putExtra("newDate", newDateString);
						setResult(RESULT_OK, intent);
						finish();
					}else{
						// A reply without "resultMessage" throws here and is only printed.
						Toast.makeText(ChangeBirthdayActivity.this,
								resultObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
		runnable = new Runnable() {
			@Override
			public void run() {
				HttpUitls utils = new HttpUitls("http://www.campus-service.example/rest"
						+ "/personal/v1/resetDictStudent", "POST", dataObject);
				resultString = utils.postToHttp();
				Bundle b = new Bundle();
				b.putString("value", resultString);
				Message message = new Message();
				message.setData(b);
				handler.sendMessage(message);
			}
		};
		new Thread(runnable).start();
	}
}
