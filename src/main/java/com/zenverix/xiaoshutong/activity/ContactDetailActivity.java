/*
 * Shows a contact card with the name, identity, mobile number and avatar passed as intent extras,
 * and closes on a touch. onCreate reads the extras, sets up the shared image loader and its
 * display options, then fills the views. The avatar is fetched only when an icon URL was passed.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

public class ContactDetailActivity extends Activity {

	private String userIdString, name, icon, identity, mobile;
	private TextView contactName, contactIdentity, contactPhone;
	private ImageView avatar;
	public DisplayImageOptions options;
	private SaveDataToSharePrefernce saveDataToSharePrefernce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_detail);
		userIdString = getIntent().getStringExtra("userId");
		name = getIntent().getStringExtra("name");
		icon = getIntent().getStringExtra("iconPhoto");
		identity = getIntent().getStringExtra("identity");
		mobile = getIntent().getStringExtra("mobile");
		saveDataToSharePrefernce = new SaveDataToSharePrefernce(
				ContactDetailActivity.this);
		// Must run before initViewWithData, because loadImg passes options to the loader.
		// initImgLoaderOptions also sets the field itself, so this assignment stores the same
		// value again.
		options = initImgLoaderOptions();
		initViewWithData(identity, name, icon, mobile);
	}

	public void initViewWithData(String identity, String name, String icon,
			String mobile) {
		contactName = (TextView) findViewById(R.id.contact_name_txt);
		contactIdentity = (TextView) findViewById(R.id.contact_identity_txt);
		contactPhone = (TextView) findViewById(R.id.contact_mobile_txt);
		avatar = (ImageView) findViewById(R.id.avatar);
		contactName.setText(name);
		contactPhone.setText(mobile);
		contactIdentity.setText(identity);
		// With no "iconPhoto" extra, no load starts and the ImageView keeps the image from the
		// layout.
		if (icon != null) {
			loadImg(icon, avatar);
		}
	}

	public void loadImg(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public DisplayImageOptions initImgLoaderOptions() {
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		// Initialises the process-wide ImageLoader singleton with default settings before any
		// displayImage call, since the loader needs a configuration before it can load images.
		ImageLoader.getInstance().init(configuration);
		// The default avatar stands in for an empty URL or a failed load. Images are scaled
		// exactly to the view, decoded as RGB_565 with EXIF orientation respected, cached on disk
		// and faded in over 500 ms. The view is cleared before each load.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(500)).build();
		return options;
	}
	
	// Any touch closes the contact card
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no view in the window consumed, so taps
		// on views that handle touches themselves never reach here.
		this.finish();
		return super.onTouchEvent(event);
	}

}
