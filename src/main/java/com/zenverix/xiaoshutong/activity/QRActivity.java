/*
 * Shows a QR code built from a child's card number and a month-by-month attendance list for the
 * children stored in shared preferences. onCreate parses the stored student array. With no
 * children it hides the list and disables the month arrows; otherwise it builds the QR view, fills
 * the child spinner and requests the current month. The month label text "year.month" is the
 * shared state: the arrows rewrite it, and initDataForHttp parses it into dataObject.
 * getAttendenceList posts dataObject on a worker thread and passes the reply to a main-thread
 * Handler that fills the list. While the screen is shown, a Timer regenerates the QR code every
 * minute with a new random suffix.
 */
package com.zenverix.xiaoshutong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.adapter.AttendenceListAdapter;
import com.zenverix.xiaoshutong.adapter.SelectBabyClassAdapter;
import com.zenverix.xiaoshutong.utils.EncodingHandler;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;
import com.zenverix.xiaoshutong.utils.SystemManager;

import java.security.SecureRandom;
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

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class QRActivity extends Activity implements OnClickListener {

	// Created in initView and reused for every successful response; the list view is given it
	// again after each reply.
	public AttendenceListAdapter adapter;
	// The same instance is cleared and refilled on each successful reply and handed to the
	// adapter, so the adapter and this field share one list.
	public List<JSONObject> attendenceList;
	// Request body read by the worker thread in getAttendenceList; it must be reassigned before
	// each call, or the previous child and month are sent again.
	public JSONObject dataObject;
	public TextView monthTextView;
	/* 考勤接口返回码 */
	public String resultCode;
	public List<Map<String, Object>> list;

	SimpleDateFormat formatter;
	String currentCardNo;
	Date curDate;
	String timeString;
	String contentString;
	Timer timer = new Timer(true);
	// rand keeps the last random suffix, from 0 to 999, that was appended to the card number.
	int rand, oldMinute;
	TimerTask task;
	// Holds the brightness read just before init forces the maximum.
	private int brightness;
	private int month, year;
	private ListView kaoqinListView;
	private ImageView qrImg, lastMonthImg, nextMonthImg;

	private Spinner chooseBabySpinner;

	private SaveDataToSharePrefernce saveDataToSharePrefernce;
	private JSONArray babyInfoArray;
	// The first* values come from element 0 of babyInfoArray, and the select* values from the
	// spinner choice; select* stay null until the spinner reports a selection.
	private String firstBabyId, firstDictClassId, selectBabyId,
			selectDictClassId, selectBabyCardNo, firstCardNo,time;
	private SelectBabyClassAdapter selectBabyClassAdapter;
	private static final int BRIGHTNESS_ON = 255;
	private static final int BRIGHTNESS_DIM = 20;
	private static final int MAXIMUM_BACKLIGHT = 255;
	private static final int MINIMUM_BACKLIGHT = 30;
	private static final SecureRandom RANDOM = new SecureRandom();
	// Static and reassigned by every init call; timer tasks post to whichever handler is current
	// when they run.
	private static Handler handler;

	private TextView noDataHint,divider;
	private String[] timeArray;
	private View footerView;
	boolean isLoading = false;
	// pageForHttp is sent as pageNumber; totalPage is overwritten from the "page" object of each
	// successful reply.
	public int pageForHttp = 1, totalPage = 1;
	public SystemManager systemManager;
	/* 刷新考勤列表 */
	private Handler postAttendenceHandler;
	private Runnable postAttendenceRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr);
		saveDataToSharePrefernce = new SaveDataToSharePrefernce(this);
		attendenceList = new ArrayList<JSONObject>();

		noDataHint = (TextView) findViewById(R.id.no_data);
		divider = (TextView) findViewById(R.id.divider);
		kaoqinListView = (ListView) findViewById(R.id.qr_kaoqin_list);
		lastMonthImg = (ImageView) findViewById(R.id.lastMonth);
		lastMonthImg.setOnClickListener(this);
		nextMonthImg = (ImageView) findViewById(R.id.nextMonth);
		nextMonthImg.setOnClickListener(this);
		SystemManager.init(QRActivity.this);

		systemManager = SystemManager.getInstance();
		try {
			// If the stored text is not a JSON array, the exception is only logged and none of the
			// branches below runs.
			babyInfoArray = new JSONArray(
					saveDataToSharePrefernce.getStudentInfos());
			// With no children there is no QR image, so the periodic refresh started by init
			// returns early in refreshManualClick.
			if (babyInfoArray.length() == 0) {
				init();
				divider.setVisibility(View.INVISIBLE);
				kaoqinListView.setVisibility(View.GONE);
				lastMonthImg.setClickable(false);
				nextMonthImg.setClickable(false);
				noDataHint.setVisibility(View.VISIBLE);
			} else {
				initView();
				loadBabyNameInSpinner();
				// This must run after initView, which writes the month label parsed here, and
				// after loadBabyNameInSpinner, which sets firstBabyId.
				dataObject = initDataForHttp(firstBabyId, firstDictClassId);
				getAttendenceList();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/* 生成二维码 */
	public void initView() {
		qrImg = (ImageView) findViewById(R.id.qrImg);
		monthTextView = (TextView) findViewById(R.id.monthText);
		adapter = new AttendenceListAdapter(QRActivity.this);
		try {
			// A missing key and an empty card number both fall back to the ten-zero number, so
			// createCode always gets a non-empty prefix.
			if (babyInfoArray.getJSONObject(0).has("cardNumber")) {
				firstCardNo = babyInfoArray.getJSONObject(0)
						.getString("cardNumber");
			} else {
				firstCardNo = "0000000000";
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (firstCardNo.equalsIgnoreCase("")) {
			firstCardNo = "0000000000";
		}
		createCode(firstCardNo, qrImg);
		/* 记录当前分钟 */
		oldMinute = Calendar.getInstance().get(Calendar.MINUTE);
		setCalendar();
	}

	/* 读取当前账户所有的孩子 */
	public void loadBabyNameInSpinner() {
		try {
			firstBabyId = babyInfoArray.getJSONObject(0).getString("studentNo");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		/* 默认请求第一个孩子的考勤数据 */
		try {
			// Only element 0 is read here; the ids of other children are picked up from the
			// spinner listener.
			firstBabyId = babyInfoArray.getJSONObject(0).getString("studentNo");
			firstDictClassId = babyInfoArray.getJSONObject(0).getString(
					"dictClassId");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		chooseBabySpinner = (Spinner) findViewById(R.id.chooseBabySpinner);
		/* babyClass adapter */
		selectBabyClassAdapter = new SelectBabyClassAdapter(QRActivity.this,
				babyInfoArray);
		// Each selection refreshes both the QR code and the attendance list for that child.
		chooseBabySpinner.setOnItemSelectedListener(babySelectedListener);
		chooseBabySpinner.setAdapter(selectBabyClassAdapter);
	}

	/* 选择孩子班级 获取对应考勤记录 */
	private OnItemSelectedListener babySelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			Log.e("babySelectedListener", String.valueOf(position));
			JSONObject oneBabyObject;
			try {
				oneBabyObject = babyInfoArray.getJSONObject(position);
				selectBabyId = oneBabyObject.getString("studentNo");
				selectDictClassId = oneBabyObject.getString("dictClassId");
				// A JSON null card number becomes "" and then the ten-zero default; initView tests
				// has() instead, so the two paths handle a present-but-null key differently.
				selectBabyCardNo = (oneBabyObject.isNull("cardNumber")) ? "" : oneBabyObject
						.getString("cardNumber");
				if (selectBabyCardNo.equalsIgnoreCase("")) {
					selectBabyCardNo = "0000000000";
				}
				/* 更改二维码 */
				refreshManualClick(qrImg);
				try {
					/* 更改考勤列表 */
					dataObject = initDataForHttp(
							oneBabyObject.getString("studentNo"),
							selectDictClassId);
					Log.e("babySelectedListener", dataObject.toString());
					/* 更新记录列表 */
					kaoqinListView.setAdapter(null);
					getAttendenceList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	/* 构造考勤列表请求消息主体 */
	public JSONObject initDataForHttp(String studentNo, String dictClassId)
			throws JSONException {
		JSONObject resultObject = new JSONObject();
		String date = monthTextView.getText().toString();
		// The label is not zero-padded: a four-digit year with a one-digit month is six
		// characters, so month 3 becomes YYYY-03, while month 11 (seven characters) becomes
		// YYYY-11.
		if (date.length() < 7) {
			String[] arrStrings = date.split("\\.");
			date = arrStrings[0] + "-0" + arrStrings[1];
		} else {
			String[] arrStrings = date.split("\\.");
			date = arrStrings[0] + "-" + arrStrings[1];
		}

		JSONObject jsonObject = new JSONObject();
		// Requests a fixed page of 22 rows; only pageForHttp varies the page.
		jsonObject.put("pageSize", 22);
		jsonObject.put("pageNumber", pageForHttp);
		resultObject.put("date", date);
		resultObject.put("studentNo", studentNo);
		resultObject.put("dictClassId", dictClassId);
		resultObject.put("memberType", saveDataToSharePrefernce.getMemberType());
		resultObject.put("memberId", saveDataToSharePrefernce.getMemberId());
		resultObject.put("page", jsonObject);
		Log.e("resultObject", resultObject.toString());
		return resultObject;
	}

	public void init() {
		/* 调节屏幕亮度为最大 */
		if (brightness != MAXIMUM_BACKLIGHT) {
			brightness = systemManager.getScreenBrightness();
			systemManager.setBrightness(QRActivity.this, MAXIMUM_BACKLIGHT);
		}
		/* 每隔一分钟刷新二维码的计时器 */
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

			public void run() {
				// Only what == 1 is handled, so the task sends exactly that code.
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 1000 * 60, 1000 * 60); // 60秒后，每隔60秒执行一次
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (babyInfoArray.length() > 0) {
			init();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		timer.cancel();
		/* 取消了的计时器不能再用：只暂停不停止时onResume在新的计时器上计时 */
		timer = new Timer(true);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (babyInfoArray.length() > 0) {
			timer = new Timer(true);
			init();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the timer thread so no more refresh messages are posted after the
		// activity ends.
		timer.cancel();
	}

	/* 设定日历启动 */
	public void setCalendar() {
		monthTextView = (TextView) findViewById(R.id.monthText);
		/* 获取当前时间信息 年 月 日 时间 分钟 秒 */
		Time time = new Time("GMT+8");
		time.setToNow();
		int year = time.year; // 年
		int month = (time.month + 1); // 月
		int monthDay = time.monthDay; // 日
		int minute = time.minute; // 分
		int hour = time.hour; // 小时
		int second = time.second;
		monthTextView.setText(String.valueOf(year) + "." + String.valueOf(month));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/* 上个月的考勤 */
		case R.id.lastMonth:
			noDataHint.setVisibility(View.GONE);
			/* 设置本地的月份信息 */
			time = (String) monthTextView.getText();
			timeArray = time.split("\\.");
			month = Integer.parseInt(timeArray[1]);
			year = Integer.parseInt(timeArray[0]);
			// January wraps to December of the previous year; otherwise only the month changes and
			// the year text is reused.
			if (month > 1) {
				month -= 1;
				monthTextView.setText(timeArray[0] + "." + month + "");
			} else {
				year -= 1;
				month = 12;
				monthTextView.setText(year + "." + month + "");
			}
			/* 切换考勤月份 */
			kaoqinListView.setAdapter(null);
			try {
				// selectBabyId stays null until the spinner reports a choice, so the first child's
				// ids are the fallback.
				if(selectBabyId==null){
					dataObject = initDataForHttp(firstBabyId,firstDictClassId);
				}else{
					dataObject = initDataForHttp(selectBabyId, selectDictClassId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			getAttendenceList();
			break;
		/* 下个月的考勤 */
		case R.id.nextMonth:
			noDataHint.setVisibility(View.GONE);
			time = (String) monthTextView.getText();
			timeArray = time.split("\\.");
			month = Integer.parseInt(timeArray[1]);
			year = Integer.parseInt(timeArray[0]);
			// December wraps to January of the following year.
			if (month < 12) {
				month += 1;
				monthTextView.setText(timeArray[0] + "." + month + "");
			} else {
				year += 1;
				month = 1;
				monthTextView.setText(year + "." + month + "");
			}
			/* 切换考勤月份 */
			kaoqinListView.setAdapter(null);
			try {
				if(selectBabyId==null){
					dataObject = initDataForHttp(firstBabyId,firstDictClassId);
				}else{
					dataObject = initDataForHttp(selectBabyId, selectDictClassId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			getAttendenceList();
			break;

		}
	}

	/* 上个月的考勤 */
	public void lastMonthClick(View view) throws JSONException {
		// Same month stepping as the arrow branch of onClick, but it uses locals and passes
		// JSONException to the caller instead of logging it.
		noDataHint.setVisibility(View.GONE);
		/* 设置本地的月份信息 */
		String time = (String) monthTextView.getText();
		String[] timeArray = time.split("\\.");
		int month = Integer.parseInt(timeArray[1]);
		int year = Integer.parseInt(timeArray[0]);
		if (month > 1) {
			month -= 1;
			monthTextView.setText(timeArray[0] + "." + month + "");
		} else {
			year -= 1;
			month = 12;
			monthTextView.setText(year + "." + month + "");
		}
		/* 切换考勤月份 */
		kaoqinListView.setAdapter(null);
		if(selectBabyId==null){
			dataObject = initDataForHttp(firstBabyId,firstDictClassId);
		}else{
			dataObject = initDataForHttp(selectBabyId, selectDictClassId);
		}
		getAttendenceList();
	}

	/* 下个月的考勤 */
	public void nextMonthClick(View view) throws JSONException {
		noDataHint.setVisibility(View.GONE);
		String time = (String) monthTextView.getText();
		String[] timeArray = time.split("\\.");
		int month = Integer.parseInt(timeArray[1]);
		int year = Integer.parseInt(timeArray[0]);
		if (month < 12) {
			month += 1;
			monthTextView.setText(timeArray[0] + "." + month + "");
		} else {
			year += 1;
			month = 1;
			monthTextView.setText(year + "." + month + "");
		}
		/* 切换考勤月份 */
		kaoqinListView.setAdapter(null);
		if(selectBabyId==null){
			dataObject = initDataForHttp(firstBabyId,firstDictClassId);
		}else{
			dataObject = initDataForHttp(selectBabyId, selectDictClassId);
		}
		getAttendenceList();
	}

	/* 动态生成二维码 */
	public void createCode(String cardNo, ImageView image) {
		Bitmap qrBitmap = null;
		/* 生成随机数 */
		rand = RANDOM.nextInt(1000);
		contentString = cardNo + rand;
		try {
			// The code is rendered at 1200 pixels by EncodingHandler.
			qrBitmap = EncodingHandler.createQRCode(contentString, 1200);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// The QR bitmap is drawn onto a new bitmap of the same size and config, and that copy is
		// displayed.
		Bitmap bitmap = Bitmap.createBitmap(qrBitmap.getWidth(),
				qrBitmap.getHeight(), qrBitmap.getConfig());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(qrBitmap, 0, 0, null);
		image.setImageBitmap(bitmap);
	}

	/* 重新生成二维码 */
	public void refreshManualClick(View view) {
		/* 没有孩子时没有二维码：计时器和刷新按钮都不用刷新 */
		if (qrImg == null) {
			return;
		}
		// Until a spinner selection sets selectBabyCardNo, the first child's card number is
		// encoded.
		if (selectBabyCardNo == null) {
			currentCardNo = firstCardNo;
		} else {
			if (selectBabyCardNo.equalsIgnoreCase("")) {
				selectBabyCardNo = "0000000000";
			}
			currentCardNo = selectBabyCardNo;
		}
		createCode(currentCardNo, qrImg);
	}

	/* 获取考勤列表 */
	@SuppressWarnings("deprecation")
	public void getAttendenceList() {

		// The runnable reads dataObject when it runs, not when it is created.
		postAttendenceRunnable = new Runnable() {
			public void run() {
				Log.e("ATTENDENCE_URL","http://www.school-app.example/rest/attendance/v1/list");
				HttpUitls httpUitls = new HttpUitls("http://www.school-app.example/rest/attendance/v1/list",
						"POST", dataObject);
				httpUitls.postToHttp();
				// The returned body travels to the main thread in a Bundle under the key "value";
				// a null body reaches the no-data branch below.
				String resultDataString = httpUitls.postToHttp();
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("value", resultDataString);
				msg.setData(data);
				postAttendenceHandler.sendMessage(msg);
			}
		};
		// Created on the calling main thread, so handleMessage may update views; each call
		// replaces the previous handler.
		postAttendenceHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {

				super.handleMessage(msg);
				Bundle responseData = msg.getData();
				String resultString = responseData.getString("value");
				/* 未获取到数据信息 */
				if (resultString == null) {
					noDataHint.setVisibility(View.VISIBLE);
					kaoqinListView.setVisibility(View.GONE);
					return;
				}
				try {
					JSONObject jsonObject;
					Log.e("resultString", resultString);
					jsonObject = new JSONObject(resultString);
					// A missing or null resultCode becomes "", which fails the "0" test and shows
					// the server's resultMessage.
					resultCode = (jsonObject.isNull("resultCode")) ? ""
							: jsonObject.getString("resultCode");

					if (resultCode.equalsIgnoreCase("0")) {
						noDataHint.setVisibility(View.GONE);
						kaoqinListView.setVisibility(View.VISIBLE);
						/* 分页参数 */
						JSONObject pageObject = jsonObject.getJSONObject("page");
						totalPage = pageObject.getInt("totalPages");
						// The rows are read from a second parse of the same reply string.
						JSONArray arrayForAdapter = new JSONObject(resultString)
								.getJSONArray("rows");
						// The list is cleared before filling, so rows from an earlier month or
						// child never mix with the new ones.
						attendenceList.clear();
						for (int i = 0; i < arrayForAdapter.length(); i++) {
							attendenceList.add(arrayForAdapter.getJSONObject(i));
						}
						kaoqinListView.setVisibility(View.VISIBLE);
						adapter.setListData(attendenceList);
						Log.e("adapter", attendenceList.toString());
						kaoqinListView.setAdapter(adapter);
					} else {
						// If resultMessage is absent, getString throws, and the catch below only
						// logs it, so no toast appears.
						kaoqinListView.setVisibility(View.GONE);
						noDataHint.setVisibility(View.VISIBLE);
						/* 提示用户错误信息 */
						Toast.makeText(QRActivity.this,
								jsonObject.getString("resultMessage"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Thread attendenceThread = new Thread(postAttendenceRunnable);
		attendenceThread.start();
	}

	/* 返回键响应事件 */
	public void back(View v) {
		finish();
	}

	// The adapter is created only if it is still null; otherwise the rows are passed to updateView
	// on the existing adapter.
	private void showView(List<JSONObject> listArrays) {
		if (adapter == null) {
			adapter = new AttendenceListAdapter(this);
			adapter.setListData(listArrays);
			adapter.notifyDataSetChanged();
			kaoqinListView.setAdapter(adapter);
		} else {
			adapter.updateView(listArrays);
		}

	}

}
