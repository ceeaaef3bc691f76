/*
 * Lets a user pick one recipient, type a notice and post it to the server. The recipient's
 * username comes back from PickContactNoCheckboxActivity. send posts memberId, dictSchoolId,
 * receiverMobile and body as JSON on a background thread and returns the reply to a Handler on the
 * UI thread. That Handler shows the server's message and closes the screen with RESULT_OK only
 * when resultCode is "0".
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

import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送通知：选择收件人，输入内容，发送
 */
public class SendMessageActivity extends Activity {
	private RelativeLayout headerLayout;
	private TextView receiverTxt;
	private EditText messageEdit;
	private SaveDataToSharePrefernce sPreferences;
	/**
	 * Stays empty until a contact is picked, and is sent as it stands.
	 */
	private String receiverMobile = "";
	private Handler sendMessageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_message);
		sPreferences = new SaveDataToSharePrefernce(SendMessageActivity.this);
		headerLayout = (RelativeLayout) findViewById(R.id.send_message_navigation);
		// A member type of "teacher", in any letter case, gets the teacher header colour; others
		// keep the layout's default.
		if (sPreferences.getMemberType().equalsIgnoreCase("teacher")) {
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		receiverTxt = (TextView) findViewById(R.id.receiver_txt);
		messageEdit = (EditText) findViewById(R.id.message_edit);
	}

	// 选择收件人
	public void pickContact(View view) {
		startActivityForResult(new Intent(SendMessageActivity.this,
				PickContactNoCheckboxActivity.class), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the previous recipient in place.
		if (resultCode == RESULT_OK && data != null) {
			// 选中联系人的用户名（手机号）
			receiverMobile = data.getStringExtra("username");
			receiverTxt.setText(receiverMobile);
		}
	}

	// 发送通知
	public void send(View view) {
		// Trimmed, so a message of only spaces counts as empty and is refused.
		final String body = messageEdit.getText().toString().trim();
		if (body.length() == 0) {
			Toast.makeText(this, "请输入通知内容", Toast.LENGTH_SHORT).show();
			return;
		}
		sendMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String resultString = msg.getData().getString("result");
				// Null when building the request JSON threw, or when postToHttp returned no reply.
				if (resultString == null) {
					Toast.makeText(SendMessageActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject resultObject = new JSONObject(resultString);
					// The server's resultMessage is shown whatever the code, so failures are
					// reported in the server's own words.
					Toast.makeText(SendMessageActivity.this,
							resultObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
					// Any other code keeps the screen open with the text intact for another try.
					if (resultObject.getString("resultCode").equalsIgnoreCase("0")) {
						setResult(RESULT_OK);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				String resultString = null;
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("memberId", sPreferences.getMemberId());
					jsonObject.put("dictSchoolId", sPreferences.getDictSchoolId());
					jsonObject.put("receiverMobile", receiverMobile);
					jsonObject.put("body", body);
					resultString = new HttpUitls(Constant.POST_SEND_MESSAGE_URL, "POST",
							jsonObject).postToHttp();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Bundle b = new Bundle();
				Message msg = new Message();
				b.putString("result", resultString);
				msg.setData(b);
				sendMessageHandler.sendMessage(msg);
			}
		}).start();
	}

	public void back(View view) {
		finish();
	}
}
