/*
 * Loads the member's contacts from the server, lets the user tap one and returns that contact's
 * username to the caller as a RESULT_OK extra. onCreate sets up the views and calls
 * getContactListFromHttp. Its worker thread fetches the list by member id and hands the raw string
 * to a main-thread Handler. That handler stores the string in contactListResultString and calls
 * allContacts, which parses the friends of every row into alluserList, sorts them by initial
 * letter and binds the adapter through setAdapter.
 */
package com.zenverix.xiaoshutong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easemob.util.HanziToPinyin;
import com.zenverix.xiaoshutong.LauncherApplication;
import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.adapter.ContactAdapter;
import com.zenverix.xiaoshutong.domain.User;
import com.zenverix.xiaoshutong.utils.HttpUitls;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;
import com.zenverix.xiaoshutong.widget.Sidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick a single contact from the friend list and returns its username.
 */
public class PickContactNoCheckboxActivity extends BaseActivity {

	private ListView listView;
	private Sidebar sidebar;
	protected ContactAdapter contactAdapter;
	private List<User> contactList;
	private RelativeLayout headerLayout;

	public Handler getContactListHandler;
	public Runnable getContactListRun;
	public String contactListResultString;
	public SaveDataToSharePrefernce toSharePrefernce;
	public List<User> alluserList;
	private String memberType = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_contact_no_checkbox);
		toSharePrefernce = new SaveDataToSharePrefernce(PickContactNoCheckboxActivity.this);
		headerLayout = (RelativeLayout)findViewById(R.id.rl_title_bar);
		// A member type of "teacher", in any letter case, gets the teacher title-bar colour; any
		// other type keeps the layout's default.
		memberType =  new SaveDataToSharePrefernce(PickContactNoCheckboxActivity.this).getMemberType();
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		listView = (ListView) findViewById(R.id.list);
		sidebar = (Sidebar) findViewById(R.id.sidebar);
		sidebar.setListView(listView);
		contactList = new ArrayList<User>();
		alluserList = new ArrayList<User>();
		getContactListFromHttp();
	}

	protected void onListItemClick(int position) {
		// The "username" extra carries the User's username, which allContacts fills from the
		// "mobile" field; the activity closes right after.
		setResult(RESULT_OK, new Intent().putExtra("username", contactAdapter.getItem(position).getUsername()));
		finish();
	}
	public void back(View view) {
		finish();
	}
	
	/**
	 * Builds contactList from the application's in-memory contact map. It skips the entries keyed
	 * NEW_FRIENDS_USERNAME and GROUP_USERNAME and sorts the rest by their whole nick string.
	 */
	private void getContactList() {
		contactList.clear();
		Map<String, User> users = LauncherApplication.getInstance().getContactList();
		Iterator<Map.Entry<String, User>> iterator = users.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, User> entry = iterator.next();
          if (!entry.getKey().equals(Constant.NEW_FRIENDS_USERNAME) && !entry.getKey().equals(Constant.GROUP_USERNAME))
              contactList.add(entry.getValue());
        }
        
		Collections.sort(contactList, new Comparator<User>() {
			
			@Override
			public int compare(User lhs, User rhs) {
				return lhs.getNick().compareTo(rhs.getNick());
			}
		});
	}
	
	public void getContactListFromHttp() {
		// The member id comes from the stored preferences; the URL is final so the runnable below
		// can read it.
		final String urlString = Constant.CONTACT_LIST_URL + "/" + toSharePrefernce.getMemberId();
		
		// Created in onCreate on the main thread, so allContacts and setAdapter run there and may
		// touch the list view.
		getContactListHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				contactListResultString = msg.getData().getString("result");
				// With no response, a short toast is shown and the list stays empty.
				if (contactListResultString==null) {
					Toast.makeText(PickContactNoCheckboxActivity.this, "获取好友失败", 500).show();
				}else {
					try {
						allContacts();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		getContactListRun = new Runnable() {
			
			@Override
			public void run() {
				HttpUitls httpUitls = new HttpUitls();
				String resultForGetFriends = httpUitls.getHttp(urlString, null);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", resultForGetFriends);
				msg.setData(bundle);
				getContactListHandler.sendMessage(msg);
			}
		};
		// The worker thread only makes the request and posts the raw string back to the handler.
		new Thread(getContactListRun).start();
	}
	
	public void allContacts() throws JSONException {
		User user;
		// Expects JSON with a "rows" array; if that array is empty, getJSONObject(0) throws
		// JSONException, which the handler catches, and no adapter is set.
		JSONObject json = new JSONObject(contactListResultString);
		JSONArray array = json.getJSONArray("rows");
		Log.e("allContacts", contactListResultString);
		// The first row holds the own friends (nick from realName), later rows use the identity as nick
		JSONArray myFriendsAarray = array.getJSONObject(0).getJSONArray("friends");
		for (int i = 0; i < myFriendsAarray.length(); i++) {
			JSONObject object = myFriendsAarray.getJSONObject(i);
			user = new User();
			// Each null field becomes "", so the nick is never null and the comparator's substring
			// calls have a string to work on.
			user.setAvatar(object.isNull("iconPhoto")?"":object.getString("iconPhoto"));
			user.setUserName(object.isNull("mobile")?"":object.getString("mobile"));
			user.setUserId(object.isNull("id")?"":object.getString("id"));
			user.setNick(object.isNull("realName")?"":object.getString("realName"));
			user.setIdentity(object.isNull("identity")?"":object.getString("identity"));
			alluserList.add(user);
		}
		for (int j = 1; j < array.length(); j++) {
			JSONArray noFriendArray = array.getJSONObject(j).getJSONArray("friends");
			for (int k = 0; k < noFriendArray.length(); k++) {
				JSONObject object = noFriendArray.getJSONObject(k);
				user = new User();
				user.setAvatar(object.isNull("iconPhoto")?"":object.getString("iconPhoto"));
				user.setUserName(object.isNull("mobile")?"":object.getString("mobile"));
				user.setUserId(object.isNull("id")?"":object.getString("id"));
				user.setNick(object.isNull("identity")?"":object.getString("identity"));
				user.setIdentity(object.isNull("identity")?"":object.getString("identity"));
				alluserList.add(user);
			}
		}
		// Only the upper-cased first letter of each nick's pinyin is compared, and "#" (0x23)
		// sorts before "A". Collections.sort is stable, so two users whose initials are both L
		// keep the order in which their rows were added.
		Collections.sort(alluserList, new Comparator<User>() {
			

			@Override
			public int compare(User lhs, User rhs) {
				// A missing realName or identity gives an empty nick, which sorts as "#".
				String nameLhs = HanziToPinyin.getInstance().get((lhs.getNick() + "#").substring(0, 1)).get(0).target.substring(0, 1).toUpperCase();
				String nameRhs = HanziToPinyin.getInstance().get((rhs.getNick() + "#").substring(0, 1)).get(0).target.substring(0, 1).toUpperCase();
				return nameLhs.compareTo(nameRhs);
			}
		});
		setAdapter();
	}
	
	/**
	 * The ContactAdapter shows alluserList with the row_contact layout, and each click passes its
	 * position to onListItemClick.
	 */
	public void setAdapter() {
		contactAdapter = new ContactAdapter(PickContactNoCheckboxActivity.this, R.layout.row_contact, alluserList);
		listView.setAdapter(contactAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(position);
			}
		});
	}
}
