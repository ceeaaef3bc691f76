/*
 * Loads a province list over HTTP on a background thread, hands the raw reply to a main-thread
 * Handler that parses its "rows" array into the list adapter, and opens ChooseCityActivity for the
 * province tapped. The chosen province's JSON object travels as a string extra, and its name is
 * also written to a static field on Constant. The header switches to the teacher colour when the
 * stored member type is "teacher", ignoring case.
 */
package com.zenverix.xiaoshutong.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.adapter.ProvinceAdapter;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAddress extends Activity {
	/**
	 * Created in getAddress on the main thread, so parsing and adapter updates run on the UI
	 * thread.
	 */
	private Handler handlerForAddressInfo;
	private ProvinceAdapter provinceAdapter;
	private Runnable getAddressRun;
	private String resultOfAddressInfo = "";
	/**
	 * Set only once the reply parses. Positions passed to showCities index into this array.
	 */
	private JSONArray provinceArray;
	private ListView proviceListView;
	private String memberType = "";
	private RelativeLayout headerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_address);
		headerLayout = (RelativeLayout) findViewById(R.id.change_address_navigation);
		memberType = new SaveDataToSharePrefernce(ChangeAddress.this).getMemberType();
		if(memberType.equalsIgnoreCase("teacher")){
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		proviceListView = (ListView) findViewById(R.id.provinceList);
		provinceAdapter=new ProvinceAdapter(ChangeAddress.this);
		ActivityManagerApplication.addDestoryActivity(ChangeAddress.this,
				"ChangeAddress");
		// Starts the fetch. The list has no adapter until the reply arrives, so clicks cannot
		// reach showCities before provinceArray is set.
		getAddress();
		proviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				provinceAdapter.getItem(position);
				showCities(position);
			}});
	}

	/**
	 * Reads the same position from provinceArray that the adapter shows, because the adapter was
	 * given this array. A JSONException, such as a row with no "name", is printed and no screen
	 * opens.
	 */
	public void showCities(int position) {
		JSONObject citiesObject;
		try {
			citiesObject = provinceArray.getJSONObject(position);
			Intent intent = new Intent();
			intent.setClass(ChangeAddress.this, ChooseCityActivity.class);
			intent.putExtra("oneProvinceString", citiesObject.toString());
			Constant.newProvinceName=citiesObject.getString("name");
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	public void getAddress() {
		getAddressRun = new Runnable() {
			@Override
			public void run() {
				HttpUitls utils=new HttpUitls();
				resultOfAddressInfo = utils.getHttp("http://www.campus-service.example/rest/personal/v1/provinceInfo"
				, null);
				Bundle data = new Bundle();
				Message msgMessage=new Message();
				data.putString("result", resultOfAddressInfo);
				msgMessage.setData(data);
				handlerForAddressInfo.sendMessage(msgMessage);
			}
		};

		// Must be assigned before the thread starts, because the runnable reads this field when it
		// posts its result.
		handlerForAddressInfo = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle data = msg.getData();
				String addressString=data.getString("result");
				try {
					// A reply that is not a JSON object throws JSONException here, and the list
					// keeps no adapter.
					JSONObject jsonObject=new JSONObject(addressString);
					provinceArray=jsonObject.getJSONArray("rows");
					// Only logs each name. A row without "name" throws, which aborts the load
					// before the adapter is set.
					for (int i = 0; i < provinceArray.length(); i++) {
						JSONObject oneProvinceObject=provinceArray.getJSONObject(i);
						oneProvinceObject.getString("name");
						System.out.println(oneProvinceObject.getString("name"));
					}
					provinceAdapter.setData(provinceArray);
					proviceListView.setAdapter(provinceAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(getAddressRun).start();
	}

	public void back(View v) {
		ChangeAddress.this.finish();
	}
}
