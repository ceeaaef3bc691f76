/*
 * Shows a swipeable gallery of the images listed in a JSON string passed by the launching intent,
 * with one zoomable PhotoView per page, and reports the view to the server in the background.
 * onCreate reads the image id and the JSON, copies each entry's "imageAttach" URL into
 * datasStrings, and then attaches SamplePagerAdapter, which reads that outer array directly. One
 * progress bar is shared by all pages: it is shown when a page's image starts loading and hidden
 * when a load completes.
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
import org.json.JSONObject;

/**
 *
 * 校园风采的图片详情
 *
 */
public class SchoolPhotoSigleLineDetail extends Activity {
	public SaveDataToSharePrefernce saveDataToSharePrefernce;
	public ViewPager mViewPager;

	/**
	 * Filled in onCreate from the intent JSON. If parsing fails it stays null and no adapter is
	 * set on the pager.
	 */
	public String[] datasStrings = null;

	public DisplayImageOptions options;// imageLoader图片缓存
	/**
	 * Defaults to 0 when the intent has no "campusviewImgId" extra; it only feeds the view-request
	 * URL.
	 */
	private int campusviewImgId;//图片的id

	public JSONArray jsonArray;
	private Runnable runnable;
	private Handler handler;
	
	private String memberType = "";
	private RelativeLayout headerLayout;
	
	private ProgressBar progressBar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_photo_sigle_line_detail);
		
		saveDataToSharePrefernce=new SaveDataToSharePrefernce(this);
		options=saveDataToSharePrefernce.initImgLoaderOptions();
		
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		
		// 初始化导航栏
		headerLayout=(RelativeLayout)findViewById(R.id.school_photo_detail_navigation);
		memberType=saveDataToSharePrefernce.getMemberType();
		// The check ignores case, so "Teacher" also gets the teacher header colour.
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		
		mViewPager = (ViewPager) findViewById(R.id.change_photo_pager);

		Intent intent = getIntent();
		
		campusviewImgId=intent.getIntExtra("campusviewImgId", 0);
		try {
			// A JSONException anywhere in this block skips the adapter setup, leaving the pager
			// empty, but the view request below is still sent.
			JSONObject object=new JSONObject(intent.getStringExtra("result"));
			
			jsonArray=object.getJSONArray("campusviewImageAttachs");
			
			datasStrings=new String[jsonArray.length()];
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj=jsonArray.getJSONObject(i);
				datasStrings[i]=obj.getString("imageAttach");
			}
			
			// The adapter is created only after datasStrings is filled, because getCount reads its
			// length.
			SamplePagerAdapter adapter = new SamplePagerAdapter();
			mViewPager.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		submitForShowDetail();//向服务器提交查看请求
	}
	/**
	 * 向服务器提交查看请求
	 */
	public void submitForShowDetail(){
		// The URL is the image id followed by the member id that is read from shared preferences
		// at call time.
		final String urlString="http://www.school-app.example/rest/campusviewImg/v1/view/"
				+campusviewImgId+"/"+saveDataToSharePrefernce.getMemberId();
		
		runnable=new Runnable() {
			public void run() 
			{
				HttpUitls httpUitls=new HttpUitls();
				// The response is discarded. The call runs on a new thread so the network request
				// stays off the main thread.
				httpUitls.getHttp(urlString, null);
			}
		};
		
		new Thread(runnable).start();
	}
	
	/**
	 * 查看大图的adapter
	 *
	 */
	public class SamplePagerAdapter extends PagerAdapter {
		String[] data;
		Context context;

		public int getCount() {
			// The page count equals the number of image URLs parsed in onCreate.
			return datasStrings.length;
		}

		public View instantiateItem(ViewGroup container, int position) {
			// Each page gets a new PhotoView that is added to the container. destroyItem removes
			// that same view, and isViewFromObject matches because the view itself is the page
			// key.
			PhotoView photoView = new PhotoView(container.getContext());
			loadImg(datasStrings[position], photoView);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void loadImg(String paths, ImageView imageView) {
			// The listener toggles the single activity-wide progress bar, so with neighbouring
			// pages loading together the bar reflects whichever load event fired last.
			ImageLoader.getInstance().displayImage(paths, imageView,options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) 
						{
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
						{
							// 加载失败时不做处理
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) 
						{
							progressBar.setVisibility(View.GONE);
						}
					});
		}

	}

	/**
	 * 返回事件
	 * @param view
	 */
	public void back(View view) {
		finish();
	}
	
}
