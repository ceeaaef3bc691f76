/*
 * Shows a teacher's attendance QR code and a month-by-month attendance list. onCreate reads the
 * member id and type from saved preferences. initView then draws the code from the member id plus
 * a random suffix, writes the current year.month into monthTextView, and requests that month's
 * rows. Each request builds a JSON body from the month label and pageForHttp, posts it on a worker
 * thread, and hands the reply text to a main-thread handler that fills the adapter or shows the
 * no-data hint. While the screen is resumed, init raises brightness and a timer redraws the code
 * every minute; onPause cancels that timer.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.adapter.AttendenctQRAdapter;
import com.zenverix.xiaoshutong.utils.EncodingHandler;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;
import com.zenverix.xiaoshutong.utils.SystemManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QrForTeacherActivity extends Activity {
	/**
	 * Replaced on each init call; the timer thread sends through it so that redraws run on the
	 * main thread.
	 */
	private static Handler handler;

	private ImageView qrImg;

	private ListView kaoqinListView;
	public List<Map<String, Object>> list;
	public AttendenctQRAdapter adapter;
	public List<JSONObject> attendenceList;
	public JSONObject dataObject;
	public String memberId;
	public SystemManager systemManager;
	Date curDate;
	public String memberType;
	public String resultCode;
	public TextView monthTextView;
	/**
	 * Sent as pageNumber in the request body built by initDataForHttp.
	 */
	public int pageForHttp = 1;
	/**
	 * Filled from page.totalPages of a successful reply.
	 */
	public int totalPage = 1;
	SimpleDateFormat formatter;
	int rand;
	TimerTask task;
	/**
	 * Passing true makes it a daemon timer, so its thread does not keep the process alive.
	 */
	Timer timer = new Timer(true);
	private RelativeLayout headerLayout;
	private TextView noDataHint;
	private SaveDataToSharePrefernce saveDataToSharePrefernce;
	private View footerView;
	boolean isLoading = false;
	private static final int MAXIMUM_BACKLIGHT = 255;
	private static final int MINIMUM_BACKLIGHT = 30;
	private static final int BRIGHTNESS_DIM = 20;
	private static final int BRIGHTNESS_ON = 255;
	/**
	 * Holds the brightness read before init raises the screen to MAXIMUM_BACKLIGHT; once it equals
	 * that maximum, init skips the read and the set.
	 */
	private int brightness;
	int oldMinute;
	private Runnable postAttendenceRunnable;
	private Handler postAttendenceHandler;
	private TextView refreshView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_for_teacher);
		saveDataToSharePrefernce = new SaveDataToSharePrefernce(this);
		memberId = saveDataToSharePrefernce.getMemberId();
		memberType = new SaveDataToSharePrefernce(this).getMemberType();
		attendenceList = new ArrayList<JSONObject>();

		initView();

	}

	public void initView() {
		headerLayout = (RelativeLayout) findViewById(R.id.qr_teacher_navigation);
		// memberType must be non-null here; it comes from preferences in onCreate.
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		qrImg = (ImageView) findViewById(R.id.qrImg);
		monthTextView = (TextView) findViewById(R.id.monthText);

		noDataHint = (TextView) findViewById(R.id.no_data);

		// Created before the first request so the reply handler has an adapter to fill.
		adapter = new AttendenctQRAdapter(this);
		createCode(memberId, qrImg);

		oldMinute = Calendar.getInstance().get(Calendar.MINUTE);
		// Initialised with this activity before the shared instance is fetched for init's
		// brightness calls.
		SystemManager.init(this);
		systemManager = SystemManager.getInstance();
		// Must run before initDataForHttp, which reads the month label this writes.
		setCalendar();
		kaoqinListView = (ListView) findViewById(R.id.qr_kaoqin_list);
		try {
			dataObject = initDataForHttp();
			getAttendenceList();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the unpadded label into a year-month string. A month of 3 gives a six-character label,
	 * so the else branch is skipped and Y.3 becomes Y-03. Month 11 gives seven characters, so Y.11
	 * becomes Y-11.
	 */
	public JSONObject initDataForHttp() throws JSONException {
		JSONObject resultObject = new JSONObject();
		String date = monthTextView.getText().toString();
		String dateString = null;
		if (date.length() < 7) {
			String[] arrStrings = date.split("\\.");
			dateString = arrStrings[0] + "-0" + arrStrings[1];

		} else {
			String[] arrStrings = date.split("\\.");
			dateString = arrStrings[0] + "-" + arrStrings[1];

		}
		JSONObject jsonObject = new JSONObject();
		// Up to 22 rows per page; the page number comes from pageForHttp.
		jsonObject.put("pageSize", 22);
		jsonObject.put("pageNumber", pageForHttp);

		resultObject.put("date", dateString);
		resultObject.put("memberId", memberId);
		resultObject.put("page", jsonObject);
		Log.e("resultObject", resultObject.toString());
		return resultObject;
	}

	/**
	 * Builds a fresh runnable and handler on every call. The runnable reads dataObject when it
	 * runs, so callers must assign dataObject first.
	 */
	public void getAttendenceList() {
		postAttendenceRunnable = new Runnable() {
			@Override
			public void run() {
				Log.e("ATTENDENCE_URL",
						"http://api.school.example/rest/teacherAttendance/v1/list");
				Log.e("ATTENDENCE_URL", dataObject.toString());

				HttpUitls httpUitls = new HttpUitls(
						"http://api.school.example/rest/teacherAttendance/v1/list",
						"POST", dataObject);
				String resultDataString = httpUitls.postToHttp();
				Message msg = new Message();
				// 把考勤数据传回到主线程
				Bundle data = new Bundle();
				data.putString("value", resultDataString);
				msg.setData(data);
				postAttendenceHandler.sendMessage(msg);
			}
		};

		// Created on the calling (main) thread, so handleMessage runs there and may touch views.
		postAttendenceHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String resultString = msg.getData().getString("value");
				// A null reply is treated as no data.
				if (resultString == null) {
					noDataHint.setVisibility(View.VISIBLE);
					kaoqinListView.setVisibility(View.GONE);
				} else {
					try {
						Log.e("resultString", resultString);
						JSONObject jsonObject = new JSONObject(resultString);
						// A missing resultCode becomes "", which fails the "0" test and falls to
						// the error branch; if resultMessage is also absent, getString throws and
						// the catch below only logs it.
						resultCode = jsonObject.isNull("resultCode") ? ""
								: jsonObject.getString("resultCode");
						if (resultCode.equalsIgnoreCase("0")) {
							noDataHint.setVisibility(View.GONE);
							kaoqinListView.setVisibility(View.VISIBLE);
							totalPage = jsonObject.getJSONObject("page")
									.getInt("totalPages");
							// The reply is parsed a second time to read its rows array.
							JSONObject objectForAdapter = new JSONObject(
									resultString);
							JSONArray arrayForAdapter = objectForAdapter
									.getJSONArray("rows");
							// Cleared first so the list shows only the newest month's rows instead
							// of appending to the last month's.
							attendenceList.clear();
							for (int i = 0; i < arrayForAdapter.length(); i++) {
								attendenceList.add(arrayForAdapter
										.getJSONObject(i));
							}
							kaoqinListView.setVisibility(View.VISIBLE);
							adapter.setListData(attendenceList);
							Log.e("adapter", attendenceList.toString());
							kaoqinListView.setAdapter(adapter);
						} else {
							kaoqinListView.setVisibility(View.GONE);
							noDataHint.setVisibility(View.VISIBLE);
							Toast.makeText(QrForTeacherActivity.this,
									jsonObject.getString("resultMessage"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// Started only after postAttendenceHandler is assigned, because run() sends through it.
		new Thread(postAttendenceRunnable).start();

	}

	// 设置屏幕为最亮，并每分钟刷新二维码
	public void init() {
		if (brightness != MAXIMUM_BACKLIGHT) {
			brightness = systemManager.getScreenBrightness();
			systemManager.setBrightness(this, MAXIMUM_BACKLIGHT);
		}
		// android定时器
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					refreshManualClick(qrImg);
					break;
				}
				super.handleMessage(msg);
			}
		};
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// The first run comes after 60000 ms and then repeats every 60000 ms. Scheduling on a
		// cancelled Timer throws IllegalStateException, which is why onPause and onRestart install
		// a new one.
		timer.schedule(task, 60 * 1000, 60 * 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops pending refresh tasks while the screen is not visible.
		timer.cancel();
		// 取消了的计时器不能再用：只暂停不停止时onResume在新的计时器上计时
		timer = new Timer(true);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Android calls onRestart before onStart and onResume.
		timer = new Timer(true);
		init();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the refresh timer's tasks when the activity is destroyed.
		timer.cancel();
	}

	/**
	 * Draws a new code with a new random suffix; the timer handler also calls this with qrImg.
	 */
	public void refreshManualClick(View view) {
		createCode(memberId, qrImg);
	}

	/**
	 * Writes the label as year.month with month 1 to 12 (Time.month is 0-based) and no zero
	 * padding. That unpadded form is what the length check in initDataForHttp and the splits in
	 * the month buttons expect.
	 */
	public void setCalendar() {
		monthTextView = (TextView) findViewById(R.id.monthText);
		Time time = new Time("GMT+8");
		time.setToNow();
		int year = time.year;
		int month = time.month + 1;
		int date = time.monthDay;
		int minute = time.minute;
		int hour = time.hour;
		int sec = time.second;
		monthTextView.setText(String.valueOf(year) + "." + String.valueOf(month));
	}

	/**
	 * Steps the label back one month and refetches. Y.1 wraps to (Y-1).12; Y.5 becomes Y.4. The
	 * list is emptied before the new request is sent.
	 */
	public void lastMonthClick(View view) throws JSONException {
		noDataHint.setVisibility(View.GONE);
		String[] timeArray = monthTextView.getText().toString().split("\\.");
		int month = Integer.parseInt(timeArray[1]);
		int year = Integer.parseInt(timeArray[0]);
		if (month > 1) {
			month--;
			monthTextView.setText(timeArray[0] + "."
					+ String.valueOf(month));
		} else {
			year--;
			month = 12;
			monthTextView.setText(String.valueOf(year + "." + month));
		}

		kaoqinListView.setAdapter(null);
		dataObject = initDataForHttp();
		getAttendenceList();
	}

	/**
	 * Steps the label forward one month and refetches. Y.12 wraps to (Y+1).1; Y.5 becomes Y.6.
	 */
	public void nextMonthClick(View view) throws JSONException {
		noDataHint.setVisibility(View.GONE);
		String[] timeArray = monthTextView.getText().toString().split("\\.");
		int month = Integer.parseInt(timeArray[1]);
		int year = Integer.parseInt(timeArray[0]);
		if (month < 12) {
			month++;
			monthTextView.setText(timeArray[0] + "."
					+ String.valueOf(month));
		} else {
			year++;
			month = 1;
			monthTextView.setText(String.valueOf(year + "." + month));
		}

		kaoqinListView.setAdapter(null);
		dataObject = initDataForHttp();
		getAttendenceList();
	}

	public void createCode(String memberId, ImageView imageView) {

		Bitmap qrBitmap = null;
		// Math.random() is below 1, so the cast gives 0 to 999. A suffix of 7 makes the content
		// memberId followed by "7".
		rand = (int) (Math.random() * 1000);
		String contentString = memberId + rand;

		try {
			qrBitmap = EncodingHandler.createQRCode(contentString, 1200);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Copies the generated code onto a new bitmap of the same size and config, then shows the
		// copy.
		Bitmap bitmap = Bitmap.createBitmap(qrBitmap.getWidth(),
				qrBitmap.getHeight(), qrBitmap.getConfig());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(qrBitmap, 0, 0, null);

		imageView.setImageBitmap(bitmap);

	}

	public void back(View view) {
		finish();
	}

}
