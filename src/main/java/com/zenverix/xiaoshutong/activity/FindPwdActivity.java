/*
 * Runs the first step of password recovery: the user enters a phone number, requests a
 * verification code, then types the code and moves on to the reset screen. A valid number starts a
 * 60-second countdown that locks the request button and fetches the code on a worker thread. The
 * main-thread handler keeps the server's rows object when resultCode is "0". The next step only
 * proceeds once that rows object exists; it adds the typed code and passes the object as JSON to
 * ResetPwdActivity.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdActivity extends Activity {
	private Button getIdentifyCode;
	private TimeCount time;
	private RelativeLayout headerLayout;
	private EditText phoneEdit;
	private EditText identifyCodeEdit;
	private TextView nextText;
	private Runnable getIdentifyRunnable;
	private Handler getIdentifyHandler;
	private JSONObject rowObject;
	private JSONArray jsonArray;
	private JSONObject jsonObject;
	private String phoneString = "";
	private String identifyCodeString = "";
	private String resultString = "";
	private String returnString = "";
	private String memberType = "";
	private Runnable postResetPweRunnable;
	private Handler postResetPwdRHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		headerLayout = (RelativeLayout) findViewById(R.id.find_pwd_navigation);
		getIdentifyCode = (Button) findViewById(R.id.get_identify_code);
		memberType = new SaveDataToSharePrefernce(FindPwdActivity.this)
				.getMemberType();
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout
					.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		// The countdown lasts 60 s and ticks every second; it is started only after a phone number
		// passes validation.
		time = new TimeCount(60000, 1000);
		phoneEdit = (EditText) findViewById(R.id.phone_num);
		identifyCodeEdit = (EditText) findViewById(R.id.identify_code);
		nextText = (TextView) findViewById(R.id.next);
	}

	/**
	 * Empty fields give a toast. Without a rows object from an earlier code request, the tap does
	 * nothing. ResetPwdActivity is started for a result with request code 0.
	 */
	public void nextStepClick(View view) throws JSONException {
		phoneString = phoneEdit.getText().toString().trim();
		identifyCodeString = identifyCodeEdit.getText().toString().trim();
		if (identifyCodeString.equalsIgnoreCase("")
				|| (phoneString.equalsIgnoreCase(""))) {
			Toast.makeText(FindPwdActivity.this, "验证码和手机号不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (rowObject != null) {
			// 验证码随重置请求交给服务器核对
			rowObject.put("validateCode", identifyCodeString);
			Intent intent = new Intent();
			intent.putExtra("changePwd", rowObject.toString());
			intent.setClass(FindPwdActivity.this, ResetPwdActivity.class);
			startActivityForResult(intent, 0);
		}

	}

	public void getIdentifyClick(View view) throws JSONException {
		// The pattern is eleven digits: 1, then 3, 5, 7 or 8, then nine more. 13812345678 matches,
		// while 12812345678 and 1381234567 do not.
		String telRegex = "[1][3578]\\d{9}";
		phoneString = phoneEdit.getText().toString().trim();
		identifyCodeString = identifyCodeEdit.getText().toString().trim();
		if (phoneString.equalsIgnoreCase("")) {
			Toast.makeText(FindPwdActivity.this, "手机号码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (!phoneString.matches(telRegex)) {
			Toast.makeText(FindPwdActivity.this, "手机格式不对", Toast.LENGTH_SHORT)
					.show();
		} else if (phoneString.matches(telRegex)) {
			// The countdown starts before the request, so the button stays locked even if fetching
			// the code fails.
			time.start();
			getIdentifyCode(phoneString);
		}

	}

	public void getIdentifyCode(final String phone) {
		getIdentifyRunnable = new Runnable() {
			@Override
			public void run() {
				String urlString = "https://www.campus-app.example/rest/v1/requestVCode/"
						+ phone;
				HttpUitls httpUitls = new HttpUitls();
				// This writes the shared resultString field from the worker thread. The handler
				// instead reads the value from the message, through a local of the same name.
				resultString = httpUitls.getHttp(urlString, null);
				Bundle data = new Bundle();
				Message msg = new Message();
				data.putString("result", resultString);
				msg.setData(data);
				getIdentifyHandler.sendMessage(msg);
			}
		};

		getIdentifyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String resultString = msg.getData().getString("result");
				try {
					jsonObject = new JSONObject(resultString);
					// Only resultCode "0" stores rows; any other code leaves rowObject as it was,
					// with no message. A parse failure or a missing key shows the failure toast.
					if (jsonObject.getString("resultCode").equalsIgnoreCase("0")) {
						rowObject = jsonObject.getJSONObject("rows");
					}
				} catch (Exception e) {
					Toast.makeText(FindPwdActivity.this, "获取验证码失败",
							Toast.LENGTH_SHORT).show();
				}

			}
		};
		new Thread(getIdentifyRunnable).start();
	}

	public void back(View view) {
		finish();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getIdentifyCode.setClickable(false);
			// Shows whole seconds left, truncated: 59999 ms shows 59.
			getIdentifyCode.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		}

		@Override
		public void onFinish() {
			getIdentifyCode.setText("重新获取验证码");
			getIdentifyCode.setClickable(true);
		}
	}
}
