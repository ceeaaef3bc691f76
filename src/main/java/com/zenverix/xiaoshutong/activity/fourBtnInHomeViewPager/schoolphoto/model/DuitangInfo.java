/*
 * Mutable bean for one album in the photo wall, filled through setters and read by
 * StaggeredAdapter for the cover and text.
 */
package com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.schoolphoto.model;

import org.json.JSONArray;

/**
 * 
 * description: 瀑布流中的一个相册:描述、封面图片地址、相册id和相册里的图片
 */
public class DuitangInfo {
	// 相册描述
	private String msg;
	// 封面图片地址
	private String isrc;
	// 相册id
	private int campusviewImgId;
	// 相册里的图片 [{imageAttach}]
	private JSONArray detailImgUrlJsonArray;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getIsrc() {
		return isrc;
	}

	public void setIsrc(String isrc) {
		this.isrc = isrc;
	}

	/**
	 * StaggeredAdapter.addItemTop compares albums by this id to drop an already shown copy.
	 */
	public int getCampusviewImgId() {
		return campusviewImgId;
	}

	public void setCampusviewImgId(int campusviewImgId) {
		this.campusviewImgId = campusviewImgId;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller affect this album.
	 */
	public JSONArray getDetailImgUrlJsonArray() {
		return detailImgUrlJsonArray;
	}

	public void setDetailImgUrlJsonArray(JSONArray detailImgUrlJsonArray) {
		this.detailImgUrlJsonArray = detailImgUrlJsonArray;
	}
}
