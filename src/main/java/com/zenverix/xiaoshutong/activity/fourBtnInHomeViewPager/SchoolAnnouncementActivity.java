/*
 * Shows a school's announcements as a list that grows by one page of ten each time the user
 * scrolls to the end. onCreate reads the login preferences, tints the header for teachers and
 * requests page 1. getAnnouceSummary posts the school id and page number on a new thread and hands
 * the raw reply to a main-thread Handler. That Handler appends the rows to the shared item list
 * and refreshes the adapter. onLoad asks for the next page until the totalPages from the last good
 * reply is reached, and tapping a row opens the detail screen with that row's id.
 */
package com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager;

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
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.adapter.AnnouncementAdapter;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.widget.PaginationListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校公告
 */
public class SchoolAnnouncementActivity extends Activity implements PaginationListView.OnLoadListener {

	//定义 TAG 常量
	private static final String TAG = "SchoolAnnouncementActivity";
	//获取SharePrefernce对象
	public SharedPreferences sPreferences;
	//声明控件
	private RelativeLayout headerLayout;
	/**
	 * Calls back onLoad on this activity when the user reaches the end of the list.
	 */
	private PaginationListView announceList;
	//声明全局变量
	private Intent intent;
	private AnnouncementAdapter announceAdapter;
	/**
	 * page is the last page requested, starting at 1; totalPages stays 0 until the first
	 * successful reply sets it.
	 */
	private int page, totalPages;
	//http接口参数
	private JSONObject jsonObject;
	private JSONArray jsonArray;
	private String idString = "";
	private String resultString = "";
	private Handler getAnnounceHandler;
	private Runnable getAnnounceRunnable;
	/**
	 * Holds the rows of every loaded page in arrival order; the adapter is given this same list,
	 * and it is never cleared.
	 */
	private List<JSONObject> item;
	//判断用户类型
	private String memberType = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_announcement);
		
		//获取SharePreference对象
		sPreferences = this.getSharedPreferences(Constant.LOGIN_RESULT_SHAREPREFERENCE, MODE_PRIVATE);
		headerLayout = (RelativeLayout) findViewById(R.id.school_announcement_navigation);
		// Falls back to "noValue" when the key is absent, so only a stored "teacher" (any case)
		// changes the header colour.
		memberType = sPreferences.getString("memberType", "noValue");
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout
					.setBackgroundResource(R.color.teacher_top_bar_normal_bg);

		}
		
		//使用自定义的控件PaginationListView,替代ListView
		announceList = (PaginationListView) findViewById(R.id.announce_list);
		announceList.setOnLoadListener(this);
		
		page = 1;
		item = new ArrayList<JSONObject>();
		// The list stays empty until the reply's Handler runs and calls showView.
		getAnnouceSummary(page);
		
		//为item条目添加点击事件,跳转页面
		announceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转到公告详情,传递公告id
				intent = new Intent();
				try {
					//列表显示的是所有已加载页的数据,按位置从item中取
					if (position >= item.size()) {
						// Positions at or past item.size() are ignored, so item.get below cannot
						// go out of range.
						return;
					}
					// A row without an "id" throws JSONException, which is caught and printed, and
					// no screen opens.
					idString = item.get(position).getString("id");
					intent.putExtra("id", idString);
					intent.setClass(SchoolAnnouncementActivity.this, AnnouncementDetailActivity.class);
					startActivityForResult(intent, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				
		});
		
	}

	@Override
	public void onLoad() {
		// The 2000 ms delay runs on the main thread; the end check compares against totalPages
		// from the latest response, so a load fired before the first response arrives sees 0 and
		// stops.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// >= rather than equality, so if the server reports fewer pages than already
				// requested (or none), loading stops.
				if (page >= totalPages) {
					announceList.loadComplete();
					Toast.makeText(SchoolAnnouncementActivity.this, "没有更多数据", 
							Toast.LENGTH_SHORT).show();
				}else {
					// Pre-increment stores the new page before the request, e.g. page 2 of
					// totalPages 3 asks for 3, and the next onLoad then stops; loadComplete runs
					// at once, not when the data arrives.
					getAnnouceSummary(++page);
					announceList.loadComplete();
				}
			}

		}, 2000L);
	}
	
	/**
	 * 
	 * description:获取学校公告摘要
	 * @return: void
	 */
	public void getAnnouceSummary(final int page){
		//直接访问URL链接,需要开启子线程
		getAnnounceRunnable = new Runnable() {
			@Override
			public void run(){
				// Builds a body like {"dictSchoolId": id, "page": {"pageNumber": "2", "pageSize":
				// "10"}}, with both numbers sent as strings.
				jsonObject = new JSONObject();
				try {
					jsonObject.put("dictSchoolId", sPreferences.getString("dictSchoolId", "noValue"));
					JSONObject pageObject = new JSONObject();
					pageObject.put("pageNumber", page+"");
					pageObject.put("pageSize", "10");
					jsonObject.put("page", pageObject);
					HttpUitls httpUitls = new HttpUitls("http://www.campus-service.example/rest/announcement/v1/summary",
							"POST", jsonObject);
					// postToHttp blocks on the network, which is why this runs on its own thread
					// rather than the main one.
					resultString = httpUitls.postToHttp();
					//使用Message携带其他类型信息需要使用Bundle
					Bundle data = new Bundle();
					Message msg = new Message();
					data.putString("result", resultString);
					msg.setData(data);
					// Reads the handler field when the message is sent; the field is assigned
					// below before the thread starts, so it is set by then.
					getAnnounceHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}		
			}
		};
		// The Handler binds to the calling thread's looper, which is the main thread for both
		// callers, so UI work in handleMessage is allowed.
		getAnnounceHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				Bundle data = msg.getData();
				resultString = data.getString("result");
				try {
					jsonObject = new JSONObject(resultString);
					// Compares resultCode as text, so a numeric 0 and a string "0" both count as
					// success.
					if (jsonObject.get("resultCode").toString().equalsIgnoreCase("0")) {
						jsonArray = jsonObject.getJSONArray("rows");
						// totalPages changes only on a successful reply, so a failed page keeps
						// the old end check.
						totalPages = jsonObject.getJSONObject("page").getInt("totalPages");
						for (int i = 0; i < jsonArray.length(); i++) {
							item.add(jsonArray.getJSONObject(i));
						}
						//设置列表数据
						showView(item);
					}else {
						// On a non-zero code the server's resultMessage is shown and item,
						// totalPages and the list stay as they were.
						Toast.makeText(SchoolAnnouncementActivity.this, jsonObject.get("resultMessage").toString(), 
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		new Thread(getAnnounceRunnable).start();
	}
	
	/**
	 * 
	 * description: 设置ListView数据
	 * @return: void
	 */
	private void showView(List<JSONObject> listArrays) {
		// The first reply creates the adapter and attaches it; later replies pass the same, now
		// longer, list to updateView.
		if (announceAdapter == null){
			announceAdapter = new AnnouncementAdapter(this, listArrays);
			announceList.setAdapter(announceAdapter);
		}else {
			announceAdapter.updateView(listArrays);
		}
	}
	
	/**
	 * 
	 * description: 返回操作
	 * 
	 * @param: @param
	 *             view
	 * @return: void
	 */
	public void back(View view) {
		super.finish();
	}

}
