/*
 * Robolectric tests drive the private-letter screens against the StandIn server, reusing
 * FriendsTest's store, DEAD URL and row helpers. Letters are written through the screens or
 * inserted straight into the letters table. Its rows carry userId as sender, targetUserId,
 * content, parentId (0 for a first letter, or the letter's id for a reply under it) and a read
 * flag. A test writes as the sender, then signs in as the receiver before building the inbox,
 * new-reply or sent screens. Results from the show and reply screens are handed back with
 * receiveResult, and the main looper is idled so that delayed reloads run.
 */
package com.talrero.circle;

import static com.talrero.circle.FriendsTest.DEAD;
import static com.talrero.circle.FriendsTest.STORE;
import static com.talrero.circle.FriendsTest.n;
import static com.talrero.circle.FriendsTest.ptr;
import static com.talrero.circle.FriendsTest.row;
import static com.talrero.circle.FriendsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;
import java.util.Map;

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
import com.talrero.utils.RequestPath;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import stubserver.Store;

/** Private letters: leave one, the inbox that burns after reading, sent letters with replies, new replies. */
@RunWith(RobolectricTestRunner.class)
public class LettersTest {

	static List<Map<String, Object>> letters(Map<String, Object> from, Map<String, Object> to) {
		// where keeps the letters sent by from; removeIf then drops those not addressed to to's
		// id, leaving store order, so get(0) in the tests is the first such letter.
		List<Map<String, Object>> out = STORE.where("letters", "userId", from.get("id"));
		out.removeIf(l -> !Store.same(l.get("targetUserId"), to.get("id")));
		return out;
	}

	/** Types the text into the screen's input and sends it; waits until the screen closes. */
	static <A extends Activity> A send(Class<A> c, Intent i, int input, int button, String text) throws Exception {
		// The screen is built from the caller's intent, so extras such as targetUserId and
		// parentId must already be on it.
		A a = Robolectric.buildActivity(c, i).setup().get();
		((EditText) a.findViewById(input)).setText(text);
		a.findViewById(button).performClick();
		// emptyLetterIsNotSent reaches its assertions with the screen still open, so this wait
		// ends even when the condition never holds.
		StandIn.until(() -> a.isFinishing());
		return a;
	}

	/** Signs in as from and leaves the text for to on LeaveNoteActivity. */
	static LeaveNoteActivity leave(String from, Map<String, Object> to, String text) throws Exception {
		StandIn.signIn(from);
		// The id goes in as a string extra.
		Intent i = new Intent().putExtra("targetUserId", "" + to.get("id"));
		return send(LeaveNoteActivity.class, i, R.id.inputET, R.id.subBtn, text);
	}

	@Test
	public void leaveLetterForUser() throws Exception {
		Map<String, Object> to = StandIn.signIn("lTo"), from = StandIn.signIn("lFrom");
		assertTrue(leave("lFrom", to, "周末喝一杯？").isFinishing());
		assertEquals("留言成功", ShadowToast.getTextOfLatestToast());
		assertEquals("周末喝一杯？", letters(from, to).get(0).get("content"));
		// A letter left directly has parentId 0, which marks it as a first letter rather than a
		// reply.
		assertEquals(0L, letters(from, to).get(0).get("parentId"));
	}

	@Test
	public void emptyLetterIsNotSent() throws Exception {
		// The stand-in refuses an empty letter: LeaveNoteActivity says 发送失败 and the screen stays
		Map<String, Object> to = StandIn.signIn("eTo"), from = StandIn.signIn("eFrom");
		assertFalse(leave("eFrom", to, "").isFinishing());
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		// Nothing was stored for the pair.
		assertTrue(letters(from, to).isEmpty());
	}

