/*
 * Lists the counties of one city from a JSON array, each row showing its name, and sends an
 * address change when one is picked. selectCity reads the id of the chosen entry and hands it to
 * changeAddress. changeAddress builds the request body, posts it on a background thread and
 * returns the raw reply to a Handler. On success the Handler closes the ChangeAddress and
 * ChooseCityActivity screens registered with ActivityManagerApplication and finishes the hosting
 * Activity. Otherwise it toasts the server's message.
 */
package com.zenverix.xiaoshutong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenverix.xiaoshutong.LauncherApplication;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.activity.ProfileFragment;
import com.zenverix.xiaoshutong.activity.personal.ActivityManagerApplication;
import com.zenverix.xiaoshutong.activity.personal.InitPersonalDataForHttp;
import com.zenverix.xiaoshutong.utils.HttpUitls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private JSONObject cityObject;
	private TextView citiesNameText;
	private JSONArray jsonArray;
	private JSONObject resultObject, dataObject;
	private String resultString, idString;
	private Handler handler;
	private Runnable runnable;
	public CountryAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}
	/**
	 * Must be called before the adapter is attached, since getCount reads jsonArray.length()
	 * without a null check.
	 */
	public void setData(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}
	@Override
	public int getCount() {
		return jsonArray.length();
	}
	@Override
	public JSONObject getItem(int position) {
		JSONObject jsonObject;
		try {
			jsonObject = jsonArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
			// On a bad entry this returns the object last bound in a freshly inflated row, which
			// may still be null.
			jsonObject = cityObject;
		}
		return jsonObject;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// citiesNameText is one shared field, reset on every call, so it refers to the current row
		// only during this call.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.row_address_province, null);
			citiesNameText = (TextView) convertView.findViewById(R.id.provinceName);
			try {
				cityObject = jsonArray.getJSONObject(position);
				citiesNameText.setText(cityObject.getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			citiesNameText = (TextView) convertView.findViewById(R.id.provinceName);
			try {
				JSONObject rowObject = jsonArray.getJSONObject(position);
				citiesNameText.setText(rowObject.getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
				// A bad entry leaves the recycled row blank instead of showing stale text.
				citiesNameText.setText("");
			} 
		}
		return convertView;
	}
	/**
	 * 选择县
	 * @param position
	 */
	public void selectCity(int position){
		try {
			// A missing id or an out-of-range position ends in the catch, so no request is sent.
			idString = jsonArray.getJSONObject(position).getString("id");
			changeAddress();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Must run on a thread with a Looper, because the Handler binds to the calling thread. context
	 * must be an Activity, since success casts and finishes it.
	 */
	public void changeAddress() throws JSONException {
		InitPersonalDataForHttp initPersonalDataForHttp = new InitPersonalDataForHttp(context, idString);
		dataObject = initPersonalDataForHttp.getAddressData();
		// The handler is created before the worker thread starts, so run() always finds handler
		// set.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				resultString = bundle.getString("value");
				// 解析修改地址的返回结果
				try {
					resultObject = new JSONObject(resultString);
					// Only a resultCode of "0" is success; any other code keeps the screen open
					// and shows resultMessage.
					if (resultObject.getString("resultCode").equalsIgnoreCase("0")) {
						// The screens registered under these two names are closed before the
						// current Activity finishes.
						ActivityManagerApplication.destoryActivity("ChangeAddress");
						ActivityManagerApplication.destoryActivity("ChooseCityActivity");
						Intent intent=new Intent();
						intent.putExtra("adfasdff", "asdfad");
						intent.setClass(LauncherApplication.getInstance(), ProfileFragment.class); 
						Activity activity = (Activity) context;
						activity.finish();
					} else {
						// 修改失败的Toast提示
						Toast.makeText(context,resultObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		runnable = new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; the reply string goes back to the handler in the
				// message bundle under value.
				HttpUitls http = new HttpUitls("https://www.campus-app.example/rest/personal/v1/resetPersonal", "POST", dataObject);
				resultString = http.postToHttp();
				Bundle data = new Bundle();
				data.putString("value", resultString);
				Message msg = new Message();
				msg.setData(data);
				handler.sendMessage(msg);
			}
		};
		new Thread(runnable).start();
	}
}
