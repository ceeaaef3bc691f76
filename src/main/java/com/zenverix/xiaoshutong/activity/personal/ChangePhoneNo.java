/*
 * Lets the user change their mobile number. submitClick checks that the input is not empty and
 * matches the phone pattern, then calls changePhoneNo. That method builds a "mobile" payload
 * through InitPersonalDataForHttp and posts it on a background thread. A main-thread Handler reads
 * the reply: resultCode "0" returns the number as the "newNoString" result and finishes, and any
 * other code toasts resultMessage.
 */
package com.zenverix.xiaoshutong.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.utils.HttpUitls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号码修改
 */
public class ChangePhoneNo extends Activity{
	
	private EditText newPhoneNoEdit;
	private TextView commitView;
	private TextView cancelView;
	
	private JSONObject dataObject;
	private Handler handler;
	private Runnable runnable;
	private JSONObject resultObject;
	private String resultString = "";
	private String newNoString = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone_no);
		commitView = (TextView)findViewById(R.id.commitPhoneNoTxt);
		newPhoneNoEdit = (EditText)findViewById(R.id.newPhoneNoEdit);
		// Phone input type brings up a numeric keypad, but it does not block other characters, so
		// the regex check in submitClick still matters.
		newPhoneNoEdit.setInputType(InputType.TYPE_CLASS_PHONE);
	}
	
	/**
	 * 提交按钮
	 * @param view
	 */
	public void submitClick(View view){
		// An eleven-digit number starting with 1, then 3, 5, 7 or 8. "13812345678" matches;
		// "12812345678" fails at the second digit, and a ten-digit entry fails on length.
		String telRegex = "[1][3578]\\d{9}";
		newNoString = newPhoneNoEdit.getText().toString().trim();
		// The empty check comes before the pattern, so blank input gets its own message instead of
		// the format error.
		if(TextUtils.isEmpty(newNoString))
		{
			Toast.makeText(this, "号码不能为空", Toast.LENGTH_SHORT).show();
		}
		else if(!newNoString.matches(telRegex))
		{
			Toast.makeText(this, "手机格式不对", Toast.LENGTH_SHORT).show();
		}
		else{
			try {
				changePhoneNo();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 提交电话修改
	 * @throws JSONException 
	 */
	public void changePhoneNo() throws JSONException{
		InitPersonalDataForHttp initPersonalDataForHttp = new InitPersonalDataForHttp(
				ChangePhoneNo.this, "mobile",
				newPhoneNoEdit.getText().toString()
				);
		dataObject = initPersonalDataForHttp.getData();
		// This Handler binds to the thread that calls changePhoneNo, which is the main thread when
		// it comes from submitClick, so it may finish the activity.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				Bundle dataBundle = msg.getData();
				resultString = dataBundle.getString("value");
				try {
					resultObject = new JSONObject(resultString);
					// Any JSON problem, such as a missing resultCode or a reply that is not JSON,
					// is only printed, and the screen stays open.
					if(resultObject.getString("resultCode").equalsIgnoreCase("0")){
						Intent intent = new Intent();
						intent.putExtra("newNoString", newNoString);
						setResult(RESULT_OK, intent);
						finish();
					}
					else{
						Toast.makeText(ChangePhoneNo.this, resultObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		};
		runnable = new Runnable() {
			
			@Override
			public void run() {
				// Runs on the worker thread; the reply reaches the handler in a Bundle under
				// "value".
				HttpUitls httpUitls = new HttpUitls("http://school.example/rest/personal/v1/resetPersonal", "POST", dataObject);
				resultString = httpUitls.postToHttp();
				Bundle dataBundle = new Bundle();
				dataBundle.putString("value", resultString);
				Message msg = new Message();
				msg.setData(dataBundle);
				handler.sendMessage(msg);
			}
		};
		new Thread(runnable).start();
	}
	
	/**
	 * 返回
	 * @param view
	 */
	public void back(View view){
		finish();
	}
	
}
