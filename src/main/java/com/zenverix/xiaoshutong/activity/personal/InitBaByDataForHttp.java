/*
 * Builds the JSON payload for changing one field of a child's record and can also send it itself.
 * The constructor stores the student id, the field name (modifyType) and the new value. getData
 * assembles the request body with the member id taken from SaveDataToSharePrefernce. postToHttp
 * sends that body on a worker thread and blocks until the reply arrives. postToHttpWithoutReturn
 * sends it and returns at once. ChangeNameActivity only uses getData and does its own posting.
 */
package com.zenverix.xiaoshutong.activity.personal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化宝贝信息
 *
 */
public class InitBaByDataForHttp {

	// 上下文对象
	private Context instance;
	private SaveDataToSharePrefernce saveDataToSharePrefernce;

	private JSONObject jsonObject;
	private JSONObject resultObject;
	/**
	 * Written by the worker thread in both post methods and by the handler when its message is
	 * processed. After postToHttp returns, it holds that call's reply.
	 */
	private String resultString;
	private SharedPreferences sPreferences;

	private String studentId;
	private String modifyType;
	private String valueString;

	public InitBaByDataForHttp(Context context, String studentId,
			String modifyType, String valueString) {
		instance = context;
		this.studentId = studentId;
		this.modifyType = modifyType;
		this.valueString = valueString;
		saveDataToSharePrefernce = new SaveDataToSharePrefernce(context);
	}

	public String getResultString() {
		return resultString;
	}

	/**
	 * 获取封装的数据结果
	 * @throws JSONException
	 */
	public JSONObject getData() throws JSONException {
		jsonObject = new JSONObject();

		sPreferences = instance.getSharedPreferences(Constant.LOGIN_RESULT_SHAREPREFERENCE, Context.MODE_PRIVATE);
		/* 解析已保存的宝贝信息 */
		JSONArray studentsArray = new JSONArray(sPreferences.getString(
				"studentInfos", "noValue"));
		
		jsonObject.put("memberId", saveDataToSharePrefernce.getMemberId());
		// The field name serves both as a key and as the "modifyType" value. For modifyType
		// "studentName" and value "NewName", the body holds "studentName":"NewName",
		// "modifyType":"studentName", plus memberId and studentId.
		jsonObject.put(modifyType, valueString);
		jsonObject.put("modifyType", modifyType);
		jsonObject.put("studentId", studentId);
		return jsonObject;
	}

	/**
	 * 提交更新信息并返回结果
	 * @return
	 * @throws JSONException
	 */
	public String postToHttp() throws JSONException {
		resultObject = getData();
		// The Handler binds to the calling thread's Looper, so the calling thread needs one. The
		// value returned below does not depend on it, because the worker sets resultString
		// directly.
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				Bundle dataBundle = msg.getData();
				resultString = dataBundle.getString("value");
			};
		};
		Runnable updateInfoRun = new Runnable() {

			@Override
			public void run() {
				HttpUitls httpUitls = new HttpUitls(
						"http://school.example/rest/personal/v1/resetDictStudent", "POST", resultObject);
				resultString = httpUitls.postToHttp();
				Bundle dataBundle = new Bundle();
				dataBundle.putString("value", resultString);
				Message msg = new Message();
				msg.setData(dataBundle);
				handler.sendMessage(msg);
			}
		};
		Thread updateInfoThread = new Thread(updateInfoRun);
		updateInfoThread.start();
		// 等请求结束, 返回的才是这次的结果
		try {
			// join blocks the calling thread for the whole request. If the wait is interrupted,
			// the method may return before this request has written its reply.
			updateInfoThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return resultString;
	}
	
	/**
	 * 提交更新信息
	 * @throws JSONException
	 */
	public void postToHttpWithoutReturn() throws JSONException {
		resultObject = getData();
		// Fire-and-forget variant: the reply is only stored in resultString, which getResultString
		// can read once the request has finished.
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				Bundle dataBundle = msg.getData();
				resultString = dataBundle.getString("value");
			};
		};
		Runnable updateInfoRun = new Runnable() {

			@Override
			public void run() {
				HttpUitls httpUitls = new HttpUitls("http://school.example/rest/personal/v1/resetDictStudent", "POST",
						resultObject);
				resultString = httpUitls.postToHttp();
				Bundle dataBundle = new Bundle();
				dataBundle.putString("value", resultString);
				Message msg = new Message();
				msg.setData(dataBundle);
				handler.sendMessage(msg);
			}
		};
		new Thread(updateInfoRun).start();
	}
	
}
