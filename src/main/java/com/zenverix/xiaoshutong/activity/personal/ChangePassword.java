package com.zenverix.xiaoshutong.activity.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

public class ChangePassword extends Activity{
	
	private RelativeLayout headerLayout;
	private String memberType = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		headerLayout = (RelativeLayout)findViewById(R.id.announcement_detail_navigation);
		SaveDataToSharePrefernce saveDataToSharePrefernce = new SaveDataToSharePrefernce(this);
		memberType = saveDataToSharePrefernce.getMemberType();
		// The match ignores case; any other member type keeps the layout's default header color.
		if(memberType.equalsIgnoreCase("teacher")){
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
	}
	
	/**
	 * 返回
	 * @param v
	 */
	public void back(View v){
		finish();
	}

}
