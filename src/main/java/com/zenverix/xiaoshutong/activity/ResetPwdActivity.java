/*
 * Lets a user set a new password after an earlier verification step. onCreate keeps the JSON
 * string from the "changePwd" extra. okClick checks that both fields are filled and match, then
 * builds a body from that string's safeKey, phoneNumber and validateCode plus getMD5Str of the new
 * password. It posts the body on a worker thread, and a main-thread handler shows the server's
 * message; on resultCode "0" it opens LoginActivity one second later and finishes.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class ResetPwdActivity extends Activity {
	private EditText new_pwd;
	private EditText confirm_new_pwd;
	private TextView okText;
	private Intent intent;
	private String resultString = "";
	private Runnable runnable;
	private Handler handler;
	private SaveDataToSharePrefernce saveDataToSharePrefernce;
	private JSONObject resultObject;
	private JSONObject jsonObject;
	private String memberType = "jsonObject";
	private RelativeLayout headerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		initView();

		saveDataToSharePrefernce = new SaveDataToSharePrefernce(this);

		// Parsed only when okClick passes its checks, not here.
		resultString = getIntent().getStringExtra("changePwd");
	}

	public void initView() {
		new_pwd = (EditText) findViewById(R.id.new_pwd);
		confirm_new_pwd = (EditText) findViewById(R.id.confirm_pwd);
	}

	public void okClick(View view) throws JSONException {

		if (new_pwd.getText().toString().length() == 0) {
			Toast.makeText(this, "请输入新密码", 1000).show();
		} else if (confirm_new_pwd.getText().toString().length() == 0) {
			Toast.makeText(this, "请确认新密码", 1000).show();
		} else if (!new_pwd.getText().toString()
				.equalsIgnoreCase(confirm_new_pwd.getText().toString())) {
			Toast.makeText(this, "您两次输入密码不一致，请重新输入！！！", 1000).show();
			// On a mismatch both fields are cleared so the user retypes them.
			new_pwd.setText("");
			confirm_new_pwd.setText("");
		} else {

			// Must run before postToHttp, because the worker thread posts resultObject.
			initDataForHttp();
			postToHttp();
		}

	}

	public void initDataForHttp() throws JSONException {
		// A string that is not valid JSON throws JSONException out of okClick.
		jsonObject = new JSONObject(resultString);
		resultObject = new JSONObject();
		try {
			resultObject.put("safeKey", jsonObject.getString("safeKey"));
			resultObject.put("phoneNumber",
					jsonObject.getString("phoneNumber"));
			resultObject.put("validateCode", jsonObject.getString("validateCode"));
			// Only the result of getMD5Str is sent, not the typed text.
			resultObject.put("password",
					saveDataToSharePrefernce.getMD5Str(new_pwd.getText()
							.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 上传数据到服务器并且监听响应

	public void postToHttp() {

		runnable = new Runnable() {
			@Override
			public void run() {
				HttpUitls httpUitls = new HttpUitls(
						"https://api.school.example/rest/v1/resetPassword",
						"POST", resultObject);
				String resultText = httpUitls.postToHttp();
				Message msg = new Message();
				// 把服务器响应传回到主线程
				Bundle data = new Bundle();
				data.putString("result", resultText);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		};

		// Created on the main thread, so the toasts and the delayed start of LoginActivity run
		// there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String resultString = msg.getData().getString("result");
				// A null reply is shown as a failure toast.
				if( resultString ==null){
                    Toast.makeText(ResetPwdActivity.this,"修改失败", 1000).show();
				}else{
				try {
					JSONObject resultObject = new JSONObject(resultString);
					Toast.makeText(ResetPwdActivity.this,
							resultObject.getString("resultMessage"), 1000).show();
					// Only resultCode "0" leads on to the login screen; any other code leaves the
					// user here after the toast.
					if (resultObject.getString("resultCode").equalsIgnoreCase("0")) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(ResetPwdActivity.this,
										LoginActivity.class);
								startActivity(intent);
								ResetPwdActivity.this.finish();

							}

						}, 1000); // 延时进行跳转
					}
      
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
			}

		};
		// 在子线程中请求网络
		new Thread(runnable).start();
	}

	public void back(View v) {
		finish();
	}
}
