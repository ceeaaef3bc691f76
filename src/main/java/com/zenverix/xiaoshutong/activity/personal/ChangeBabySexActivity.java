/*
 * Lets the user pick male or female for a student and posts that choice as the "gender" field to
 * resetDictStudent on a background thread. On a "0" resultCode it returns the Chinese label to the
 * caller under "newSex" and finishes. The student id arrives as the "studentId" extra. Cancelling,
 * or a touch no child view consumes, finishes without a result.
 */
package com.zenverix.xiaoshutong.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.utils.HttpUitls;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeBabySexActivity extends Activity implements View.OnClickListener {
	private TextView maleBtn, femaleBtn, submitBtn;
	private Intent lastIntent;
	private LinearLayout dialogLayout;
	private String studentId = "";
	/**
	 * This pair is written together in onClick: sexString is sent to the server, and sexToShow is
	 * the label handed back to the caller.
	 */
	private String sexString = "";
	private String sexToShow = "";
	private Handler handler;
	private JSONObject dataObject;
	private Runnable runnable;
	private String resultString = "";
	private JSONObject resultObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_baby_sex);
		maleBtn = (TextView) findViewById(R.id.male);
		maleBtn.setOnClickListener(this);
		femaleBtn = (TextView) findViewById(R.id.female);
		femaleBtn.setOnClickListener(this);
		submitBtn = (TextView) findViewById(R.id.cancel_txt);
		submitBtn.setOnClickListener(this);
		lastIntent = this.getIntent();
		sexString = "";
		sexToShow = "";
		studentId = this.getIntent().getStringExtra("studentId");
	}

	@Override
	public void onClick(View v) {
		// Both sex buttons set the pair of fields first and then call changeSex, which reads them
		// to build the request and the reply.
		switch (v.getId()) {
		case R.id.male:
			sexString = "male";
			sexToShow = "男";
			try {
				changeSex();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.female:
			sexString = "female";
			sexToShow = "女";
			try {
				changeSex();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.cancel_txt:
			finish();
			break;
		case R.id.dialog_layout:
			finish();
		default:
			break;
		}
	}

	public void changeSex() throws JSONException {
		dataObject = new InitBaByDataForHttp(this, studentId, "gender",
				sexString).getData();
		// Created before the thread starts because the runnable posts through this field. Messages
		// are handled on the main thread that called changeSex.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle b = msg.getData();
				resultString = b.getString("value");
				try {
					resultObject = new JSONObject(resultString);
					// Any other code leaves the screen open with no message shown.
					if (resultObject.getString("resultCode").equalsIgnoreCase("0")) {
						Intent intent = new Intent();
						intent.putExtra("newSex", sexToShow);
						setResult(RESULT_OK, intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		runnable = new Runnable() {
			@Override
			public void run() {
				HttpUitls utils = new HttpUitls("http://www.campus-service.example/rest"
						+ "/personal/v1/resetDictStudent", "POST", dataObject);
				resultString = utils.postToHttp();
				Bundle b = new Bundle();
				b.putString("value", resultString);
				Message message = new Message();
				message.setData(b);
				handler.sendMessage(message);
			}

		};
		new Thread(runnable).start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}
}
