/*
 * Backs a list of album covers: each item's cover image is loaded through the shared ImageFetcher
 * and its description is set as text. Pull-to-refresh results go in front and load-more results go
 * at the end. Neither method notifies the list, so it redraws only after the caller calls
 * notifyDataSetChanged.
 */
package com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.schoolphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.schoolphoto.model.DuitangInfo;
import com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.schoolphoto.util.ImageFetcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * description: 瀑布流相册的适配器,每项显示相册封面和描述
 */
public class StaggeredAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ImageFetcher mImageFetcher;
	private List<DuitangInfo> mInfos = new ArrayList<DuitangInfo>();

	public StaggeredAdapter(Context context, ImageFetcher imageFetcher) {
		inflater = LayoutInflater.from(context);
		mImageFetcher = imageFetcher;
	}

	/**
	 * 下拉刷新得到的相册按原顺序放到最前面;已显示的同一相册移到这里,不重复显示
	 */
	public void addItemTop(List<DuitangInfo> datas) {
		List<DuitangInfo> top = new ArrayList<DuitangInfo>(datas);
		// Matching is by campusviewImgId: with [A, B, C] shown and [D, B] arriving, B is dropped
		// from the old list and the result is [D, B, A, C].
		for (Iterator<DuitangInfo> it = mInfos.iterator(); it.hasNext();) {
			DuitangInfo shown = it.next();
			for (DuitangInfo info : datas) {
				if (info.getCampusviewImgId() == shown.getCampusviewImgId()) {
					it.remove();
					break;
				}
			}
		}
		top.addAll(mInfos);
		mInfos = top;
	}

	/**
	 * 加载更多得到的相册加到最后
	 */
	public void addItemLast(List<DuitangInfo> datas) {
		// There is no duplicate check here, unlike addItemTop.
		mInfos.addAll(datas);
	}

	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes whenever addItemTop shifts items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused as they are; the image and text are always overwritten
			// below.
			convertView = inflater.inflate(R.layout.staggered_item, parent, false);
		}
		DuitangInfo info = mInfos.get(position);
		ImageView cover = (ImageView) convertView.findViewById(R.id.staggered_img);
		TextView msg = (TextView) convertView.findViewById(R.id.staggered_msg);
		mImageFetcher.loadImage(info.getIsrc(), cover);
		msg.setText(info.getMsg());
		return convertView;
	}
}
