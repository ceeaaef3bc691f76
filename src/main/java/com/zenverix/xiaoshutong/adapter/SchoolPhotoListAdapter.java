/*
 * Backs a list with one row per album JSON object, showing its cover image, its description and a
 * summary line with the photo count and an optional view count. The shared ImageLoader singleton
 * is initialised here if nothing has done so yet. Each cover then loads through it asynchronously,
 * with placeholder images. The album list is held by reference, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.zenverix.xiaoshutong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenverix.xiaoshutong.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * description: 校园相册列表,数据是相册
 * {description, coverImage, campusviewImageAttachs, viewCount?},
 * 每行显示封面、相册名、照片张数和浏览次数(有的话)
 */
public class SchoolPhotoListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<JSONObject> albums;
	private DisplayImageOptions options;

	public SchoolPhotoListAdapter(Context context, List<JSONObject> albums) {
		inflater = LayoutInflater.from(context);
		this.albums = albums;
		// Guarded by isInited so an existing loader configuration is not replaced.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		// The same empty_photo drawable covers loading, a missing or empty coverImage and a failed
		// load, so a recycled row does not keep showing the previous album's cover while the new
		// one loads.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		// albums must not be null; it is read directly with no null check.
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.school_photo_item, parent, false);
		}
		JSONObject album = albums.get(position);
		// A missing or non-array campusviewImageAttachs gives null, which is counted as zero
		// photos. For example, 12 attachments with viewCount 30 give 共12张  浏览30次, and without
		// viewCount the text is 共12张.
		JSONArray photos = album.optJSONArray("campusviewImageAttachs");
		// optString gives an empty string for a missing coverImage, which the loader treats as an
		// empty URI and answers with the placeholder.
		ImageLoader.getInstance().displayImage(album.optString("coverImage"),
				(ImageView) convertView.findViewById(R.id.photo_cover), options);
		((TextView) convertView.findViewById(R.id.photo_desc)).setText(album.optString("description"));
		((TextView) convertView.findViewById(R.id.photo_info)).setText("共" + (photos == null ? 0 : photos.length())
				+ "张" + (album.has("viewCount") ? "  浏览" + album.optInt("viewCount") + "次" : ""));
		return convertView;
	}
}
