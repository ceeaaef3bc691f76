/*
 * List adapter over a JSON array of meal sections for one day; each row shows a section's
 * sectionName and dishes text, and setData swaps the array and refreshes the list.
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
 * description: 一天的餐点列表,每行是一个餐次(recipeSections 的一项):餐次名 sectionName 和菜品 dishes.
 */
public class MealListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	// 当天的餐次
	private JSONArray recipeSections = new JSONArray();

	public MealListAdapter(Context context) {
		this.layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * 换成另一天的餐次
	 */
	public void setData(JSONArray recipeSections) {
		this.recipeSections = recipeSections;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return recipeSections.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// optJSONObject returns null, rather than throwing, for an index that is out of range or
		// does not hold an object.
		return recipeSections.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The two text views are looked up once per inflated row and kept in the tag, so recycled
		// rows skip findViewById.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.row_meal_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.sectionNameTxt = (TextView) convertView.findViewById(R.id.sectionName);
			viewHolder.dishesTxt = (TextView) convertView.findViewById(R.id.dishes);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject section = getItem(position);
		// optString gives an empty string for a missing key instead of throwing.
		viewHolder.sectionNameTxt.setText(section.optString("sectionName"));
		viewHolder.dishesTxt.setText(section.optString("dishes"));
		return convertView;
	}

	class ViewHolder {
		TextView sectionNameTxt, dishesTxt;
	}
}
