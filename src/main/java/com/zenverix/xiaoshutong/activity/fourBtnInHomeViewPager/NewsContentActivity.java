/*
 * Shows one news article whose id arrives in the launching Intent's id extra, as sent by
 * NewsFragment. A worker thread fetches the article by appending that id to the content path and
 * posts the raw response to a main-thread Handler. The handler fills in the title, author, view
 * count and publish time, and renders the body HTML in the WebView that initView sets up.
 */
package com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager;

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

public class NewsContentActivity extends Activity {
	private WebView contentWebView;
	private Handler getNewsContentHandler;
	private Runnable getNewsContentRunnable;

	private JSONObject jsonObject, rowObject;
	private TextView titleTxt, authorTxt, viewAccountTxt, timeTxt;
	private String contentString = "";
	private String contentHtml = "";
	private RelativeLayout headerLayout;

	private String memberType="";
	// 从【新闻总结】界面接受的id
	private String idString = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_content);
		// Views are bound before the fetch starts so the handler has them to fill.
		initView();
		
		idString = getIntent().getStringExtra("id");
		
		getNewsContent();

	}

	public void initView() {
		headerLayout = (RelativeLayout)findViewById(R.id.news_content_navigation);
		memberType = new SaveDataToSharePrefernce(NewsContentActivity.this).getMemberType();
		if(memberType.equalsIgnoreCase("teacher")){
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		titleTxt = (TextView) findViewById(R.id.news_title_txt);
		authorTxt = (TextView) findViewById(R.id.author_txt);
		viewAccountTxt = (TextView) findViewById(R.id.viewaccount_txt);
		timeTxt = (TextView) findViewById(R.id.time_txt);
		
		contentWebView = (WebView) findViewById(R.id.content_webview);
		WebSettings settings = contentWebView.getSettings();
		// Loads skip the cache, run scripts and load images. Together with single-column layout,
		// overview mode and the wide viewport below, this scales the page to the screen width.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		// Setting a WebViewClient makes links open inside this WebView rather than in an external
		// browser.
		contentWebView.setWebViewClient(new WebViewClient());
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true); 
	}

	public void getNewsContent() {
		getNewsContentRunnable = new Runnable() {

			@Override
			public void run() {
				jsonObject = new JSONObject();
				try {
					jsonObject.put("id", idString);

					// The GET address is the content path followed by the article id; for example,
					// an id of 42 ends the path with 42.
					HttpUitls httpUitls = new HttpUitls("http://api.campus.example/rest/news/v1/content/", "GET", jsonObject);
					String urlString = "http://api.campus.example/rest/news/v1/content/"
							+ idString;
					Log.e("newsContent", idString);
					String resultString = httpUitls.getHttp(urlString, null);
					Bundle bundle = new Bundle();
					Message message = new Message();
					bundle.putString("result", resultString);
					message.setData(bundle);
					getNewsContentHandler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		getNewsContentHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				Bundle bundle = msg.getData();
				String resultString = bundle.getString("result");

				try {
					jsonObject = new JSONObject(resultString);
					// rows, content and title are required. A missing one throws JSONException,
					// which is caught below, and the WebView stays empty.
					rowObject = jsonObject.getJSONObject("rows");
					contentString = rowObject.getString("content");
					titleTxt.setText(rowObject.getString("title"));
					// author and timePublish are optional and show as empty text when absent.
					authorTxt.setText(rowObject.has("author")?rowObject.getString("author"):"");
					String viewCount = rowObject.has("viewCount")?rowObject
							.getString("viewCount"):"";
					// Keeps only the part before the first dot, so a count of 12.0 shows as 12; an
					// absent count stays empty and the label shows only its prefix.
					if(!viewCount.equalsIgnoreCase("")){
						viewCount = viewCount.split("\\.")[0];
					}
					viewAccountTxt.setText("浏览次数:" +viewCount);
					timeTxt.setText(rowObject.has("timePublish")?rowObject.getString("timePublish"):"");

					// Wraps the body in a page with a device-width viewport and a rule shrinking
					// every image to 95% width with proportional height, so wide pictures fit the
					// screen.
					contentHtml = "<!DOCTYPE html><html><meta name='viewport' content='width=device-width, initial-scale=1' /><head><style>img{width:95%; height:auto;}</style></head><body>"
							+ contentString + "</body></html>";

					contentWebView.loadDataWithBaseURL(null, contentHtml,
							"text/html", "utf-8", null);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		new Thread(getNewsContentRunnable).start();

	}

	
	//返回键
	public void back(View v){
		NewsContentActivity.this.finish();
	}
}
