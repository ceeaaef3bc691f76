/*
 * Lists attendance records, one JSON object per student, with a photo, the name, and either the
 * enter and leave times or a leave note. The list arrives through setListData or updateView.
 * getCount reads it directly, so one of them must run before the adapter is attached.
 * initImgLoaderOptions runs from the constructor, sets up the Universal Image Loader singleton and
 * builds the display options that getView passes to each photo load.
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenverix.xiaoshutong.R;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendenceListAdapter extends BaseAdapter{
	private Context context;
	public class ViewHolder
	{
		ImageView headerImg;
		TextView name;
		TextView inTimeText;
		TextView outTimeText;
		TextView leaveText;
		TextView inTimeHint;
		TextView outTimeHint;
		
	}
	private LayoutInflater layoutInflater;
	private JSONArray jsonArray;
	private JSONObject jsonObject;
	private List<Map<String, Object>> list;
	private int rowLayout;
	public TextView nameText,inTimeText,outTimeText,leaveText,inTimeHint,outTimeHint;
	public ImageView headerImg;
	private List<JSONObject> attendenceList;
	public DisplayImageOptions options;
	public AttendenceListAdapter(Context ctx) {
		context=ctx;
		layoutInflater=LayoutInflater.from(context);
		initImgLoaderOptions();
	}
	   public void updateView(List<JSONObject> list){
	        
	        this.attendenceList = list;
	        
	        notifyDataSetChanged();
	       
	    }
	public void setRowListType(int layout)
	{
		rowLayout=layout;
	}
	public JSONArray getData() {
		return jsonArray;
	}
	public void setData(JSONArray array) {
		jsonArray=array;
	}
	public void setListData(List<JSONObject> list){
		attendenceList=list;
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
		return position;
	}

	/**
	 * Inflates a fresh row on every call and ignores convertView, so the visibility changes made
	 * for a leave record never carry over to a row later showing a normal record.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=new ViewHolder();
		
		View rowView=layoutInflater.inflate(R.layout.row_attendence_list, null);
		viewHolder.headerImg=(ImageView)rowView.findViewById(R.id.headImg);
		viewHolder.name=(TextView)rowView.findViewById(R.id.nameTextAttendence);
		viewHolder.inTimeText=(TextView)rowView.findViewById(R.id.inTimeText);
		viewHolder.outTimeText=(TextView)rowView.findViewById(R.id.outTimeText);
		viewHolder.leaveText=(TextView)rowView.findViewById(R.id.leaveText);
		viewHolder.inTimeHint=(TextView)rowView.findViewById(R.id.inTimeHint);
		viewHolder.outTimeHint=(TextView)rowView.findViewById(R.id.outTimeHint);

		rowView.setTag(viewHolder);
		
		try {
			// A missing key throws JSONException and the rest of the row, photo included, stays as
			// inflated.
			JSONObject rowObject=attendenceList.get(position);
			viewHolder.name.setText(rowObject.getString("studentName").toString());
			// Any status other than "normal", compared without regard to case, is treated as a
			// leave record.
			if (rowObject.get("status").toString().equalsIgnoreCase("normal")) {
				
                               //正常
				String enterDate="";
				String leaveDate="";
				if (rowObject.has("enterDate")) {
					// substring(5) drops the first five characters, for example "2015-03-02 08:10"
					// becomes "03-02 08:10"; a value shorter than five characters is shown as it is.
					enterDate=rowObject.getString("enterDate").toString();
					enterDate=enterDate.length()<5?enterDate:enterDate.substring(5);
				}
                               if (rowObject.has("leaveDate")) {
                                       leaveDate=rowObject.getString("leaveDate").toString();
                                       // As with enterDate, a value of exactly five characters
                                       // becomes an empty string, because substring(5) then
                                       // returns "".
                                       leaveDate=leaveDate.length()<5?leaveDate:leaveDate.substring(5);
                               }
				viewHolder.inTimeText.setText(enterDate);
				viewHolder.outTimeText.setText(leaveDate);
				
			}
			else {
				//请假类型
				viewHolder.leaveText.setVisibility(View.VISIBLE);
				viewHolder.inTimeHint.setVisibility(View.INVISIBLE);
				viewHolder.outTimeHint.setVisibility(View.INVISIBLE);
                             // Characters 5 to 9 are taken, the "MM-dd" part of a value laid out
                             // as "yyyy-MM-dd..."; attendanceDate needs at least ten characters,
                             // since a shorter one throws StringIndexOutOfBoundsException, which
                             // the JSONException handler below does not catch.
                             String datetime=rowObject.getString("attendanceDate").substring(5,10);
                             String leavetype=rowObject.getString("statusName").toString();
				// The note reads the month and day, then the character 请, then statusName.
				viewHolder.leaveText.setText(datetime+"请"+leavetype);

			}
			// The listener's callbacks take no action, so a failed load leaves the photo empty
			// after resetViewBeforeLoading has cleared it.
			ImageLoader.getInstance().displayImage(rowObject.getString("iconPhoto"), viewHolder.headerImg,options,new SimpleImageLoadingListener() {
				
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
					switch (failReason.getType()) {
					case IO_ERROR:
					case DECODING_ERROR:
					case NETWORK_DENIED:
					case OUT_OF_MEMORY:
					case UNKNOWN:
						break;
	
					}
				
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		rowView.setTag(viewHolder);
		return rowView;
	}
	/**
	 * No memory cache is set in these options, so only the disk cache keeps photos between loads;
	 * options is public and written here, so this must run before getView.
	 */
	public void initImgLoaderOptions() {
		
			ImageLoaderConfiguration configuration = ImageLoaderConfiguration
					.createDefault(context);
			ImageLoader.getInstance().init(configuration);
			// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
			options = new DisplayImageOptions.Builder()
					
			.resetViewBeforeLoading(true) //在加载之前做复位的一些动作
				
				.cacheOnDisk(true)
				
				.imageScaleType(ImageScaleType.EXACTLY)//设置图片以如何的编码方式显示
			
				.bitmapConfig(Bitmap.Config.RGB_565) //设置图片的解码类型
			
				.considerExifParams(true) //是否考虑JPG图像EXIF参数（旋转，翻转）
	
				.displayer(new FadeInBitmapDisplayer(500)) //是否图片加载好后渐入的动画时间
			
				.build();
	}

}
