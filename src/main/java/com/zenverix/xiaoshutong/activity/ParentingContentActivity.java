/*
 * Shows one parenting article. onCreate sets up the header and web view, takes the article id from
 * the intent's id extra, and starts a background request for it. A main-thread handler reads the
 * reply's rows object, fills the title, view count and publish time, and loads the content into
 * the web view as an HTML page scaled to the screen. A null reply is ignored, and a parse error
 * only prints a stack trace.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentingContentActivity extends Activity {

	private WebView contentWebView;
	private JSONObject jsonObject;
	private JSONObject rowObject;
	private TextView titleTxt;
	private TextView authorTxt;
	private TextView viewAccountTxt;
	private TextView timeTxt;

	private String idString = "";
	private String contentString = "";
	private Handler getNewsContentHandler;
	private Runnable getNewsContentRunnable;
	private String contentHtml = "";
	private RelativeLayout headerLayout;
	private String memberType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parenting_content);
		initView();
		idString = getIntent().getStringExtra("id");
		getNewsContent();
	}

	/**
	 * Runs before the request starts, so every view exists before the handler writes to it.
	 */
	public void initView() {
		headerLayout = (RelativeLayout) findViewById(R.id.news_content_navigation);
		memberType =new SaveDataToSharePrefernce(this).getMemberType();
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout
					.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		titleTxt = (TextView) findViewById(R.id.news_title_txt);
		authorTxt = (TextView) findViewById(R.id.author_txt);
		viewAccountTxt = (TextView) findViewById(R.id.viewaccount_txt);
		timeTxt = (TextView) findViewById(R.id.time_txt);
		contentWebView = (WebView) findViewById(R.id.content_webview);

		WebSettings webSettings = contentWebView.getSettings();
		// Pages load from the network rather than the cache, and scripts in the article may run.
		// Setting a WebViewClient keeps link navigation inside this view instead of handing it to
		// another app.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		contentWebView.setWebViewClient(new WebViewClient());

		// 适应屏幕
		WebSettings webseting = contentWebView.getSettings();

		// A single-column layout with overview mode and a wide viewport lets wide content shrink
		// to the screen width.
		webseting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webseting.setLoadWithOverviewMode(true);
		webseting.setUseWideViewPort(true);
	}

	public void getNewsContent() {
		getNewsContentRunnable = new Runnable() {

			@Override
			public void run() {
				jsonObject = new JSONObject();
				try {
					jsonObject.put("id", idString);
					Log.e("ParentingContent", idString);
					String url = "http://www.school-app.example/rest/parenting/v1/content/"
							+ idString;
					Log.e("ParentingContent", url);
					String resultString = new HttpUitls().getHttp(url, null);
					Bundle data = new Bundle();
					Message msg = new Message();
					data.putString("result", resultString);
					msg.setData(data);
					getNewsContentHandler.sendMessage(msg);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Created on the main thread before the thread starts, so the runnable has a handler to
		// post to and the view updates run on the main thread.
		getNewsContentHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String resultString = msg.getData().getString("result");
				if (resultString == null) {
					return;
				}
				try {
					Log.e("parentingContent", resultString);
					jsonObject = new JSONObject(resultString);

					rowObject = jsonObject.getJSONObject("rows");
					contentString = rowObject.getString("content");

					titleTxt.setText(rowObject.getString("title"));

					// Keeps only the part before the first dot: "15.0" gives "15", and "15" stays
					// "15".
					String viewCount = rowObject.getString("viewCount").split(
							"\\.")[0];

					viewAccountTxt.setText("浏览次数:" + viewCount);

					timeTxt.setText(rowObject.getString("timePublish"));

					// 将正文包装成适配屏幕宽度的完整网页
					contentHtml = "<!DOCTYPE html><html><meta name='viewport' content='width=device-width, initial-scale=1' /><head><style>img{width:95%; height:auto;}</style></head><body>"
							+ contentString + "</body></html>";

					// The wrapped page is loaded as UTF-8 data. Its inline style sets every image
					// to 95% width with automatic height, so pictures fit the screen and keep
					// their proportions.
					contentWebView.loadDataWithBaseURL(null, contentHtml,
							"text/html", "utf-8", null);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(getNewsContentRunnable).start();
	}

	public void back(View v) {
		finish();
	}

}
