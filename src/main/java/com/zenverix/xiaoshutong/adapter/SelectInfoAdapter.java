/*
 * Shows a list of strings, one per row of the row_select_info layout. getItem returns the string
 * itself, so a click handler can read the chosen text by position. The list is kept by reference
 * and must not be null.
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

/**
 * 
 * description: 选择宝贝或班级的列表适配器,每行显示一个选项;getItem 返回该选项的文字.
 */
public class SelectInfoAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	// 选项
	private List<String> selectInfos;

	public SelectInfoAdapter(Context context, List<String> selectInfos) {
		this.layoutInflater = LayoutInflater.from(context);
		this.selectInfos = selectInfos;
	}

	@Override
	public int getCount() {
		return selectInfos.size();
	}

	@Override
	public String getItem(int position) {
		return selectInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no view is recycled; the text is then set on every call, so
			// reused rows show the current option.
			convertView = layoutInflater.inflate(R.layout.row_select_info, parent, false);
		}
		((TextView) convertView.findViewById(R.id.select_info_text)).setText(getItem(position));
		return convertView;
	}
}
