/*
 * Stores a server login response and a device-info record in two private SharedPreferences files,
 * and reads them back through getters that return "noValue" or null when a key is absent. Both
 * constructors open the same two files and keep one Editor for each, so every save method writes
 * through those editors and commits at once. savaLoginResultToSP parses the login JSON and stores
 * selected fields. saveDeviceInfos collects telephony, Wi-Fi, time zone, build and package data
 * through getDeviceInfos and stores it as one JSON string. Other helpers set up the shared
 * ImageLoader, hash strings with MD5, request a single location fix and keep a random per-install
 * UUID.
 */
package com.zenverix.xiaoshutong.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.activity.LoginActivity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SharePreference数据保存
 */
public class SaveDataToSharePrefernce {
	/**
	 * Key and file name for a third preferences file that holds only the install UUID from
	 * getUDID; renaming either makes existing installs generate and store a new UUID.
	 */
	protected static final String PREFS_DEVICE_ID = "gank_device_id";
	protected static final String PREFS_FILE = "gank_device_id.xml";

	/**
	 * Login file: every getter except getDeviceInfoString reads it, and clearLoginSharePreference
	 * empties it.
	 */
	public SharedPreferences sPreferences;
	/**
	 * Device file: the code here writes only the "deviceInfos" key to it.
	 */
	public SharedPreferences deviceInfoPreferences;

	private Context context;
	/**
	 * Created once in the constructor and reused by every save method; each save commits
	 * immediately, so no puts stay pending between calls.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences.Editor deviceInfoEditor;
	private String resultString;// 登录结果字符串

	public final String LOGIN_USERNAME = "loginUserName"; // 登录用户名
	public final String LOGIN_MD5PWD = "loginMd5Pwd"; // 登录密码(MD5加密后)

	public String deviceToken;
	public String language;

	/**
	 * Filled only as a side effect of getDeviceInfos; until that runs they hold null, and
	 * simOperatorInfo holds 0.
	 */
	public String simCountryIso, simNumber, macAddress, timeZone, osVersion; // 国家ISO码,SIM卡序列号(ICCID)，mac地址，时区,系统版本
	public String deviceModel, UUID, versionNo; // 手机设备型号,UUID(Android)，应用版本号
	public int simOperatorInfo; // 运营商的id（0，未知，1，移动，2，联通，3，电信）

	/**
	 * Set by initImgLoaderOptions and passed to ImageLoader by loadImg, so the placeholder,
	 * caching and fade settings apply only after that method has run.
	 */
	public DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类
	/**
	 * Assigned as a side effect of savaLoginResultToSP.
	 */
	public JSONArray studentInfos;
	public Set<String> studentNo;

	private JSONObject deviceInfoData;// 设备
	private JSONObject jsonObject;

	private String currentUsername; // 用户名
	private String md5Pwd; // md5加密后

	public Set<String> dictClassId;
	public Set<String> cardNumber;
	public Set<String> studentName;
	public Set<String> className;
	/**
	 * Cache for getUDID; null until its first call on this instance.
	 */
	public String uuid; // 软件的uuid

	public SaveDataToSharePrefernce(Context context, String resultString) {
		this.context = context;
		this.resultString = resultString;

		// Both files are opened with MODE_PRIVATE, so only this app can read them.
		sPreferences = context.getSharedPreferences(Constant.LOGIN_RESULT_SHAREPREFERENCE,
				Context.MODE_PRIVATE);
		deviceInfoPreferences = context.getSharedPreferences(Constant.DEVICEINFO_SHAREPREFERENCE,
				Context.MODE_PRIVATE);

		editor = sPreferences.edit();
		deviceInfoEditor = deviceInfoPreferences.edit();
	}

	public SaveDataToSharePrefernce(Context context) {
		this.context = context;

		sPreferences = context.getSharedPreferences(Constant.LOGIN_RESULT_SHAREPREFERENCE,
				Context.MODE_PRIVATE);
		deviceInfoPreferences = context.getSharedPreferences(Constant.DEVICEINFO_SHAREPREFERENCE,
				Context.MODE_PRIVATE);

		editor = sPreferences.edit();
		deviceInfoEditor = deviceInfoPreferences.edit();
	}

	public void setData(String resultString) {
		this.resultString = resultString;
	}

