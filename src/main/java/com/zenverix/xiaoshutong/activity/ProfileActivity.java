/*
 * Shows the signed-in member's profile (name, phone, province and city, avatar, and a class or
 * baby entry) and opens a separate editing screen for each item. onCreate picks the header colour
 * from the stored member type, then initView wires the row click listeners and starts
 * getPersonInfo, which fetches the profile on a background thread and hands the response to a
 * main-thread Handler that fills the views through initViewWithData. Edits come back through
 * onActivityResult for header image, name and phone, while the address is picked up in onResume
 * from the shared static fields on Constant.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.activity.personal.BabyActivity;
import com.zenverix.xiaoshutong.activity.personal.ChangeAddress;
import com.zenverix.xiaoshutong.activity.personal.ChangeClassActivity;
import com.zenverix.xiaoshutong.activity.personal.ChangeHeaderImgActivity;
import com.zenverix.xiaoshutong.activity.personal.ChangeNameActivity;
import com.zenverix.xiaoshutong.activity.personal.ChangePhoneNo;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request codes passed to startActivityForResult; onActivityResult only matches the literal values
 * 1, 2 and 5, so changing these fields without updating its switch would stop those results from
 * reaching the screen.
 */
public class ProfileActivity extends Activity {
	public int requestForChangeHeader = 1;
	public int requestForChangeName = 2;
	/**
	 * Not assigned, so these hold the int default of 0, and results for these requests fall
	 * through the switch in onActivityResult without changing any view.
	 */
	public int requestForChangeBaby;
	public int requestForChangeClass;
	public int requestForChangePwd;
	public int requestForChangeAddress = 4;
	public int requestForChangePhoneNo = 5;

	private RelativeLayout changePwd_relative, headImg_relative,
	name_relative, address_relative, phoneNo_relative;
	private ImageView personImage,backImage;
	private TextView parentEdit, nameEdit, adressEdit, phoneNoEdit, babyOrClassText,profileTxt;
	private String memberType = "";
	private RelativeLayout headerLayout;
	public DisplayImageOptions options;
	public SharedPreferences sPreferences;
	public JSONObject dataForGetPersonInfo;
	private SaveDataToSharePrefernce saveDataToSharePrefernce;
	public String resultOfPersonInfo;
	public Handler handlerForPersonInfo;
	public Runnable getInfoRun;
	public String personInfoUrl;
	public static int tagForChangeHeadImg = 0;
	public String resultString;
	private String personString,babyString;

	public String picPath;

