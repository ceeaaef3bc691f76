/*
 * Shows announcement JSON objects in a list, each row with a small icon loaded through the
 * Universal Image Loader singleton, a title and a summary. The constructor sets up that loader
 * from default settings. updateView swaps the list and asks the list view to redraw. getView fills
 * rows and reuses recycled views through a ViewHolder kept in the view's tag.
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

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementAdapter extends BaseAdapter {
	
	private List<JSONObject> listObjects;
	private LayoutInflater inflater;
	private Context context;
	public class ViewHolder
	{
		ImageView announceImage;
		TextView announceTxt;
		TextView summaryTxt;
	}
	public  AnnouncementAdapter(Context context,List<JSONObject> listObjects) {
		this.context=context;
		this.listObjects=listObjects;
		inflater=LayoutInflater.from(context);
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(context);
		ImageLoader.getInstance().init(configuration);
		
		
	}
	   public void updateView(List<JSONObject> list){
	        
	        this.listObjects = list;
	        
	        notifyDataSetChanged();
	       
	    }
	@Override
	public int getCount() {
		// A null list, whether passed to the constructor or to updateView, counts as no rows.
		return listObjects==null?0:listObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return listObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This holder is used only when a new row is inflated; for a recycled row it is replaced
		// by the one stored in the tag.
		ViewHolder viewHolder=new ViewHolder();
		// Icons are cached in memory and on disk and decoded as RGB_565, two bytes per pixel
		// instead of four.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.announcement_listitem, null);
			viewHolder.announceImage=(ImageView)convertView.findViewById(R.id.announce_img);
			viewHolder.announceTxt=(TextView)convertView.findViewById(R.id.announce_title);
			viewHolder.summaryTxt=(TextView)convertView.findViewById(R.id.announce_summary);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// getString throws when a key is missing, so the fields after it are skipped and a
		// recycled row keeps what it last showed there.
		try {
			JSONObject announcementObject=listObjects.get(position);
			String imageUrl=announcementObject.getString("smallIconfile");
			ImageLoader.getInstance().displayImage(imageUrl, viewHolder.announceImage,
					options);
			viewHolder.announceTxt.setText(announcementObject.getString("title"));
			viewHolder.summaryTxt.setText(announcementObject.getString("summary"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
