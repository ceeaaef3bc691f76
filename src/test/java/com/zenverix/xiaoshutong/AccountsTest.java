/*
 * Robolectric tests of the screens reached from the More page: switching between locally saved
 * accounts, adding one, changing the password, sending feedback, the about and guide pages, and
 * opening the leave form. Each test starts a fresh SchoolServer through TestApp.start and logs in
 * with TestApp.login. It then opens MoreActivity, clicks a row by its text and opens whatever
 * activity that click started. Results are checked in three places: the local account table read
 * through DBHelper, the server's data and its seen request log, and the views, including which
 * drawable each row's marker was created from.
 */
package com.zenverix.xiaoshutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenverix.xiaoshutong.activity.AboutActivity;
import com.zenverix.xiaoshutong.activity.AboutUsActivity;
import com.zenverix.xiaoshutong.activity.AddNewAccountActivity;
import com.zenverix.xiaoshutong.activity.AskForLeaveActivity;
import com.zenverix.xiaoshutong.activity.ChangeAccountActivity;
import com.zenverix.xiaoshutong.activity.ChangePwdActivity;
import com.zenverix.xiaoshutong.activity.GuideActivity;
import com.zenverix.xiaoshutong.activity.MainActivity;
import com.zenverix.xiaoshutong.activity.MoreActivity;
import com.zenverix.xiaoshutong.activity.SuggestionActivity;
import com.zenverix.xiaoshutong.db.user.DBHelper;

