/*
 * Pages through an array of image URLs for a ViewPager, one page per URL. instantiateItem inflates
 * each page fresh, hands it to the shared ImageLoader singleton to fill asynchronously, and adds
 * it to the container. The page view itself is the key object: isViewFromObject compares it by
 * identity and destroyItem removes it. Each page has a progress bar that shows while its image
 * loads and hides on success or failure.
 */
package com.zenverix.xiaoshutong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenverix.xiaoshutong.R;

/**
 * 
 * description: 图片翻页的适配器(精品课程、班级相册详情),一个图片地址一页.
 * 每页是 image_1 布局:图片和加载时显示的进度条.
 */
public class SamplePagerAdapter extends PagerAdapter {
	private LayoutInflater inflater;
	// 图片地址
	private String[] imageUrls;
	private DisplayImageOptions options;

	public SamplePagerAdapter(Context context, String[] imageUrls) {
		this.imageUrls = imageUrls;
		inflater = LayoutInflater.from(context);
		// 图片加载器只在第一次初始化时生效
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		// Resetting clears any earlier bitmap before a load. Disk caching avoids fetching again
		// when a destroyed page is recreated. RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return imageUrls == null ? 0 : imageUrls.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without attaching, so the addView below is what puts the page into the pager;
		// returning it makes the view the page's key.
		View page = inflater.inflate(R.layout.image_1, container, false);
		ImageView imageView = (ImageView) page.findViewById(R.id.img_of_home_page);
		final ProgressBar progressBar = (ProgressBar) page.findViewById(R.id.loading_homePager);
		// The load runs asynchronously, and the listener callbacks only toggle this page's
		// progress bar, captured as final for the anonymous class.
		ImageLoader.getInstance().displayImage(imageUrls[position], imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
					}
				});
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the View returned by instantiateItem, so removing it undoes that addView.
		container.removeView((View) object);
	}
}
