/*
 * Shows either a teacher list or a class-member list, depending on the "type" intent extra. For
 * "teacher", a background thread fetches the friend list over HTTP and a main-thread handler
 * parses it. Any other type parses the "classMembers" extra as a JSON array. Each entry becomes a
 * User whose header is the upper-case first pinyin letter of its name. The list is sorted by that
 * letter and bound to a ContactAdapter, which the search box filters and the sidebar indexes.
 * Tapping a row opens ChatActivity, and tapping an avatar opens ContactDetailActivity.
 */
package com.zenverix.xiaoshutong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.HanziToPinyin;
import com.zenverix.xiaoshutong.LauncherApplication;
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
 * The list, adapter and views are built in onCreate, then filled either synchronously or later by
 * the HTTP handler.
 */
public class TeacherListInContactList extends Activity {

	private ListView listView;
	private ContactAdapter adapter;
	/**
	 * Backs the adapter in both modes; rows are only ever appended, never cleared.
	 */
	private List<User> teacherList;
	public String contactListResultString;
	public SaveDataToSharePrefernce toSharePrefernce;
	/**
	 * Created on the UI thread, so it is bound to the main looper and may touch views.
	 */
	public Handler getContactListHandler;
	public Runnable getContactListRun;
	ImageButton clearSearch;
	EditText query;
	private boolean hidden;
	private RelativeLayout headerLayout;
	public RelativeLayout teacherLayout;
	private Sidebar sidebar;
	private InputMethodManager inputMethodManager;
	private List<User> contactList;
	private String type;
	private List<User> localContacts;
	private String memberType = "";
	private TextView titleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_list_in_contact_list);
		titleTextView = (TextView) findViewById(R.id.title);
		// Compared case-insensitively, so "Teacher" also selects the teacher title and the HTTP
		// branch.
		if (getIntent().getStringExtra("type").equalsIgnoreCase("teacher")) {
			titleTextView.setText("教师列表");
		} else {
			titleTextView.setText("家长列表");
		}

		localContacts = new ArrayList<User>();
		type = getIntent().getStringExtra("type");
		// Must run before either branch, because setAdapter relies on listView and
		// inputMethodManager set here.
		initView();
		// 开始进行初始化话象
		teacherList = new ArrayList<User>();
		if (type.equalsIgnoreCase("teacher")) {
			// 从服务器获取教师列表
			toSharePrefernce = new SaveDataToSharePrefernce(this);
			getContactListFromHttp();
		} else {
			// This branch runs for every type other than "teacher"; only here is "identity" copied
			// onto the User.
			String classNamesString = getIntent().getStringExtra("classMembers");
			try {
				JSONArray classMemberArray = new JSONArray(classNamesString);
				for (int i = 0; i < classMemberArray.length(); i++) {
					JSONObject userObject = classMemberArray.getJSONObject(i);
					User user = new User();
					user.setUserId(userObject.isNull("id") ? "" : userObject
							.getString("id"));
					user.setUsername(userObject.isNull("mobile") ? "" : userObject
							.getString("mobile"));
					user.setMoblie(userObject.isNull("mobile") ? "" : userObject
							.getString("mobile"));
					user.setAvatar(userObject.isNull("iconPhoto") ? ""
							: userObject.getString("iconPhoto"));
					user.setNick(userObject.isNull("realName") ? "" : userObject
							.getString("realName"));
					user.setIdentity(userObject.isNull("identity") ? "" : userObject
							.getString("identity"));

					setUserHearder(userObject.getString("realName"), user);

					teacherList.add(user);
				}
				// Orders rows by header letter only. Collections.sort is stable, so names with the
				// same letter keep their JSON order. Appending "#" keeps substring(0, 1) valid for
				// an empty nick. For example, the nick "张三" gives "张", then pinyin "zhang", which
				// becomes "Z".
				Collections.sort(teacherList, new Comparator<User>() {
					@Override
					public int compare(User lhs, User rhs) {
						String pin1 = HanziToPinyin.getInstance()
								.get((lhs.getNick() + "#").substring(0, 1)).get(0).target;
						pin1 = pin1.substring(0, 1).toUpperCase();
						String pin2 = HanziToPinyin.getInstance()
								.get((rhs.getNick() + "#").substring(0, 1)).get(0).target;
						pin2 = pin2.substring(0, 1).toUpperCase();
						return pin1.compareTo(pin2);
					}
				});
				setAdapter();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 初始化控件
	public void initView() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		headerLayout = (RelativeLayout) findViewById(R.id.teacher_list_navigation);
		memberType = new SaveDataToSharePrefernce(this).getMemberType();
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		listView = (ListView) findViewById(R.id.list);

		sidebar = (Sidebar) findViewById(R.id.sidebar);
		sidebar.setListView(listView);

		query = (EditText) findViewById(R.id.query);
		query.setHint(R.string.search);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);

		// Filtering runs on every keystroke, and the clear button is shown only while there is
		// text.
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 列表还没取到时没有适配器
				if (adapter != null) {
					adapter.getFilter().filter(s);
				}
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with length 0, which resets the filter and
				// hides this button.
				query.getText().clear();
				hideSoftKeyboard();
			}
		});
	}

	public void setAdapter() {

		// Re-creating the adapter replaces any filter state; typed query text is not reapplied to
		// the new adapter.
		adapter = new ContactAdapter(this, R.layout.row_contact, teacherList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.getItem(position).getUsername();
				String realName = adapter.getItem(position).getNick();

				// The chat is opened with the user's username, which both parsers fill from
				// "mobile", not from "id".
				startActivity(new Intent()
						.setClass(TeacherListInContactList.this,
								ChatActivity.class)
						.putExtra("realName", realName)
						.putExtra("userId",
								adapter.getItem(position).getUsername())
						.putExtra("from", "newDialog"));
			}

		});

		// Hides the keyboard as soon as the list is touched. It returns false so scrolling and
		// item clicks still work.
		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (getCurrentFocus() != null)
						inputMethodManager.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});

	}

	/**
	 * Runs on the UI thread from the handler. Only the first element of "rows" is read, and its
	 * "friends" array supplies the teachers. A JSONException stops parsing and propagates to the
	 * handler, which only prints it; users added before the failure stay in the list but no
	 * adapter is set.
	 */
	public void getContactList() throws JSONException {
		JSONObject contactListObject = new JSONObject(contactListResultString);
		JSONArray typeArray = contactListObject.getJSONArray("rows");
		// 获取教师列表
		JSONArray teacherArray = typeArray.getJSONObject(0).getJSONArray(
				"friends");

		for (int i = 0; i < teacherArray.length(); i++) {
			User teacherUser = new User();
			JSONObject teacherObject = teacherArray.getJSONObject(i);
			teacherUser.setUserId(teacherObject.isNull("id") ? ""
					: teacherObject.getString("id"));
			teacherUser.setUsername(teacherObject.isNull("mobile") ? ""
					: teacherObject.getString("mobile"));
			teacherUser.setMoblie(teacherObject.isNull("mobile") ? ""
					: teacherObject.getString("mobile"));
			teacherUser.setAvatar(teacherObject.isNull("iconPhoto") ? ""
					: teacherObject.getString("iconPhoto"));
			teacherUser.setNick(teacherObject.isNull("realName") ? ""
					: teacherObject.getString("realName"));

			setUserHearder(teacherObject.getString("realName"), teacherUser);
			String pinyin = HanziToPinyin.getInstance()
					.get((teacherObject.getString("realName") + "#").substring(0, 1))
					.get(0).target;
			pinyin = pinyin.substring(0, 1).toUpperCase();
			teacherList.add(teacherUser);
		}
		Collections.sort(teacherList, new Comparator<User>() {
			@Override
			public int compare(User lhs, User rhs) {
				String pin1 = HanziToPinyin.getInstance()
						.get((lhs.getNick() + "#").substring(0, 1)).get(0).target;
				pin1 = pin1.substring(0, 1).toUpperCase();
				String pin2 = HanziToPinyin.getInstance()
						.get((rhs.getNick() + "#").substring(0, 1)).get(0).target;
				pin2 = pin2.substring(0, 1).toUpperCase();
				return pin1.compareTo(pin2);
			}
		});
		// Called only after sorting, so the adapter and sidebar see the final order.
		setAdapter();

	}

	public void getContactListFromHttp() {
		// 从服务器获取好友列表
		final String urlString = "https://www.school-portal.example/rest/friends/v1/list/"
				+ toSharePrefernce.getMemberId();
		// Assigned before the thread starts, so the Runnable always finds a non-null handler when
		// it posts.
		getContactListHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				contactListResultString = msg.getData().getString("result");
				// A null result is treated as a failed request: a toast is shown and the list
				// stays empty with no adapter.
				if (contactListResultString == null) {
					Toast.makeText(TeacherListInContactList.this, "获取好友失败", 500)
							.show();
					return;
				} else {
					try {
						getContactList();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			};
		};
		getContactListRun = new Runnable() {

			@Override
			public void run() {
				HttpUitls httpUitls = new HttpUitls();
				// Runs off the main thread. The raw response, or null, is passed to the handler in
				// a Bundle under "result".
				String result = httpUitls.getHttp(urlString, null);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("result", result);
				msg.setData(data);
				getContactListHandler.sendMessage(msg);
			}
		};
		new Thread(getContactListRun).start();
	}

	void hideSoftKeyboard() {
		// Does nothing when the window's soft-input mode is the hidden state or when no view has
		// focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Uses the nick when it is non-empty and falls back to the given name otherwise. Only A to Z
	 * is kept as a header. For example, an empty name becomes "#" after the append, fails the A to
	 * Z check, and stays "#".
	 */
	protected void setUserHearder(String username, User user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = username;
		}
		// 名字为空时取 "#"
		user.setHeader(HanziToPinyin.getInstance()
				.get((headerName + "#").substring(0, 1)).get(0).target.substring(0, 1)
				.toUpperCase());
		char header = user.getHeader().toUpperCase().charAt(0);
		if (header < 'A' || header > 'Z') {
			user.setHeader("#");
		}
	}

	public void showUserDetailClick(View view) {
		// 头像的tag是这一行的联系人(ContactAdapter)
		User user = (User) view.getTag();
		// Passes the user's fields as separate extras, so the detail screen does not need to look
		// the user up again.
		startActivity(new Intent(this, ContactDetailActivity.class)
				.putExtra("userId", user.getUserId()).putExtra("name", user.getNick())
				.putExtra("iconPhoto", user.getAvatar()).putExtra("identity", user.getIdentity())
				.putExtra("mobile", user.getMoblie()));
	}

	private void test4DB() {
		localContacts.clear();
		Map<String, User> users = LauncherApplication.getInstance()
				.getContactList();
		Iterator<Map.Entry<String, User>> iterator = users.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, User> entry = iterator.next();
			localContacts.add(entry.getValue());
		}

	}
}
