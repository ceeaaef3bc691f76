/*
 * Shows a school's meal menu for one week, one weekday at a time. On start it posts a paged
 * request for the list of weeks (15 per page) and picks the row flagged isCurrent, or a fallback
 * row. It then posts a second request for that week's detail and shows the dish sections for the
 * weekday chosen in a five-page ViewPager. The fields index (row within rowsArray) and
 * pageForMealHistroy (page number) together locate the shown week, and the previous/next buttons
 * move index, fetching a neighbouring page when it runs off either end. Each request runs on a new
 * thread and hands its response string to a Handler created on the main thread, so views are only
 * touched in handleMessage.
 */
package com.zenverix.xiaoshutong.activity;

import android.content.Context;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.LauncherApplication;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.adapter.ChooseWeekDayAdapter;
import com.zenverix.xiaoshutong.adapter.MealListAdapter;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class MealActivity extends Activity {
	public LinearLayout left_image, right_image;// 上一周，下一周
	public TextView mealTitle, weekInMoth;// 伙食标题，周数
	public TextView fromDayToDay;// 本周起止日期
	public ListView mealList;
	public Calendar cal;
	/**
	 * Page of the weekday pager to open on, from 0 (Monday) to 4 (Friday); it is computed in
	 * onCreate and reused every time a new week is loaded.
	 */
	private int todayPage;
	public TextView mealHistroy;
	private RelativeLayout header_layout;
	private TextView noDataTxt;
	private RelativeLayout headerLayout;
	private String memberType = "";
	public SaveDataToSharePrefernce saveDataToSharePrefernce;
	public ViewPager changeWeekDayPager;
	/**
	 * 1-based page of the week list that rowsArray came from; lastWeekClick raises it and
	 * nextWeekClick lowers it.
	 */
	public int pageForMealHistroy;
	/**
	 * Request body for the week list, rebuilt by initDataForAllMealHistroy from
	 * pageForMealHistroy; the worker thread reads it when it runs.
	 */
	public JSONObject dataForHistroyObject;
	public JSONObject jsonObject;
	/**
	 * Request body for one week's detail; it must be assigned before every initDataAndLoadData
	 * call, because the worker thread posts whatever it holds at run time.
	 */
	public JSONObject dataObject;
	/**
	 * Last week detail received; whichDayListener reads it so that changing the weekday needs no
	 * new request. It stays null until the first detail arrives, and showOneDayMeal then only
	 * shows a no-data toast.
	 */
	public JSONObject weekObject;
	public Runnable runnableForAllMealHistroy;
	public Handler handlerForAllMealHistroy;
	public Runnable runnableForOneWeekMeal;
	public Handler handlerForOneWeekMeal;
	public int monthFordate;
	/**
	 * Rows of the current week-list page, ordered so that a higher row number is an earlier week;
	 * null until the first list response succeeds.
	 */
	public JSONArray rowsArray;
	/**
	 * Row of rowsArray being shown; 0 is the newest week on the page and 14 the oldest on a full
	 * page.
	 */
	public int index;
	public MealListAdapter adapterForList;// 适配器

	private int yearGloble;
	private int monthGloble;
	private int weekGloble;
	public int monthIntOne;// 上一个月
	public int monthIntTwo;// 当前月

	public List<JSONArray> arrays;

	/**
	 * Records the year, month and week of the week on screen; showOneDayMeal calls it with the
	 * values from the detail response.
	 */
	public void setGlobeTimeForWeekClicking(String year, String month,
			String week) {
		yearGloble = Integer.parseInt(year);
		monthFordate = Integer.parseInt(month);
		weekGloble = Integer.parseInt(week);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meal);
		saveDataToSharePrefernce = new SaveDataToSharePrefernce(this);
		headerLayout = (RelativeLayout) findViewById(R.id.meal_navigation);
		memberType = saveDataToSharePrefernce.getMemberType();
		// The comparison ignores case; any other member type keeps the layout's default header
		// background.
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		cal = Calendar.getInstance();

		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so Monday gives 0 and Friday 4, while
		// Saturday (5) and Sunday (-1) are reset to page 0.
		todayPage = cal.get(Calendar.DAY_OF_WEEK) - 2;
		if (todayPage < 0 || todayPage > 4) {
			todayPage = 0;
		}
		pageForMealHistroy = 1;
		// The request body and the views must exist before the request starts, since the worker
		// reads dataForHistroyObject and the handler touches noDataTxt, mealList and the pager.
		initDataForAllMealHistroy();
		initViewXML();
		getAllMealHistroyFromHttp();
	}

	/**
	 * 初始化控件
	 */
	public void initViewXML() {
		noDataTxt = (TextView) findViewById(R.id.no_data_hint);
		left_image = (LinearLayout) findViewById(R.id.left_image); // 上一周
		right_image = (LinearLayout) findViewById(R.id.right_image); // 下一个
		left_image.setOnClickListener(new MyClickListener()); // 上一周
		right_image.setOnClickListener(new MyClickListener()); // 下一周
		header_layout = (RelativeLayout) findViewById(R.id.navigation);
		mealHistroy = (TextView) findViewById(R.id.mealHistroy);
		mealHistroy.setOnClickListener(new MyClickListener());
		weekInMoth = (TextView) findViewById(R.id.weekInMoth);// 周数
		fromDayToDay = (TextView) findViewById(R.id.fromDayToDay);
		initScrollWeek();
		// One adapter is reused for every day; showOneDayMeal gives it new data and attaches it
		// only when a day has sections.
		adapterForList = new MealListAdapter(this);
		mealList = (ListView) findViewById(R.id.row_meal_list); // listView
	}

	/**
	 * 初始化下一个ViewPager 以及pagerList中的view
	 */
	public void initScrollWeek() {
		changeWeekDayPager = (ViewPager) findViewById(R.id.changeWeekDayPager);
		LayoutInflater inflater = getLayoutInflater();
		View monday = inflater.inflate(R.layout.select_week_day_monday, null);
		View tuesday = inflater.inflate(R.layout.select_week_day_tuesday, null);
		View wednesday = inflater.inflate(R.layout.select_week_day_wednesday,
				null);
		View thursday = inflater.inflate(R.layout.select_week_day_thursday,
				null);
		View friday = inflater.inflate(R.layout.select_week_day_friday, null);
		ArrayList<View> weekdaysPagerList = new ArrayList<View>();
		weekdaysPagerList.add(monday);
		weekdaysPagerList.add(tuesday);
		weekdaysPagerList.add(wednesday);
		weekdaysPagerList.add(thursday);
		weekdaysPagerList.add(friday);
		ChooseWeekDayAdapter chooseWeekDayAdapter = new ChooseWeekDayAdapter(
				this, weekdaysPagerList);
		changeWeekDayPager.setAdapter(chooseWeekDayAdapter);
		// todayPage is already clamped to 0..4, matching the five inflated weekday pages.
		changeWeekDayPager.setCurrentItem(todayPage);
		// The listener is attached after setCurrentItem, so the initial selection does not call
		// showOneDayMeal while weekObject is still null.
		changeWeekDayPager.setOnPageChangeListener(whichDayListener);
	}

	/**
	 * 初始化一周伙食显示的数据
	 * 
	 * @throws JSONException
	 * @param year
	 * @param month
	 * @param week
	 */
	public JSONObject initDataForHttp(String year, String month, String week,
			Boolean isOncreate) throws JSONException {
		// Builds the detail request body. The school id falls back to "noValue" when login data
		// lacks it, and year, month and week are sent only when isOncreate is false, which every
		// call in this class passes.
		JSONObject data = new JSONObject();
		SharedPreferences mSharedPreferences;
		mSharedPreferences = LauncherApplication.getInstance()
				.getSharedPreferences(Constant.LOGIN_RESULT_SHAREPREFERENCE, Context.MODE_PRIVATE);
		String dictSchoolId = mSharedPreferences.getString("dictSchoolId",
				"noValue");
		data.put("dictSchoolId", dictSchoolId);
		if (isOncreate == false) {
			data.put("year", year);
			data.put("month", month);
			data.put("week", week);
		}
		return data;
	}

	/**
	 * 初始化伙食历史数据
	 */
	public void initDataForAllMealHistroy() {
		// pageSize 15 is why 14 is treated as the last row of a full page in lastWeekClick and
		// nextWeekClick; if put fails, the body stays partly filled and the exception is only
		// printed.
		String dictSchoolId = saveDataToSharePrefernce.getDictSchoolId();
		dataForHistroyObject = new JSONObject();
		try {
			dataForHistroyObject.put("dictSchoolId", dictSchoolId);
			JSONObject pageObject = new JSONObject();
			pageObject.put("pageNumber", pageForMealHistroy);
			pageObject.put("pageSize", 15);
			dataForHistroyObject.put("page", pageObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据http请求到的year,month,week，通过服务端获取每周伙食数据
	 */
	public void getOneWeekMealFromHttp() {

		handlerForOneWeekMeal = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A null string means postToHttp produced no response, and the no-data hint
				// replaces the list.
				String resultString = msg.getData().getString("value");
				if (resultString == null) {
					noDataTxt.setVisibility(View.VISIBLE);
					mealList.setVisibility(View.GONE);
				} else {
					noDataTxt.setVisibility(View.GONE);
					mealList.setVisibility(View.VISIBLE);
					JSONObject resultObject = null;
					try {
						resultObject = new JSONObject(resultString);
						// resultCode is compared as text, so a numeric 0 and the string "0" both
						// count as success.
						if (resultObject.get("resultCode").toString()
								.equalsIgnoreCase("0")) {
							JSONArray rowsArray = resultObject
									.getJSONArray("rows"); // 获得伙食数据集合,只含有1个元素
							// Only the first row is read; showOneDayMeal then renders the day the
							// pager is on, which callers have already reset to todayPage.
							weekObject = rowsArray.getJSONObject(0);
							// 显示星期页上当前的那一天
							showOneDayMeal(weekObject, changeWeekDayPager.getCurrentItem());

						} else {
							Toast.makeText(MealActivity.this,
									resultObject.get("resultMessage")
											.toString(), 300).show();
							noDataTxt.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		};
		// Posts dataObject from a background thread and wraps the response string, null included,
		// in a Bundle under "value" for the handler.
		runnableForOneWeekMeal = new Runnable() {
			public void run() {
				HttpUitls httpUitls = new HttpUitls("http://www.meal-service.example/rest/recipe/v1/detail",
						"POST", dataObject);
				String resultString = httpUitls.postToHttp();
				Message msgMessage = new Message();
				Bundle data = new Bundle();
				data.putString("value", resultString);
				msgMessage.setData(data);
				handlerForOneWeekMeal.sendMessage(msgMessage);
			}
		};
		// Each call starts its own thread and nothing cancels an earlier one, so overlapping
		// answers are applied in the order they arrive.
		new Thread(runnableForOneWeekMeal).start();
	}

	/**
	 * 向服务器端发送分页查询历史伙食数据
	 */
	public void getAllMealHistroyFromHttp() {
		handlerForAllMealHistroy = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String resultString = msg.getData().getString("value");
				if (resultString == null) {
					noDataTxt.setVisibility(View.VISIBLE);
					mealList.setVisibility(View.GONE);
				} else {
					noDataTxt.setVisibility(View.GONE);
					mealList.setVisibility(View.VISIBLE);
					JSONObject resultObject = null;
					try {
						resultObject = new JSONObject(resultString);
						if (resultObject.get("resultCode").toString()
								.equalsIgnoreCase("0")) {
							// 获得伙食历史数据集合
							rowsArray = resultObject.getJSONArray("rows");
							// Row index is the fallback week: row 0 when no row is flagged as
							// current, row 14 (the page's last) when nextWeekClick steps back to a
							// newer page. An empty rows array throws JSONException here, and the
							// catch only logs it.
							JSONObject lastWeekObject = rowsArray
									.getJSONObject(index);
							String isCurrenWeek = null;
							// 回到更新的一页时不找本周，接着显示那一页的最后一周
							for (int j = 0; index == 0 && j < rowsArray.length(); j++) {
								// isNull is true both for a missing key and for JSON null, so such
								// rows count as not current; getString turns a boolean true into
								// "true", which matches below.
								if (rowsArray.getJSONObject(j).isNull(
										"isCurrent")) {
									isCurrenWeek = "";
								} else {
									isCurrenWeek = rowsArray.getJSONObject(j)
											.getString("isCurrent");
								}
								if (isCurrenWeek.equalsIgnoreCase("true")) {
									// Pointing index at the current row makes later previous/next
									// clicks step from this week; the return skips the fallback
									// load below.
									index = j;
									JSONObject someWeekObject = rowsArray
											.getJSONObject(j);
									yearGloble = Integer
											.parseInt(someWeekObject
													.getString("year"));
									monthGloble = Integer
											.parseInt(someWeekObject
													.getString("month"));
									weekGloble = Integer
											.parseInt(someWeekObject
													.getString("week"));
									// The pager goes back to today's weekday before the detail
									// arrives, so the detail handler renders today.
									changeWeekDayPager.setCurrentItem(todayPage);
									dataObject = initDataForHttp(
											String.valueOf(yearGloble),
											String.valueOf(monthGloble),
											String.valueOf(weekGloble), false);
									initDataAndLoadData();
									return;
								}
							}
							// No row matched. index is 0 on the first load and on an older page
							// (lastWeekClick resets it), so the first row is loaded; it is 14 on a
							// newer page, so that page's last row is loaded.
							if (index == 0 || index == 14) {
								yearGloble = Integer.parseInt(lastWeekObject
										.getString("year"));
								monthGloble = Integer.parseInt(lastWeekObject
										.getString("month"));
								weekGloble = Integer.parseInt(lastWeekObject
										.getString("week"));
								changeWeekDayPager.setCurrentItem(todayPage);
								dataObject = initDataForHttp(
										String.valueOf(yearGloble),
										String.valueOf(monthGloble),
										String.valueOf(weekGloble), false);
								initDataAndLoadData();
							}
						} else {
							Toast.makeText(MealActivity.this,
									resultObject.get("resultMessage")
											.toString(), 300).show();
							noDataTxt.setVisibility(View.VISIBLE);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		};
		runnableForAllMealHistroy = new Runnable() {
			public void run() {
				HttpUitls httpUitls = new HttpUitls(
						"http://www.meal-service.example/rest/recipe/v1/list", "POST",
						dataForHistroyObject);
				String resultString = httpUitls.postToHttp();
				Message msgMessage = new Message();
				Bundle data = new Bundle();
				data.putString("value", resultString);
				msgMessage.setData(data);
				handlerForAllMealHistroy.sendMessage(msgMessage);
			}
		};
		new Thread(runnableForAllMealHistroy).start();
	}

	/**
	 * 显示历史伙食界面
	 */
	public void showMealHistroy() {
		Intent intent = new Intent();
		intent.setClass(MealActivity.this, MealHistroyPagingActivity.class);
		// Request code 1 is not checked on return; onActivityResult switches on the result code
		// alone.
		startActivityForResult(intent, 1);
	}

	/**
	 * 伙食历史界面返回的事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK result is read as a chosen week, whose JSON must carry year, month and
		// week; the history screen sends the whole week row under "oneWeekMealString".
		switch (resultCode) {
		case RESULT_OK:
			// The old week's dishes are cleared at once so they are not shown while the chosen
			// week loads.
			mealList.setAdapter(null);
			JSONObject weekHistroy;
			try {
				weekHistroy = new JSONObject(
						data.getStringExtra("oneWeekMealString"));
				String yearString = weekHistroy.getString("year");
				String monthString = weekHistroy.getString("month");
				String weekString = weekHistroy.getString("week");
				dataObject = initDataForHttp(yearString, monthString,
						weekString, false);
				changeWeekDayPager.setCurrentItem(todayPage);
				initDataAndLoadData();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case RESULT_CANCELED:
			break;
		}
	}

	/**
	 * 切换星期时显示当天的伙食
	 */
	private ViewPager.OnPageChangeListener whichDayListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int whichday) {
			try {
				// Renders the newly selected weekday from the cached weekObject without a request;
				// a JSONException from a malformed week is only printed.
				showOneDayMeal(weekObject, whichday);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * 显示本周的具体一天的伙食
	 * 
	 * @throws JSONException
	 */
	public void showOneDayMeal(JSONObject jsonObject, int day)
			throws JSONException {
		// 强制要求每次调用含有参数的方法时清空listView中的数据
		mealList.setAdapter(null);
		if (jsonObject != null) {
			String year = jsonObject.getString("year");
			String month = jsonObject.getString("month");
			String weekInMonthString = jsonObject.getString("week");
			String weekStartDate = jsonObject.getString("weekStartDate");
			// Keeps the text from the sixth character on; for a value in yyyy-MM-dd form this
			// leaves MM-dd for the header.
			weekStartDate = weekStartDate.substring(5);
			String weekEndDate = jsonObject.getString("weekEndDate");
			weekEndDate = weekEndDate.substring(5);
			SimpleDateFormat df = new SimpleDateFormat("yyyy年mm月dd日");
			// The stored year, month and week follow whichever week was last rendered.
			setGlobeTimeForWeekClicking(year, month, weekInMonthString);
			weekInMoth.setText("第" + weekInMonthString + "周"); // 中间顶部第几周
			fromDayToDay.setText(weekStartDate + "~" + weekEndDate); // 本周起止日期
			JSONArray recipeWeekDays = jsonObject
					.getJSONArray("recipeWeekDays");
			if (recipeWeekDays.length() == 0) {
				Toast.makeText(this, "本周没有数据", 300).show();
			} else {
				// day is the pager position 0 to 4 used directly as the array index, so the
				// entries must be in Monday-to-Friday order; a shorter array throws JSONException
				// to the caller.
				JSONObject recipeWeekDay = recipeWeekDays.getJSONObject(day);
				JSONArray recipeSections = recipeWeekDay
						.getJSONArray("recipeSections");
				if (recipeSections.length() == 0) {
					// Pager position plus one gives the weekday number in the toast, e.g. page 2
					// gives 星期3.
					Toast.makeText(this, "星期" + (day + 1) + "暂无数据", Toast.LENGTH_SHORT).show();
				} else {
					adapterForList.setData(recipeSections);
					mealList.setAdapter(adapterForList);
				}
			}
		} else {
			Toast.makeText(this, "本周没有数据", 300).show();
		}
	}

	/**
	 * Dispatches on the clicked view's id; one instance is created per view in initViewXML, and
	 * all behave the same.
	 */
	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_image:
				lastWeekClick();
				break;
			case R.id.right_image:
				nextWeekClick();
				break;
			case R.id.mealHistroy:
				showMealHistroy();
				break;
			}
		}
	}

	/**
	 * 加载一周伙食数据
	 */
	public void initDataAndLoadData() {
		// Only starts the detail request, so dataObject must already describe the wanted week.
		getOneWeekMealFromHttp();
	}

	/**
	 * Moves to the previous (older) week. From index 3 it loads row 4 of the same page, and from
	 * index 14 it requests the next page with index 0, where the handler again looks for the
	 * current row before falling back to row 0.
	 */
	public void lastWeekClick() {
		Log.e("lastWeekClick", "lastWeekClick");
		if (index < 14) {
			// rowsArray stays null until a week-list response succeeds, so the click only shows
			// the no-data hint.
			if (rowsArray == null) {
				Toast.makeText(this, "暂无数据", 300).show();
				noDataTxt.setVisibility(View.VISIBLE);
				mealList.setVisibility(View.GONE);
				return;
			}
			try {
				index += 1;
				// A page shorter than 15 rows is the last one, so running past its end undoes the
				// step and reports that there is no earlier week.
				if (rowsArray.length() > index) {
					JSONObject someWeekObject = rowsArray.getJSONObject(index);
					String yearString = someWeekObject.getString("year");
					String monthString = someWeekObject.getString("month");
					String weekString = someWeekObject.getString("week");
					dataObject = initDataForHttp(yearString, monthString,
							weekString, false);
					initDataAndLoadData();// 加载数据
				} else if (rowsArray.length() < 15) {
					index -= 1;
					Toast.makeText(this, "没有更早数据", 300).show();
					return;
				} else {
					index = 0;
					pageForMealHistroy += 1;
					initDataForAllMealHistroy();
					getAllMealHistroyFromHttp();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			index = 0;
			pageForMealHistroy += 1;
			initDataForAllMealHistroy();
			getAllMealHistroyFromHttp();
		}
	}

	/**
	 * Moves to the next (newer) week. From index 5 it loads row 4, and from index 0 on page 2 it
	 * loads page 1 with index 14, where the handler skips the current-row search and shows row 14.
	 */
	public void nextWeekClick() {
		Log.e("nextWeekClick", "nextWeekClick");
		if (index > 0) {
			if (rowsArray == null) {
				Toast.makeText(this, "暂无数据", 300).show();
				noDataTxt.setVisibility(View.VISIBLE);
				mealList.setVisibility(View.GONE);
				return;
			}
			try {
				index -= 1;
				JSONObject someWeekObject = rowsArray.getJSONObject(index);
				String yearString = someWeekObject.getString("year");
				String monthString = someWeekObject.getString("month");
				String weekString = someWeekObject.getString("week");
				dataObject = initDataForHttp(yearString, monthString,
						weekString, false);
				initDataAndLoadData();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			if (pageForMealHistroy != 1) {
				// 更新的一页是满的(15周)：载入后显示它的最后一行，即当前这周的后一周
				pageForMealHistroy -= 1;
				index = 14;
				initDataForAllMealHistroy();
				getAllMealHistroyFromHttp();
			} else {
				Toast.makeText(this, "已经是最新数据", 1000).show();
				return;
			}
		}
	}

	/**
	 * Public with a single View parameter, the shape Android needs for a click method named in a
	 * layout; it closes the screen.
	 */
	public void back(View v) {
		finish();
	}// end 返回
}
