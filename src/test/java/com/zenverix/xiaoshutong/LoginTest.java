/*
 * Robolectric tests that drive the login, password-recovery and start screens against the
 * SchoolServer returned by TestApp.start() before each test. Each test checks three kinds of
 * result: the intents and activities the app starts, what the app wrote to the "loginResult"
 * preferences and local tables, and the server's request log (seen) and JSON data. The helpers are
 * used as a pair: findWithCode goes from the login screen to the find-password screen and waits
 * for the teacher's code, then resetWith carries that screen on to the reset screen and submits
 * 888888. The last test runs with DeviceInfosUtil as the application and checks the device id and
 * location listeners.
 */
package com.zenverix.xiaoshutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zenverix.xiaoshutong.activity.FindPwdActivity;
import com.zenverix.xiaoshutong.activity.LoginActivity;
import com.zenverix.xiaoshutong.activity.MainActivity;
import com.zenverix.xiaoshutong.activity.ResetPwdActivity;
import com.zenverix.xiaoshutong.db.FriendsDao;
import com.zenverix.xiaoshutong.db.user.DBHelper;
import com.zenverix.xiaoshutong.domain.User;
import com.zenverix.xiaoshutong.utils.DeviceInfosUtil;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Assigned in setUp before every test; tests read its data and seen fields, and some stop it
	 * so requests get no reply.
	 */
	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
	}

	/**
	 * Mode 0 is MODE_PRIVATE; the tests read memberType, realName, loginMd5Pwd and studentInfos
	 * from this file after a login.
	 */
	private SharedPreferences loginResult() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("loginResult", 0);
	}

	@Test
	public void teacherLogsInAndContactsAreSaved() throws Exception {
		MainActivity main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		assertEquals(TestApp.TEACHER, main.getIntent().getStringExtra("username"));
		// The pwd extra passed to MainActivity must equal SchoolServer.md5 of the typed password,
		// not the plain text.
		assertEquals(SchoolServer.md5(TestApp.PASSWORD), main.getIntent().getStringExtra("pwd"));
		assertEquals("teacher", loginResult().getString("memberType", null));
		assertEquals("王老师", loginResult().getString("realName", null));
		// 密码只以md5留在本机, 登录走https
		assertEquals(SchoolServer.md5(TestApp.PASSWORD), loginResult().getString("loginMd5Pwd", null));
		// The local user row for member 101 also keeps only the MD5 form.
		assertEquals(SchoolServer.md5(TestApp.PASSWORD), new DBHelper(main).selectOne("101").getAsString("pwd"));
		assertTrue(server.seen.contains("https POST /rest/v1/login"));
		assertTrue(server.seen.contains("https GET /rest/friends/v1/list/101"));
		Map<String, User> saved = new FriendsDao(main).getContactList();
		// The contacts stored by FriendsDao and those held by LauncherApplication must have the
		// same keys, so the fetched friend list reached both.
		assertEquals(saved.keySet(), LauncherApplication.getInstance().getContactList().keySet());
		assertEquals("13800000002", saved.get("102").getUsername());
		assertEquals("张妈妈", saved.get("102").getNick());
		assertTrue(TestApp.texts(main).contains("通讯录"));
	}

	@Test
	public void parentLogsIn() throws Exception {
		TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		assertEquals("patriarch", loginResult().getString("memberType", null));
		// With the "[]" default the length would be 0, so 2 shows that two student entries were
		// saved for the parent.
		assertEquals(2, new org.json.JSONArray(loginResult().getString("studentInfos", "[]")).length());
	}

	@Test
	public void refusedLoginsStayOnTheLoginScreen() throws Exception {
		// With no saved login the first screen is LoginActivity, hence the cast.
		LoginActivity login = (LoginActivity) AppStart.launch();
		TestApp.type(login, R.id.username, TestApp.TEACHER);
		TestApp.type(login, R.id.password, "654321");
		login.findViewById(R.id.login).performClick();
		assertEquals("密码错误", TestApp.waitForToast());

		// The password field still holds 654321, so the empty username is the only cause left for
		// this message.
		TestApp.type(login, R.id.username, "");
		login.findViewById(R.id.login).performClick();
		assertEquals("用户名不能为空", TestApp.waitForToast());

		// Ten digits together with the correct password, so only the phone format can be refused
		// here.
		TestApp.type(login, R.id.username, "1380000000");
		TestApp.type(login, R.id.password, TestApp.PASSWORD);
		login.findViewById(R.id.login).performClick();
		assertEquals("手机格式不对", TestApp.waitForToast());
		// None of the three refused attempts started another screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordIsReset() throws Exception {
		FindPwdActivity find = findWithCode();
		// 验证码由服务器核对: 错的码不能重置
		ResetPwdActivity wrong = resetWith(find, "1234567");
		assertEquals("验证码错误", TestApp.waitForToast());
		assertFalse(wrong.isFinishing());
		// The server's stored password for member 101 is still the MD5 of the old password.
		assertEquals(SchoolServer.md5(TestApp.PASSWORD), SchoolServer.find(server.data.getJSONArray("members"), "memberId", "101").getString("password"));

		// Uses the exact code the server stored for the teacher's phone, so this reset must
		// succeed.
		ResetPwdActivity reset = resetWith(find, server.data.getJSONObject("vcodes").getJSONObject(TestApp.TEACHER).getString("validateCode"));
		assertEquals("密码修改成功", TestApp.waitForToast());
		assertTrue(server.seen.contains("https GET /rest/v1/requestVCode/" + TestApp.TEACHER));
		assertTrue(server.seen.contains("https POST /rest/v1/resetPassword"));
		// After success the reset screen starts LoginActivity.
		Intent back = TestApp.waitForStart(reset);
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());

		LoginActivity again = TestApp.open(back);
		TestApp.type(again, R.id.username, TestApp.TEACHER);
		TestApp.type(again, R.id.password, TestApp.PASSWORD);
		again.findViewById(R.id.login).performClick();
		// The old password is now refused, and the login with 888888 below reaches MainActivity,
		// so the server kept the new password.
		assertEquals("密码错误", TestApp.waitForToast());
		TestApp.login(TestApp.TEACHER, "888888");
	}

	@Test
	public void requestsWithoutAReplySaySo() throws Exception {
		FindPwdActivity find = findWithCode();
		// From here every request gets no reply, and each screen shows its own failure toast,
		// including on a repeated click of ok.
		server.stop();
		find.findViewById(R.id.get_identify_code).performClick();
		assertEquals("获取验证码失败", TestApp.waitForToast());
		ResetPwdActivity reset = resetWith(find, "123456");
		assertEquals("修改失败", TestApp.waitForToast());
		reset.findViewById(R.id.ok).performClick();
		assertEquals("修改失败", TestApp.waitForToast());
	}

	// 从登录页进入找回密码, 取到验证码
	private FindPwdActivity findWithCode() throws Exception {
		LoginActivity login = (LoginActivity) AppStart.launch();
		login.findViewById(R.id.forget_pwd).performClick();
		FindPwdActivity find = TestApp.open(TestApp.waitForStart(login));
		TestApp.type(find, R.id.phone_num, TestApp.TEACHER);
		find.findViewById(R.id.get_identify_code).performClick();
		final JSONObject vcodes = server.data.getJSONObject("vcodes");
		// The code request is asynchronous; polling until vcodes has the teacher's key means the
		// server has stored a code.
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return vcodes.has(TestApp.TEACHER);
			}
		});
		return find;
	}

	// 填入验证码, 下一步, 在重置密码页两次输入888888并提交
	private ResetPwdActivity resetWith(final FindPwdActivity find, String code) throws Exception {
		TestApp.type(find, R.id.identify_code, code);
		// next is clicked on each poll until a start is recorded; peekNextStartedActivity leaves
		// the intent queued for getNextStartedActivity below.
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				find.findViewById(R.id.next).performClick();
				return shadowOf(find).peekNextStartedActivity() != null;
			}
		});
		ResetPwdActivity reset = TestApp.open(shadowOf(find).getNextStartedActivity());
		TestApp.type(reset, R.id.new_pwd, "888888");
		TestApp.type(reset, R.id.confirm_pwd, "888888");
		reset.findViewById(R.id.ok).performClick();
		return reset;
	}

	@Test
	public void startingAgainAfterLoginOpensTheMainScreen() throws Exception {
		TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		// After a saved parent login, launching again goes straight to MainActivity and the start
		// screen finishes itself.
		Activity start = AppStart.launch();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	// 设备信息: 第一次就生成并保存设备号; 没有可用的位置提供者时不请求位置, 有的话收到一次位置后停止
	@Test
	@Config(application = DeviceInfosUtil.class)
	public void deviceIdIsMadeAndLocationIsAskedUntilItComes() throws Exception {
		DeviceInfosUtil device = DeviceInfosUtil.getInstance();
		// Points s_instance at a LoginActivity that Robolectric has built but not created, before
		// getUDID and getLocation run.
		DeviceInfosUtil.s_instance = Robolectric.buildActivity(LoginActivity.class).get();
		String id = device.getUDID();
		assertNotNull(id);
		// The new id is kept in gank_device_id.xml under gank_device_id.
		assertEquals(id, device.getSharedPreferences("gank_device_id.xml", 0).getString("gank_device_id", null));

		LocationManager manager = (LocationManager) device.getSystemService(Context.LOCATION_SERVICE);
		// Every provider is turned off before the first two calls.
		for (String provider : manager.getAllProviders()) {
			shadowOf(manager).setProviderEnabled(provider, false);
		}
		device.getLocation();
		new SaveDataToSharePrefernce(device).getLocation();
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		device.getLocation();
		new SaveDataToSharePrefernce(device).getLocation();
		// Four calls in total leave exactly two listeners, one for each of the two callers once
		// the network provider is on.
		assertEquals(2, shadowOf(manager).getLocationUpdateListeners().size());
		shadowOf(manager).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
		shadowOf(Looper.getMainLooper()).idle();
		// One simulated network fix, delivered by draining the main looper, removes both
		// listeners.
		assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
	}
}
