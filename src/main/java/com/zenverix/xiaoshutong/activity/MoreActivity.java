/*
 * Shows the settings menu, where each click method opens one screen with a plain intent. The
 * header and the visible entries depend on the member type, which is read once in onCreate from
 * saved preferences. A change of account therefore only shows once this screen is created again.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

public class MoreActivity extends Activity {

	private RelativeLayout headerLayout;
	private String memberType ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		headerLayout = (RelativeLayout) findViewById(R.id.more_navigation);
		memberType =new SaveDataToSharePrefernce(this).getMemberType();
		// The match ignores case, so "Teacher" also counts. Every other value, parent or not,
		// falls to the branch that shows the ask-for-leave entry.
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout
					.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		} else {
			// 家长可以请假
			findViewById(R.id.ask_for_leave).setVisibility(View.VISIBLE);
		}
	}
	
	public void back(View v){
		finish();
	}

	// 切换账号
	public void changeAccountClick(View v) {
		startActivity(new Intent(this, ChangeAccountActivity.class));
	}

	// 修改密码
	public void changePwdClick(View v) {
		startActivity(new Intent(this, ChangePwdActivity.class));
	}

	// 意见反馈
	public void suggestionClick(View v) {
		startActivity(new Intent(this, SuggestionActivity.class));
	}

	// 关于
	public void aboutClick(View v) {
		startActivity(new Intent(this, AboutActivity.class));
	}

	// 请假
	public void askForLeaveClick(View v) {
		startActivity(new Intent(this, AskForLeaveActivity.class));
	}


}
