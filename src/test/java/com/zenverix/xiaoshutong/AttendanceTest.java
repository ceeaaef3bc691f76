/*
 * Robolectric tests of the attendance screens. The teacher's class day list covers paging, class
 * switching, day stepping and the calendar picker. The teacher's own QR code and monthly times are
 * checked, as are a parent's per-child month view and QR code, leave requests with their
 * validation, two direct unit checks, and pause/resume. setUp starts the server and moves the
 * emulated clock to real time, so the pages and the date helper agree on today. QR images are
 * decoded with ZXing, and pages that return a result have it passed back by hand with
 * receiveResult.
 */
package com.zenverix.xiaoshutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenverix.xiaoshutong.activity.AskForLeaveActivity;
import com.zenverix.xiaoshutong.activity.AttendenceForTeacher;
import com.zenverix.xiaoshutong.activity.Calendar_Teacher;
import com.zenverix.xiaoshutong.activity.MainActivity;
import com.zenverix.xiaoshutong.activity.QRActivity;
import com.zenverix.xiaoshutong.activity.QrForTeacherActivity;
import com.zenverix.xiaoshutong.activity.calendar.CalendarCard;
import com.zenverix.xiaoshutong.activity.calendar.CalendarViewAdapter;
import com.zenverix.xiaoshutong.adapter.AttendenceListAdapter;
import com.zenverix.xiaoshutong.utils.DataForInterface;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import school.SchoolServer;

