/*
 * Loads and shows a weekly morning and afternoon schedule for a school class, one weekday at a
 * time. Startup chains four background HTTP requests. Each posts its JSON result to a Handler on
 * the main thread, which parses it and starts the next: semester list, class list, week list for
 * the chosen class and term, then the schedule content for the chosen week. Fields such as
 * currentTerm, dictClassId, currentWeek and index carry state between steps, so each request
 * relies on the one before having filled them. A looping ViewPager of weekday images picks which
 * day's entries fill the list, the arrow buttons step through the week list, and a picker screen
 * started for a result switches the class or child and reloads the weeks.
 */
package com.zenverix.xiaoshutong.activity;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.adapter.CourseHorizontalListViewAdapter;
import com.zenverix.xiaoshutong.adapter.CourseScrollView;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程表
 *
 */
public class CourseActivity extends Activity implements View.OnClickListener{
	private ListView courselistView;
	private TextView selectTxt,weekTxt,timeTxt;
	private ViewPager viewPager;
	private LinearLayout leftImage,rightImage;
	private ImageView[] imageViews;
	private int[] weekArray;
	private String morningDay = "",afterDay = "",morningImage = "",afterImage="",morningDesc = "",afterDesc="";
	public String positionString;
	private String morningPlanSectionString = "",afterPlanSectionString="";
	/**
	 * classInfoJsonArray comes from the class reply, weeklyListJsonArray from the week-list reply
	 * and courseArray from the schedule reply. rowJsonArray is parsed from stored student info
	 * when a parent opens the picker, and dayArray is rebuilt by each startAdapter call.
	 */
	private JSONArray classInfoJsonArray,courseArray,dayArray,rowJsonArray,weeklyListJsonArray;	//数组
	public String dictClassId,resultString;
	private String whichWeek;
	private TextView noDataTxt;
	public SharedPreferences sPreferences;
	public SaveDataToSharePrefernce saveDataToSharePrefernce;
	private RelativeLayout headerLayout;
	/**
	 * morningObject and afternoonObject hold the whole week's row for each section, while the two
	 * DayObjects hold only the selected weekday's four keys.
	 */
	private JSONObject morningObject,afternoonObject,afternoonDayObject,morningDayObject;	//对象
	private Runnable runForSemesterRunnable,runForClassRunnable,getWeeklyListRunnable,getCourseRunnable;
	private Handler handlerForSemester,handlerForClass,getWeeklyListHandler,getCourseHandler;
	/**
	 * currentWeek is the week id placed in the schedule URL, not the week number shown in weekTxt,
	 * which comes from whichWeek.
	 */
	public String currentWeek,currentTerm,planSection;
	private CourseHorizontalListViewAdapter courseAdapter;	//课程表适配器
	private CourseScrollView courseScrollView;	//课程表布局
	/**
	 * selectInfo is the request code given to startActivityForResult, and onActivityResult matches
	 * it with the literal case 1, so the two must stay equal.
	 */
	private int selectInfo = 1,index = -1;	//index: 当前周在周列表中的位置,周列表到达之前为-1
	private String selectInfoString,startDate,endDate,weekStartDate,weekEndDate,memberType = "";
	private List<String> selectInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		// Preferences are loaded before getDataToGetCourse because getSemester's thread and
		// initView both read sPreferences.
		sPreferences = getSharedPreferences(Constant.LOGIN_RESULT_SHAREPREFERENCE, Context.MODE_PRIVATE);
		getDataToGetCourse();
	}

	/**
	 * getSemester starts its thread before the views are looked up. Its reply is queued on the
	 * main thread and can only be handled after onCreate returns, and by then initView has
	 * assigned noDataTxt and courselistView.
	 */
	public void getDataToGetCourse() {
		//获取当前学期
		getSemester();
		initView();
		initViewPager();

	}

	/**
	 * Teachers get a different header colour, and the same memberType value later decides between
	 * child names and class names in the picker.
	 */
	public void initView() {
		headerLayout = (RelativeLayout)findViewById(R.id.course_navigation);
		memberType = sPreferences.getString("memberType","noValue");
		if(memberType.equalsIgnoreCase("teacher")) {
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		courselistView = (ListView)findViewById(R.id.course_list);

		noDataTxt = (TextView)findViewById(R.id.no_data_hint);
		selectTxt = (TextView)findViewById(R.id.select_baby);
		//点击选择布局
		selectTxt.setOnClickListener(selectClick);
		//轮播器
		viewPager = (ViewPager)findViewById(R.id.course_viewPager);
		leftImage = (LinearLayout)findViewById(R.id.left_image);
		rightImage = (LinearLayout)findViewById(R.id.right_image);
		leftImage.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		weekTxt = (TextView)findViewById(R.id.week_text);
		timeTxt = (TextView)findViewById(R.id.time_text);
	}


	/**
	 * Pages map to weekdays by position modulo the image count. The first page is set from today's
	 * weekday, 0 for monday up to 4 for friday, and because counting starts at these low positions
	 * the pager cannot be swiped back before item 0.
	 */
	public void initViewPager() {
		weekArray = Constant.week_imgs;
		imageViews = new ImageView[weekArray.length];
		for(int i = 0;i < imageViews.length;i++) {
			//图片适配
			ImageView imageView = new ImageView(this);
			imageViews[i] = imageView;
			imageView.setBackgroundResource(weekArray[i]);
		}
		viewPager.setAdapter(new MyAdapter());
		if(getWhichDay().equalsIgnoreCase("monday")) {
			viewPager.setCurrentItem(0);
		} else if(getWhichDay().equalsIgnoreCase("tuesday")) {
			viewPager.setCurrentItem(1);
		} else if(getWhichDay().equalsIgnoreCase("wednesday")) {
			viewPager.setCurrentItem(2);
		} else if(getWhichDay().equalsIgnoreCase("thursday")) {
			viewPager.setCurrentItem(3);
		} else {
			viewPager.setCurrentItem(4);
		}

	}

	/**
	 * Fetches the schedule content for currentWeek on a new thread; the reply splits rows into
	 * morning and afternoon and shows the day of the pager's current page. It runs again after the
	 * week-list reply and after each arrow press, each time replacing the runnable and handler
	 * fields.
	 */
	public void getWeeklySchedule() {
		getCourseRunnable = new Runnable() {

			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("type", "weeklySchedule");
					jsonObject.put("currentWeek", currentWeek);
					String resultString;
					String urlString = "http://www.campus-service.example/rest/weeklyPlanSection/v1/content/" + currentWeek;
					// A null result from getHttp reaches the handler as a missing result value and
					// shows the no-data hint instead of the list.
					resultString = new HttpUitls().getHttp(urlString, null);
					Bundle bundle = new Bundle();
					Message msgMessage = new Message();
					bundle.putString("result",resultString);
					msgMessage.setData(bundle);
					getCourseHandler.sendMessage(msgMessage);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// The handler is created on the main thread, so handleMessage runs there and may change
		// views.
		getCourseHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String resultString = msg.getData().getString("result");
				if(resultString == null) {
					noDataTxt.setVisibility(View.VISIBLE);
					courselistView.setVisibility(View.GONE);
				} else {
					noDataTxt.setVisibility(View.GONE);
					courselistView.setVisibility(View.VISIBLE);
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						if(jsonObject.getString("resultCode").equalsIgnoreCase("0")) {
							courseArray = (JSONArray)jsonObject.get("rows");
							//遍历上下午
							for(int i =0;i < courseArray.length();i++) {
								planSection = courseArray.getJSONObject(i).getString("planSection");
								 if(planSection.equalsIgnoreCase("上午")) {
									 morningObject= courseArray.getJSONObject(i);
								} else if(planSection.equalsIgnoreCase("下午")){
									afternoonObject= courseArray.getJSONObject(i);
								}
							}
							 // For example, with five weekday images and current item 7, 7 % 5 =
							 // 2, and getWhichDay gives wednesday.
							 startAdapter(getWhichDay(String.valueOf(viewPager.getCurrentItem() % imageViews.length)));
							 // The page listener is attached only once schedule data exists, so
							 // swipes before the first reply do not rebuild the list.
							 viewPager.setOnPageChangeListener(new viewPagerListener());
						} else {
							noDataTxt.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		new Thread(getCourseRunnable).start();
	}

	/**
	 * Copies one weekday's entries out of the stored section objects into a two-element array,
	 * morning first, and hands it to a new adapter. For dayString tuesday it reads the keys
	 * tuesday, tuesdayImage and tuesdayDesc, and a missing or null key becomes an empty string,
	 * except morning planSection, which takes a fixed fallback. When a section object is null its
	 * entry stays an empty JSONObject, so the array always holds two entries.
	 */
	public void startAdapter(String dayString) throws JSONException {
	    // The day key reaches the adapter through a static field, so it must be set before the
	    // adapter is built and is shared by every adapter instance.
	    CourseHorizontalListViewAdapter.dayString = dayString;
		morningDayObject = new JSONObject();
		afternoonDayObject = new JSONObject();

		dayArray = new JSONArray();

		if(afternoonObject != null) {
			afterPlanSectionString = afternoonObject.isNull("planSection") ? "" : afternoonObject.getString("planSection");
			afterDay = afternoonObject.isNull(dayString) ? "" : afternoonObject.getString(dayString);
			afterImage = afternoonObject.isNull(dayString + "Image") ? "" : afternoonObject.getString(dayString + "Image");
			afterDesc = afternoonObject.isNull(dayString + "Desc") ? "" : afternoonObject.getString(dayString + "Desc");
			afternoonDayObject.put("planSection",afterPlanSectionString);
			afternoonDayObject.put(dayString,afterDay);
			afternoonDayObject.put(dayString +"Image", afterImage);
			afternoonDayObject.put(dayString +"Desc", afterDesc);
		}

		if(morningObject != null) {
			morningPlanSectionString = morningObject.isNull("planSection") ? "lalala" : morningObject.getString("planSection");
			morningDay = morningObject.isNull(dayString) ? "" : morningObject.getString(dayString);
			morningImage = morningObject.isNull(dayString + "Image") ? "" : morningObject.getString(dayString + "Image");
			morningDesc = morningObject.isNull(dayString + "Desc") ? "" : morningObject.getString(dayString + "Desc");
			morningDayObject.put("planSection",morningPlanSectionString);
			morningDayObject.put(dayString,morningDay);
			morningDayObject.put(dayString +"Image", morningImage);
			morningDayObject.put(dayString +"Desc", morningDesc);
		}

		// put at index length() appends, keeping morning at position 0 and afternoon at position
		// 1.
		dayArray.put(dayArray.length(), morningDayObject);
		dayArray.put(dayArray.length(), afternoonDayObject);

		courseAdapter = new  CourseHorizontalListViewAdapter(CourseActivity.this, dayArray);
		courselistView.setAdapter(courseAdapter);
	}

	/**
	 * Reports Integer.MAX_VALUE pages so swiping keeps going, and reuses the same ImageView for
	 * every position with the same remainder modulo the image count, adding it on instantiate and
	 * removing it on destroy.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/***滑出视线后销毁*/
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(imageViews[position % imageViews.length]);
		}

		/***滑入视线初始化后添加*/
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(imageViews[position % imageViews.length], 0);
			// The returned key is the view itself, which isViewFromObject compares by identity.
			return imageViews[position % imageViews.length];
		}

	}

	/**
	 * Only page selection matters here; the scroll callbacks are left empty.
	 */
	public class viewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		//当前位置被选择
		@Override
		public void onPageSelected(int position) {
			// positionString holds the remainder as text because getWhichDay takes a string index.
			positionString = String.valueOf(position % imageViews.length);
			try {
				courselistView.setAdapter(null);//数据清空
				startAdapter(getWhichDay(positionString));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Maps a page remainder "0" to "3" onto monday through thursday, and every other value,
	 * including "4", gives friday. The result is used as a JSON key prefix in startAdapter.
	 */
	public String getWhichDay(String day) {
		String string = null ;
		if(day.equalsIgnoreCase("0")) {
			string = "monday";
		} else if(day.equalsIgnoreCase("1")) {
			string = "tuesday";
		} else if(day.equalsIgnoreCase("2")) {
			string = "wednesday";
		} else if(day.equalsIgnoreCase("3")) {
			string = "thursday";
		} else {
			string = "friday";
		}
		return string;
	}

	/**
	 * Formats today with EEEE in the device's default locale and compares the result with Chinese
	 * weekday names. Any other output, saturday and sunday included, gives friday.
	 */
	public String getWhichDay() {
		Date date = new Date();
		SimpleDateFormat dateFm = new SimpleDateFormat("EEEE");
		String weekString = dateFm.format(date);
		if(weekString.equalsIgnoreCase("星期一")) {
			weekString = "monday";
		} else if(weekString.equalsIgnoreCase("星期二")) {
			weekString = "tuesday";
		} else if(weekString.equalsIgnoreCase("星期三")) {
			weekString = "wednesday";
		} else if(weekString.equalsIgnoreCase("星期四")) {
			weekString = "thursday";
		} else {
			weekString = "friday";
		}
		return weekString;
	}

	/**
	 * The arrows walk weeklyListJsonArray: left moves to index + 1 and right to index - 1, with a
	 * toast at either end. A toast also shows whenever index is -1, which happens before a week
	 * list has arrived or after one failed.
	 */
	@Override
	public void onClick(View v) {
		Log.e(">>>>>",index+"");
		if(index == -1) {
			Toast.makeText(CourseActivity.this, "暂无周列表信息", Toast.LENGTH_SHORT).show();
		} else {
			switch (v.getId()) {
			case R.id.left_image:
				if(index == weeklyListJsonArray.length() - 1) {
					Toast.makeText(CourseActivity.this, "暂无周列表信息", Toast.LENGTH_SHORT).show();
				} else {
					try {
						// currentWeek must be set before getWeeklySchedule runs, because its
						// thread builds the URL from this field.
						currentWeek = weeklyListJsonArray.getJSONObject(index+1).getString("id");
						whichWeek = weeklyListJsonArray.getJSONObject(index+1).getString("week");
						weekTxt.setText("第" + whichWeek + "周");
						weekStartDate = weeklyListJsonArray.getJSONObject(index+1).getString("weekStartDate");
						weekEndDate = weeklyListJsonArray.getJSONObject(index+1).getString("weekEndDate");
						getStringDateMonth(weekStartDate, weekEndDate);
						timeTxt.setText(startDate + "~" + endDate);
						getWeeklySchedule();
						// index moves only after every field read succeeds, so a JSONException
						// leaves it on the old week even if some labels already changed.
						index = index+1;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.right_image:
				// Index 0 is the list's first row, which the week-list reply also selects by
				// default.
				if(index == 0) {
					Toast.makeText(CourseActivity.this, "已经是最新周", Toast.LENGTH_SHORT).show();
				} else {
					try {
						currentWeek = weeklyListJsonArray.getJSONObject(index-1).getString("id");
						whichWeek = weeklyListJsonArray.getJSONObject(index-1).getString("week");
						weekTxt.setText("第" + whichWeek + "周");
						weekStartDate = weeklyListJsonArray.getJSONObject(index-1).getString("weekStartDate");
						weekEndDate = weeklyListJsonArray.getJSONObject(index-1).getString("weekEndDate");
						getStringDateMonth(weekStartDate, weekEndDate);
						timeTxt.setText(startDate + "~" + endDate);
						getWeeklySchedule();
						index = index-1;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取周 月 日
	 */
	public void getStringDateMonth(String startString,String endString) {
		// Turns two date strings into labels such as 3月12日, reading the month from characters 5-6
		// and the day from characters 8-9, so each input needs at least ten characters in that
		// layout. A leading zero is dropped from month and day separately: month 03 with day 12
		// gives 3月12日, and month 11 with day 05 gives 11月5日. Results go to the startDate and
		// endDate fields, which callers read right after.
		String startDateMonth = null, endDateMonth = null,
		startDateDay = null, endDateDay = null;

		String startMonthString = null, endMonthString = null,
		startDayString = null, endDayString = null;

		startMonthString = startString.substring(5, 7);
		startDayString = startString.substring(8, 10);
		endMonthString = endString.substring(5, 7);
		endDayString = endString.substring(8, 10);

		// The four branches cover every combination of leading zeros in month and day, so both
		// parts are always assigned.
		if(startMonthString.substring(0, 1).equalsIgnoreCase("0") && startDayString.substring(0,1).equalsIgnoreCase("0")) {
			startDateMonth = startMonthString.substring(1, 2);
			startDateDay = startDayString.substring(1, 2);
		} else if(!startMonthString.substring(0, 1).equalsIgnoreCase("0") && !startDayString.substring(0,1).equalsIgnoreCase("0"))  {
			startDateMonth = startMonthString;
			startDateDay = startDayString;
		} else if(startMonthString.substring(0, 1).equalsIgnoreCase("0") && !startDayString.substring(0,1).equalsIgnoreCase("0") ) {
			startDateMonth = startMonthString.substring(1, 2);
			startDateDay = startDayString;
		} else if(!startMonthString.substring(0, 1).equalsIgnoreCase("0") && startDayString.substring(0,1).equalsIgnoreCase("0") ){
			startDateMonth = startMonthString;
			startDateDay = startDayString.substring(1, 2);
		}

		if(endMonthString.substring(0, 1).equalsIgnoreCase("0") && endDayString.substring(0,1).equalsIgnoreCase("0")) {
			endDateMonth = endMonthString.substring(1, 2);
			endDateDay = endDayString.substring(1, 2);
		} else if(!endMonthString.substring(0, 1).equalsIgnoreCase("0") && !endDayString.substring(0,1).equalsIgnoreCase("0")){
			endDateMonth = endMonthString;
			endDateDay = endDayString;
		} else if(endMonthString.substring(0, 1).equalsIgnoreCase("0") && !endDayString.substring(0,1).equalsIgnoreCase("0") ) {
			endDateMonth = endMonthString.substring(1, 2);
			endDateDay = endDayString;
		} else if(!endMonthString.substring(0, 1).equalsIgnoreCase("0") && endDayString.substring(0,1).equalsIgnoreCase("0") ){
			endDateMonth = endMonthString;
			endDateDay = endDayString.substring(1, 2);
		}

		startDate = startDateMonth + "月" + startDateDay + "日";
		endDate = endDateMonth + "月" + endDateDay + "日";
	}

	/**
	 * 显示选择框      宝贝or班级
	 */
	public View.OnClickListener selectClick = new View.OnClickListener() {
		// Parents pick from child names stored as JSON under studentInfos and teachers pick from
		// class names; other member types get no picker. The list is passed as its toString form,
		// for example [A, B].
		public void onClick(View v) {
			//班级信息到达之前不能选择
			if(classInfoJsonArray == null) {
				return;
			}
			//家长
			if(memberType.equalsIgnoreCase("patriarch")) {
				selectInfoString = sPreferences.getString("studentInfos","noValue");
				try {
					// rowJsonArray is kept so onActivityResult can map the chosen child name back
					// to its dictClassId.
					rowJsonArray = new JSONArray(selectInfoString);
					selectInfos = new ArrayList<String>();
					for(int i = 0;i < rowJsonArray.length();i++) {
						String babyName = rowJsonArray.getJSONObject(i).getString("studentName");
						selectInfos.add(babyName);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//老师
			} else if(memberType.equalsIgnoreCase("teacher")){
				try {
					selectInfos = new ArrayList<String>();
					for(int i = 0;i < classInfoJsonArray.length();i++) {
						String className = classInfoJsonArray.getJSONObject(i).getString("name");
						selectInfos.add(className);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("selectInfos", selectInfos.toString());
			intent.setClass(CourseActivity.this, SelectInfoActivity.class);
			startActivityForResult(intent, selectInfo);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chosen text is first matched against class names, and the last match wins because
		// the loop does not stop early. For parents a second pass over rowJsonArray then replaces
		// dictClassId with the matched child's class, after which getWeeklyList reloads the weeks.
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				selectTxt.setText(data.getStringExtra("selectInfo"));
				for(int i =0;i < classInfoJsonArray.length();i++) {
					try {
						String className = classInfoJsonArray.getJSONObject(i).getString("name");
						if(className.equalsIgnoreCase(data.getStringExtra("selectInfo"))) {
							dictClassId = classInfoJsonArray.getJSONObject(i).getString("id");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				//家长选的是宝贝:取宝贝所在班级
				if(memberType.equalsIgnoreCase("patriarch")) {
					// rowJsonArray is filled when a parent opens the picker, which is the step
					// that started this request.
					for(int i = 0;i < rowJsonArray.length();i++) {
						try {
							if(rowJsonArray.getJSONObject(i).getString("studentName").equals(data.getStringExtra("selectInfo"))) {
								dictClassId = rowJsonArray.getJSONObject(i).getString("dictClassId");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				getWeeklyList();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 获取当前学期
	 */
	public void getSemester() {
		// The background thread writes the shared resultString field and also posts it; the
		// handler reads its copy back from the message bundle.
		runForSemesterRunnable = new Runnable() {
			@Override
			public void run() {
				String urlString = "http://www.campus-service.example/rest/curriculumSchedule/v1/schoolYearMngo/" + sPreferences.getString("dictSchoolId","noValue");
				resultString = new HttpUitls().getHttp(urlString, null);
				Bundle data  = new Bundle();
				Message msgMessage = new Message();
				data.putString("result",resultString);
				msgMessage.setData(data);
				handlerForSemester.sendMessage(msgMessage);
			}
		};

		handlerForSemester = new Handler() {
			public void handleMessage(android.os.Message msg) {
				Bundle data = msg.getData();
				resultString = data.getString("result");
				if(resultString == null) {
					noDataTxt.setVisibility(View.VISIBLE);
					courselistView.setVisibility(View.GONE);
				} else {
					noDataTxt.setVisibility(View.GONE);
					courselistView.setVisibility(View.VISIBLE);
					JSONArray jsonArray;
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						if(jsonObject.getString("resultCode").equalsIgnoreCase("0")) {
							jsonArray = (JSONArray)jsonObject.get("rows");
							//遍历查看哪一项是当前学期
							for(int i =0;i < jsonArray.length();i++) {
								if(jsonArray.getJSONObject(i).getString("isCurrent").equalsIgnoreCase("true")) {
									currentTerm = jsonArray.getJSONObject(i).getString("id");
									break;
								} else {
									currentTerm = jsonArray.getJSONObject(0).getString("id");
								}
							}
							// The class request starts only after currentTerm is known, since the
							// week-list URL built later needs it.
							getClassInfo();
						} else {
							noDataTxt.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		};
		new Thread(runForSemesterRunnable).start();
	}

	/**
	 *获取当前所在班级
	 */
	public void getClassInfo() {
		// Posts the school id, member type, member id and an active class status as JSON to the
		// class endpoint; values missing from preferences are sent as noValue.
		runForClassRunnable = new Runnable() {

			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("dictSchoolId", sPreferences.getString("dictSchoolId", "noValue"));
					jsonObject.put("memberType", sPreferences.getString("memberType","noValue"));
					jsonObject.put("memberId", sPreferences.getString("memberId","noValue"));
					jsonObject.put("classStatus","active");
					HttpUitls httpUitls = new HttpUitls("http://www.campus-service.example/rest/curriculumSchedule/v1/classInfo/", "POST", jsonObject);
					resultString = httpUitls.postToHttp();
					Bundle data = new Bundle();
					Message msgMessage = new Message();
					data.putString("result", resultString);
					msgMessage.setData(data);
					handlerForClass.sendMessage(msgMessage);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		handlerForClass = new Handler() {
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				resultString = data.getString("result");
				if(resultString == null) {
					noDataTxt.setVisibility(View.VISIBLE);
					courselistView.setVisibility(View.GONE);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						if(jsonObject.getString("resultCode").equalsIgnoreCase("0")) {
							classInfoJsonArray = (JSONArray)jsonObject.get("rows");
							//默认选择班级为第一个班级
							dictClassId = classInfoJsonArray.getJSONObject(0).getString("id");
							// If initSelectText throws, for instance when studentInfos is not
							// stored JSON, the getWeeklyList call below is skipped.
							initSelectText(classInfoJsonArray);
							getWeeklyList();
						} else {
							noDataTxt.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		};
		new Thread(runForClassRunnable).start();
	}

	/**
	 * 周列表
	 */
	public void getWeeklyList() {
		// The URL joins dictSchoolId, currentTerm and dictClassId, so both the semester reply and
		// a class choice must already have run.
		getWeeklyListRunnable = new Runnable() {
			@Override
			public void run() {
				String resultString;
				String urlString = "http://www.campus-service.example/rest/weeklyPlanSection/v1/list/" + sPreferences.getString("dictSchoolId", "noValue") + "/" + currentTerm + "/" + dictClassId;
				resultString = new HttpUitls().getHttp(urlString, null);
				Bundle data = new Bundle();
				Message message = new Message();
				data.putString("result",resultString);
				message.setData(data);
				getWeeklyListHandler.sendMessage(message);
			}
		};

		getWeeklyListHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String resultString = msg.getData().getString("result");
				if(resultString == null) {
					noDataTxt.setVisibility(View.VISIBLE);
					courselistView.setVisibility(View.GONE);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						if(jsonObject.getString("resultCode").equalsIgnoreCase("0")) {
							weeklyListJsonArray = jsonObject.getJSONArray("rows");
							//默认第一项
							index = 0;
							// Each successful reload goes back to row 0, so switching class
							// returns to the first week in the list.
							currentWeek = weeklyListJsonArray.getJSONObject(0).getString("id");
							whichWeek = weeklyListJsonArray.getJSONObject(0).getString("week");
							weekTxt.setText("第" + whichWeek + "周");
							weekStartDate = weeklyListJsonArray.getJSONObject(0).getString("weekStartDate");
							weekEndDate = weeklyListJsonArray.getJSONObject(0).getString("weekEndDate");
							getStringDateMonth(weekStartDate, weekEndDate);
							timeTxt.setText(startDate + "~" + endDate);
							getWeeklySchedule();
						} else {
							// Setting index back to -1 makes the arrow buttons refuse to move
							// until a list loads.
							index = -1;
							noDataTxt.setVisibility(View.VISIBLE);
							courselistView.setVisibility(View.GONE);
							Toast.makeText(CourseActivity.this,jsonObject.get("resultMessage").toString(), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		new Thread(getWeeklyListRunnable).start();
	}


	//默认选择第一个班级(选择框显示)
	public void initSelectText(final JSONArray jsonArray) throws JSONException {
		// studentInfos is parsed before the member type is checked, so a value that is not a JSON
		// array throws for teachers too. Parents see the first stored child and teachers the first
		// class.
		String studentInfoString = sPreferences.getString("studentInfos", "noValue");
		JSONArray studentInfoArray = new JSONArray(studentInfoString);
		if(memberType.equalsIgnoreCase("patriarch")) {
			selectTxt.setText(studentInfoArray.getJSONObject(0).getString("studentName"));
		} else if(memberType.equalsIgnoreCase("teacher")) {
			selectTxt.setText(classInfoJsonArray.getJSONObject(0).getString("name"));
		}
	}

	public void back(View view){
		finish();
	}
}
