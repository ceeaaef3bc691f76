/*
 * Robolectric tests for the main screen's contacts tab and the screens it opens: the teacher list
 * and class member lists, search, the letter sidebar, the pick-contact screen, chat, the contact
 * card and the invitation notices. Each test works against a SchoolServer started in setUp and
 * logs in as the seed teacher or parent. contactsTab switches tabs and waits for the groups to
 * load. rows reads the adapter's display names, and tap uses them to click a row and return the
 * Intent that row started. openList opens that Intent and polls until its list has rows, because
 * lists fill in asynchronously.
 */
package com.zenverix.xiaoshutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenverix.xiaoshutong.activity.ChatActivity;
import com.zenverix.xiaoshutong.activity.ContactDetailActivity;
import com.zenverix.xiaoshutong.activity.MainActivity;
import com.zenverix.xiaoshutong.activity.NewFriendsMsgActivity;
import com.zenverix.xiaoshutong.activity.PickContactNoCheckboxActivity;
import com.zenverix.xiaoshutong.activity.TeacherListInContactList;
import com.zenverix.xiaoshutong.domain.User;
import com.zenverix.xiaoshutong.utils.ContactList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import school.SchoolServer;

/**
 * 通讯录与聊天
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * Server behind the app; tests edit its seed data in server.data or stop it so the app's
	 * requests fail.
	 */
	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		// A new server is started before every test, so a test that stops it or edits its data
		// starts from what TestApp.start sets up.
		server = TestApp.start();
	}

	// 主页面的通讯录tab，等分组列出
	private static ListView contactsTab(MainActivity main) throws Exception {
		main.findViewById(R.id.btn_address_list).performClick();
		// The groups load asynchronously, so the tab is only usable once a class name from the
		// seed data has appeared.
		TestApp.waitForText(main, "中二班");
		return (ListView) main.findViewById(R.id.list);
	}

	// 点击列表的一行，返回它启动的页面
	private static Intent tap(Activity activity, ListView list, String text) throws Exception {
		// The position comes from the adapter, but getChildAt takes an index among the visible
		// children; the two only match while the list is scrolled to the top. The same number is
		// passed as position and id.
		int position = rows(list).indexOf(text);
		list.performItemClick(list.getChildAt(position), position, position);
		return TestApp.waitForStart(activity);
	}

	// 列表各行的名字
	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Person rows compare by nick; any other adapter item, such as a group header,
			// compares by its toString text.
			names.add(item instanceof User ? ((User) item).getNick() : item.toString());
		}
		return names;
	}

	/**
	 * T is inferred from the caller's assignment, so the cast of the opened activity is unchecked.
	 */
	private static <T extends Activity> T openList(Intent intent) throws Exception {
		final T activity = TestApp.open(intent);
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				ListView list = (ListView) activity.findViewById(R.id.list);
				// Passes only once an adapter is set and at least one row has been laid out; the
				// adapter alone may still be empty.
				return list.getAdapter() != null && list.getChildCount() > 0;
			}
		});
		return activity;
	}

	@Test
	public void contactsTabListsTheGroups() throws Exception {
		MainActivity main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		ListView list = contactsTab(main);
		// Order is fixed: the notice header, then teachers, then the classes.
		assertEquals(Arrays.asList("申请与通知", "老师", "小一班", "中二班"), rows(list));

		Intent teachers = tap(main, list, "老师");
		assertEquals(TeacherListInContactList.class.getName(), teachers.getComponent().getClassName());
		// The teacher group row is told apart from a class row only by the "type" extra.
		assertEquals("teacher", teachers.getStringExtra("type"));

		Intent parents = tap(main, list, "中二班");
		assertFalse("teacher".equals(parents.getStringExtra("type")));
		// A class row passes its members as a JSON array string; index 1 is the second of the two
		// members.
		JSONArray members = new JSONArray(parents.getStringExtra("classMembers"));
		assertEquals(2, members.length());
		assertEquals("刘小军的家长", members.getJSONObject(1).getString("identity"));

		assertEquals(NewFriendsMsgActivity.class.getName(), tap(main, list, "申请与通知").getComponent().getClassName());
	}

	@Test
	public void teacherListIsSortedWithLettersAndSidebar() throws Exception {
		MainActivity main = TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		TeacherListInContactList teachers = openList(tap(main, contactsTab(main), "老师"));
		final ListView list = (ListView) teachers.findViewById(R.id.list);
		// The parent sees the teachers sorted by the pinyin initial of their names, with L before
		// W.
		assertEquals(Arrays.asList("李老师", "王老师"), rows(list));
		List<String> texts = TestApp.texts(teachers);
		assertTrue(texts.contains("教师列表"));
		// The letter headers are plain views in the tree, so their position in the text list shows
		// each header sits above its group.
		assertTrue(texts.indexOf("L") < texts.indexOf("李老师"));
		assertTrue(texts.indexOf("李老师") < texts.indexOf("W"));

		View sidebar = teachers.findViewById(R.id.sidebar);
		// Treats the sidebar as 27 equal slots. 22.5/27 of its height is the middle of slot 22,
		// counting from 0, which is W.
		float y = sidebar.getHeight() * (22.5f / 27); // W
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at x 5 is enough. The sidebar should scroll the list to the first W
		// row, 王老师 at position 1.
		sidebar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return list.getSelectedItemPosition() == 1;
			}
		});
	}

	@Test
	public void searchFiltersByNameAndClearEmptiesIt() throws Exception {
		MainActivity main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		final TeacherListInContactList teachers = openList(tap(main, contactsTab(main), "老师"));
		final ListView list = (ListView) teachers.findViewById(R.id.list);
		// Filtering runs asynchronously, so the test polls until one row is left instead of
		// asserting straight away.
		TestApp.type(teachers, R.id.query, "王");
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return list.getAdapter().getCount() == 1;
			}
		});
		assertEquals(Arrays.asList("王老师"), rows(list));
		View clear = teachers.findViewById(R.id.search_clear);
		// The clear button appears once the query has text.
		assertEquals(View.VISIBLE, clear.getVisibility());

		clear.performClick();
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return list.getAdapter().getCount() == 2;
			}
		});
		assertEquals("", ((EditText) teachers.findViewById(R.id.query)).getText().toString());
		// Clearing empties the query and hides the button with INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, clear.getVisibility());
	}

	@Test
	public void searchBeforeTheTeacherListHasLoaded() throws Exception {
		MainActivity main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		Intent intent = tap(main, contactsTab(main), "老师");
		// The server is stopped after the row's Intent is taken but before the teacher list opens,
		// so its fetch fails with a toast.
		server.stop();
		TeacherListInContactList teachers = TestApp.open(intent);
		assertEquals("获取好友失败", TestApp.waitForToast());
		TestApp.type(teachers, R.id.query, "王");
		// Typing must still work and show the clear button even though no list ever arrived.
		assertEquals(View.VISIBLE, teachers.findViewById(R.id.search_clear).getVisibility());
	}

	@Test
	public void teacherWithoutANameIsListedUnderHash() throws Exception {
		MainActivity main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		// Blanks the real name of member 103 on the server before the list is fetched. The
		// expected rows show that this member is the one otherwise listed as 李老师.
		SchoolServer.find(server.data.getJSONArray("members"), "memberId", "103").put("realName", "");
		TeacherListInContactList teachers = openList(tap(main, contactsTab(main), "老师"));
		assertEquals(Arrays.asList("", "王老师"), rows((ListView) teachers.findViewById(R.id.list)));
		// A member with an empty name sorts first, under the # header.
		assertTrue(TestApp.texts(teachers).contains("#"));

		PickContactNoCheckboxActivity pick = openList(new Intent(main, PickContactNoCheckboxActivity.class));
		// The pick screen built from the same data also puts the nameless member first.
		assertEquals("", rows((ListView) pick.findViewById(R.id.list)).get(0));
	}

	@Test
	public void chatBothWays() throws Exception {
		MainActivity main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		TeacherListInContactList parents = openList(tap(main, contactsTab(main), "小一班"));
		Intent intent = tap(parents, (ListView) parents.findViewById(R.id.list), "张妈妈");
		// A member row opens a new chat keyed by the member's mobile, which is the parent's login.
		assertEquals(TestApp.PARENT, intent.getStringExtra("userId"));
		assertEquals("newDialog", intent.getStringExtra("from"));
		ChatActivity chat = TestApp.open(intent);
		assertTrue(TestApp.texts(chat).contains("张妈妈"));
		TestApp.type(chat, R.id.et_sendmessage, "明天请带水壶");
		chat.findViewById(R.id.btn_send).performClick();
		// The sender's own messages are shown prefixed with "我：".
		TestApp.waitForText(chat, "我：明天请带水壶");

		// Clears the stored chat login so the parent can sign in on the same device.
		signOutOfChat();
		main = TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		TeacherListInContactList teachers = openList(tap(main, contactsTab(main), "老师"));
		chat = TestApp.open(tap(teachers, (ListView) teachers.findViewById(R.id.list), "王老师"));
		// Now seen from the parent's side, the same message carries the teacher's name as its
		// prefix.
		TestApp.waitForText(chat, "王老师：明天请带水壶");
	}

	@Test
	public void avatarOpensTheContactCard() throws Exception {
		MainActivity main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		TeacherListInContactList parents = openList(tap(main, contactsTab(main), "小一班"));
		ListView list = (ListView) parents.findViewById(R.id.list);
		// Clicking the avatar inside the row, instead of the row itself, opens the contact card.
		list.getChildAt(rows(list).indexOf("张妈妈")).findViewById(R.id.avatar).performClick();
		Intent intent = TestApp.waitForStart(parents);
		assertEquals(ContactDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The card is keyed by member id "102", not by the mobile used for chat.
		assertEquals("102", intent.getStringExtra("userId"));
		List<String> texts = TestApp.texts(TestApp.open(intent));
		assertTrue(texts.containsAll(Arrays.asList("张妈妈", "张小明的家长", TestApp.PARENT)));
	}

	@Test
	public void pickContactReturnsTheMobileInPinyinOrder() throws Exception {
		TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		PickContactNoCheckboxActivity pick = openList(new Intent(RuntimeEnvironment.getApplication(),
				PickContactNoCheckboxActivity.class));
		ListView list = (ListView) pick.findViewById(R.id.list);
		// 第一组用名字，之后的组用身份；按拼音首字母排，同字母保持原来顺序
		assertEquals(Arrays.asList("陈可可的家长", "李老师", "刘小军的家长", "王老师", "张小明的家长", "张小红的家长"), rows(list));
		int position = rows(list).indexOf("李老师");
		// The pick screen returns its choice instead of opening another screen.
		list.performItemClick(list.getChildAt(position), position, position);
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// The result carries the chosen member's mobile under "username", and the screen finishes
		// itself.
		assertEquals("13800000003", shadowOf(pick).getResultIntent().getStringExtra("username"));
		assertTrue(pick.isFinishing());
	}

	@Test
	public void invitationIsListedAndItsCountCleared() throws Exception {
		// A pending invitation is written into the "em_chat" preferences before login, so the
		// header row shows a count of 1.
		JSONObject invitation = new JSONObject().put("from", TestApp.PARENT).put("to", TestApp.TEACHER)
				.put("reason", "我是张小明的妈妈");
		RuntimeEnvironment.getApplication().getSharedPreferences("em_chat", 0).edit()
				.putString("invitations", new JSONArray().put(invitation).toString()).commit();
		MainActivity main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		ListView list = contactsTab(main);
		assertEquals("申请与通知 (1)", rows(list).get(0));

		NewFriendsMsgActivity notices = TestApp.open(tap(main, list, "申请与通知 (1)"));
		assertTrue(TestApp.texts(notices).containsAll(Arrays.asList(TestApp.PARENT, "我是张小明的妈妈")));
		// Finishes the notices screen, then runs pause and resume on the main screen as if the
		// user came back to it. The header should then read without the count.
		notices.finish();
		// 回到主页面
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		TestApp.waitForText(main, "申请与通知");
	}

	@Test
	public void everyTeacherOfTheListIsKept() throws Exception {
		// Builds the contact list from two teacher records with a null second argument.
		// setTeacherNamesList must store both of them in the application's contact list.
		new ContactList(new JSONArray("[{iconPhoto:'',realName:'王老师',moblie:'13800000001'},"
				+ "{iconPhoto:'',realName:'李老师',moblie:'13800000003'}]"), null).setTeacherNamesList();
		assertEquals(2, LauncherApplication.getInstance().getContactList().size());
	}

	// 本机的聊天账号退出，好让另一个账号在同一台设备上登录
	private static void signOutOfChat() {
		// commit writes the preferences synchronously, so the next login already sees no stored
		// chat user.
		RuntimeEnvironment.getApplication().getSharedPreferences("em_chat", 0).edit().remove("user").commit();
	}
}
