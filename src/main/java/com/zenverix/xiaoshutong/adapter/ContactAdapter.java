/*
 * ArrayAdapter of users with letter headers, section indexing and a name filter. copyUserList
 * keeps the full list, so filtering always searches every contact. getSections rebuilds
 * positionOfSection from the rows now shown, and both position lookups read that list.
 */
package com.zenverix.xiaoshutong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.activity.PickContactNoCheckboxActivity;
import com.zenverix.xiaoshutong.domain.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表的适配器：每组第一行显示拼音首字母(User.getHeader())，侧边栏按这些字母定位；
 * 搜索框按名字(nick)过滤
 */
public class ContactAdapter extends ArrayAdapter<User> implements SectionIndexer {
	private int res;
	// 全部联系人，过滤时从这里选
	private List<User> copyUserList;
	// 当前列表中每个字母分组的首行
	private List<Integer> positionOfSection = new ArrayList<Integer>();

	public ContactAdapter(Context context, int resource, List<User> objects) {
		super(context, resource, objects);
		res = resource;
		copyUserList = new ArrayList<User>(objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(res, parent, false);
		}
		User user = getItem(position);
		TextView headerView = (TextView) convertView.findViewById(R.id.header);
		String header = user.getHeader();
		// A header shows only on the first row of a run with the same header: with headers A, A, B
		// it shows on rows 0 and 2.
		if (header != null && (position == 0 || !header.equals(getItem(position - 1).getHeader()))) {
			headerView.setText(header);
			headerView.setVisibility(View.VISIBLE);
		} else {
			headerView.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(user.getNick());
		// 头像点击交给页面的showUserDetailClick(row_contact中的onClick)，从tag取联系人；选择联系人页面没有这个方法
		View avatar = convertView.findViewById(R.id.avatar);
		avatar.setTag(user);
		avatar.setClickable(!(getContext() instanceof PickContactNoCheckboxActivity));
		return convertView;
	}

	@Override
	public Object[] getSections() {
		List<String> sections = new ArrayList<String>();
		positionOfSection.clear();
		for (int i = 0; i < getCount(); i++) {
			String header = getItem(i).getHeader();
			if (header != null && !sections.contains(header)) {
				sections.add(header);
				positionOfSection.add(i);
			}
		}
		return sections.toArray(new String[sections.size()]);
	}

	@Override
	public int getPositionForSection(int section) {
		return positionOfSection.get(section);
	}

	/**
	 * Returns the last section whose first row is at or before position. Example: section starts
	 * {0, 3, 7} and position 5 give section 1.
	 */
	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		while (section + 1 < positionOfSection.size() && positionOfSection.get(section + 1) <= position) {
			section++;
		}
		return section;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				List<User> users = new ArrayList<User>();
				for (User user : copyUserList) {
					// Matches the text anywhere in the nickname, not only at its start.
					if (user.getNick().contains(prefix)) {
						users.add(user);
					}
				}
				FilterResults results = new FilterResults();
				results.values = users;
				results.count = users.size();
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Notification is paused so clear and addAll do not each refresh the list. The
				// single notifyDataSetChanged afterwards also turns ArrayAdapter's automatic
				// notification back on.
				setNotifyOnChange(false);
				clear();
				addAll((List<User>) results.values);
				notifyDataSetChanged();
			}
		};
	}
}
