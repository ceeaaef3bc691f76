/*
 * Collects a leave request for one student and posts it to the server. onCreate binds the views,
 * sets the leave type to sick, fills both date fields with today and preselects the first stored
 * student. The date and student pickers report back through onActivityResult, keyed by request
 * codes 1 to 3. submmit builds the request body with getDataForInterface and stores it in
 * dataObject, then a worker thread posts it. The reply returns to the main thread through handler,
 * which shows the server's message and, when resultCode is "0", closes the screen half a second
 * later.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskForLeaveActivity extends Activity{

	
	/**
	 * Sent as askLeaveType. onCreate sets it to "sick", and the two selection handlers switch it
	 * between "sick" and "compassionate".
	 */
	public String askLeaveType = "";
	public TextView startTime,endTime,babyNameText;
	/**
	 * babyID is the student number sent as stuNo. It starts as the first stored student and is
	 * replaced by the picker's selectBabyID.
	 */
	public String numberString,nameString,babyID;
	private Intent intent;
	
	private EditText description;
	private SharedPreferences sPreferences;

	public JSONObject resultJsonObject;
	private SaveDataToSharePrefernce saveDataToSharePrefernce;
	public String resultString;
	/**
	 * Built on the main thread in submmit and read by the network runnable on its worker thread,
	 * so it must be assigned before the thread starts.
	 */
	public JSONObject dataObject;
	private InputMethodManager inputMethodManager;
	/**
	 * onActivityResult matches these by the literal labels 1, 2 and 3, so changing a value here
	 * also means changing the matching case label.
	 */
	private int requestForLeaveStartTime = 1;
	private int requestForLeaveEndTime = 2;
	private int requestForGetBaby = 3;
	private ImageView sickBtn,thingBtn;
	private LinearLayout linearLayout;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. The worker
	 * delivers the raw reply under the key "value".
	 */
	Handler handler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String resultString = msg.getData().getString("value");
            try {
				// A null or non-JSON reply makes this constructor throw; the catch below only
				// prints the trace, so the user sees no message.
				JSONObject jsonObject = new JSONObject(resultString);
				System.out.println("测试jsonObject"+jsonObject.toString());
				if(jsonObject.get("resultCode").toString().equalsIgnoreCase("0")){
					Toast.makeText(AskForLeaveActivity.this, jsonObject.get("resultMessage").toString(),500).show();
					// finish is posted 500 ms later instead of being called now, so the success
					// toast first appears over this screen.
					new Handler().postDelayed(new Runnable() {
						
						public void run() {
							finish();
							
						}
					},500);
				}else{
					Toast.makeText(AskForLeaveActivity.this, jsonObject.get("resultMessage").toString(),Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    };
    };
	
	Runnable network = new Runnable() {
		public void run() {
			// postToHttp blocks on the network, so it runs here off the main thread. The result
			// goes back through handler rather than touching views from this thread.
			HttpUitls httpUitls = new HttpUitls("https://www.school-service.example/rest/attendance/v1/leave", "POST", dataObject);
			String resultStringFromHttp = httpUitls.postToHttp();
			Message msgMessage = new Message();
			Bundle data = new Bundle();
			data.putString("value", resultStringFromHttp);
			msgMessage.setData(data);
			handler.sendMessage(msgMessage);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_for_leave);
		saveDataToSharePrefernce = new SaveDataToSharePrefernce(this);
		linearLayout = (LinearLayout)findViewById(R.id.content_linearlayout);
		linearLayout.setOnClickListener(hideKeyBoard);
		babyNameText = (TextView) findViewById(R.id.babyNameText);
		sickBtn = (ImageView)findViewById(R.id.checkVacitonBtn1);
		thingBtn = (ImageView)findViewById(R.id.checkVacitonBtn2);
		startTime = (TextView) findViewById(R.id.startTimeINPUT);
		endTime = (TextView) findViewById(R.id.endTimeINPUT);
		description = (EditText) findViewById(R.id.description);

		//默认选择病假，askLeaveType默认为“sick”
		askLeaveType = "sick";
		
		// Must come after the findViewById calls: it writes babyNameText and may wire the student
		// row via selectBabyClick.
		initBabyNameText();

		// Overwrites both date fields with today, so a new request starts as a one-day leave.
		initTime();
	}
	
	/**
	 * Nothing is sent when getDataForInterface returns null (a field is empty or the start is
	 * after the end); a toast has already explained why.
	 */
	public void submmit(View view) throws Exception {
		dataObject = getDataForInterface();
		if(dataObject!=null){
			new Thread(network).start();
		}
	}
	
	/**
	 * Returns true when the two dates are at most 30 whole days apart, in either order. The
	 * millisecond gap is divided by 1000 and then by 86400 with truncation, so a gap of 30 days
	 * and 23 hours still counts as 30.
	 */
	public static boolean DateCompare(String s1, String s2) throws Exception {
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");//注意月份是MM
	 
	    Date d1 = sdf.parse(s1);
	    Date d2 = sdf.parse(s2);
	    long secondsPerDay = (24*60*60);//24小时*60分钟*60秒
	    long diffSeconds = (d2.getTime() - d1.getTime())/(1000);
	    long days = Math.abs(diffSeconds)/secondsPerDay;
	    return days<=30;
	   }

	/**
	 * 生病点击方法
	 * @param v
	 */
	public void selectSickClick(View v){
		askLeaveType = "sick";
		sickBtn.setBackgroundResource(R.drawable.leave_choose);
		thingBtn.setBackgroundResource(R.drawable.leave_nochoose);
	}
	
	public void selectThingClick(View v){
		askLeaveType = "compassionate";
		sickBtn.setBackgroundResource(R.drawable.leave_nochoose);
		thingBtn.setBackgroundResource(R.drawable.leave_choose);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns another result code and leaves every field unchanged.
		if(resultCode == RESULT_OK){
	    	switch(requestCode){
	    	case 1:
	    		// The time picker returns its chosen date under "timeString"; the same key is used
	    		// for both the start and end fields.
	    		startTime.setText(data.getStringExtra("timeString"));
	    		break;
	    	case 2:
	    		endTime.setText(data.getStringExtra("timeString"));
	    		break;
	    	case 3:
				babyNameText.setText(data.getStringExtra("selectedName"));
				// Keeps the stored id in step with the name shown, since stuNo in the request is
				// taken from babyID, not from the text.
				babyID = data.getStringExtra("selectBabyID");
				break;
	    	}
		}
	}
	/**
	 * 初始化今天日期，供客户选择
	 */
	public void initTime(){
		Date now = new Date();
		Log.e("now", now.toLocaleString());
		// The same pattern getDataForInterface parses, so the default dates parse there without
		// error.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String newDateString = format.format(now);
		startTime.setText(newDateString);
		endTime.setText(newDateString);
	}
	/**
	 * 进入选择起始时间
	 * @param v
	 */
	public void selectStartTimeClick(View v){
		intent = new Intent();
		intent.setClass(this, SelectLeaveTimeActivity.class);
		startActivityForResult(intent, requestForLeaveStartTime);
	}
	
	/**
	 * 进入选择结束时间
	 * @param v
	 */
	public void selectEndTimeClick(View v){
		intent = new Intent();
		intent.setClass(this, SelectLeaveTimeActivity.class);
		startActivityForResult(intent, requestForLeaveEndTime);
	}

	/**
	 * 根据填写的请假信息生成JSONObject传值
	 * @return
	 * @throws JSONException
	 */
	public JSONObject getDataForInterface() throws JSONException{
		JSONObject jsonObject = null;
		String startTimeString = startTime.getText().toString();
		String endTimeString = endTime.getText().toString();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// All four values must be non-empty. Otherwise the method shows a toast and returns the
		// still-null jsonObject.
		if(askLeaveType.equals("") || startTimeString.equals("") || endTimeString.equals("") || description.getText().toString().equals("")){
			Toast.makeText(this, "请填写完整信息！", Toast.LENGTH_SHORT).show();
		}else{
		 try {  
		        Date startDate = format.parse(startTimeString); //将字符串转换成时间   
		        Date endDate = format.parse(endTimeString);  
		        // Date.compareTo returns 1 only when the start is later than the end. The same day
		        // gives 0 and is accepted.
		        if (startDate.compareTo(endDate) == 1){  
		           Toast.makeText(this, "起始时间不可以大于结束时间！", Toast.LENGTH_SHORT).show();
		           return jsonObject;
		        }
		    } catch (ParseException e) {  
		        e.printStackTrace();  
		    }
			sPreferences = getSharedPreferences(Constant.LOGIN_RESULT_SHAREPREFERENCE, Activity.MODE_PRIVATE);
			String memberId = saveDataToSharePrefernce.getMemberId();
			jsonObject = new JSONObject();
			jsonObject.put("memberId", memberId);
			jsonObject.put("askLeaveType", askLeaveType);
			// The dates are sent exactly as displayed, in yyyy-MM-dd form from initTime or the
			// picker.
			jsonObject.put("leaveStartDate", startTime.getText().toString());
			jsonObject.put("leaveEndDate", endTime.getText().toString());
			jsonObject.put("description", description.getText().toString());
			jsonObject.put("stuNo", babyID);
			Log.e("json",jsonObject.toString());
		}
		
		return jsonObject;
	}
	
	/**
	 * 选择小孩
	 */
	private void initBabyNameText(){
		
		try {
			// The stored student list is a JSON array and entry 0 is the default. An empty array
			// makes getJSONObject(0) throw; the catch leaves the name blank and babyID null.
			JSONArray jsonArray = new JSONArray(saveDataToSharePrefernce.getStudentInfos());
			nameString = jsonArray.getJSONObject(0).getString("studentName");
			babyID = jsonArray.getJSONObject(0).getString("studentNo");
			babyNameText.setText(nameString);
			// The student row only becomes clickable when there is more than one student; with a
			// single student it cannot be changed.
			if(jsonArray.length() > 1){
				selectBabyClick();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Wires the student row to open the picker with request code 3. The choice comes back in
	 * onActivityResult, which updates both the name and babyID.
	 */
	public void selectBabyClick() throws JSONException{
		LinearLayout choose_baby_relative = (LinearLayout) findViewById(R.id.choose_baby_relative);
		choose_baby_relative.setOnClickListener(new View.OnClickListener() {   
			@Override 
			public void onClick(View v) {  
                intent = new Intent(AskForLeaveActivity.this, SelectBabyForAskForLeaveAcitivty.class);
                startActivityForResult(intent, requestForGetBaby);
			}  
		}); 
	}
	/**
	 * 点击屏幕，关闭软键盘
	 */
	private View.OnClickListener hideKeyBoard = new View.OnClickListener() {

		public void onClick(View v) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}

	};


	void hideSoftKeyboard() {
		// Only acts when the window is not already set to the hidden soft-input state and some
		// view has focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 关闭当前Activity
	 * @param view
	 */
	public void onCancelClick(View view) {
		finish();
	}



	/**
	 * Logs the stored class and student fields under the tag "askForLeave", calling toString on
	 * each getter's result.
	 */
	public void test4() {
		Log.e("askForLeave", saveDataToSharePrefernce.getDictClassID().toString());
		Log.e("askForLeave", saveDataToSharePrefernce.getClassName().toString());
		Log.e("askForLeave", saveDataToSharePrefernce.getCardNo().toString());
		Log.e("askForLeave", saveDataToSharePrefernce.getStudentName().toString());
		Log.e("askForLeave", saveDataToSharePrefernce.getStudentNo().toString());
	}
}
