/*
 * Displays the about-us page and, through initView, gives its header the teacher color when the
 * stored member type is "teacher" in any letter case; back closes the page.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

/** 关于我们 */
public class AboutUsActivity extends Activity{

    /**头部*/
    private RelativeLayout headerLayout;
    /**部分页面跟随用户的角色等改变*/
    private String memberType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initView();

    }
    /**
     * Must run after setContentView, because findViewById searches the layout set there and would
     * return null before it.
     */
    public void initView(){
        headerLayout = (RelativeLayout) findViewById(R.id.about_us_navigation);
        //角色ID
        memberType = new SaveDataToSharePrefernce(AboutUsActivity.this).getMemberType();
        //判断老师角色
        if(memberType.equalsIgnoreCase("teacher")){
            headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
        }
    }

    public void back(View view) {
        finish();
    }
}
