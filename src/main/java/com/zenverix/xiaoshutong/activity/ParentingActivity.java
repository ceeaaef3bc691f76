/*
 * Shows parenting articles grouped into category tabs. onCreate starts a background request for
 * the category list of the saved school id. A main-thread handler parses the reply, fills the
 * static rows array and label list, sets the layout again, and attaches a fragment pager adapter
 * to the pager and tab strip. Page count, titles and fragment positions all follow the row order,
 * so index i names the same category everywhere. When the reply carries an error code, its message
 * is shown in a toast and the no-data hint appears.
 */
package com.zenverix.xiaoshutong.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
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

public class ParentingActivity extends FragmentActivity {
	static final int NUM_ITEMS = 10;

	private CategoryTabStrip tabs;
	private ViewPager mViewPager;
	private FragmentManager mFragmentManager;
	private MyPagerAdapter mPagerAdapter;

	static List<JSONObject> item;
	private JSONObject rowObject;
	private JSONObject jsonObject;
	/**
	 * Rows of the last successful category reply. It is replaced on each success and is public and
	 * static, so it can be read by position from outside this activity.
	 */
	public static JSONArray parentingArray;

	/**
	 * Row count of the last successful reply. It stays zero until then and is what the pager
	 * adapter reports as its page count.
	 */
	private int count;
	private int page;
	private int totalPages;
	private String resultString = "";
	private String urlString = "";
	private Handler getParentingTypeHandler;
	private Runnable getParentingTypeRunnable;
	/**
	 * Category titles in row order. It is null until the first successful reply, which
	 * getPageTitle depends on.
	 */
	static List<String> fragmentLabels = null;
	public static JSONArray newJsonArray = null;
	private SaveDataToSharePrefernce saveDataToSharePrefernce;
	private String memberType = "";
	private RelativeLayout headerLayout;
	private String categoryName = "";
	RelativeLayout noDataLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored: they read parentingArray, so the pager adapter makes
		// them again once the category request has filled it.
		super.onCreate(null);
		setContentView(R.layout.activity_parenting);
		saveDataToSharePrefernce = new SaveDataToSharePrefernce(
				ParentingActivity.this);
		noDataLayout = (RelativeLayout) findViewById(R.id.no_data_hint);
		headerLayout = (RelativeLayout) findViewById(R.id.parenting_navigation);
		memberType = saveDataToSharePrefernce.getMemberType();
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout
					.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}

		getPareintingType();
	}
	
	private void initViews() {
		mFragmentManager = getSupportFragmentManager();
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		tabs = (CategoryTabStrip) findViewById(R.id.category_strip);
	}

	/**
	 * Needs initViews first, since it uses the fragment manager, pager and strip that those calls
	 * look up.
	 */
	private void initDisplay() {
		mPagerAdapter = new MyPagerAdapter(mFragmentManager);

		mViewPager.setAdapter(mPagerAdapter);

		tabs.setViewPager(mViewPager);

		mViewPager.setCurrentItem(0);
		mViewPager.invalidate();
		mPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * The handler is assigned before the thread starts, because the runnable posts its result to
	 * it.
	 */
	public void getPareintingType() {
		getParentingTypeRunnable = new Runnable() {

			@Override
			public void run() {
				jsonObject = new JSONObject();
				try {
					jsonObject.put("dictSchoolId",
							saveDataToSharePrefernce.getDictSchoolId());
					urlString = "http://www.school-app.example/rest/parenting/v1/category/"
							+ saveDataToSharePrefernce.getDictSchoolId();
					// The network call runs here, off the main thread. The raw reply, possibly
					// null, travels in the message bundle under the key result.
					resultString = new HttpUitls().getHttp(urlString, null);
					Bundle data = new Bundle();
					Message msg = new Message();
					data.putString("result", resultString);
					msg.setData(data);
					getParentingTypeHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// A no-argument Handler binds to the looper of the thread that creates it. That is the
		// main thread, via onCreate, so the views below are touched only there.
		getParentingTypeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String resultString = msg.getData().getString("result");
				if (resultString != null) {
					try {
						jsonObject = new JSONObject(resultString);
						// The code is compared as text, so a numeric 0 and a string "0" both mean
						// success. For example, three rows give count 3, three labels and three
						// tabs.
						if (jsonObject.get("resultCode").toString()
								.equalsIgnoreCase("0")) {
							parentingArray = jsonObject.getJSONArray("rows");
							count = parentingArray.length();
							fragmentLabels = new ArrayList<String>();
							for (int i = 0; i < parentingArray.length(); i++) {
								rowObject = parentingArray.getJSONObject(i);
								String titleString = String.valueOf(rowObject
										.getString("categoryName"));
								fragmentLabels.add(titleString);
							}

							// Setting the layout again and looking up the views afresh ties the
							// pager and strip below to the current content view.
							setContentView(R.layout.activity_parenting);

							initViews();
							initDisplay();

						} else {
							Toast.makeText(ParentingActivity.this,
									jsonObject.get("resultMessage").toString(),
									Toast.LENGTH_SHORT).show();
							noDataLayout.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.e("育儿请求种类", "请求结果是null");
				}
			}
		};
		new Thread(getParentingTypeRunnable).start();
	}

	public void back(View view) {
		finish();
	}

	private class MyPagerAdapter extends FragmentPagerAdapter {

		@Override
		public CharSequence getPageTitle(int position) {
			return fragmentLabels.get(position);
		}

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Each page is made from its position alone, and that position indexes the rows and
			// labels built in the handler.
			return ParentingFragment.newInstance(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			return count;
		}
	}

}
