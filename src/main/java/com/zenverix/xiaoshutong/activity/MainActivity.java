package com.zenverix.xiaoshutong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.XSTHXSDKHelper;

/**
 * 主页面：底部首页、通讯录、我三个tab
 */
public class MainActivity extends BaseActivity {
	private TextView[] mTabs;
	private int currentTabIndex;
	// 每个tab的fragment(还没有的为null)
	private Fragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 用登录页传来的账号登录聊天服务
		String username = getIntent().getStringExtra("username");
		if (username != null) {
			XSTHXSDKHelper.getInstance().login(username, getIntent().getStringExtra("pwd"));
		}
		mTabs = new TextView[] { (TextView) findViewById(R.id.btn_home),
				(TextView) findViewById(R.id.btn_address_list),
				(TextView) findViewById(R.id.btn_profile) };
		fragments = new Fragment[] { null, new ContactlistFragment(), new ProfileFragment() };
		selectTab(0);
	}

	public void onTabClicked(View view) {
		for (int i = 0; i < mTabs.length; i++) {
			if (mTabs[i] == view) {
				selectTab(i);
			}
		}
	}

	private void selectTab(int index) {
		mTabs[currentTabIndex].setSelected(false);
		mTabs[currentTabIndex].setTextColor(getResources().getColor(R.color.tab_normal));
		mTabs[index].setSelected(true);
		mTabs[index].setTextColor(getResources().getColor(R.color.tab_selected));
		currentTabIndex = index;
		if (fragments[index] != null && !fragments[index].isAdded()) {
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragments[index]).commit();
		}
	}

	// 本页面发起的请求(如我的页面更换头像)的结果交给当前的fragment
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode >> 16 == 0 && fragments[currentTabIndex] != null) {
			fragments[currentTabIndex].onActivityResult(requestCode, resultCode, data);
		}
	}
}
