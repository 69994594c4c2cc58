/*
 * Shows one Easemob conversation, either single or group as chosen by the chatType extra, and
 * sends text messages into it. refresh marks the conversation read, sends read acknowledgements
 * for received single-chat messages, and points the adapter at the conversation's current message
 * list. It runs on create, after each send, and whenever a new-message broadcast for this
 * conversation arrives. The receiver is registered with priority 5 and aborts broadcasts it
 * handles, so lower-priority receivers see only messages for other conversations. activityInstance
 * exposes the open screen while it lives.
 */
package com.talrero.chat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.obnemex.saoma.R;

/**
 * 聊天页面：单聊（extra userId）或群聊（chatType=2, groupId）
 */
public class ChatActivity extends Activity {
	/**
	 * Values of the chatType extra; onCreate treats any value other than 2 as a single chat.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	// 正在聊天的页面，MainActivity据此不提示此会话的新消息
	public static ChatActivity activityInstance;
	private int chatType;
	private String toChatUsername;
	private EMConversation conversation;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;
	private ListView listView;
	private EditText editText;
	private NewMessageReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		// A single chat requires the userId extra, which is lowercased without a null check; a
		// group id is used as given.
		toChatUsername = chatType == CHATTYPE_GROUP ? getIntent().getStringExtra("groupId")
				: getIntent().getStringExtra("userId").toLowerCase();
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		((TextView) findViewById(R.id.title)).setText(ChatMainActivity.displayName(toChatUsername, chatType == CHATTYPE_GROUP));
		editText = (EditText) findViewById(R.id.et_sendmessage);
		listView = (ListView) findViewById(R.id.message_list);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		activityInstance = this;
		// 比MainActivity先收到新消息
		receiver = new NewMessageReceiver();
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		filter.setPriority(5);
		// On Android 13 and later the receiver is registered with an export flag, and not exported
		// keeps it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		refresh();
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	// 标为已读（单聊的回执告诉对方），刷新列表
	private void refresh() {
		if (conversation == null) {
			return;
		}
		// Opening or refreshing the screen clears the conversation's unread count, which the
		// conversation list then shows as zero.
		conversation.resetUnreadMsgCount();
		// The field is replaced rather than filled, and the adapter reads it on every call, so it
		// always shows the conversation's latest list.
		messages = conversation.getAllMessages();
		for (EMMessage msg : messages) {
			// Only received single-chat messages not yet acknowledged get a read receipt; setting
			// isAcked keeps later refreshes from sending it again.
			if (msg.direct == EMMessage.Direct.RECEIVE && !msg.isAcked && msg.getChatType() == EMMessage.ChatType.Chat) {
				EMChatManager.getInstance().ackMessageRead(msg.getFrom(), msg.getMsgId());
				msg.isAcked = true;
			}
		}
		adapter.notifyDataSetChanged();
		// Scrolls to the last message so that new ones are in view.
		listView.setSelection(messages.size() - 1);
	}

	// 发送文字
	public void send(View v) {
		String content = editText.getText().toString();
		// Text that is only whitespace is ignored, but other text is sent untrimmed.
		if (content.trim().length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.setReceipt(toChatUsername);
		message.addBody(new TextMessageBody(content));
		// The send is asynchronous; onError may run off the main thread, so the toast is posted to
		// it.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// The box is cleared and the list refreshed at once, so the outgoing message appears
		// without waiting for onSuccess.
		editText.setText("");
		refresh();
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points here, because a newer ChatActivity may already have
		// taken the field.
		if (activityInstance == this) {
			activityInstance = null;
		}
		unregisterReceiver(receiver);
	}

	private class NewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Looks the message up by the msgid extra; an unknown id is ignored and the broadcast
			// goes on to other receivers.
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			if (message == null) {
				return;
			}
			// For group messages the conversation id is the recipient, that is the group; for
			// single chats it is the from extra.
			String from = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : intent.getStringExtra("from");
			// 不是此会话的消息交给MainActivity
			if (!toChatUsername.equals(from)) {
				return;
			}
			// Aborting stops lower-priority receivers, such as MainActivity's, from also handling
			// this message.
			abortBroadcast();
			refresh();
		}
	}

	class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep the list from recycling a sent-message row for a received
			// message or the other way round, since each uses a different layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return messages.get(position).direct == EMMessage.Direct.SEND ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage msg = messages.get(position);
			boolean sent = msg.direct == EMMessage.Direct.SEND;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(sent ? R.layout.row_sent_message : R.layout.row_received_message,
						parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(ChatMainActivity.messageText(ChatActivity.this, msg));
			((TextView) convertView.findViewById(R.id.msg_time)).setText(
					new SimpleDateFormat("MM-dd HH:mm").format(new Date(msg.getMsgTime())));
			// Only received rows carry a sender name; sent rows use a layout that is never given
			// one here.
			if (!sent) {
				((TextView) convertView.findViewById(R.id.tv_userid)).setText(ChatMainActivity.displayName(msg.getFrom(), false));
			}
			return convertView;
		}
	}
}
