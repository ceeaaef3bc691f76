/*
 * Fetches the member's active classes on a background thread and shows their names in a list. The
 * URL is built from the stored school id and member id. A main-thread Handler parses the reply. On
 * resultCode "0" it fills a name array from "rows" and attaches a ClassAdapter. On any other code
 * it hides the list and shows the no-data hint plus a toast. The header uses the teacher colour
 * when the stored member type is "teacher".
 */
package com.zenverix.xiaoshutong.activity.personal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.adapter.ClassAdapter;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeClassActivity extends Activity {
	private ListView classListView;
	TextView noDataHint;
	private ClassAdapter classAdapter;
	/**
	 * Read on the worker thread to build the request URL.
	 */
	private SaveDataToSharePrefernce saveDataToSharePrefernce;
	private Handler getClassHandler;
	private Runnable getClassRunnable;
	private String contactListResultString;
	/**
	 * Rebuilt on each successful reply. Index i holds the "name" of row i.
	 */
	private String[] classNames;
	private String memberType = "";
	private RelativeLayout headerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_baby_or_class);
		saveDataToSharePrefernce = new SaveDataToSharePrefernce(
				ChangeClassActivity.this);
		headerLayout = (RelativeLayout) findViewById(R.id.change_class_navigation);
		memberType = new SaveDataToSharePrefernce(ChangeClassActivity.this)
				.getMemberType();
		if(memberType.equalsIgnoreCase("teacher")){
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		classListView = (ListView) findViewById(R.id.classList);
		noDataHint = (TextView) findViewById(R.id.noDataHint);
		getClassInfo();
	}

	public void setApater() {
		// Makes a new adapter on every call, over the current classNames.
		ClassAdapter classAdapter = new ClassAdapter(this, classNames);
		classListView.setAdapter(classAdapter);
	}

	public void getClassInfo() {
		getClassRunnable = new Runnable() {
			@Override
			public void run() {
				String urlString = "http://www.campus-service.example/rest/"
						+ "attendance/v1/classInfo/"
						+ saveDataToSharePrefernce.getDictSchoolId() + "/"
						+ saveDataToSharePrefernce.getMemberId() + "/active";
				HttpUitls utils = new HttpUitls();
				String resultString = utils.getHttp(urlString, null);
				Bundle b = new Bundle();
				Message message = new Message();
				b.putString("value", resultString);
				message.setData(b);
				getClassHandler.sendMessage(message);
			}
		};
		// Assigned before the thread starts, because the runnable posts through this field.
		getClassHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle b = msg.getData();
				String resultString = b.getString("value");
				// A null reply is ignored, leaving the screen as laid out.
				if (resultString != null) {
					Log.e("resultString", resultString);
					JSONObject rowsObject;
					try {
						rowsObject = new JSONObject(resultString);
						if (rowsObject.getString("resultCode").equalsIgnoreCase(
								"0")) {
							JSONArray rowsArray = rowsObject
									.getJSONArray("rows");
							Log.e("rowsArray", rowsArray.toString());
							// Sized from the row count, so a "0" reply with an empty "rows" shows
							// an empty list rather than the no-data hint.
							classNames = new String[rowsArray.length()];
							for (int i = 0; i < rowsArray.length(); i++) {
								JSONObject oneClassObject = rowsArray
										.getJSONObject(i);
								// A row without "name" throws, which skips setApater and leaves
								// the list without an adapter.
								classNames[i] = oneClassObject
										.getString("name");
							}
							setApater();
						} else {
							classListView.setVisibility(View.GONE);
							noDataHint.setVisibility(View.VISIBLE);
							Toast.makeText(ChangeClassActivity.this, "暂无班级信息",
									2000).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		};
		new Thread(getClassRunnable).start();
	}

	public void back(View v) {
		ChangeClassActivity.this.finish();
	}
}
