/*
 * Robolectric tests for parenting articles, home posters, excellent-course pictures and class
 * photo albums, each run after a login against the SchoolServer from TestApp.start(). Screens are
 * opened with plain intents instead of home-screen clicks, and each asynchronous load is awaited
 * with TestApp.waitFor. tab finds a pager fragment by the tag FragmentPagerAdapter gives it,
 * article reads the server's article JSON to check view counts the app raises, and openAlbums goes
 * from the class list to one class's album list. tap builds a real touch gesture for the poster
 * pager, which responds to touch events.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenverix.xiaoshutong.activity.ClassPhotoActivity;
import com.zenverix.xiaoshutong.activity.ClassPhotoDetailActivity;
import com.zenverix.xiaoshutong.activity.ClassPhotoListActiivity;
import com.zenverix.xiaoshutong.activity.ExcellentCourseActivity;
import com.zenverix.xiaoshutong.activity.KinderInforActivity;
import com.zenverix.xiaoshutong.activity.MainActivity;
import com.zenverix.xiaoshutong.activity.ParentingActivity;
import com.zenverix.xiaoshutong.activity.ParentingContentActivity;
import com.zenverix.xiaoshutong.activity.ParentingFragment;
import com.zenverix.xiaoshutong.adapter.HomePagerPosterAdapter;
import com.zenverix.xiaoshutong.widget.PaginationListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class ParentingPhotosTest {
	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
	}

	// 首页的功能格子:不带参数打开
	private <T extends Activity> T openFromHome(MainActivity main, Class<?> screen) throws Exception {
		// No extras, just as the home-screen grid opens them.
		return TestApp.open(new Intent(main, screen));
	}

	// 育儿页面第 position 个标签的 Fragment,等它的列表有数据
	private ParentingFragment tab(final ParentingActivity parenting, final int position) throws Exception {
		// For position 1 the tag is "android:switcher:" plus the pager id plus ":1".
		final String tag = "android:switcher:" + R.id.view_pager + ":" + position;
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				ParentingFragment f = (ParentingFragment) parenting.getSupportFragmentManager().findFragmentByTag(tag);
				// Null until the fragment exists and its list adapter holds at least one article.
				return f != null && f.parentingList.getAdapter() != null && f.parentingList.getAdapter().getCount() > 0;
			}
		});
		return (ParentingFragment) parenting.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private JSONObject article(String id) throws Exception {
		return SchoolServer.find(server.data.getJSONArray("parentingArticles"), "id", id);
	}

	private static void tap(View view) {
		// DOWN and UP share the same down time t and are 50 ms apart at the view's centre, so they
		// form one tap gesture.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void parentingTabsShowPostersAndArticles() throws Exception {
		MainActivity main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		ParentingActivity parenting = openFromHome(main, ParentingActivity.class);
		TestApp.waitForText(parenting, "亲子阅读");
		assertTrue(TestApp.texts(parenting).contains("健康饮食"));

		// 第一个标签:两篇精选做海报(两个点),三篇文章;点海报打开当前那篇
		ParentingFragment first = tab(parenting, 0);
		// The first tab holds three articles.
		assertEquals(3, first.parentingList.getAdapter().getCount());
		final View posters = first.getView().findViewById(R.id.parenting_viewPager);
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return ((ViewPager) posters).getAdapter() != null;
			}
		});
		// Two featured articles make two indicator dots for the poster pager.
		assertEquals(2, ((ViewGroup) first.getView().findViewById(R.id.parenting_viewGroup)).getChildCount());
		tap(posters);
		Intent poster = TestApp.waitForStart(parenting);
		assertEquals(ParentingContentActivity.class.getName(), poster.getComponent().getClassName());
		// The first poster is the one showing, so the tap opens article 401.
		assertEquals("401", poster.getStringExtra("id"));

		// 换到第二个标签,点第一篇文章:标题、浏览次数、日期和正文
		ViewGroup strip = (ViewGroup) parenting.findViewById(R.id.category_strip);
		((ViewGroup) strip.getChildAt(0)).getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) parenting.findViewById(R.id.view_pager)).getCurrentItem());
		ListView list = tab(parenting, 1).parentingList;
		list.performItemClick(list.getChildAt(0), 0, 0);
		ParentingContentActivity content = TestApp.open(TestApp.waitForStart(parenting));
		TestApp.waitForText(content, "睡前共读的好处");
		assertTrue(TestApp.texts(content).contains("浏览次数:32"));
		assertTrue(TestApp.texts(content).contains("2025-03-10 20:00"));
		WebView web = (WebView) content.findViewById(R.id.content_webview);
		// The article body goes into the WebView through loadDataWithBaseURL.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("每天十五分钟的亲子阅读"));
	}

	@Test
	public void readingAnArticleCountsAView() throws Exception {
		MainActivity main = TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		ParentingActivity parenting = openFromHome(main, ParentingActivity.class);
		TestApp.waitForText(parenting, "健康饮食");
		ListView list = tab(parenting, 0).parentingList;
		// The first open expects 13 and the second 14, so each open adds one to article 402's
		// count, both on screen and on the server.
		for (int count = 13; count <= 14; count++) {
			// Row 1 is article 402; the id argument of 0 does not affect which article opens.
			list.performItemClick(list.getChildAt(1), 1, 0);
			ParentingContentActivity content = TestApp.open(TestApp.waitForStart(parenting));
			TestApp.waitForText(content, "孩子挑食怎么办");
			assertTrue(TestApp.texts(content).contains("浏览次数:" + count));
			assertEquals(count, article("402").getInt("viewCount"));
		}
	}

	@Test
	public void articleWithoutNetworkLeavesTheScreenEmpty() throws Exception {
		MainActivity main = TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		// The server stops before the article screen opens, so its request gets no reply; settle
		// runs the pending work and the title never appears.
		server.stop();
		ParentingContentActivity content = TestApp.open(new Intent(main, ParentingContentActivity.class).putExtra("id", "402"));
		TestApp.settle();
		assertFalse(TestApp.texts(content).contains("孩子挑食怎么办"));
	}

	@Test
	public void leavingBeforeTheArticlesArrive() throws Exception {
		TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		ActivityController<ParentingActivity> controller = Robolectric.buildActivity(ParentingActivity.class).setup();
		TestApp.waitForText(controller.get(), "健康饮食");
		// The screen is torn down once the categories are shown, and settle then runs any
		// callbacks still pending; the test passes if none of them throws.
		controller.pause().stop().destroy();
		TestApp.settle();
	}

	@Test
	public void tabsComeBackAfterTheProcessWasKilled() throws Exception {
		TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		ActivityController<ParentingActivity> first = Robolectric.buildActivity(ParentingActivity.class).setup();
		tab(first.get(), 0);
		Bundle saved = new Bundle();
		// Saves the state as the system would before the process is killed.
		first.saveInstanceState(saved);
		// 进程被杀: 分类数组没有了
		ParentingActivity.parentingArray = null;
		ParentingActivity again = Robolectric.buildActivity(ParentingActivity.class).setup(saved).get();
		// Rebuilt from the bundle with parentingArray cleared, the first tab still loads its three
		// articles.
		assertEquals(3, tab(again, 0).parentingList.getAdapter().getCount());
	}

	@Test
	public void posterWithCoverOpensItsPageAndCountsTheView() throws Exception {
		MainActivity main = TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		// 首页的海报行交给 HomePagerPosterAdapter,点海报图片
		JSONArray rows = new JSONArray(server.data.getJSONArray("posters").toString());
		HomePagerPosterAdapter adapter = new HomePagerPosterAdapter(main, rows);
		ViewPager pager = new ViewPager(main);
		for (int i = 0; i < rows.length(); i++) {
			if (!rows.getJSONObject(i).has("posterCover")) {
				continue; // 只有小图的海报不打开页面
			}
			// Builds the page for poster i inside the pager.
			View page = (View) adapter.instantiateItem(pager, i);
			page.findViewById(R.id.img_of_home_page).performClick();
			KinderInforActivity info = TestApp.open(TestApp.waitForStart(main));
			assertTrue(TestApp.texts(info).contains("阳光幼儿园"));
			WebView web = (WebView) info.findViewById(R.id.webview);
			// Poster 0 loads its HTML content; the other covered posters load their image URL.
			if (i == 0) {
				assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("春季班开始报名"));
			} else {
				assertEquals("http://www.school-app.example/img/school.png", shadowOf(web).getLastLoadedUrl());
			}
			final JSONObject poster = server.data.getJSONArray("posters").getJSONObject(i);
			final int seen = rows.getJSONObject(i).getInt("viewCount") + 1;
			// The view count is raised asynchronously on the server, so this polls the server's
			// poster object.
			TestApp.waitFor(new TestApp.Check() {
				public boolean done() {
					return poster.optInt("viewCount") == seen;
				}
			});
		}
	}

	@Test
	public void posterAdapterMadeFromTheRowsTextsOpensThePoster() throws Exception {
		MainActivity main = TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		// The other constructor takes each row as JSON text; here only poster 0.
		String[] texts = { server.data.getJSONArray("posters").getJSONObject(0).toString() };
		View page = (View) new HomePagerPosterAdapter(main, texts).instantiateItem(new ViewPager(main), 0);
		page.findViewById(R.id.img_of_home_page).performClick();
		KinderInforActivity info = TestApp.open(TestApp.waitForStart(main));
		assertTrue(shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("春季班开始报名"));
	}

	@Test
	public void excellentCoursePagesThroughItsPictures() throws Exception {
		MainActivity main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		ExcellentCourseActivity course = openFromHome(main, ExcellentCourseActivity.class);
		final ViewPager pager = (ViewPager) course.findViewById(R.id.change_photo_pager);
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return pager.getAdapter() != null;
			}
		});
		// Three pictures; the jump to the last page below is made without animation.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2, false);
		// 翻到最后一页:留下第二、三页,它们的图片从服务器加载出来
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				for (int i = 0; i < pager.getChildCount(); i++) {
					ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.img_of_home_page);
					if (image.getDrawable() == null) {
						return false;
					}
				}
				// With the default offscreen limit of one page, only pages 2 and 3 stay attached;
				// the wait also needs every remaining picture to have loaded.
				return pager.getChildCount() == 2;
			}
		});
		assertEquals(2, pager.getCurrentItem());
	}

	// 班级相册:点第 index 个班级,打开相册列表并等第一页
	private ClassPhotoListActiivity openAlbums(MainActivity main, int index) throws Exception {
		ClassPhotoActivity classes = openFromHome(main, ClassPhotoActivity.class);
		TestApp.waitForText(classes, "中二班");
		ListView list = (ListView) classes.findViewById(R.id.class_list);
		// Opens the album list for the class at row index.
		list.performItemClick(list.getChildAt(index), index, 0);
		ClassPhotoListActiivity albums = TestApp.open(TestApp.waitForStart(classes));
		final ListView albumList = (ListView) albums.findViewById(R.id.pagination_lv);
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				// Waits only for the first page's adapter, not for a given count.
				return albumList.getAdapter() != null;
			}
		});
		return albums;
	}

	@Test
	public void classPhotosShowTheClassesAlbumsAndPhotos() throws Exception {
		MainActivity main = TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		ClassPhotoListActiivity albums = openAlbums(main, 0);
		assertTrue(TestApp.texts(albums).contains("小一班新年联欢"));
		ListView list = (ListView) albums.findViewById(R.id.pagination_lv);
		// The adapter counts one row more than the albums, so 12 albums give 13.
		assertEquals(12, list.getAdapter().getCount() - 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ClassPhotoDetailActivity detail = TestApp.open(TestApp.waitForStart(albums));
		assertTrue(TestApp.texts(detail).contains("小一班新年联欢"));
		final ViewPager pager = (ViewPager) detail.findViewById(R.id.change_photo_pager);
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return pager.getAdapter() != null;
			}
		});
		assertEquals(3, pager.getAdapter().getCount());
	}

	@Test
	public void albumListLoadsTheNextPageAndThenSaysNoMore() throws Exception {
		MainActivity main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		ClassPhotoListActiivity albums = openAlbums(main, 0);
		final PaginationListView list = (PaginationListView) albums.findViewById(R.id.pagination_lv);
		// 滑到底:第二页的三本相册接在后面
		TestApp.scrollToEnd(list);
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return list.getAdapter().getCount() - 1 == 15;
			}
		});
		assertEquals("701", ((JSONObject) list.getItemAtPosition(14)).getString("id"));
		// Position 11 is the last album of page one and 14 the last of page two.
		assertEquals("704", ((JSONObject) list.getItemAtPosition(11)).getString("id"));
		TestApp.scrollToEnd(list);
		// A second scroll finds no more pages; the toast shows and the count stays at 15 albums
		// plus the extra row.
		assertEquals("没有更多数据", TestApp.waitForToast());
		assertEquals(16, list.getAdapter().getCount());
	}
}
