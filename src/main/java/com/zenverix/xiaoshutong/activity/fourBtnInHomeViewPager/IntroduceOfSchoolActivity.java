/*
 * Shows the signed-in user's school profile. The header colour and school name come from locally
 * saved login data. A background thread fetches the school's record using the saved dictSchoolId
 * and hands the raw response to a main-thread Handler. The handler parses five string fields, then
 * loads the index image into the header picture with Universal Image Loader, whose singleton is
 * initialised here before the fetch. Each of the four rows opens SchoolSituationActivity with a
 * type tag and one of those fetched strings, so a row tapped before the response arrives passes an
 * empty string.
 */
package com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校简介界面
 */
public class IntroduceOfSchoolActivity extends Activity implements View.OnClickListener {
	/**
	 * Created in getSchoolInfo, which runs from onCreate on the main thread, so messages sent from
	 * the worker thread are handled on the UI thread, where views may be touched.
	 */
	private Handler handler;
	private Runnable getSchoolRunnable;
	// result of getting school info
	private String schoolInfoString = "";
	private JSONObject resultObject;
	private JSONObject rowsObject;

	/**
	 * Filled only by a successful response. Until then each stays the empty string, which is what
	 * onClick forwards.
	 */
	private String indexImage = "";
	private String schoolBadge = "";
	private String schoolMotto = "";
	private String introduction = "";
	private String memberType = ""; // member type
	private String schoolSong = "";
	// img loader
	public DisplayImageOptions options;

	private Intent intent;
	// layout
	private RelativeLayout coreLayout, ideaLayout, purposeLayout,
			situationLayout;
	private RelativeLayout headerLayout;
	private TextView schoolTitle;
	private ImageView schoolImg;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce_of_school);
		// Image loader setup must come first, because loadImg uses options and the initialised
		// singleton. The fetch can start before initView because its result comes through the
		// main-thread message queue, which is served only after onCreate returns and the views are
		// bound.
		initImgLoaderOptions();
		getSchoolInfo();
		initView();
	}

	public void initView() {
		headerLayout = (RelativeLayout)findViewById(R.id.introduce_school_navigation);
		memberType = new SaveDataToSharePrefernce(IntroduceOfSchoolActivity.this).getMemberType();
		// Teachers get a different top-bar colour; every other member type keeps the layout's
		// default.
		if(memberType.equalsIgnoreCase("teacher")){
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		schoolTitle =(TextView)findViewById(R.id.school_title);
		schoolTitle.setText(new SaveDataToSharePrefernce(IntroduceOfSchoolActivity.this).getSchoolName());
		schoolImg = (ImageView) findViewById(R.id.school_img);
		coreLayout = (RelativeLayout) findViewById(R.id.school_core_relative);
		ideaLayout = (RelativeLayout) findViewById(R.id.school_idea_relative);
		purposeLayout = (RelativeLayout) findViewById(R.id.school_purpose_relative);
		situationLayout = (RelativeLayout) findViewById(R.id.situation_relative);
		// click listener
		coreLayout.setOnClickListener(this);
		ideaLayout.setOnClickListener(this);
		purposeLayout.setOnClickListener(this);
		situationLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Rows map to fetched fields: core carries the badge, idea the motto, purpose the song and
		// situation the introduction. Each row uses its own request code, 1 to 4.
		case R.id.school_core_relative:
			intent = new Intent()
					.setClass(IntroduceOfSchoolActivity.this,
							SchoolSituationActivity.class)
					.putExtra("type", "core").putExtra("data", schoolBadge);
			startActivityForResult(intent, 1);
			break;
		case R.id.school_idea_relative:
			intent = new Intent()
					.setClass(IntroduceOfSchoolActivity.this,
							SchoolSituationActivity.class)
					.putExtra("type", "idea").putExtra("data", schoolMotto);
			startActivityForResult(intent, 2);
			break;
		case R.id.school_purpose_relative:
			intent = new Intent()
					.setClass(IntroduceOfSchoolActivity.this,
							SchoolSituationActivity.class)
					.putExtra("type", "purpose").putExtra("data", schoolSong);
			startActivityForResult(intent, 3);
			break;
		case R.id.situation_relative:
			intent = new Intent()
					.setClass(IntroduceOfSchoolActivity.this,
							SchoolSituationActivity.class)
					.putExtra("type", "situation")
					.putExtra("data", introduction);
			startActivityForResult(intent, 4);
			break;
		}
	}

	/**
	 * 获得学校简介
	 */
	public void getSchoolInfo() {
		SharedPreferences loginPre = getSharedPreferences(Constant.LOGIN_RESULT_SHAREPREFERENCE, Context.MODE_PRIVATE);
		// When the login data has no school id, the literal fallback string is appended to the
		// request path instead.
		final String dictSchoolId = loginPre.getString("dictSchoolId",
				"noValue");
		getSchoolRunnable = new Runnable() {
			String urlString = "http://api.campus.example/rest/profile/v1/schoolInfo/" + dictSchoolId;

			@Override
			public void run() {
				HttpUitls httpUitls = new HttpUitls();
				// Runs on the worker thread. The response text goes into the Bundle under the key
				// result, and the handler treats a null value as no data.
				String resultString = httpUitls.getHttp(urlString, null);
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", resultString);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		};
		handler = new Handler() {
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				schoolInfoString = bundle.getString("result");
				if (schoolInfoString != null) {
					try {
						resultObject = new JSONObject(schoolInfoString);
						// The string 0 in resultCode, compared without regard to case, marks
						// success; any other code is dropped without feedback.
						if (resultObject.getString("resultCode")
								.equalsIgnoreCase("0")) {
							rowsObject = resultObject.getJSONObject("rows");
							// getString throws JSONException if a key is missing. Fields read
							// before the missing key keep their new values, and loadImg is
							// skipped.
							indexImage = rowsObject.getString("indexImage");
							schoolBadge = rowsObject.getString("schoolBadge");
							schoolMotto = rowsObject.getString("schoolMotto");
							introduction = rowsObject
									.getString("introduction");
							schoolSong = rowsObject.getString("schoolSong");
							loadImg();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(IntroduceOfSchoolActivity.this, "暂无数据",
							2000).show();
				}
			}
		};
		new Thread(getSchoolRunnable).start();
	}

	public void loadImg() {
		// Loads the indexImage address into the header picture with the shared options; none of
		// the listener callbacks takes any action.
		ImageLoader.getInstance().displayImage(indexImage, schoolImg, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						switch (failReason.getType()) {
						default:
							break;
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}
				});
	}

	public void initImgLoaderOptions() {
		// Initialises the shared ImageLoader with the library's default configuration for this
		// context.
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(IntroduceOfSchoolActivity.this);
		ImageLoader.getInstance().init(config);
		// Each load clears the view first, caches on disk, scales down to exactly the target size
		// and decodes as RGB_565 (two bytes per pixel instead of four). It also applies EXIF
		// orientation and fades the image in over 500 ms.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(500)).build();
	}

	// 返回键
	public void back(View view) {
		IntroduceOfSchoolActivity.this.finish();
	}

}
