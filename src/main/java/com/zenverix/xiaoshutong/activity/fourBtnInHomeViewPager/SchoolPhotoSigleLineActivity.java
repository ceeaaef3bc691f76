/*
 * Pages through the school's albums using the same background POST and Handler round trip as the
 * album list, but reshapes each row before display. setAdapter keeps only description, id, cover
 * image and the array of photo attachments for each album. It adds these to dataList, which
 * SchoolPhotoAdapter shares. The list's load and click listeners are set once in onCreate, and
 * onLoad advances currentPage until it equals the static totalPage. Tapping an album opens
 * SchoolPhotoSigleLineDetail with the reshaped item's text and album id.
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
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.schoolphoto.util.ImageFetcher;
import com.zenverix.xiaoshutong.adapter.SchoolPhotoAdapter;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;
import com.zenverix.xiaoshutong.widget.PaginationListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolPhotoSigleLineActivity extends Activity implements PaginationListView.OnLoadListener{
	private PaginationListView photoList;
	/**
	 * Static, so it is shared by every instance of this screen and overwritten by each response.
	 */
	public static int totalPage;
	private SchoolPhotoAdapter adapter;
	private String resultString="";
	private SaveDataToSharePrefernce saveDataToSharePrefernce;
	private List<JSONObject> dataList;
	private Handler handler;
	private Runnable runnable;
	/**
	 * Page counter that onLoad compares and advances; pageForHttp below is not changed after it is
	 * set.
	 */
	public int currentPage=1;
	private String memberType="";
	private RelativeLayout headerLayout;
	private int pageForHttp = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_photo_sigle_line);
		
		photoList = (PaginationListView) findViewById(R.id.schoolPhotoList);
		// Listeners are attached before any data, unlike the list screen, which waits for the
		// first response.
		photoList.setOnLoadListener(this);
		photoList.setOnItemClickListener(showSchoolPhotoDetailClick);
		
		headerLayout=(RelativeLayout) findViewById(R.id.school_photo_navigation);
		memberType = new SaveDataToSharePrefernce(this).getMemberType();
		if (memberType.equalsIgnoreCase("teacher")) {
				headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		// Must exist before the first response reaches setAdapter.
		dataList = new ArrayList<JSONObject>();
		
		
		getSchoolPhoto(1);
	}


	// 请求参数中的内容
	public JSONObject initDataForGetSchoolPhoto(int page) throws JSONException {
		// Runs on the background thread and builds a new preference helper on each call.
		saveDataToSharePrefernce = new SaveDataToSharePrefernce(this);  
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("dictSchoolId",saveDataToSharePrefernce.getDictSchoolId());

		JSONObject jsonObjectpage = new JSONObject();
		jsonObjectpage.put("pageNumber", page);
		jsonObjectpage.put("pageSize", 15);
		jsonObject.put("page", jsonObjectpage);
		return jsonObject;
	}
	
	//使用适配器，传递的数据有  相册的名字 相册的缩略图  每张相册下JSONArray数据
	public void setAdapter(String resultString){
		try {
			JSONObject jsonObject=new JSONObject(resultString);
			totalPage=jsonObject.getJSONObject("page").getInt("totalPages");
			JSONArray jsonArray=jsonObject.getJSONArray("rows");
			
			for (int i = 0; i <jsonArray.length(); i++) {
				JSONObject albumObject=jsonArray.getJSONObject(i);
				// For example, {"id":7,"description":"Sports
				// day","coverImage":"c.jpg","campusviewImageAttachs":[...]} becomes
				// {"description":"Sports
				// day","campusviewImgId":7,"coverImage":"c.jpg","campusviewImageAttachs":[...]}.
				JSONObject dataObject=new JSONObject();//存储数据的dataObject(Json)仿照实体的形式
				
				JSONArray imageArray=new JSONArray();//未使用
				
				// getString, getInt and getJSONArray throw on a missing key, ending the loop.
				// Albums already added from this page stay in dataList, but the adapter is not
				// refreshed.
				dataObject.put("description", albumObject.getString("description")); //相册名字
				dataObject.put("campusviewImgId",albumObject.getInt("id"));//相册ID
				dataObject.put("coverImage", albumObject.getString("coverImage"));//缩略图路径
			    
				//接口提供的相册中的所有相片地址
				JSONArray jsonArray2=albumObject.getJSONArray("campusviewImageAttachs");
				// The full photo array is kept in the item, so the item's JSON text carries every
				// photo address.
				dataObject.put("campusviewImageAttachs", jsonArray2);
			
				dataList.add(dataObject);            
			}
			
			// 第一页建适配器，以后的页接在同一个列表后面，列表停在原处
			if (adapter == null) {
				adapter = new SchoolPhotoAdapter(this,dataList);
				photoList.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getSchoolPhoto(final int page){
		
		// Created on the main thread, so setAdapter runs where views may be changed.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				resultString=msg.getData().getString("result");
				// Appending "" turns a null result into the text "null" for the log.
				Log.e("getSchoolPhoto", resultString+"");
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
					handler.sendMessage(msg);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).start();
        }
	
	
	public void back(View view){
		finish();
	}

	public String[] descreptions=null;
	public static  String[] imageUrls=null;
	public List<HashMap<String, String>> objectList;
    private ImageFetcher mImageFetcher;
	
    //相册的条目点击查看详细
	private AdapterView.OnItemClickListener showSchoolPhotoDetailClick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.e("showSchoolPhotoDetailClick", position+"");
			String dataString=adapter.getItem(position).toString();
			Log.e("dataString", dataString);
			Intent intent=new Intent(SchoolPhotoSigleLineActivity.this,SchoolPhotoSigleLineDetail.class)
			.putExtra("result", dataString).putExtra("campusviewImgId", dataList.get(position).optInt("campusviewImgId"));
			startActivityForResult(intent, 0);
		}
	};

	@Override
	public void onLoad() {
		Log.e("onLoad", "onLoad");
		new Handler().postDelayed(new Runnable(){
			public void run() {
				// For example, with totalPage 2, one further page is fetched, and after that every
				// call only shows the toast.
				if (currentPage==totalPage) {
					photoList.loadComplete();
					Toast.makeText(SchoolPhotoSigleLineActivity.this,"没有更多数据",1000).show(); 
				}else {
					currentPage++;
					getSchoolPhoto(currentPage);
					// Called right after the request starts, before its response has arrived.
					photoList.loadComplete();
				}	
			}			
		}, 2000);
	}
}
