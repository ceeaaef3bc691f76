/*
 * Lets a parent pick which child a leave request is for and hands the choice back to the caller.
 * It reads the "studentInfos" JSON array saved in the login-result preferences and builds parallel
 * arrays of student numbers and names. It preselects the first child and shows a single-choice
 * dialog. OK returns selectBabyID and selectedName with RESULT_OK; cancel finishes with no result.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 选择请假的宝宝
public class SelectBabyForAskForLeaveAcitivty extends Activity {
	private String[] babyStrings;
	private String[] nameStrings;
	private String[] idStrings;
	private String selectID;
	private String selectedName;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_myself);
		try {
			getMyBaby();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	public void getMyBaby() throws JSONException{
		SharedPreferences sPreferences = getSharedPreferences(Constant.LOGIN_RESULT_SHAREPREFERENCE,
				Context.MODE_PRIVATE);
		// When the key is absent, the default "noValue" is not a JSON array, so this throws.
		// onCreate catches the exception, and no dialog is shown.
		JSONArray studentInfos = new JSONArray(sPreferences.getString(
				"studentInfos", "noValue"));
		babyStrings = new String[studentInfos.length()];
		idStrings = new String[studentInfos.length()];
		nameStrings = new String[studentInfos.length()];
		for (int i = 0; i < studentInfos.length(); i++) {
			// Each element is turned to text and parsed back to read studentNo and studentName;
			// index i matches across all three arrays.
			babyStrings[i] = studentInfos.getJSONObject(i).toString();
			JSONObject obj = new JSONObject(babyStrings[i]);
			idStrings[i] = obj.getString("studentNo");
			nameStrings[i] = obj.getString("studentName");
		}
		// 对话框默认选中第一个宝宝
		if (idStrings.length > 0) {
			selectID = idStrings[0];
			selectedName = nameStrings[0];
		}
		showDialog();
	}
	
	
	public void showDialog(){
		new AlertDialog.Builder(this)
		.setTitle("请选择请假的宝宝")
		.setSingleChoiceItems(nameStrings, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which indexes the same position in both parallel arrays.
						selectedName = nameStrings[which];
						selectID = idStrings[which];
					}
				})
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// 如果没有宝宝
						if (TextUtils.isEmpty(selectID)) {
							SelectBabyForAskForLeaveAcitivty.this.finish();
						} else {
							Intent intent = new Intent();
							intent.setClass(
									SelectBabyForAskForLeaveAcitivty.this,
									AskForLeaveActivity.class);
							intent.putExtra("selectBabyID", selectID);
							intent.putExtra("selectedName", selectedName);
							// The chosen id and name reach the calling activity's result with
							// RESULT_OK.
							SelectBabyForAskForLeaveAcitivty.this.setResult(Activity.RESULT_OK, intent);
							SelectBabyForAskForLeaveAcitivty.this.finish();
						}
					}
				})
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						SelectBabyForAskForLeaveAcitivty.this.finish();

					}
				}).show();
	}

}
