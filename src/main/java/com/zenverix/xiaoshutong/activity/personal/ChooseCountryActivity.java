/*
 * Last step of choosing an address. It lists the districts in the "citys" array of the city JSON
 * passed as "oneCityString". Tapping one posts that district's id through changeAddress. When a
 * reply arrives, it closes the screens registered as "ChangeAddress" and "ChooseCityActivity" and
 * then finishes itself, so the whole address flow collapses at once. It registers under
 * "ChooseCountryActivity" with ActivityManagerApplication and reuses the same layout and list id
 * as the city screen.
 */
package com.zenverix.xiaoshutong.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.adapter.CountryAdapter;
import com.zenverix.xiaoshutong.utils.HttpUitls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择区（县）
 *
 */
public class ChooseCountryActivity extends Activity {
	
	private JSONObject dataObject;
	private Handler handler;
	private Runnable runnable;
	private JSONObject resultObject;
	private JSONArray countriesOfOneCity;
	
	private CountryAdapter countryAdapter;
	private ListView countriesList;
	private Intent getCountriesIntent;
	
	private String idString;
	private String resultString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_address);
		ActivityManagerApplication.addDestoryActivity(this, "ChooseCountryActivity");
		countryAdapter = new CountryAdapter(this);
		countriesList = (ListView)findViewById(R.id.provinceList);
		// The listener is set before the data loads. It only fires for rows the adapter shows, so
		// an empty district list never reaches showCountries.
		countriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				countryAdapter.getItem(position);
				showCountries(position);
			}
		});
		try {
			initDataForChooseCountry();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据城市获取区（县）信息
	 * @throws JSONException 
	 */
	public void initDataForChooseCountry() throws JSONException{
		getCountriesIntent = getIntent();
		String countriesString = getCountriesIntent.getStringExtra("oneCityString");
		countriesOfOneCity = new JSONObject(countriesString).getJSONArray("citys");
		// An empty list only shows a toast and attaches no adapter. Nothing on this screen sends a
		// save in that case, and back clears the city name.
		if(countriesOfOneCity.length() == 0){
			Toast.makeText(this, "没有更详细地址,点击确定修改", Toast.LENGTH_SHORT).show();
		}
		else{
			countryAdapter.setData(countriesOfOneCity);
			countriesList.setAdapter(countryAdapter);
		}
	}
	
	public void back(View view){
		// Clears the city name chosen on the previous screen, so backing out leaves no pending
		// city.
		Constant.newCityName = "";
		finish();
	}
	
	/**
	 * 点击区进行切换
	 */
	public void showCountries(int position){
		try {
			// The position indexes countriesOfOneCity directly, matching the order the adapter was
			// given in initDataForChooseCountry.
			JSONObject countryObject = countriesOfOneCity.getJSONObject(position);
			idString = countryObject.getString("id");
			changeAddress();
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
				ChooseCountryActivity.this, idString
				);
		dataObject = initPersonalDataForHttp.getAddressData();
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				Bundle dataBundle = msg.getData();
				resultString = dataBundle.getString("value");
				// With no reply string, the handler returns early and all three screens stay open.
				if (resultString == null) {// 没有网络等: 没有结果
					return;
				}
				try {
					resultObject = new JSONObject(resultString);
					// Either result code tears down the whole flow; only a JSON error while
					// parsing keeps it open.
					if(resultObject.getString("resultCode").equalsIgnoreCase("0")){
						ActivityManagerApplication.destoryActivity("ChangeAddress");
						ActivityManagerApplication.destoryActivity("ChooseCityActivity");
						finish();
					}
					else{
						ActivityManagerApplication.destoryActivity("ChangeAddress");
						ActivityManagerApplication.destoryActivity("ChooseCityActivity");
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
				HttpUitls httpUitls = new HttpUitls("https://school.example/rest/personal/v1/resetPersonal", "POST", dataObject);
				// Logs the target address at error level before each post.
				Log.e("url", "https://school.example/rest/personal/v1/resetPersonal");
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