	/**
	 * Like the other String getters, this returns the literal "noValue" when the key was never
	 * written or has been cleared, so callers must compare against that string, not null.
	 */
	public String getMemberId() {
		return sPreferences.getString("memberId", "noValue");
	}

	public String getMemberType() {
		return sPreferences.getString("memberType", "noValue");
	}

	public String getRealName() {
		return sPreferences.getString("realName", "noValue");
	}

	public String getSchoolName() {
		return sPreferences.getString("schoolName", "noValue");
	}

	public String getDictSchoolId() {
		return sPreferences.getString("dictSchoolId", "noValue");
	}

	public String getAvatar() {
		return sPreferences.getString("iconPhoto", "noValue");
	}

	public String getStudentInfos() {
		return sPreferences.getString("studentInfos", "noValue");
	}

	public String getDeviceInfoString() {
		return deviceInfoPreferences.getString("deviceInfos", "noValue");
	}

	public void clearLoginSharePreference() {
		// Wipes the whole login file, including the saved username and MD5 password, because they
		// share it; the device-info file and the install UUID are kept.
		editor.clear().commit();
	}

	public String getLoginUserName() {
		return sPreferences.getString(LOGIN_USERNAME, "noValue");
	}

	/**
	 * 读取MD5加密后的密码
	 * 
	 * @return
	 */
	public String getLoginPwd() {
		return sPreferences.getString(LOGIN_MD5PWD, "noValue");
	}

	@SuppressLint("NewApi")
	public Set<String> getDictClassID() {
		// The set getters return null when the key is absent. Under the SharedPreferences contract
		// the returned set must not be modified.
		return sPreferences.getStringSet("dictClassId", null);

	}

	@SuppressLint("NewApi")
	public Set<String> getCardNo() {
		return sPreferences.getStringSet("cardNumber", null);
	}

	@SuppressLint("NewApi")
	public Set<String> getStudentName() {
		return sPreferences.getStringSet("studentName", null);
	}

	@SuppressLint("NewApi")
	public Set<String> getStudentNo() {
		return sPreferences.getStringSet("studentNo", null);
	}

	@SuppressLint("NewApi")
	public Set<String> getClassName() {
		return sPreferences.getStringSet("className", null);
	}

	/**
	 * 保存登录的用户名
	 */
	public void saveLoginUserName(String userName) {
		// commit writes synchronously and returns only after the write finishes, so a
		// getLoginUserName call right afterwards sees the new value.
		editor.putString(LOGIN_USERNAME, userName);
		editor.commit();
	}

	/**
	 * 保存MD5加密后的密码
	 */
	public void saveLoginMd5Pwd(String md5Pwd) {
		editor.putString(LOGIN_MD5PWD, md5Pwd);
		editor.commit();
	}

	/**
	 * 保存登录结果
	 */
	@SuppressLint("NewApi")
	public void savaLoginResultToSP(String resultString) throws JSONException {

		// getString, getJSONObject and getJSONArray throw JSONException when a key is missing. A
		// response without any of these fields therefore aborts before anything is put or
		// committed. Only iconPhoto may be missing or JSON null; in that case it is stored as an
		// empty string.
		JSONObject jsonObject = new JSONObject(resultString);
		String resultCode = jsonObject.getString("resultCode");// 状态值
		String resultMessage = jsonObject.getString("resultMessage");// 登陆结果说明
		JSONObject rows = jsonObject.getJSONObject("rows");// 登陆成功users信息
		String realName = rows.getString("realName");// 真实姓名
		String schoolName = rows.getString("schoolName");// 学校名
		String dictSchoolId = rows.getString("dictSchoolId");// 学校名对应id
		String memberId = rows.getString("memberId");// 成员id
		String memberType = rows.getString("memberType");// 用户类型
		String iconPhoto = rows.isNull("iconPhoto") ? "" : rows
				.getString("iconPhoto");// 用户头像地址
		studentInfos = rows.getJSONArray("studentInfos");

		// The raw response is kept under "loginResult" next to the extracted fields. studentInfos
		// is stored as JSON text, which getStudentInfos returns for callers to parse again.
		editor.putString("loginResult", resultString);
		editor.putString("resultCode", resultCode);
		editor.putString("resultMessage", resultMessage);
		editor.putString("dictSchoolId", dictSchoolId);
		editor.putString("schoolName", schoolName);
		editor.putString("realName", realName);
		editor.putString("memberId", memberId);
		editor.putString("memberType", memberType);
		editor.putString("iconPhoto", iconPhoto);
		editor.putString("studentInfos", studentInfos.toString());

		editor.commit();
	}

