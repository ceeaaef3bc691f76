/*
 * Lists a JSON array of classes as plain TextView rows built in code, each showing its element's
 * name. A recycled view is reused only when it is already a TextView. getItemId returns the
 * position and getItem reads the same array, so a clicked position is directly an array index.
 */
package com.zenverix.xiaoshutong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenverix.xiaoshutong.utils.DisplayUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * description: 班级相册第一步:本人的班级列表,第 i 行就是班级数组的第 i 个对象,显示它的 name.
 * ClassPhotoActivity 按点击的 position 直接读取同一个数组.
 */
public class SelectClassShowClassPhotoAdapter extends BaseAdapter {
	private Context context;
	// 班级列表
	private JSONArray classInfos;

	public SelectClassShowClassPhotoAdapter(Context context, JSONArray classInfos) {
		this.context = context;
		this.classInfos = classInfos;
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so the list never reaches getItem, which would dereference
		// it.
		return classInfos == null ? 0 : classInfos.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return classInfos.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView classNameText;
		if (convertView instanceof TextView) {
			classNameText = (TextView) convertView;
		} else {
			// 行视图在代码里创建
			classNameText = new TextView(context);
			classNameText.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// dip2px rounds to whole pixels; at density 3.0 this gives 48 px left and right and 42
			// px top and bottom.
			int horizontal = DisplayUtils.dip2px(context, 16);
			int vertical = DisplayUtils.dip2px(context, 14);
			classNameText.setPadding(horizontal, vertical, horizontal, vertical);
			classNameText.setGravity(Gravity.CENTER_VERTICAL);
			classNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			classNameText.setTextColor(Color.BLACK);
			classNameText.setSingleLine(true);
		}
		JSONObject classObject = getItem(position);
		String className = "";
		// A missing name and a JSON null both leave the text empty; optString alone would turn a
		// JSON null into the string null.
		if (classObject != null && !classObject.isNull("name")) {
			className = classObject.optString("name");
		}
		// Set on every call, so a recycled row never shows the previous class's name.
		classNameText.setText(className);
		return classNameText;
	}
}
