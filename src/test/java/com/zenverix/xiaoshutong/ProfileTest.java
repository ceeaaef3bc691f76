/*
 * Robolectric tests drive the "me" tab and the screens it opens (avatar, name, phone, address,
 * classes, baby data) against a SchoolServer, and read its JSON data back to check what was saved.
 * Most tests log in through TestApp and open the profile with profile(). They then click a row
 * with clickAndOpen, act on the child screen, and call returnTo so the result reaches the opener
 * before asserting on server.data and on the shown text. Robolectric does not hand a finished
 * screen's result to its parent by itself, and without returnTo the parent never learns of the
 * change. Several tests stop the server or edit server.data first to cover failure and
 * missing-field cases.
 */
package com.zenverix.xiaoshutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenverix.xiaoshutong.activity.MainActivity;
import com.zenverix.xiaoshutong.activity.ProfileActivity;
import com.zenverix.xiaoshutong.activity.personal.ChangePassword;
import com.zenverix.xiaoshutong.adapter.CityAdapter;
import com.zenverix.xiaoshutong.adapter.CountryAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import school.SchoolServer;

/**
 * 我的页面: 个人资料、头像、姓名、手机号码、地址、班级、宝宝资料
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
	/**
	 * A new server from setUp for each test. Tests edit server.data directly before the app loads
	 * it, and stop() it to cut the network.
	 */
	private SchoolServer server;
	/**
	 * Set by profile() or by a test's own login. openBaby, backOnProfile and the address tests
	 * rely on it being the logged-in main screen.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// TestApp.start supplies the server instance, and every later lookup on server.data goes
		// through this field.
		server = TestApp.start();
		// 静态状态在同一进程的测试之间保留: 像新启动的应用一样清空
		Constant.newProvinceName = "";
		Constant.newCityName = "";
	}

	@Test
	public void profileTabShowsPersonalData() throws Exception {
		// The second argument is text the loaded profile must show before the test goes on.
		profile(TestApp.TEACHER, "王老师");
		assertTrue(TestApp.texts(main).contains(TestApp.TEACHER));
		assertTrue(TestApp.texts(main).contains("北京市 北京市"));
		// For a teacher this row is about classes; a parent's same row opens the baby screen
		// instead (see openBaby).
		assertTrue(TestApp.texts(main).contains("班级"));
	}

	@Test
	public void profileActivityAndChangePasswordWorkWhenStarted() throws Exception {
		TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		// Started directly rather than from the tab, so ProfileActivity must load the parent's
		// data itself after login.
		Activity profile = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));
		TestApp.waitForText(profile, "张妈妈");
		assertTrue(TestApp.texts(profile).contains("宝宝"));
		assertTrue(TestApp.texts(profile).contains("北京市 北京市"));

		Activity password = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), ChangePassword.class));
		assertTrue(TestApp.texts(password).contains("修改密码"));
		// The back control is found by its text or content description, not by id.
		clickText(password, "返回");
		assertTrue(password.isFinishing());
	}

	@Test
	public void avatarIsPickedUploadedAndShown() throws Exception {
		profile(TestApp.TEACHER, "王老师");
		// The header screen is expected to start a gallery pick at once, and pickFromGallery
		// answers that intent.
		Activity header = clickAndOpen(main, R.id.headImg_relative);
		byte[] picture = pickFromGallery(header, Color.RED);
		returnTo(main, header);
		// The header screen reports the uploaded path in the "picPath" extra of its result. The
		// member record and the upload store must both agree with it.
		String picPath = shadowOf(header).getResultIntent().getStringExtra("picPath");
		assertEquals(picPath, member("101").getString("iconPhoto"));
		assertUploaded(picPath, picture);
		// Polls until the avatar view holds a bitmap whose centre pixel is the picked colour.
		waitForPicture((ImageView) main.findViewById(R.id.person_img), Color.RED);
	}

	@Test
	public void nameIsChanged() throws Exception {
		profile(TestApp.TEACHER, "王老师");
		Activity name = clickAndOpen(main, R.id.name_relative);
		// A lone space counts as empty. The name is rejected with a toast and the screen stays
		// open for the retry below.
		TestApp.type(name, R.id.nameEditText, " ");
		name.findViewById(R.id.commitName).performClick();
		assertEquals("名字不能为空", TestApp.waitForToast());

		TestApp.type(name, R.id.nameEditText, "王丽");
		name.findViewById(R.id.commitName).performClick();
		// Only now does the screen finish, and returnTo passes its result so the profile row
		// updates.
		returnTo(main, name);
		assertEquals("王丽", member("101").getString("realName"));
		assertEquals("王丽", ((TextView) main.findViewById(R.id.nameEdit)).getText().toString());
	}

	@Test
	public void phoneNoIsChanged() throws Exception {
		profile(TestApp.TEACHER, "王老师");
		Activity phone = clickAndOpen(main, R.id.phoneNo_relative);
		TestApp.type(phone, R.id.newPhoneNoEdit, "13900000001");
		phone.findViewById(R.id.commitPhoneNoTxt).performClick();
		returnTo(main, phone);
		assertEquals("13900000001", member("101").getString("mobile"));
		assertEquals("13900000001", ((TextView) main.findViewById(R.id.phoneNoEdit)).getText().toString());
	}

	@Test
	public void refusedPhoneNoIsNotSaved() throws Exception {
		profile(TestApp.TEACHER, "王老师");
		Activity phone = clickAndOpen(main, R.id.phoneNo_relative);
		// Ten digits, one short of a mobile number, fails the local format check.
		TestApp.type(phone, R.id.newPhoneNoEdit, "1380000000");
		phone.findViewById(R.id.commitPhoneNoTxt).performClick();
		assertEquals("手机格式不对", TestApp.waitForToast());
		// 别人的号码: 服务器拒绝
		TestApp.type(phone, R.id.newPhoneNoEdit, TestApp.PARENT);
		phone.findViewById(R.id.commitPhoneNoTxt).performClick();
		assertEquals("该号码已被使用", TestApp.waitForToast());
		// A refused number keeps the screen open and leaves the member's stored mobile unchanged.
		assertFalse(phone.isFinishing());
		assertEquals(TestApp.TEACHER, member("101").getString("mobile"));
	}

	@Test
	public void addressIsChosenDownToTheDistrict() throws Exception {
		profile(TestApp.TEACHER, "王老师");
		Activity address = clickAndOpen(main, R.id.address_relative);
		// Each choice starts the next level's screen, which chooseAndOpen returns.
		Activity city = chooseAndOpen(address, "浙江省");
		Activity district = chooseAndOpen(city, "杭州市");
		choose(district, "西湖区");
		// Choosing the district finishes the whole chain: the district, city and province screens.
		waitForFinish(district);
		assertTrue(city.isFinishing());
		assertTrue(address.isFinishing());
		// memberAreas maps member 101 to the id of the last level chosen.
		assertEquals("330106", server.data.getJSONObject("memberAreas").getString("101"));
		// The profile shows the new "province city" only after it is paused and resumed.
		backOnProfile();
		assertTrue(TestApp.texts(main).contains("浙江省 杭州市"));
	}

	@Test
	public void addressChainEndsOnTheProfile() throws Exception {
		// 没有区县的城市: 选了城市就保存
		profile(TestApp.TEACHER, "王老师");
		Activity address = clickAndOpen(main, R.id.address_relative);
		Activity city = chooseAndOpen(address, "广东省");
		// choose, not chooseAndOpen: a city without districts starts no further screen.
		choose(city, "东莞市");
		waitForFinish(city);
		assertTrue(address.isFinishing());
		assertEquals("441900", server.data.getJSONObject("memberAreas").getString("101"));
		backOnProfile();
		assertTrue(TestApp.texts(main).contains("广东省 东莞市"));
	}

	// 重用的一行遇到没有名字的城市、区县: 仍是这一行, 不留上一项的名字
	@Test
	public void recycledAddressRowOfAnEntryWithoutNameIsBlank() throws Exception {
		// The second entry has no name key, and both adapters are fed the same array.
		JSONArray areas = new JSONArray("[{id:'330100',name:'杭州市',citys:[]},{id:'330200',citys:[]}]");
		CityAdapter cities = new CityAdapter(RuntimeEnvironment.getApplication());
		cities.setData(areas);
		CountryAdapter counties = new CountryAdapter(RuntimeEnvironment.getApplication());
		counties.setData(areas);
		for (BaseAdapter adapter : new BaseAdapter[] { cities, counties }) {
			View row = adapter.getView(0, null, null);
			// Passing the first row as convertView must return it unchanged, so any stale name
			// would still be in it here.
			assertSame(row, adapter.getView(1, row, null));
			assertEquals("", ((TextView) row.findViewById(R.id.provinceName)).getText().toString());
		}
	}

	@Test
	public void teacherSeesTheClasses() throws Exception {
		profile(TestApp.TEACHER, "王老师");
		// For a teacher this row opens the class list; openBaby uses the same row for a parent.
		Activity classes = clickAndOpen(main, R.id.updateClassOrBaby);
		TestApp.waitForText(classes, "小一班");
		assertTrue(TestApp.texts(classes).contains("中二班"));
	}

	@Test
	public void babyIsShownAndSwitched() throws Exception {
		Activity baby = openBaby();
		assertTrue(TestApp.texts(baby).containsAll(Arrays.asList("男", "2020-03-15", "妈妈")));
		((Spinner) baby.findViewById(R.id.chooseBabySpinner)).setSelection(1);
		TestApp.waitForText(baby, "2019-06-01");
		assertTrue(TestApp.texts(baby).containsAll(Arrays.asList("张小红", "女")));
	}

	@Test
	public void babySexBirthdayAndIdentityAreChanged() throws Exception {
		Activity baby = openBaby();

		Activity sex = clickAndOpen(baby, R.id.sex_relative);
		// Each edit screen saves on its own action and finishes, and returnTo then refreshes the
		// baby screen.
		sex.findViewById(R.id.female).performClick();
		returnTo(baby, sex);

		Activity birthday = clickAndOpen(baby, R.id.birthday_relative);
		((DatePicker) birthday.findViewById(R.id.dpResult)).updateDate(2020, 4, 20);
		clickText(birthday, "确定");
		returnTo(baby, birthday);

		Activity myself = clickAndOpen(baby, R.id.self_relative);
		// The identity screen shows its choices in an AlertDialog once they arrive, so the test
		// waits for it.
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = dialog.getListView();
		// Item 3 is clicked through the list so the dialog records the choice. The checks below
		// expect it stored as grandmother and shown as 奶奶.
		choices.performItemClick(choices.getAdapter().getView(3, null, choices), 3, 3);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		returnTo(baby, myself);

		// Student 201 is the first child. The server stores gender, birthday and guardian type as
		// English words.
		JSONObject student = SchoolServer.find(server.data.getJSONArray("students"), "studentId", "201");
		assertEquals("female", student.getString("gender"));
		assertEquals("2020-05-20", student.getString("birthday"));
		assertEquals("grandmother", SchoolServer.find(server.data.getJSONArray("guardians"), "studentId", "201").getString("type"));
		assertTrue(TestApp.texts(baby).containsAll(Arrays.asList("女", "2020-05-20", "奶奶")));
	}

	@Test
	public void babyNameAndAvatarAreChanged() throws Exception {
		Activity baby = openBaby();

		Activity name = clickAndOpen(baby, R.id.name_relative);
		// The name screen starts prefilled with the current child's name.
		assertEquals("张小明", ((TextView) name.findViewById(R.id.nameEditText)).getText().toString());
		TestApp.type(name, R.id.nameEditText, "张明明");
		name.findViewById(R.id.commitName).performClick();
		returnTo(baby, name);
		TestApp.waitForText(baby, "张明明");

		Activity header = clickAndOpen(baby, R.id.headImg_relative);
		// The header screen gets the child's id, so the picture goes to the student and not the
		// member.
		assertEquals("201", header.getIntent().getStringExtra("studentId"));
		byte[] picture = pickFromGallery(header, Color.BLUE);
		returnTo(baby, header);
		String picPath = shadowOf(header).getResultIntent().getStringExtra("picPath");
		JSONObject student = SchoolServer.find(server.data.getJSONArray("students"), "studentId", "201");
		assertEquals("张明明", student.getString("studentName"));
		assertEquals(picPath, student.getString("iconPhoto"));
		assertUploaded(picPath, picture);
		waitForPicture((ImageView) baby.findViewById(R.id.baby_img), Color.BLUE);
	}

	@Test
	public void babyChosenAfterAnEditIsShownWithOnlyItsOwnData() throws Exception {
		// 张小红没有生日、头像和身份
		JSONObject red = SchoolServer.find(server.data.getJSONArray("students"), "studentId", "202");
		// Removing the fields before openBaby means the app loads the second child without them.
		red.remove("birthday");
		red.remove("iconPhoto");
		// Index 1 in guardians is the record dropped so the second child has no identity.
		server.data.getJSONArray("guardians").remove(1);
		final Activity baby = openBaby();
		// An edit comes first, so the switch below happens after the baby data has been fetched
		// again.
		Activity sex = clickAndOpen(baby, R.id.sex_relative);
		sex.findViewById(R.id.female).performClick();
		returnTo(baby, sex);

		Spinner spinner = (Spinner) baby.findViewById(R.id.chooseBabySpinner);
		spinner.setSelection(1);
		// 改过资料后重新获取, 仍是选中的张小红
		TestApp.waitForText(baby, "张小红");
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return !TestApp.texts(baby).contains("张小明");
			}
		});
		// The fetch after the edit must not reset the spinner to the first child.
		assertEquals(1, spinner.getSelectedItemPosition());
		// The first child's birthday and identity must not stay on screen for a child who lacks
		// them.
		assertFalse(TestApp.texts(baby).contains("2020-03-15"));
		assertFalse(TestApp.texts(baby).contains("妈妈"));
		ImageView picture = (ImageView) baby.findViewById(R.id.baby_img);
		// With no iconPhoto the default portrait shows, not the first child's picture.
		assertEquals(R.drawable.head_portrait, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void preselectedIdentityIsSavedOnConfirm() throws Exception {
		Activity baby = openBaby();
		Activity myself = clickAndOpen(baby, R.id.self_relative);
		// Confirms without choosing. The list opens with an item already checked, and it is saved
		// as father.
		confirmIdentity();
		returnTo(baby, myself);
		assertEquals("father", server.data.getJSONArray("guardians").getJSONObject(0).getString("type"));
		assertTrue(TestApp.texts(baby).contains("爸爸"));
	}

	@Test
	public void profileWithoutAPictureKeepsTheDefaultPortrait() throws Exception {
		// JSONObject.NULL makes the server send an explicit null instead of leaving the field out.
		member("101").put("iconPhoto", JSONObject.NULL);
		profile(TestApp.TEACHER, "王老师");
		TestApp.settle();
		// A null picture must not produce an error toast.
		assertEquals(0, ShadowToast.shownToastCount());
		ImageView picture = (ImageView) main.findViewById(R.id.person_img);
		assertEquals(R.drawable.head_portrait, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void leavingBeforeTheProfileFailsToLoad() throws Exception {
		main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		// Stopped after login, so only the profile request fails.
		server.stop();
		main.findViewById(R.id.btn_profile).performClick();
		// Runs the fragment transaction now, so the profile request starts before the sleep.
		main.getSupportFragmentManager().executePendingTransactions();
		// 请求失败的结果还在主线程的队列里时离开页面
		Thread.sleep(2000);
		// Destroyed directly. The idle then delivers the queued failure to a destroyed screen, and
		// no toast may appear.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(main);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void withoutNetworkTheChoiceScreensStayOpen() throws Exception {
		Activity baby = openBaby();
		Activity myself = clickAndOpen(baby, R.id.self_relative);
		// The address chain is opened on main while the baby screens stay open; every request so
		// far succeeds.
		Activity address = clickAndOpen(main, R.id.address_relative);
		Activity district = chooseAndOpen(chooseAndOpen(address, "浙江省"), "杭州市");
		// address is still open because no chain has been completed, so a second province can be
		// chosen from it.
		Activity city = chooseAndOpen(address, "广东省");
		// From here every save and fetch fails.
		server.stop();
		confirmIdentity();
		choose(district, "西湖区");
		choose(city, "东莞市");
		// 身份的种类也取不到
		Activity types = clickAndOpen(baby, R.id.self_relative);
		TestApp.settle();
		// No failed save or fetch may close its screen.
		for (Activity screen : new Activity[] { myself, district, city, address, types }) {
			assertFalse(screen.isFinishing());
		}
	}

	// ---- helpers ----

	// 登录, 打开"我", 等资料显示
	private void profile(String mobile, String text) throws Exception {
		// Sets main for the rest of the test.
		main = TestApp.login(mobile, TestApp.PASSWORD);
		main.findViewById(R.id.btn_profile).performClick();
		// Waits for text only the loaded profile shows, so later steps see server data.
		TestApp.waitForText(main, text);
	}

	private JSONObject member(String memberId) throws Exception {
		// SchoolServer.find picks the record with this key value out of one of server.data's
		// arrays. It runs anew on each call, so it reflects the data at that moment.
		return SchoolServer.find(server.data.getJSONArray("members"), "memberId", memberId);
	}

	// 点击一行, 打开它启动的页面
	// 家长从"我的"打开宝宝资料, 等第一个孩子显示出来
	private Activity openBaby() throws Exception {
		// The parent account has two children, and the first is shown when the screen opens.
		profile(TestApp.PARENT, "张妈妈");
		Activity baby = clickAndOpen(main, R.id.updateClassOrBaby);
		TestApp.waitForText(baby, "张小明");
		return baby;
	}

	private <T extends Activity> T clickAndOpen(Activity from, int id) throws Exception {
		// The intent the click started is taken from the clicked screen and built into a new
		// activity. T is inferred from the caller and not checked.
		from.findViewById(id).performClick();
		return TestApp.open(TestApp.waitForStart(from));
	}

	// 在列表中点击一项
	private void choose(final Activity activity, final String text) throws Exception {
		// The province, city and district screens all use these ids for their list and row text.
		final ListView list = (ListView) activity.findViewById(R.id.provinceList);
		TestApp.waitForText(activity, text);
		// Only laid-out children are searched, and i is passed as the position, so the wanted row
		// must be visible.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text.equals(((TextView) list.getChildAt(i).findViewById(R.id.provinceName)).getText().toString())) {
				list.performItemClick(list.getChildAt(i), i, 0);
				return;
			}
		}
		// The test fails if no visible row matches.
		throw new AssertionError("no " + text);
	}

	private <T extends Activity> T chooseAndOpen(Activity activity, String text) throws Exception {
		choose(activity, text);
		// Waits for the screen the choice started and builds it.
		return TestApp.open(TestApp.waitForStart(activity));
	}

	// 点击显示这段文字(或说明)的视图
	private void clickText(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertTrue("no " + text, view != null);
		view.performClick();
	}

	private View find(View view, String text) {
		// A view matches by content description, or by its text if it is a TextView. The search is
		// depth-first and the first match wins.
		if (text.equals(String.valueOf(view.getContentDescription()))
				|| view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		// null when nothing in the subtree matches; clickText turns that into a failed assertion.
		return null;
	}

	private void waitForFinish(final Activity activity) throws Exception {
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return activity.isFinishing();
			}
		});
	}

	// 等页面结束, 把它的结果交给打开它的页面
	private void returnTo(Activity parent, Activity child) throws Exception {
		waitForFinish(child);
		// Robolectric does not deliver activity results itself, so this passes the child's code
		// and intent to the parent's onActivityResult.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		// Lets the parent's result handling, and any work it posts, run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 等身份对话框出来, 不点选直接确定
	private void confirmIdentity() throws Exception {
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	// 其他页面都关闭后回到我的页面
	private void backOnProfile() throws Exception {
		// Pausing then resuming runs the profile's resume handling after the child screens have
		// closed.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 相册的回答: 一张纯色的图片
	private byte[] pickFromGallery(Activity header, int color) throws Exception {
		// Takes the intent the header screen started, which must be a gallery pick.
		Intent gallery = shadowOf(header).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// A 16×16 single-colour bitmap. PNG keeps the colour exact, so waitForPicture can compare
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// The colour value in the URI gives each picked picture its own address.
		Uri uri = Uri.parse("content://media/external/images/media/" + color);
		// The content resolver returns these bytes when the app opens the URI.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(uri, new ByteArrayInputStream(out.toByteArray()));
		shadowOf(header).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		// The same bytes as registered, to compare with what the server stored.
		return out.toByteArray();
	}

	// 服务器存下了这张图片, 并在picPath上提供它
	private void assertUploaded(String picPath, byte[] picture) throws Exception {
		// The upload is keyed by the last path segment: for "a/b/c.png" the key is "c.png". A path
		// without '/' is used whole.
		String name = picPath.substring(picPath.lastIndexOf('/') + 1);
		// The server keeps uploads Base64-encoded.
		assertEquals(Base64.getEncoder().encodeToString(picture), server.data.getJSONObject("uploads").getString(name));
	}

	// 等头像显示出这个颜色的图片
	private void waitForPicture(final ImageView view, final int color) throws Exception {
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				// A drawable that is not a bitmap cannot be the picked picture yet. A bitmap of
				// another colour also keeps the wait going.
				if (!(view.getDrawable() instanceof BitmapDrawable)) {
					return false;
				}
				Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
				// The centre pixel is enough because the test picture is one colour.
				return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == color;
			}
		});
	}
}
