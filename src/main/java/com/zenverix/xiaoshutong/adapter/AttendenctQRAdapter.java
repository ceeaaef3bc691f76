/*
 * Binds a list of attendance JSON records to rows of R.layout.row_qr_for_teacher, one row per
 * record, showing the member's name, avatar and check-in and check-out cells. The list is replaced
 * as a whole through updateView, setListData or setData. Only updateView also calls
 * notifyDataSetChanged, so after the other two the caller must refresh the list itself. getView
 * reuses inflated rows through a ViewHolder stored as the view tag. Each avatar is loaded by the
 * shared ImageLoader using the options built once in the constructor.
 */
package com.zenverix.xiaoshutong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zenverix.xiaoshutong.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendenctQRAdapter extends BaseAdapter {
	private Context context;
	private List<JSONObject> attendenceList;
	private LayoutInflater layoutInflater;
	public ImageView headerImg;
	public TextView nameText,inTimeText,outTimeText,inTimeHint,outTimeHint,leaveText;
	public DisplayImageOptions options;
	private List<Map<String, Object>> list;
	private JSONArray jsonArray;
	private JSONObject jsonObject;
	private int rowLayout;
	/**
	 * The constructor also initializes the global ImageLoader, so options exist before the first
	 * getView call. attendenceList starts empty, so getCount is 0 until data is set.
	 */
	public AttendenctQRAdapter(Context context) {
		this.context = context;
		this.attendenceList = new ArrayList<JSONObject>();
		this.layoutInflater = LayoutInflater.from(context);
		options = initImgLoaderOptions();
	}
	/**
	 * 更新数据源
	 * @param items
	 */
	public void updateView(List<JSONObject> items) {
		this.attendenceList = items;
		notifyDataSetChanged();
	}

	public List<JSONObject> getData(){
		return attendenceList;
	}
	
	/**
	 * Stores the caller's list reference without notifying observers, so later changes to that
	 * list show up on the next bind.
	 */
	public void setListData(List<JSONObject> data){
		this.attendenceList = data;
	}
	
	public void setData(List<JSONObject> list){
		this.attendenceList = list;
	}
	@Override
	public int getCount() {
		return attendenceList.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return attendenceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids stay stable only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		// A row is inflated only when there is no view to recycle; otherwise the holder saved in
		// the tag gives back its child views without another findViewById.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.row_qr_for_teacher, null);
			viewHolder.headerImg = (ImageView) convertView.findViewById(R.id.headImg);
			viewHolder.name = (TextView) convertView.findViewById(R.id.nameTextAttendence);
			viewHolder.inTimeText = (TextView) convertView.findViewById(R.id.inTimeText);
			viewHolder.outTimeText = (TextView) convertView.findViewById(R.id.outTimeText);
			viewHolder.inTimeHint = (TextView) convertView.findViewById(R.id.inTimeHint);
			viewHolder.outTimeHint = (TextView) convertView.findViewById(R.id.outTimeHint);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			JSONObject rowObject = attendenceList.get(position);
			// Logs the whole record at error level on every bind.
			Log.e("rowObject.toString()", rowObject.toString());
			// getString throws JSONException when a key is missing. The catch below then leaves
			// the remaining cells with whatever the recycled row showed before, while cells set
			// earlier in this block keep their new values.
			viewHolder.name.setText(rowObject.getString("memberName").toString());
			String workStatus = rowObject.getString("workStatus");
			String closeStatus = rowObject.getString("closingStatus");
			String enterDate="";
			String leaveDate="";
			// Swipe times are optional: a missing key becomes an empty string, so the matching
			// cell is blanked instead of failing the row.
			if(rowObject.has("workSwipeTime")){
			enterDate = rowObject.getString("workSwipeTime");
			}else{
				enterDate="";
			}
			if(rowObject.has("closingSwipeTime")){
				leaveDate = rowObject.getString("closingSwipeTime");
			}else{
				leaveDate="";
			}
			// Keeps the text from index 11 on, which drops the date part of a timestamp. For
			// example, a 19-character value in the form yyyy-MM-dd HH:mm:ss becomes HH:mm:ss.
			// Values of 11 characters or fewer are shown unchanged.
			if(enterDate.length()>11){
				enterDate = enterDate.substring(11);
			}
			if(leaveDate.length()>11){
				leaveDate = leaveDate.substring(11);
			}
			// memberIconPhoto is required. An empty or failing URL falls back to the default
			// avatar set in the options.
			ImageLoader.getInstance().displayImage(rowObject.getString("memberIconPhoto"), viewHolder.headerImg, options);
			// 正常
			if (workStatus.equalsIgnoreCase("正常")) {
				// Each cell shows its swipe time when its status is the normal value and the
				// status word itself otherwise. For example, a late check-in with a normal
				// check-out shows the late word in the in-time cell and leaveDate in the out-time
				// cell. A status outside the three compared values matches no branch, so neither
				// time cell is updated for that row.
				if (closeStatus.equalsIgnoreCase("正常")) {
					viewHolder.inTimeText.setText(enterDate);
					viewHolder.outTimeText.setText(leaveDate);
				} else if (closeStatus.equalsIgnoreCase("早退")) {
					viewHolder.inTimeText.setText(enterDate);
					viewHolder.outTimeText.setText("早退");
				} else if (closeStatus.equalsIgnoreCase("未知")) {
					viewHolder.inTimeText.setText(enterDate);
					viewHolder.outTimeText.setText("未知");
				}
			} else if (workStatus.equalsIgnoreCase("迟到")) {
				if (closeStatus.equalsIgnoreCase("正常")) {
					viewHolder.inTimeText.setText("迟到");
					viewHolder.outTimeText.setText(leaveDate);
				} else if (closeStatus.equalsIgnoreCase("早退")) {
					viewHolder.inTimeText.setText("迟到");
					viewHolder.outTimeText.setText("早退");
				} else if (closeStatus.equalsIgnoreCase("未知")) {
					viewHolder.inTimeText.setText("迟到");
					viewHolder.outTimeText.setText("未知");
				}
			} else if (workStatus.equalsIgnoreCase("未知")) {
				if (closeStatus.equalsIgnoreCase("正常")) {
					viewHolder.inTimeText.setText("未知");
					viewHolder.outTimeText.setText(leaveDate);
				} else if (closeStatus.equalsIgnoreCase("早退")) {
					viewHolder.inTimeText.setText("未知");
					viewHolder.outTimeText.setText("早退");
				} else if (closeStatus.equalsIgnoreCase("未知")) {
					viewHolder.inTimeText.setText("未知");
					viewHolder.outTimeText.setText("未知");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	/**
	 * Holds one row's child views; it is stored as the row's tag so recycled rows skip the view
	 * lookups.
	 */
	public class ViewHolder {
		ImageView headerImg;
		TextView name,inTimeText,outTimeText, inTimeHint, outTimeHint, leaveText;
	}
	// 初始化ImageLoader
	public DisplayImageOptions initImgLoaderOptions() {
		// Initializes the process-wide ImageLoader singleton with default settings, then builds
		// the display options. It assigns the options field as well as returning it, so the
		// constructor stores the same object.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
		ImageLoader.getInstance().init(config);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_avatar) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_avatar) // 设置图片加载/解码过程中错误时候显示的图片
				.resetViewBeforeLoading(true) // 设置图片在加载前是否重置、复位
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY) // 设置图片的缩放方式
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new FadeInBitmapDisplayer(500))// 设置图片显示方式
				.build(); // 创建配置过的DisplayImageOptions对象
		return options;
	}
}
