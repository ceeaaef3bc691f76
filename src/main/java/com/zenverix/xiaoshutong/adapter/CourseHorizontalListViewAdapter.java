/*
 * Binds a JSONArray of course entries to rows of a horizontal list, one row per element. getView
 * reads each entry's section, name, description and image URL under keys built from the static
 * dayString, fills a new or reused row through ViewHolder, sizes the image from the screen width
 * and passes the URL to the shared ImageLoader. updateView swaps in a new array; dayString must be
 * set before rows are drawn.
 */
package com.zenverix.xiaoshutong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.utils.DisplayUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseHorizontalListViewAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private JSONArray jsonArray;
	private Context context;
	/**
	 * Static, so every instance of this adapter shares one value; with dayString set to d, getView
	 * reads the keys d, dImage and dDesc alongside planSection.
	 */
	public static String dayString;
	public String planSection;
	public DisplayImageOptions options;
	public JSONObject morningObject, afternoonObject;

	public CourseHorizontalListViewAdapter(Context context, JSONArray jsonArray) {
		this.context = context;
		this.jsonArray = jsonArray;
		this.layoutInflater = LayoutInflater.from(context);
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
		// Universal Image Loader needs its singleton initialised before displayImage; a later init
		// on an already initialised loader is ignored with a warning, so the first adapter's
		// configuration stays.
		ImageLoader.getInstance().init(config);
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the backing array and calls notifyDataSetChanged so the list asks getCount and
	 * getView again.
	 */
	public void updateView(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		JSONObject objectAtPosition = null;
		String imgUrlString = "";
		try {
			objectAtPosition = jsonArray.getJSONObject(position);
			if (objectAtPosition.isNull(dayString + "Image")) {

			} else
				imgUrlString = objectAtPosition.getString(dayString + "Image");
			if (objectAtPosition.isNull("planSection")) {
			} else {
				objectAtPosition.getString("planSection");
			}
			if (objectAtPosition.isNull(dayString)) {
			} else
				objectAtPosition.getString(dayString);
			if (objectAtPosition.isNull(dayString + "Desc")) {
			} else
				objectAtPosition.getString(dayString + "Desc");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (converView == null) {
			converView = layoutInflater.inflate(R.layout.course_horizontal_listitem, null);
			viewHolder.planSectionTxt = (TextView) converView.findViewById(R.id.planSection);
			viewHolder.classNameTxt = (TextView) converView.findViewById(R.id.className);
			viewHolder.classDescTxt = (TextView) converView.findViewById(R.id.classDesc);
			viewHolder.classImg = (ImageView) converView.findViewById(R.id.classImg);
		} else {
			// A reused row carries its ViewHolder as its tag, set again below on every call, so
			// the holder made at the top is dropped here.
			viewHolder = (ViewHolder) converView.getTag();
		}
		ViewGroup.LayoutParams paramsImg = viewHolder.classImg.getLayoutParams();
		// Height is five eighths of the width, multiplied first so integer division loses less; a
		// width of 800 px gives 4000 / 8 = 500 px.
		paramsImg.height = 5 * getImageWidth() / 8;
		paramsImg.width = getImageWidth();
		viewHolder.classImg.setLayoutParams(paramsImg);
		converView.setTag(viewHolder);
		try {
			viewHolder.planSectionTxt.setText(objectAtPosition.getString("planSection"));
			viewHolder.classNameTxt.setText(objectAtPosition.getString(dayString).toString());
			viewHolder.classDescTxt.setText(objectAtPosition.getString(dayString + "Desc").toString());
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(imgUrlString, viewHolder.classImg, options);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return converView;
	}

	public class ViewHolder {
		TextView planSectionTxt, classNameTxt, classDescTxt;
		ImageView classImg;
	}

	/**
	 * Passes the display width in pixels through DisplayUtils.px2dip and back through dip2px;
	 * getView uses the result as the image width.
	 */
	public int getImageWidth() {
		WindowManager winManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int displayWidth = winManager.getDefaultDisplay().getWidth();
		DisplayUtils.px2dip(context, 20);
		int widthDip = DisplayUtils.px2dip(context, displayWidth);
		return DisplayUtils.dip2px(context, widthDip);// dp转换为px
	}

	/**
	 * Takes the display width through px2dip, subtracts 40, converts back with dip2px and
	 * integer-divides by sp2px(12), so the result is a whole count rounded down.
	 */
	public int getAccountLine() {
		WindowManager winManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int displayWidth = winManager.getDefaultDisplay().getWidth();
		int ft = DisplayUtils.sp2px(context, 12);
		int dip = DisplayUtils.px2dip(context, displayWidth) - 40;// 需要在DP换算成PX
		return DisplayUtils.dip2px(context, dip) / ft;
	}
}
