/*
 * Shows one album's photos as swipeable pages, built from a JSON array passed in the launching
 * intent under "result". onCreate reads each entry's "imageAttach" address into datasStrings and
 * only then sets SamplePagerAdapter, because the adapter reads that array for its page count and
 * for each page's image. Each page is a PhotoView filled through ImageLoader, and all pages share
 * one progress bar that the load callbacks show and hide. onCreate then starts a background GET
 * that records this album id against the current member id.
 */
package com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;
import com.zenverix.xiaoshutong.widget.photoview.PhotoView;

import org.json.JSONArray;
import org.json.JSONException;

public class SchoolPhotoDetailActivity extends Activity{

	public ViewPager mViewPager;
	public SaveDataToSharePrefernce saveDataToSharePrefernce;
	public JSONArray jsonArray;
	/**
	 * Stays null until the JSON parses; the adapter is only attached after it is filled.
	 */
	public String[] datasStrings=null;
	public DisplayImageOptions options;
	private ProgressBar progressBar;
	/**
	 * Album id from the intent, 0 when the extra is absent; used only in the view-record URL.
	 */
	private int campusviewImgId;
	private String memberType="";
	private RelativeLayout headerLayout;
	
	 private Handler handler;
	 private Runnable runnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_photo_detail);
		saveDataToSharePrefernce = new SaveDataToSharePrefernce(
				SchoolPhotoDetailActivity.this);
		// initImgLoaderOptions must run before the options field is read on the next line.
		saveDataToSharePrefernce.initImgLoaderOptions();
		options=saveDataToSharePrefernce.options;
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		headerLayout=(RelativeLayout) findViewById(R.id.school_photo_detail_navigation);
		memberType = saveDataToSharePrefernce.getMemberType();
		// Teacher accounts get a different header colour; other member types keep the layout's
		// default.
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		//获取ViewPager  
		mViewPager = (ViewPager) findViewById(R.id.change_photo_pager);   
		
		//获得传递过来的数据,campusviewImgId，指相册
		Intent intent=getIntent();
		campusviewImgId=intent.getIntExtra("campusviewImgId", 0);
		
		//获取JSON数据，并循环取出图片地址数组
		try {
			// If "result" is not a valid JSON array, the catch below skips the adapter and the
			// pager stays empty.
			jsonArray=new JSONArray(intent.getStringExtra("result"));
			datasStrings = new String[jsonArray.length()];
			for (int i = 0; i <jsonArray.length(); i++) {
				// Every element needs an "imageAttach" string; one missing key throws and aborts
				// the whole parse. For example, [{"imageAttach":"a.jpg"},{"imageAttach":"b.jpg"}]
				// gives two pages.
				datasStrings[i]=jsonArray.getJSONObject(i).getString("imageAttach");
			} 
			
			SamplePagerAdapter adapter = new SamplePagerAdapter(); //声明适配器,在下面的方法中自定定义   
			mViewPager.setAdapter(adapter);   
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Outside the try, so the view is recorded even when parsing failed.
		submitForShowDetail();//这个时候已经在看详情了，要把被查看的相册ID和该用户发送给接口
	}

	//这个类是ViewPager的适配器，在这里把图片加到ViewPager里就行了
	public class  SamplePagerAdapter extends PagerAdapter {   
		String[] data;
		Context context;
		@Override  
		public int getCount() {  
			// One page per image address.
			return datasStrings.length;  
		}   
		@Override  
		public View instantiateItem(ViewGroup container, int position) {  
			// A fresh view is built for each page, and destroyItem detaches it again, so only
			// pages the pager keeps alive stay in the container.
			PhotoView photoView = new PhotoView(container.getContext());  
			loadImg(datasStrings[position], photoView);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT); 
			return photoView ; 
		}  
		@Override  
		public void destroyItem(ViewGroup container, int position, Object object) {   
			container.removeView((View) object);   
		}   

		@Override  
		public boolean isViewFromObject(View view, Object object) {   
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough.
			return view == object;   
		}   

		/**
		 * The single progress bar is shared by all pages, so its state reflects whichever page's
		 * start or completion callback ran last.
		 */
		public void loadImg(String url, ImageView item) { 
			ImageLoader.getInstance().displayImage(url, item,
					options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressBar.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
							switch (failReason.getType()) {
							case IO_ERROR:
								break;
							case DECODING_ERROR:
								break;
							case NETWORK_DENIED:
								break;
							case OUT_OF_MEMORY:
								break;
							case UNKNOWN:
								break;
							}

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
						}

					});
		} 
	} 

	//点击查看详情就要发送请求，记录被查看相册的ID和该用户
	public void submitForShowDetail(){
		// For example, album 12 and member 34 give ".../view/12/34".
		final String urlString="http://www.campus-album.example/rest/campusviewImg/v1/view/"+campusviewImgId+"/"+saveDataToSharePrefernce.getMemberId();
		runnable=new Runnable() {
			@Override
			public void run() {
				HttpUitls httpUitls=new HttpUitls();
				// Sent with no parameters; the response is not read.
				httpUitls.getHttp(urlString, null);
			}
		};
		// The request runs on its own thread because Android forbids network calls on the main
		// thread.
		new Thread(runnable).start();

    }
	/**
	 * Takes a View so it can serve as a click handler; it only closes the screen.
	 */
	public void back(View view){
		finish();
	}
}
