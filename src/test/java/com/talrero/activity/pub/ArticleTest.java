/*
 * Runs an article's detail screen against StandIn's server: loading its title, account and like
 * count, liking it, posting a comment, replying to comments and to replies, and liking comments.
 * Replies go through PublicSubCommentActivity, which the detail screen starts for a result.
 * Because the test builds that screen itself, it hands the result back with receiveResult. Several
 * tests switch users between steps so that one user writes and another reacts, and each test
 * checks both the screen and the rows in StandIn.SERVER.store.
 */
package com.talrero.activity.pub;

import static com.talrero.activity.pub.PubTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.utils.RequestPath;

/** An article: its detail, liking it, comments, replies to comments and likes of comments. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	/**
	 * Returns once the title and like count are both filled, then settles 200 ms more before
	 * returning.
	 */
	private PersonalDetailActivity open(String infoId) throws InterruptedException {
		PersonalDetailActivity a = Robolectric.buildActivity(PersonalDetailActivity.class,
				new Intent().putExtra("infoId", infoId)).setup().get();
		StandIn.until(() -> a.titleTV.length() > 0 && a.zanCountTV.length() > 0);
		StandIn.settle(200);
		return a;
	}

	/** Comments on the article through its comment box, as the signed-in user. */
	private PersonalDetailActivity comment(String infoId, String text) throws InterruptedException {
		PersonalDetailActivity a = open(infoId);
		a.commentET.setText(text);
		byText(a.getWindow().getDecorView(), "发送").performClick();
		// Returns only after the success toast, so the comment is stored before the caller signs
		// in as someone else.
		StandIn.until(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		return a;
	}

	private static String subComment(View row, int i) {
		// Each child of the row's listView1 is read as a TextView holding one reply; i counts from
		// 0 in the order shown.
		return ((TextView) ((ViewGroup) row.findViewById(R.id.listView1)).getChildAt(i)).getText().toString();
	}

	@Test
	public void openArticleLikeAndComment() throws Exception {
		Object me = StandIn.signIn("pubReader").get("id");
		PersonalDetailActivity a = open("3");
		assertEquals("本周积分兑换好礼", a.titleTV.getText().toString());
		assertEquals("酒水资讯", a.pubName.getText().toString());
		assertTrue(a.content.getText().toString().startsWith("本周积分兑换好礼。"));
		assertEquals("(0)", a.zanCountTV.getText().toString());

		// The count shows (1) right after the click, before the like reaches the store, which is
		// why the stored row is waited for separately.
		a.zanImage.performClick();
		assertEquals("(1)", a.zanCountTV.getText().toString());
		StandIn.until(() -> kept("pubInfoZans", "userId", me, "infoId", 3));
		assertKept("pubInfoZans", "userId", me, "infoId", 3);

		// an empty comment is refused; a comment shows on top of the list and is kept
		byText(a.getWindow().getDecorView(), "发送").performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		a.commentET.setText("写得好");
		byText(a.getWindow().getDecorView(), "发送").performClick();
		ListView lv = list(a);
		StandIn.until(() -> count(lv) > 0);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("写得好", text(row(lv, 0), R.id.content));
		assertEquals("pubReader", text(row(lv, 0), R.id.userName));
		assertKept("pubComments", "userId", me, "content", "写得好");

		// opened again, the like and the comment come from the server
		PersonalDetailActivity b = open("3");
		ListView lv2 = list(b);
		StandIn.until(() -> count(lv2) > 0);
		assertEquals("(1)", b.zanCountTV.getText().toString());
		assertEquals("写得好", text(row(lv2, 0), R.id.content));
	}

	@Test
	public void replyToAComment() throws Exception {
		Object author = StandIn.signIn("pubAuthor").get("id");
		comment("5", "第一条评论");
		// A second user writes the reply, since replying to one's own comment is refused further
		// on.
		Object replier = StandIn.signIn("pubReplier").get("id");
		PersonalDetailActivity a = open("5");
		ListView lv = list(a);
		StandIn.until(() -> count(lv) > 0);
		row(lv, 0).findViewById(R.id.subComment).performClick();
		// Replying to a comment starts the reply screen for a result with request code 2; replying
		// to a reply uses 3.
		IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(2, req.requestCode);

		PublicSubCommentActivity s = Robolectric.buildActivity(PublicSubCommentActivity.class, req.intent).setup().get();
		((EditText) s.findViewById(R.id.editText1)).setText("我同意");
		byText(s.getWindow().getDecorView(), "发送").performClick();
		StandIn.until(s::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> top = StandIn.SERVER.store.find("pubComments", "content", "第一条评论");
		assertKept("pubComments", "userId", replier, "parentCommentId", top.get("id"));
		// Robolectric does not deliver the reply screen's result to the detail screen on its own,
		// so it is passed back here. Only then does the reply appear as name:text under the
		// comment.
		shadowOf(a).receiveResult(req.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals("pubReplier:我同意", subComment(row(lv, 0), 0));

		// one's own reply can't be answered
		((ViewGroup) row(lv, 0).findViewById(R.id.listView1)).getChildAt(0).performClick();
		assertEquals("不能对自己回复", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// the author answers the reply
		StandIn.signIn("pubAuthor");
		PersonalDetailActivity b = open("5");
		ListView lv2 = list(b);
		StandIn.until(() -> count(lv2) > 0);
		((ViewGroup) row(lv2, 0).findViewById(R.id.listView1)).getChildAt(0).performClick();
		req = shadowOf(b).getNextStartedActivityForResult();
		assertEquals(3, req.requestCode);
		s = Robolectric.buildActivity(PublicSubCommentActivity.class, req.intent).setup().get();
		// The reply screen's hint names the user being answered.
		assertEquals("回复：pubReplier", ((EditText) s.findViewById(R.id.editText1)).getHint().toString());
		((EditText) s.findViewById(R.id.editText1)).setText("谢谢");
		byText(s.getWindow().getDecorView(), "发送").performClick();
		StandIn.until(s::isFinishing);
		shadowOf(b).receiveResult(req.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// A reply to a reply is shown as author回复replier:text and is stored with the top comment
		// as its grandParentCommentId.
		assertEquals("pubAuthor回复pubReplier:谢谢", subComment(row(lv2, 0), 1));
		assertKept("pubComments", "userId", author, "grandParentCommentId", top.get("id"));
	}

	@Test
	public void replyThatFailsToSendEndsTheSpinner() throws Exception {
		StandIn.signIn("pubReplyFail");
		String old = RequestPath.commentPagePath;
		// With commentPagePath set to DEAD, the send must fail: the dialog closes, the failure
		// toast shows and the reply screen stays open.
		RequestPath.commentPagePath = DEAD;
		try {
			PublicSubCommentActivity s = Robolectric.buildActivity(PublicSubCommentActivity.class, new Intent()
					.putExtra("infoId", "5").putExtra("parentCommentId", "0").putExtra("grandParentCommentId", "0")).setup().get();
			((EditText) s.findViewById(R.id.editText1)).setText("我同意");
			byText(s.getWindow().getDecorView(), "发送").performClick();
			StandIn.until(() -> !s.dialog.isShowing());
			assertFalse(s.dialog.isShowing());
			assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
			assertFalse(s.isFinishing());
		} finally {
			RequestPath.commentPagePath = old;
		}
	}

	@Test
	public void likeAComment() throws Exception {
		StandIn.signIn("pubWriter");
		comment("6", "值得一读");
		Object me = StandIn.signIn("pubLiker").get("id");
		PersonalDetailActivity a = open("6");
		ListView lv = list(a);
		StandIn.until(() -> count(lv) > 0);
		assertEquals("(0)", text(row(lv, 0), R.id.zanCount));
		// A comment's like toggles. The first tap raises the count to (1) and stores a
		// pubCommentZans row; the second brings it back to (0) and removes the row.
		row(lv, 0).findViewById(R.id.zanImage).performClick();
		assertEquals("(1)", text(row(lv, 0), R.id.zanCount));
		Object commentId = StandIn.SERVER.store.find("pubComments", "content", "值得一读").get("id");
		StandIn.until(() -> kept("pubCommentZans", "userId", me, "commentId", commentId));
		assertKept("pubCommentZans", "userId", me, "commentId", commentId);

		// liked again: the like is taken back
		row(lv, 0).findViewById(R.id.zanImage).performClick();
		assertEquals("(0)", text(row(lv, 0), R.id.zanCount));
		StandIn.until(() -> !kept("pubCommentZans", "userId", me, "commentId", commentId));
		assertTrue(!kept("pubCommentZans", "userId", me, "commentId", commentId));
	}

	@Test
	public void guestLikeAsksToLogIn() throws Exception {
		StandIn.guest();
		PersonalDetailActivity a = open("1");
		// A guest's like must show the login dialog and leave the count at (0).
		a.zanImage.performClick();
		assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("(0)", a.zanCountTV.getText().toString());
	}
}