	/**
	 * Finishes this screen and then starts MainActivity with request code 0.
	 */
	private View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			Intent intent = new Intent();
			intent.setClass(ProfileActivity.this, MainActivity.class);
			startActivityForResult(intent, 0);
		}
	};
	

	
	private View.OnClickListener changeHeadImg = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			intent = new Intent(ProfileActivity.this,
					ChangeHeaderImgActivity.class).putExtra("type", "person");
			startActivityForResult(intent, requestForChangeHeader);
		}
	};

	private View.OnClickListener changeName = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			intent = new Intent(ProfileActivity.this,
					ChangeNameActivity.class);
			intent.putExtra("changeType", "personal");
			startActivityForResult(intent, requestForChangeName);
		}
	};

	/**
	 * Chooses the target by the label that initViewWithData sets: non-teachers get "宝宝" and go to
	 * BabyActivity, and every other label text, including whatever the layout shows before data
	 * arrives, goes to ChangeClassActivity.
	 */
	private View.OnClickListener changeClassOrBaby = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    
		    if(babyOrClassText.getText().toString().equalsIgnoreCase("宝宝")){
		        intent = new Intent(ProfileActivity.this,
	                    BabyActivity.class);
		        intent.putExtra("babyInfo", babyString);
		        startActivityForResult(intent, requestForChangeBaby);
		    }else{
		        intent = new Intent(ProfileActivity.this,
	                    ChangeClassActivity.class);
		        startActivityForResult(intent, requestForChangeClass);
		    }
			
		}
	};

	private View.OnClickListener changeAddress = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			intent = new Intent(ProfileActivity.this,
					ChangeAddress.class);
			startActivityForResult(intent, requestForChangeAddress);
		}
	};

	private View.OnClickListener changePhone = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			intent = new Intent(ProfileActivity.this,
					ChangePhoneNo.class);
			startActivityForResult(intent, requestForChangePhoneNo);
		}
	};

	public Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_data);
		
		// 加载图片
		saveDataToSharePrefernce = new SaveDataToSharePrefernce(this);
		options = saveDataToSharePrefernce.initImgLoaderOptions();
		headerLayout = (RelativeLayout) findViewById(R.id.person_data_navigation);
		memberType = saveDataToSharePrefernce.getMemberType();
		// Teachers get a different top-bar background; other member types keep the layout default.
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		personImage = (ImageView) findViewById(R.id.person_img);
		initView();

	}

	// 初始化各部件

	public void initView() {

		headImg_relative = (RelativeLayout) findViewById(R.id.headImg_relative);
		name_relative = (RelativeLayout) findViewById(R.id.name_relative);
		updateClassOrBaby = (RelativeLayout) findViewById(R.id.updateClassOrBaby);
		address_relative = (RelativeLayout) findViewById(R.id.address_relative);
		phoneNo_relative = (RelativeLayout) findViewById(R.id.phoneNo_relative);

		nameEdit = (TextView) findViewById(R.id.nameEdit);
		adressEdit = (TextView) findViewById(R.id.adressEdit);
		phoneNoEdit = (TextView) findViewById(R.id.phoneNoEdit);
		babyOrClassText = (TextView) findViewById(R.id.babyOrClassText);

		headImg_relative.setOnClickListener(changeHeadImg);
		name_relative.setOnClickListener(changeName);
		updateClassOrBaby.setOnClickListener(changeClassOrBaby);
		address_relative.setOnClickListener(changeAddress);
		phoneNo_relative.setOnClickListener(changePhone);

		// The returned string is only logged; the views are filled later by the handler inside
		// getPersonInfo.
		try {
			// 取个人详情
			String string = getPersonInfo();
			System.out.println("initView==>string" + string);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 取个人详情（异步请求，结果经 handler 回到主线程）
	public String getPersonInfo() throws JSONException {

		// The URL path ends with the stored member id and member type, so a member id of 42 of
		// type teacher gives ".../personalInfo/42/teacher".
		personInfoUrl = "https://www.campus-app.example/rest/personal/v1/personalInfo/"
				+ saveDataToSharePrefernce.getMemberId() + "/"
				+ saveDataToSharePrefernce.getMemberType();

		getInfoRun = new Runnable() {

			@Override
			public void run() {

				HttpUitls http = new HttpUitls();
				resultOfPersonInfo = http.getHttp(personInfoUrl, null);
				Bundle data = new Bundle();
				Message msgMessage = new Message();
				data.putString("result", resultOfPersonInfo);
				msgMessage.setData(data);
				// Runs on the worker thread and posts the raw response, possibly null, to
				// handlerForPersonInfo; the handler is assigned below, before the thread starts,
				// so it is set by the time this line runs.
				handlerForPersonInfo.sendMessage(msgMessage);

			}
		};

		// Created on the thread that calls getPersonInfo, which is the main thread when reached
		// from onCreate, so handleMessage may touch views.
		handlerForPersonInfo = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle dataBundle = msg.getData();
				String result = dataBundle.getString("result");
				personString = result;

				// A null response and a response that fails to parse both end in the same "暂无数据"
				// toast.
				if (personString != null) {
					try {
						initViewWithData(personString);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ProfileActivity.this, "暂无数据", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(ProfileActivity.this, "暂无数据", Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

		// The network call runs here, so the method returns whatever resultOfPersonInfo held at
		// this moment, not the new response.
		new Thread(getInfoRun).start();

		return resultOfPersonInfo;
	}

	// 加载数据
	public void initViewWithData(String str) throws JSONException {

		// Expects {"rows": {...}}; a missing "rows" object throws JSONException to the caller.
		JSONObject wholeObject = new JSONObject(str);
		JSONObject rowsObject = wholeObject.getJSONObject("rows");
		String name, phoneNo;
		JSONObject provinceObject, cityObject;
		name = rowsObject.isNull("realName") ? "" : rowsObject
				.getString("realName");
		phoneNo = rowsObject.isNull("mobile") ? "" : rowsObject
				.getString("mobile");
		// A null or absent province or city becomes an empty object, so its name falls back to "".
		provinceObject = rowsObject.isNull("province") ? new JSONObject() : rowsObject
				.getJSONObject("province");
		cityObject = rowsObject.isNull("city") ? new JSONObject() : rowsObject
				.getJSONObject("city");

		String provinceString, cityString;
		provinceString = provinceObject.isNull("name") ? "" : provinceObject
				.getString("name");
		cityString = cityObject.isNull("name") ? "" : cityObject
				.getString("name");
        if(saveDataToSharePrefernce.getMemberType().equalsIgnoreCase("teacher")){
		    babyOrClassText.setText("班级");
		}else{
		    babyOrClassText.setText("宝宝");
		}
		nameEdit.setText(name);
		phoneNoEdit.setText(phoneNo);

		// Both parts are always joined with a space, so province "Hebei" with no city shows "Hebei
		// " and no data at all shows a single space.
		adressEdit.setText(provinceString + " " + cityString);

		// has() is true even for a JSON null value, and getString then throws, which the handler
		// reports as the no-data toast.
		if (rowsObject.has("iconPhoto")) {
			String headerImgPath = rowsObject.getString("iconPhoto");
			loadImage(headerImgPath, personImage);

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled edits are ignored; each case reads the extra that the matching edit screen
		// puts in its result intent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Header change: takes the new local image path from the result and shows it in the
			// avatar view.
			case 1:
				if (picPath != "") {
					//获取本地路径
					picPath = intent.getStringExtra("picPath");
					//显示本地图片
					loadImage(picPath,personImage);
				}

				break;

			case 2:
				nameEdit.setText(intent.getStringExtra("newName"));
				break;
			// The address request (4) has no case here; the new address is applied in onResume
			// instead.
			case 5:
				phoneNoEdit.setText(intent.getStringExtra("newNoString"));

			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private RelativeLayout updateClassOrBaby;

	/**
	 * toggleSoftInput flips the keyboard's current state instead of forcing it open or closed.
	 */
	private void closeInputWindow() {
		((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE))
				.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	private void openInputwindow() {
		((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE))
				.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// 显示图片
	public void loadImage(String path, ImageView imageView) {

		// Loads the image asynchronously with the shared display options; only failures get
		// feedback.
		ImageLoader.getInstance().displayImage(path, imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						String message = null;
						// Maps the loader's failure type to a short message shown as a toast.
						switch (failReason.getType()) {
						case IO_ERROR:
							message = "Input/Output error";
							break;
						case DECODING_ERROR:
							message = "Image can't be decoded";
							break;
						case NETWORK_DENIED:
							message = "Downloads are denied";
							break;
						case OUT_OF_MEMORY:
							message = "Out Of Memory error";
							break;
						case UNKNOWN:
							message = "Unknown error";
							break;
						}
						Toast.makeText(ProfileActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}
				});
	}

	@Override
	public void onResume() {

		super.onResume();
		// A non-empty Constant.newCityName means a new address is waiting; clearing it afterwards
		// applies it to the screen once, not on every later resume.
		if (Constant.newCityName != "") {
			adressEdit.setText(Constant.newProvinceName + " "
					+ Constant.newCityName);
			Constant.newCityName = "";
		}

	}
	
	 /**
	  * Click handler that closes this screen without starting another one.
	  */
	 public void back(View v){
		    this.finish();
		}

}
