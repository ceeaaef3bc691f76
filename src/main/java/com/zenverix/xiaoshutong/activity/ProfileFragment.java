/*
 * Shows the signed-in member's profile screen. On activity creation it reads the member id and
 * type from a SharedPreferences wrapper, tints the header for teachers and sets up the shared
 * ImageLoader. It then binds the rows and fetches profile JSON on a worker thread; a main-thread
 * Handler parses the reply and fills the name, phone, address, class/baby label and portrait. Each
 * row opens an editing activity for a result: returned names, phones and portraits update the
 * views directly, while onResume refetches after a portrait change and applies an address left in
 * static Constant fields.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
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
 * 个人资料页面
 * 
 */
public class ProfileFragment extends Fragment {
	public Intent intent;
	private ImageView backImage;// 返回按钮
	private RelativeLayout headImg_relative;// 头像
	private RelativeLayout name_relative;// 姓名
	private RelativeLayout updateClassOrBaby;// 更换班级或者宝宝
	private RelativeLayout address_relative;// 地址
	private RelativeLayout phoneNo_relative;// 手机号码

	private TextView nameEdit;// 名字
	private TextView adressEdit;// 地址
	private TextView phoneNoEdit;// 手机号码
	private TextView babyOrClassText;// 修改班级帐号或者宝宝修改帐号
	public String picPath;// 图片路径
	public int requestForChangeHeader = 1;// 更换头像
	public int requestForChangeName = 2;// 更换姓名
	/**
	 * Left at 0, as are requestForChangeClass and requestForChangePwd, so the baby and class
	 * editors both return with request code 0, which onActivityResult does not handle.
	 */
	public int requestForChangeBaby;// 更换宝宝
	public int requestForChangeClass;// 更换班级
	public int requestForChangeAddress = 4;// 更换地址
	public int requestForChangePhoneNo = 5;// 更换手机号码
	public int requestForChangePwd;// 修改密码
	public String resultOfPersonInfo;// 个人信息
	public DisplayImageOptions options;
	private SaveDataToSharePrefernce saveDataToSharePrefernce;// 个人信息存储类
	public String personInfoUrl;// 获取个人信息接口url
	public JSONObject dataForGetPersonInfo;// 获取个人信息
	public Handler handlerForPersonInfo;// 获取个人信息handler
	public String resultString;
	public Runnable getInfoRun;
	public SharedPreferences sPreferences;
	private String memberType = "";
	private RelativeLayout headerLayout;
	private TextView profileTxt;
	private String babyString, personString;
	// 个人信息fragment
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_person_data, container, false);
	};

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A restored state flagged "isConflict" skips all setup, so no views are bound and no
		// request is made.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false))
			return;
		saveDataToSharePrefernce = new SaveDataToSharePrefernce(getActivity());
		headerLayout = (RelativeLayout) getView().findViewById(
				R.id.person_data_navigation);
		memberType = saveDataToSharePrefernce.getMemberType();
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		backImage = (ImageView) getView().findViewById(R.id.icon_back);// 返回按钮
		backImage.setOnClickListener(backClick);
		// Found here, before initView, because the fetch started there ends in loadImage(...,
		// personImage).
		personImage = (ImageView) getView().findViewById(R.id.person_img); // 头像

		// Must run before initView, since the fetched data calls loadImage, which needs options
		// and an initialised ImageLoader.
		initImageLoader();
		initView();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {

		// Looked up through the host activity's view hierarchy, not getView(); by
		// onActivityCreated this fragment's inflated layout is attached there, so these ids
		// resolve.
		headImg_relative = (RelativeLayout) getActivity().findViewById(
				R.id.headImg_relative);
		name_relative = (RelativeLayout) getActivity().findViewById(
				R.id.name_relative);
		updateClassOrBaby = (RelativeLayout) getActivity().findViewById(
				R.id.updateClassOrBaby);
		address_relative = (RelativeLayout) getActivity().findViewById(
				R.id.address_relative);
		phoneNo_relative = (RelativeLayout) getActivity().findViewById(
				R.id.phoneNo_relative);
		nameEdit = (TextView) getActivity().findViewById(R.id.nameEdit);
		adressEdit = (TextView) getActivity().findViewById(R.id.adressEdit);
		phoneNoEdit = (TextView) getActivity().findViewById(R.id.phoneNoEdit);
		babyOrClassText = (TextView) getActivity().findViewById(
				R.id.babyOrClassText);
		headImg_relative.setOnClickListener(changeHeadImg);
		name_relative.setOnClickListener(changeName);
		updateClassOrBaby.setOnClickListener(changeClassOrBaby);
		address_relative.setOnClickListener(changeAddress);
		phoneNo_relative.setOnClickListener(changePhone);
		try {
			// The returned string is whatever resultOfPersonInfo held when the thread started
			// (null on the first call); the real data arrives later through the handler.
			String string = getPersonInfo();// 获取个人资料信息
			System.out.println("initView==>string" + string);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取个人资料信息
	 * 
	 * @return
	 * @throws JSONException
	 */
	public String getPersonInfo() throws JSONException {
		// Example: member id 42 of type teacher gives PERSON_INFO_URL followed by "42/teacher".
		personInfoUrl = Constant.PERSON_INFO_URL
				+ saveDataToSharePrefernce.getMemberId() + "/"
				+ saveDataToSharePrefernce.getMemberType();
		getInfoRun = new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread; the reply, possibly null, travels to the handler
				// under the Bundle key "result".
				resultOfPersonInfo = new HttpUitls().getHttp(personInfoUrl,
						null);
				Bundle data = new Bundle();
				Message msgMessage = new Message();
				data.putString("result", resultOfPersonInfo);
				msgMessage.setData(data);
				handlerForPersonInfo.sendMessage(msgMessage);
			}
		};
		// The no-argument Handler binds to the calling thread's Looper, the main thread here, so
		// handleMessage may update views.
		handlerForPersonInfo = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle dataBundle = msg.getData();
				personString = dataBundle.getString("result");
				if (personString != null) {
					try {
						initViewWithData(personString);// 根据系统中的数据来更新界面
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (getActivity() != null) {// 已离开页面时不再提示
					Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT)
							.show();
				}
			};
		};
		// Started only after handlerForPersonInfo is assigned, because run() dereferences it.
		new Thread(getInfoRun).start();
		return resultOfPersonInfo;
	}

	/**
	 * 根据系统中的数据来更新界面
	 * 
	 * @param string
	 *            数据源
	 * @throws JSONException
	 */
	public void initViewWithData(String string) throws JSONException {
		JSONObject object = new JSONObject(string);
		// "rows" is required; if it is missing, getJSONObject throws a JSONException, which the
		// handler catches and prints, leaving the views unchanged.
		JSONObject rowsObject = object.getJSONObject("rows");
		// 姓名 电话 城市 省份 头像 班级/宝宝
		String realName = "", mobile = "", province = "", city = "", headerImgPath = "";
		JSONObject provinceObject, cityObject;
		realName = rowsObject.isNull("realName") ? ""
				: rowsObject.getString("realName");// 姓名
		mobile = rowsObject.isNull("mobile") ? "" : rowsObject
				.getString("mobile");// 手机号码
		// A missing or JSON null province or city becomes an empty object, so the name lookup
		// below yields "". Example: province {"name":"Guangdong"} with no city shows "Guangdong "
		// with a trailing space.
		provinceObject = rowsObject.isNull("province") ? new JSONObject() : rowsObject
				.getJSONObject("province");// 省份
		cityObject = rowsObject.isNull("city") ? new JSONObject() : rowsObject
				.getJSONObject("city");// 城市
		province = provinceObject.isNull("name") ? "" : provinceObject
				.getString("name");// 获取省份
		city = cityObject.isNull("name") ? "" : cityObject.getString("name");// 获取城市
		// This label text later decides which editor changeClassOrBaby opens.
		if (saveDataToSharePrefernce.getMemberType()
				.equalsIgnoreCase("teacher")) {
			babyOrClassText.setText("班级");
		} else {
			babyOrClassText.setText("宝宝");
		}
		nameEdit.setText(realName);
		phoneNoEdit.setText(mobile);
		adressEdit.setText(province + " " + city);

		// A missing or JSON null icon keeps the default portrait.
		if (!rowsObject.isNull("iconPhoto")) {
			headerImgPath = rowsObject.getString("iconPhoto");
			loadImage(headerImgPath, personImage);
		}
	}

	/** 更换头像 */
	int tagForChangeHeadImg = 0;
	private ImageView personImage;// 个人头像

	private View.OnClickListener changeHeadImg = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			tagForChangeHeadImg = 1;
			intent = new Intent(getActivity(), ChangeHeaderImgActivity.class)
					.putExtra("type", "person");
			// Started through the activity, not the fragment, so the result reaches the host
			// activity's onActivityResult instead of being routed here by the support library; the
			// onResume refetch picks up the new portrait.
			getActivity().startActivityForResult(intent, requestForChangeHeader);
		}
	};

	/** 更换姓名 */
	private View.OnClickListener changeName = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			intent = new Intent(getActivity(), ChangeNameActivity.class);
			intent.putExtra("changeType", "personal");
			// Started through the fragment, so the result comes back to this fragment's
			// onActivityResult with code 2.
			startActivityForResult(intent, requestForChangeName);
		}
	};
	/** 更换班级和宝宝帐号 */
	private View.OnClickListener changeClassOrBaby = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Compares the shown label, so until the profile data arrives the choice depends on
			// the layout's initial text.
			if (babyOrClassText.getText().toString().equalsIgnoreCase("宝宝")) {
				intent = new Intent(getActivity(), BabyActivity.class);
				intent.putExtra("babyInfo", babyString);
				startActivityForResult(intent, requestForChangeBaby);
			} else {
				intent = new Intent(getActivity(), ChangeClassActivity.class);
				startActivityForResult(intent, requestForChangeClass);
			}

		}
	};
	/** 更换地址 */
	private View.OnClickListener changeAddress = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			intent = new Intent(getActivity(), ChangeAddress.class);
			// The new address is not read from the result; onResume copies it from
			// Constant.newProvinceName and Constant.newCityName.
			startActivityForResult(intent, requestForChangeAddress);
		}
	};
	/** 更换手机号码 */
	private View.OnClickListener changePhone = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			intent = new Intent(getActivity(), ChangePhoneNo.class);
			startActivityForResult(intent, requestForChangePhoneNo);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. The case labels are literals matching
		// requestForChangeHeader (1), requestForChangeName (2) and requestForChangePhoneNo (5).
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:// 返回更换头像
				picPath = data.getStringExtra("picPath");
				loadImage(picPath, personImage);
				break;

			case 2:// 返回昵称
				nameEdit.setText(data.getStringExtra("newName"));
				break;
			case 5:// 返回电话号码
				phoneNoEdit.setText(data.getStringExtra("newNoString"));
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressWarnings("unused")
	private void closeInputWindow() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state rather than forcing it hidden.
		imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
	}

	@SuppressWarnings("unused")
	private void openInputwindow() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);// 弹出软键盘
		imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
	}

	private View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// getActivity() still returns the finishing activity, so MainActivity can be started
			// after finish().
			getActivity().finish();
			Intent intent = new Intent();
			intent.setClass(getActivity(), MainActivity.class);
			startActivityForResult(intent, 0);
		}
	};
	/**
	 * 初始化imageLoader
	 */
	public void initImageLoader() {
		// Configures the process-wide ImageLoader singleton, which loadImage uses through
		// getInstance().
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(getActivity());
		ImageLoader.getInstance().init(config);
		// An empty URI shows head_portrait, and a failed load shows the food drawable. RGB_565
		// uses 2 bytes per pixel instead of 4 for ARGB_8888, and images fade in over 500 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.head_portrait)
				.showImageOnFail(R.drawable.food)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(500)).build();
	}

	/**
	 * @param url
	 *            图片url
	 * @param imageView
	 */
	public void loadImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Every FailReason type listed maps to a message; any other type would
						// leave it null.
						String message = null;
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
						Toast.makeText(getActivity(), message,
								Toast.LENGTH_SHORT).show();
					};

					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					};
				});
	};

	@Override
	public void onResume() {
		super.onResume();
		// 更换头像之后 重新获取接口 更新数据
		if (tagForChangeHeadImg == 1) {
			try {
				String string = getPersonInfo();// 获取个人资料信息
				System.out.println("initView==>string" + string);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tagForChangeHeadImg = 0;
		}
		// Constant.newCityName is a static hand-off; resetting it after copying applies each new
		// address only once.
		if (Constant.newCityName != "") {// 判断是否修改了地址信息 有的话重新加载该界面
			adressEdit.setText(Constant.newProvinceName + " "
					+ Constant.newCityName);
			Constant.newCityName = ""; //重置地址
		}
	}
}
