/*
 * Pages through the school's list of weeks, 10 per request, and returns the week the user taps to
 * the calling screen. onCreate requests page 1, and each response's rows are appended to
 * loadedWeeks, which the adapter then shows in full. totalPages from the response limits further
 * loads. When PaginationListView calls onLoad, the next page is requested after a two-second
 * delay. Tapping a row puts that row's JSON text under "oneWeekMealString" with RESULT_OK and
 * finishes, which MealActivity.onActivityResult reads.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.LauncherApplication;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.adapter.MealHistroyAdapter;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;
import com.zenverix.xiaoshutong.widget.PaginationListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页加载数据展示的界面
 */
public class MealHistroyPagingActivity extends Activity implements PaginationListView.OnLoadListener {
	private Handler handlerForNetwork;// 服务端返回的数据
	private Runnable network;
	/**
	 * Last requested page number, starting at 1.
	 */
	private int page;
	/**
	 * Page count reported by the most recent response; 0 until the first one arrives.
	 */
	private int totalPages;
	private PaginationListView mealHistroyList;
	private JSONObject oneWeekObject; // 单独的一期
	private List<JSONObject> loadedWeeks;
	private MealHistroyAdapter mealHistroyAdapter;
	private List<JSONObject> refresh;
	private JSONArray loadArray;
	private JSONObject dataObject;
	private RelativeLayout headerLayout;
	private String memberType = "";

	private AdapterView.OnItemClickListener selectOneWeekMealListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 获取点击项的周数，通过Intent回传
			oneWeekObject = mealHistroyAdapter.getItem(position);
			// The whole week row is passed as text; the receiver reads only its year, month and
			// week.
			String oneWeekMealString = oneWeekObject.toString();
			Intent intent = new Intent();
			intent.putExtra("oneWeekMealString", oneWeekMealString);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meal_histroy_for_paging);
		headerLayout = (RelativeLayout) findViewById(R.id.meal_histroy_for_page_navigation);
		SaveDataToSharePrefernce preferce = new SaveDataToSharePrefernce(this);
		memberType = preferce.getMemberType();
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		mealHistroyList = (PaginationListView) findViewById(R.id.pagination_lv);
		mealHistroyList.setOnLoadListener(this);
		mealHistroyList
				.setOnItemClickListener(selectOneWeekMealListener);
		// The page and the empty list must be set before the first request, since the response
		// handler appends to loadedWeeks.
		page = 1;
		loadedWeeks = new ArrayList<JSONObject>();
		initDataAndLoad(page);
	}

	/**
	 * 加载数据
	 */
	public void initDataAndLoad(int page) {
		try {
			dataObject = initDataForHttp(page);
			getDataAndLoadList();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoad() {
		// The Handler is tied to the thread that calls onLoad, and the delayed check runs there
		// after two seconds.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
			 // totalPages is set from the first response. If onLoad runs before that, it is still
			 // 0, and page is already past it, so no further page is requested.
			 if (page >= totalPages) {
					mealHistroyList.loadComplete();
					Toast.makeText(MealHistroyPagingActivity.this, "没有更多数据",
							Toast.LENGTH_SHORT).show();
				} else {
					// loadComplete is called as soon as the next request starts, not when its rows
					// arrive.
					page = page + 1;
					initDataAndLoad(page);
					mealHistroyList.loadComplete();
				}
			}
		}, 2000);
	}

	/**
	 * 加载ListView显示的数据
	 * 
	 * @throws JSONException
	 */
	public JSONObject initDataForHttp(int pageNumber) throws JSONException {
		JSONObject data = new JSONObject();// 访问服务器的数据
		String dictSchoolId;
		SharedPreferences mSharedPreferences;
		mSharedPreferences = LauncherApplication.getInstance()
				.getSharedPreferences(Constant.LOGIN_RESULT_SHAREPREFERENCE, MODE_PRIVATE);
		// A placeholder text is sent when no school id is stored.
		dictSchoolId = mSharedPreferences.getString("dictSchoolId", "取不到结果");
		data.put("dictSchoolId", dictSchoolId);
		JSONObject pageObject = new JSONObject();
		pageObject.put("pageNumber", pageNumber);
		// Page size 10 differs from the 15 used in MealActivity, so the same page number covers
		// different weeks on the two screens.
		pageObject.put("pageSize", 10);
		data.put("page", pageObject);
		return data;
	}

	/**
	 * 发起http请求组装加载每次请求回来的数据
	 */
	public void getDataAndLoadList() {
		handlerForNetwork = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String resultString = msg.getData().getString("value");
				JSONObject resultObject = null;
				try {
					resultObject = new JSONObject(resultString);
					if (resultObject.get("resultCode").toString()
							.equalsIgnoreCase("0")) {
						JSONArray rowsArray = resultObject
								.getJSONArray("rows"); // 获得伙食数据集合
						JSONObject pageObject = resultObject
								.getJSONObject("page");
						// Refreshed on every successful response, so a change in the server's
						// count takes effect on the next onLoad.
						totalPages = pageObject.getInt("totalPages");
						for (int j = 0; j < rowsArray.length(); j++) {
							// Rows are appended across pages, so loadedWeeks holds every page loaded so
							// far in request order.
							loadedWeeks.add(rowsArray.getJSONObject(j));
						}
						showView(loadedWeeks);
					} else {
						Toast.makeText(MealHistroyPagingActivity.this,
								resultObject.get("resultMessage")
										.toString(), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		network = new Runnable() {
			@Override
			public void run() {
				HttpUitls httpUitls = new HttpUitls(
						"http://www.meal-service.example/rest/recipe/v1/list", "POST",
						dataObject);
				String resultString = httpUitls.postToHttp();
				Message msgMessage = new Message();
				Bundle data = new Bundle();
				data.putString("value", resultString);
				msgMessage.setData(data);
				handlerForNetwork.sendMessage(msgMessage);
			}
		};
		new Thread(network).start();
	}

	/**
	 * 创建或刷新列表的适配器
	 * 
	 * @param listArrays
	 */
	private void showView(List<JSONObject> listArrays) {
		// The adapter is created on the first response; later responses pass the same growing
		// loadedWeeks list to updateView.
		if (mealHistroyAdapter == null) {
			mealHistroyAdapter = new MealHistroyAdapter(this, listArrays);
			mealHistroyList.setAdapter(mealHistroyAdapter);
		} else {
			mealHistroyAdapter.updateView(listArrays);
		}
	}

	/**
	 * Same shape as an onClick method named in a layout; it closes the screen with no result set,
	 * so the caller gets RESULT_CANCELED.
	 */
	public void back(View v) {
		finish();
	}// back
}// class over
