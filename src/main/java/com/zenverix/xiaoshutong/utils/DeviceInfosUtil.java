/*
 * Application subclass that registers itself as a static singleton in onCreate and gathers device
 * details from system services. getDeviceInfos is the main path: it refreshes the public fields,
 * then queries the same sources again to build a JSON object nested under memberDeviceInfoBean.
 * Alongside it sit an MD5 hex helper, a Wi-Fi check, a one-shot coarse location request and a
 * random id persisted in SharedPreferences. getUDID reads its preferences through the static
 * s_instance Activity, which must be assigned before the first call.
 */
package com.zenverix.xiaoshutong.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TimeZone;

import org.json.JSONObject;

public class DeviceInfosUtil extends Application{
	/**
	 * The public fields hold the values from the last getDeviceInfos call; jsonObject keeps the
	 * last built result.
	 */
	public JSONObject jsonObject;
	public String simCountryIso;
	public String simNumber;
	/**
	 * Holds 0 for an unrecognised operator code and 1 to 3 for the codes listed in
	 * getSimOperatorInfo.
	 */
	public int simOperatorInfo;
	public String macAddress;
	public String timeZone;
	public String versionNo;
	public String osVersion;
	public String deviceModel;
	public String UUID;
	public String language;
	/**
	 * Assigned outside this class; getUDID dereferences it whenever no id is cached yet.
	 */
	public static Activity s_instance;
	private static DeviceInfosUtil instance;
	public static String urlString;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until the framework has run onCreate.
		instance = this;
	}
	
	public static boolean isWifi(Context mContext) {  
	    ConnectivityManager connectivityManager = (ConnectivityManager) mContext  
	            .getSystemService(Context.CONNECTIVITY_SERVICE);  
	    // With no active network getActiveNetworkInfo yields null, which the check maps to false,
	    // as it does for mobile connections.
	    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();  
	    if (activeNetInfo != null  
	            && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {  
	        return true;  
	    }  
	    return false;  
	}  
	
	public static DeviceInfosUtil getInstance() {
		return instance;
	}
	
	public String getMD5Str(String str) {
      MessageDigest messageDigest = null;
      try {
        messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.reset();
        messageDigest.update(str.getBytes("UTF-8"));
      }catch (NoSuchAlgorithmException e) {
        System.out.println("NoSuchAlgorithmException caught!");
        // A missing MD5 provider ends the whole process rather than returning.
        System.exit(-1);
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      byte[] byteArray = messageDigest.digest();
      StringBuffer md5StrBuff = new StringBuffer();
      for (int i = 0; i < byteArray.length; i++) {
      // Each byte is masked to 0-255 and written as lowercase hex padded to two digits, e.g. 0x0A
      // gives "0a", so the 16-byte digest becomes 32 characters.
      if (Integer.toHexString( 0xFF & byteArray[i]).length() == 1)
      md5StrBuff.append("0").append( Integer.toHexString( 0xFF & byteArray[i]));
      else
      md5StrBuff.append(Integer.toHexString( 0xFF & byteArray[i]));
      }
      return md5StrBuff.toString();
    }
    
	public JSONObject getDeviceInfos() {
		//SIM卡国家代码
		simCountryIso = getCountryISO();
		//sim卡序列号
		simNumber = getSimSerialNumber();
		//运营商
		simOperatorInfo = getSimOperatorInfo();
		//设备mac地址
		macAddress = getMacAddress();
		//时区信息
		timeZone = getTimeZone();
		//android操作系统版本
		osVersion = getOSversion();
		//设备型号
		deviceModel = getProductModel();
		//uuid
		UUID = getUDID();
		//语言
		language = getLanguage();
		try {
			//C端应用版本号
			versionNo = getAppVersionName();
			jsonObject = new JSONObject();
			JSONObject deviceInfoData = new JSONObject();
			// Each value is fetched again instead of reusing the fields just set, so every system
			// service is queried twice per call.
			deviceInfoData.put("isoCountryCode", getCountryISO());
			deviceInfoData.put("macAddress", getMacAddress());
			deviceInfoData.put("timezone", getTimeZone());
			deviceInfoData.put("osVersion", getOSversion());
			deviceInfoData.put("appver", versionNo);
			deviceInfoData.put("deviceName", getProductModel());
			deviceInfoData.put("userName", "demo_user");
			deviceInfoData.put("uuid", getUDID());
			deviceInfoData.put("deviceModel", getProductModel());
			// The operator code is sent as its integer in string form, e.g. "1", or "0" when
			// unrecognised.
			deviceInfoData.put("carrierName", getSimOperatorInfo()+"");
			deviceInfoData.put("localLanguage", getLanguage());
			jsonObject.put("memberDeviceInfoBean", deviceInfoData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}
    
    /**
     * 获取SIM卡国家代码
     * @return
     */
    public String getCountryISO(){
    	//国家ISO代码
    	TelephonyManager telManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    	//获取SIM卡的国家代码
    	return telManager.getSimCountryIso();
    }
    
    /**
     * sim卡序列号
     * @return
     */
    public String getSimSerialNumber(){
    	TelephonyManager telManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    	return telManager.getSimSerialNumber();
    }
    
    /**
     * 获取运营商
     * @return
     */
    public int getSimOperatorInfo(){
    	int result = 0;
    	TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    	// getSimOperator gives the SIM's MCC+MNC string; codes outside the four listed leave the
    	// result 0.
    	String simOperator = telephonyManager.getSimOperator();
    	if(simOperator!=null){
    		if(simOperator.equals("46000")||simOperator.equals("46002")){
    			result = 1;
    		}else if (simOperator.equals("46001")) {  
                result = 2;  
            } else if (simOperator.equals("46003")) {  
               result = 3;  
            } 
	    }
		return result;
    }
    
    /**
     * 获取手机Mac Address
     * @return
     */
    private String getMacAddress(){
    	// The address comes from the current Wi-Fi connection info rather than from a network
    	// interface.
    	WifiManager wifi=(WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info=wifi.getConnectionInfo();
        return info.getMacAddress();
    }
    
    /**
     * 获取设备当前时区
     * @return
     */
    public String getTimeZone(){
    	TimeZone tz = TimeZone.getDefault();   
    	// Returns a labelled string combining the short standard-time name and the zone ID, not a
    	// bare ID, and also prints it.
    	String timezoneString = "TimeZone   " + tz.getDisplayName(false, TimeZone.SHORT) + " Timezon id :: " +tz.getID();  
    	System.out.println(timezoneString);
		return timezoneString;
    }
    
    /**
     * 获取C端版本号
     * @return
     * @throws Exception
     */
	private String getAppVersionName() throws Exception{
    	PackageManager packageManager = getPackageManager();
		// Flag 0 requests no extra package data; a lookup failure throws NameNotFoundException,
		// which getDeviceInfos catches.
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		return packInfo.versionName;
    }
    
	/**
	 * 获取设备型号
	 * @return
	 */
	public String getProductModel(){
		return Build.MODEL;
	}
	
	/**
	 * 获取安卓操作系统版本号
	 * @return
	 */
	public String getOSversion(){
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * 获取GPS位置信息
	 */
	public void getLocation(){
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// The listener removes itself on the first fix, so each request yields at most one
		// location callback.
		LocationListener myGPSListener = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				
			}
			@Override
			public void onProviderEnabled(String provider) {
				
			}
			@Override
			public void onProviderDisabled(String provider) {
				
			}
			@Override
			public void onLocationChanged(Location location) {
				// 更新当前的location
		        double latitude = location.getLatitude();
		        double longitude = location.getLongitude();
				// 收到位置後停止接收更新
				locationManager.removeUpdates(this);
			}
			
		};
		// 設定查詢條件
		Criteria criteria = new Criteria();
		//查詢精度：粗略
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		//是否查詢海拔：否
		criteria.setAltitudeRequired(false);
		//是否允許付費：是
		criteria.setCostAllowed(true);
		//電量要求：低
		criteria.setPowerRequirement(Criteria.POWER_LOW); 
		// Passing true restricts the pick to enabled providers; with none enabled this returns
		// null and no updates are asked for.
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider == null) {
			return;
		}
		// 設定每5000毫秒更新一次, 收到位置後在onLocationChanged中停止
		locationManager.requestLocationUpdates(provider, 5000, 0, myGPSListener);
	}
	
	/**
	 * Static cache shared by every instance, so the preferences file is read at most once per
	 * process.
	 */
	protected static String uuid;
	protected static final String PREFS_FILE = "gank_device_id.xml";
	protected static final String PREFS_DEVICE_ID = "gank_device_id";
	public String getUDID(){
	    if (uuid == null) {
	        // Double-checked locking on the class keeps two first callers from generating
	        // different ids.
	        synchronized (DeviceInfosUtil.class) {
	            if (uuid == null) {
	            	final SharedPreferences prefs = s_instance.getSharedPreferences(
	                        PREFS_FILE, Context.MODE_PRIVATE);
	                final String id = prefs.getString(PREFS_DEVICE_ID, null);

	                // A stored id fills uuid; otherwise a new one is made and stored under the key.
	                if (id != null) {
	                    // Use the ids previously computed and stored in the
	                    // prefs file
	                    uuid = id;

	                } else {
	                	// 首次使用时生成并保存
	                	uuid = java.util.UUID.randomUUID().toString();
	                	// commit writes synchronously, so the id survives a restart and later
	                	// processes read it back instead of creating a new one.
	                	prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();
	                }
	            }
	        }
	    }
	    return uuid;
	}
	
	public String getLanguage(){
		// Despite the method name, the value is the configured locale's country code such as CN,
		// not a language code.
		String countryStr = getResources().getConfiguration().locale.getCountry();
		if(countryStr.equals("CN")){
			countryStr = "CN";
		}
		return countryStr;
	}
	
}
