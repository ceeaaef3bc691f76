/*
 * Builds request JSON for server calls from a login response string kept at construction.
 */
package com.zenverix.xiaoshutong.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* @Description: 为接口准备数据
*
*/
public class DataForInterface {
	
	String resultString;
	JSONObject resultJsonObject;
	String date;
	
	public DataForInterface(String resultString){
		this.resultString = resultString;
	}
	
	public JSONObject dataForLogin(){
		//1.登录接口请求数据
		
		return null;
	}
	
	/**
	 * Parses resultString on each call, takes rows.memberType and the first entry of
	 * rows.studentInfos, and pairs them with the reformatted year-month date; an empty
	 * studentInfos array throws JSONException.
	 */
	public JSONObject dataForPatriarchAttendence(String date) throws JSONException{
		//2.获取考勤接口 请求数据
		JSONObject attendenceRequestObject = new JSONObject();
		JSONObject rowsJsonObject = (JSONObject)new JSONObject(resultString).get("rows");
		String memberType = rowsJsonObject.getString("memberType");
		JSONArray studentInfoJsonArray = rowsJsonObject.getJSONArray("studentInfos");
		String studentNo = studentInfoJsonArray.getJSONObject(0).getString("studentNo");
		String dateString;
		// The date is expected as year.month with a dot; a short value pads the month, e.g.
		// "2016.3" (length 6) becomes "2016-03", while "2016.11" becomes "2016-11".
		if(date.length()<7){
			String[] strings = date.split("\\.");
			dateString = strings[0]+"-0"+strings[1];
		}else{
			String[] strings = date.split("\\.");
			dateString = strings[0]+"-"+strings[1];
		}
		// Both branches put the same three keys; the non-patriarch branch only adds a console log,
		// and the match ignores case.
		if (memberType.equalsIgnoreCase("patriarch")) {
			//家长账号
			attendenceRequestObject.put("date", dateString);
			attendenceRequestObject.put("studentNo", studentNo);
			attendenceRequestObject.put("memberType", memberType);
		}else{
			//老师账号
			attendenceRequestObject.put("date", dateString);
			attendenceRequestObject.put("studentNo", studentNo);
			attendenceRequestObject.put("memberType", memberType);
			System.out.println("获取考勤请求数据>>>>>>>>老师");
		}
		return attendenceRequestObject;
	}
	
	public JSONObject dataForTeacherAttendence(String date){
		return null;
	}
}
