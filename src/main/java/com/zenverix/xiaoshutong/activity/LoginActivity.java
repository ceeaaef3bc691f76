/*
 * Runs the phone-number login screen and, on success, loads the friend list before opening
 * MainActivity. login() checks the input and builds dataObject, networkTask posts it on a worker
 * thread, and handler reads the reply on the main thread. When resultCode is "0",
 * savaLoginResultToSP stores the result and getContactList fetches and saves the contacts, then
 * MainActivity opens and this screen finishes. The fields dataObject, md5Pwd, currentUsername and
 * pd carry state between these steps. onCreate must run initXGPush before any login, because it
 * adds the push token to deviceInfoObject, which becomes part of the request.
 */
package com.zenverix.xiaoshutong.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.LauncherApplication;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.XSTHXSDKHelper;
import com.zenverix.xiaoshutong.db.FriendsDao;
import com.zenverix.xiaoshutong.domain.User;
import com.zenverix.xiaoshutong.task.LoginTask;
import com.zenverix.xiaoshutong.utils.CommonUtils;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 *
 */
public class LoginActivity extends BaseActivity implements LoginTask. LoginCallback{

	public static final int REQUEST_CODE_SETNICK = 1;
	private EditText usernameEditText;
	private EditText passwordEditText;
	private TextView forgetPwdTxt;

	/**
	 * Set true when the login dialog is shown and false when the user cancels it.
	 */
	private boolean progressShow;
	public String currentUsername;
	public String currentPassword;
	/**
	 * Hash of the trimmed password. It is sent as "password", saved to preferences and passed to
	 * MainActivity as the "pwd" extra.
	 */
	public String md5Pwd;
	public ProgressDialog pd;
	public JSONObject dataObject;
	public JSONObject deviceInfoObject;
	public JSONObject jsonObject;
	private JSONArray jsonArray;
	public SaveDataToSharePrefernce toSharePrefernce;
	public static String urlString;
	public String resultString;
	public int simOperatorInfo;
	public String deviceInfoString;
	// 服务器返回的登录结果 json字符串
	public String resultDataString;
	protected static final String PREFS_DEVICE_ID = "gank_device_id";
	protected static final String PREFS_FILE = "gank_device_id.xml";
	protected static String uuid;
	public String contactListResultString;

	public Handler getContactListHandler;
	public Runnable getContactListRun;
	public String lowerCaseMd5Pwd;

	public long start;
	public Handler getInformHandler;
	public Runnable getInformRunnable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// deviceInfoObject has to be loaded before initXGPush, which writes the "deviceToken" key
		// into it.
		toSharePrefernce = new SaveDataToSharePrefernce(this);
		deviceInfoObject = toSharePrefernce.getDeviceInfos();
		initXGPush();
		
		// An existing session skips the form and goes straight to MainActivity.
		if (XSTHXSDKHelper.getInstance().isLogined()) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			usernameEditText = (EditText) findViewById(R.id.username);
			passwordEditText = (EditText) findViewById(R.id.password);

			// 根据sharePreferenses设置用户名密码
			String userName = toSharePrefernce.getLoginUserName();
			String pwd = toSharePrefernce.getLoginPwd();
			// "noValue" marks that no user name was saved, so the fields are filled only for a
			// real saved account.
			if (!userName.equalsIgnoreCase("noValue")) {
				usernameEditText.setText(userName);
				passwordEditText.setText(pwd);
			}

			forgetPwdTxt = (TextView) findViewById(R.id.forget_pwd);
			forgetPwdTxt.setOnClickListener(forgetPwdClick);

