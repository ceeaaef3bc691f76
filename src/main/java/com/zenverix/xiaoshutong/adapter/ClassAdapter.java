package com.zenverix.xiaoshutong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenverix.xiaoshutong.R;

/**
 * 
 * description: 老师的班级列表适配器,每行一个班级名称.
 */
public class ClassAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	// 班级名称
	private String[] classNames;

	public ClassAdapter(Context context, String[] classNames) {
		this.layoutInflater = LayoutInflater.from(context);
		this.classNames = classNames;
	}

	@Override
	public int getCount() {
		return classNames == null ? 0 : classNames.length;
	}

	@Override
	public String getItem(int position) {
		return classNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.row_class, parent, false);
		}
		((TextView) convertView.findViewById(R.id.className)).setText(getItem(position));
		return convertView;
	}
}
