/*
 * Shows one announcement by its "id" intent extra. initView wires the header and the WebView
 * first. A background thread then GETs the content URL with the id appended and posts the raw
 * response to a main-thread handler. The handler parses the "rows" object, fills the title,
 * author, view count and publish time, and wraps the "content" HTML in a page loaded into the
 * WebView. A null response or a JSONException leaves the views blank.
 */
package com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager;

import android.annotation.SuppressLint;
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

@SuppressLint("ResourceAsColor")
public class AnnouncementDetailActivity extends Activity {

	private TextView titleTxt, authorTxt, viewAccountTxt, timeTxt;
	private Handler getAnnounceDetailHandler;
	private Runnable getAnnounceDetailRunnable;
	private JSONObject jsonObject, rowObject;
	private String idString = "";
	private String contentString = "";
	private RelativeLayout headerLayout;
	private String memberType = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announce_detail);
		// Must precede getAnnounceDetail, because the handler writes into the views looked up
		// here.
		initView();
		idString = getIntent().getStringExtra("id");
		getAnnounceDetail();
	}

	public void initView() {
		headerLayout = (RelativeLayout)findViewById(R.id.announcement_detail_navigation);
		memberType = new SaveDataToSharePrefernce(this).getMemberType();
		if(memberType.equalsIgnoreCase("teacher")){
		    headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		titleTxt = (TextView) findViewById(R.id.announce_title_txt);
		authorTxt = (TextView) findViewById(R.id.author_txt);
		viewAccountTxt = (TextView) findViewById(R.id.viewaccount_txt);
		timeTxt = (TextView) findViewById(R.id.time_txt);
		contentWebView = (WebView) findViewById(R.id.announce_detail_webview);
		
		WebSettings webSettings = contentWebView.getSettings();
		// Disables the cache so each open reloads the content. The wide-viewport, overview and
		// single-column settings fit the page to the screen width.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		contentWebView.getSettings().setLoadsImagesAutomatically(true);
		contentWebView.setWebViewClient(new WebViewClient());
		// 网页是否可以全屏显示
		webSettings.setUseWideViewPort(true);
		// 以概览模式加载页面
		webSettings.setLoadWithOverviewMode(true);
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
	}

	public void getAnnounceDetail() {
		getAnnounceDetailRunnable = new Runnable() {

			@Override
			public void run() {

				jsonObject = new JSONObject();
				try {
					jsonObject.put("id", idString);
					HttpUitls httpUitls = new HttpUitls(
							"http://www.school-portal.example/rest/announcement/v1/content/",
							"GET", jsonObject);
					String urlString = "http://www.school-portal.example"
							+ "/rest/announcement/v1/content/" + idString;
					// The request URL is built here with the id as its last path segment; a null
					// response is still forwarded.
					String resultString = httpUitls.getHttp(urlString, null);
					Bundle data = new Bundle();
					Message msg = new Message();
					data.putString("result", resultString);
					msg.setData(data);
					getAnnounceDetailHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		// Assigned before the thread starts, and read by the Runnable only when it posts, so it is
		// never null there.
		getAnnounceDetailHandler = new Handler() {
			// 解析公告详情并显示
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				String resultString = msg.getData().getString("result");
				if (resultString == null) {
					return;
				}
				try {
					Log.e("AnnouncementDtail", resultString);
					jsonObject = new JSONObject(resultString);
					// "title" and "content" are required, so a missing key jumps to the catch.
					// Author, view count and time fall back to "" when absent.
					rowObject = jsonObject.getJSONObject("rows");
					contentString = rowObject.getString("content");
					titleTxt.setText(rowObject.getString("title"));
					authorTxt.setText(rowObject.has("author") ? rowObject
							.getString("author") : "");
					String viewCount = rowObject.has("viewCount") ? rowObject
							.getString("viewCount") : "";
					if (!viewCount.equalsIgnoreCase("")) {
						// Keeps only the integer part of the count; for example, "37.0" becomes
						// "37".
						viewCount = viewCount.split("\\.")[0];
					}
					viewAccountTxt.setText("浏览次数:" + viewCount);
					timeTxt.setText(rowObject.has("timePublish") ? rowObject
							.getString("timePublish") : "");

					// The viewport meta fixes the scale at 1.0 with zoom disabled, and the style
					// limits images to 95% width so they fit the screen.
					String htmlString = "<!DOCTYPE html>"
							+ "<html><meta name='viewport' content='target-densitydpi=device-dpi, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no' />"
							+ "<head><style>img{width:95%; height:auto;align:center;}</style>"
							+ "</head>" + "<body>" + contentString
							+ "</body></html>";

					contentWebView.loadDataWithBaseURL(null, htmlString,
							"text/html", "utf-8", null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		new Thread(getAnnounceDetailRunnable).start();
	}
	public void back(View view) {
		finish();
	}
	/**
	 * Assigned in initView and used by the handler to show the built page.
	 */
	private WebView contentWebView;
}
