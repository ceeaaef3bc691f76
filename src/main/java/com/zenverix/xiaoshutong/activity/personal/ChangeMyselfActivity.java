/*
 * Asks the server for the available identity types, shows them in a single-choice dialog, and
 * posts the chosen type code as the "type" field for the student from the "studentId" extra. Both
 * requests run on background threads and report back through Handlers created on the main thread.
 * The type list is kept as two index-aligned arrays, one of display names and one of codes, so a
 * single dialog index picks both. On resultCode "0" the chosen display name goes back to the
 * caller as "myType" with RESULT_OK. Otherwise the server's resultMessage is shown in a toast.
 */
package com.zenverix.xiaoshutong.activity.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.Toast;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.utils.HttpUitls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChangeMyselfActivity extends Activity {
	/**
	 * Display names for the dialog, index-aligned with type.
	 */
	private String[] data = null;
	/**
	 * Codes sent to the server. type[i] belongs to data[i].
	 */
	private String[] type = null;
	private String studentId = "";
	private String selectedName = "";
	/**
	 * Reset in onCreate, so an empty type list leaves it empty and the confirm button just
	 * finishes.
	 */
	private String selectedEnglish = "";
	private String resultString = "";
	private JSONObject dataObject;
	private JSONObject resultObject;
	private Handler handler;
	private Runnable runnable;
	private Handler handlerForMySelf;
	private String resultOfMySelf = "";
	private Runnable getMySelfRun;
	private JSONObject mySelfObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_myself);
		selectedEnglish = "";
		studentId = this.getIntent().getStringExtra("studentId");
		try {
			getMySelf();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getMySelf() throws JSONException {
		getMySelfRun = new Runnable() {
			@Override
			public void run() {
				String url = "http://www.campus-service.example/rest/personal/v1/type";
				HttpUitls utils = new HttpUitls();
				resultOfMySelf = utils.getHttp(url, null);
				Bundle data = new Bundle();
				Message msgMessage = new Message();
				data.putString("result", resultOfMySelf);
				msgMessage.setData(data);
				handlerForMySelf.sendMessage(msgMessage);
			}
		};

		// Assigned before the thread starts, because the runnable posts through this field.
		handlerForMySelf = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle data = msg.getData();
				resultOfMySelf = data.getString("result");
				if (resultOfMySelf == null) {// 没有网络等: 没有结果
					return;
				}
				try {
					initData(resultOfMySelf);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(getMySelfRun).start();
	}

	public void initData(String string) throws JSONException {
		JSONObject mySelfObject = new JSONObject(string);
		// Both arrays take the row count. For rows [{typeName:A, type:a}, {typeName:B, type:b}],
		// data becomes [A, B] and type becomes [a, b]. A row missing either key throws, and no
		// dialog opens.
		JSONArray rowArray = (JSONArray) mySelfObject.get("rows");
		data = new String[rowArray.length()];
		type = new String[rowArray.length()];
		for (int i = 0; i < rowArray.length(); i++) {
			String typeName = rowArray.getJSONObject(i).getString("typeName");
			String typeEnglish = rowArray.getJSONObject(i).getString("type");
			data[i] = typeName;
			type[i] = typeEnglish;
		}
		// The dialog opens only after both arrays are filled.
		showDialog();
	}

	public void showDialog() {
		// 对话框预先选中第一项: 不点选直接确定时提交它
		if (data.length > 0) {
			selectedName = data[0];
			selectedEnglish = type[0];
		}
		new AlertDialog.Builder(this)
				.setTitle("请选择您的身份")
				.setSingleChoiceItems(data, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// which is the row index, valid in both arrays.
								selectedName = data[which];
								selectedEnglish = type[which];
							}
						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Stays empty only when the list had no rows. Confirming then just
								// closes the screen without a request.
								if (selectedEnglish == "") {
									finish();
								} else {
									try {
										changeMyself();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).show();
	}

	public void changeMyself() throws JSONException {
		// Sends the code, not the display name. The display name is what is returned on success.
		dataObject = new InitBaByDataForHttp(this, studentId, "type",
				selectedEnglish).getData();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle b = msg.getData();
				resultString = b.getString("value");
				// Returning here leaves the screen open with no feedback.
				if (resultString == null) {// 没有网络等: 没有结果
					return;
				}
				try {
					resultObject = new JSONObject(resultString);
					if (resultObject.getString("resultCode").equalsIgnoreCase(
							"0")) {
						Intent intent = new Intent();
						intent.putExtra("myType", selectedName);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toast.makeText(ChangeMyselfActivity.this,
								resultObject.getString("resultMessage"), Toast.LENGTH_SHORT)
								.show();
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
		// A touch that no view consumes finishes the activity with no result set.
		finish();
		return super.onTouchEvent(event);
	}
}
