package com.zenverix.xiaoshutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenverix.xiaoshutong.activity.InformActivity;
import com.zenverix.xiaoshutong.activity.MainActivity;
import com.zenverix.xiaoshutong.activity.PickContactNoCheckboxActivity;
import com.zenverix.xiaoshutong.activity.SendMessageActivity;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.AnnouncementDetailActivity;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.NewsContentActivity;
import com.zenverix.xiaoshutong.domain.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
	}

	// 登录后像首页那样打开通知页（requestCode 1），等列表出来
	private InformActivity openInform(MainActivity main) throws Exception {
		// Opened for a result so that readCount comes back through getResultIntent when the screen
		// finishes.
		main.startActivityForResult(new Intent(main, InformActivity.class), 1);
		final InformActivity inform = TestApp.open(TestApp.waitForStart(main));
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				// Waits for laid-out child views, not just the adapter count, because row() reads
				// child views.
				return inform.informList.getChildCount() > 0;
			}
		});
		return inform;
	}

	private View row(InformActivity inform, int position) {
		// A ListView keeps views only for visible rows, so the child index is the position minus
		// the first visible position; position 3 with first visible 1 is child 2.
		return inform.informList.getChildAt(position - inform.informList.getFirstVisiblePosition());
	}

	private void tap(InformActivity inform, int position) {
		ListView list = inform.informList;
		// Passes the row view and the adapter's item id so the item click listener gets the same
		// arguments as a real tap.
		list.performItemClick(row(inform, position), position, list.getItemIdAtPosition(position));
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private boolean dot(View row) {
		// A visible isRead_img marks an unread notice.
		return row.findViewById(R.id.isRead_img).getVisibility() == View.VISIBLE;
	}

	private JSONObject message(String id) {
		return SchoolServer.find(server.data.optJSONArray("messages"), "id", id);
	}

	@Test
	public void listShowsTheReceivedNoticesNewestFirst() throws Exception {
		InformActivity inform = openInform(TestApp.login(TestApp.PARENT, TestApp.PASSWORD));
		// The parent account receives four notices.
		assertEquals(4, inform.informList.getCount());
		View first = row(inform, 0);
		assertEquals("王老师", text(first, R.id.title_txt));
		assertTrue(text(first, R.id.info_txt).startsWith("明天上午组织小朋友去植物园秋游"));
		// Shown as month-day, a morning/afternoon marker and 24-hour time.
		assertEquals("12-12 下午 16:30", text(first, R.id.time_txt));
		assertTrue(dot(first));
		assertEquals("今天张小红表现很棒！", text(row(inform, 1), R.id.info_txt));
		// The second notice is already read, so it has no dot.
		assertFalse(dot(row(inform, 1)));
		// 家长看不到发送区；推送替身没有点击结果，所以没有Toast
		assertEquals(View.INVISIBLE, inform.findViewById(R.id.send_message_layout).getVisibility());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void noticeDatedWithoutATimeShowsItsDate() throws Exception {
		// Message 512 gets a date with no time before the list is fetched, and its row then shows
		// that date as it stands.
		message("512").put("createDate", "2026-12-11");
		InformActivity inform = openInform(TestApp.login(TestApp.PARENT, TestApp.PASSWORD));
		assertEquals("今天张小红表现很棒！", text(row(inform, 1), R.id.info_txt));
		assertEquals("2026-12-11", text(row(inform, 1), R.id.time_txt));
	}

	@Test
	public void tappingATextNoticeExpandsItAndMarksItRead() throws Exception {
		MainActivity main = TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		InformActivity inform = openInform(main);
		// A collapsed text notice shows 详情; after the tap it shows 收起 and the server marks 511 as
		// read.
		assertEquals("详情", text(row(inform, 0), R.id.details_txt));
		tap(inform, 0);
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return "true".equals(message("511").optString("receiverRead"));
			}
		});
		assertEquals("收起", text(row(inform, 0), R.id.details_txt));
		assertFalse(dot(row(inform, 0)));

		// A second list screen from the same MainActivity still shows the notice without a dot.
		InformActivity again = openInform(main);
		assertFalse(dot(row(again, 0)));
	}

	@Test
	public void tappingALinkedNoticeOpensTheNewsOrTheAnnouncement() throws Exception {
		InformActivity inform = openInform(TestApp.login(TestApp.PARENT, TestApp.PASSWORD));
		// Position 2 links to news 302 and position 3 to announcement 412; the id extra carries
		// the target id.
		tap(inform, 2);
		Intent news = TestApp.waitForStart(inform);
		assertEquals(NewsContentActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("302", news.getStringExtra("id"));
		TestApp.waitForText(TestApp.<Activity>open(news), "中秋节亲子手工活动");

		tap(inform, 3);
		Intent announcement = TestApp.waitForStart(inform);
		assertEquals(AnnouncementDetailActivity.class.getName(), announcement.getComponent().getClassName());
		assertEquals("412", announcement.getStringExtra("id"));
		TestApp.waitForText(TestApp.<Activity>open(announcement), "体检通知");
	}

	@Test
	public void longPressDeleteRemovesTheNotice() throws Exception {
		final InformActivity inform = openInform(TestApp.login(TestApp.TEACHER, TestApp.PASSWORD));
		// The teacher's list; item 1 of the long-press menu deletes, and the list then drops to
		// three rows.
		row(inform, 1).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(1);
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return inform.informList.getCount() == 3;
			}
		});
		// The delete is sent to the server as receiverDelete on message 502.
		assertEquals("true", message("502").optString("receiverDelete"));
		assertFalse(TestApp.texts(inform).contains("张小明今天请假一天。"));
	}

	@Test
	public void backReturnsTheCountOfNoticesRead() throws Exception {
		final InformActivity inform = openInform(TestApp.login(TestApp.PARENT, TestApp.PASSWORD));
		tap(inform, 0);
		// Row 0 is an unread text notice and row 3 is linked notice 514; the waitForStart below
		// consumes the announcement intent from that tap.
		tap(inform, 3);
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return "true".equals(message("514").optString("receiverRead"));
			}
		});
		TestApp.waitForStart(inform);
		// 标题栏的返回按钮
		((ViewGroup) inform.findViewById(R.id.inform_navigation)).getChildAt(0).performClick();
		assertTrue(inform.isFinishing());
		// Back finishes with RESULT_OK and reports the two notices read in this session.
		assertEquals(Activity.RESULT_OK, shadowOf(inform).getResultCode());
		assertEquals(2, shadowOf(inform).getResultIntent().getIntExtra("readCount", -1));
	}

	@Test
	public void eachUnreadNoticeIsCountedOnce() throws Exception {
		final InformActivity inform = openInform(TestApp.login(TestApp.PARENT, TestApp.PASSWORD));
		// 已读的一条, 两条链接通知, 再点第一条链接通知
		for (int position : new int[] { 1, 2, 3, 2 }) {
			tap(inform, position);
		}
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return "true".equals(message("514").optString("receiverRead"));
			}
		});
		// The back button is found by its text here, not by its place in the title bar.
		TestApp.view(inform, "返回").performClick();
		assertEquals(2, shadowOf(inform).getResultIntent().getIntExtra("readCount", -1));
	}

	@Test
	public void expandedListIsAsTallAsItsRows() throws Exception {
		InformActivity inform = openInform(TestApp.login(TestApp.PARENT, TestApp.PASSWORD));
		tap(inform, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = inform.informList;
		// After expanding row 0 and draining the main looper, the list's layout height equals the
		// bottom of its last laid-out row, so the list is sized to its rows.
		assertEquals(list.getChildAt(list.getChildCount() - 1).getBottom(), list.getLayoutParams().height);
	}

	@Test
	public void teacherSendsANoticeThatTheRecipientFindsUnread() throws Exception {
		InformActivity inform = openInform(TestApp.login(TestApp.TEACHER, TestApp.PASSWORD));
		View sendArea = inform.findViewById(R.id.send_message_layout);
		// Only the teacher sees the send area.
		assertEquals(View.VISIBLE, sendArea.getVisibility());
		sendArea.performClick();
		SendMessageActivity send = TestApp.open(TestApp.waitForStart(inform));

		send.findViewById(R.id.send_btn).performClick();
		// An empty notice is refused with a toast before anything is sent.
		assertEquals("请输入通知内容", TestApp.waitForToast());

		send.findViewById(R.id.receiver_layout).performClick();
		Intent pickIntent = TestApp.waitForStart(send);
		final PickContactNoCheckboxActivity pick = TestApp.open(pickIntent);
		final ListView contacts = (ListView) pick.findViewById(R.id.list);
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				// The picker fills its list asynchronously, so this waits for both an adapter and
				// at least one contact.
				return contacts.getAdapter() != null && contacts.getCount() > 0;
			}
		});
		for (int i = 0; i < contacts.getCount(); i++) {
			if (TestApp.PARENT.equals(((User) contacts.getItemAtPosition(i)).getUsername())) {
				// A null view with position and id both i is enough to select the parent's row.
				contacts.performItemClick(null, i, i);
				break;
			}
		}
		// The picker's result is handed to the send screen by hand through the intent that started
		// it, so the request code matches.
		shadowOf(send).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		// The receiver label shows the chosen parent's username.
		assertEquals(TestApp.PARENT, ((TextView) send.findViewById(R.id.receiver_txt)).getText().toString());
		TestApp.type(send, R.id.message_edit, "明天请带一件雨衣。");
		send.findViewById(R.id.send_btn).performClick();
		assertEquals("发送成功", TestApp.waitForToast());
		// A successful send closes the send screen.
		assertTrue(send.isFinishing());

		// 换家长登录（聊天替身里退出当前账号，登录页才会再出现）
		RuntimeEnvironment.getApplication().getSharedPreferences("em_chat", 0).edit().remove("user").commit();
		InformActivity parent = openInform(TestApp.login(TestApp.PARENT, TestApp.PASSWORD));
		// The new notice comes first in the parent's list with the teacher's name and an unread
		// dot.
		assertEquals("明天请带一件雨衣。", text(row(parent, 0), R.id.info_txt));
		assertEquals("王老师", text(row(parent, 0), R.id.title_txt));
		assertTrue(dot(row(parent, 0)));
	}
}
