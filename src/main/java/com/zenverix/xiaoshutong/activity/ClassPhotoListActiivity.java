/*
 * Lists the photo albums of one class in pages of 12 and fetches the next page when the list asks
 * for more. initData builds the POST body from the dictClassId extra, the stored school id and the
 * current pageForHttp. getClassPhotoList sends that body on a worker thread, and a UI-thread
 * Handler passes the reply to judgeTheResult. Each successful page's rows are appended to
 * classPhotoList, which the adapter shares across pages, and totalPage from the reply limits
 * further loads. onLoad advances pageForHttp, rebuilds the body and fetches again. Tapping an
 * album passes its "id" and "description" to ClassPhotoDetailActivity.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.adapter.ClassPhotoListAdapter;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;
import com.zenverix.xiaoshutong.widget.PaginationListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassPhotoListActiivity extends Activity implements PaginationListView.OnLoadListener{

	private Runnable getClassPhotoListRunnable;
	private Handler getClassPhotoListHandler;
	private SaveDataToSharePrefernce saveDataToSharePrefernce;
	private PaginationListView classPhotoListView;
	private String resultString;
	private ClassPhotoListAdapter adapter;
	private List<JSONObject> classPhotoList;
	private TextView noDataHinTextView;
	private RelativeLayout headerLayout;
	private JSONObject dataObject,pageObject;
	/**
	 * pageForHttp starts at 1 and only grows, in onLoad. totalPage stays 0 until the first reply
	 * is parsed.
	 */
	private int pageForHttp = 1,totalPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_photo_list);
		initView();
		initData();
		getClassPhotoList();
	}
	
	public void initView(){
		saveDataToSharePrefernce = new SaveDataToSharePrefernce(this);
		headerLayout = (RelativeLayout) findViewById(R.id.class_photo_list_navigation);
		if (saveDataToSharePrefernce.getMemberType().equalsIgnoreCase(
				"teacher")) {
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		noDataHinTextView = (TextView) findViewById(R.id.noDataHint);
		classPhotoListView = (PaginationListView) findViewById(R.id.pagination_lv);
		classPhotoListView.setOnLoadListener(this);
		// Registered before any data arrives. The listener reads items through adapter, which
		// exists only after the first page succeeds.
		classPhotoListView.setOnItemClickListener(showClassPhotoDetail);
		classPhotoList = new ArrayList<JSONObject>();
	}
	
	public void initData() {
		String dictClassId = getIntent().getStringExtra("dictClassId");
		dataObject = new JSONObject();
		// initData creates fresh objects on every call. Calling it again after pageForHttp++
		// therefore replaces the body with one carrying the new page number instead of editing the
		// old one.
		pageObject = new JSONObject();
		try {
			dataObject.put("dictClassId", dictClassId);
			dataObject.put("dictSchoolId",saveDataToSharePrefernce.getDictSchoolId());
			pageObject.put("pageNumber", pageForHttp);
			pageObject.put("pageSize", 12);
			dataObject.put("page", pageObject);
		} catch (JSONException e) {e.printStackTrace();}
	}
	
	public void getClassPhotoList(){
		getClassPhotoListRunnable = new Runnable() {
			public void run() {
				HttpUitls httpUitls = new HttpUitls("http://www.school-service.example/rest/classAlbumImage/v1/list","POST",dataObject);
				String resultString = httpUitls.postToHttp();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", resultString);
				msg.setData(bundle);
				getClassPhotoListHandler.sendMessage(msg);
			}
		};
		getClassPhotoListHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				resultString = msg.getData().getString("result");
				Log.e("getClassPhotoList", resultString+"");
				judgeTheResult();
			};
		};
		new Thread(getClassPhotoListRunnable).start();
	}
	
	public void judgeTheResult(){
		if(resultString == null){
			noDataHinTextView.setVisibility(View.VISIBLE);
			classPhotoListView.setVisibility(View.GONE);
		}else{
			JSONArray rowsArray;
			try {
				JSONObject resultObject = new JSONObject(resultString);
				String resultCodeString = resultObject.getString("resultCode");
				// This is read before resultCode is checked. A reply without a "page" object
				// throws here and is logged, whatever its resultCode.
				totalPage = resultObject.getJSONObject("page").getInt("totalPages");
				if(resultCodeString.equalsIgnoreCase("0")){
					noDataHinTextView.setVisibility(View.GONE);
					classPhotoListView.setVisibility(View.VISIBLE);
					rowsArray = new JSONObject(resultString).getJSONArray("rows");
					// Rows are appended, not replaced. For example, after pages 1 and 2 with 12
					// rows each, classPhotoList holds 24 entries in page order.
					for(int i = 0 ;i<rowsArray.length();i++){
						classPhotoList.add(rowsArray.getJSONObject(i));
					}
					showItem(classPhotoList);
					classPhotoListView.loadComplete();
				}else{
					noDataHinTextView.setVisibility(View.VISIBLE);
					classPhotoListView.setVisibility(View.GONE);
				}
			} catch (JSONException e) {e.printStackTrace();}
		}
	}
	
	public void showItem(List<JSONObject> listArrays){
		// The first successful page creates the adapter over classPhotoList. Later pages pass the
		// same list again, so the existing adapter is refreshed rather than rebuilt.
		if (adapter == null) {
			adapter = new ClassPhotoListAdapter(this,listArrays,"class");
			classPhotoListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
			adapter.updateView(listArrays);
		}
	}
	
	public AdapterView.OnItemClickListener showClassPhotoDetail = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			// The item comes from the adapter. The extras "id" and "title" are the keys
			// ClassPhotoDetailActivity reads.
			JSONObject object = (JSONObject) adapter.getItem(position);
			try {
				String id = object.getString("id");
				String description = object.getString("description");
				Intent intent = new Intent(ClassPhotoListActiivity.this,
						ClassPhotoDetailActivity.class).putExtra("id", id).putExtra("title", description);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onLoad() {
		Log.e("onLoad", "onLoad");
		// Load the next page after a short delay, or stop when the last page is reached
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Worked case: with totalPage 3, the first two calls fetch pages 2 and 3. The
				// third call finds pageForHttp equal to 3 and stops.
				if(pageForHttp == totalPage){
					classPhotoListView.loadComplete();
					Toast.makeText(ClassPhotoListActiivity.this, "没有更多数据", 1000).show();
				}else{
					pageForHttp++;
					// initData must run before getClassPhotoList, because the runnable posts
					// whatever dataObject holds at the time it runs.
					initData();
					getClassPhotoList();
				}
			}
		}, 2000);
	}
	
	public void back(View view) {
		this.finish();
	}
	
}
