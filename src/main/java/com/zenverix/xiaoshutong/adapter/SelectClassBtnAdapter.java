/*
 * Supplies spinner rows for a JSON array of classes, showing each element's name in the platform
 * simple_spinner_item layout. One text colour, black until setType is called, is applied on each
 * getView. Changing it and notifying therefore recolours every row.
 */
package com.zenverix.xiaoshutong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenverix.xiaoshutong.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * description: 选择班级的下拉框(Spinner)适配器,第 i 行就是班级数组的第 i 个对象({id, name}),显示它的 name.
 * setType("teacher") 时班级名用老师的主题色.
 */
public class SelectClassBtnAdapter extends BaseAdapter {
	private Context context;
	// 班级列表
	private JSONArray classArray;
	private int textColor = Color.BLACK;

	public SelectClassBtnAdapter(Context context, JSONArray classArray) {
		this.context = context;
		this.classArray = classArray;
	}

	public void setType(String type) {
		// The string constant comes first, so a null type does not throw. Any type other than
		// teacher, ignoring case and including null, picks top_bar_normal_bg.
		textColor = "teacher".equalsIgnoreCase(type)
				? context.getResources().getColor(R.color.teacher_top_bar_normal_bg)
				: context.getResources().getColor(R.color.top_bar_normal_bg);
		// Forces a redraw so rows already on screen take the new colour.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return classArray == null ? 0 : classArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return classArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 行视图用系统的下拉行
		TextView classNameText = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false));
		// Set on each bind, because a freshly inflated simple_spinner_item row carries the
		// layout's own colour.
		classNameText.setTextColor(textColor);
		JSONObject classObject = getItem(position);
		classNameText.setText(classObject == null ? "" : classObject.optString("name"));
		return classNameText;
	}
}
