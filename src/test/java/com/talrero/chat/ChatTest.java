/*
 * Exercises the chat tab against the EMChatManager client and the store behind StandIn.SERVER.
 * signedIn signs a user in to the app and logs the same name in to chat. fromOther sends a message
 * that appears to come from another phone by setting its from field. chatLogin switches the chat
 * client's current user, so later getConversation calls show that user's side. Several tests write
 * MainActivity's static counters and views and put them back afterwards. list populates the
 * conversation ListView's children so that row can read each drawn row's name, last message and
 * unread count.
 */
package com.talrero.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.activity.MainActivity;
import com.talrero.activity.pub.MyAddrPublicActivity;
import com.talrero.circle.AddFriMainActivity;
import com.talrero.circle.PrivateLetterMainActivity;
import com.talrero.sao.MipcaActivityCapture;
import com.talrero.user.AddrActivity;
import com.talrero.user.LoginActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import stubserver.AppServer;
import stubserver.Store;

/** Chat tab: conversations, one-to-one chat, receiving, group chat, the "+" menu, invitations. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	static final AppServer S = StandIn.SERVER;

	@Test
	public void conversationsShowUnreadCountsNewestFirst() throws Exception {
		signedIn("chlist");
		fromOther("chlistb", "chlist", "在吗");
		fromOther("chlistb", "chlist", "晚上吃饭");
		// A short pause gives the next message a later time, so chlistc's conversation sorts above
		// chlistb's.
		Thread.sleep(5);
		fromOther("chlistc", "chlist", "你好");
		// With noteCount at 2 the invitation badge tui04 reads "2". It is set back to 0 at the end
		// so later tests start from zero.
		MainActivity.noteCount = 2;
		ChatMainActivity chat = Robolectric.buildActivity(ChatMainActivity.class).setup().get();

		assertEquals(2, list(chat).getAdapter().getCount());
		assertEquals(Arrays.asList("chlistc", "你好", "1"), row(chat, 0));
		// Both of chlistb's messages are unread, and the row shows the newer text.
		assertEquals(Arrays.asList("chlistb", "晚上吃饭", "2"), row(chat, 1));
		assertEquals("2", ChatMainActivity.tui04.getText().toString());
		MainActivity.noteCount = 0;
	}

	@Test
	public void openConversationAndSend() throws Exception {
		signedIn("chsend");
		fromOther("chsendb", "chsend", "在吗");
		ChatMainActivity chat = Robolectric.buildActivity(ChatMainActivity.class).setup().get();
		ListView conversations = list(chat);
		// getChildAt returns a row only because list populated the children. Position 0 is the
		// newest conversation.
		conversations.performItemClick(conversations.getChildAt(0), 0, 0);
		Intent open = shadowOf(chat).getNextStartedActivity();
		assertEquals("chsendb", open.getStringExtra("userId"));

		ChatActivity talk = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		// Opening the chat marks its conversation as read.
		assertEquals(0, EMChatManager.getInstance().getConversation("chsendb").getUnreadMsgCount());
		((EditText) talk.findViewById(R.id.et_sendmessage)).setText("在，什么事");
		talk.findViewById(R.id.btn_send).performClick();
		// Two rows: the received message plus the one just sent. The input box is then cleared.
		assertEquals(2, ((ListView) talk.findViewById(R.id.message_list)).getAdapter().getCount());
		assertEquals("", ((EditText) talk.findViewById(R.id.et_sendmessage)).getText().toString());

		// Switching the chat login to the receiver lets the test inspect the other side of the
		// same exchange.
		chatLogin("chsendb");
		EMConversation theirs = EMChatManager.getInstance().getConversation("chsend");
		assertEquals(1, theirs.getUnreadMsgCount());
		assertEquals("在，什么事", ((TextMessageBody) theirs.getLastMessage().getBody()).getMessage());
		// the read receipt reached the sender's copy
		assertTrue(theirs.getAllMessages().get(0).isAcked);
	}

	@Test
	public void receivedMessageUpdatesBadgeAndConversation() throws Exception {
		signedIn("chrecv");
		MainActivity.noteCount = 0;
		Robolectric.buildActivity(MainActivity.class).setup();
		ChatMainActivity chat = Robolectric.buildActivity(ChatMainActivity.class).setup().get();
		// Before any message arrives, the tab badge is hidden and the conversation list is empty.
		assertEquals(View.GONE, MainActivity.chatTui.getVisibility());
		assertEquals(0, list(chat).getAdapter().getCount());

		fromOther("chrecvb", "chrecv", "新消息");
		// The incoming message reaches the badge through a listener, so the test waits for it
		// rather than checking at once.
		StandIn.until(() -> MainActivity.chatTui.getVisibility() == View.VISIBLE);
		assertEquals("1", MainActivity.chatTui.getText().toString());
		// MainActivity refreshes the chat tab it hosts; under Robolectric the tab's screen is built apart
		chat.refresh();
		assertEquals(Arrays.asList("chrecvb", "新消息", "1"), row(chat, 0));
	}

	@Test
	public void createGroupChatWithFriends() throws Exception {
		Map<String, Object> me = signedIn("chgroup");
		// friend writes one friends row from chgroup to the other user; the second friend has an
		// empty remark.
		friend(me, StandIn.signIn("chgroupb"), "小b");
		friend(me, StandIn.signIn("chgroupc"), "");
		// chgroup is signed in again before the screen opens, because the two StandIn.signIn calls
		// for the friends came after it.
		signedIn("chgroup");
		CreatChatRoomActivity room = Robolectric.buildActivity(CreatChatRoomActivity.class).setup().get();
		ListView friends = (ListView) room.findViewById(R.id.friend_list);
		// The friend list loads asynchronously and should hold exactly the two friends added
		// above.
		StandIn.until(() -> friends.getAdapter().getCount() == 2);

		room.findViewById(R.id.btn_ok).performClick();
		// Confirming with nothing picked only shows a toast; the screen stays open.
		assertEquals("请选择好友", ShadowToast.getTextOfLatestToast());
		// Rows must exist as children before getChildAt can return them for the taps.
		shadowOf(friends).populateItems();
		friends.performItemClick(friends.getChildAt(0), 0, 0);
		friends.performItemClick(friends.getChildAt(1), 1, 1);
		room.findViewById(R.id.btn_ok).performClick();
		// The screen finishes once the group has been created, and then starts the group chat.
		StandIn.until(room::isFinishing);

		Intent open = shadowOf(room).getNextStartedActivity();
		assertEquals(ChatActivity.CHATTYPE_GROUP, open.getIntExtra("chatType", 0));
		String groupId = open.getStringExtra("groupId");
		Map<String, Object> kept = S.store.find("chatGroups", "groupId", groupId);
		// The creator's id is compared through String.valueOf, so an Integer id and a String id
		// still match.
		assertEquals(String.valueOf(me.get("id")), String.valueOf(kept.get("userId")));
		assertTrue(kept.get("members").toString().contains("chgroupb"));
		// The chat group lists the creator first, then the two picked friends.
		assertEquals(Arrays.asList("chgroup", "chgroupb", "chgroupc"), EMGroupManager.getInstance().getGroup(groupId).getMembers());

		ChatActivity talk = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		assertEquals(kept.get("groupName"), ((TextView) talk.findViewById(R.id.title)).getText().toString());
		((EditText) talk.findViewById(R.id.et_sendmessage)).setText("大家好");
		talk.findViewById(R.id.btn_send).performClick();
		chatLogin("chgroupc");
		// On chgroupc's side, the group conversation holds the greeting as one unread message.
		assertEquals(1, EMChatManager.getInstance().getConversation(groupId).getUnreadMsgCount());
	}

	@Test
	public void addMenuAndEntriesOpenTheirScreens() throws Exception {
		signedIn("chmenu");
		List<Class<?>> signedIn = Arrays.asList(AddFriMainActivity.class, CreatChatRoomActivity.class, MyAddrPublicActivity.class,
				AddrActivity.class, MipcaActivityCapture.class, PrivateLetterMainActivity.class, AddrActivity.class);
		// When signed in, each entry opens its own screen. re_addr and re_addrbook both open
		// AddrActivity.
		assertEquals(signedIn, opened());
		StandIn.guest();
		// As a guest, every entry except the scanner leads to LoginActivity.
		assertEquals(Arrays.asList(LoginActivity.class, LoginActivity.class, LoginActivity.class, LoginActivity.class,
				MipcaActivityCapture.class, LoginActivity.class, LoginActivity.class), opened());
	}

	@Test
	public void contactInvitationIsStoredAndShown() throws Exception {
		StandIn.signIn("chinvb");
		StandIn.signIn("chinva");
		StandIn.guest();
		// another user's phone sends the invitation, as LoginActivity.addContact words it
		chatLogin("chinvb");
		// The reason text has three parts joined by 66split88: a name, the current time and a
		// message. The tab later shows the first and last parts, 小B and 加你好友, joined by a
		// full-width colon.
		EMContactManager.getInstance().addContact("chinva", "小B66split88 66split88" + System.currentTimeMillis() + "66split88加你好友");
		Robolectric.buildActivity(MainActivity.class).setup();

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.usernameET)).setText("chinva");
		((EditText) login.findViewById(R.id.passwordET)).setText("123456");
		// login is called with a null view, and the test waits until the login screen finishes.
		login.login(null);
		StandIn.until(login::isFinishing);

		InviteMessgeDao dao = new InviteMessgeDao(RuntimeEnvironment.getApplication());
		assertEquals("chinvb", dao.getMessagesList().get(0).getFrom());
		// The invitation was saved in the invite table as received from chinvb, with status
		// BEINVITEED.
		assertEquals(InviteMessage.InviteMesageStatus.BEINVITEED, dao.getMessagesList().get(0).getStatus());
		ChatMainActivity chat = Robolectric.buildActivity(ChatMainActivity.class).setup().get();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.re_invite).getVisibility());
		assertEquals("小B：加你好友", ((TextView) chat.findViewById(R.id.tv_invite)).getText().toString());

		// one more, after the friend list has loaded (it keeps "item_new_friends")
		StandIn.settle(300);
		// The second invitation comes from chinvc, then the chat login returns to chinva so the
		// invitation lands in chinva's invite list before the refresh.
		chatLogin("chinvc");
		EMContactManager.getInstance().addContact("chinva", "小C66split88 66split88" + System.currentTimeMillis() + "66split88加你好友");
		chatLogin("chinva");
		chat.refresh();
		assertEquals(2, dao.getMessagesList().size());
		// The banner shows the newest invitation's text and, once there is more than one, the
		// total in brackets.
		assertEquals("小C：加你好友（共2条）", ((TextView) chat.findViewById(R.id.tv_invite)).getText().toString());
	}

	/** The screens the "+" menu's entries, then the letters and address-book entries, open. */
	private static List<Class<?>> opened() throws Exception {
		List<Class<?>> out = new java.util.ArrayList<Class<?>>();
		ChatMainActivity chat = Robolectric.buildActivity(ChatMainActivity.class).setup().get();
		int[] entries = { R.id.re_addfriends, R.id.re_chatroom, R.id.re_public, R.id.re_addr, R.id.re_sao };
		for (int id : entries) {
			// The "+" menu is opened again for each entry, and the application's latest popup
			// window is searched for that entry's view.
			chat.findViewById(R.id.iv_add).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
			// getNextStartedActivity removes what it returns, so each loop step sees only the
			// screen its own tap started.
			out.add(Class.forName(shadowOf(chat).getNextStartedActivity().getComponent().getClassName()));
		}
		for (int id : new int[] { R.id.re_letter, R.id.re_addrbook }) {
			chat.findViewById(id).performClick();
			out.add(Class.forName(shadowOf(chat).getNextStartedActivity().getComponent().getClassName()));
		}
		return out;
	}

	private static Map<String, Object> signedIn(String name) {
		Map<String, Object> u = StandIn.signIn(name);
		chatLogin(name);
		return u;
	}

	private static void chatLogin(String name) {
		// A failed chat login throws AssertionError from the callback.
		EMChatManager.getInstance().login(name, "CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
				throw new AssertionError(message);
			}

			public void onProgress(int progress, String status) {
			}
		});
	}

	/** A message from another user's phone. */
	private static void fromOther(String from, String to, String text) {
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.setFrom(from);
		m.setReceipt(to);
		m.addBody(new TextMessageBody(text));
		// A null callback is passed, so the test does not wait for a delivery result from this
		// send.
		EMChatManager.getInstance().sendMessage(m, null);
	}

	private static void friend(Map<String, Object> me, Map<String, Object> other, String reName) {
		// Only one direction is written, from me to other, with reName as the remark.
		S.store.insert("friends", Store.row("userId", me.get("id"), "friendId", other.get("id"), "reName", reName));
	}

	private static ListView list(ChatMainActivity chat) {
		ListView l = (ListView) chat.findViewById(R.id.conversation_list);
		// Robolectric does not lay out list children by itself. populateItems creates them so
		// getChildAt returns real rows.
		shadowOf(l).populateItems();
		return l;
	}

	private static List<String> row(Activity a, int i) {
		View v = list((ChatMainActivity) a).getChildAt(i);
		// A missing row fails here with a clear assertion instead of a NullPointerException
		// further down.
		assertNotNull(v);
		return Arrays.asList(((TextView) v.findViewById(R.id.name)).getText().toString(),
				((TextView) v.findViewById(R.id.message)).getText().toString(),
				((TextView) v.findViewById(R.id.unread_msg_number)).getText().toString());
	}
}
