/*
 * Shows a list of text options passed in as a JSON array under the "selectInfos" extra and returns
 * the tapped one. The header is tinted for teachers. getData turns the array into a list for
 * SelectInfoAdapter. A tap sends that item's text back under "selectInfo" with RESULT_OK and
 * finishes.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.adapter.SelectInfoAdapter;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SelectInfoActivity extends Activity {
	private ListView listView;
	private SelectInfoAdapter selectInfoAdapter;
	private String selectInfo = "";
	private RelativeLayout headerLayout;
	private String memberType ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select);
		
		headerLayout = (RelativeLayout) findViewById(R.id.select_info_navigation);
		memberType = new SaveDataToSharePrefernce(this).getMemberType();
        if(memberType.equalsIgnoreCase("teacher")){
        	headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
        }
        
		listView = (ListView) findViewById(R.id.select_baby_list);
		try {
			// If the extra is not a valid JSON array, getData throws and no adapter is set, so the
			// list stays empty.
			selectInfoAdapter = new SelectInfoAdapter(this, getData());
			// 为ListView绑定适配器
			listView.setAdapter(selectInfoAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Sends back as text whatever the adapter returns for that position.
				selectInfo = listView.getItemAtPosition(position).toString();
				// 把选择的内容传回到上一个页面
				Intent intentBack = new Intent();
				intentBack.putExtra("selectInfo", selectInfo);
				SelectInfoActivity.this.setResult(Activity.RESULT_OK,
						intentBack);
				SelectInfoActivity.this.finish();
			}
		});
	}

	/**
	 * Keeps the array's order. getString converts non-string elements such as numbers to text.
	 */
	private List<String> getData() throws JSONException {
		// 接收传过来的选项
		String data = this.getIntent().getStringExtra("selectInfos");
		// 把选项转为JSONArray
		JSONArray dataArray = new JSONArray(data);
		List<String> dataList = new ArrayList<String>();
		for (int i = 0; i < dataArray.length(); i++) {
			dataList.add(dataArray.getString(i));
		}
		return dataList;

	}

	public void back(View view) {
		finish();
	}

}
