package com.talrero.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.activity.MainActivity;
import com.talrero.chat.ChatMainActivity;
import com.talrero.grzx.LeaveNoteActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import stubserver.Store;

/** Private letters: leave one, the inbox that burns after reading, sent letters with replies, new replies. */
@RunWith(RobolectricTestRunner.class)
public class LettersTest {

	static final Store STORE = StandIn.SERVER.store;

	@Before
	public void badges() {
		// set by the host screens
		MainActivity.chatTui = new TextView(RuntimeEnvironment.getApplication());
		ChatMainActivity.tui04 = new TextView(RuntimeEnvironment.getApplication());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static List<Map<String, Object>> letters(Object from, Object to) {
		List<Map<String, Object>> out = STORE.where("letters", "userId", from);
		out.removeIf(l -> !Store.same(l.get("targetUserId"), to));
		return out;
	}

	/** Signs in as from and leaves the text for to on LeaveNoteActivity. */
	static LeaveNoteActivity leave(String from, Map<String, Object> to, String text) throws Exception {
		StandIn.signIn(from);
		Intent i = new Intent().putExtra("targetUserId", String.valueOf(to.get("id")));
		LeaveNoteActivity a = Robolectric.buildActivity(LeaveNoteActivity.class, i).setup().get();
		((EditText) a.findViewById(R.id.inputET)).setText(text);
		a.findViewById(R.id.subBtn).performClick();
		StandIn.until(() -> a.isFinishing());
		return a;
	}

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	@Test
	public void leaveLetterForUser() throws Exception {
		Map<String, Object> to = StandIn.signIn("lTo"), from = StandIn.signIn("lFrom");
		assertTrue(leave("lFrom", to, "周末喝一杯？").isFinishing());
		assertEquals("留言成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> l = letters(from.get("id"), to.get("id")).get(0);
		assertEquals("周末喝一杯？", l.get("content"));
		assertEquals(0L, l.get("parentId"));
	}

	@Test
	public void emptyLetterIsNotSent() throws Exception {
		// LeaveNoteActivity has no message of its own for an empty letter: the stand-in refuses it and the screen stays
		Map<String, Object> to = StandIn.signIn("eTo"), from = StandIn.signIn("eFrom");
		LeaveNoteActivity a = leave("eFrom", to, "");
		assertFalse(a.isFinishing());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertTrue(letters(from.get("id"), to.get("id")).isEmpty());
	}

	@Test
	public void inboxReadOnceBurnsAndReply() throws Exception {
		Map<String, Object> me = StandIn.signIn("iMe"), sender = StandIn.signIn("iSender");
		leave("iSender", me, "阅后即焚");
		StandIn.signIn("iMe");
		PrivateLetterRecieveActivity inbox = Robolectric.buildActivity(PrivateLetterRecieveActivity.class).setup().get();
		ListView list = list(inbox, R.id.letterList);
		StandIn.until(() -> list.getAdapter() != null);
		assertEquals(View.GONE, ChatMainActivity.tui04.getVisibility());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("iSender", text(row, R.id.userName));
		assertEquals("阅后即焚", text(row, R.id.contentTV));

		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(inbox).getNextStartedActivity();
		PrivateLetterShowActivity show = Robolectric.buildActivity(PrivateLetterShowActivity.class, open).setup().get();
		assertEquals(LetterFireDialog.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
		StandIn.until(() -> "阅后即焚".equals(text(show.getWindow().getDecorView(), R.id.content)));
		assertEquals("iSender", text(show.getWindow().getDecorView(), R.id.userNameTV));
		((EditText) show.findViewById(R.id.editText1)).setText("收到");
		show.findViewById(R.id.submit).performClick();
		StandIn.until(() -> show.isFinishing());
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		assertEquals("收到", letters(me.get("id"), sender.get("id")).get(0).get("content"));

		// back in the inbox the letter burns and leaves
		shadowOf(inbox).receiveResult(open, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		PrivateLetterRecieveActivity again = Robolectric.buildActivity(PrivateLetterRecieveActivity.class).setup().get();
		StandIn.settle(500);
		assertEquals(null, list(again, R.id.letterList).getAdapter());
	}

	@Test
	public void sentLettersWithRepliesAndReplyAgain() throws Exception {
		Map<String, Object> to = StandIn.signIn("sTo"), me = StandIn.signIn("sMe");
		leave("sMe", to, "第一封");
		Map<String, Object> l = letters(me.get("id"), to.get("id")).get(0);
		// the other side's reply to it, as NewReplyActivity sends it
		STORE.insert("letters", Store.row("userId", to.get("id"), "targetUserId", me.get("id"), "content", "好的",
				"parentId", l.get("id"), "addTime", System.currentTimeMillis(), "read", false));
		PrivateLetterSendActivity sent = Robolectric.buildActivity(PrivateLetterSendActivity.class).setup().get();
		ListView list = list(sent, R.id.letterList);
		StandIn.until(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("sTo", text(row, R.id.targetuserName));
		assertEquals("第一封", text(row, R.id.content));
		ViewGroup thread = (ViewGroup) row.findViewById(R.id.listView1);
		assertEquals(1, thread.getChildCount());
		assertEquals("好的", text(thread.getChildAt(0), R.id.othercontent));

		row.findViewById(R.id.textView1).performClick();
		Intent replyIntent = shadowOf(sent).getNextStartedActivity();
		ReplyLetterActivity reply = Robolectric.buildActivity(ReplyLetterActivity.class, replyIntent).setup().get();
		((EditText) reply.findViewById(R.id.inputET)).setText("那就周六");
		reply.findViewById(R.id.subBtn).performClick();
		StandIn.until(() -> reply.isFinishing());
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		shadowOf(sent).receiveResult(replyIntent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
		thread = (ViewGroup) list.getAdapter().getView(1, null, list).findViewById(R.id.listView1);
		assertEquals(2, thread.getChildCount());
		assertEquals("那就周六", text(thread.getChildAt(1), R.id.mycontent));
		assertEquals(2, STORE.where("letters", "parentId", l.get("id")).size());
	}

	@Test
	public void newReplies() throws Exception {
		Map<String, Object> me = StandIn.signIn("nMe"), friend = StandIn.signIn("nFriend");
		leave("nMe", friend, "好久不见");
		Map<String, Object> l = letters(me.get("id"), friend.get("id")).get(0);
		// the friend answers under my letter, from the new-replies screen
		StandIn.signIn("nFriend");
		ReplyLetterActivity answer = Robolectric.buildActivity(ReplyLetterActivity.class, new Intent().putExtra("targetUserId",
				String.valueOf(me.get("id"))).putExtra("parentId", String.valueOf(l.get("id"))).putExtra("position", "0")).setup().get();
		((EditText) answer.findViewById(R.id.inputET)).setText("是啊");
		answer.findViewById(R.id.subBtn).performClick();
		StandIn.until(() -> answer.isFinishing());

		StandIn.signIn("nMe");
		PrivateLetterMainActivity box = Robolectric.buildActivity(PrivateLetterMainActivity.class).setup().get();
		box.openLetter(null);
		Intent open = shadowOf(box).getNextStartedActivity();
		NewReplyActivity news = Robolectric.buildActivity(NewReplyActivity.class, open).setup().get();
		ListView list = (ListView) news.findViewById(R.id.listView1);
		StandIn.until(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("nFriend", text(row, R.id.userName));
		assertEquals("是啊", text(row, R.id.contentTV));
		list.performItemClick(null, 0, 0);
		Intent again = shadowOf(news).getNextStartedActivity();
		assertEquals(ReplyLetterActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(String.valueOf(l.get("id")), again.getStringExtra("parentId"));

		// seen once, they are no longer new
		Robolectric.buildActivity(NewReplyActivity.class, open).setup();
		StandIn.until(() -> "没有新回复".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("没有新回复", ShadowToast.getTextOfLatestToast());
	}
}
