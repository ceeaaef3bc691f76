/*
 * Displays one piece of school information in a WebView. The intent's "type" extra chooses both
 * the title and whether the "data" extra is loaded as a URL or wrapped as an HTML fragment.
 * onCreate must call setTitle before loadData, because setTitle reads the extras into the fields
 * that loadData uses, and initWebView applies the settings before any content loads.
 */
package com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

/**
 *
 * 学校信息展示界面
 * 
 */

public class SchoolSituationActivity extends Activity {
	private WebView myWebView;//展示数据的webView
	private TextView titleTextView;//界面的标题
	private Intent intent;
	/**
	 * Set in setTitle from the "type" extra. Both setTitle and loadData call methods on it, so the
	 * intent must carry this extra.
	 */
	private String typeString = "";//数据的类型
	/**
	 * Set in setTitle from the "data" extra. It is either a page URL or an HTML body fragment,
	 * depending on typeString.
	 */
	private String schoolInfoString = "";//学校信息的数据
	
	private RelativeLayout headerLayout;
	private String memberType = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_situation);

		setTitle();
		initWebView();// 初始化webView
		loadData();//webView加载数据
	}

	/**
	 * 布局适配与标题
	 */
	public void setTitle() {
		headerLayout=(RelativeLayout)findViewById(R.id.school_situation_navigation);
		
		SaveDataToSharePrefernce saveDataToSharePrefernce=new SaveDataToSharePrefernce(this);
		memberType=saveDataToSharePrefernce.getMemberType();
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		
		titleTextView = (TextView) findViewById(R.id.title_txt_school_situation);

		intent = getIntent();
		schoolInfoString = intent.getStringExtra("data");//获取前面界面传递过来的数据
		typeString = intent.getStringExtra("type");//数据的类型

		// For example, "idea" shows the school_idea title, while any unlisted type such as
		// "indexImage" falls through to the generic school_situation title.
		if (typeString.equalsIgnoreCase("core")) {
			titleTextView.setText(R.string.school_core);
		} else if (typeString.equalsIgnoreCase("idea")) {
			titleTextView.setText(R.string.school_idea);
		} else if (typeString.equalsIgnoreCase("purpose")) {
			titleTextView.setText(R.string.school_purpose);
		} else {
			titleTextView.setText(R.string.school_situation);
		}
	}

	/**
	 * 初始化webView
	 */
	public void initWebView() {
		myWebView = (WebView) findViewById(R.id.webviewInSchoolInfo);

		myWebView.getSettings().setUseWideViewPort(true);
		// SINGLE_COLUMN reflows text to fit the screen width.
		myWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置/解除双列样式
		myWebView.getSettings().setUseWideViewPort(true);
		myWebView.getSettings().setLoadWithOverviewMode(true);
		// With LOAD_NO_CACHE, every opening refetches from the network instead of using the
		// WebView cache.
		myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setLoadsImagesAutomatically(true);

	}

	/**
	 * webView加载数据
	 */
	public void loadData() {
		// Only "indexImage" treats the data as a URL. Every other type, including core, idea and
		// purpose, is rendered as an HTML fragment.
		if (typeString.equalsIgnoreCase("indexImage")) {
			loadUrlData();
		} else {
			loadHtmlData();
		}
	}
	
	/**
	 * 加载URL
	 */
	public void loadUrlData(){
		myWebView.loadUrl(schoolInfoString);
		// With this client set, links clicked in the page open inside this WebView rather than
		// handing off to a browser.
		myWebView.setWebViewClient(new WebViewClient() { // 设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						view.loadUrl(url);
						// Returning true tells the WebView that the app has handled the URL
						// itself.
						return true;
					}
				});
	}
/**
 * 加载html页面
 */
	public void loadHtmlData() {
		StringBuffer sb = new StringBuffer();
		// Wraps the fragment in a full document with a viewport meta tag so the content fits the
		// device width.
		sb.append("<!DOCTYPE html><html><meta name='viewport' content='width=device-width, initial-scale=1' />");
		sb.append("<head><style>");
		// Images scale to 95% of the page width and keep their aspect ratio through height:auto.
		sb.append("img{width:95%; height:auto;} ");//自适应屏幕大小重要;
		sb.append(" video{width:80%; height:auto;align:center;}");
		sb.append("</style></head><body>");
		sb.append(schoolInfoString);
		sb.append("</body></html>");
		// WebView加载页面
		myWebView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8",
				null);

	}
	/**
	 * 返回
	 * @param view
	 */
	public void back(View view) {
		finish();
	}
}
