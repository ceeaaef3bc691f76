/*
 * Lists the school's albums page by page. getSchoolPhoto builds a POST body with the school id,
 * the page number and a page size of 15, sends it on a background thread, and passes the response
 * text back through a Handler to the main thread. There setAdapter appends the rows to dataList
 * and either creates the adapter or refreshes it. When the list reports reaching its end, onLoad
 * waits two seconds and requests the next page until pageForHttp equals totalPage. Tapping a row
 * opens SchoolPhotoSigleLineDetail with that row's JSON and id.
 */
package com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.adapter.SchoolPhotoListAdapter;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;
import com.zenverix.xiaoshutong.widget.PaginationListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 相册页面，显示有多少相册
 * */
public class SchoolPhotoListActivity extends Activity implements PaginationListView.OnLoadListener {
	private PaginationListView schoolPhotoListView;// 显示有多少相册的列表
	private SchoolPhotoListAdapter adapter;
	private SaveDataToSharePrefernce saveDataToSharePrefernce;
	/**
	 * Grows across all pages; the adapter holds this same list, so notifyDataSetChanged shows
	 * appended rows.
	 */
	private List<JSONObject> dataList;
	private Handler handler;
	private Runnable runnable;
	private String resultString="";
	/**
	 * Taken from each response; 0 until the first one arrives.
	 */
	private int totalPage;
	/**
	 * Last page requested; onLoad increments it before each further request.
	 */
	private int pageForHttp = 1; // 页码
	private RelativeLayout headerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_photo_list);
		initView();
		getSchoolPhoto(pageForHttp);
	}

	public void initView() {
		saveDataToSharePrefernce = new SaveDataToSharePrefernce(this);
		dataList = new ArrayList<JSONObject>();
		
		headerLayout=(RelativeLayout) findViewById(R.id.school_photo_navigation);
		String memberType=saveDataToSharePrefernce.getMemberType();
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		
		schoolPhotoListView = (PaginationListView) findViewById(R.id.school_photo_list);
	}

	public void getSchoolPhoto(final int page) {
		
		// Created on the main thread, so handleMessage runs there and may touch views.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				resultString=msg.getData().getString("result");
				setAdapter(resultString);
			}
		};
		
		runnable = new Runnable() {
			@Override
			public void run() {
				try {
					HttpUitls httpUitls = new HttpUitls(
							"http://www.campus-album.example/rest/campusviewImg/v1/albums",
							"POST", initDataForGetSchoolPhoto(page));
					String result = httpUitls.postToHttp();
					
					Message msg=new Message();
					Bundle bundle=new Bundle();
					bundle.putString("result", result);
					msg.setData(bundle);
					// Reads the handler field when the response arrives, so it uses whichever
					// handler the latest call installed.
					handler.sendMessage(msg);
					
				} catch (JSONException e) {
					// Only building the body throws here; no message is sent then, and the list is
					// unchanged.
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).start();
	}

	// 请求参数中的内容
	public JSONObject initDataForGetSchoolPhoto(int page)
			throws JSONException {
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("dictSchoolId",saveDataToSharePrefernce.getDictSchoolId());

		JSONObject jsonObjectpage = new JSONObject();
		jsonObjectpage.put("pageNumber", page);
		jsonObjectpage.put("pageSize", 15);
		jsonObject.put("page", jsonObjectpage);
		return jsonObject;
	}

	//使用适配器显示相册列表
	public void setAdapter(String resultString){
		try {
			JSONObject jsonObject=new JSONObject(resultString);
			// The response must hold page.totalPages and rows; a missing key lands in the catch
			// below before any row is added.
			totalPage=jsonObject.getJSONObject("page").getInt("totalPages");
			JSONArray jsonArray=jsonObject.getJSONArray("rows");
			
			for (int i = 0; i <jsonArray.length(); i++) {
				JSONObject albumObject=jsonArray.getJSONObject(i);
				dataList.add(albumObject);  
			}
		
			// 第一页建适配器，以后的页接在同一个列表后面，列表停在原处
			if (adapter == null) {
				adapter = new SchoolPhotoListAdapter(SchoolPhotoListActivity.this,dataList);
				schoolPhotoListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// Listeners are attached only after a response parses, so paging and clicks start
			// working once the first page is shown.
			schoolPhotoListView.setOnLoadListener(this);
			schoolPhotoListView.setOnItemClickListener(showSchoolPhotoDetailClick);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	//显示该相册时点击各个相册要进行的操作
	private AdapterView.OnItemClickListener showSchoolPhotoDetailClick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.e("showSchoolPhotoDetailClick", position+"");
			String dataString=adapter.getItem(position).toString();
			Log.e("dataString", dataString);
			Intent intent=new Intent(SchoolPhotoListActivity.this,SchoolPhotoSigleLineDetail.class)
			.putExtra("result", dataString).putExtra("campusviewImgId", dataList.get(position).optInt("id"));
			startActivityForResult(intent, 0);
		}
	};
	
	public void back(View view){
		finish();
	}
	
	
	@Override
	public void onLoad() {
		Log.e("onLoad", "onLoad");
		new Handler().postDelayed(new Runnable(){
			public void run() {
				// For example, with totalPage 3, pages 2 and 3 are fetched, and the next call sees
				// 3 == 3 and shows the toast instead.
				if (pageForHttp==totalPage) {
					schoolPhotoListView.loadComplete();
					Toast.makeText(SchoolPhotoListActivity.this,"没有更多数据",1000).show(); 
				}else {
					pageForHttp++;
					getSchoolPhoto(pageForHttp);
					// Called right after the request starts, before its response has arrived.
					schoolPhotoListView.loadComplete();
				}	
			}			
		}, 2000);

	}
}
