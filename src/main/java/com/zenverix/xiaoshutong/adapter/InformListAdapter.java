/*
 * Binds a JSONArray of notices to list rows that show a sender name, a body, an avatar, a read
 * marker and a time with a morning or afternoon label. getView reads each field, mapping null to
 * an empty string. It takes the period from createDate and fills a new or reused row through
 * ViewHolder. The adjust and expand flags then decide whether the body shows on one line with a
 * toggle label. accountLine, given by the caller, is the body length above which the toggle
 * appears.
 */
package com.zenverix.xiaoshutong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private JSONArray jsonArray;
	private Context context;
	/**
	 * Compared with the body's character count; with accountLine 20, a 35-character body shows the
	 * toggle and a 15-character one hides it.
	 */
	public int accountLine;

	public InformListAdapter(Context context, JSONArray jsonArray, int accountLine) {
		this.context = context;
		this.jsonArray = jsonArray;
		this.accountLine = accountLine;
		layoutInflater = LayoutInflater.from(context);
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
		ImageLoader.getInstance().init(config);
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// Returns null when the position holds no JSON object, since the exception is caught here.
		JSONObject objectAtPosition = null;
		try {
			objectAtPosition = jsonArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objectAtPosition;
	}
	
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		JSONObject objectPosition = null;
		String adjustString = null, imgUrlString = null, isExpandString = null, readString = null;
		String timeString = null;
		String wichPeriodString = "";
		// Built on every call; the default avatar shows while loading and when a load fails.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		try {
			// A key that is null or absent becomes an empty string, so a missing flag reads as
			// empty rather than true or false.
			objectPosition = (JSONObject) jsonArray.get(position);
			if (objectPosition.isNull("adjust")) {
				adjustString = "";
			} else
				adjustString = objectPosition.getString("adjust");
			if (objectPosition.isNull("iconPhoto")) {
				imgUrlString = "";
			} else
				imgUrlString = objectPosition.getString("iconPhoto");
			if (objectPosition.isNull("expand")) {
				isExpandString = "";
			} else
				isExpandString = objectPosition.getString("expand");
			if (objectPosition.isNull("receiverRead")) {
				readString = "";
			} else
				readString = objectPosition.getString("receiverRead");
			if (objectPosition.isNull("createDate")) {
				timeString = "";
			} else
				timeString = objectPosition.getString("createDate");
			// Expects createDate in a form with the hour at characters 11–12 and minutes at 14–15;
			// an empty or shorter string throws StringIndexOutOfBoundsException, which the catch
			// below handles by leaving the period empty.
			int hourTime = Integer.parseInt(timeString.substring(11, 13));
			int minTime = Integer.parseInt(timeString.substring(14, 16));
			// Times from 00:00 up to 12:00 get 上午 and later ones get 下午; 12:00 matches the first
			// branch, 12:30 the hour == 12 && min > 0 case.
			if ((hourTime == 0 && minTime >= 0) || (hourTime >= 1 && hourTime < 12)
					|| (hourTime == 12 && minTime == 0)) {
				wichPeriodString = "上午";
			} else if ((hourTime == 12 && minTime > 0) || (hourTime >= 13 && hourTime <= 24)
					|| (hourTime <= 24 && minTime <= 0)) {
				wichPeriodString = "下午";
			}
		} catch (JSONException | StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.infrom_listitem, null);
			viewHolder.titleTxt = (TextView) convertView.findViewById(R.id.title_txt);
			viewHolder.infoTxt = (TextView) convertView.findViewById(R.id.info_txt);
			viewHolder.timeTxt = (TextView) convertView.findViewById(R.id.time_txt);
			viewHolder.isReadImg = (ImageView) convertView.findViewById(R.id.isRead_img);
			// Background and underline are set only when a row is inflated; reused rows keep them
			// without doing it again.
			viewHolder.isReadImg.setBackgroundResource(R.drawable.red_dot);
			viewHolder.headerImg = (ImageView) convertView.findViewById(R.id.header_img);
			viewHolder.detailTxt = (TextView) convertView.findViewById(R.id.details_txt);
			viewHolder.detailTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 给TextView添加下划线
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(imgUrlString, viewHolder.headerImg, options);
		try {
			// A missing realName stops both texts from being set, so a reused row keeps its old
			// values.
			viewHolder.titleTxt.setText(objectPosition.getString("realName").toString());
			viewHolder.infoTxt.setText(objectPosition.getString("body").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Shows the MM-dd of createDate (characters 5–9) and then the period and the hh:mm time;
		// a createDate shorter than that is shown as it is.
		viewHolder.timeTxt.setText(timeString.length() < 16 ? timeString : timeString.substring(5, 10) + " "
				+ wichPeriodString + " " + timeString.substring(11, 16));
		// With adjust false the toggle shows only for bodies longer than accountLine; expand then
		// sets the label and line mode whatever the length: true gives 收起 with full lines, false
		// gives 详情 on one line.
		if (adjustString.equalsIgnoreCase("false")) {
			if (viewHolder.infoTxt.length() > accountLine) {
				viewHolder.detailTxt.setVisibility(View.VISIBLE);
				viewHolder.detailTxt.setText("详情");
				viewHolder.infoTxt.setSingleLine(true);
			} else {
				viewHolder.detailTxt.setVisibility(View.INVISIBLE);
			}
			if (isExpandString.equalsIgnoreCase("true")) {
				viewHolder.detailTxt.setText("收起");
				viewHolder.infoTxt.setSingleLine(false);
			} else if (isExpandString.equalsIgnoreCase("false")) {
				viewHolder.detailTxt.setText("详情");
				viewHolder.infoTxt.setSingleLine(true);
			}
		} else if (adjustString.equalsIgnoreCase("true")) {
			// adjust true hides the toggle and keeps one line; any other adjust value leaves a
			// reused row as it was.
			viewHolder.detailTxt.setVisibility(View.INVISIBLE);
			viewHolder.infoTxt.setSingleLine(true);
		}
		// Only true or false, in any case, change the red dot; an empty receiverRead leaves a
		// reused row's dot as it was.
		if (readString.equalsIgnoreCase("true")) {
			viewHolder.isReadImg.setVisibility(View.INVISIBLE);
		} else if (readString.equalsIgnoreCase("false")) {
			viewHolder.isReadImg.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public class ViewHolder {
		TextView titleTxt, infoTxt, timeTxt, detailTxt;
		ImageView isReadImg, headerImg;
	}
}
