/*
 * Tests the user card screen SimpleMessageActivity and the two screens it opens: BeiZhuActivity
 * for a remark name and LeaveNoteActivity for a message. signIn signs in two accounts and keeps
 * the first's id as the target other and the second's as the viewer me. card() opens the card with
 * both ids and waits until the target's name has loaded. Results are checked both on screen,
 * through toasts and refreshed text, and in the server store's rows.
 */
package com.talrero.grzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.utils.RequestPath;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import stubserver.Store;

/** 用户名片：设置备注、给他留言 */
@RunWith(RobolectricTestRunner.class)
public class CardTest {
	/**
	 * Kept as the raw id object so it can be compared directly with what the store saved.
	 */
	Object other;
	String me;

	@Before
	public void signIn() {
		other = StandIn.signIn("mingpian2").get("id");
		// mingpian1 is signed in second; its id is kept as a string because the intents below pass
		// ids as strings.
		me = String.valueOf(StandIn.signIn("mingpian1").get("id"));
	}

	ActivityController<SimpleMessageActivity> card() throws InterruptedException {
		ActivityController<SimpleMessageActivity> c = Robolectric.buildActivity(SimpleMessageActivity.class,
				new Intent().putExtra("userId", me).putExtra("targetUserId", String.valueOf(other))).setup();
		// The name is filled in after the profile loads, so the check waits for non-empty text
		// before comparing it.
		StandIn.until(() -> ((TextView) c.get().findViewById(R.id.userName)).getText().length() > 0);
		assertEquals("mingpian2", ((TextView) c.get().findViewById(R.id.userName)).getText().toString());
		return c;
	}

	@Test
	public void remarkName() throws InterruptedException {
		Map<String, Object> f;
		// The friend row is inserted under the store's lock before the card opens; the returned
		// map f is read later to see the saved remark.
		synchronized (StandIn.SERVER.store) {
			f = StandIn.SERVER.store.insert("friends", Store.row("userId", Long.valueOf(me), "friendId", other, "reName", ""));
		}
		ActivityController<SimpleMessageActivity> c = card();
		c.get().findViewById(R.id.beizhuBtn).performClick();
		BeiZhuActivity b = Robolectric.buildActivity(BeiZhuActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup().get();
		((EditText) b.findViewById(R.id.editText1)).setText("老同学");
		b.submit(null);
		StandIn.until(b::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("老同学", f.get("reName"));
		// Pausing and resuming makes the card show the remark again without rebuilding the
		// activity.
		c.pause().resume();
		StandIn.until(() -> ((TextView) c.get().findViewById(R.id.reName)).getText().length() > 0);
		assertEquals("备注：老同学", ((TextView) c.get().findViewById(R.id.reName)).getText().toString());
	}

	/** 不是好友时，提示服务器的消息，界面不关闭 */
	@Test
	public void remarkForStrangerShowsServerMessage() throws InterruptedException {
		// No friends row exists for this pair, so the server refuses and the screen stays open.
		BeiZhuActivity b = Robolectric.buildActivity(BeiZhuActivity.class,
				new Intent().putExtra("targetUserId", String.valueOf(other))).setup().get();
		((EditText) b.findViewById(R.id.editText1)).setText("路人");
		b.submit(null);
		StandIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("只能给好友设置备注", ShadowToast.getTextOfLatestToast());
		assertEquals(false, b.isFinishing());
	}

	@Test
	public void leaveLetter() throws InterruptedException {
		SimpleMessageActivity card = card().get();
		card.findViewById(R.id.subBtn).performClick();
		LeaveNoteActivity l = Robolectric.buildActivity(LeaveNoteActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
		((EditText) l.findViewById(R.id.inputET)).setText("周末一起喝茶");
		l.findViewById(R.id.subBtn).performClick();
		StandIn.until(l::isFinishing);
		assertEquals("留言成功", ShadowToast.getTextOfLatestToast());
		// The saved letter's userId is compared as a Long, while targetUserId must equal the id
		// object kept at sign-in.
		Map<String, Object> letter = StandIn.SERVER.store.find("letters", "content", "周末一起喝茶");
		assertEquals(Long.valueOf(me), letter.get("userId"));
		assertEquals(other, letter.get("targetUserId"));
	}

	/** 留言发不出去（空的留言、连不上服务器）：等待框关闭，提示发送失败，界面留着 */
	@Test
	public void letterNotSent() throws InterruptedException {
		LeaveNoteActivity l = Robolectric.buildActivity(LeaveNoteActivity.class,
				new Intent().putExtra("targetUserId", String.valueOf(other))).setup().get();
		// Nothing is typed, so this is the empty-message case; the waiting dialog must be closed
		// as well as the toast shown.
		l.findViewById(R.id.subBtn).performClick();
		StandIn.until(() -> !l.dialog.isShowing());
		assertFalse(l.dialog.isShowing());
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		String old = RequestPath.leaveNotePath;
		// Port 1 on the loopback address makes the request fail to connect; the static path is put
		// back in finally so that later tests get the old value.
		RequestPath.leaveNotePath = "http://127.0.0.1:1/x";
		try {
			// Clears the first case's toast so the next 发送失败 check cannot pass on a stale toast.
			ShadowToast.reset();
			((EditText) l.findViewById(R.id.inputET)).setText("周末一起喝茶");
			l.findViewById(R.id.subBtn).performClick();
			StandIn.until(() -> !l.dialog.isShowing());
			assertFalse(l.dialog.isShowing());
			assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
			assertFalse(l.isFinishing());
		} finally {
			RequestPath.leaveNotePath = old;
		}
	}
}
