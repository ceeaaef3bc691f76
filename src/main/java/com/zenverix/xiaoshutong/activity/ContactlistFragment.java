/*
 * Builds the contact tab: row 0 is the invitations entry with its unread count, and each following
 * row is one friend group from the server's rows array. The groups are fetched once per view
 * creation on a background thread and handed back through a Handler to the UI thread. onResume
 * redraws the rows from whatever groups are loaded, so until the reply arrives only the
 * invitations row shows.
 */
package com.zenverix.xiaoshutong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.XSTHXSDKHelper;
import com.zenverix.xiaoshutong.domain.User;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录：申请与通知，然后是好友列表的分组(第一组老师，之后每班的家长)
 */
public class ContactlistFragment extends Fragment {
	private ListView listView;
	// 好友分组 rows[]{name, friends[]}
	private JSONArray groups = new JSONArray();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contactlist, container, false);
		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List position p maps to groups[p - 1], since row 0 is not a group: position 1 is
				// groups[0], the teachers, and position 3 opens groups[2] with its friends array
				// passed as a JSON string.
				if (position == 0) {
					startActivity(new Intent(getActivity(), NewFriendsMsgActivity.class));
				} else if (position == 1) {
					startActivity(new Intent(getActivity(), TeacherListInContactList.class).putExtra("type", "teacher"));
				} else {
					startActivity(new Intent(getActivity(), TeacherListInContactList.class).putExtra("type", "class")
							.putExtra("classMembers", groups.optJSONObject(position - 1).optJSONArray("friends").toString()));
				}
			}
		});
		getGroupsFromHttp();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从申请与通知回来时更新未读数
		showRows();
	}

	private void showRows() {
		List<String> rows = new ArrayList<String>();
		User newFriends = XSTHXSDKHelper.getInstance().getNewFriendsUser();
		int unread = newFriends.getUnreadMsgCount();
		// With 2 unread invitations the row reads 申请与通知 (2); at zero only the nick is shown.
		rows.add(unread > 0 ? newFriends.getNick() + " (" + unread + ")" : newFriends.getNick());
		for (int i = 0; i < groups.length(); i++) {
			rows.add(groups.optJSONObject(i).optString("name"));
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
	}

	private void getGroupsFromHttp() {
		final String urlString = Constant.CONTACT_LIST_URL + "/" + new SaveDataToSharePrefernce(getActivity()).getMemberId();
		// Created on the UI thread here, so handleMessage runs there and may touch views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String result = msg.getData().getString("result");
				// The reply can arrive after the fragment has left its activity, when
				// getActivity() no longer gives a usable context for the toast or list.
				if (!isAdded()) {
					return; // 已切换到别的tab
				}
				if (result != null) {
					try {
						groups = new JSONObject(result).getJSONArray("rows");
						showRows();
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Reached both when the request returned null and when the reply could not be
				// parsed as an object holding a rows array.
				Toast.makeText(getActivity(), "获取好友失败", Toast.LENGTH_SHORT).show();
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new HttpUitls().getHttp(urlString, null);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("result", result);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}).start();
	}
}
