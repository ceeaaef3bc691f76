/*
 * Turns a JSON array of teacher records into User objects and hands them to the application
 * singleton as a map keyed by realName. Both teacher setters read the array from the two-argument
 * constructor and build the same map; setTeacherObject also keeps its map in the userlist field.
 */
package com.zenverix.xiaoshutong.utils;

import com.zenverix.xiaoshutong.LauncherApplication;
import com.zenverix.xiaoshutong.domain.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* @Description:存储联系人列表
*
*/
public class ContactList {
	
	private JSONArray jsonArray;
	private Map<String, User> userlist;
	private User user;
	
	/**
	 * The array is read only when a setter runs, so it must be non-null by then.
	 */
	public ContactList(JSONArray jsonArray,User user) {
		this.jsonArray = jsonArray;
		this.user = user;
	}
	public ContactList() {
	}
	
	/**
	 * Keys by realName, as setTeacherObject does, so the published map holds every teacher.
	 */
	public void setTeacherNamesList() throws JSONException{
		//老师列表
		Map<String, User> userlist = new HashMap<String, User>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// getJSONObject and getString throw JSONException on a non-object element or a missing
			// key, before anything is published.
			JSONObject teacherObject = jsonArray.getJSONObject(i);
			User teacherUser = new User();
			teacherUser.setAvatar(teacherObject.getString("iconPhoto"));
			teacherUser.setUsername(teacherObject.getString("realName"));
			teacherUser.setMoblie(teacherObject.getString("moblie"));
			// Records sharing a realName collapse to one entry, the later one winning.
			userlist.put(teacherObject.getString("realName"), teacherUser);
		}
		LauncherApplication.getInstance().setContactList(userlist);
	}
	
	public List<String> getTeacherNamesList() {
		//老师列表
		return null;
	}
	
	public void setTeacherObject() throws JSONException{
		//老师列表对象
		userlist = new HashMap<String, User>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject teacherObject = jsonArray.getJSONObject(i);
			User teacherUser = new User();
			teacherUser.setAvatar(teacherObject.getString("iconPhoto"));
			teacherUser.setUsername(teacherObject.getString("realName"));
			teacherUser.setMoblie(teacherObject.getString("moblie"));
			userlist.put(teacherObject.getString("realName"), teacherUser);
		}
		LauncherApplication.getInstance().setContactList(userlist);
	}
	
	public List<Map<String, User>> getTeacherObject() {
		//老师列表对象
		return null;
	}
	public void setClassList(){
		//班级列表
	}
	
	public List<String> getClassList(){
		//班级列表
		return null;
	}
	
	public void setClassMembersList(String classMember){
		//班级成员列表
	}
	
	public List<String> getClassMemberList(){
		//班级成员列表
		return null;
	}
	
	
}
