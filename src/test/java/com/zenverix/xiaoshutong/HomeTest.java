/*
 * Robolectric tests for the home screen after login: the school posters and their page dots, the
 * nine-cell grid with its unread badge on 通知, opening each screen from the grid and the school
 * buttons, tab switching, changing accounts, the chat conflict and removed-account flags, and the
 * badge dropping as notices are read. login goes through the launch screen's login form and opens
 * the main screen it starts. grid polls until all nine cells exist; unread, openNotices and
 * everyOther helper wait on it first. read polls the server's seed messages until the app marks
 * one read, and backTo hands InformActivity's result back to the main screen by hand.
 */
package com.zenverix.xiaoshutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.zenverix.xiaoshutong.activity.AttendenceForTeacher;
import com.zenverix.xiaoshutong.activity.ClassPhotoActivity;
import com.zenverix.xiaoshutong.activity.CourseActivity;
import com.zenverix.xiaoshutong.activity.ExcellentCourseActivity;
import com.zenverix.xiaoshutong.activity.InformActivity;
import com.zenverix.xiaoshutong.activity.KinderInforActivity;
import com.zenverix.xiaoshutong.activity.MainActivity;
import com.zenverix.xiaoshutong.activity.MealActivity;
import com.zenverix.xiaoshutong.activity.MoreActivity;
import com.zenverix.xiaoshutong.activity.ParentingActivity;
import com.zenverix.xiaoshutong.activity.QRActivity;
import com.zenverix.xiaoshutong.activity.QrForTeacherActivity;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.IntroduceOfSchoolActivity;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.SchoolAnnouncementActivity;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.SchoolNewsActivity;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.SchoolPhotoListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		// Every test gets a server started by TestApp.start; some stop it to make requests fail.
		server = TestApp.start();
		// 考勤等页面用 android.text.format.Time,时钟从今天开始
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	@Test
	public void homeShowsTheSchoolPostersAndTheGridWithTheUnreadCount() throws Exception {
		MainActivity main = login(TestApp.TEACHER);
		assertTrue(TestApp.texts(main).contains("阳光幼儿园"));
		final ViewPager posters = (ViewPager) main.findViewById(R.id.viewPager);
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return posters.getAdapter() != null;
			}
		});
		// Three posters, each with one indicator dot.
		assertEquals(3, posters.getAdapter().getCount());
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.viewGroup);
		assertEquals(3, dots.getChildCount());
		posters.setCurrentItem(2);
		// After moving to poster 2, only its dot uses the focused drawable.
		assertEquals(R.drawable.page_indicator_focused, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.page_indicator_unfocused, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

		GridView grid = grid(main);
		List<String> cells = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			cells.add(((TextView) grid.getChildAt(i).findViewById(R.id.grid_text)).getText().toString());
		}
		// The teacher's cells in grid order; everyScreenOpensFromTheHome relies on this order.
		assertEquals(Arrays.asList("通知", "出勤", "周计划", "餐点", "考勤", "育儿", "精品课程", "班级相册", "更多"), cells);
		// 王老师有两条未读通知
		assertEquals("2", unread(main));
		// The badge is shown only on the notices cell.
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.unread_count).getVisibility());
	}

	@Test
	public void gridShowsWhenTheNoticesCannotBeFetched() throws Exception {
		Activity login = AppStart.launch();
		TestApp.type(login, R.id.username, TestApp.TEACHER);
		TestApp.type(login, R.id.password, TestApp.PASSWORD);
		login.findViewById(R.id.login).performClick();
		Intent intent = TestApp.waitForStart(login);
		// The server is stopped after login succeeded but before the main screen opens, so the
		// notice count cannot be fetched.
		server.stop();
		// The grid must still appear; an empty string means no badge is shown.
		assertEquals("", unread(TestApp.<MainActivity>open(intent)));
	}

	@Test
	public void everyScreenOpensFromTheHome() throws Exception {
		MainActivity main = login(TestApp.TEACHER);
		// The screens are listed in the grid's cell order. Each title is taken from
		// Constant.teacher_imgText at the same index.
		Class<?>[] screens = { InformActivity.class, AttendenceForTeacher.class, CourseActivity.class, MealActivity.class,
				QrForTeacherActivity.class, ParentingActivity.class, ExcellentCourseActivity.class, ClassPhotoActivity.class,
				MoreActivity.class };
		GridView grid = grid(main);
		for (int i = 0; i < screens.length; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
			opens(main, screens[i], Constant.teacher_imgText[i]);
		}
		int[] buttons = { R.id.introduce_teacher_layout, R.id.news_teacher_layout, R.id.photo_teacher_layout,
				R.id.notice_teacher_layout };
		Class<?>[] pages = { IntroduceOfSchoolActivity.class, SchoolNewsActivity.class, SchoolPhotoListActivity.class,
				SchoolAnnouncementActivity.class };
		// The introduction page shows the school's name as its title.
		String[] titles = { "阳光幼儿园", "校园新闻", "校园相册", "校园公告" };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			opens(main, pages[i], titles[i]);
		}
		// 第一张海报有大图,点开它的页面
		final ViewPager posters = (ViewPager) main.findViewById(R.id.viewPager);
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return posters.getChildCount() > 0;
			}
		});
		// findViewById returns the first poster image under the pager.
		posters.findViewById(R.id.img_of_home_page).performClick();
		opens(main, KinderInforActivity.class, "阳光幼儿园");
	}

	@Test
	public void parentsQrCellOpensTheChildsQrCode() throws Exception {
		MainActivity main = login(TestApp.PARENT);
		GridView grid = grid(main);
		// The parent's fifth cell, 考勤, opens QRActivity instead of the teacher's QR screen.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		opens(main, QRActivity.class, "考勤");
	}

	@Test
	public void tabsSwitchAndTheProfileBackArrowReturnsHome() throws Exception {
		MainActivity main = login(TestApp.TEACHER);
		main.findViewById(R.id.btn_address_list).performClick();
		TestApp.waitForText(main, "中二班");
		// The contacts tab replaces the home content, so the school name is gone.
		assertFalse(TestApp.texts(main).contains("阳光幼儿园"));
		main.findViewById(R.id.btn_home).performClick();
		TestApp.waitForText(main, "阳光幼儿园");
		// Returning to home shows the badge with the same count.
		assertEquals("2", unread(main));

		main.findViewById(R.id.btn_profile).performClick();
		TestApp.waitForText(main, "王老师");
		main.findViewById(R.id.icon_back).performClick();
		// The profile back arrow finishes this main screen and starts a new one, which must show
		// the home again.
		assertTrue(main.isFinishing());
		Intent intent = TestApp.waitForStart(main);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity again = TestApp.open(intent);
		grid(again);
		assertTrue(TestApp.texts(again).contains("阳光幼儿园"));
	}

	@Test
	public void changedAccountReloadsTheMainScreenSignedInAsIt() throws Exception {
		MainActivity main = login(TestApp.TEACHER);
		GridView grid = grid(main);
		// Cell 8 is 更多. From there the path is 切换账号, then 添加账号, then the login form.
		grid.performItemClick(grid.getChildAt(8), 8, 8);
		Activity more = TestApp.open(TestApp.waitForStart(main));
		TestApp.view(more, "切换账号").performClick();
		Activity change = TestApp.open(TestApp.waitForStart(more));
		TestApp.view(change, "添加账号").performClick();
		Activity add = TestApp.open(TestApp.waitForStart(change));
		TestApp.type(add, R.id.usernameINPUT, TestApp.PARENT);
		TestApp.type(add, R.id.pwdINPUT, TestApp.PASSWORD);
		TestApp.view(add, "登录").performClick();

		Intent intent = TestApp.waitForStart(main);
		// After logging in as the parent, the old main screen finishes and a new one opens, with
		// the chat service signed in as the parent.
		assertTrue(main.isFinishing());
		MainActivity parent = TestApp.open(intent);
		assertEquals(TestApp.PARENT, EMChatManager.getInstance().getCurrentUser());
		grid(parent);
		// 张妈妈的三条未读通知
		assertEquals("3", unread(parent));
	}

	@Test
	public void conflictAndRemovedAccountComeFromTheChatServiceAndTheIntent() throws Exception {
		MainActivity main = login(TestApp.TEACHER);
		// Both flags are read after a save-instance-state pass. While the chat service's user is
		// the logged-in teacher, neither is set.
		ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(main, new Bundle());
		assertFalse(main.isConflict);
		assertFalse(main.getCurrentAccountRemoved());
		// 聊天服务上登录了另一个账号
		EMChatManager.getInstance().login(TestApp.PARENT, TestApp.PASSWORD);
		ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(main, new Bundle());
		assertTrue(main.isConflict);

		// The removed-account flag comes from the ACCOUNT_REMOVED extra of the Intent that opens
		// the screen.
		MainActivity removed = TestApp.open(new Intent(main, MainActivity.class).putExtra(Constant.ACCOUNT_REMOVED, true));
		assertTrue(removed.getCurrentAccountRemoved());
	}

	@Test
	public void teacherReadingANoticeLowersTheCount() throws Exception {
		MainActivity main = login(TestApp.TEACHER);
		InformActivity inform = openNotices(main);
		// Reading message 501 takes the teacher's count from 2 to 1.
		read(inform, 0, "501");
		backTo(main, inform);
		assertEquals("1", unread(main));
	}

	@Test
	public void parentReadingATextAndALinkedNoticeLowersTheCount() throws Exception {
		MainActivity main = login(TestApp.PARENT);
		InformActivity inform = openNotices(main);
		read(inform, 0, "511");
		// The parent reads 511 and 513, taking the count from 3 to 1.
		read(inform, 2, "513");
		// The linked notice also starts another screen. That start is consumed here before going
		// back.
		TestApp.waitForStart(inform);
		backTo(main, inform);
		assertEquals("1", unread(main));
	}

	// ---- helpers ----

	// 从启动页(登录页)登录,打开登录后的主页面
	private MainActivity login(String mobile) throws Exception {
		Activity login = AppStart.launch();
		TestApp.type(login, R.id.username, mobile);
		TestApp.type(login, R.id.password, TestApp.PASSWORD);
		login.findViewById(R.id.login).performClick();
		// Returns the main screen that the login page starts.
		return TestApp.open(TestApp.waitForStart(login));
	}

	// 等首页的九个功能格出来
	private GridView grid(Activity main) throws Exception {
		final GridView grid = (GridView) main.findViewById(R.id.gridview);
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				// Waits for exactly nine cells, so a partly built grid is not used.
				return grid.getChildCount() == 9;
			}
		});
		return grid;
	}

	// "通知"格上的未读数(没有时为空)
	private String unread(Activity main) throws Exception {
		View badge = grid(main).getChildAt(0).findViewById(R.id.unread_count);
		// Reads only cell 0, the notices cell. A badge that is not VISIBLE counts as empty.
		return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : "";
	}

	// 首页打开的页面是该类,显示它的标题
	private void opens(Activity main, Class<?> screen, String title) throws Exception {
		Intent intent = TestApp.waitForStart(main);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The title is the assertion message, so a failure names the screen that did not show it.
		assertTrue(title, TestApp.texts(TestApp.<Activity>open(intent)).contains(title));
	}

	private InformActivity openNotices(MainActivity main) throws Exception {
		GridView grid = grid(main);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		final InformActivity inform = TestApp.open(TestApp.waitForStart(main));
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				// Polls the activity's informList field until at least one notice row is laid out.
				return inform.informList.getChildCount() > 0;
			}
		});
		return inform;
	}

	// 点开一条通知,等服务器记为已读
	private void read(InformActivity inform, int position, final String id) throws Exception {
		ListView list = inform.informList;
		list.performItemClick(list.getChildAt(position), position, position);
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() throws Exception {
				// optString gives an empty string while the field is missing, so this waits until
				// the server stores "true" for that message.
				return "true".equals(SchoolServer.find(server.data.getJSONArray("messages"), "id", id).optString("receiverRead"));
			}
		});
	}

	// 通知页标题栏的返回,结果交回首页
	private void backTo(MainActivity main, InformActivity inform) throws Exception {
		TestApp.view(inform, "返回").performClick();
		assertTrue(inform.isFinishing());
		// The notices screen's own Intent serves as the request, so the main screen's
		// onActivityResult runs with that screen's result code and data.
		shadowOf(main).receiveResult(inform.getIntent(), shadowOf(inform).getResultCode(), shadowOf(inform).getResultIntent());
	}
}
