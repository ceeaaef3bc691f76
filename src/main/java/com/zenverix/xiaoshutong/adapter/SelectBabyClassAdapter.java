/*
 * Supplies spinner rows for a JSON array of children, one plain TextView per element showing its
 * studentName. Row views are built in code rather than inflated, and a recycled view is reused
 * only when it is already a TextView. getItemId is the position and getItem reads the same array,
 * so a selected position maps directly to an array index.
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
 * description: 选择孩子的下拉框(Spinner)适配器,第 i 行就是孩子数组的第 i 个对象,显示它的 studentName.
 * 用于 QRActivity 与 personal/BabyActivity,它们按 position 直接读取同一个数组.
 */
public class SelectBabyClassAdapter extends BaseAdapter {
	private Context context;
	// 孩子列表
	private JSONArray studentInfos;

	public SelectBabyClassAdapter(Context context, JSONArray studentInfos) {
		this.context = context;
		this.studentInfos = studentInfos;
	}

	@Override
	public int getCount() {
		return studentInfos == null ? 0 : studentInfos.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return studentInfos.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView babyNameText;
		// instanceof is also false for null, so this one test handles both a missing view and a
		// recycled view of another kind.
		if (convertView instanceof TextView) {
			babyNameText = (TextView) convertView;
		} else {
			// 行视图在代码里创建
			babyNameText = new TextView(context);
			babyNameText.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// dip2px rounds to whole pixels; at density 2.0 this gives 24 px on the sides and 20
			// px at top and bottom.
			int horizontal = DisplayUtils.dip2px(context, 12);
			int vertical = DisplayUtils.dip2px(context, 10);
			babyNameText.setPadding(horizontal, vertical, horizontal, vertical);
			babyNameText.setGravity(Gravity.CENTER_VERTICAL);
			babyNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			babyNameText.setTextColor(Color.BLACK);
			babyNameText.setSingleLine(true);
		}
		JSONObject babyObject = getItem(position);
		String studentName = "";
		// isNull is true both for a missing key and for a JSON null, so neither appears as text;
		// optString alone would turn a JSON null into the word null.
		if (babyObject != null && !babyObject.isNull("studentName")) {
			studentName = babyObject.optString("studentName");
		}
		// Set on every bind, so a recycled row never keeps the previous child's name.
		babyNameText.setText(studentName);
		return babyNameText;
	}
}
