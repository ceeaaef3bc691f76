/*
 * One tab of a news list. Each instance holds a tab position and looks up the matching category id
 * in SchoolNewsActivity.newsArray. On a worker thread it posts a request for the first page of up
 * to 20 summaries in that category. A main-thread Handler turns a successful response into a
 * NewsTabAdapter for the ListView, and tapping a row opens NewsContentActivity with that row's id.
 */
package com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.adapter.NewsTabAdapter;
import com.zenverix.xiaoshutong.utils.HttpUitls;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {

	/**
	 * Bundle key under which newInstance stores the tab position and onCreate reads it back.
	 */
	private static final String ARG_POSITION = "position";

	private int position;
	private ListView newsList;
	static List<String> fragmentLabels = null;

	private NewsTabAdapter newsTabAdapter;

	private Handler getNewsSummaryHandler;
	private Runnable getNewsSummaryRunnable;

	private JSONObject jsonObject;
	private JSONArray summaryArray = null;
	// 新闻分类array
	public static JSONArray newJsonArray = null;

	// 【新闻分类】里面所有的新闻属类
	private JSONArray newsTitleArray = SchoolNewsActivity.newsArray;
	static List<JSONObject> item;

	// 新闻概要请求的返回信息
	private String resultString = "";
	private String categoryId = "";
	// newsItem点击跳入详情界面需要的id
	private String idString = "";


	/**
	 * Passing the position through arguments lets it survive the system recreating the fragment,
	 * which a constructor parameter would not.
	 */
	public static NewsFragment newInstance(int position) {
		NewsFragment f = new NewsFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(ARG_POSITION);
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_news_tab, container,
				false);

		newsList = (ListView) view.findViewById(R.id.new_list);
		newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This position is the tapped row and shadows the tab position field. The cast
				// relies on the adapter returning JSONObject rows.
				try {
					Log.e("newsList==>onclick", position+"");
					JSONObject singleNewsObject = (JSONObject) newsTabAdapter
							.getItem(position);
					String idString = singleNewsObject.getString("id");

					Intent intent = new Intent();
					intent.putExtra("id", idString);
					intent.setClass(getActivity(), NewsContentActivity.class);
					getActivity().startActivity(intent);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		    // The fetch starts here, after the view and list exist, so the handler can set the
		    // adapter.
		    getNewsSummary(position);
	}

	public void getNewsSummary(final int position) {
		getNewsSummaryRunnable = new Runnable() {
			@Override
			public void run() {
				// 根据传入的categoryId(position),给jsonObject加入categoryId
				jsonObject = new JSONObject();
				try {
					// Throws JSONException if the array has no entry at this position or the entry
					// has no id. The exception is caught below, and then no message is posted.
					categoryId = ((JSONObject) newsTitleArray.get(position)).getString("id");
						jsonObject.put("categoryId", categoryId);

					// For a category id of 5, the body is {categoryId: 5, page: {pageNumber: 1,
					// pageSize: 20}}, with all values sent as strings.
					JSONObject pageObject = new JSONObject();
					pageObject.put("pageNumber", "1");
					pageObject.put("pageSize", "20");

					jsonObject.put("page", pageObject);
					
					HttpUitls httpUitls = new HttpUitls("http://api.campus.example/rest/news/v1/summary/", "POST", jsonObject);

					resultString = httpUitls.postToHttp();
					Bundle bundle = new Bundle();
					Message message = new Message();
					bundle.putString("result", resultString);
					message.setData(bundle);
					getNewsSummaryHandler.sendMessage(message);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		getNewsSummaryHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// 请求回来之前已经离开了页面
				if (getActivity() == null) {
					return;
				}
					Bundle bundle = msg.getData();
					String resultString = bundle.getString("result");
				
					try {
						jsonObject = new JSONObject(resultString);
						// Success is resultCode 0; any other code shows the server's resultMessage
						// instead.
						if (jsonObject.get("resultCode").toString()
								.equalsIgnoreCase("0")) {
							summaryArray = jsonObject.getJSONArray("rows");
							Log.e("newsFragment==>", jsonObject.toString());
							// The adapter receives the rows array as JSON text.
							newsTabAdapter = new NewsTabAdapter(getActivity(),
								    summaryArray.toString());
					       newsList.setAdapter(newsTabAdapter);
						} else {
							Toast.makeText(getActivity(),
									jsonObject.get("resultMessage").toString(),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// Any exception while parsing or reading the response ends here with the
						// no-news toast.
						Toast.makeText(getActivity(), "没有相关新闻!", Toast.LENGTH_SHORT).show();
					}

				
			}
		};
		
		new Thread(getNewsSummaryRunnable).start();
	}
}
