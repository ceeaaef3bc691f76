/*
 * Builds the teacher's attendance rows from row_attendence_teacher, one JSON object per student,
 * showing times for normal records and a dated leave note otherwise. The list starts empty with
 * the one-argument constructor or as given with the other, and updateView or setData replace it.
 * getData returns the same list object the adapter reads, so changes made through it show after
 * notifyDataSetChanged. initImgLoaderOptions sets up the image loader singleton and returns the
 * options that both constructors store.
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zenverix.xiaoshutong.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendenceListForTeacherAdapter extends BaseAdapter{
	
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
	public AttendenceListForTeacherAdapter(Context ctx) {
		context=ctx;
		// Starting from an empty list keeps getCount at zero until data arrives.
		attendenceList=new ArrayList<JSONObject>();
		layoutInflater=LayoutInflater.from(context);
		options=initImgLoaderOptions();
		
	}
	public AttendenceListForTeacherAdapter(Context ctx,List<JSONObject> listObjects) {
		context=ctx;
		attendenceList=listObjects;
		layoutInflater=LayoutInflater.from(context);
		options=initImgLoaderOptions();
		
	}
	   public void updateView(List<JSONObject> list){
	        
	        this.attendenceList = list;
	        
	        notifyDataSetChanged();
	       
	    }
	public List<JSONObject> getData() {
		return attendenceList;
	}
	public void setData(List<JSONObject> array) {
		attendenceList=array;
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
	 * A new row is inflated each time and convertView is not used, so the visibility changes for
	 * leave records stay with the row that made them.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=new ViewHolder();
		
		View rowView=layoutInflater.inflate(R.layout.row_attendence_teacher, null);
		viewHolder.headerImg=(ImageView)rowView.findViewById(R.id.headImg);
		viewHolder.name=(TextView)rowView.findViewById(R.id.nameTextAttendence);
		viewHolder.inTimeText=(TextView)rowView.findViewById(R.id.inTimeText);
		viewHolder.outTimeText=(TextView)rowView.findViewById(R.id.outTimeText);
		viewHolder.leaveText=(TextView)rowView.findViewById(R.id.leaveText);
		viewHolder.inTimeHint=(TextView)rowView.findViewById(R.id.inTimeHint);
		viewHolder.outTimeHint=(TextView)rowView.findViewById(R.id.outTimeHint);

		
		
		// A missing key stops filling the row at that point, leaving the rest as inflated.
		try {
			JSONObject rowObject=attendenceList.get(position);
			viewHolder.name.setText(rowObject.getString("studentName").toString());
			if (rowObject.get("status").toString().equalsIgnoreCase("normal")) {
				
				String enterDate="";
				String leaveDate="";
				if (rowObject.has("enterDate")) {
					enterDate=rowObject.getString("enterDate");
				}
				if (rowObject.has("leaveDate")) {
					leaveDate=rowObject.getString("leaveDate");
				}
				// Strings longer than five characters lose their first five, so "yyyy-MM-dd"
				// becomes "MM-dd"; a value of exactly five characters is kept whole here.
				if (enterDate.length()>5) {
					enterDate=enterDate.substring(5);
				}
				if (leaveDate.length()>5) {
					
					leaveDate=leaveDate.substring(5);
				}
				viewHolder.inTimeText.setText(enterDate);
				viewHolder.outTimeText.setText(leaveDate);
				
			}
			else {
				viewHolder.leaveText.setVisibility(View.VISIBLE);
				viewHolder.inTimeHint.setVisibility(View.INVISIBLE);
				viewHolder.outTimeHint.setVisibility(View.INVISIBLE);
				viewHolder.leaveText.setText(rowObject.getString("statusName").toString());
                             // attendanceDate needs ten characters, and characters 5 to 9 give
                             // "MM-dd" from a "yyyy-MM-dd" value; a shorter string throws
                             // StringIndexOutOfBoundsException, which the JSONException handler
                             // does not catch.
                             String datetime=rowObject.getString("attendanceDate").substring(5,10);
                             String leavetype=rowObject.getString("statusName").toString();
				viewHolder.leaveText.setText(datetime+"请"+leavetype);

			}
			// No listener is given; the options show default_avatar for an empty URI or a failed
			// load.
			ImageLoader.getInstance().displayImage(rowObject.getString("iconPhoto"), viewHolder.headerImg,options);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		rowView.setTag(viewHolder);
		return rowView;
	}
	/**
	 * Each call sets up the shared loader from default settings and builds new options, which it
	 * also assigns to the options field before returning them.
	 */
	public DisplayImageOptions initImgLoaderOptions() {
			ImageLoaderConfiguration configuration = ImageLoaderConfiguration
					.createDefault(context);
			ImageLoader.getInstance().init(configuration);
			// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_avatar) //uri为空的时候显示的图片
		         	 .showImageOnFail(R.drawable.default_avatar) //加载失败的时候显示的图片
			
			.resetViewBeforeLoading(true) //在加载之前做复位的一些动作
				
				.cacheOnDisk(true)
				
				.imageScaleType(ImageScaleType.EXACTLY)//设置图片以如何的编码方式显示
			
				.bitmapConfig(Bitmap.Config.RGB_565) //设置图片的解码类型
			
				.considerExifParams(true) //是否考虑JPG图像EXIF参数（旋转，翻转）
	
				.displayer(new FadeInBitmapDisplayer(500)) //是否图片加载好后渐入的动画时间
			
				.build();
		return options;
	}

}
