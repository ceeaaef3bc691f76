/*
 * Thin wrapper over the Universal Image Loader singleton: the first instance initialises it with
 * the default configuration. Every load then uses one shared options object and a fixed square
 * decode size.
 */
package com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.schoolphoto.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 
 * description: 瀑布流图片加载.下载、缓存和解码交给 Universal Image Loader,
 * 图片按 imageSize 见方解码,加载中、地址为空或失败时显示 setLoadingImage 的图片.
 */
public class ImageFetcher {
	private ImageSize targetSize;
	private int loadingImageResId;
	private DisplayImageOptions options;

	public ImageFetcher(Context context, int imageSize) {
		this.targetSize = new ImageSize(imageSize, imageSize);
		if (!ImageLoader.getInstance().isInited()) {
			// The application context is used so that the global loader does not hold on to the
			// creating screen.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		buildOptions();
	}

	/**
	 * 加载中显示的图片
	 */
	public void setLoadingImage(int resId) {
		loadingImageResId = resId;
		// Options are rebuilt because a built DisplayImageOptions does not pick up later field
		// changes; only loads started afterwards use the new image.
		buildOptions();
	}

	/**
	 * 把 url 的图片显示到 imageView
	 */
	public void loadImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), options,
				targetSize, null, null);
	}

	private void buildOptions() {
		// RGB_565 takes 2 bytes per pixel instead of 4, halving bitmap memory and dropping the
		// alpha channel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImageResId)
				.showImageForEmptyUri(loadingImageResId)
				.showImageOnFail(loadingImageResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