	/**
	 * 初始化imageLoader的图片操作类
	 */
	public DisplayImageOptions initImgLoaderOptions() {

		// Initialises the process-wide ImageLoader singleton with the default configuration for
		// this context.
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(context);
		ImageLoader.getInstance().init(configuration);
		// Empty or failed URIs fall back to default_avatar, and downloads are cached on disk.
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, and loaded images fade in
		// over 500 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_avatar)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_avatar)// 设置图片加载/解码过程中错误时候显示的图片
				.resetViewBeforeLoading(true)// 设置图片在加载前是否重置、复位
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new FadeInBitmapDisplayer(500))// 是否图片加载好后渐入的动画时间
				.build(); // 构建完成

		return options;
	}

	/**
	 * 加载网络图片
	 * 
	 * @param urlString
	 * @param imageView
	 *            图片视图
	 */
	public void loadImg(String urlString, ImageView imageView) {
		// 加载图片
		ImageLoader.getInstance().displayImage(urlString, imageView, options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Every failure type reaches default and returns, so a failed load just
						// shows the showImageOnFail drawable from options.
						switch (failReason.getType()) {
						default:
							return;
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}
				});
	}

	/**
	 * 保存设备信息
	 */
	public void saveDeviceInfos() {
		// Runs the full device probe on every call and overwrites the single "deviceInfos" entry
		// with the new JSON text.
		deviceInfoEditor.putString("deviceInfos", getDeviceInfos().toString());
		deviceInfoEditor.commit();
	}

	/**
	 * 对字符串的MD5编码
	 */
	public String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		try {
			// reset clears any earlier state, so the digest covers only the UTF-8 bytes of str.
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			// Ends the whole process if the platform has no MD5 implementation.
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			// Builds 32 lowercase hex characters from the 16 digest bytes, masking each byte with
			// 0xFF so it reads as 0–255. For example, byte 0x0A gives "a", which has length 1 and
			// is padded to "0a"; byte -1 becomes 255 and gives "ff".
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}

		return md5StrBuff.toString();
	}

	/**
	 * 获得获得设备的信息
	 * 
	 * @return
	 */
	public JSONObject getDeviceInfos() {

		// The public fields are filled first, but the JSON below calls the same probes again
		// instead of reading them; versionNo is the only field it reuses.
		simCountryIso = getCountryISO();
		simNumber = getSimSerialNumber();
		simOperatorInfo = getSimOperatorInfo();
		macAddress = getMacAddress();
		timeZone = getTimeZone();
		osVersion = getOSversion();
		deviceModel = getProductModel();
		UUID = getUDID();

		// getAppVersionName declares Exception, so this try also covers the JSON puts. If it
		// throws, deviceInfoData keeps whatever an earlier call left, or null on the first call.
		try {
			versionNo = getAppVersionName();

			jsonObject = new JSONObject();
			deviceInfoData = new JSONObject();
			deviceInfoData.put("isoCountryCode", getCountryISO());
			deviceInfoData.put("macAddress", getMacAddress());
			deviceInfoData.put("timezone", getTimeZone());
			deviceInfoData.put("osVersion", getOSversion());
			deviceInfoData.put("appver", versionNo);
			deviceInfoData.put("deviceName", getProductModel());
			deviceInfoData.put("deviceOs", "android");
			deviceInfoData.put("userName", "testuser1");
			deviceInfoData.put("uuid", getUDID());
			deviceInfoData.put("deviceModel", getProductModel());
			// Holds the numeric id from getSimOperatorInfo as text, for example "2", not an
			// operator name.
			deviceInfoData.put("carrierName",
					String.valueOf(getSimOperatorInfo()));

			// The wrapper object is kept only in a field; the method returns the inner
			// deviceInfoData.
			jsonObject.put("memberDeviceInfoBean", deviceInfoData);

		} catch (Exception e) {

			e.printStackTrace();
		}

		return deviceInfoData;
	}

	/**
	 * 获得用户手机区域的ISO 3166-1
	 */
	public String getCountryISO() {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getSimCountryIso(); // 获取手机的ISO（如中国为cn）
	}

	/**
	 * 获得手机SIM卡的ICCID(相当于流水号,国际唯一的)
	 * 
	 * @return
	 */
	public String getSimSerialNumber() {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getSimSerialNumber();
	}

	/**
	 * 获得运营商的ID(0,未知，1,中国移动,2，中国联通,3，中国电信)
	 * 
	 * @return
	 */
	public int getSimOperatorInfo() {
		int simOperatorId = 0;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getSimOperator gives the SIM's MCC+MNC digits. Only the four codes below are matched
		// exactly; any other code, an empty string or null leaves the id at 0.
		String operatorString = telephonyManager.getSimOperator();
		if (operatorString != null) {
			if (operatorString.equals("46000") || operatorString.equals("46002")) {
				simOperatorId = 1;// 中国移动
			} else if (operatorString.equals("46001")) {
				simOperatorId = 2;// 中国联通
			} else if (operatorString.equals("46003")) {
				simOperatorId = 3;// 中国电信
			}
		}
		return simOperatorId;
	}

	/**
	 * 获得Mac地址
	 * 
	 * @return
	 */
	private String getMacAddress() {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}

	/**
	 * 获得系统的时区
	 * 
	 * @return
	 */
	public String getTimeZone() {
		String timeZone;
		TimeZone tz = TimeZone.getDefault();
		// Produces a labelled string, not a bare zone id: the fixed text, the short standard-time
		// display name and TimeZone.getID(). The whole string, spacing included, goes into the
		// device JSON.
		timeZone = "TimeZone   " + tz.getDisplayName(false, TimeZone.SHORT)
				+ " Timezon id :: " + tz.getID();
		System.out.println(timeZone);

		return timeZone;
	}

	/**
	 * 获得应用的版本号
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getAppVersionName() throws Exception {
		PackageManager packageManager = context.getPackageManager();
		// Flags 0 request only the basic PackageInfo; versionName comes from the app's own
		// manifest.
		PackageInfo packInfo = packageManager.getPackageInfo(
				context.getPackageName(), 0);
		return packInfo.versionName;
	}

	/**
	 * 获得手机的型号
	 * 
	 * @return
	 */
	public String getProductModel() {
		return Build.MODEL;
	}

	/**
	 * 获得系统版本号
	 * 
	 * @return
	 */
	public String getOSversion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取用户的地理位置
	 */
	public void getLocation() {
		// The listener is local to this call, and the coordinates it reads are not passed anywhere
		// else.
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		LocationListener myGPSListener = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onLocationChanged(Location location) {
				location.getLatitude();// 获取纬度
				location.getLongitude();// 获取经度
				// 收到位置后停止
				locationManager.removeUpdates(this);
			}
		};

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE); // 精度(粗略)
		criteria.setAltitudeRequired(false); // 不需要高度
		criteria.setCostAllowed(true); // 允许花费[setCostAllowed(false)比较省电
		criteria.setPowerRequirement(Criteria.POWER_LOW); // 电量需求(低)
		// enabledOnly is true, so only providers that are switched on are considered; null means
		// none match. Updates are then requested at most every 5000 ms with no minimum distance.
		String strProvider = locationManager.getBestProvider(criteria, true);
		// 没有可用的位置提供者时不启动
		if (strProvider == null) {
			return;
		}
		// 启动, 收到位置后在onLocationChanged中停止
		locationManager.requestLocationUpdates(strProvider, 5000, 0,
				myGPSListener);
	}

	/**
	 * 获取应用的UUID(唯一of 软件)
	 */
	public String getUDID() {
		// Double-checked lazy load: the outer check avoids locking once the value is cached, and
		// the lock on LoginActivity.class stops two threads from generating and writing different
		// IDs. The inner check rereads the field after the lock is taken.
		if (uuid == null) {
			synchronized (LoginActivity.class) {
				if (uuid == null) {
					final SharedPreferences prefs = context
							.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
					final String id = prefs.getString(PREFS_DEVICE_ID, null);

					if (id != null) {
						// Use the ids previously computed and stored in the
						// prefs file
						uuid = id;

					} else {
						// 首次使用时生成并保存
						uuid = java.util.UUID.randomUUID().toString();
						// A random 36-character UUID is persisted, so later instances and app
						// restarts return the same value until the app's data is cleared.
						prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();
					}
				}
			}
		}
		return uuid;
	}

}
