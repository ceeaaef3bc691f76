/*
 * Feeds a list with one row per element of a JSON array of provinces, showing each element's name
 * field. setData swaps in a new array, and getCount treats a missing array as empty. Row views are
 * inflated once and then reused through convertView.
 */
package com.zenverix.xiaoshutong.adapter;

import android.content.Context;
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
 * description: 省份列表适配器(修改地址),每行显示一个省份的 name.
 */
public class ProvinceAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	// 省份列表
	private JSONArray jsonArray;

	public ProvinceAdapter(Context context) {
		this.layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Only replaces the reference, so the caller must call notifyDataSetChanged for a visible list
	 * to redraw.
	 */
	public void setData(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		return jsonArray == null ? 0 : jsonArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// optJSONObject gives null for an index out of range or an element that is not an object,
		// and getView shows that as an empty name.
		return jsonArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.row_address_province, parent, false);
		}
		TextView provinceNameText = (TextView) convertView.findViewById(R.id.provinceName);
		JSONObject provinceObject = getItem(position);
		provinceNameText.setText(provinceObject == null ? "" : provinceObject.optString("name"));
		return convertView;
	}
}
