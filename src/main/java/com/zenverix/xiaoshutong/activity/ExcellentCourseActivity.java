/*
 * Shows a school's quality-course images in a swipeable pager. onCreate binds the views, then
 * starts a background download of the course list for the stored school id. The worker thread
 * hands the raw response to a Handler built on the main thread. That handler either shows a
 * no-data hint when nothing came back, or parses the image addresses and gives them to the pager
 * adapter. resultString and datasStrings carry the response and the parsed images between these
 * steps.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.adapter.SamplePagerAdapter;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExcellentCourseActivity extends Activity {
	public String url;
	public DisplayImageOptions options;
	public String resultString;
	public String[] datasStrings = null;
	public ViewPager mViewPager;
	private SaveDataToSharePrefernce saveDataToSharePrefernce;
	private RelativeLayout headerLayout;
	private TextView noDataHinTextView;
	private ProgressBar progressBar;
	private Runnable runnable;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_excellent_course);
		// initView must run first because getExcellentCourse reads saveDataToSharePrefernce, which
		// is only created there.
		initView();
		getExcellentCourse();
	}

	public void initView() {
		saveDataToSharePrefernce = new SaveDataToSharePrefernce(
				ExcellentCourseActivity.this);
		headerLayout = (RelativeLayout) findViewById(R.id.excllent_course_navigation);
		// Teacher members get a different header colour; every other member type keeps the
		// layout's default.
		if (saveDataToSharePrefernce.getMemberType().equalsIgnoreCase("teacher")) {
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		noDataHinTextView = (TextView) findViewById(R.id.noDataHint);
		mViewPager = (ViewPager) findViewById(R.id.change_photo_pager);
	}

	public void getExcellentCourse() {
		url = "http://www.campus-app.example/rest/qualityCourse/v1/list/"
				+ saveDataToSharePrefernce.getDictSchoolId();
		runnable = new Runnable() {
			@Override
			public void run() {
				HttpUitls httpUitls = new HttpUitls();
				String string = httpUitls.getHttp(url, null);
				// 实例化Message对象
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", string);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}

		};
		// The handler is assigned before the thread starts, so run never sees it null. Because it
		// is created here during onCreate, it delivers messages on the main thread, where views
		// may be changed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				resultString = msg.getData().getString("result");
				// A null body hides the pager and shows the no-data hint instead.
				if (resultString == null) {
					mViewPager.setVisibility(View.GONE);
					noDataHinTextView.setVisibility(View.VISIBLE);
					Toast.makeText(ExcellentCourseActivity.this, "暂无数据", 1000)
							.show();
				} else {
					try {
						showView();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		new Thread(runnable).start();
	}

	public void showView() throws JSONException {
		// Only the first element of rows is read. For example,
		// {rows:[{qualityCourseImageAttachs:[{imageAttach:a},{imageAttach:b}]}]} yields {a, b}. A
		// missing key or an empty rows array throws JSONException, which the handler only prints.
		JSONArray jsonArray = new JSONObject(resultString).getJSONArray("rows")
				.getJSONObject(0).getJSONArray("qualityCourseImageAttachs");
		datasStrings = new String[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			datasStrings[i] = jsonArray.getJSONObject(i).getString("imageAttach");
		}
		SamplePagerAdapter samplePagerAdapter = new SamplePagerAdapter(
				ExcellentCourseActivity.this, datasStrings);
		mViewPager.setAdapter(samplePagerAdapter);
	}

	public void back(View view) {
		finish();
	}
}
