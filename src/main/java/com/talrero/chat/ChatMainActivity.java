/*
 * Chat home screen: it shows the private-letter unread count, the newest invitation notice and the
 * Easemob conversations that have messages. refresh runs on every onResume and rebuilds all three,
 * from MainActivity.noteCount, InviteMessgeDao and EMChatManager. The adapter reads the
 * conversations field, so refresh assigns a new sorted list and then notifies. displayName and
 * messageText are shared with ChatActivity for titles, sender names and emoji text. Tapping a
 * conversation opens ChatActivity with the extras that ChatActivity reads.
 */
package com.talrero.chat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.talrero.activity.MainActivity;
import com.talrero.circle.PrivateLetterMainActivity;
import com.talrero.user.AddrActivity;
import com.talrero.user.LoginActivity;
import com.obnemex.saoma.R;

/**
 * 聊天首页：私信、通讯录、申请与通知、会话列表
 */
public class ChatMainActivity extends Activity {
	// 私信的未读数
	public static TextView tui04;
	private View inviteLayout;
	private TextView inviteTV;
	private ListView listView;
	private ConversationAdapter adapter;
	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	private AddPopWindow addPopWindow;
	private InviteMessgeDao inviteMessgeDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_home);
		inviteMessgeDao = new InviteMessgeDao(this);
		// Stored in the static field, so it always refers to the view of the most recently created
		// home screen.
		tui04 = (TextView) findViewById(R.id.tui04);
		inviteLayout = findViewById(R.id.re_invite);
		inviteTV = (TextView) findViewById(R.id.tv_invite);
		listView = (ListView) findViewById(R.id.conversation_list);
		adapter = new ConversationAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMConversation conversation = conversations.get(position);
				Intent intent = new Intent(ChatMainActivity.this, ChatActivity.class);
				// Group chats pass chatType 2 and groupId; single chats pass only userId, since
				// ChatActivity defaults to a single chat.
				if (conversation.isGroup()) {
					intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
					intent.putExtra("groupId", conversation.getUserName());
				} else {
					intent.putExtra("userId", conversation.getUserName());
				}
				startActivity(intent);
			}
		});
		// "+"菜单
		findViewById(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built on the first tap and reused after that.
				if (addPopWindow == null) {
					addPopWindow = new AddPopWindow(ChatMainActivity.this);
				}
				addPopWindow.showPopupWindow(v);
			}
		});
		// 私信
		findViewById(R.id.re_letter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLogined(PrivateLetterMainActivity.class);
			}
		});
		// 通讯录
		findViewById(R.id.re_addrbook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLogined(AddrActivity.class);
			}
		});
	}

	// 未登录时先登录
	private void openLogined(Class<?> cls) {
		// With an empty MainActivity.userid the login screen opens instead of the requested one.
		if ("".equals(MainActivity.userid)) {
			cls = LoginActivity.class;
		}
		startActivity(new Intent(this, cls));
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * 刷新私信数、通知和会话列表
	 */
	public void refresh() {
		if (MainActivity.noteCount > 0) {
			tui04.setVisibility(View.VISIBLE);
			tui04.setText(MainActivity.noteCount + "");
		} else {
			tui04.setVisibility(View.GONE);
		}
		List<InviteMessage> invites = inviteMessgeDao.getMessagesList();
		if (invites.isEmpty()) {
			inviteLayout.setVisibility(View.GONE);
		} else {
			// reason: 名字66split88头像66split88时间66split88附言
			String reason = invites.get(0).getReason();
			// A null reason becomes empty text, which splits into one empty part.
			String[] parts = (reason == null ? "" : reason).split("66split88");
			// Four parts show the name and the note, so "A66split88h66split88t66split88hi" becomes
			// "A：hi"; otherwise the sender id and the first part are shown, so "hello" from "u1"
			// becomes "u1：hello".
			String text = parts.length == 4 ? parts[0] + "：" + parts[3] : invites.get(0).getFrom() + "：" + parts[0];
			// With 3 invitations the newest text gets "（共3条）" appended; with one, it is shown as
			// is.
			inviteTV.setText(invites.size() > 1 ? text + "（共" + invites.size() + "条）" : text);
			inviteLayout.setVisibility(View.VISIBLE);
		}
		// 有消息的会话，新的在前
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation c : EMChatManager.getInstance().getAllConversations().values()) {
			// Conversations without messages are skipped, so every kept one has a last message for
			// sorting and for its row.
			if (c.getMsgCount() > 0) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				// Comparing b's time to a's sorts by descending last-message time, which puts the
				// newest conversation first.
				return Long.valueOf(b.getLastMessage().getMsgTime()).compareTo(a.getLastMessage().getMsgTime());
			}
		});
		// The list is swapped in whole, so the adapter never sees it half built.
		conversations = list;
		adapter.notifyDataSetChanged();
	}

	/** 会话对方的名字：群名，或好友的备注/昵称，否则用户名 */
	static String displayName(String username, boolean group) {
		if (group) {
			// A group missing from the local group cache is shown by its id.
			EMGroup g = EMGroupManager.getInstance().getGroup(username);
			return g == null ? username : g.getGroupName();
		}
		User user = LocationApplication.getInstance().getContactList().get(username);
		// A friend's non-empty alias is preferred; unknown users and empty aliases fall back to
		// the username.
		return user != null && user.getAlias() != null && !"".equals(user.getAlias()) ? user.getAlias() : username;
	}

	/** 消息的文字（带表情） */
	static CharSequence messageText(Context context, EMMessage msg) {
		// Non-text messages show as empty text.
		String text = msg.getBody() instanceof TextMessageBody ? ((TextMessageBody) msg.getBody()).getMessage() : "";
		return FaceConversionUtil.getInstace().getExpressionString(context, text);
	}

	class ConversationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_conversation_single, parent, false);
			}
			EMConversation c = conversations.get(position);
			EMMessage last = c.getLastMessage();
			((TextView) convertView.findViewById(R.id.name)).setText(displayName(c.getUserName(), c.isGroup()));
			((TextView) convertView.findViewById(R.id.message)).setText(messageText(ChatMainActivity.this, last));
			((TextView) convertView.findViewById(R.id.time)).setText(
					new SimpleDateFormat("MM-dd HH:mm").format(new Date(last.getMsgTime())));
			TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
			int n = c.getUnreadMsgCount();
			unread.setText(n + "");
			// The badge is hidden when there are no unread messages.
			unread.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
