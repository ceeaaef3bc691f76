/*
 * Shows school news as a swipeable pager with one tab per news category. onCreate tints the header
 * for teachers and calls getNewsType, which fetches the category list for the stored school id on
 * a background thread. The reply reaches a main-thread Handler that saves the rows in the static
 * newsArray and sets count and the tab labels. Only then does it build the pager, adapter and tab
 * strip, so none of these exist until the categories arrive. Each tab's page is a NewsFragment
 * built from its position.
 */
package com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.adapter.CategoryTabStrip;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * description: 学校新闻
 */
public class SchoolNewsActivity extends FragmentActivity{
	//定义 TAG 常量
	private static final String TAG = "SchoolNewsActivity";
	//设置ViewPager所需参数,及自定义SlidingTabStrip
	private FragmentManager mFragmentManager;
	/**
	 * These three are null until a successful category reply runs initViews and initDisplay.
	 */
	private ViewPager mViewPager;
	private CategoryTabStrip tabs;
	private MyPagerAdapter mPagerAdapter;
	//使用对象列表管理上面fragment label
	static List<String> fragmentLabels = null;
	public static JSONArray newJsonArray = null;
	static List<JSONObject> item;
	static final int NUM_ITEMS = 10;
	//http URL解析,JSON解析
	private JSONObject jsonObject;
	private String resultString = "";
	private String urlString = "";
	private Handler getNewsTypeHandler;
	private Runnable getNewsTypeRunnable;
	/**
	 * count is the number of categories in the last successful reply and is what the pager adapter
	 * reports as its size.
	 */
	private int page, count, totalPages;
	//保存 newsArray对象
	public static JSONArray newsArray;
	private JSONObject rowObject;
	//声明控件
	private RelativeLayout headerLayout;
	//判断用户类型
	private String memberType = "";
	//SharePreference数据保管
	private SaveDataToSharePrefernce saveDataToSharePrefernce;
	//分类id和名称
	private String categoryId = "";
	/**
	 * Set from the first category row on each successful reply.
	 */
	private String categoryName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_news);
		
		saveDataToSharePrefernce = new SaveDataToSharePrefernce(this);
		headerLayout = (RelativeLayout) findViewById(R.id.school_news_navigation);
		memberType = saveDataToSharePrefernce.getMemberType();
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout
					.setBackgroundResource(R.color.teacher_top_bar_normal_bg);

		}
		
		//获取News的Type列表
		item = new ArrayList<JSONObject>();
		// The pager is set up later in the reply's Handler, not here.
		getNewsType();
		
	}
	
	/**
	 * 定义初始化控件对象.
	 */
	private void initViews() {
		// FragmentPagerAdapter: Implementation of PagerAdapter that represents each page 
		// as a Fragment that is persistently kept in the fragment manager
		// as long as the user can return to the page.
		mFragmentManager = getSupportFragmentManager();
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		tabs = (CategoryTabStrip) findViewById(R.id.category_strip);
	}
	
	/**
	 * 显示fragment.
	 */
	private void initDisplay() {
		// Create the pager adapter
		mPagerAdapter = new MyPagerAdapter(mFragmentManager);	
	
        // Tell our pager the adapter to use to display pages
        mViewPager.setAdapter(mPagerAdapter);
        
        // Attach tabs to view pager
        tabs.setViewPager(mViewPager);
        
        // Display first page.
        mViewPager.setCurrentItem(0);
        mViewPager.invalidate();
        // Runs after the adapter, tab strip and first page are set, so the pager and tabs read the
        // final count and labels.
        mPagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 
	 * description: 获取学校分类
	 * @return: void
	 */
	public void getNewsType(){
		//直接访问URL链接,需要开启子线程
		getNewsTypeRunnable = new Runnable() {
			@Override
			public void run(){
				jsonObject = new JSONObject();
				try {
					jsonObject.put("dictSchoolId", saveDataToSharePrefernce.getDictSchoolId());
					// The school id is sent as the last URL path segment of a GET, e.g.
					// ".../category/" followed by the stored id.
					urlString = "http://www.campus-service.example/rest/news/v1/category/"
							+ saveDataToSharePrefernce.getDictSchoolId();
					HttpUitls httpUitls = new HttpUitls();
					
					// Blocks on the network on this worker thread; the reply may be null, which
					// the Handler checks.
					resultString = httpUitls.getHttp(urlString, null);
					//使用Message携带其他类型信息需要使用Bundle
					Bundle data = new Bundle();
					Message msg = new Message();
					data.putString("result", resultString);
					msg.setData(data);
					// The handler field is assigned below before the thread starts, so it is set
					// when this line runs.
					getNewsTypeHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}		
			}
		};
		// Created on the main thread from onCreate, so handleMessage may build views and show
		// toasts.
		getNewsTypeHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				Bundle data = msg.getData();
				// This local shadows the field of the same name; only the reply from this message
				// is used.
				String resultString = data.getString("result");
				try {
					// A null reply only shows a "no data" toast, and the pager is never set up.
					if (null == resultString) {
						Toast.makeText(SchoolNewsActivity.this, "暂无数据", 2000).show();
					} else {
						jsonObject = new JSONObject(resultString);
						if (jsonObject.get("resultCode").toString().equalsIgnoreCase("0")) {
							newsArray = jsonObject.getJSONArray("rows");
							count = newsArray.length();
							// An empty rows array makes get(0) throw JSONException, which is
							// caught, so the pager is never built.
							categoryId = ((JSONObject) newsArray.get(0)).getString("id");
							categoryName = newsArray.getJSONObject(0).getString("categoryName");
							fragmentLabels = new ArrayList<String>();

							// Labels are added in row order, so tab i's title is the categoryName
							// of row i and matches count.
							for (int i = 0; i < newsArray.length(); i++) {
								rowObject = newsArray.getJSONObject(i);
								String titleString = rowObject.getString("categoryName");
								fragmentLabels.add(titleString);
							}
							// initViews must run first because initDisplay uses the fragment
							// manager, pager and tab strip it looks up.
							initViews();
							initDisplay();
						} else {
							// On a non-zero resultCode the server's resultMessage is shown and the
							// views are not set up.
							Toast.makeText(SchoolNewsActivity.this, jsonObject.get("resultMessage").toString(),
									Toast.LENGTH_SHORT).show();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};	
		new Thread(getNewsTypeRunnable).start();
    }
	
	// My MyPagerAdapter class.
	private class MyPagerAdapter extends FragmentPagerAdapter {
		
		public MyPagerAdapter(android.support.v4.app.FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Gets only the position, which follows the same row order as newsArray and
			// fragmentLabels; the adapter asks for it only when the manager holds no fragment for
			// that position.
			return NewsFragment.newInstance(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Safe to index because count and fragmentLabels come from the same reply and have the
			// same size.
			return fragmentLabels.get(position);
		}

		@Override
		public int getCount() {
			return count;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Delegates to FragmentPagerAdapter, which detaches the fragment rather than removing
			// it, so returning to the tab reuses it.
			super.destroyItem(container, position, object);
		}
	}
	
	/**
	 * 
	 * description: 返回操作
	 * @param: @param view
	 * @return: void
	 */
	public void back(View view) {
		super.finish();
	}

}
