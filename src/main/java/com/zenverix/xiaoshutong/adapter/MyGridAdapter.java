/*
 * Grid adapter for the home feature cells, one per entry in Constant.teacher_imgs, with the text
 * from teacher_imgText at the same index. The unread count given to the constructor shows as a
 * badge on the first cell only, and only when it is above zero.
 */
package com.zenverix.xiaoshutong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.R;

/**
 * 
 * description: 首页九个功能格(Constant.teacher_imgs / teacher_imgText),第一格"通知"上显示未读数.
 */
public class MyGridAdapter extends BaseAdapter {
	private Context context;
	// 未读通知数
	private int count;

	/**
	 * The unread count is fixed for this adapter's life; showing a different number needs a new
	 * adapter.
	 */
	public MyGridAdapter(Context context, int count) {
		this.context = context;
		this.count = count;
	}

	@Override
	public int getCount() {
		return Constant.teacher_imgs.length;
	}

	@Override
	public Object getItem(int position) {
		return Constant.teacher_imgText[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.grid_img)).setImageResource(Constant.teacher_imgs[position]);
		((TextView) convertView.findViewById(R.id.grid_text)).setText(Constant.teacher_imgText[position]);
		TextView unread = (TextView) convertView.findViewById(R.id.unread_count);
		unread.setText(String.valueOf(count));
		// Visibility is set on every bind, because a recycled view that was once cell 0 would
		// otherwise keep its badge.
		unread.setVisibility(position == 0 && count > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
