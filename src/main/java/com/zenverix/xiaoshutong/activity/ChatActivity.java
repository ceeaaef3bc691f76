/*
 * Shows the conversation with one contact, named by the userId and realName extras, as plain text
 * lines, and sends typed text through EMChatManager. After every send the whole list is rebuilt
 * from the conversation instead of the new line being appended.
 */
package com.zenverix.xiaoshutong.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.zenverix.xiaoshutong.R;

/**
 * 聊天：与一个联系人的文字消息，经聊天服务收发
 */
public class ChatActivity extends BaseActivity {
	// 对方的用户名(手机号)和名字
	private String toChatUsername;
	private String realName;
	private EditText messageEdit;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		toChatUsername = getIntent().getStringExtra("userId");
		realName = getIntent().getStringExtra("realName");
		((TextView) findViewById(R.id.title)).setText(realName);
		messageEdit = (EditText) findViewById(R.id.et_sendmessage);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		showMessages();
	}

	// 发送输入的消息
	public void sendClick(View view) {
		String text = messageEdit.getText().toString();
		// Only an empty field is skipped; text made only of spaces is still sent because it is not
		// trimmed.
		if (text.length() > 0) {
			EMChatManager.getInstance().sendMessage(toChatUsername, text);
			messageEdit.setText("");
			showMessages();
		}
	}

	private void showMessages() {
		adapter.clear();
		for (EMChatManager.Message message : EMChatManager.getInstance().getConversation(toChatUsername)) {
			// Lines from the other party are prefixed with realName and all others with 我 (me),
			// giving lines such as realName：text.
			adapter.add((message.from.equals(toChatUsername) ? realName : "我") + "：" + message.text);
		}
	}
}