import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * Kept so tests can edit the server's member data before a flow and read its stored data and
	 * seen log afterwards.
	 */
	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
	}

	/**
	 * A second account is seeded as not current, while the teacher who logs in is the current one.
	 * Switching must update the saved memberId, swap the YES/NO status of the two rows, end with a
	 * change_account broadcast, and on reopening show the same two rows with the markers swapped.
	 */
	@Test
	public void switchesToAnotherSavedAccount() throws Exception {
		saveAccount("102", TestApp.PARENT, "张妈妈", "NO");
		MainActivity main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		final ChangeAccountActivity change = openFromMore(main, "切换账号");
		TestApp.waitForText(change, "张妈妈");
		assertEquals(R.drawable.change_account_select, marker(change, TestApp.TEACHER));
		assertEquals(R.drawable.change_account_normal, marker(change, TestApp.PARENT));

		switchTo(change, TestApp.PARENT);
		// The switch is also checked in the "loginResult" preferences, which the app reads for the
		// current member.
		assertEquals("102", RuntimeEnvironment.getApplication().getSharedPreferences("loginResult", 0).getString("memberId", null));
		assertEquals("YES", new DBHelper(main).selectOne("102").getAsString("status"));
		assertEquals("NO", new DBHelper(main).selectOne("101").getAsString("status"));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the most recent broadcast is inspected, so earlier broadcasts from login do not
		// matter.
		assertEquals("change_account", sent.get(sent.size() - 1).getAction());

		ChangeAccountActivity again = openFromMore(main, "切换账号");
		TestApp.waitForText(again, "张妈妈");
		// Counts laid-out rows, so switching must not add a third entry for an account that is
		// already saved.
		assertEquals(2, ((ListView) again.findViewById(R.id.list)).getChildCount());
		assertEquals(R.drawable.change_account_select, marker(again, TestApp.PARENT));
		assertEquals(R.drawable.change_account_normal, marker(again, TestApp.TEACHER));
	}

	/**
	 * First submits with no password and expects the empty-password toast. A valid login must then
	 * close both the add page and the account list, and save the new account as current with its
	 * real name and the MD5 of its password. The server log must not contain a plain http POST to
	 * /rest/v1/login.
	 */
	@Test
	public void addsAnAccountAndMakesItCurrent() throws Exception {
		MainActivity main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		ChangeAccountActivity change = openFromMore(main, "切换账号");
		TestApp.view(change, "添加账号").performClick();
		final AddNewAccountActivity add = TestApp.open(TestApp.waitForStart(change));
		TestApp.type(add, R.id.usernameINPUT, TestApp.PARENT);
		TestApp.view(add, "登录").performClick();
		assertEquals("密码不能为空", TestApp.waitForToast());

		TestApp.type(add, R.id.pwdINPUT, TestApp.PASSWORD);
		TestApp.view(add, "登录").performClick();
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return add.isFinishing();
			}
		});
		assertTrue(change.isFinishing());
		ContentValues saved = new DBHelper(main).selectOne("102");
		assertEquals(TestApp.PARENT, saved.getAsString("name"));
		assertEquals("YES", saved.getAsString("status"));
		assertEquals("张妈妈", saved.getAsString("realname"));
		assertEquals(SchoolServer.md5(TestApp.PASSWORD), saved.getAsString("pwd"));
		assertFalse(server.seen.contains("http POST /rest/v1/login"));
	}

	/**
	 * The account is already saved locally, but its password on the server is changed first.
	 * Adding it again with the new password must leave the stored hash matching that password,
	 * make it current, and mark the teacher's account as not current.
	 */
	@Test
	public void addingASavedAccountAgainStoresItsNewPassword() throws Exception {
		saveAccount("102", TestApp.PARENT, "张妈妈", "NO");
		SchoolServer.find(server.data.getJSONArray("members"), "memberId", "102").put("password", SchoolServer.md5("liu2024"));
		MainActivity main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		ChangeAccountActivity change = openFromMore(main, "切换账号");
		TestApp.view(change, "添加账号").performClick();
		final AddNewAccountActivity add = TestApp.open(TestApp.waitForStart(change));
		TestApp.type(add, R.id.usernameINPUT, TestApp.PARENT);
		TestApp.type(add, R.id.pwdINPUT, "liu2024");
		TestApp.view(add, "登录").performClick();
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return add.isFinishing();
			}
		});
		ContentValues saved = new DBHelper(main).selectOne("102");
		assertEquals(SchoolServer.md5("liu2024"), saved.getAsString("pwd"));
		assertEquals("YES", saved.getAsString("status"));
		assertEquals("NO", new DBHelper(main).selectOne("101").getAsString("status"));
	}

	/**
	 * A wrong password shows the failure toast and keeps the form open. No local row is written
	 * for that account, and the teacher stays current.
	 */
	@Test
	public void anAccountThatFailsToLogInIsNotAdded() throws Exception {
		MainActivity main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		ChangeAccountActivity change = openFromMore(main, "切换账号");
		TestApp.view(change, "添加账号").performClick();
		AddNewAccountActivity add = TestApp.open(TestApp.waitForStart(change));
		TestApp.type(add, R.id.usernameINPUT, TestApp.PARENT);
		TestApp.type(add, R.id.pwdINPUT, "000000");
		TestApp.view(add, "登录").performClick();
		assertEquals("登陆失败", TestApp.waitForToast());
		assertFalse(add.isFinishing());
		assertNull(new DBHelper(main).selectOne("102"));
		assertEquals("YES", new DBHelper(main).selectOne("101").getAsString("status"));
	}

	/**
	 * Two different new passwords are refused with the mismatch toast. Matching ones close the
	 * page, replace the server's hash for member 101, and must have reached the server over https
	 * at the resetPersonal path.
	 */
	@Test
	public void changesThePassword() throws Exception {
		MainActivity main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		final ChangePwdActivity pwd = openFromMore(main, "修改密码");
		TestApp.type(pwd, R.id.old_pwd_edit, TestApp.PASSWORD);
		TestApp.type(pwd, R.id.new_pwd_edit1, "654321");
		TestApp.type(pwd, R.id.new_pwd_edit2, "654320");
		TestApp.view(pwd, "提交").performClick();
		assertEquals("您两次输入密码不一致，请重新输入！！！", TestApp.waitForToast());

		TestApp.type(pwd, R.id.new_pwd_edit1, "654321");
		TestApp.type(pwd, R.id.new_pwd_edit2, "654321");
		TestApp.view(pwd, "提交").performClick();
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return pwd.isFinishing();
			}
		});
		assertEquals(SchoolServer.md5("654321"), SchoolServer.find(server.data.getJSONArray("members"), "memberId", "101").getString("password"));
		assertTrue(server.seen.contains("https POST /rest/personal/v1/resetPersonal"));
	}

	/**
	 * The old password is checked before anything changes: the toast appears, the page stays, and
	 * the server still holds the original hash.
	 */
	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		MainActivity main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		final ChangePwdActivity pwd = openFromMore(main, "修改密码");
		TestApp.type(pwd, R.id.old_pwd_edit, "000000");
		TestApp.type(pwd, R.id.new_pwd_edit1, "654321");
		TestApp.type(pwd, R.id.new_pwd_edit2, "654321");
		TestApp.view(pwd, "提交").performClick();
		assertEquals("原密码错误", TestApp.waitForToast());
		assertFalse(pwd.isFinishing());
		assertEquals(SchoolServer.md5(TestApp.PASSWORD), SchoolServer.find(server.data.getJSONArray("members"), "memberId", "101").getString("password"));
	}

	/**
	 * An empty suggestion is refused by the page. A real one ends up as the only stored
	 * suggestion, tagged with the parent's memberId.
	 */
	@Test
	public void suggestionIsStored() throws Exception {
		MainActivity main = TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		SuggestionActivity suggestion = openFromMore(main, "意见反馈");
		TestApp.view(suggestion, "提交").performClick();
		assertEquals("您未输入任何意见！", TestApp.waitForToast());

		TestApp.type(suggestion, R.id.suggestionEdit, "希望增加午睡记录");
		TestApp.view(suggestion, "提交").performClick();
		assertEquals("感谢您的反馈", TestApp.waitForToast());
		JSONArray stored = server.data.getJSONArray("suggestions");
		assertEquals(1, stored.length());
		assertEquals("希望增加午睡记录", stored.getJSONObject(0).getString("suggestContent"));
		assertEquals("102", stored.getJSONObject(0).getString("memberId"));
	}

	/**
	 * The about page must show the version text, and its about-us row must start AboutUsActivity.
	 * The help row opens a three-page guide with one dot per page; after moving to page 2 only
	 * that dot uses the focused drawable, and the back button finishes the guide.
	 */
	@Test
	public void aboutShowsTheVersionAboutUsAndTheGuide() throws Exception {
		MainActivity main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		AboutActivity about = openFromMore(main, "关于");
		assertTrue(TestApp.texts(about).contains("1.0"));
		about.findViewById(R.id.about_us_relative).performClick();
		assertEquals(AboutUsActivity.class.getName(), TestApp.waitForStart(about).getComponent().getClassName());

		about.findViewById(R.id.help_relative).performClick();
		GuideActivity guide = TestApp.open(TestApp.waitForStart(about));
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.container);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		pager.setCurrentItem(2);
		assertEquals(R.drawable.page_indicator_focused, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.page_indicator_unfocused, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		TestApp.view(guide, "返回").performClick();
		assertTrue(guide.isFinishing());
	}

	/**
	 * Only checks that the leave form opens for a parent and shows its type label.
	 */
	@Test
	public void parentsOpenTheLeaveRequest() throws Exception {
		MainActivity main = TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		AskForLeaveActivity leave = openFromMore(main, "请假");
		assertTrue(TestApp.texts(leave).contains("请假类型"));
	}

	// 本机保存过的账号
	private void saveAccount(String userid, String name, String realname, String status) {
		// Inserts one row straight into the local account table. The password is stored as the MD5
		// of TestApp.PASSWORD, the same form the app saves, and status YES or NO marks the current
		// account.
		ContentValues values = new ContentValues();
		values.put("userid", userid);
		values.put("name", name);
		values.put("pwd", SchoolServer.md5(TestApp.PASSWORD));
		values.put("status", status);
		values.put("avatar", "http://www.school-app.example/img/parent.png");
		values.put("realname", realname);
		new DBHelper(RuntimeEnvironment.getApplication()).insert(values);
	}

	// 和首页“更多”一样打开更多页，再点其中一行
	private <T extends Activity> T openFromMore(Activity main, String row) throws Exception {
		// T is inferred from the caller's variable, so a row that starts a different activity
		// fails with a ClassCastException at the assignment.
		MoreActivity more = TestApp.open(new Intent(main, MoreActivity.class));
		TestApp.view(more, row).performClick();
		return TestApp.open(TestApp.waitForStart(more));
	}

	/**
	 * Clicks the account's row with its child index as both position and id, then waits until the
	 * list page finishes as the app does after a switch.
	 */
	private void switchTo(final ChangeAccountActivity change, String account) throws Exception {
		ListView list = (ListView) change.findViewById(R.id.list);
		View item = row(change, account);
		int position = list.indexOfChild(item);
		list.performItemClick(item, position, position);
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return change.isFinishing();
			}
		});
	}

	// 账号列表中某账号的那一行
	private View row(ChangeAccountActivity change, String account) {
		// Only rows the ListView has laid out are searched. An account with no row fails the test
		// through the AssertionError.
		ListView list = (ListView) change.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.account);
			if (account.equals(text.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row for " + account);
	}

	/**
	 * Returns the resource id the marker's background drawable was created from, as recorded by
	 * Robolectric's shadow, so the test can tell the selected icon from the normal one.
	 */
	private int marker(ChangeAccountActivity change, String account) {
		ImageView img = (ImageView) row(change, account).findViewById(R.id.select_account_img);
		return shadowOf(img.getBackground()).getCreatedFromResId();
	}
}
