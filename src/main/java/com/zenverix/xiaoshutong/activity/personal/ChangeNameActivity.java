/*
 * Lets the user rename either themselves or a child, depending on the "changeType" extra. The baby
 * flow prefills the field with the "babyName" extra. On submit, the input is validated, and
 * changeName builds a JSON payload with InitPersonalDataForHttp or InitBaByDataForHttp. A
 * background thread posts the payload, and a main-thread Handler parses the reply. A resultCode of
 * "0" returns the trimmed name as the "newName" result and closes the screen; any other code
 * toasts the server's resultMessage. Teacher accounts get a teacher-colored header bar.
 */
package com.zenverix.xiaoshutong.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 称呼修改页面
 *
 */
public class ChangeNameActivity extends Activity {
	
	private EditText namEditText;
	private TextView submitButton;
	
	/**
	 * Trimmed text from the latest submit; the success handler returns this value as the "newName"
	 * extra.
	 */
	private String newNameString = "";
	private String resultString = "";
	private String urlString = "";
	/**
	 * Only filled in the baby flow; it tells the server which child to rename.
	 */
	private String studentId = "";
	/**
	 * Only "personal" (any case) selects the member's own name; submitNameClick sends every other
	 * value down the baby path.
	 */
	private String changeType = "";
	
	private SharedPreferences sPreferences;
	private String memberType = "";
	
	private RelativeLayout headerLayout;
	
	private String babyName = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_name);
		// 初始化界面
		headerLayout = (RelativeLayout)findViewById(R.id.change_name_navigation);
		SaveDataToSharePrefernce saveDataToSharePrefernce = new SaveDataToSharePrefernce(this);
		memberType = saveDataToSharePrefernce.getMemberType();
		// The match ignores case, so "Teacher" also counts; every other member type keeps the
		// layout's default header background.
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		namEditText = (EditText)findViewById(R.id.nameEditText);
		submitButton = (TextView)findViewById(R.id.commitName);
		submitButton.setOnClickListener(submitNameClick);
		changeType = getIntent().getStringExtra("changeType");
		// Only the baby flow prefills the field. setSelection puts the cursor after the last
		// character, so a three-letter name places it at index 3.
		if(changeType.equalsIgnoreCase("baby")){
			studentId = getIntent().getStringExtra("studentId");
			babyName = getIntent().getStringExtra("babyName");
			namEditText.setText(babyName);
			namEditText.setSelection(babyName.length());
		}
		
	}
	
	// 提交按钮点击
	private View.OnClickListener submitNameClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			newNameString = namEditText.getText().toString().trim();
			// The empty check runs first, then the minimum length: "A" is rejected as too short,
			// while "AB" goes through.
			if(TextUtils.isEmpty(newNameString)){
				Toast.makeText(ChangeNameActivity.this, "名字不能为空", 1000).show();
			}
			else if( newNameString.length() < 2 ){
				Toast.makeText(ChangeNameActivity.this, "长度过短，请重新输入", 1000).show();
			}
			else{
				if(changeType.equalsIgnoreCase("personal")){
					try {
						changeName("personal");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else{
					try {
						changeName("baby");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	private JSONObject dataObject;
	private Handler handler;
	private Runnable runnable;
	private JSONObject resultObject;
	
	/**
	 * 修改称呼
	 */
	public void changeName(final String type) throws JSONException{
		// The payload takes the raw field text, while the success result returns the trimmed
		// newNameString.
		if(type.equalsIgnoreCase("personal")){
			InitPersonalDataForHttp initPersonalDataForHttp = new InitPersonalDataForHttp(
					ChangeNameActivity.this, "realName",
					namEditText.getText().toString()
					);
			dataObject = initPersonalDataForHttp.getData();
			urlString = "http://school.example/rest/personal/v1/resetPersonal";
		}
		else{
			InitBaByDataForHttp initBaByDataForHttp = new InitBaByDataForHttp(
					ChangeNameActivity.this, studentId, "studentName", 
					namEditText.getText().toString()
					);
			dataObject = initBaByDataForHttp.getData();
			urlString = "http://school.example/rest/personal/v1/resetDictStudent";
		}
		// A no-argument Handler binds to the calling thread's Looper. changeName runs from the
		// click on the main thread, so handleMessage can show toasts and call finish.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				Bundle dataBundle = msg.getData();
				resultString = dataBundle.getString("value");
				try {
					resultObject = new JSONObject(resultString);
					// resultCode is compared as the string "0". A missing key or a non-JSON reply
					// throws JSONException, which is only printed, so the screen stays open with
					// no message.
					if(resultObject.getString("resultCode").equalsIgnoreCase("0")){
						Intent intent = new Intent();
						intent.putExtra("newName", newNameString);
						setResult(RESULT_OK, intent);
						finish();
					}
					else{
						Toast.makeText(ChangeNameActivity.this, resultObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		};
		runnable = new Runnable() {
			
			@Override
			public void run() {
				// The network call runs off the main thread. Its reply travels back to the handler
				// in a Bundle under the key "value".
				HttpUitls httpUitls = new HttpUitls(urlString, "POST", dataObject);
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
	 * @param v
	 */
	public void back(View v){
		finish();
	}
}
