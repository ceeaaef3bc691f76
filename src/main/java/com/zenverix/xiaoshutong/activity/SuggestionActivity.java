package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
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

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionActivity extends Activity {

	private RelativeLayout headerLayout;
	private SaveDataToSharePrefernce saveDataToSharePrefernce;
	private String memberType ="";
	private EditText suggestionEdit;
	private TextView submitTxt;
	private JSONObject jsonObject;
	private String resultString;
	private Runnable runnable;
	private Handler handler;
	private JSONObject resultObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		saveDataToSharePrefernce = new SaveDataToSharePrefernce(this);
		headerLayout = (RelativeLayout)findViewById(R.id.suggestion_navigation);
		memberType = saveDataToSharePrefernce.getMemberType();
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		suggestionEdit = (EditText)findViewById(R.id.suggestionEdit);
		jsonObject = new JSONObject();
	}


	public void submitClick(View view){

		if (suggestionEdit.getText().toString().trim().length() == 0) {
			Toast.makeText(SuggestionActivity.this, "您未输入任何意见！", 1000).show();
		}else {
			initDataForHttp();
			postToHttp();
		}
	}

	public void initDataForHttp(){

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date=sdf.format(new Date());
		try {
			jsonObject.put("suggestContent", suggestionEdit.getText().toString());
			jsonObject.put("suggestDate",date);
			jsonObject.put("memberId", saveDataToSharePrefernce.getMemberId());
			jsonObject.put("deviceOs", "android");
			jsonObject.put("uuid", saveDataToSharePrefernce.getUDID());
			jsonObject.put("deviceModel", saveDataToSharePrefernce.getProductModel());
			jsonObject.put("osName", "android");
			jsonObject.put("appver", saveDataToSharePrefernce.getAppVersionName());
			jsonObject.put("appid", "test");
			jsonObject.put("env", "test");
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void postToHttp(){

		runnable = new Runnable() {
			
			@Override
			public void run() {
				
				HttpUitls httpUitls = new HttpUitls("http://www.schoolapp.example/rest/systemSuggest/v1/content", "POST", jsonObject);
				String result = httpUitls.postToHttp();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		};
		
		handler = new Handler() {
			
			public void handleMessage(android.os.Message msg) {
				
				resultString = msg.getData().getString("result");
				if (resultString == null) {
					Toast.makeText(SuggestionActivity.this, "提交失败", 1000).show();
				}else{
					try {
						resultObject = new JSONObject(resultString);
						Toast.makeText(SuggestionActivity.this, resultObject.getString("resultMessage"), 1000).show();
						
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
							
								finish();
							}
						}, 600);
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		};
		new Thread(runnable).start();
		
	}
	
	public void back(View view){
		finish();
	}
}