	@Test
	public void inboxReadOnceBurnsAndReply() throws Exception {
		Map<String, Object> me = StandIn.signIn("iMe"), sender = StandIn.signIn("iSender");
		leave("iSender", me, "阅后即焚");
		StandIn.signIn("iMe");
		// Every inbox test gives these static views fresh TextViews before the inbox is built.
		MainActivity.chatTui = new TextView(RuntimeEnvironment.getApplication());
		ChatMainActivity.tui04 = new TextView(RuntimeEnvironment.getApplication());
		PrivateLetterRecieveActivity inbox = Robolectric.buildActivity(PrivateLetterRecieveActivity.class).setup().get();
		ListView list = ptr(inbox, R.id.letterList);
		StandIn.until(() -> list.getAdapter() != null);
		// An inbox row shows the sender's name and the letter's text.
		assertEquals("iSender 阅后即焚", text(row(list, 0), R.id.userName) + " " + text(row(list, 0), R.id.contentTV));

		// The list has one header row, so position 1 opens the first letter.
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(inbox).getNextStartedActivity();
		PrivateLetterShowActivity show = Robolectric.buildActivity(PrivateLetterShowActivity.class, open).setup().get();
		// Opening a letter first starts LetterFireDialog.
		assertEquals(LetterFireDialog.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
		StandIn.until(() -> "阅后即焚".equals(text(show, R.id.content)));
		assertEquals("iSender", text(show, R.id.userNameTV));
		((EditText) show.findViewById(R.id.editText1)).setText("收到");
		show.findViewById(R.id.submit).performClick();
		StandIn.until(() -> show.isFinishing());
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// The reply is stored from iMe to iSender.
		assertEquals("收到", letters(me, sender).get(0).get("content"));

		// back in the inbox the letter burns and leaves
		shadowOf(inbox).receiveResult(open, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
		// Three seconds of main-looper time let the delayed burn and the reload run; afterwards
		// the list is empty and the letter is marked read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, n(list));
		assertEquals(true, letters(sender, me).get(0).get("read"));
	}

	@Test
	public void readLastLetterOfScrolledInbox() throws Exception {
		Map<String, Object> me = StandIn.signIn("rMe"), sender = StandIn.signIn("rSender");
		// Ten letters from one sender, 第1封 to 第10封.
		for (int i = 1; i <= 10; i++) {
			STORE.insert("letters", Store.row("userId", sender.get("id"), "targetUserId", me.get("id"), "content", "第" + i + "封",
					"parentId", 0L, "addTime", System.currentTimeMillis()));
		}
		StandIn.signIn("rMe");
		MainActivity.chatTui = new TextView(RuntimeEnvironment.getApplication());
		ChatMainActivity.tui04 = new TextView(RuntimeEnvironment.getApplication());
		PrivateLetterRecieveActivity inbox = Robolectric.buildActivity(PrivateLetterRecieveActivity.class).setup().get();
		ListView list = ptr(inbox, R.id.letterList);
		StandIn.until(() -> list.getAdapter() != null);
		// Scrolls to the end so the row clicked below is one that was off the first screen.
		list.setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getFirstVisiblePosition() > 0);
		// Position 10 is the tenth data row after the header. It holds 第1封, so the inbox lists the
		// newest letters first.
		list.performItemClick(null, 10, 0);
		Intent open = shadowOf(inbox).getNextStartedActivity();
		PrivateLetterShowActivity show = Robolectric.buildActivity(PrivateLetterShowActivity.class, open).setup().get();
		// back(null) closes the letter without a reply, and its result still makes the inbox burn
		// the letter.
		show.back(null);
		shadowOf(inbox).receiveResult(open, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
		// the last row burns and the inbox reloads without it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		StandIn.until(() -> n(list) == 9);
		assertEquals(9, n(list));
		// The read flag on 第1封 shows that the last row was burned, not the first visible one.
		assertEquals(true, STORE.find("letters", "content", "第1封").get("read"));
	}

	@Test
	public void sentLettersWithRepliesAndReplyAgain() throws Exception {
		Map<String, Object> to = StandIn.signIn("sTo"), me = StandIn.signIn("sMe");
		leave("sMe", to, "第一封");
		// The first letter's id, used below as the parentId of the answer.
		Object id = letters(me, to).get(0).get("id");
		// the other side's answer under it, as NewReplyActivity sends it
		STORE.insert("letters", Store.row("userId", to.get("id"), "targetUserId", me.get("id"), "content", "好的", "parentId", id,
				"addTime", System.currentTimeMillis()));
		PrivateLetterSendActivity sent = Robolectric.buildActivity(PrivateLetterSendActivity.class).setup().get();
		ListView list = ptr(sent, R.id.letterList);
		StandIn.until(() -> list.getAdapter() != null);
		assertEquals("sTo 第一封", text(row(list, 0), R.id.targetuserName) + " " + text(row(list, 0), R.id.content));
		// Replies appear as children of the row's thread view, with the other side's text in
		// othercontent.
		ViewGroup thread = (ViewGroup) row(list, 0).findViewById(R.id.listView1);
		assertEquals(1, thread.getChildCount());
		assertEquals("好的", text(thread.getChildAt(0), R.id.othercontent));

		// textView1 on the row starts ReplyLetterActivity for this letter.
		row(list, 0).findViewById(R.id.textView1).performClick();
		Intent i = shadowOf(sent).getNextStartedActivity();
		ReplyLetterActivity reply = send(ReplyLetterActivity.class, i, R.id.inputET, R.id.subBtn, "那就周六");
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// Handing back the reply's result appends the new text to the thread, where one's own
		// replies show in mycontent.
		shadowOf(sent).receiveResult(i, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
		thread = (ViewGroup) row(list, 0).findViewById(R.id.listView1);
		assertEquals("那就周六", text(thread.getChildAt(1), R.id.mycontent));
		// Both replies share the first letter's id as parentId.
		assertEquals(2, STORE.where("letters", "parentId", id).size());
	}

	@Test
	public void newReplies() throws Exception {
		Map<String, Object> me = StandIn.signIn("nMe"), friend = StandIn.signIn("nFriend");
		leave("nMe", friend, "好久不见");
		Object id = letters(me, friend).get(0).get("id");
		// the friend answers under it
		StandIn.signIn("nFriend");
		// ReplyLetterActivity reads targetUserId, parentId and position from its intent; here the
		// friend replies to nMe under the letter id.
		send(ReplyLetterActivity.class, new Intent().putExtra("targetUserId", "" + me.get("id")).putExtra("parentId", "" + id)
				.putExtra("position", "0"), R.id.inputET, R.id.subBtn, "是啊");

		StandIn.signIn("nMe");
		PrivateLetterMainActivity box = Robolectric.buildActivity(PrivateLetterMainActivity.class).setup().get();
		// openLetter starts NewReplyActivity.
		box.openLetter(null);
		Intent open = shadowOf(box).getNextStartedActivity();
		NewReplyActivity news = Robolectric.buildActivity(NewReplyActivity.class, open).setup().get();
		ListView list = (ListView) news.findViewById(R.id.listView1);
		StandIn.until(() -> list.getAdapter().getCount() == 1);
		assertEquals("nFriend 是啊", text(row(list, 0), R.id.userName) + " " + text(row(list, 0), R.id.contentTV));
		list.performItemClick(null, 0, 0);
		// Clicking a new reply opens its thread with the parent letter's id.
		assertEquals("" + id, shadowOf(news).getNextStartedActivity().getStringExtra("parentId"));

		// seen once, they are no longer new
		Robolectric.buildActivity(NewReplyActivity.class, open).setup();
		StandIn.until(() -> "没有新回复".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("没有新回复", ShadowToast.getTextOfLatestToast());
	}

	/** A reply the server refuses (empty) or never gets ends the dialog, says so and keeps the screen. */
	@Test
	public void failedReplyKeepsScreen() throws Exception {
		Map<String, Object> to = StandIn.signIn("fTo");
		StandIn.signIn("fMe");
		// No text is typed on the show screen, so its submit sends an empty reply.
		Intent i = new Intent().putExtra("targetUserId", "" + to.get("id")).putExtra("feedBackId", "0").putExtra("parentId", "0")
				.putExtra("position", "1");
		PrivateLetterShowActivity show = Robolectric.buildActivity(PrivateLetterShowActivity.class, i).setup().get();
		show.findViewById(R.id.submit).performClick();
		StandIn.until(() -> !show.dialog.isShowing());
		assertFalse(show.dialog.isShowing() || show.isFinishing());
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		// Saved so the finally block restores it for later tests.
		String old = RequestPath.leaveNotePath;
		try {
			// The first pass sends empty text to the real path, which the server refuses; the
			// second sends 好 to DEAD, which cannot be reached. url == old holds only on the first
			// pass, because old is the array's first element.
			for (String url : new String[] { old, DEAD }) {
				RequestPath.leaveNotePath = url;
				// Clears the previous pass's toast, so the assertion reads this pass's toast.
				ShadowToast.reset();
				ReplyLetterActivity reply = Robolectric.buildActivity(ReplyLetterActivity.class, i).setup().get();
				((EditText) reply.findViewById(R.id.inputET)).setText(url == old ? "" : "好");
				reply.findViewById(R.id.subBtn).performClick();
				StandIn.until(() -> !reply.dialog.isShowing());
				assertFalse(reply.dialog.isShowing() || reply.isFinishing());
				assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
			}
		} finally {
			RequestPath.leaveNotePath = old;
		}
	}

	@Test
	public void sentLettersAfterFailedLoads() throws Exception {
		Map<String, Object> to = StandIn.signIn("gTo"), me = StandIn.signIn("gMe");
		// Eleven letters. The assertions imply ten letters a page, newest first, so page 1 holds
		// 去信11 to 去信2 and page 2 holds only 去信1.
		for (int k = 1; k <= 11; k++) {
			STORE.insert("letters", Store.row("userId", me.get("id"), "targetUserId", to.get("id"), "content", "去信" + k,
					"parentId", 0L, "addTime", System.currentTimeMillis()));
		}
		String old = RequestPath.sendLetterPath;
		try {
			RequestPath.sendLetterPath = DEAD;
			PrivateLetterSendActivity sent = Robolectric.buildActivity(PrivateLetterSendActivity.class).setup().get();
			PullToRefreshListView p = (PullToRefreshListView) sent.findViewById(R.id.letterList);
			// Against DEAD the first load fails and toasts 加载失败.
			StandIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
			// a failed pull-up ends its spinner, and its page is asked for again
			p.setRefreshing(false);
			StandIn.pullUp(p);
			StandIn.until(() -> !p.isRefreshing());
			assertFalse(p.isRefreshing());
			// page 2 then starts the list
			RequestPath.sendLetterPath = old;
			StandIn.pullUp(p);
			ListView list = p.getRefreshableView();
			StandIn.until(() -> list.getAdapter() != null);
			// Page 2 starting with 去信1 shows that the failed pull did not move the page on.
			assertEquals("去信1", text(row(list, 0), R.id.content));
		} finally {
			RequestPath.sendLetterPath = old;
		}
	}

	@Test
	public void inboxPagesAfterFailedPullAndBurn() throws Exception {
		Map<String, Object> me = StandIn.signIn("pMe"), sender = StandIn.signIn("pSender");
		// Twenty-one letters make three pages of ten: 来信21 to 来信12, 来信11 to 来信2, and 来信1.
		for (int k = 1; k <= 21; k++) {
			STORE.insert("letters", Store.row("userId", sender.get("id"), "targetUserId", me.get("id"), "content", "来信" + k,
					"parentId", 0L, "addTime", System.currentTimeMillis()));
		}
		StandIn.signIn("pMe");
		MainActivity.chatTui = new TextView(RuntimeEnvironment.getApplication());
		ChatMainActivity.tui04 = new TextView(RuntimeEnvironment.getApplication());
		String old = RequestPath.recieveLetterPath;
		try {
			RequestPath.recieveLetterPath = DEAD;
			PrivateLetterRecieveActivity inbox = Robolectric.buildActivity(PrivateLetterRecieveActivity.class).setup().get();
			PullToRefreshListView p = (PullToRefreshListView) inbox.findViewById(R.id.letterList);
			// Lets the failing first load finish before the pull.
			StandIn.settle(300);
			p.setRefreshing(false);
			StandIn.pullUp(p);
			StandIn.until(() -> !p.isRefreshing());
			assertFalse(p.isRefreshing());
			assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
			// the failed page 2 is asked for again, and its letters start the list
			RequestPath.recieveLetterPath = old;
			StandIn.pullUp(p);
			ListView list = p.getRefreshableView();
			StandIn.until(() -> list.getAdapter() != null);
			assertEquals("来信11", text(row(list, 0), R.id.contentTV));
			// one read burns; the inbox reloads page 1, and the next pull asks for page 2
			list.performItemClick(null, 1, 0);
			Intent open = shadowOf(inbox).getNextStartedActivity();
			PrivateLetterShowActivity show = Robolectric.buildActivity(PrivateLetterShowActivity.class, open).setup().get();
			StandIn.until(() -> "来信11".equals(text(show, R.id.content)));
			show.back(null);
			shadowOf(inbox).receiveResult(open, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// After the burn twenty unread letters remain, and the reloaded page 1 starts with
			// 来信21 again.
			StandIn.until(() -> "来信21".equals(text(row(list, 0), R.id.contentTV)));
			StandIn.pullUp(p);
			// Page 2 now holds 来信10 to 来信1, so two pages give 20 rows and the last one is 来信1.
			StandIn.until(() -> n(list) == 20);
			assertEquals("来信1", text(row(list, 19), R.id.contentTV));
		} finally {
			// Restored even when an assertion fails, because RequestPath is static.
			RequestPath.recieveLetterPath = old;
		}
	}
}
