/*
 * Second step of choosing an address. It lists the cities in the "citys" array of the province
 * JSON passed as "oneProvinceString". Tapping a city stores its name in Constant.newCityName. A
 * city with no sub-entries is saved straight away through changeAddress. A city with sub-entries
 * opens ChooseCountryActivity with that city's JSON. The activity registers itself with
 * ActivityManagerApplication under "ChooseCityActivity" so the district screen can close it. After
 * a save reply, it also closes the screen registered as "ChangeAddress".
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
import com.zenverix.xiaoshutong.adapter.CityAdapter;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市
 *
 */
public class ChooseCityActivity extends Activity {

	private JSONObject dataObject;
	private Handler handler;
	private Runnable runnable;
	private JSONObject resultObject;
	private JSONArray citiesOfOneProvince;
	
	private CityAdapter citiesAdapter;
	private ListView citiesList;
	private Intent getCitiesIntent;
	
	private String idsString = "";
	private String resultString = "";
	private String newCityName = "";

	private RelativeLayout headerLayout;
	private String memberType = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_address);
		// The registration name must match the "ChooseCityActivity" string that
		// ChooseCountryActivity passes to destoryActivity.
		ActivityManagerApplication.addDestoryActivity(this, "ChooseCityActivity");
		
		headerLayout = (RelativeLayout)findViewById(R.id.change_address_navigation);
		SaveDataToSharePrefernce saveDataToSharePrefernce = new SaveDataToSharePrefernce(this);
		memberType = saveDataToSharePrefernce.getMemberType();
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		citiesList = (ListView)findViewById(R.id.provinceList);
		citiesAdapter = new CityAdapter(this);
		try {
			// If the extra is missing or lacks a "citys" array, the exception is printed and the
			// list stays empty.
			initDataForChooseCity();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		citiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				citiesAdapter.getItem(position);
				showCountries(position);
			}
		});
	}
	
	/**
	 * 根据省份获取城市信息
	 * @throws JSONException 
	 */
	public void initDataForChooseCity() throws JSONException{
		getCitiesIntent = getIntent();
		String citiesString = getCitiesIntent.getStringExtra("oneProvinceString");
		// Each entry needs "name", "id" and its own "citys" array, because showCountries reads all
		// three.
		citiesOfOneProvince = new JSONObject(citiesString).getJSONArray("citys");
		citiesAdapter.setData(citiesOfOneProvince);
		citiesList.setAdapter(citiesAdapter);
	}
	
	public void back(View view){
		// Backing out clears the shared city name, so no half-chosen city remains in Constant.
		Constant.newCityName = "";
		finish();
	}
	
	/**
	 * 点击城市进入下一级（区）
	 */
	public void showCountries(int position){
		try {
			JSONObject citiesObject = citiesOfOneProvince.getJSONObject(position);
			newCityName = citiesObject.getString("name");
			// The name is stored before the save or the next step, so it stays set even while
			// ChooseCountryActivity is still picking a district.
			Constant.newCityName = newCityName;
			// An empty nested "citys" array means this city is the deepest level, so its own id is
			// saved. Otherwise the user goes on to pick a district.
			if(citiesObject.getJSONArray("citys").length() == 0 ){
				idsString = citiesObject.getString("id");
				changeAddress();
			}
			else{
				Intent intent = new Intent();
				intent.putExtra("oneCityString", citiesObject.toString());
				intent.setClass(ChooseCityActivity.this, ChooseCountryActivity.class);
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更换地址
	 * @throws JSONException 
	 */
	public void changeAddress() throws JSONException{
		InitPersonalDataForHttp initPersonalDataForHttp = new InitPersonalDataForHttp(
				ChooseCityActivity.this, idsString);
		dataObject = initPersonalDataForHttp.getAddressData();
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				Bundle dataBundle = msg.getData();
				resultString = dataBundle.getString("value");
				// With no reply string, the handler returns early and the screen stays open.
				if (resultString == null) {// 没有网络等: 没有结果
					return;
				}
				try {
					resultObject = new JSONObject(resultString);
					// Either result code closes the "ChangeAddress" screen and this one; only a
					// reply that fails to parse as JSON with a resultCode leaves them open.
					if(resultObject.getString("resultCode").equalsIgnoreCase("0")){
						ActivityManagerApplication.destoryActivity("ChangeAddress");
						finish();
					}
					else{
						ActivityManagerApplication.destoryActivity("ChangeAddress");
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		};
		runnable = new Runnable() {
			
			@Override
			public void run() {
				// The request runs on a worker thread; the reply is handed back under the Bundle
				// key "value".
				HttpUitls httpUitls = new HttpUitls("https://school.example/rest/personal/v1/resetPersonal", "POST", dataObject);
				resultString = httpUitls.postToHttp();
				Bundle dataBundle = new Bundle();
				dataBundle.putString("value", resultString);
				Message msg = new Message();
				msg.setData(dataBundle);
				handler.sendMessage(msg);
			}
		};
		new Thread(runnable).start();
	}
}
