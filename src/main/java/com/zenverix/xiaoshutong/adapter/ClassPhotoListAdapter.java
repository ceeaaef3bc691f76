/*
 * Shows a list of photo albums or parenting articles, one JSON object per row, each with a cover
 * image and two text lines. The flag given at construction decides which keys fill the row. For
 * class, these are description, createDate and coverImage; for parenting, they are summary, title
 * and smallIconfile. Rows are recycled through a ViewHolder kept in the view tag. Images load
 * through the shared ImageLoader with options built once in the constructor.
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassPhotoListAdapter extends BaseAdapter{
	private Context context;
	private List<JSONObject> classPhotoList;
	private String flag;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private String imgUrl;
	/**
	 * The list is kept by reference. flag is later compared case-insensitively, so values such as
	 * CLASS or Parenting also match.
	 */
	public ClassPhotoListAdapter(Context context,List<JSONObject> photoList,String flag){
		this.context = context;
		this.classPhotoList = photoList;
		this.flag = flag;
		this.inflater = LayoutInflater.from(context);
		options = initImgLoaderOptions();
	}
	/**
	 * 更新数据源
	 * @param items
	 */
	public void updateView(List<JSONObject> items) {
		// Replaces the backing list and asks attached views to rebind.
		this.classPhotoList = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return classPhotoList.size();
	}

	@Override
	public Object getItem(int position) {
		return classPhotoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// Child views are inflated and looked up only for a new row; a recycled row returns its
		// holder from the tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.row_school_photo_list, null);
			holder.imageView = (ImageView)convertView.findViewById(R.id.coverImg);
			holder.descriptionTxt = (TextView)convertView.findViewById(R.id.photo_title);
			holder.timeTxt = (TextView)convertView.findViewById(R.id.time_text);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Any flag other than the two compared values fills nothing, so a recycled row keeps its
		// previous content.
		if(flag.equalsIgnoreCase("class")){
			try {
				// A missing key throws JSONException and stops the rest of this branch, so texts
				// already set stay while the image is not reloaded.
				holder.descriptionTxt.setText(classPhotoList.get(position).getString("description"));
				holder.timeTxt.setText(classPhotoList.get(position).getString("createDate"));
				// imgUrl is a field shared by all rows; it holds the URL of the row being bound
				// only during this call.
				imgUrl = classPhotoList.get(position).getString("coverImage");
				ImageLoader.getInstance().displayImage(imgUrl, holder.imageView, options);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(flag.equalsIgnoreCase("parenting")){
			try {
				holder.descriptionTxt.setText(classPhotoList.get(position).getString("summary"));
				holder.timeTxt.setText(classPhotoList.get(position).getString("title"));
				imgUrl = classPhotoList.get(position).getString("smallIconfile");
				ImageLoader.getInstance().displayImage(imgUrl, holder.imageView, options);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}
	
	public class ViewHolder{
		ImageView imageView;
		TextView descriptionTxt,timeTxt;
	}
	public DisplayImageOptions initImgLoaderOptions() {
		// Called from the constructor, so the global ImageLoader is initialized before any
		// getView. The options field is assigned here and also returned.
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
