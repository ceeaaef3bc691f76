/*
 * Changes the user's password. The three input fields are checked in order, and the first empty
 * field or mismatch stops the submit with a toast. A valid form builds a JSON request with the old
 * and new passwords passed through getMD5Str, plus the member id. The request is sent on a
 * background thread, and the result goes back through a Handler in a message bundle. The handler
 * shows a failure toast for no response, shows the server's message for a nonzero result code, and
 * closes the screen one second after success.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePwdActivity extends Activity
{

	private JSONObject jsonObject;

	private Handler handler;

	private Runnable runnable;

	private EditText old_pwd_edit;

	private EditText new_pwd_edit1;

	private EditText new_pwd_edit2;

	private String resultString;

	private TextView submitText;

	private SaveDataToSharePrefernce saveDataToSharePrefernce;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		initView();

		// Created after initView but only used on submit, so it is ready before any request is
		// built.
		saveDataToSharePrefernce = new SaveDataToSharePrefernce(this);
	}

	/**
	 * 初始化界面各组件
	 */
	public void initView()
	{
		old_pwd_edit = (EditText) findViewById(R.id.old_pwd_edit);
		new_pwd_edit1 = (EditText) findViewById(R.id.new_pwd_edit1);
		new_pwd_edit2 = (EditText) findViewById(R.id.new_pwd_edit2);
	}

	/**
	 * 修改密码点击事件监听
	 */
	public void submitPwdClick(View view)
	{
		if (old_pwd_edit.getText().toString().isEmpty())
		{
			Toast.makeText(ChangePwdActivity.this, "请输入原始密码", 1000).show();
		} else if (new_pwd_edit1.getText().toString().isEmpty())
		{
			Toast.makeText(ChangePwdActivity.this, "请输入新密码", 1000).show();
		} else if (new_pwd_edit2.getText().toString().isEmpty())
		{
			Toast.makeText(ChangePwdActivity.this, "请确认密码", 1000).show();
		} else if (!new_pwd_edit1.getText().toString().equals(new_pwd_edit2.getText().toString()))
		{
			Toast.makeText(ChangePwdActivity.this, "您两次输入密码不一致，请重新输入！！！", 1000).show();
			// Both new-password fields are cleared on a mismatch; the old password is kept.
			new_pwd_edit1.setText("");
			new_pwd_edit2.setText("");
		} else
		{
			// initDataForHttp must come first: the background runnable reads the jsonObject field
			// it fills.
			initDataForHttp();
			postToHttp();
		}
	}

	/**
	 * 数据初始化
	 */
	public void initDataForHttp()
	{
		// A new object each submit, so values from an earlier attempt are not carried over.
		jsonObject = new JSONObject();
		try
		{
			jsonObject.put("type", "password");
			jsonObject.put("oldPassword", saveDataToSharePrefernce.getMD5Str(old_pwd_edit.getText().toString()));
			jsonObject.put("password", saveDataToSharePrefernce.getMD5Str(new_pwd_edit1.getText().toString()));
			jsonObject.put("memberId", saveDataToSharePrefernce.getMemberId());

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 提交数据到服务器
	 */
	public void postToHttp()
	{
		String url = "https://api.example/rest/personal/v1/resetPersonal";
		runnable = new Runnable() {
			@Override
			public void run()
			{
				// Runs off the main thread; the result string, which may be null, is passed to the
				// handler under the "result" key.
				HttpUitls httpUitls = new HttpUitls(url, "POST", jsonObject);
				String result = httpUitls.postToHttp();
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("result", result);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		};

		// Assigned before the thread starts, so sendMessage always has a handler. It is created
		// during a click on the main thread, so handleMessage runs there and can show toasts.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg)
			{
				resultString = msg.getData().getString("result");
				if (resultString == null)
				{
					Toast.makeText(ChangePwdActivity.this, "提交失败", 1000).show();
				} else
				{
					try
					{
						JSONObject resultObject = new JSONObject(resultString);
						// Any resultCode other than "0" counts as a failure and shows the server's
						// message. A response that is not valid JSON is only printed.
						if (!resultObject.getString("resultCode").equalsIgnoreCase("0"))
						{
							Toast.makeText(ChangePwdActivity.this, resultObject.getString("resultMessage"), 1000).show();
							return;
						}
						Handler handler = new Handler();
						// On success the screen closes after 1000 ms, with no toast shown first.
						handler.postDelayed(new Runnable() {
							@Override
							public void run()
							{
								finish();
							}
						}, 1000);

					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		};
		new Thread(runnable).start();
	}

	public void back(View view) { 		finish();	}
}