			// 用户名编辑栏添加文本改变事件
			usernameEditText.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					passwordEditText.setText(null);
				}

				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				public void afterTextChanged(Editable s) {

				}
			});
			// The watcher is already attached, so this setText also clears the password field.
			if (LauncherApplication.getInstance().getUserName() != null) {
				usernameEditText.setText(LauncherApplication.getInstance()
						.getUserName());
			}

			passwordEditText
					.setOnEditorActionListener(new OnEditorActionListener() {
						public boolean onEditorAction(TextView v, int actionId,
													  KeyEvent event) {
							// Only the Go action hides the keyboard and submits. Returning true
							// consumes the event, and any other action is left to the default
							// handling.
							if (actionId == EditorInfo.IME_ACTION_GO) {
								InputMethodManager imm = (InputMethodManager) v
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										v.getApplicationWindowToken(), 0);
								login(passwordEditText);
								return true;
							}
							return false;
						}
					});
		}

	}

	/**
	 * 登录
	 */
	@SuppressLint("NewApi")
	public  void login(View view) {
		// Eleven digits: a 1, then one of 3 to 8, then nine more. "13812345678" passes and
		// "12812345678" fails, because matches() tests the whole string.
		String telRegex = "[1][345678]\\d{9}";
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Both values are trimmed, so spaces around the password do not change the hash.
		currentUsername = usernameEditText.getText().toString().trim();
		currentPassword = passwordEditText.getText().toString().trim();
		if (TextUtils.isEmpty(currentUsername)) {
			Toast.makeText(this, R.string.User_name_cannot_be_empty,
					Toast.LENGTH_SHORT).show();
			return;
		} else if (!currentUsername.matches(telRegex)){
			Toast.makeText(this, "手机格式不对", Toast.LENGTH_SHORT).show();
			return;
		}
		else if (TextUtils.isEmpty(currentPassword)) {
			Toast.makeText(this, R.string.Password_cannot_be_empty,
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			// 开始调用登陆接口
			progressShow = true;
			pd = new ProgressDialog(this);
			// Only a back press can cancel the dialog. Cancelling just clears progressShow, and a
			// request already running still finishes.
			pd.setCanceledOnTouchOutside(false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					progressShow = false;
				}
			});
			pd.setMessage(getString(R.string.Is_landing));
			pd.show();

			// Request body: the device info object, the user name and the hashed password. The
			// thread starts inside the try, so if a put throws, no request is sent.
			dataObject = new JSONObject();
			md5Pwd = toSharePrefernce.getMD5Str(currentPassword);
			try {
				dataObject.put("memberDeviceInfoBean", deviceInfoObject);
				dataObject.put("username", currentUsername);
				dataObject.put("password", md5Pwd);
				new Thread(networkTask).start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Posts dataObject to LOGIN_URL off the main thread and hands the raw reply, possibly null, to
	 * handler under the key "value".
	 */
	Runnable networkTask = new Runnable() {

		@Override
		public void run() {
			HttpUitls hp = new HttpUitls(Constant.LOGIN_URL, "POST", dataObject);

			resultDataString = hp.postToHttp();
			Log.e("Login", resultDataString + "");
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("value", resultDataString);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	};
	/**
	 * Created when the activity is constructed, so handleMessage runs on the main thread. A null
	 * reply, unparsable JSON, a missing "resultCode" key or a failure while saving the result all
	 * end in the failure toast. Any resultCode other than "0" shows the server's resultMessage.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			

			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			try {
				if (val == null) {
					Toast.makeText(LoginActivity.this, "登陆失败", 500).show();
					pd.dismiss();
				} else {
					JSONObject jsonObject = new JSONObject(val);
					System.out.println(jsonObject.get("resultCode"));
					// 直接登陆成功
					if (jsonObject.get("resultCode").toString()
							.equalsIgnoreCase("0")) {
						// The dialog stays open here. It is closed later by getContactList's
						// handler.
						savaLoginResultToSP(val);
						getContactList();
					} else {
						Toast.makeText(LoginActivity.this,
								jsonObject.get("resultMessage").toString(), Toast.LENGTH_SHORT)
								.show();
						pd.dismiss();
					}

				}

			} catch (JSONException e) {

				e.printStackTrace();
				Toast.makeText(LoginActivity.this, "登陆失败", 500).show();
				pd.dismiss();
			}

		}

	};

	// 获取好友信息
	public void getContactList() {
		pd.setMessage(getString(R.string.list_is_for));
		final String urlString = Constant.CONTACT_LIST_URL + "/" + toSharePrefernce.getMemberId() ;

		getContactListHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				contactListResultString = msg.getData().getString("result");
				// A reply that is not null always opens MainActivity, even when parsing or saving
				// throws, since the exception is only logged. A null reply keeps the user on this
				// screen.
				if (contactListResultString != null) {
					try {
						JSONObject responseObject = new JSONObject(
								contactListResultString);
						JSONArray contactData = responseObject
								.getJSONArray("rows");
						saveAllContacts(contactData);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 跳转页面
					startActivity(new Intent(LoginActivity.this,
							MainActivity.class).putExtra("username",
							currentUsername).putExtra("pwd", md5Pwd));
					pd.dismiss();
					finish();
				} else {
					Toast.makeText(LoginActivity.this, "登陆失败", 500).show();
					pd.dismiss();
				}

			}
		};

		getContactListRun = new Runnable() {

			@Override
			public void run() {

				HttpUitls hp = new HttpUitls();
				String result = hp.getHttp(urlString, null);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("result", result);
				msg.setData(b);
				getContactListHandler.sendMessage(msg);
			}
		};
		new Thread(getContactListRun).start();

	}

	// 解析并保存联系人信息
	public void saveAllContacts(JSONArray contactData) throws JSONException {
		Map<String, User> userlist = new HashMap<String, User>();
		for (int i = 0; i < contactData.length(); i++) {
			JSONArray jsons = contactData.getJSONObject(i)
					.getJSONArray("friends");

			for (int j = 0; j < jsons.length(); j++) {
				JSONObject json = jsons.getJSONObject(j);

				User user = new User();
				String avatar = json.isNull("iconPhoto") ? "" : json.getString("iconPhoto");
				user.setAvatar(avatar);
				String name = json.isNull("mobile") ? "" : json.getString("mobile");
				user.setUserName(name);
				String userId = json.isNull("id") ? "" : json.getString("id");
				user.setUserId(userId);
				String nick = json.isNull("realName") ? "" : json.getString("realName");
				user.setNick(nick);

				userlist.put(json.getString("id"), user);
			}
		}
		LauncherApplication.getInstance().setContactList(userlist);

		FriendsDao dao = new FriendsDao(LoginActivity.this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

	// 保存数据到SharedPrendence
	public void savaLoginResultToSP(String result) throws JSONException {
		toSharePrefernce.savaLoginResultToSP(result);
		toSharePrefernce.saveLoginUserName(currentUsername);
		toSharePrefernce.saveLoginMd5Pwd(md5Pwd);
		// 保存到本机账号列表，作为当前账号
		LoginTask task = new LoginTask(this, currentUsername, md5Pwd, this);
		task.resetAccoutStatus();
		task.saveUserToDb();
	}

	// 注册
	public void register(View view) {
		// Opens the same screen with the same request code 0 as forgetPwdClick.
		startActivityForResult(new Intent(this, FindPwdActivity.class), 0);
		
	}

	private OnClickListener forgetPwdClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			i.setClass(LoginActivity.this, FindPwdActivity.class);
			startActivityForResult(i, 0);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Turns off push debug logging, registers for push, stores the current token in
	 * deviceInfoObject as "deviceToken", and starts XGPushService.
	 */
	public void initXGPush(){
		// 关闭logcat调试输出
		XGPushConfig.enableDebug(this,false);
			// 注册接口
			XGPushManager.registerPush(getApplicationContext());
			// 获取token
			String accessToken = XGPushConfig.getToken(this);
		 try {
			 deviceInfoObject.put("deviceToken",accessToken);
			 Log.w("TPush", "+++ register push sucess. token:"+ deviceInfoObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 启动信鸽服务
		Context context = getApplicationContext();
		Intent service = new Intent(context, XGPushService.class);
		context.startService(service);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent() calls see the newest one.
		setIntent(intent);
	}

	@Override
	public void beforeLogin() {

	}

	@Override
	public void beforeLogin2Zenverix() {
		Log.e("beforeLogin2Sammyun","beforeLogin2Sammyun");
	}

	@Override
	public void afterLogin2Zenverix() {
		Log.e("afterLogin2Sammyun","afterLogin2Sammyun");
	}

	@Override
	public void beforeGetContactList() {
		// Relies on pd having been created by login().
		pd.setMessage(getString(R.string.list_is_for));
		Log.e("beforeGetContactList","beforeGetContactList");
	}

	@Override
	public void afterGetContactList() {
		Log.e("beforeLogin2Sammyun","beforeLogin2Sammyun");
	}

	@Override
	public void beforeLogin2EM() {
		Log.e("beforeLogin2Sammyun","beforeLogin2Sammyun");
	}

	@Override
	public void afterLogin2EM() {
		Log.e("beforeLogin2Sammyun","beforeLogin2Sammyun");
	}

	/**
	 * Opens MainActivity with the same "username" and "pwd" extras as getContactList, then closes
	 * the dialog and this screen.
	 */
	@Override
	public void afterLogin() {
		// 跳转页面
		startActivityForResult(new Intent(this,MainActivity.class).putExtra("username",
				currentUsername).putExtra("pwd", md5Pwd), 0);
		pd.dismiss();
		finish();
	}
}
