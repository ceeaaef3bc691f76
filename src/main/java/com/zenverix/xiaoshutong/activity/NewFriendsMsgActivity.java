/*
 * Lists the stored friend invitations and notifications. In onCreate it reads every message from
 * the invitation DAO once and hands the list to the adapter. It then resets the unread count of
 * the new-friends contact entry held by the application. The header takes the teacher colour when
 * the saved member type matches teacher, ignoring case.
 */
package com.zenverix.xiaoshutong.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenverix.xiaoshutong.LauncherApplication;
import com.zenverix.xiaoshutong.Constant;
import com.zenverix.xiaoshutong.R;
import com.zenverix.xiaoshutong.adapter.NewFriendsMsgAdapter;
import com.zenverix.xiaoshutong.db.InviteMessgeDao;
import com.zenverix.xiaoshutong.domain.InviteMessage;
import com.zenverix.xiaoshutong.utils.SaveDataToSharePrefernce;

import java.util.List;

/**
 * 申请与通知
 * 
 */
public class NewFriendsMsgActivity extends BaseActivity {
	private ListView listView;
	private RelativeLayout headerLayout;
	private String memberType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
		headerLayout = (RelativeLayout) findViewById(R.id.new_friends_navigation);
		memberType = new SaveDataToSharePrefernce(this).getMemberType();
		if (memberType.equalsIgnoreCase("teacher")) {
			headerLayout
					.setBackgroundResource(R.color.teacher_top_bar_normal_bg);
		}
		listView = (ListView) findViewById(R.id.list);
		InviteMessgeDao dao = new InviteMessgeDao(this);
		// The messages are read once here, and the adapter is only a local, so this class never
		// refreshes the list while the screen stays open.
		List<InviteMessage> msgs = dao.getMessagesList();
		NewFriendsMsgAdapter adapter = new NewFriendsMsgAdapter(this, 1, msgs);
		listView.setAdapter(adapter);

		// 清除新朋友的未读消息数
		LauncherApplication.getInstance().getContactList().get(
				Constant.NEW_FRIENDS_USERNAME).setUnreadMsgCount(0);

	}

	/**
	 * Replaces the back handler of BaseActivity by simply closing this screen.
	 */
	@Override
	public void back(View view) {
		finish();
	}


}
