/*
 * Shows a poster described by the JSON text in the "info" intent extra and reports that it was
 * viewed. A "posterType" of LINK loads the poster's url in the WebView, and any other type wraps
 * its "content" HTML in a mobile page; with no posterType nothing is loaded. If the JSON has an
 * "id", a GET to the poster view endpoint runs on a new thread, and its reply is handed to a
 * Handler on the UI thread.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import org.json.JSONException;
import org.json.JSONObject;

public class KinderInforActivity extends Activity {

	private WebView myWebView;
	private String idString = "";
	private String urlString = "";
	private Handler statisticHandler;
	private String memberType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kindergarten_information);
		headerLayout = (RelativeLayout) findViewById(R.id.kindergarten_info_navigation);
		memberType = new SaveDataToSharePrefernce(KinderInforActivity.this)
				.getMemberType();
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		myWebView = (WebView) findViewById(R.id.webview);
		schoolTitle = (TextView) findViewById(R.id.school_tiitle);
		schoolTitle.setText(new SaveDataToSharePrefernce(
				KinderInforActivity.this).getSchoolName());
		try {
			// Malformed info text throws JSONException here, which is only printed, so the page
			// stays blank.
			loadDataFromIntent();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String infoString = "";
	private TextView schoolTitle;
	private RelativeLayout headerLayout;

	public void loadDataFromIntent() throws JSONException {
		infoString = getIntent().getStringExtra("info");
		JSONObject jsonObject = new JSONObject(infoString);
		if (jsonObject.has("posterType")) {
			if (jsonObject.getString("posterType").equalsIgnoreCase("LINK")) {
				loadUrl(jsonObject.getString("url"));
			} else {
				loadHtmlData(jsonObject.getString("content"));
			}
		}
		if (jsonObject.has("id")) {
			idString = jsonObject.getString("id");
			statisticOfClick(idString);
		}
	}

	/**
	 * Sends the view report for id; urlString is a field, so the worker thread reads the address
	 * set here.
	 */
	public void statisticOfClick(String id) {
		urlString = "http://www.school-notice.example/rest/poster/v1/view/" + id;
    	statisticHandler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			Bundle b = msg.getData();
    			String resultString = b.getString("result");
    		}
    	};
    	
    	Runnable statisticRun = new Runnable() {
    		@Override
    		public void run() {
    			HttpUitls httpUitls = new HttpUitls();
    			String resultString = httpUitls.getHttp(urlString, null);
    			Message msgMessage = new Message();
    			Bundle b = new Bundle();
    			b.putString("result", resultString);
    			msgMessage.setData(b);
    			statisticHandler.sendMessage(msgMessage);
    		}
    	};
    	 new Thread(statisticRun).start();
	}
	
	public void loadUrl(String urlString) {
		myWebView.loadUrl(urlString);
		// Set after loadUrl, but links followed later still load in this same WebView, because
		// returning true stops the system from passing them to a browser.
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	/**
	 * Loads the HTML as it is, without the viewport and image rules that loadHtmlData adds.
	 */
	public void loadHtml(String htmlString) {
		myWebView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8",
				null);
	}

	public void loadHtmlData(String htmlString) {
		// The viewport tag fits the page to the device width, and the img rule scales every image
		// to 95% of that width while keeping its aspect ratio.
		String htmlPage = "<!DOCTYPE html>"
				+ "<html>"
				+ "<meta name='viewport' content='width=device-width, initial-scale=1' />"
				+ "<head>"
				+ "<style>img{width:95%; height:auto;}</style>"
				+ "</head>" + "<body>" + htmlString + "</body>" + "</html>";
		myWebView.loadDataWithBaseURL(null, htmlPage, "text/html", "utf-8",
				null);
	}

	public void back(View view) {
		finish();
	}

}
