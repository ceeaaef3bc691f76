/*
 * Sends an area change for the logged-in member. getData builds a JSON body from the stored
 * memberId and the area id given to the constructor or to setData. postToHttp posts that body to
 * the personal reset endpoint on a new thread. The worker passes the reply to a Handler in a
 * Bundle under "value", and both the worker and the handler write it into resultString.
 */
package com.zenverix.xiaoshutong.activity.personal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.utils.HttpUitls;

import org.json.JSONException;
import org.json.JSONObject;

public class InitDataForChangeAddress {
	private Context context;
	private String valueString;
	private JSONObject jsonObject;
	private SharedPreferences sPreferences;
	private JSONObject resultObject;
	private String resultString;
	private String modifyType;

	public InitDataForChangeAddress(Context context,String value) {
		this.context=context;
		this.valueString=value;

	}
	public void setData(String value) {
		this.valueString=value;
	}
	/**
	 * A new object is built on each call; when the login preferences hold no memberId, the literal
	 * "noValue" is sent in its place.
	 */
	public JSONObject getData() throws JSONException {
		jsonObject=new JSONObject();
		sPreferences=context.getSharedPreferences(Constant.LOGIN_RESULT_SHAREPREFERENCE, Context.MODE_PRIVATE);
		jsonObject.put("memberId",sPreferences.getString("memberId", "noValue"));
		jsonObject.put("areaId", valueString);
		jsonObject.put("type", "area");
		return jsonObject;
	}
	public String postToHttp() throws JSONException{
		resultObject=getData();
		// A Handler built with no arguments delivers to the looper of the thread that calls
		// postToHttp.
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				Bundle mBundle = msg.getData();
				resultString = mBundle.getString("value");
			}
		};
		Runnable updateInfoRun = new Runnable(){
			public void run() {
				HttpUitls httpUitls = new HttpUitls("https://api.campus.example/rest/personal/v1/resetPersonal", "POST",resultObject);
				resultString = httpUitls.postToHttp();

				Bundle mBundle = new Bundle();
				mBundle.putString("value",resultString);
				Message msg = new Message();
				msg.setData(mBundle);
				handler.sendMessage(msg);

			}
		};

		new Thread(updateInfoRun).start();
	
		// the request runs on a background thread, so this is the result stored before it finishes
		return resultString;
		
	}
	
}
