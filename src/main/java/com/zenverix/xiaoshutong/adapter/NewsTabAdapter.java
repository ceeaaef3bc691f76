/*
 * List adapter built from a JSON array string of news summaries; each row shows the item's title,
 * summary and timePublish. The string is parsed once in the constructor, and newsArray is not
 * reassigned after that.
 */
package com.zenverix.xiaoshutong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenverix.xiaoshutong.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * description: 一个新闻分类的新闻列表,数据是新闻摘要的 JSON 数组文本
 * [{id, title, summary, timePublish}],每行显示标题、摘要和发布时间
 */
public class NewsTabAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private JSONArray newsArray;

	public NewsTabAdapter(Context context, String newsArrayString) {
		inflater = LayoutInflater.from(context);
		try {
			newsArray = new JSONArray(newsArrayString);
		} catch (JSONException e) {
			e.printStackTrace();
			newsArray = new JSONArray();
		}
	}

	@Override
	public int getCount() {
		return newsArray.length();
	}

	@Override
	public Object getItem(int position) {
		return newsArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.news_listitem, parent, false);
		}
		JSONObject news = newsArray.optJSONObject(position);
		((TextView) convertView.findViewById(R.id.news_title)).setText(news.optString("title"));
		((TextView) convertView.findViewById(R.id.news_summary)).setText(news.optString("summary"));
		((TextView) convertView.findViewById(R.id.news_time)).setText(news.optString("timePublish"));
		return convertView;
	}
}
