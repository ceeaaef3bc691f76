/*
 * Adds no behaviour of its own: it passes the context and album list to SchoolPhotoListAdapter,
 * which builds every row.
 */
package com.zenverix.xiaoshutong.adapter;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

/**
 * 
 * description: 一行一个相册,数据是整理过的相册
 * {description, campusviewImgId, coverImage, campusviewImageAttachs},
 * 每行显示封面、相册名和照片张数
 */
public class SchoolPhotoAdapter extends SchoolPhotoListAdapter {

	public SchoolPhotoAdapter(Context context, List<JSONObject> albums) {
		super(context, albums);
	}
}
