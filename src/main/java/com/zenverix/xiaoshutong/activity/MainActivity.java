/*
 * Hosts the three bottom tabs, each backed by a fragment that is created once and then hidden or
 * shown, never replaced, so each tab keeps its state. When started with username and pwd extras,
 * it logs in to the chat service. An account-change broadcast makes it start a fresh copy of
 * itself with the stored credentials and then finish. Activity results it receives are passed on
 * to the visible fragment.
 */
package com.zenverix.xiaoshutong.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.XSTHXSDKHelper;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

/**
 * 主页面：底部首页、通讯录、我三个tab
 */
public class MainActivity extends BaseActivity {
	private TextView[] mTabs;
	private int currentTabIndex;
	// 每个tab的fragment
	private Fragment[] fragments;
	// 聊天服务已登录了别的账号(本账号在别处登录)
	public boolean isConflict;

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
		fragments = new Fragment[] { new TeacherHomeFragment(), new ContactlistFragment(), new ProfileFragment() };
		selectTab(0);
		// Registered as not exported, so only broadcasts from this app reach the receiver;
		// onDestroy unregisters it.
		registerReceiver(accountChangedReceiver, new IntentFilter(Constant.ACCOUNT_BROADTCAST_CHANGE), RECEIVER_NOT_EXPORTED);
	}

	// 切换账号后：以新账号登录聊天服务，重新打开主页面
	private BroadcastReceiver accountChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SaveDataToSharePrefernce prefs = new SaveDataToSharePrefernce(MainActivity.this);
			// The credentials go into extras so that the new instance's onCreate performs the chat
			// login.
			startActivity(new Intent(MainActivity.this, MainActivity.class).putExtra("username", prefs.getLoginUserName())
					.putExtra("pwd", prefs.getLoginPwd()));
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(accountChangedReceiver);
		super.onDestroy();
	}

	// 账号已被移除(打开本页面时告知)
	public boolean getCurrentAccountRemoved() {
		return getIntent().getBooleanExtra(Constant.ACCOUNT_REMOVED, false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// True when the stored login name differs from the chat service's current user, including
		// when the chat service has no user and returns null.
		isConflict = !new SaveDataToSharePrefernce(this).getLoginUserName().equals(XSTHXSDKHelper.getInstance().getHXId());
		super.onSaveInstanceState(outState);
	}

	public void onTabClicked(View view) {
		for (int i = 0; i < mTabs.length; i++) {
			if (mTabs[i] == view) {
				selectTab(i);
			}
		}
	}

	private void selectTab(int index) {
		// The old tab is unstyled before currentTabIndex moves; on the first call both indexes are
		// 0, so tab 0 ends up selected.
		mTabs[currentTabIndex].setSelected(false);
		mTabs[currentTabIndex].setTextColor(getResources().getColor(R.color.tab_normal));
		mTabs[index].setSelected(true);
		mTabs[index].setTextColor(getResources().getColor(R.color.tab_selected));
		// 隐藏当前的fragment,显示(首次时加入)所选的
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction().hide(fragments[currentTabIndex]);
		currentTabIndex = index;
		// Adding only on the first show keeps one instance per tab in the container.
		if (!fragments[index].isAdded()) {
			trx.add(R.id.fragment_container, fragments[index]);
		}
		trx.show(fragments[index]).commit();
	}

	// 本页面发起的请求(如我的页面更换头像)的结果交给当前的fragment
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// In the support FragmentActivity, requests started from a fragment carry the fragment's
		// index in the upper 16 bits. Only codes without it are forwarded here, so 1 goes on but
		// 65537 does not.
		if (requestCode >> 16 == 0) {
			fragments[currentTabIndex].onActivityResult(requestCode, resultCode, data);
		}
	}
}
