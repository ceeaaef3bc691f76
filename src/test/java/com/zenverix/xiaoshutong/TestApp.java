package com.zenverix.xiaoshutong;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenverix.xiaoshutong.activity.LoginActivity;
import com.zenverix.xiaoshutong.activity.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import school.SchoolServer;

/**
 * 测试共用：学校服务器替身、安装时授予的权限、等待子线程的结果
 */
public final class TestApp {
	public static final String TEACHER = "13800000001";
	public static final String PARENT = "13800000002";
	public static final String PASSWORD = "123456";

	/**
	 * A condition polled by waitFor; an exception thrown from done() ends the wait with that
	 * exception.
	 */
	public interface Check {
		boolean done() throws Exception;
	}

	private static SchoolServer server;
	/**
	 * How many toasts waitForToast has already returned; start() resets it to zero.
	 */
	private static int toastsSeen;

	// 每个测试一个新的服务器替身（数据从school.json重新读入），并授予清单中的权限
	public static SchoolServer start() throws Exception {
		if (server != null) {
			server.stop();
		}
		server = SchoolServer.start();
		toastsSeen = 0;
		PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
		return server;
	}

	// 处理主线程消息，直到条件满足（网络请求在子线程中）
	public static void waitFor(Check check) throws Exception {
		// The deadline is wall-clock time. Each round advances the looper's clock by 10 ms and
		// also sleeps 10 ms of real time, so worker threads can progress and delayed main-thread
		// posts become due.
		long end = System.currentTimeMillis() + 20000;
		while (!check.done()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		// Runs messages already due once the condition holds, such as a UI update posted together
		// with the result being waited for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 等子线程的请求结束(没有可等的显示时), 再处理主线程消息
	public static void settle() throws Exception {
		// Waits a fixed two seconds of real time without checking anything, then runs the
		// main-thread messages that are due.
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 等待该页面启动下一个页面
	public static Intent waitForStart(final Activity activity) throws Exception {
		waitFor(new Check() {
			public boolean done() {
				// peek does not consume the intent, so the getNextStartedActivity call below
				// returns and removes this same one.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	// 等待上次之后的新Toast
	public static String waitForToast() throws Exception {
		waitFor(new Check() {
			public boolean done() {
				return ShadowToast.shownToastCount() > toastsSeen;
			}
		});
		// Records the count so the next call waits for a newer toast; if several appeared
		// meanwhile, only the latest text is returned.
		toastsSeen = ShadowToast.shownToastCount();
		return ShadowToast.getTextOfLatestToast();
	}

	// 等待页面上出现文字
	public static void waitForText(final Activity activity, final String text) throws Exception {
		waitFor(new Check() {
			public boolean done() {
				return texts(activity).contains(text);
			}
		});
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		// The intent must name a component; that class is loaded and the activity is built with
		// this intent and taken through its start-up lifecycle.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	// 从登录页登录，返回登录后打开的主页面
	public static MainActivity login(String mobile, String password) throws Exception {
		// The result is cast to MainActivity through open's type parameter, so it holds only if
		// the login page starts that activity.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, mobile);
		type(login, R.id.password, password);
		login.findViewById(R.id.login).performClick();
		Intent main = waitForStart(login);
		assertNotNull(main);
		return open(main);
	}

	// 手指在控件上从 fromY 竖直拖到 toY
	public static void drag(View view, float fromY, float toY) {
		long down = SystemClock.uptimeMillis();
		// Coordinates are in the view's own space, at its horizontal centre; the ten moves are 50
		// ms apart. For a drag from 190 to 10, move 1 is at 172 and move 10 at 10, and the release
		// comes at 600 ms.
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE, x,
					fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, x, toY, 0));
	}

	// 手指把列表往上拖,直到最后一条数据可见
	public static void scrollToEnd(final ListView list) throws Exception {
		waitFor(new Check() {
			public boolean done() {
				// Drags from near the bottom to near the top on each poll. The last data row index
				// excludes footers: with 20 rows plus 1 footer, getCount is 21, so the last
				// visible position must reach 19.
				drag(list, list.getHeight() - 10, 10);
				shadowOf(Looper.getMainLooper()).idle();
				return list.getLastVisiblePosition() >= list.getCount() - list.getFooterViewsCount() - 1;
			}
		});
	}

	// 显示这段文字(或说明)的视图
	public static View view(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text,
				View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// If nothing matches, get(0) throws IndexOutOfBoundsException; with several matches, the
		// first one found in traversal order is returned.
		return found.get(0);
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	// 页面上所有显示中的文字
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view's whole subtree is skipped. Text in visible views counts even if it is
		// scrolled out of sight, and EditText contents count because EditText is a TextView.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
