/*
 * Shows a teacher's attendance list for one class and one day, 12 rows per page. onCreate sets the
 * day to today, then getClassInfo fetches the teacher's classes on a worker thread, fills the
 * spinner and loads the first class. Every reload follows the same order: the day arrows, the
 * calendar result, a class change and scrolling to the bottom each set pageForHttp, then rebuild
 * dataObject with initDataForAttendence from dictId and the day text. Next, getAttendence posts
 * that body on a worker thread, and its handler merges the reply rows into attendenceList on the
 * main thread. Page 1 replaces the list; later pages are appended to it.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.adapter.AttendenceListForTeacherAdapter;
import com.zenverix.xiaoshutong.adapter.SelectClassBtnAdapter;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;
import com.zenverix.xiaoshutong.widget.PaginationListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendenceForTeacher extends Activity implements PaginationListView.OnLoadListener{
	/**
	 * dictId is the class sent as dictClassId. totalPage comes from the last successful reply's
	 * page object, and onLoad uses it to decide whether another page exists.
	 */
	public int dictId,totalPage;
	private Spinner selectClass;
	public SaveDataToSharePrefernce saveDataToSharePrefernce;
	private PaginationListView kaoqinListView;
	/**
	 * The one list handed to the adapter. It is changed only inside postAttendenceHandler, on the
	 * main thread.
	 */
	private List<JSONObject> attendenceList;
	public AttendenceListForTeacherAdapter adapter;
	public TextView dayText,noDataHint;
	public ImageView lastDay,nextDay;
	/**
	 * Rebuilt before each getAttendence call; the worker thread reads whatever is stored here when
	 * it runs.
	 */
	public JSONObject dataObject;
	public ListView listView;
	public SelectClassBtnAdapter selectClassAdapter;
	private Runnable getClassRunnable,postAttendenceRunnable;
	private Handler getClassHandler,postAttendenceHandler;
	public int pageForHttp = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendence_for_teacher);
		saveDataToSharePrefernce = new SaveDataToSharePrefernce(this);
		lastDay = (ImageView)findViewById(R.id.lastDay);
		nextDay = (ImageView)findViewById(R.id.nextDay);			
		dayText = (TextView)findViewById(R.id.dayText);
		attendenceList = new ArrayList<JSONObject>();
		kaoqinListView = (PaginationListView)findViewById(R.id.qr_kaoqin_list);
		// The activity itself is the load listener, so scrolling to the end of the list calls
		// onLoad below.
		kaoqinListView.setOnLoadListener(this);
		selectClass = (Spinner)findViewById(R.id.selectClass);
		noDataHint = (TextView)findViewById(R.id.no_data);
		// setCalendar must run before getClassInfo, because the first attendance request reads its
		// date from dayText.
		setCalendar();
		getClassInfo();
	}
	
	public void getClassInfo(){
		// The runnable and handler are rebuilt on each call, and the handler is assigned before
		// the thread starts, so the worker finds it set.
		getClassRunnable = new Runnable() {
			
			public void run() {
				// The path carries the school id and member id from stored login data; the reply
				// lists that member's classes in "rows".
				String urlString = "https://www.school-service.example/rest/attendance/v1/classInfo/"+saveDataToSharePrefernce.getDictSchoolId()+"/"+saveDataToSharePrefernce.getMemberId()+"/active";
				HttpUitls httpUitls = new HttpUitls();
				String resultString = httpUitls.getHttp(urlString,null);
				Bundle data = new Bundle();
				Message msg = new Message();
				data.putString("value", resultString);
				msg.setData(data);
				getClassHandler.sendMessage(msg);
			}
		};
		
		getClassHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String resultString = msg.getData().getString("value");
				// A null reply is ignored, which leaves the spinner empty and loads no attendance.
				if(resultString!=null){
					Log.e("resultString", resultString);
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						if(jsonObject.getString("resultCode").equalsIgnoreCase("0")){
							JSONArray selectClassArray = jsonObject.getJSONArray("rows");
							selectClassAdapter = new SelectClassBtnAdapter(AttendenceForTeacher.this,selectClassArray);
							selectClassAdapter.setType("teacher");
							selectClass.setAdapter(selectClassAdapter);
							// The spinner's first class becomes the current one. Its "id" string
							// is parsed to the int sent as dictClassId.
							dictId = Integer.parseInt(((JSONObject)selectClass.getItemAtPosition(0)).getString("id"));
							try {
								dataObject = initDataForAttendence();
								getAttendence();
							} catch (JSONException e) {
								e.printStackTrace();
							}

							
						}else {
							Toast.makeText(AttendenceForTeacher.this, jsonObject.getString("resultMessage").toString(), Toast.LENGTH_SHORT).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}}
		
		};
		new Thread(getClassRunnable).start();
	}
	
	/**
	 * 进入考勤界面，向后台拿数据initDataForAttendence()，getAttendence()
	 */
	public void getAttendence(){
		// Follows the same runnable-then-handler order as getClassInfo. The runnable reads
		// dataObject and postAttendenceHandler when it runs, not when it is created.
		postAttendenceRunnable = new Runnable() {
			
			public void run() {
				HttpUitls httpUitls = new HttpUitls("https://www.school-service.example/rest/attendance/v1/list", "POST", dataObject);
				String resultDataString = httpUitls.postToHttp();
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("value", resultDataString);
				msg.setData(data);
				postAttendenceHandler.sendMessage(msg);
			}
		};
			postAttendenceHandler = new Handler(){
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					String string = msg.getData().getString("value");
					// A null reply hides the list and shows the no-data hint, while keeping the
					// rows already held in attendenceList.
					if(string == null){
						noDataHint.setVisibility(View.VISIBLE);
						kaoqinListView.setVisibility(View.GONE);
					}else{
						JSONObject mainJsonObject;
						try {
							mainJsonObject = new JSONObject(string);
							String resultCode = mainJsonObject.getString("resultCode");
							Log.e("resultCode", resultCode);
							if(resultCode.equalsIgnoreCase("0")){
								Log.e("AttendenceForTeacher", string);
								noDataHint.setVisibility(View.GONE);
								kaoqinListView.setVisibility(View.VISIBLE);
								JSONArray arrayForAdapter = mainJsonObject.getJSONArray("rows");
								JSONObject pageObject = mainJsonObject.getJSONObject("page");
								// Stored for onLoad. For example, with 3 total pages onLoad
								// requests pages 2 and 3, then reports no more data.
								totalPage = pageObject.getInt("totalPages");
								// Page 1 (a new day or class) replaces the rows; later pages are appended.
								if(pageForHttp == 1) attendenceList.clear();
								for (int i = 0; i < arrayForAdapter.length(); i++) {
									JSONObject tempObject = arrayForAdapter.getJSONObject(i); 
									attendenceList.add(tempObject);
								}
								// The first load creates the adapter. Later loads call updateView
								// on the same list, which stays attached to the view.
								showView(attendenceList);
								// The class listener is attached only after a successful load.
								// Later loads set the same listener object again.
								selectClass.setOnItemSelectedListener(itemSelectedListener);
								} else{
									// An error reply hides the list and shows the server message,
									// but attendenceList keeps its rows.
									noDataHint.setVisibility(View.VISIBLE);
									kaoqinListView.setVisibility(View.GONE);
									Toast.makeText(AttendenceForTeacher.this, mainJsonObject.get("resultMessage").toString(),Toast.LENGTH_SHORT).show();
								}
							}catch (JSONException e) {
							e.printStackTrace();
						}
				}
				
			}
			};
		
		new Thread(postAttendenceRunnable).start();
	}
	
	public JSONObject initDataForAttendence() throws JSONException{
		
		// The date sent is whatever dayText shows, so every caller must update dayText before
		// calling this.
		String dateString = dayText.getText().toString();
		// A second helper reading the same stored values as the saveDataToSharePrefernce field.
		SaveDataToSharePrefernce mSaveDataToSharePrefernce = new SaveDataToSharePrefernce(this);
		String memberType = mSaveDataToSharePrefernce.getMemberType(); 
		String memberId = mSaveDataToSharePrefernce.getMemberId();
		JSONObject jsonObject = new JSONObject();
		JSONObject pageObject = new JSONObject();
		jsonObject.put("memberType", memberType);
		jsonObject.put("memberId", memberId);
		jsonObject.put("dictClassId", dictId);
		jsonObject.put("date", dateString);
		// pageForHttp starts at 1, is raised by onLoad and goes back to 1 on a day or class change;
		// pages are 12 rows each.
		pageObject.put("pageNumber", pageForHttp);
		pageObject.put("pageSize", 12);
		jsonObject.put("page", pageObject);
		return jsonObject;
	}
	
	private void showView(List<JSONObject> listArrays){
			// The adapter is created once. Later calls hand it the same list through updateView
			// instead of replacing it.
			if(adapter == null){
				adapter = new AttendenceListForTeacherAdapter(this, listArrays);
				kaoqinListView.setAdapter(adapter);
				}else{
					adapter.updateView(listArrays);
				}
			}
	
	public void setCalendar(){	
		Date now = new Date();
		System.out.println(now.toString());
		// Only the first 10 characters are kept, which is exactly the yyyy-MM-dd part, so the hour
		// and AM/PM fields never reach dayText.
		SimpleDateFormat dateFormat = new SimpleDateFormat ( "yyyy-MM-dd KK:mm:ss a" );
		String today = dateFormat.format(now);
		dayText.setText(today.substring(0,10));
	}
	
	public void lastDayClick(View view) throws ParseException{
		String dayString = (String) dayText.getText();
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		 Date date= sdf.parse(dayString);
		 
		 Calendar calendar = Calendar.getInstance();
		 calendar.setTime(date);
		 
		 //把日期往前移动一天
		 System.out.println(calendar.get(Calendar.DATE));
		 // Calendar rolls the date over by itself: on the first of a month, DATE becomes 0 and
		 // resolves to the last day of the month before.
		 calendar.set(Calendar.DATE,calendar.get(Calendar.DATE)-1);
		 System.out.println(calendar.get(Calendar.DATE));
		 //这个时间就是日期往前推一天的结果 
		 Date newDay = calendar.getTime();
		 SimpleDateFormat dateFormat = new SimpleDateFormat ( "yyyy-MM-dd KK:mm:ss a" );
		 String newDayString = dateFormat.format(newDay);
		 dayText.setText(newDayString.substring(0,10));
		 // The reset to 1 makes the handler clear the old day's rows instead of appending to them.
		 pageForHttp = 1;
		try {
			 dataObject = initDataForAttendence();
			 getAttendence();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void nextDayClick(View view) throws ParseException{
		String dayString = (String) dayText.getText();
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		 Date date= sdf.parse(dayString);
		 
		 Calendar calendar = Calendar.getInstance();
		 calendar.setTime(date);
		 
		 //把日期往后增加一天
		 System.out.println(calendar.get(Calendar.DATE));
		 // Going past the month's end rolls over: day 31 plus 1 in a 31-day month becomes day 1 of
		 // the next month.
		 calendar.set(Calendar.DATE,calendar.get(Calendar.DATE)+1);
		 System.out.println(calendar.get(Calendar.DATE));
		 //这个时间就是日期往后推一天的结果 
		 Date newDay = calendar.getTime();
		 SimpleDateFormat dateFormat = new SimpleDateFormat ( "yyyy-MM-dd KK:mm:ss a" );
		 String newDayString = dateFormat.format(newDay);
		 dayText.setText(newDayString.substring(0,10));
		 pageForHttp = 1;
		try {
			 dataObject = initDataForAttendence();
			 getAttendence();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked. The one request started here is onCalendar's code 0,
		// whose "date" extra replaces the day text.
		switch (resultCode) {
		case RESULT_OK:
			pageForHttp = 1;
			Bundle bundle = data.getExtras();
			String dateString = bundle.getString("date");
			// The day arrows later parse this text as yyyy-MM-dd, so the calendar must return it
			// in that form.
			dayText.setText(dateString);
			try {
				dataObject = initDataForAttendence();
				getAttendence();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	public void onCalendar(View view){
		Intent intent = new Intent(this, Calendar_Teacher.class);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Changing the class reloads page 1 of the same day with the new dictId.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener(){

		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			JSONObject jsonObject = (JSONObject) selectClass.getSelectedItem();
			try {
				dictId = Integer.parseInt(jsonObject.getString("id"));
				pageForHttp = 1;
				dataObject = initDataForAttendence();
				getAttendence();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	};
	
	public void back(View view){
		finish();
	}

	/**
	 * The list calls this when scrolled to the end, and the check runs after a 2-second delay.
	 * When pageForHttp already equals totalPage it shows a no-more-data toast and ends the footer.
	 * Otherwise it requests the next page, which the handler appends because pageForHttp is above
	 * 1. loadComplete is called as soon as the request starts, before its rows arrive.
	 */
	public void onLoad() {
		Log.e("onLoad", "onLoad");
			new Handler().postDelayed(new Runnable(){  
			    public void run() {  
			        if(pageForHttp == totalPage){
			        	Toast.makeText(AttendenceForTeacher.this, "没有更多数据", 2000).show();
						kaoqinListView.loadComplete();
			        }else{
			        	pageForHttp ++;
			        	try {
							dataObject = initDataForAttendence();
				        	getAttendence();
				        	kaoqinListView.loadComplete();
						} catch (JSONException e) {
							e.printStackTrace();
						}
			        }
			    }  
			    }, 2000); 
		}
}
