/*
 * Lists the cities of one province from a JSON array, each row showing the entry's name, and
 * handles a tap on a city. If the tapped city has entries under citys, ChooseCountryActivity is
 * opened with that city's JSON. If that array is empty, the address change is sent at once. The
 * change is posted on a background thread, and the reply comes back through a Handler. On success
 * the Handler finishes the hosting Activity; on failure it toasts the server message.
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

import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.activity.personal.ActivityManagerApplication;
import com.zenverix.xiaoshutong.activity.personal.ChooseCountryActivity;
import com.zenverix.xiaoshutong.activity.personal.InitPersonalDataForHttp;
import com.zenverix.xiaoshutong.utils.HttpUitls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private JSONObject cityObject;
	private TextView citiesNameText;
	private JSONArray jsonArray;
	private JSONObject resultObject, dataObject;
	private String resultString, idsString;
	private Handler handler;
	private Runnable runnable;
	private int id;
	public CityAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}
	/**
	 * Must be called before the adapter is attached, because getCount reads jsonArray.length()
	 * with no null check.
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
			// On a bad entry this falls back to the object last bound in a freshly inflated row,
			// which is null if none has been bound yet.
			jsonObject = cityObject;
		}
		return jsonObject;
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// citiesNameText is a single shared field, overwritten on each call, so it refers to the
		// row being bound only for the length of this call.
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
	 * 选择市
	 * @param position
	 */
	public void showCountries(int position){
		try {
			JSONObject citiesObject = jsonArray.getJSONObject(position);
			// The name is stored in Constant before branching, so it is set whether the change is
			// sent here or from the next screen.
			Constant.newCityName = citiesObject.getString("name");
			JSONArray countryAry = citiesObject.getJSONArray("citys");
			// An empty citys array means the city has no lower level, so its own id is sent.
			// Otherwise the city is passed on as JSON text under oneCityString for the next screen
			// to pick from.
			if(countryAry.length()==0){
				idsString = citiesObject.getString("id");
				changeAddress();
			}else{
				Intent intent = new Intent();
				intent.putExtra("oneCityString", citiesObject.toString());
				intent.setClass(context, ChooseCountryActivity.class);
				context.startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Requires idsString to be set first and must run on a thread with a Looper, since the Handler
	 * binds to the calling thread. context must be an Activity, because success casts and finishes
	 * it.
	 */
	public void changeAddress() throws JSONException {
		InitPersonalDataForHttp initPersonalDataForHttp = new InitPersonalDataForHttp(context, idsString);
		dataObject = initPersonalDataForHttp.getAddressData();
		// The handler is assigned before the thread starts, so run() never reads it unset.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				resultString = bundle.getString("value");
				// 解析修改地址的返回结果
				try {
					resultObject = new JSONObject(resultString);
					// Only a resultCode of "0" counts as success; any other code shows
					// resultMessage and leaves the screen open.
					if (resultObject.getString("resultCode").equalsIgnoreCase("0")) {
						
						// Closes the screen registered as ChangeAddress before finishing the
						// current Activity.
						ActivityManagerApplication.destoryActivity("ChangeAddress");
						Activity activity = (Activity) context;
						activity.finish();
					} else {
						// 修改失败的Toast提示
						Toast.makeText(context, resultObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		runnable = new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; postToHttp's reply travels to the handler under the
				// key value in the message bundle.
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
