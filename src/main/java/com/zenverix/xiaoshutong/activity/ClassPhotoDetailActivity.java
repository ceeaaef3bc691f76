/*
 * Shows the images of one class album as swipeable pages. initView reads the album "id" and
 * "title" extras and shows the title. getClassPhotoContent then fetches the album content with a
 * GET on a worker thread, and a UI-thread Handler stores the reply and calls showView. showView
 * collects each row's "imageAttach" string into datasStrings and gives that array to the pager
 * adapter, or shows the no-data hint instead.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.adapter.SamplePagerAdapter;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassPhotoDetailActivity extends Activity {

	private SaveDataToSharePrefernce saveDataToSharePrefernce;
	private RelativeLayout headerLayout;
	private String resultString;
	private Runnable runnable;
	private Handler handler;
	public ViewPager mViewPager;
	public String[] datasStrings = null;
	private String urlString, id, description;
	private TextView noDataHinTextView, titleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_photo_detail);
		initView();
		// Must run after initView, because the request URL is built from id, which initView reads
		// from the intent.
		getClassPhotoContent();
	}

	public void initView() {
		saveDataToSharePrefernce = new SaveDataToSharePrefernce(this);
		headerLayout = (RelativeLayout) findViewById(R.id.class_photo_content_navigation);
		if (saveDataToSharePrefernce.getMemberType().equalsIgnoreCase(
				"teacher")) {
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		titleTextView = (TextView) findViewById(R.id.class_photo_content_title);
		id = getIntent().getStringExtra("id");
		description = getIntent().getStringExtra("title");
		titleTextView.setText(description);
		mViewPager = (ViewPager) findViewById(R.id.change_photo_pager);
		noDataHinTextView = (TextView) findViewById(R.id.noDataHint);
	}

	public void getClassPhotoContent() {
		urlString = "http://www.school-service.example/rest/classAlbumImage/v1/content/" + id;
		runnable = new Runnable() {
			public void run() {
				HttpUitls httpUitls = new HttpUitls();
				// This local resultString shadows the field. The field is written only on the UI
				// thread, inside handleMessage.
				String resultString = httpUitls.getHttp(urlString, null);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", resultString);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		};
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				resultString = msg.getData().getString("result");
				Log.e("resultString", resultString+"");
				try {
					showView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		};
		new Thread(runnable).start();
	}
	
	public void showView() throws JSONException{
		if(resultString == null){
			noDataHinTextView.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.GONE);
		}else{
			JSONObject resultObject = new JSONObject(resultString);
			String resultCodeString = resultObject.getString("resultCode");
			if(resultCodeString.equalsIgnoreCase("0")){
				noDataHinTextView.setVisibility(View.GONE);
				mViewPager.setVisibility(View.VISIBLE);
				JSONArray jsonArray = resultObject.getJSONArray("rows");
				// One slot per row, filled in row order. For example, three rows give a
				// three-element array, indexes 0 to 2, and three pages.
				datasStrings = new String[jsonArray.length()];
				for(int i = 0; i<jsonArray.length();i++){
					datasStrings[i] = jsonArray.getJSONObject(i).getString("imageAttach");
				}
				SamplePagerAdapter samplePagerAdapter = new SamplePagerAdapter(this, datasStrings);
				mViewPager.setAdapter(samplePagerAdapter);
			}else{
				noDataHinTextView.setVisibility(View.VISIBLE);
				mViewPager.setVisibility(View.GONE);
			}
		}
	}

	public void back(View view) {
		this.finish();
	}
}
