/*
 * Robolectric tests for the week plan and meal screens, run in a zh-rCN configuration. The
 * expected texts are not hard-coded. They are read from the server's seed data through plan and
 * lunch, and from today's date through today, monday, mealDates and mealWeek, so each test holds
 * on any day. On a weekend the plan checks fall back to Friday and the meal checks to Monday.
 * choose and the meal history test return a picked result to the screen by hand through
 * shadowOf(...).receiveResult.
 */
package com.zenverix.xiaoshutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.zenverix.xiaoshutong.activity.CourseActivity;
import com.zenverix.xiaoshutong.activity.MealActivity;
import com.zenverix.xiaoshutong.activity.SelectInfoActivity;
import com.zenverix.xiaoshutong.widget.PaginationListView;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import school.SchoolServer;

/**
 * 周计划和餐点 (the phone's language is Chinese: the week plan finds today's weekday by its Chinese name)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CourseMealTest {
	/**
	 * Seed data is read from server.data to compute the expected texts; some tests extend it or
	 * stop the server.
	 */
	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
	}

	// 首页打开的页面
	private <T extends Activity> T openFromHome(String mobile, Class<T> type) throws Exception {
		TestApp.login(mobile, TestApp.PASSWORD);
		return TestApp.open(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	// 今天是星期几: 0..4 为星期一到星期五, 周末为 -1
	private static int today() {
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 2 gives Monday 0 up to
		// Friday 4. Sunday becomes -1 and Saturday 5, and both are mapped to -1.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 2;
		return day < 0 || day > 4 ? -1 : day;
	}

	/**
	 * Index i is the seed JSON key for the weekday that today() numbers i.
	 */
	private static final String[] DAYS = { "monday", "tuesday", "wednesday", "thursday", "friday" };

	// 种子数据里某班某周的上午(0)或下午(1)某天的课
	private String plan(String classId, int week, int section, int day) throws Exception {
		JSONArray plans = server.data.getJSONArray("weeklyPlans");
		for (int i = 0; i < plans.length(); i++) {
			JSONObject p = plans.getJSONObject(i);
			// Returns the first plan matching both class and week. Row 0 of rows is the morning
			// and row 1 the afternoon.
			if (p.getString("dictClassId").equals(classId) && p.getInt("week") == week) {
				return p.getJSONArray("rows").getJSONObject(section).getString(DAYS[day]);
			}
		}
		// A missing plan fails the test instead of comparing against nothing.
		throw new AssertionError("no plan " + classId + "/" + week);
	}

	// 种子数据里前 weeksAgo 周某天的午餐
	private String lunch(int weeksAgo, int day) throws Exception {
		// Assumes the recipes array is ordered from this week backwards, so index weeksAgo is that
		// week. recipeSections index 1 is taken as lunch.
		return server.data.getJSONArray("recipes").getJSONObject(weeksAgo).getJSONArray("recipeWeekDays")
				.getJSONObject(day).getJSONArray("recipeSections").getJSONObject(1).getString("dishes");
	}

	private static LocalDate monday(int weeksAgo) {
		// with(MONDAY) stays inside the ISO week, so on a Sunday it returns the Monday six days
		// earlier.
		return LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(weeksAgo);
	}

	// 餐点页上那一周的起止日期
	private static String mealDates(int weeksAgo) {
		// substring(5) drops the "yyyy-" part of the ISO date, leaving "MM-dd~MM-dd" for Monday to
		// Friday.
		return monday(weeksAgo).toString().substring(5) + "~" + monday(weeksAgo).plusDays(4).toString().substring(5);
	}

	// 餐点的 "第N周"(当月第几周)
	private static String mealWeek(int weeksAgo) {
		// Counts weeks from day 1 of the month in blocks of seven. A Monday on the 15th gives (15
		// - 1) / 7 + 1 = 3, so the label is 第3周.
		return "第" + ((monday(weeksAgo).getDayOfMonth() - 1) / 7 + 1) + "周";
	}

	private void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	// 在选择页点选一项, 把结果交回周计划页
	private void choose(CourseActivity course, String name) throws Exception {
		click(course, R.id.select_baby);
		Intent request = TestApp.waitForStart(course);
		SelectInfoActivity select = TestApp.open(request);
		ListView list = (ListView) select.findViewById(R.id.select_baby_list);
		int position = -1;
		// Keeps the last matching position. If no item matches, the position stays -1.
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(list.getItemAtPosition(i))) {
				position = i;
			}
		}
		// Clicking with a null view is enough because the select list reacts to the position.
		list.performItemClick(null, position, position);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// The result is handed to the plan screen by hand, so its onActivityResult runs with the
		// selection.
		shadowOf(course).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());
	}

	@Test
	public void weekPlanShowsTodayAndMovesThroughDaysAndWeeks() throws Exception {
		CourseActivity course = openFromHome(TestApp.TEACHER, CourseActivity.class);
		// On a weekend the plan screen is expected to show Friday.
		int day = today() < 0 ? 4 : today();
		// Class "11" week 4 is what the teacher sees by default.
		TestApp.waitForText(course, plan("11", 4, 0, day));
		assertTrue(TestApp.texts(course).contains(plan("11", 4, 1, day)));
		// The header shows the week number and the Monday to Friday range of the current week.
		assertTrue(TestApp.texts(course).contains("第4周"));
		LocalDate monday = monday(0);
		LocalDate friday = monday.plusDays(4);
		assertTrue(TestApp.texts(course).contains(monday.getMonthValue() + "月" + monday.getDayOfMonth() + "日~"
				+ friday.getMonthValue() + "月" + friday.getDayOfMonth() + "日"));

		ViewPager pager = (ViewPager) course.findViewById(R.id.course_viewPager);
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		// One page forward shows the next weekday; the modulo wraps Friday (4) to Monday (0).
		int next = (day + 1) % 5;
		TestApp.waitForText(course, plan("11", 4, 0, next));

		click(course, R.id.left_image);
		// The left arrow goes back one week and keeps the selected day.
		TestApp.waitForText(course, plan("11", 3, 0, next));
		assertTrue(TestApp.texts(course).contains("第3周"));
		click(course, R.id.right_image);
		// The right arrow returns to week 4. This time the afternoon row is checked to confirm the
		// same day.
		TestApp.waitForText(course, plan("11", 4, 1, next));
	}

	@Test
	public void weekPlanArrowsStopAtTheNewestAndOldestWeek() throws Exception {
		CourseActivity course = openFromHome(TestApp.TEACHER, CourseActivity.class);
		TestApp.waitForText(course, "第4周");
		click(course, R.id.right_image);
		// Week 4 is the newest, so going right only shows a toast.
		assertEquals("已经是最新周", TestApp.waitForToast());
		click(course, R.id.left_image);
		click(course, R.id.left_image);
		// Two steps back reach week 2. One more step goes past the oldest week and shows a toast.
		TestApp.waitForText(course, "第2周");
		click(course, R.id.left_image);
		assertEquals("暂无周列表信息", TestApp.waitForToast());
	}

	@Test
	public void teacherChoosesAnotherClass() throws Exception {
		CourseActivity course = openFromHome(TestApp.TEACHER, CourseActivity.class);
		int day = today() < 0 ? 4 : today();
		TestApp.waitForText(course, plan("11", 4, 0, day));
		choose(course, "中二班");
		// Choosing 中二班 switches the plans to class "12" on the same day.
		TestApp.waitForText(course, plan("12", 4, 0, day));
		assertTrue(TestApp.texts(course).contains("中二班"));
		// 中二班只有两周
		click(course, R.id.left_image);
		TestApp.waitForText(course, plan("12", 3, 0, day));
		click(course, R.id.left_image);
		assertEquals("暂无周列表信息", TestApp.waitForToast());
	}

	@Test
	public void parentSeesTheFirstChildsClassAndChoosesAnotherChild() throws Exception {
		CourseActivity course = openFromHome(TestApp.PARENT, CourseActivity.class);
		int day = today() < 0 ? 4 : today();
		// The parent's default is the first child, 张小明, whose plans are class "11".
		TestApp.waitForText(course, plan("11", 4, 0, day));
		assertTrue(TestApp.texts(course).contains("张小明"));
		choose(course, "张小红");
		// Choosing 张小红 switches to class "12".
		TestApp.waitForText(course, plan("12", 4, 0, day));
		assertTrue(TestApp.texts(course).contains("张小红"));
	}

	@Test
	public void mealsShowThisWeekAndMoveThroughDaysAndWeeks() throws Exception {
		MealActivity meal = openFromHome(TestApp.PARENT, MealActivity.class);
		// Unlike the plan screen, the meal screen falls back to Monday on a weekend.
		int day = today() < 0 ? 0 : today();
		TestApp.waitForText(meal, lunch(0, day));
		assertTrue(TestApp.texts(meal).contains(mealWeek(0)));
		assertTrue(TestApp.texts(meal).contains(monday(0).toString().substring(5) + "~"
				+ monday(0).plusDays(4).toString().substring(5)));

		ViewPager pager = (ViewPager) meal.findViewById(R.id.changeWeekDayPager);
		int other = (day + 1) % 5;
		// The meal pager's page index is the weekday index.
		pager.setCurrentItem(other);
		TestApp.waitForText(meal, lunch(0, other));

		// 换周后仍是星期页上的那一天
		click(meal, R.id.left_image);
		TestApp.waitForText(meal, lunch(1, other));
		assertTrue(TestApp.texts(meal).contains(monday(1).toString().substring(5) + "~"
				+ monday(1).plusDays(4).toString().substring(5)));
		click(meal, R.id.right_image);
		TestApp.waitForText(meal, lunch(0, other));
	}

	@Test
	public void mealArrowsStopAtTheNewestAndOldestWeek() throws Exception {
		MealActivity meal = openFromHome(TestApp.TEACHER, MealActivity.class);
		int day = today() < 0 ? 0 : today();
		TestApp.waitForText(meal, lunch(0, day));
		click(meal, R.id.right_image);
		// Going right from this week only shows a toast.
		assertEquals("已经是最新数据", TestApp.waitForToast());
		((ViewPager) meal.findViewById(R.id.changeWeekDayPager)).setCurrentItem(0);
		// The seed has 12 weeks, indexed 0 to 11, so 11 steps reach the oldest week and one more
		// step shows a toast.
		for (int weeksAgo = 1; weeksAgo < 12; weeksAgo++) {
			click(meal, R.id.left_image);
			TestApp.waitForText(meal, lunch(weeksAgo, 0));
		}
		assertTrue(TestApp.texts(meal).contains(monday(11).toString().substring(5) + "~"
				+ monday(11).plusDays(4).toString().substring(5)));
		click(meal, R.id.left_image);
		assertEquals("没有更早数据", TestApp.waitForToast());
	}

	@Test
	public void mealHistoryPagesAndOpensAWeek() throws Exception {
		MealActivity meal = openFromHome(TestApp.PARENT, MealActivity.class);
		int day = today() < 0 ? 0 : today();
		TestApp.waitForText(meal, lunch(0, day));
		click(meal, R.id.mealHistroy);
		Intent request = TestApp.waitForStart(meal);
		final Activity history = TestApp.open(request);
		final PaginationListView list = (PaginationListView) history.findViewById(R.id.pagination_lv);
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				// The footer is not a data row. The first page holds 10 weeks.
				return list.getCount() - list.getFooterViewsCount() == 10;
			}
		});
		// A history row labels a week by month and week of month.
		assertTrue(TestApp.texts(history).contains(monday(0).getMonthValue() + "月" + mealWeek(0)));

		// 滑到底部: 两秒后加载第二页
		TestApp.scrollToEnd(list);
		// Moves the main looper's clock forward so the delayed page load runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestApp.waitFor(new TestApp.Check() {
			public boolean done() {
				// The second page adds the last 2 of the 12 weeks.
				return list.getCount() - list.getFooterViewsCount() == 12;
			}
		});
		TestApp.scrollToEnd(list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("没有更多数据", TestApp.waitForToast());

		// Position 11 is the last row, the week 11 weeks back. Its result is handed back to the
		// meal screen, which keeps the selected day.
		list.performItemClick(null, 11, 11);
		assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
		shadowOf(meal).receiveResult(request, Activity.RESULT_OK, shadowOf(history).getResultIntent());
		TestApp.waitForText(meal, lunch(11, day));
		assertTrue(TestApp.texts(meal).contains(monday(11).toString().substring(5) + "~"
				+ monday(11).plusDays(4).toString().substring(5)));
	}

	// 服务器不回答:班级和周列表都没到时点选择和上一周
	@Test
	public void choiceAndWeekArrowBeforeTheListsArrive() throws Exception {
		TestApp.login(TestApp.TEACHER, TestApp.PASSWORD);
		// The server is stopped after login, so neither the class list nor the week list ever
		// arrives.
		server.stop();
		CourseActivity course = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class));
		click(course, R.id.select_baby);
		click(course, R.id.left_image);
		assertEquals("暂无周列表信息", TestApp.waitForToast());
		// With no list to choose from, the select button starts nothing.
		assertNull(shadowOf(course).getNextStartedActivity());
	}

	@Test
	public void nextWeekFromTheSecondHistoryPageIsTheWeekAfter() throws Exception {
		// 再早四周的餐点:历史有两页(15 周和 1 周)
		JSONArray recipes = server.data.getJSONArray("recipes");
		for (int weeksAgo = 12; weeksAgo < 16; weeksAgo++) {
			// Copies of the oldest week with offsets -12 to -15 make 16 weeks in all.
			recipes.put(new JSONObject(recipes.getJSONObject(11).toString()).put("weekOffset", -weeksAgo));
		}
		MealActivity meal = openFromHome(TestApp.PARENT, MealActivity.class);
		TestApp.waitForText(meal, mealDates(0));
		for (int weeksAgo = 1; weeksAgo < 16; weeksAgo++) {
			click(meal, R.id.left_image);
			TestApp.waitForText(meal, mealDates(weeksAgo));
		}
		// Going right from the oldest week, which comes from the second history page, must land on
		// the week after it, 14 weeks back.
		click(meal, R.id.right_image);
		TestApp.waitForText(meal, mealDates(14));
	}
}
