/*
 * Sends one personal-field change for the logged-in member. getData stores the new value under the
 * key modifyType and repeats modifyType under "type". getAddressData builds the area form with a
 * fixed "area" type, but postToHttp always sends getData's body. The worker thread writes the
 * reply into resultString, and the Handler writes the same string again when it handles the
 * message.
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

/**
 * Posts one personal field change; postToHttp returns the reply, getString reads the latest one.
 */
public class InitPersonalDataForHttp {
	private Context instance;
	private JSONObject jsonObject;
	private SharedPreferences sPreferences;
	private JSONObject resultObject;
	public String resultString;
	private String valueString;
	private String modifyType;

	/**
	 * This constructor leaves modifyType null, so it pairs with getAddressData rather than
	 * getData.
	 */
	public InitPersonalDataForHttp(Context context,String value) {
		instance=context;
		this.valueString=value;
	}
	public String getString(){

		return resultString;

	}
	public InitPersonalDataForHttp(Context context,String type,String value) {
		instance=context;
		
		this.modifyType=type;
		this.valueString=value;
	}
	/**
	 * Example: type "phone" and value "123" give memberId, "phone":"123" and "type":"phone";
	 * memberId falls back to "noValue" when it is not stored.
	 */
	public JSONObject getData() throws JSONException {
		jsonObject=new JSONObject();
		sPreferences=instance.getSharedPreferences(Constant.LOGIN_RESULT_SHAREPREFERENCE, Context.MODE_PRIVATE);
		jsonObject.put("memberId",sPreferences.getString("memberId", "noValue"));
		jsonObject.put(modifyType, valueString);
		jsonObject.put("type", modifyType);
		return jsonObject;
	}
	public JSONObject getAddressData() throws JSONException {
		jsonObject=new JSONObject();
		sPreferences=instance.getSharedPreferences(Constant.LOGIN_RESULT_SHAREPREFERENCE, Context.MODE_PRIVATE);
		jsonObject.put("memberId",sPreferences.getString("memberId", "noValue"));
		jsonObject.put("areaId", valueString);
		jsonObject.put("type", "area");
		return jsonObject;
	}
	public String postToHttp() throws JSONException{
		resultObject=getData();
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

		Thread updateInfoThread = new Thread(updateInfoRun);
		updateInfoThread.start();
		// The request runs on a background thread; wait for it, so that this is its reply.
		try {
			// join blocks the calling thread for the whole request and makes the worker's write to
			// resultString visible here; if the wait is interrupted, the method returns whatever
			// resultString held before.
			updateInfoThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return resultString;
		
	}
	
}