/**
 * 出勤、考勤二维码、请假.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttendanceTest {
	/**
	 * Tests read the server's stored leaves and edit its members before logging in.
	 */
	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
		// Robolectric 的时钟从 1970 年开始;考勤页用 android.text.format.Time 取当前月份
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	// 老师从首页打开出勤,等第一页(12条)出来
	private AttendenceForTeacher openDayList() throws Exception {
		MainActivity main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		AttendenceForTeacher page = TestApp.open(new Intent(main, AttendenceForTeacher.class));
		// Twelve rows is the first page of the teacher's day list.
		waitRows(page, 12);
		return page;
	}

	// 列表里的数据行数(不算加载提示)
	private static int rows(Activity page) {
		ListView list = (ListView) page.findViewById(R.id.qr_kaoqin_list);
		// getCount includes header and footer views such as a loading row, so they are subtracted
		// to count only data rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void waitRows(final Activity page, final int n) throws Exception {
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				// Polled through TestApp.waitFor until the count equals n exactly.
				return rows(page) == n;
			}
		});
	}

	// 今天加几天(或几个月)后的日期,按 pattern 格式化
	private static String date(String pattern, int field, int amount) {
		// For months the day is pinned to 15 before adding, so the month step never clamps a day
		// like the 31st. The result also matches the server's mid-month entries. For example, with
		// field MONTH and amount −1 the result is the 15th of last month, and "yyyy-MM" gives last
		// month.
		Calendar c = Calendar.getInstance();
		if (field == Calendar.MONTH) {
			c.set(Calendar.DAY_OF_MONTH, 15);
		}
		c.add(field, amount);
		// The default locale and time zone are used, as on the pages under test.
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static String qrText(Activity page) throws Exception {
		// Expects the QR view to hold a BitmapDrawable; anything else fails with a
		// ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.qrImg)).getDrawable()).getBitmap();
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// ZXing turns the pixels into luminance, binarises them and decodes the QR code, throwing
		// if none is found.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
	}

	// 打开选日期页,选好日期后把结果交回请假页
	private static void pickLeaveDate(AskForLeaveActivity ask, int id, int daysFromToday) throws Exception {
		((View) ask.findViewById(id).getParent()).performClick();
		// Clicking the field's parent row starts the date picker, whose intent is caught here.
		Intent request = TestApp.waitForStart(ask);
		Activity picker = TestApp.open(request);
		// The date is set on the picker from the same Calendar. DatePicker months are zero-based
		// like Calendar.MONTH, so the values pass straight through.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysFromToday);
		((DatePicker) picker.findViewById(R.id.dpResult)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		TestApp.view(picker, "确定").performClick();
		// Delivers the picker's result to the leave page as its onActivityResult.
		shadowOf(ask).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * Today's list shows first. Scrolling to the end loads a second page for 14 rows in all, and
	 * picking the second class in the spinner replaces them with that class's 2 rows.
	 */
	@Test
	public void teacherSeesTheClassDayPageByPageAndAnotherClass() throws Exception {
		AttendenceForTeacher page = openDayList();
		assertEquals(date("yyyy-MM-dd", Calendar.DATE, 0), text(page, R.id.dayText));
		assertTrue(TestApp.texts(page).contains("张小明"));
		// 滑到底部加载第二页
		TestApp.scrollToEnd((ListView) page.findViewById(R.id.qr_kaoqin_list));
		waitRows(page, 14);

		((Spinner) page.findViewById(R.id.selectClass)).setSelection(1);
		waitRows(page, 2);
		assertTrue(TestApp.texts(page).contains("张小红"));
		assertTrue(TestApp.texts(page).contains("刘小军"));
	}

	/**
	 * Stepping back a day shows that day's 3 rows and date. Stepping forward restores today's 12
	 * rows.
	 */
	@Test
	public void previousAndNextDayReplaceTheRows() throws Exception {
		AttendenceForTeacher page = openDayList();
		page.findViewById(R.id.lastDay).performClick();
		waitRows(page, 3);
		assertEquals(date("yyyy-MM-dd", Calendar.DATE, -1), text(page, R.id.dayText));
		assertTrue(TestApp.texts(page).contains("王小虎"));

		page.findViewById(R.id.nextDay).performClick();
		waitRows(page, 12);
		assertEquals(date("yyyy-MM-dd", Calendar.DATE, 0), text(page, R.id.dayText));
	}

	/**
	 * The calendar opens on the current month and steps to the next and then the previous month.
	 * Tapping the 15th of that previous month must close it and put that day and its one row on
	 * the list page.
	 */
	@Test
	public void dayPickedInTheCalendarIsShown() throws Exception {
		AttendenceForTeacher page = openDayList();
		page.findViewById(R.id.dayText).performClick();
		Intent request = TestApp.waitForStart(page);
		Calendar_Teacher calendar = TestApp.open(request);
		assertEquals(date("yyyy-MM", Calendar.MONTH, 0), text(calendar, R.id.monthText));
		calendar.findViewById(R.id.nextDay).performClick();
		assertEquals(date("yyyy-MM", Calendar.MONTH, 1), text(calendar, R.id.monthText));
		calendar.findViewById(R.id.lastDay).performClick();
		calendar.findViewById(R.id.lastDay).performClick();
		assertEquals(date("yyyy-MM", Calendar.MONTH, -1), text(calendar, R.id.monthText));

		// 点上个月 15 号:第一行是星期,日期从 1 号所在的星期几排起
		ViewPager pager = (ViewPager) calendar.findViewById(R.id.vp_calendar);
		// The adapter keeps three cards and the pager index modulo 3 picks the one on screen.
		CalendarCard card = (CalendarCard) ((CalendarViewAdapter<?>) pager.getAdapter()).getAllItems()[pager.getCurrentItem() % 3];
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		first.add(Calendar.MONTH, -1);
		// In a 7-column grid, column 0 is Sunday and the 1st sits in its weekday column. The 15th
		// is 14 cells later, in the same column two rows down. If the 1st is a Wednesday
		// (DAY_OF_WEEK 4), the cell is 3 + 14 = 17, which is column 3 and grid row 2. The touch
		// lands at width/7 × 3.5 and height/7 × 3.5, with one extra row for the weekday header and
		// 0.5 for the cell centre.
		int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 14;
		float x = card.getWidth() / 7f * (cell % 7 + 0.5f);
		float y = card.getHeight() / 7f * (cell / 7 + 1.5f);
		long now = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same point and time make a tap on that cell.
		card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		assertTrue(calendar.isFinishing());

		shadowOf(page).receiveResult(request, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
		String day = date("yyyy-MM-15", Calendar.MONTH, -1);
		assertEquals(day, text(page, R.id.dayText));
		waitRows(page, 1);
		// Rows show the date without the year, followed by the time.
		TestApp.waitForText(page, day.substring(5) + " 08:01:00");
	}

	/**
	 * The QR text is the teacher's id followed by 1 to 3 digits, and the window brightness is
	 * raised to full. Refreshing replaces the bitmap object. The teacher's own times for this
	 * month, the previous month and back again are then checked.
	 */
	@Test
	public void teacherQrCodeAndOwnTimesOfTheMonth() throws Exception {
		MainActivity main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		QrForTeacherActivity page = TestApp.open(new Intent(main, QrForTeacherActivity.class));
		assertTrue(qrText(page).matches("101\\d{1,3}"));
		assertEquals(1f, page.getWindow().getAttributes().screenBrightness, 0f);
		Bitmap first = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.qrImg)).getDrawable()).getBitmap();
		page.findViewById(R.id.refresh).performClick();
		assertNotSame(first, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.qrImg)).getDrawable()).getBitmap());
		assertTrue(qrText(page).matches("101\\d{1,3}"));

		TestApp.waitForText(page, "07:50:12");
		assertTrue(TestApp.texts(page).contains("17:05:30"));
		page.findViewById(R.id.lastMonth).performClick();
		TestApp.waitForText(page, "07:45:00");
		assertFalse(TestApp.texts(page).contains("07:50:12"));
		page.findViewById(R.id.nextMonth).performClick();
		TestApp.waitForText(page, "07:50:12");
	}

	/**
	 * Choosing the second child replaces the first child's row for today. Then last month's entry
	 * on the 15th is shown, and moving forward brings today back.
	 */
	@Test
	public void parentSeesTheChosenChildsMonth() throws Exception {
		MainActivity main = TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		QRActivity page = TestApp.open(new Intent(main, QRActivity.class));
		String today = date("MM-dd", Calendar.DATE, 0);
		TestApp.waitForText(page, today + " 08:05:10");

		((Spinner) page.findViewById(R.id.chooseBabySpinner)).setSelection(1);
		TestApp.waitForText(page, today + " 08:10:00");
		assertFalse(TestApp.texts(page).contains(today + " 08:05:10"));
		page.findViewById(R.id.lastMonth).performClick();
		TestApp.waitForText(page, date("MM-15", Calendar.MONTH, -1) + " 08:06:00");
		page.findViewById(R.id.nextMonth).performClick();
		TestApp.waitForText(page, today + " 08:10:00");
	}

	/**
	 * Each child's QR code carries that child's card-number prefix followed by 1 to 3 digits. The
	 * check after switching children polls until the image is redrawn.
	 */
	@Test
	public void qrCodeHoldsTheChosenChildsCardNumber() throws Exception {
		MainActivity main = TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		final QRActivity page = TestApp.open(new Intent(main, QRActivity.class));
		assertTrue(qrText(page).matches("0001000201\\d{1,3}"));
		((Spinner) page.findViewById(R.id.chooseBabySpinner)).setSelection(1);
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() throws Exception {
				return qrText(page).matches("0001000202\\d{1,3}");
			}
		});
	}

	@Test
	public void parentAsksForLeaveAndItShowsInTheChildsAttendance() throws Exception {
		MainActivity main = TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		AskForLeaveActivity ask = TestApp.open(new Intent(main, AskForLeaveActivity.class));
		// The first child is preselected. The second leave type is picked, the end date is set to
		// tomorrow, and the start date is left at today.
		assertEquals("张小明", text(ask, R.id.babyNameText));
		((View) ask.findViewById(R.id.checkVacitonBtn2).getParent()).performClick();
		pickLeaveDate(ask, R.id.endTimeINPUT, 1);
		assertEquals(date("yyyy-MM-dd", Calendar.DATE, 1), text(ask, R.id.endTimeINPUT));

		ask.findViewById(R.id.choose_baby_relative).performClick();
		Intent request = TestApp.waitForStart(ask);
		final Activity chooser = TestApp.open(request);
		// The chooser shows a list dialog: item 1 picks the second child and the positive button
		// confirms. The chosen child is returned through receiveResult.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, 1, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return chooser.isFinishing();
			}
		});
		shadowOf(ask).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("张小红", text(ask, R.id.babyNameText));

		TestApp.type(ask, R.id.description, "家里有事");
		ask.findViewById(R.id.submit).performClick();
		// The newest stored leave must carry the second child's student number, the compassionate
		// type and today as start. That child's month view must then show today marked as personal
		// leave.
		assertEquals("请假成功", TestApp.waitForToast());
		JSONArray leaves = server.data.getJSONArray("leaves");
		JSONObject leave = leaves.getJSONObject(leaves.length() - 1);
		assertEquals("20240102", leave.getString("stuNo"));
		assertEquals("compassionate", leave.getString("askLeaveType"));
		assertEquals(date("yyyy-MM-dd", Calendar.DATE, 0), leave.getString("leaveStartDate"));

		QRActivity page = TestApp.open(new Intent(main, QRActivity.class));
		((Spinner) page.findViewById(R.id.chooseBabySpinner)).setSelection(1);
		TestApp.waitForText(page, date("MM-dd", Calendar.DATE, 0) + "请事假");
	}

	/**
	 * An empty form is refused first. A start date of tomorrow, set after the default end date, is
	 * refused next. The stored leave count stays at 1, so neither submit reached the server.
	 */
	@Test
	public void leaveWithMissingFieldsOrStartAfterEndIsRefused() throws Exception {
		MainActivity main = TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		AskForLeaveActivity ask = TestApp.open(new Intent(main, AskForLeaveActivity.class));
		ask.findViewById(R.id.submit).performClick();
		assertEquals("请填写完整信息！", TestApp.waitForToast());

		TestApp.type(ask, R.id.description, "发烧");
		pickLeaveDate(ask, R.id.startTimeINPUT, 1);
		ask.findViewById(R.id.submit).performClick();
		assertEquals("起始时间不可以大于结束时间！", TestApp.waitForToast());
		assertEquals(1, server.data.getJSONArray("leaves").length());
	}

	// 还没有入园、离园时间(空串)的一行
	@Test
	public void rowWithNoTimesYetShowsThemEmpty() throws Exception {
		AttendenceListAdapter adapter = new AttendenceListAdapter(RuntimeEnvironment.getApplication());
		// A row whose enter and leave times are empty strings must show an empty in-time rather
		// than fail. getView is called with no parent.
		adapter.setListData(Arrays.asList(new JSONObject(
				"{studentName:'张小明',status:'normal',enterDate:'',leaveDate:'',iconPhoto:''}")));
		View row = adapter.getView(0, null, null);
		assertEquals("张小明", ((TextView) row.findViewById(R.id.nameTextAttendence)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.inTimeText)).getText().toString());
	}

	@Test
	public void parentsAttendanceRequestIsBuilt() throws Exception {
		// For a parent, the request takes a year.month argument as year-month with a two-digit
		// month, and the studentNo of the first studentInfos entry.
		JSONObject request = new DataForInterface("{rows:{memberType:'patriarch',studentInfos:[{studentNo:'20240101'}]}}")
				.dataForPatriarchAttendence("2026.3");
		assertEquals("2026-03", request.getString("date"));
		assertEquals("20240101", request.getString("studentNo"));
	}

	// 对话框短暂盖住页面:只 onPause 再 onResume,没有 onStop/onRestart
	@Test
	public void teacherQrCodeIsPausedAndResumed() throws Exception {
		// Passes if QrForTeacherActivity survives setup, pause and resume without throwing.
		MainActivity main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		Robolectric.buildActivity(QrForTeacherActivity.class, new Intent(main, QrForTeacherActivity.class)).setup().pause().resume();
	}

	/**
	 * Same lifecycle check for the parent's QR page.
	 */
	@Test
	public void childsQrCodeIsPausedAndResumed() throws Exception {
		MainActivity main = TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		Robolectric.buildActivity(QRActivity.class, new Intent(main, QRActivity.class)).setup().pause().resume();
	}

	// 没有孩子的家长:没有二维码,点刷新(和每分钟的计时器一样)
	@Test
	public void qrScreenWithoutChildrenIsRefreshed() throws Exception {
		// The member with that mobile number is given no children before logging in. Refreshing
		// must then show the no_data view.
		SchoolServer.find(server.data.getJSONArray("members"), "mobile", "13800000005").put("studentIds", new JSONArray());
		MainActivity main = TestApp.login("13800000005", TestApp.PASSWORD);
		QRActivity page = TestApp.open(new Intent(main, QRActivity.class));
		page.findViewById(R.id.refresh).performClick();
		assertTrue(page.findViewById(R.id.no_data).isShown());
	}

	/**
	 * The server is stopped before submitting. settle lets the pending request run to its end, and
	 * the form must stay open.
	 */
	@Test
	public void leaveRequestWithoutAnAnswerKeepsTheForm() throws Exception {
		MainActivity main = TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		AskForLeaveActivity ask = TestApp.open(new Intent(main, AskForLeaveActivity.class));
		TestApp.type(ask, R.id.description, "发烧");
		server.stop();
		ask.findViewById(R.id.submit).performClick();
		TestApp.settle();
		assertFalse(ask.isFinishing());
	}
}
