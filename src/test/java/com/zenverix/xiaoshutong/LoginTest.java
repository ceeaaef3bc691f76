package com.zenverix.xiaoshutong;

import static org.junit.Assert.assertEquals;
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
	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
	}

	private SharedPreferences loginResult() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("loginResult", 0);
	}

	@Test
	public void teacherLogsInAndContactsAreSaved() throws Exception {
		MainActivity main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		assertEquals(TestApp.TEACHER, main.getIntent().getStringExtra("username"));
		assertEquals(SchoolServer.md5(TestApp.PASSWORD), main.getIntent().getStringExtra("pwd"));
		assertEquals("teacher", loginResult().getString("memberType", null));
		assertEquals("王老师", loginResult().getString("realName", null));
		Map<String, User> saved = new FriendsDao(main).getContactList();
		assertEquals(saved.keySet(), LauncherApplication.getInstance().getContactList().keySet());
		assertEquals("13800000002", saved.get("102").getUsername());
		assertEquals("张妈妈", saved.get("102").getNick());
		assertTrue(TestApp.texts(main).contains("通讯录"));
	}

	@Test
	public void parentLogsIn() throws Exception {
		TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		assertEquals("patriarch", loginResult().getString("memberType", null));
		assertEquals(2, new org.json.JSONArray(loginResult().getString("studentInfos", "[]")).length());
	}

	@Test
	public void refusedLoginsStayOnTheLoginScreen() throws Exception {
		LoginActivity login = (LoginActivity) AppStart.launch();
		TestApp.type(login, R.id.username, TestApp.TEACHER);
		TestApp.type(login, R.id.password, "654321");
		login.findViewById(R.id.login).performClick();
		assertEquals("密码错误", TestApp.waitForToast());

		TestApp.type(login, R.id.username, "");
		login.findViewById(R.id.login).performClick();
		assertEquals("用户名不能为空", TestApp.waitForToast());

		TestApp.type(login, R.id.username, "1380000000");
		TestApp.type(login, R.id.password, TestApp.PASSWORD);
		login.findViewById(R.id.login).performClick();
		assertEquals("手机格式不对", TestApp.waitForToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordIsReset() throws Exception {
		LoginActivity login = (LoginActivity) AppStart.launch();
		login.findViewById(R.id.forget_pwd).performClick();
		final FindPwdActivity find = TestApp.open(TestApp.waitForStart(login));
		TestApp.type(find, R.id.phone_num, TestApp.TEACHER);
		find.findViewById(R.id.get_identify_code).performClick();
		final JSONObject vcodes = server.data.getJSONObject("vcodes");
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return vcodes.has(TestApp.TEACHER);
			}
		});
		TestApp.type(find, R.id.identify_code, vcodes.getJSONObject(TestApp.TEACHER).getString("validateCode"));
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
		assertEquals("密码修改成功", TestApp.waitForToast());
		Intent back = TestApp.waitForStart(reset);
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());

		LoginActivity again = TestApp.open(back);
		TestApp.type(again, R.id.username, TestApp.TEACHER);
		TestApp.type(again, R.id.password, TestApp.PASSWORD);
		again.findViewById(R.id.login).performClick();
		assertEquals("密码错误", TestApp.waitForToast());
		TestApp.login(TestApp.TEACHER, "888888");
	}

	@Test
	public void startingAgainAfterLoginOpensTheMainScreen() throws Exception {
		TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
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
		DeviceInfosUtil.s_instance = Robolectric.buildActivity(LoginActivity.class).get();
		String id = device.getUDID();
		assertNotNull(id);
		assertEquals(id, device.getSharedPreferences("gank_device_id.xml", 0).getString("gank_device_id", null));

		LocationManager manager = (LocationManager) device.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getAllProviders()) {
			shadowOf(manager).setProviderEnabled(provider, false);
		}
		device.getLocation();
		new SaveDataToSharePrefernce(device).getLocation();
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		device.getLocation();
		new SaveDataToSharePrefernce(device).getLocation();
		assertEquals(2, shadowOf(manager).getLocationUpdateListeners().size());
		shadowOf(manager).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
	}
}
