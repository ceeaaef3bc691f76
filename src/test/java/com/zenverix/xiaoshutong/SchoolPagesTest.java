/*
 * Robolectric tests for the screens behind the home page's buttons: school introduction, news,
 * announcements and photo albums, checked against the SchoolServer's JSON data. Each test logs in,
 * opens a screen with TestApp.open and waits for server text to show. It then clicks rows or
 * scrolls, and follows the started intent into the detail screen. Paging tests scroll a list to
 * its end and count adapter rows minus footers until the next page arrives, then expect the
 * no-more-data toast. Other tests stop the server or destroy a screen mid-load, to check that
 * screens stay open and late answers cause no crash. findText, clickRow and webData find views by
 * text, click list rows and return the HTML given to a WebView.
 */
package com.zenverix.xiaoshutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenverix.xiaoshutong.activity.MainActivity;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.AnnouncementDetailActivity;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.IntroduceOfSchoolActivity;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.NewsContentActivity;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.SchoolAnnouncementActivity;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.SchoolNewsActivity;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.SchoolPhotoActivity;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.SchoolPhotoDetailActivity;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.SchoolPhotoListActivity;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.SchoolPhotoSigleLineActivity;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.SchoolPhotoSigleLineDetail;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.SchoolSituationActivity;
import com.zenverix.xiaoshutong.task.SchoolNewsTask;
import com.zenverix.xiaoshutong.widget.PaginationListView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class SchoolPagesTest {
	/**
	 * A new server from setUp for each test. Tests read expected text from server.data and stop()
	 * it to cut the network.
	 */
	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
	}

	// 主页上的按钮打开这些页面:startActivityForResult,没有参数
	private <T extends Activity> T openFromHome(String mobile, Class<T> screen) throws Exception {
		// Logging in first provides the session and a context for the intent.
		MainActivity main = TestApp.login(mobile, TestApp.PASSWORD);
		return TestApp.open(new Intent(main, screen));
	}

	@Test
	public void introductionOpensEachEntry() throws Exception {
		final IntroduceOfSchoolActivity intro = openFromHome(TestApp.TEACHER, IntroduceOfSchoolActivity.class);
		assertTrue(TestApp.texts(intro).contains("阳光幼儿园"));
		JSONObject info = server.data.getJSONObject("schoolInfo");
		String[][] entries = { { "school_core_relative", "校徽", info.getString("schoolBadge") },
				{ "school_idea_relative", "校训", info.getString("schoolMotto") },
				{ "school_purpose_relative", "校歌", info.getString("schoolSong") },
				{ "situation_relative", "学校概况", server.data.getJSONObject("school").getString("introduction") } };
		for (String[] entry : entries) {
			// Ids are looked up by resource name. An unknown name gives 0, and the click below
			// then fails.
			final int id = intro.getResources().getIdentifier(entry[0], "id", intro.getPackageName());
			final Intent[] started = new Intent[1];
			// 学校信息到达之前点开的内容为空
			TestApp.waitFor(new TestApp.Check() {
				public boolean done() {
					// The click and the check repeat together. Each click starts a new intent, and
					// only one made after the school info arrived carries non-empty data.
					intro.findViewById(id).performClick();
					started[0] = shadowOf(intro).getNextStartedActivity();
					return started[0].getStringExtra("data").length() > 0;
				}
			});
			SchoolSituationActivity situation = TestApp.open(started[0]);
			assertTrue(TestApp.texts(situation).contains(entry[1]));
			// The entry text is the screen's title, and the server's value must be in the HTML
			// given to the WebView.
			assertTrue(webData(situation, R.id.webviewInSchoolInfo).contains(entry[2]));
		}
	}

	@Test
	public void newsTabsListEachCategoryAndOpenTheArticle() throws Exception {
		SchoolNewsActivity news = openFromHome(TestApp.PARENT, SchoolNewsActivity.class);
		TestApp.waitForText(news, "秋季开学典礼顺利举行");
		// Clicking the second tab label moves the pager to item 1.
		findText(news.getWindow().getDecorView(), "育儿资讯").performClick();
		assertEquals(1, ((ViewPager) news.findViewById(R.id.view_pager)).getCurrentItem());
		TestApp.waitForText(news, "如何培养孩子的阅读习惯");
		// The row is clicked through its list, so the list's item-click handler starts the
		// article.
		clickRow(findText(news.getWindow().getDecorView(), "如何培养孩子的阅读习惯"));

		NewsContentActivity content = TestApp.open(TestApp.waitForStart(news));
		TestApp.waitForText(content, "如何培养孩子的阅读习惯");
		// The server counts this first opening, so the count reads 1.
		assertTrue(TestApp.texts(content).contains("浏览次数:1"));
		assertTrue(webData(content, R.id.content_webview).contains("睡前和孩子一起读十分钟绘本"));
	}

	// 取新闻类型的任务: 取到之后告诉调用者
	@Test
	public void newsTaskTellsWhenTheCategoriesAreLoaded() throws Exception {
		final List<String> steps = new ArrayList<String>();
		// The task is given the logged-in main screen as its context.
		new SchoolNewsTask(TestApp.login(TestApp.PARENT, TestApp.PASSWORD), new SchoolNewsTask.ShowSchoolNewsCallback() {
			public void beforeGetNewsType() {
				steps.add("before");
			}

			public void afterGetNewsType() {
				steps.add("after");
			}

			public void beforeGetNewsSummry() {
				steps.add("beforeSummary");
			}

			public void afterGetNewsSummry() {
				steps.add("afterSummary");
			}
		}).execute();
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return steps.contains("after");
			}
		});
		// Only the category callbacks fire; this run does not reach the summary ones.
		assertEquals(Arrays.asList("before", "after"), steps);
		// After the task, the static fragmentLabels array holds the category names in server
		// order.
		assertEquals(Arrays.asList("园所动态", "育儿资讯"), Arrays.asList(SchoolNewsTask.fragmentLabels));
	}

	@Test
	public void announcementsListAndOpenOne() throws Exception {
		SchoolAnnouncementActivity list = openFromHome(TestApp.TEACHER, SchoolAnnouncementActivity.class);
		TestApp.waitForText(list, "体检通知");
		PaginationListView rows = (PaginationListView) list.findViewById(R.id.announce_list);
		// The first page is ten rows, and the loading footer is not counted.
		assertEquals(10, rows.getCount() - rows.getFooterViewsCount());
		clickRow(findText(rows, "体检通知"));

		Intent detail = TestApp.waitForStart(list);
		// The detail intent carries the announcement id as a string.
		assertEquals("412", detail.getStringExtra("id"));
		AnnouncementDetailActivity announcement = TestApp.open(detail);
		TestApp.waitForText(announcement, "体检通知");
		assertTrue(TestApp.texts(announcement).contains("园办公室"));
		// As with news, the first opening counts as one view.
		assertTrue(TestApp.texts(announcement).contains("浏览次数:1"));
		assertTrue(webData(announcement, R.id.announce_detail_webview).contains("体检通知的具体安排如下"));
	}

	@Test
	// 这个屏幕高度下,底部加载提示的显示/隐藏会让第一条可见的行变化
	@Config(qualifiers = "h390dp")
	public void scrollingToTheEndLoadsTheNextPageThenSaysNoMoreData() throws Exception {
		SchoolAnnouncementActivity list = openFromHome(TestApp.PARENT, SchoolAnnouncementActivity.class);
		final PaginationListView rows = (PaginationListView) list.findViewById(R.id.announce_list);
		TestApp.waitForText(list, "新学期报名须知");
		// The first scroll to the end fetches the next page: 10 plus 3 rows gives 13.
		TestApp.scrollToEnd(rows);
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return rows.getCount() - rows.getFooterViewsCount() == 13;
			}
		});
		TestApp.scrollToEnd(rows);
		TestApp.waitForText(list, "十月份收费通知");
		// The second scroll finds nothing more; the list stays at 13 and says so once.
		assertEquals("没有更多数据", TestApp.waitForToast());
		assertEquals(13, rows.getCount() - rows.getFooterViewsCount());
		// 停在底部不动:不再加载,提示只有一次
		int toasts = ShadowToast.shownToastCount();
		// Twelve seconds of idle time let any repeat load or delayed toast show up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals(toasts, ShadowToast.shownToastCount());
		// The loading footer text must be gone once paging has ended.
		assertFalse(TestApp.texts(list).contains("正在加载..."));
	}

	@Test
	public void albumListOpensTheAlbumsPhotosAndCountsTheView() throws Exception {
		SchoolPhotoListActivity list = openFromHome(TestApp.PARENT, SchoolPhotoListActivity.class);
		TestApp.waitForText(list, "秋游植物园");
		// The row summary: three photos, not yet viewed.
		assertTrue(TestApp.texts(list).contains("共3张  浏览0次"));
		clickRow(findText(list.getWindow().getDecorView(), "秋游植物园"));

		SchoolPhotoSigleLineDetail detail = TestApp.open(TestApp.waitForStart(list));
		final ViewPager pager = (ViewPager) detail.findViewById(R.id.change_photo_pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Moving to the last index (2 of 0..2) must work in the detail pager.
		pager.setCurrentItem(2);
		assertEquals(2, pager.getCurrentItem());
		final JSONObject album = SchoolServer.find(server.data.getJSONArray("albums"), "id", "503");
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				// Polls the server's own record, so this waits for the view request from the
				// detail screen.
				return album.optInt("viewCount") == 1;
			}
		});
		// A new list screen fetches again and shows the raised count.
		SchoolPhotoListActivity again = TestApp.open(new Intent(detail, SchoolPhotoListActivity.class));
		TestApp.waitForText(again, "共3张  浏览1次");
	}

	@Test
	public void waterfallLoadsMoreWhenPulledUpAndOpensTheAlbum() throws Exception {
		final SchoolPhotoActivity waterfall = openFromHome(TestApp.TEACHER, SchoolPhotoActivity.class);
		final ViewGroup grid = (ViewGroup) waterfall.findViewById(R.id.staggeredGridView1);
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				// The first page fills the grid with 15 items.
				return grid.getChildCount() == 15;
			}
		});
		// 向上拖:先滚到底,到底后再拉就加载更多
		final View swipe = waterfall.findViewById(R.id.swipe_refresh);
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				// Dragging from near the bottom to near the top pulls upward, repeated until the
				// load-more toast appears.
				TestApp.drag(swipe, swipe.getHeight() - 10, 10);
				return "正在加载更多".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return grid.getChildCount() == 17;
			}
		});
		// Index 16 is the last of 17; the two new albums follow the first 15.
		View last = grid.getChildAt(16);
		assertNotNull(findText(last, "新年音乐会"));
		last.performClick();

		SchoolPhotoDetailActivity detail = TestApp.open(TestApp.waitForStart(waterfall));
		// The clicked album opens a pager of two photos.
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.change_photo_pager)).getAdapter().getCount());
		final JSONObject album = SchoolServer.find(server.data.getJSONArray("albums"), "id", "517");
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return album.optInt("viewCount") == 1;
			}
		});
	}

	@Test
	public void singleLineAlbumsOpenTheAlbum() throws Exception {
		SchoolPhotoSigleLineActivity list = openFromHome(TestApp.TEACHER, SchoolPhotoSigleLineActivity.class);
		TestApp.waitForText(list, "开学第一天");
		clickRow(findText(list.getWindow().getDecorView(), "中秋节做灯笼"));

		SchoolPhotoSigleLineDetail detail = TestApp.open(TestApp.waitForStart(list));
		// Album 502 has two photos, and opening it raises its view count to 1.
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.change_photo_pager)).getAdapter().getCount());
		final JSONObject album = SchoolServer.find(server.data.getJSONArray("albums"), "id", "502");
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return album.optInt("viewCount") == 1;
			}
		});
	}

	@Test
	public void leavingTheNewsBeforeItsListArrives() throws Exception {
		MainActivity main = TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		// Only created, so the listener can be set before the pager adds its first page.
		final ActivityController<SchoolNewsActivity> news = Robolectric.buildActivity(SchoolNewsActivity.class,
				new Intent(main, SchoolNewsActivity.class)).create();
		// 第一个分类的列表一建好就离开:排在它的新闻请求的回答之前
		((ViewGroup) news.get().findViewById(R.id.view_pager)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				((ViewGroup) parent).setOnHierarchyChangeListener(null);
				// Posting defers the destroy until the current layout work has returned to the
				// looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						news.pause().stop().destroy();
					}
				});
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		// Runs the rest of the lifecycle. Adding the first page triggers the posted destroy.
		news.start().resume().visible();
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				return news.get().isDestroyed();
			}
		});
		// Lets pending answers reach the destroyed screen; the test passes if nothing throws.
		TestApp.settle();
	}

	// 两种相册列表:下一页接在后面,列表停在原处,再往下没有了;再打开一次也能翻页
	@Test
	public void albumListsKeepTheirPlaceWhenTheNextPageComes() throws Exception {
		MainActivity main = TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		// The second screen type is run twice, so a reopened screen must page again.
		int[] lists = { R.id.school_photo_list, R.id.schoolPhotoList, R.id.schoolPhotoList };
		Class<?>[] screens = { SchoolPhotoListActivity.class, SchoolPhotoSigleLineActivity.class, SchoolPhotoSigleLineActivity.class };
		for (int i = 0; i < lists.length; i++) {
			Activity albums = TestApp.open(new Intent(main, screens[i]));
			ListView list = (ListView) albums.findViewById(lists[i]);
			waitRows(list, 15);
			TestApp.scrollToEnd(list);
			waitRows(list, 17);
			// A first visible position above 0 shows the list did not jump back to the top when
			// rows were appended.
			assertTrue(list.getFirstVisiblePosition() > 0);
			TestApp.scrollToEnd(list);
			assertEquals("没有更多数据", TestApp.waitForToast());
		}
	}

	@Test
	public void albumListsStayOpenWhenTheServerDoesNotAnswer() throws Exception {
		MainActivity main = TestApp.login(TestApp.PARENT, TestApp.PASSWORD);
		// Stopped after login, so only the album requests fail.
		server.stop();
		Activity list = TestApp.open(new Intent(main, SchoolPhotoListActivity.class));
		Activity single = TestApp.open(new Intent(main, SchoolPhotoSigleLineActivity.class));
		TestApp.settle();
		// A failed album request must not finish either screen.
		assertFalse(list.isFinishing() || single.isFinishing());
	}

	// ---- helpers ----

	private static void waitRows(final ListView list, final int n) throws Exception {
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				// Counts adapter rows, leaving out footers such as the loading indicator.
				return list.getCount() - list.getFooterViewsCount() == n;
			}
		});
	}

	private static String webData(Activity activity, int id) {
		// Returns the HTML last passed to loadDataWithBaseURL on that WebView.
		return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	// 显示这段文字的控件
	private static TextView findText(View view, String text) {
		// Depth-first: the first TextView whose whole text matches wins, so a row is found by one
		// of its exact labels.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		// null when the subtree has no such text.
		return null;
	}

	// 点列表中含有这个控件的一行
	private static void clickRow(View inRow) {
		View row = inRow;
		// Climbs until the parent is an AdapterView, so the view must sit inside a list row.
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		// The row's adapter position and id go to performItemClick, so the list's item-click
		// listener runs as it would for a tap.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}
}
