/*
 * Shows one parenting category tab: a swipeable poster strip with dot indicators sits above a list
 * of article summaries, and tapping a poster or a list item opens ParentingContentActivity with
 * that item's id. onCreateView inflates the views and starts two background threads. One thread
 * fetches posters by the school id stored at login, and the other posts a first-page summary
 * request for the category at this fragment's position. Each thread hands its raw response string
 * to a Handler built on the main thread, which parses the JSON and fills the views only while the
 * fragment is attached. loadViewPager fills imageViews and rowsArray, which the page-change
 * listener then reads.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.adapter.ChildViewPager;
import com.zenverix.xiaoshutong.adapter.ClassPhotoListAdapter;
import com.zenverix.xiaoshutong.adapter.HomePagerPosterAdapter;
import com.zenverix.xiaoshutong.utils.HttpUitls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentingFragment extends Fragment{
	private static final String ARG_POSITION = "position";
	private int position;
	private ViewGroup group;
	private ChildViewPager viewPager;
	private ImageView dotImage;
	private ImageView[] imageViews;
	private SharedPreferences sPreferences;
	private JSONArray jsonArray,rowsArray;
	private JSONObject jsonObject;
	private String resultOfPagerViewString = "";
	private String getHomePageDataUrlString = "";
	private Handler homeViewPagerDataHandler;
	private Runnable getHomePagerViewDataRunnable;
	private String[] contentStrings;
	public ListView parentingList;
	public ClassPhotoListAdapter parentingListAdapter;
	private List<JSONObject> parentingItems;
	private Runnable getParentingSummaryRunnable;
	private String resultString = "",categoryId = "",idString;
	private Handler getParentingSummaryHandler;
	/**
	 * Read from ParentingActivity's static array when the fragment object is constructed;
	 * getParentingSummary indexes it by position, so it needs at least position + 1 entries that
	 * each carry an "id".
	 */
	private JSONArray parentingTitleArray = ParentingActivity.parentingArray;
	private TextView noDataTxt;
	
	static int count = 0;
	
	/**
	 * The position goes into the arguments bundle, which Android keeps when it recreates the
	 * fragment, and onCreate reads it back from there.
	 */
	public static ParentingFragment newInstance(int position) {
		ParentingFragment f = new ParentingFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(ARG_POSITION);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_parenting, container, false);
		group = (ViewGroup)view.findViewById(R.id.parenting_viewGroup);
		viewPager = (ChildViewPager)view.findViewById(R.id.parenting_viewPager);
		parentingList = (ListView)view.findViewById(R.id.parenting_list);
		noDataTxt = (TextView)view.findViewById(R.id.parenting_no_data);
		parentingItems = new ArrayList<JSONObject>();
		parentingList = (ListView)view.findViewById(R.id.parenting_list);
		// A tapped summary row passes its JSON "id" value on as the "id" extra of the content
		// screen.
		parentingList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					idString = ((JSONObject)parentingListAdapter.getItem(position)).getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent();
				intent.putExtra("id", idString);
				intent.setClass(getActivity(), ParentingContentActivity.class);
				getActivity().startActivity(intent);
			}
		});
		// Both calls only start threads and return at once, so the view is returned empty; the
		// posters and the list fill in whenever each response arrives, in no fixed order.
		try {
			getViewPagerData();
			getParentingSummary(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Runs on the main thread from the poster handler, after onCreateView has found group and
	 * viewPager. It adds one dot per row, with the first one focused: for example, 3 rows give 3
	 * dots, with dot 0 focused.
	 */
	public void loadViewPager (JSONObject result) throws JSONException {
		rowsArray = result.getJSONArray("rows");
		final HomePagerPosterAdapter homePagerPosterAdapter = new HomePagerPosterAdapter(getActivity(), rowsArray);
		imageViews = new ImageView[rowsArray.length()];
		for (int i = 0; i < rowsArray.length(); i++) {
			// These sizes are raw pixels: each dot is 12 by 12 pixels with 8-pixel side gaps.
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(12, 12);
			mLayoutParams.rightMargin = 8;
			mLayoutParams.leftMargin = 8;
			mLayoutParams.topMargin = 24;
			mLayoutParams.bottomMargin = 28;
			dotImage = new ImageView(getActivity());
			dotImage.setLayoutParams(mLayoutParams);
			imageViews[i] = dotImage;
			if (i == 0) {
				dotImage.setBackgroundResource(R.drawable.page_indicator_focused);
			}else {
				dotImage.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			group.addView(dotImage);
		}
		viewPager.setAdapter(homePagerPosterAdapter);
		viewPager.setClickable(true);
		// A single tap opens the poster on the current page, taking its id from the adapter at
		// that index.
		viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
			
			@Override
			public void onSingleTouch() {
				int position = viewPager.getCurrentItem();
				try {
					String id = homePagerPosterAdapter.getItem(position);
					Intent intent = new Intent();
					intent.putExtra("id", id);
					intent.setClass(getActivity(), ParentingContentActivity.class);
					getActivity().startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		viewPager.setOnPageChangeListener(new viewPagerListener());
		viewPager.setCurrentItem(0);
	}
	
	public void getViewPagerData () throws JSONException {
		// dictSchoolId comes from the login preferences; if it is absent, the literal "noValue" is
		// appended to the URL.
		sPreferences = getActivity().getSharedPreferences(Constant.LOGIN_RESULT_SHAREPREFERENCE, Activity.MODE_PRIVATE);
		getHomePageDataUrlString = Constant.GET_PARENTING_NEWS_URL+sPreferences.getString("dictSchoolId", "noValue");
		// The Handler is built here on the main thread (this runs from onCreateView), so
		// handleMessage can touch views while the worker thread only does the network call.
		homeViewPagerDataHandler = new Handler () {

			@Override
			public void handleMessage(Message msg) {
				Bundle res = msg.getData();
				resultOfPagerViewString = res.getString("result");
				// The fragment has left its activity (the user left the screen): nothing to show.
				if (getActivity() == null) {
					return;
				}
				try {
					// When no result string arrives, the poster area is left empty with no dots.
					if (resultOfPagerViewString != null) {
						JSONObject result = new JSONObject(resultOfPagerViewString);
						if (result.getString("resultCode").equalsIgnoreCase("0")) {
							// This local rowsArray shadows the field; the field is set only in
							// loadViewPager, from the same "rows" array.
							JSONArray rowsArray = result.getJSONArray("rows");
							contentStrings = new String[rowsArray.length()];
							for (int l = 0; l < rowsArray.length(); l++) {
								JSONObject content = rowsArray.getJSONObject(l);
								contentStrings[l] = content.toString();
							}
							loadViewPager(result);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		};
		getHomePagerViewDataRunnable = new Runnable() {
			
			@Override
			public void run() {
				HttpUitls httpUitls = new HttpUitls();
				// Runs off the main thread; the handler reads the value from the message bundle
				// rather than from this field.
				resultOfPagerViewString = httpUitls.getHttp(getHomePageDataUrlString, null);
				Bundle resultOfViewPagerData = new Bundle();
				resultOfViewPagerData.putString("result", resultOfPagerViewString);
				Message msg = new Message();
				msg.setData(resultOfViewPagerData);
				homeViewPagerDataHandler.sendMessage(msg);
			}
		};
		new Thread(getHomePagerViewDataRunnable).start();
	}
	
	public void getParentingSummary(final int position) {
		getParentingSummaryRunnable = new Runnable() {
			
			@Override
			public void run() {
				jsonObject = new JSONObject();
				JSONObject pageObject;
				try {
					// The category id is the "id" of the title entry at this tab's position: for
					// example, position 2 uses the third entry.
					categoryId = ((JSONObject)parentingTitleArray.get(position)).getString("id");
					jsonObject.put("categoryId", categoryId);
					pageObject = new JSONObject();
					// The body becomes {"categoryId": id, "page": {"pageNumber": "1", "pageSize":
					// "10"}}, so only the first ten summaries are requested.
					pageObject.put("pageNumber", "1");
					pageObject.put("pageSize", "10");
					jsonObject.put("page", pageObject);
					HttpUitls httpUitls = new HttpUitls(Constant.POST_PARENTING_SUMMARY_URL, "POST", jsonObject);
					resultString = httpUitls.postToHttp();
					Bundle data = new Bundle();
					Message msg = new Message();
					data.putString("result", resultString);
					msg.setData(data);
					getParentingSummaryHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		// The handler must be assigned before the thread starts below, or the worker could call
		// sendMessage on a null field.
		getParentingSummaryHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle data = msg.getData();
				resultString = data.getString("result");
				// The fragment has left its activity (the user left the screen): nothing to show.
				if (getActivity() == null) {
					return;
				}
				// No response shows the no-data text; the list's visibility is left unchanged.
				if (resultString == null) {
					noDataTxt.setVisibility(View.VISIBLE);
				}else {
					noDataTxt.setVisibility(View.GONE);
					parentingList.setVisibility(View.VISIBLE);
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						if (jsonObject.getString("resultCode").equalsIgnoreCase("0")) {
							jsonArray = jsonObject.getJSONArray("rows");
							for (int j = 0; j < jsonArray.length(); j++) {
								// Rows are appended to parentingItems, which onCreateView creates
								// fresh, so a recreated view starts with an empty list.
								parentingItems.add(jsonArray.getJSONObject(j));
							}
							parentingListAdapter = new ClassPhotoListAdapter(getActivity(), parentingItems, "parenting");
							parentingList.setAdapter(parentingListAdapter);
						}else {
							// A non-zero resultCode hides the list, shows the no-data text and
							// toasts the server's resultMessage.
							parentingList.setVisibility(View.GONE);
							noDataTxt.setVisibility(View.VISIBLE);
							Toast.makeText(getActivity(), jsonObject.get("resultMessage").toString(), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		};
		new Thread(getParentingSummaryRunnable).start();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private class viewPagerListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int arg0) {
			// The modulo keeps the index in the range 0 to rowsArray.length() - 1. That length
			// equals imageViews.length, because loadViewPager builds both from the same rows: with
			// 5 rows, page 7 focuses dot 2.
			setImageBackground(arg0%rowsArray.length());
		}
		
		/**
		 * Exactly one dot ends up focused: the one at selectItems.
		 */
		private void setImageBackground(int selectItems){
            for (int i=0; i<imageViews.length; i++){
                if (i == selectItems){
                    imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
                }
                else{
                    imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
                }
            }
        }
	}
}
