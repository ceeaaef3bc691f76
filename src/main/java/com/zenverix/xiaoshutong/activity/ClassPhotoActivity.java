/*
 * Shows the classes of the signed-in member and opens a class's photo albums when a row is tapped.
 * onCreate binds the views, then starts a background thread that posts the member's school id,
 * member type and member id with an "active" class status, and hands the raw reply to a Handler on
 * the UI thread. That Handler switches between the list and a no-data hint, keeps the reply's
 * "rows" array in classInfoJsonArray and builds the list adapter from it. A row tap reads the same
 * array at the tapped position and passes that row's "id" on as dictClassId.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.adapter.SelectClassShowClassPhotoAdapter;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassPhotoActivity extends Activity {
	private SaveDataToSharePrefernce saveDataToSharePrefernce;
	private RelativeLayout headerLayout;
	private ListView classListView;
	private SelectClassShowClassPhotoAdapter adapter;
	private String resultString;
	private Runnable getClassRunnable;
	private Handler getClassHandler;
	/**
	 * Filled only by the Handler when the reply's resultCode is "0". The click listener indexes
	 * into it, so it must be set before the listener is attached, and showClassList is called
	 * right after it is set.
	 */
	public JSONArray classInfoJsonArray;
	private TextView noDataHintTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_photo);
		initView();
		getClassInfo();
	}

	public void initView() {
		saveDataToSharePrefernce = new SaveDataToSharePrefernce(this);
		headerLayout = (RelativeLayout) findViewById(R.id.class_photo_navigation);
		// equalsIgnoreCase means any casing of "teacher" recolours the header; other member types
		// keep the layout's default background.
		if (saveDataToSharePrefernce.getMemberType().equalsIgnoreCase(
				"teacher")) {
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		classListView = (ListView) findViewById(R.id.class_list);
		noDataHintTextView = (TextView) findViewById(R.id.noDataHint);
	}

	public void getClassInfo() {
		getClassRunnable = new Runnable() {
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("dictSchoolId",
							saveDataToSharePrefernce.getDictSchoolId());
					jsonObject.put("memberType",
							saveDataToSharePrefernce.getMemberType());
					jsonObject.put("memberId",
							saveDataToSharePrefernce.getMemberId());
					jsonObject.put("classStatus", "active");
					Log.e("jsonObject", jsonObject.toString());
					HttpUitls httpUitls = new HttpUitls(
							"http://www.school-service.example/rest/curriculumSchedule/v1/classInfo/",
							"POST", jsonObject);
					// This runs on the worker thread, so the blocking network call stays off the
					// UI thread. Its reply, which may be null, reaches the UI only through the
					// Message bundle below.
					resultString = httpUitls.postToHttp();
					Bundle data = new Bundle();
					Message msgMessage = new Message();
					data.putString("result", resultString);
					msgMessage.setData(data);
					getClassHandler.sendMessage(msgMessage);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		getClassHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				Bundle data = msg.getData();
				resultString = data.getString("result");
				Log.e("resultString", resultString + "");
				if (resultString == null) {
					noDataHintTextView.setVisibility(View.VISIBLE);
					classListView.setVisibility(View.GONE);
				} else {
					noDataHintTextView.setVisibility(View.GONE);
					classListView.setVisibility(View.VISIBLE);
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						String result = jsonObject.getString("resultCode");
						// A reply that parses but has any other resultCode only shows the hint. A
						// reply that is not JSON, or that lacks resultCode, throws and is logged.
						if (result.equalsIgnoreCase("0")) {
							classInfoJsonArray = (JSONArray) jsonObject
									.get("rows");
							showClassList();
						} else {
							noDataHintTextView.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		};
		new Thread(getClassRunnable).start();
	}
	
	public void showClassList() {
		adapter = new SelectClassShowClassPhotoAdapter(ClassPhotoActivity.this,
				classInfoJsonArray);
		classListView.setAdapter(adapter);
		classListView.setOnItemClickListener(showClassPhotoDetail);
	}
	
	public AdapterView.OnItemClickListener showClassPhotoDetail = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.e("showClassPhotoDetail", position + "");
			JSONObject jsonObject;
			try {
				// position is used directly as an index into classInfoJsonArray, the same array
				// the adapter was built from.
				jsonObject = classInfoJsonArray.getJSONObject(position);
				String dictClassId = jsonObject.getString("id");
				Intent intent = new Intent(ClassPhotoActivity.this,ClassPhotoListActiivity.class).putExtra("dictClassId", dictClassId);
				startActivity(intent);
			} catch (JSONException e) {e.printStackTrace();}
		}
	};
	
	public void back (View view){
		this.finish();
	}
}
