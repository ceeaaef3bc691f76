/*
 * Shows the settings screen. On creation it tints the header for teacher accounts, fills in the
 * stored app version, and sends taps on the about-us and help rows to their own screens. Both the
 * role and the version come from SaveDataToSharePrefernce and are read again each time the screen
 * is created.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

/** 设置页面 */
public class AboutActivity extends Activity implements View.OnClickListener{

    /**关于我们*/
    private RelativeLayout aboutUsRelative;
    /**帮助页*/
    private RelativeLayout helpRelative;
    /**版本*/
    private RelativeLayout versionRelative;
    /**版本名称*/
    private TextView versionName;
    /**头部*/
    private RelativeLayout headerLayout;
    /**部分页面跟随用户的角色等改变*/
    private String memberType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        //头部
        headerLayout = (RelativeLayout) findViewById(R.id.about_navigation);
        //角色ID
        memberType = new SaveDataToSharePrefernce(AboutActivity.this).getMemberType();
        //判断老师角色
        if(memberType.equalsIgnoreCase("teacher")){
            headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
        }
        aboutUsRelative = (RelativeLayout) findViewById(R.id.about_us_relative);
        helpRelative = (RelativeLayout) findViewById(R.id.help_relative);
        versionRelative = (RelativeLayout) findViewById(R.id.version_relative);
        versionName = (TextView) findViewById(R.id.version_name);
        // Any exception while reading or setting the version is printed and swallowed, leaving the
        // label with whatever text the layout gives it.
        try {
            versionName.setText(new SaveDataToSharePrefernce(AboutActivity.this).getAppVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only these two rows get this listener, so onClick routes just their ids, and its default
        // branch does nothing.
        aboutUsRelative.setOnClickListener(this);
        helpRelative.setOnClickListener(this);


    }

    /**
     * Takes a View so it fits the signature Android requires for a click handler named in a
     * layout's onClick attribute; it only finishes this screen.
     */
    public void back(View view) {
        finish();
    }


    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.about_us_relative:
                intent = new Intent(AboutActivity.this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.help_relative:
                intent = new Intent(AboutActivity.this, GuideActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }
}
