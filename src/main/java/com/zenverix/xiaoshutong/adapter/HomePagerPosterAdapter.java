/*
 * Feeds a ViewPager with poster pages, one per entry of contentStrings. Either constructor fills
 * jsonArray, directly or by parsing each string. instantiateItem inflates a page, takes the
 * posterCover URL or else the smallIconfile URL, and loads it through ImageLoader while showing
 * the page's progress bar. For posterCover pages it also wires a click that opens
 * KinderInforActivity with the entry's JSON text. The posterImg field is shared by instantiateItem
 * and showDetailClick, so the listener goes on the page inflated last.
 */
package com.zenverix.xiaoshutong.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.activity.KinderInforActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePagerPosterAdapter extends PagerAdapter {
	private JSONArray jsonArray;

	private LayoutInflater layoutInflater;
	private ImageView posterImg;
	private Context context;
	public DisplayImageOptions options;
	private ImageView[] mImageViews;
	private List<JSONObject> urlList;
	private String[] contentStrings;

	public HomePagerPosterAdapter(Context context, JSONArray jsonArray) {
		this.context = context;
		this.jsonArray = jsonArray;
		layoutInflater = LayoutInflater.from(context);
		// Starts as empty slots; instantiateItem fills slot i with the JSON text of entry i when
		// that page is built, and the detail click sends that text.
		contentStrings = new String[jsonArray.length()];
		initImgLoaderOptions();
	}

	/**
	 * contentStrings holds each page's JSON text; jsonArray is rebuilt from it for the images.
	 */
	public HomePagerPosterAdapter(Context context, String[] contentStrings) {
		this.context = context;
		this.contentStrings = contentStrings;
		jsonArray = new JSONArray();
		for (int i = 0; i < contentStrings.length; i++) {
			try {
				// An entry that fails to parse is skipped; a put at a higher index pads it with
				// null, and getJSONObject then throws for that page, so it gets no image.
				jsonArray.put(i, new JSONObject(contentStrings[i]));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		layoutInflater = LayoutInflater.from(context);
		initImgLoaderOptions();
	}

	@Override
	public int getCount() {
		// Page count follows contentStrings rather than jsonArray.
		return contentStrings.length;
	}

	public void initImgLoaderOptions() {
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
		ImageLoader.getInstance().init(config);
		// Options reset the view before each load, cache on disk only, scale to the exact view
		// size, decode as 16-bit RGB_565, follow EXIF orientation and fade images in over 500 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(500)) // 渐显
				.build();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated page itself as the key, so an identity check is
		// enough.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	public String getItem(int position) throws JSONException {
		// Returns the entry's id field; throws JSONException if the entry or the field is missing.
		return jsonArray.getJSONObject(position).getString("id");
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View imageLayout = layoutInflater.inflate(R.layout.image_1, null);
		posterImg = (ImageView) imageLayout.findViewById(R.id.img_of_home_page);
		// Logging-only listener; posterCover pages replace it in showDetailClick, smallIconfile
		// pages keep it.
		posterImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("点击成功", "点击成功");
			}
		});
		final ProgressBar progressBar = (ProgressBar) imageLayout
				.findViewById(R.id.loading_homePager);
		urlList = new ArrayList<>(jsonArray.length());
		try {
			// posterCover wins when both keys are present; an entry with neither key gets a page
			// with no image.
			if (jsonArray.getJSONObject(position).has("posterCover")) {
				String posterCoverUrl = jsonArray.getJSONObject(position).getString("posterCover");
				contentStrings[position] = jsonArray.getJSONObject(position).toString();
				// Must run after posterImg is assigned above, because showDetailClick reads that
				// field instead of taking the view.
				showDetailClick(position, KinderInforActivity.class);
				ImageLoader.getInstance().displayImage(posterCoverUrl, posterImg, options,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								progressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								// No failure type changes the progress bar; only a successful load
								// hides it.
								switch (failReason.getType()) {
								case IO_ERROR:
									break;
								case DECODING_ERROR:
									break;
								case NETWORK_DENIED:
									break;
								case OUT_OF_MEMORY:
									break;
								case UNKNOWN:
									break;
								}
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								progressBar.setVisibility(View.GONE);
							}
						});
			} else if (jsonArray.getJSONObject(position).has("smallIconfile")) {
				String posterCoverUrl = jsonArray.getJSONObject(position).getString("smallIconfile");
				Log.e("posterCoverUrl", posterCoverUrl);
				contentStrings[position] = jsonArray.getJSONObject(position).toString();
				ImageLoader.getInstance().displayImage(posterCoverUrl, posterImg, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								progressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								switch (failReason.getType()) {
								case IO_ERROR:
									break;
								case DECODING_ERROR:
									break;
								case NETWORK_DENIED:
									break;
								case OUT_OF_MEMORY:
									break;
								case UNKNOWN:
									break;
								}
							}
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								progressBar.setVisibility(View.GONE);
							}
						});
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The same view is the key checked by isViewFromObject and removed in destroyItem.
		container.addView(imageLayout, 0);
		return imageLayout;
	}

	public void showDetailClick(final int position, final Class<?> cls) {
		Log.e("homePagePosterAdapter==>", "showDetailClick");
		posterImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// Reads contentStrings when clicked, so it sends the text stored for this
						// position when the page was built.
						intent.putExtra("info", contentStrings[position]);
						intent.setClass(context, cls);
						context.startActivity(intent);
					}
				});

	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager saves nothing, and restoreState ignores what it is given.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void finishUpdate(View container) {
	}

}
