/*
 * Common base for screens, supplying a back(View) click handler that just finishes the current
 * activity.
 */
package com.zenverix.xiaoshutong.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public class BaseActivity extends FragmentActivity {

	// 标题栏返回
	public void back(View view) {
		finish();
	}
}
