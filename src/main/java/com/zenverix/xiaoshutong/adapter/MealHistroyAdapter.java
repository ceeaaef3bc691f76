/*
 * Lists meal history entries, one row per JSONObject in listObjects, showing the month and week
 * and the creation time. getView fills a new or reused row through ViewHolder, and updateView
 * swaps the list and redraws.
 */
package com.zenverix.xiaoshutong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenverix.xiaoshutong.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MealHistroyAdapter extends BaseAdapter {
	private List<JSONObject> listObjects;
	private LayoutInflater layoutInflater;
	private JSONArray jsonArray;
	private Context context;
	private JSONObject oneWeekObject;

	public MealHistroyAdapter(Context context, List<JSONObject> listObjects) {
		this.context = context;
		this.listObjects = listObjects;
		layoutInflater = LayoutInflater.from(context);

	}

	/**
	 * Stores the given list itself, so later changes to it show up on the next redraw.
	 */
	public void updateView(final List<JSONObject> listObjects) {
		this.listObjects = listObjects;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listObjects.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return listObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.row_meal_histroy_list, null);
			viewHolder.whichWeek = (TextView) convertView.findViewById(R.id.whickWeek);
			viewHolder.createTime = (TextView) convertView.findViewById(R.id.updateTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			JSONObject objectOfPosition = listObjects.get(position);
			// year is read only so that it is required: if it or any later key is missing, the
			// JSONException skips both setText calls and a reused row keeps its old text.
			objectOfPosition.getString("year");
			String monthString = objectOfPosition.getString("month");
			String weekString = objectOfPosition.getString("week");
			String createTimeString = objectOfPosition.getString("createDate");
			// For month 3 and week 2 the text reads 3月第2周.
			viewHolder.whichWeek.setText(monthString + "月" + "第" + weekString + "周");
			viewHolder.createTime.setText(createTimeString);
			convertView.setTag(viewHolder);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public class ViewHolder {
		TextView whichWeek, createTime;
	}

}
