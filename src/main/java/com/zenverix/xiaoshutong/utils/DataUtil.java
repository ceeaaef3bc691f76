/*
 * Caches server response strings in a private SharedPreferences file named by
 * Constant.DATA_FROM_HTTP, one key per kind of data.
 */
package com.zenverix.xiaoshutong.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenverix.xiaoshutong.Constant;

public class DataUtil {
	
	private Context mContext;
	public SharedPreferences sPreferences;
	private SharedPreferences.Editor editor ;
	public DataUtil(Context mContext){
		this.mContext = mContext;
		sPreferences = mContext.getSharedPreferences(Constant.DATA_FROM_HTTP, mContext.MODE_PRIVATE);
		// One editor is reused by every setter; commit writes synchronously before the setter
		// returns.
		editor = sPreferences.edit();
	}
	
	public void setHomePoster(String homePosterString){
		editor.putString("homePoster", homePosterString);
		editor.commit();
	}
	
	public String getHomePoster(){
		// Returns null until setHomePoster has stored a value.
		return sPreferences.getString("homePoster", null);
	}
	
	public void setInformList(String informResultString){
		editor.putString("informList", informResultString);
		editor.commit();
	}
	
	public String getInformList(){
		return sPreferences.getString("informList", null);
	}

}
