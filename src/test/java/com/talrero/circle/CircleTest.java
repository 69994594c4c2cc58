/*
 * Runs the friends' circle screens against the store ST, which is StandIn.SERVER's store. setUp
 * creates a friend and a stranger under a nanoTime tag that is new for each test instance, signs
 * in as the tag's "me" user, and links "me" and the friend in both directions. It also resets
 * statics the circle reads or clears: MainActivity.tuiDian and type, and Bimp.drr. Rows are bound
 * straight from adapters by row, and each screen is built from the intent its parent just started.
 * answer hands a result from a started-for-result screen back to its caller. Some tests point a
 * RequestPath field at a refusing address and restore it in finally.
 */
package com.talrero.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.activity.JzjActivity;
import com.talrero.activity.MainActivity;
import com.talrero.chajiujiademo.ShareMessageActivity;
import com.talrero.circle.pic.Bimp;
import com.talrero.circle.pic.PublishedActivity;
import com.talrero.circle.pic.TestPicActivity;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.utils.RequestPath;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import stubserver.Store;

/** The friends' circle: feed, posts, likes, comments, albums, pictures and sharing, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {

	static final Store ST = StandIn.SERVER.store;
	String me, friend, stranger;
	/**
	 * JUnit creates a new instance for each test, so every test gets its own tag and its own
	 * users.
	 */
	String tag = "u" + System.nanoTime();

	@Before
	public void setUp() {
		friend = user(tag + "f");
		stranger = user(tag + "s");
		// "me" is kept as a string id, because the checks compare stored ids through
		// String.valueOf.
		me = String.valueOf(StandIn.signIn(tag + "me").get("id"));
		// From "me" the friend carries the remark 老王, which the feed shows in place of the user
		// name.
		ST.insert("friends", Store.row("userId", me, "friendId", friend, "reName", "老王"));
		ST.insert("friends", Store.row("userId", friend, "friendId", me, "reName", ""));
		// the host (MainActivity) and the Jzj tab own the badges the circle clears
		MainActivity.tuiDian = new ImageView(RuntimeEnvironment.getApplication());
		MainActivity.type = "";
		Robolectric.buildActivity(JzjActivity.class).setup();
		// Bimp.drr is a static list of picked picture paths. It is cleared so pictures picked in
		// another test are not posted here.
		Bimp.drr.clear();
	}

	static String user(String name) {
		// Every user gets password 1 and backImageId 1. The new row's id is returned as a string.
		return String.valueOf(ST.insert("users", Store.row("userName", name, "passWord", "1", "telPhone", "", "headimg", "",
				"alias", name, "sex", "0", "backImageId", "1", "uploadBackImage", "")).get("id"));
	}

	static String post(String userId, String content, String... files) {
		// addTime is the current time, so later posts sort first. files is copied into an
		// ArrayList so it can be changed later.
		return String.valueOf(ST.insert("infos", Store.row("userId", userId, "content", content, "addTime", System.currentTimeMillis(),
				"typeId", "0", "files", new ArrayList<String>(Arrays.asList(files)))).get("id"));
	}

	/** The feed as JzjActivity opens it, loaded. */
	CircleActivity feed() throws Exception {
		JzjActivity jzj = Robolectric.buildActivity(JzjActivity.class).setup().get();
		jzj.openCircle(null);
		final CircleActivity c = Robolectric.buildActivity(CircleActivity.class, shadowOf(jzj).getNextStartedActivity()).setup().get();
		// Waits for the first page. Because of this, feed only returns when the feed has at least
		// one post.
		StandIn.until(() -> c.mList.size() > 0);
		return c;
	}

	/** Row i of an adapter, as the list binds it. */
	static View row(ListAdapter a, int i) {
		// No convertView is passed, so each call binds a fresh row. The throwaway ListView only
		// serves as the parent.
		return a.getView(i, null, new ListView(RuntimeEnvironment.getApplication()));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static File png() throws Exception {
		File f = File.createTempFile("pic", ".png");
		FileOutputStream out = new FileOutputStream(f);
		// A 40 by 30 PNG written to a temp file gives the picker a real picture path.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/** Result of a started-for-result screen, handed back to its caller. */
	static void answer(Activity caller, Activity started) {
		// The for-result start is also recorded as a plain start. Popping it here means a later
		// getNextStartedActivity on the caller sees the next screen, not this one.
		shadowOf(caller).getNextStartedActivity();
		// receiveResult delivers the started screen's result code and data to the caller's
		// onActivityResult, matched by the intent the caller started.
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
				shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	@Test
	public void feedShowsFriendsPostsAndPages() throws Exception {
		post(stranger, "陌生人的话");
		for (int i = 1; i <= 11; i++) {
			post(friend, "第" + i + "条");
		}
		final CircleActivity c = feed();
		// The first page holds ten posts, newest first, so 第11条 is at the top and the stranger's
		// post is not shown.
		assertEquals(10, c.mList.size());
		View first = row(c.mWeChatAdapter, 0);
		assertEquals("第11条", text(first, R.id.content));
		assertEquals("老王", text(first, R.id.userName));
		// A post made moments before loading shows 刚刚.
		assertEquals("刚刚", text(first, R.id.time));
		StandIn.pullUp((PullToRefreshListView) c.findViewById(R.id.commentlist));
		StandIn.until(() -> c.mList.size() > 10);
		assertEquals(11, c.mList.size());
		// The next page appends the one remaining post, 第1条, at index 10.
		assertEquals("第1条", c.mList.get(10).getContent());
		for (com.talrero.model.UserInfo u : c.mList) {
			assertFalse(u.getContent().equals("陌生人的话"));
		}
		StandIn.pullUp((PullToRefreshListView) c.findViewById(R.id.commentlist));
		// A pull past the last post shows the end toast instead of adding rows, so the size stays
		// 11.
		StandIn.until(() -> "没有更多内容了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, c.mList.size());
	}

	@Test
	public void postText() throws Exception {
		AddTextActivity a = Robolectric.buildActivity(AddTextActivity.class).setup().get();
		((EditText) a.findViewById(R.id.inputET)).setText("今天喝了好酒");
		a.findViewById(R.id.subBtn).performClick();
		StandIn.until(() -> a.isFinishing());
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		// After posting, the screen starts CircleActivity and finishes.
		assertEquals(CircleActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The post is the only row by "me" in this test, so the first match is the one just made.
		Map<String, Object> i = ST.where("infos", "userId", me).get(0);
		assertEquals("今天喝了好酒", i.get("content"));
		assertEquals("今天喝了好酒", feed().mList.get(0).getContent());
	}

	@Test
	public void postPicturesWithText() throws Exception {
		final File pic = png();
		// the phone's media store holds one picture
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public Cursor query(Uri u, String[] cols, String sel, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(cols);
				// Every query answers with one row whose single value is the temp file's path,
				// whatever URI is asked for.
				c.addRow(new Object[] { pic.getPath() });
				return c;
			}

			public boolean onCreate() {
				return true;
			}

			public String getType(Uri u) {
				return null;
			}

			public Uri insert(Uri u, ContentValues v) {
				return null;
			}

			public int delete(Uri u, String sel, String[] args) {
				return 0;
			}

			public int update(Uri u, ContentValues v, String sel, String[] args) {
				return 0;
			}
		});
		TestPicActivity t = Robolectric.buildActivity(TestPicActivity.class).setup().get();
		GridView g = (GridView) t.findViewById(R.id.gridView);
		assertEquals(1, g.getAdapter().getCount());
		// Tapping the only cell selects that picture.
		g.performItemClick(row(g.getAdapter(), 0), 0, 0);
		t.findViewById(R.id.subBtn).performClick();
		// Confirming puts the chosen path into the static Bimp.drr, which the publish screen
		// reads.
		assertEquals(Arrays.asList(pic.getPath()), Bimp.drr);
		Intent next = shadowOf(t).getNextStartedActivity();
		PublishedActivity p = Robolectric.buildActivity(PublishedActivity.class, next).setup().get();
		((EditText) p.findViewById(R.id.inputET)).setText("配图");
		p.findViewById(R.id.subBtn).performClick();
		StandIn.until(() -> p.isFinishing());
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		// A successful post empties Bimp.drr, so the same picture is not attached to the next
		// post.
		assertTrue(Bimp.drr.isEmpty());
		CircleActivity c = feed();
		assertEquals("配图", c.mList.get(0).getContent());
		String url = c.mList.get(0).getUi().get(0).getUrls();
		// The picture was uploaded: its URL points under /files/ on the server.
		assertTrue(url, url.contains("/files/"));
	}

	@Test
	public void likeAndUnlike() throws Exception {
		String infoId = post(friend, "点个赞");
		final CircleActivity c = feed();
		// The click goes to a freshly bound row, and the like is saved asynchronously, so the test
		// waits on the store.
		row(c.mWeChatAdapter, 0).findViewById(R.id.zanImage).performClick();
		StandIn.until(() -> !ST.where("circleZans", "infoId", infoId).isEmpty());
		assertEquals(me, String.valueOf(ST.where("circleZans", "infoId", infoId).get(0).get("userId")));
		// The liker names come after a leading space.
		assertEquals(" " + tag + "me", text(row(c.mWeChatAdapter, 0), R.id.tv_share_names));
		row(c.mWeChatAdapter, 0).findViewById(R.id.zanImage).performClick();
		// A second tap on the same post removes the like.
		StandIn.until(() -> ST.where("circleZans", "infoId", infoId).isEmpty());
		assertTrue(ST.where("circleZans", "infoId", infoId).isEmpty());
		// With no likes left, the like block is hidden.
		assertEquals(View.GONE, row(c.mWeChatAdapter, 0).findViewById(R.id.zanLayout).getVisibility());
	}

	@Test
	public void commentAndReply() throws Exception {
		String infoId = post(friend, "来评论");
		ST.insert("circleComments", Store.row("infoId", infoId, "userId", friend, "parentCommentId", "0", "targetUserId", "",
				"content", "沙发", "addTime", System.currentTimeMillis()));
		CircleActivity c = feed();
		// comment on the post
		row(c.mWeChatAdapter, 0).findViewById(R.id.subComment).performClick();
		send(c, "好酒");
		Map<String, Object> mine = ST.where("circleComments", "content", "好酒").get(0);
		// A comment on the post itself is stored with parentCommentId "0", the same value the
		// fixture comment uses.
		assertEquals("0", mine.get("parentCommentId"));
		// Index 1, because the friend's fixture comment is at 0. The line reads name:text.
		assertEquals(tag + "me:好酒", c.mList.get(0).getComment().get(1).get("user"));
		// reply to the friend's comment
		comment(row(c.mWeChatAdapter, 0), 0).performClick();
		// peek leaves the for-result intent in place so that send can take it.
		Intent it = shadowOf(c).peekNextStartedActivityForResult().intent;
		assertEquals("老王", it.getStringExtra("eachName"));
		send(c, "同意");
		Map<String, Object> reply = ST.where("circleComments", "content", "同意").get(0);
		assertEquals(friend, String.valueOf(reply.get("targetUserId")));
		// The reply stores the friend's id as targetUserId and reads "me回复老王:text", using the
		// friend's remark.
		assertEquals(tag + "me回复老王:同意", c.mList.get(0).getComment().get(2).get("user"));
		// not to one's own comment
		c = feed();
		comment(row(c.mWeChatAdapter, 0), 1).performClick();
		// Tapping one's own comment starts no screen; a dialog refuses instead.
		assertNull(shadowOf(c).getNextStartedActivity());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("不能对自己回复"));
	}

	@Test
	public void leaveCommentScreenWithDraft() throws Exception {
		String infoId = post(friend, "先不发");
		CircleActivity c = feed();
		row(c.mWeChatAdapter, 0).findViewById(R.id.subComment).performClick();
		CircleSubCommentActivity s = draft(c);
		// The screen is left once by its back view and once by the back key. Neither path sends
		// the draft.
		s.back(null);
		answer(c, s);
		row(c.mWeChatAdapter, 0).findViewById(R.id.subComment).performClick();
		s = draft(c);
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(c, s);
		assertTrue(c.mList.get(0).getComment().isEmpty());
		// Nothing was stored and the feed row has no comments.
		assertTrue(ST.where("circleComments", "infoId", infoId).isEmpty());
	}

	/** The comment screen the caller started, with text typed but not sent. */
	static CircleSubCommentActivity draft(Activity caller) {
		// peek leaves the intent queued so that answer can later take it with the result.
		Intent it = shadowOf(caller).peekNextStartedActivityForResult().intent;
		CircleSubCommentActivity s = Robolectric.buildActivity(CircleSubCommentActivity.class, it).setup().get();
		((EditText) s.findViewById(R.id.editText1)).setText("草稿");
		return s;
	}

	/** Comment i under a feed row. */
	static View comment(View row, int i) {
		// Comment views are the direct children of the row's inner listView1, in comment order.
		return ((ViewGroup) row.findViewById(R.id.listView1)).getChildAt(i);
	}

	/** Types text into the comment screen the caller started, sends it, and hands the result back. */
	static void send(Activity caller, String text) throws Exception {
		Intent it = shadowOf(caller).peekNextStartedActivityForResult().intent;
		final CircleSubCommentActivity s = Robolectric.buildActivity(CircleSubCommentActivity.class, it).setup().get();
		((EditText) s.findViewById(R.id.editText1)).setText(text);
		s.submit(null);
		// The screen finishes only after the server has answered, so the test waits before
		// checking the toast.
		StandIn.until(() -> s.isFinishing());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		answer(caller, s);
	}

	@Test
	public void deleteOwnPost() throws Exception {
		post(friend, "朋友的");
		String mine = post(me, "我的");
		CircleActivity c = feed();
		// "Me"'s post is newer than the friend's, so it is row 0, and only that row shows delete.
		assertEquals(View.GONE, row(c.mWeChatAdapter, 1).findViewById(R.id.delete).getVisibility());
		View d = row(c.mWeChatAdapter, 0).findViewById(R.id.delete);
		assertEquals(View.VISIBLE, d.getVisibility());
		d.performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除吗？", shadowOf(dlg).getMessage().toString());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// find returns null once the row is gone from the store.
		assertNull(ST.find("infos", "id", mine));
	}

	@Test
	public void albumAndDetail() throws Exception {
		String infoId = post(friend, "相册里的", "http://img/1.png", "http://img/2.png");
		ST.insert("circleComments", Store.row("infoId", infoId, "userId", stranger, "parentCommentId", "0", "targetUserId", "",
				"content", "不错", "addTime", System.currentTimeMillis()));
		CircleActivity c = feed();
		// Tapping the author's name opens that author's album.
		row(c.mWeChatAdapter, 0).findViewById(R.id.userName).performClick();
		Intent it = shadowOf(c).getNextStartedActivity();
		final PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class, it).setup().get();
		StandIn.until(() -> p.mList.size() > 0);
		ListView l = ((PullToRefreshListView) p.findViewById(R.id.commentlist)).getRefreshableView();
		// Position 1 of the adapter, which counts header views, shows the friend's remark.
		assertEquals("老王", text(l.getAdapter().getView(1, null, l), R.id.textView1));
		assertEquals("相册里的", p.mList.get(0).getContent());
		// Position 2 is the first post. The details screen is started after a load, hence the wait
		// for the start.
		l.performItemClick(null, 2, 2);
		StandIn.until(() -> shadowOf(p).peekNextStartedActivity() != null);
		CircleDetailsActivity d = Robolectric.buildActivity(CircleDetailsActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
		ListView dl = (ListView) d.findViewById(R.id.listView1);
		View head = dl.getAdapter().getView(0, null, dl);
		assertEquals("相册里的", text(head, R.id.content));
		assertEquals(2, ((GridView) head.findViewById(R.id.gridView)).getAdapter().getCount());
		// The details list holds the post's head plus one row for the stranger's comment.
		assertEquals(2, dl.getAdapter().getCount());
		assertEquals("不错", text(dl.getAdapter().getView(1, null, dl), R.id.content));
	}

	@Test
	public void detailsCommentAndLikeTwoPosts() throws Exception {
		String first = post(friend, "第一条");
		String second = post(friend, "第二条");
		CircleActivity c = feed();
		row(c.mWeChatAdapter, 0).findViewById(R.id.userName).performClick();
		final PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
		StandIn.until(() -> p.mList.size() > 1);
		// Position 2 opens the newest post, 第二条, so the like below lands on second.
		CircleDetailsActivity d = details(p, 2);
		// one's own just-made comment
		d.subComment(null);
		send(d, "刚写的");
		ListView dl = (ListView) d.findViewById(R.id.listView1);
		dl.performItemClick(null, 1, 1);
		// The comment just made is "me"'s own, and a reply to it is refused.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("不能对自己回复"));
		// a like on each post
		d.findViewById(R.id.zanImage).performClick();
		StandIn.until(() -> !ST.where("circleZans", "infoId", second).isEmpty());
		// Position 3 opens the older post, 第一条.
		details(p, 3).findViewById(R.id.zanImage).performClick();
		StandIn.until(() -> !ST.where("circleZans", "infoId", first).isEmpty());
		assertEquals(1, ST.where("circleZans", "infoId", first).size());
		// Each post holds exactly one like, so neither like landed on the other post.
		assertEquals(1, ST.where("circleZans", "infoId", second).size());
	}

	/** The details screen of album row i, as a tap opens it. */
	static CircleDetailsActivity details(final PersonalActivity p, int i) throws Exception {
		((PullToRefreshListView) p.findViewById(R.id.commentlist)).getRefreshableView().performItemClick(null, i, i);
		StandIn.until(() -> shadowOf(p).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(CircleDetailsActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
	}

	@Test
	public void feedPagesAfterPullDown() throws Exception {
		for (int i = 1; i <= 25; i++) {
			post(friend, "第" + i + "条");
		}
		final CircleActivity c = feed();
		PullToRefreshListView l = (PullToRefreshListView) c.findViewById(R.id.commentlist);
		StandIn.pullUp(l);
		StandIn.until(() -> c.mList.size() > 10);
		StandIn.pullDown(l);
		// A pull-down reloads only the first page, so the list drops back to ten.
		StandIn.until(() -> c.mList.size() == 10);
		StandIn.pullUp(l);
		StandIn.until(() -> c.mList.size() > 10);
		// After the reset the next page starts again after the tenth post. With 25 posts the first
		// page is 第25条 to 第16条, so index 10 is 第15条.
		assertEquals("第15条", c.mList.get(10).getContent());
	}

	@Test
	public void cardFromEmptyAlbum() throws Exception {
		post(friend, "朋友的");
		CircleActivity c = feed();
		ListView fl = ((PullToRefreshListView) c.findViewById(R.id.commentlist)).getRefreshableView();
		// Position 1, counted with the list's headers, holds the signed-in user's avatar. "Me" has
		// no posts, so the album it opens is empty.
		fl.getAdapter().getView(1, null, fl).findViewById(R.id.profile_image).performClick();
		final PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
		final ListView l = ((PullToRefreshListView) p.findViewById(R.id.commentlist)).getRefreshableView();
		// With no posts, mList stays empty, so the wait is for the adapter to be set.
		StandIn.until(() -> l.getAdapter() != null);
		l.getAdapter().getView(1, null, l).findViewById(R.id.profile_image).performClick();
		Intent card = shadowOf(p).getNextStartedActivity();
		assertEquals(SimpleMessageActivity.class.getName(), card.getComponent().getClassName());
		// The card opens for "me".
		assertEquals(me, card.getStringExtra("targetUserId"));
	}

	@Test
	public void albumRowsKeepTextAndPictureWhenRecycled() throws Exception {
		post(friend, "有图", "http://img/p.png");
		post(friend, "纯文字");
		ST.insert("infos", Store.row("userId", friend, "content", "", "addTime", System.currentTimeMillis(), "typeId", "1",
				"files", new ArrayList<String>(Arrays.asList("http://img/s.png")), "shareDesc", "好文"));
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class).putExtra("targetUserId", friend);
		final PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class, it).setup().get();
		StandIn.until(() -> p.mList.size() == 3);
		ListView l = ((PullToRefreshListView) p.findViewById(R.id.commentlist)).getRefreshableView();
		// Headers are counted, so h is the first post row.
		int h = l.getHeaderViewsCount();
		// a shared article's row scrolled off and reused for the text-only post, then for the post with a picture
		View v = l.getAdapter().getView(h, null, l);
		// The previous view is passed as convertView, the way a scrolled-off row is reused.
		v = l.getAdapter().getView(h + 1, v, l);
		assertEquals("纯文字", text(v, R.id.content));
		// The reused row, first bound for the shared article, shows the comment block again for
		// the text-only post.
		assertEquals(View.VISIBLE, v.findViewById(R.id.commenLayout).getVisibility());
		v = l.getAdapter().getView(h + 2, v, l);
		assertEquals(View.VISIBLE, v.findViewById(R.id.iv_user_img).getVisibility());
	}

	@Test
	public void newReplies() throws Exception {
		String infoId = post(me, "有人回复吗");
		ST.insert("circleComments", Store.row("infoId", infoId, "userId", friend, "parentCommentId", "0", "targetUserId", "",
				"content", "有", "addTime", System.currentTimeMillis()));
		// With these statics set as the host would set them, the feed shows a new-reply banner
		// with the count.
		MainActivity.type = "2_1";
		MainActivity.commentCount = 1;
		CircleActivity c = feed();
		ListView l = ((PullToRefreshListView) c.findViewById(R.id.commentlist)).getRefreshableView();
		// The banner sits in the row at position 1 of the adapter.
		TextView banner = (TextView) l.getAdapter().getView(1, null, l).findViewById(R.id.newReplay);
		assertEquals("您有1条新回复", banner.getText().toString());
		banner.performClick();
		final CircleNewReplayActivity n = Robolectric.buildActivity(CircleNewReplayActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
		StandIn.until(() -> n.mList.size() > 0);
		assertEquals("有人回复吗", n.mList.get(0).getContent());
		// New-reply entries read remark:content.
		assertEquals("老王:有", n.mList.get(0).getComment().get(0).get("user"));
	}

	@Test
	public void viewPicturesFullScreen() throws Exception {
		post(friend, "一张", "http://img/a.png");
		CircleActivity c = feed();
		row(c.mWeChatAdapter, 0).findViewById(R.id.oneImage).performClick();
		Intent it = shadowOf(c).getNextStartedActivity();
		PicShowActivity p = Robolectric.buildActivity(PicShowActivity.class, it).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) p.findViewById(R.id.pager);
		assertEquals(1, pager.getAdapter().getCount());
		Intent many = new Intent(RuntimeEnvironment.getApplication(), ChatPicShowActivity.class).putExtra("image0", "http://img/a.png")
				.putExtra("image1", "http://img/b.png").putExtra("count", 2).putExtra("position", 1);
		ChatPicShowActivity s = Robolectric.buildActivity(ChatPicShowActivity.class, many).setup().get();
		pager = (android.support.v4.view.ViewPager) s.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/2", ((TextView) s.findViewById(R.id.indicator)).getText().toString());
		s.findViewById(R.id.imageView1).performClick();
		// Tapping the picture closes the viewer.
		assertTrue(s.isFinishing());
	}

	@Test
	public void shareIntoFeed() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ShareMessageActivity.class).putExtra("image", R.drawable.ic_launcher)
				.putExtra("shareUrl", "http://news/1").putExtra("shareDes", "一篇好文章").putExtra("typeId", "1");
		final ShareMessageActivity s = Robolectric.buildActivity(ShareMessageActivity.class, it).setup().get();
		assertEquals("一篇好文章", text(s.getWindow().getDecorView(), R.id.shareDes));
		((EditText) s.findViewById(R.id.inputET)).setText("推荐");
		s.findViewById(R.id.subBtn).performClick();
		StandIn.until(() -> s.isFinishing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		CircleActivity c = feed();
		View r = row(c.mWeChatAdapter, 0);
		assertEquals("推荐", text(r, R.id.content));
		assertEquals("一篇好文章", text(r, R.id.shareDesc));
		// Tapping the share block opens a screen with the shared URL.
		r.findViewById(R.id.shareLayout).performClick();
		Intent web = shadowOf(c).getNextStartedActivity();
		assertEquals("http://news/1", web.getStringExtra("url"));
	}

	@Test
	public void feedLoadsThatFailEndTheSpinnerAndSkipNoPage() throws Exception {
		for (int i = 1; i <= 11; i++) {
			post(friend, "第" + i + "条");
		}
		final CircleActivity c = feed();
		final PullToRefreshListView l = (PullToRefreshListView) c.findViewById(R.id.commentlist);
		String old = RequestPath.showCirclePathnew;
		RequestPath.showCirclePathnew = "http://127.0.0.1:1/x";
		try {
			// a pull-down released: the list shows its spinner and calls the screen
			l.setRefreshing(false);
			StandIn.pullDown(l);
			StandIn.until(() -> !l.isRefreshing());
			assertFalse(l.isRefreshing());
			// The failed reload leaves the ten rows in place.
			assertEquals(10, c.mList.size());
			StandIn.pullUp(l);
			// A failed next page shows the end toast.
			StandIn.until(() -> "没有更多内容了".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			RequestPath.showCirclePathnew = old;
		}
		StandIn.pullUp(l);
		StandIn.until(() -> c.mList.size() > 10);
		// With the address restored, the next pull still brings 第1条 at index 10, so the failure
		// skipped no page.
		assertEquals("第1条", c.mList.get(10).getContent());
	}

	@Test
	public void productSharesShowTheirNameInRecycledRows() throws Exception {
		ST.insert("infos", Store.row("userId", friend, "content", "好酒", "addTime", System.currentTimeMillis(), "typeId", "4",
				"productImage", "http://img/m.png", "productName", "飞天茅台", "barCode", "6901234567892", "shareDesc", ""));
		ST.insert("infos", Store.row("userId", friend, "content", "", "addTime", System.currentTimeMillis(), "typeId", "1",
				"files", new ArrayList<String>(Arrays.asList("http://img/s.png")), "shareDesc", "好文"));
		CircleActivity c = feed();
		// the shared article's row reused for the product
		View v = c.mWeChatAdapter.getView(1, row(c.mWeChatAdapter, 0), new ListView(c));
		assertEquals(View.VISIBLE, v.findViewById(R.id.productName).getVisibility());
		assertEquals("飞天茅台", text(v, R.id.productName));
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class).putExtra("targetUserId", friend);
		final PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class, it).setup().get();
		StandIn.until(() -> p.mList.size() == 2);
		ListView l = ((PullToRefreshListView) p.findViewById(R.id.commentlist)).getRefreshableView();
		int h = l.getHeaderViewsCount();
		v = l.getAdapter().getView(h + 1, l.getAdapter().getView(h, null, l), l);
		assertEquals(View.VISIBLE, v.findViewById(R.id.productName).getVisibility());
		assertEquals("飞天茅台", text(v, R.id.productName));
	}

	@Test
	public void likesOfAGoneAccountLoad() throws Exception {
		String[] ids = new String[12];
		for (int i = 1; i <= 11; i++) {
			ids[i] = post(friend, "第" + i + "条");
		}
		// The ids array holds the friend's posts at indices 1 to 11; "me"'s post goes in index 0.
		ids[0] = post(me, "我的");
		ST.insert("circleComments", Store.row("infoId", ids[0], "userId", friend, "parentCommentId", "0", "targetUserId", "",
				"content", "好", "addTime", System.currentTimeMillis()));
		// a like whose account is gone comes with no names; on some posts one's own like follows it
		for (String id : new String[] { ids[0], ids[1], ids[2], ids[11] }) {
			ST.insert("circleZans", Store.row("infoId", id, "userId", "0"));
		}
		ST.insert("circleZans", Store.row("infoId", ids[1], "userId", me));
		ST.insert("circleZans", Store.row("infoId", ids[11], "userId", me));
		final CircleActivity c = feed();
		// "Me"'s post is newest, at row 0, and has only the gone account's like, so its like list
		// is empty.
		assertEquals("", c.mList.get(0).getZanList());
		StandIn.pullUp((PullToRefreshListView) c.findViewById(R.id.commentlist));
		StandIn.until(() -> c.mList.size() == 12);
		// In the feed, index k from 1 on is ids[12 − k], so index 10 is ids[2], which has only the
		// gone like and an empty list.
		assertEquals("", c.mList.get(10).getZanList());
		final CircleNewReplayActivity n = Robolectric.buildActivity(CircleNewReplayActivity.class).setup().get();
		StandIn.until(() -> n.mList.size() > 0);
		// The new-reply screen lists "me"'s post, whose only like comes from the gone account.
		assertEquals("", n.mList.get(0).getZanList());
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class).putExtra("targetUserId", friend);
		final PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class, it).setup().get();
		StandIn.until(() -> p.mList.size() == 10);
		// In the friend's album, index 0 is ids[11], whose gone like is followed by "me"'s like,
		// so only "me"'s name is shown. Index 9 is ids[2], which has no name.
		assertEquals(tag + "me", p.mList.get(0).getZanList());
		assertEquals("", p.mList.get(9).getZanList());
		StandIn.pullUp((PullToRefreshListView) p.findViewById(R.id.commentlist));
		StandIn.until(() -> p.mList.size() == 11);
		// The second page brings ids[1] at index 10, with "me"'s like after the gone one.
		assertEquals(tag + "me", p.mList.get(10).getZanList());
	}

	@Test
	public void albumIgnoresHeaderTapsAndRetriesFailedPages() throws Exception {
		for (int i = 1; i <= 11; i++) {
			post(friend, "第" + i + "条");
		}
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class).putExtra("targetUserId", friend);
		String old = RequestPath.personalCommentnew;
		RequestPath.personalCommentnew = "http://127.0.0.1:1/x";
		final PersonalActivity p;
		final PullToRefreshListView pl;
		try {
			p = Robolectric.buildActivity(PersonalActivity.class, it).setup().get();
			// The first load fails, so the test waits for its progress dialog to close.
			StandIn.until(() -> !p.dialog.isShowing());
			pl = (PullToRefreshListView) p.findViewById(R.id.commentlist);
		} finally {
			// The address is restored before the pull, so the retry below can reach the server.
			RequestPath.personalCommentnew = old;
		}
		// a pull after the failed first load brings the first page
		StandIn.pullUp(pl);
		StandIn.until(() -> p.mList.size() > 0);
		assertEquals("第11条", p.mList.get(0).getContent());
		ListView l = pl.getRefreshableView();
		// A tap at position 1 lands on a header and starts nothing.
		l.performItemClick(null, 1, 1);
		// settle gives any delayed start time to show up before the check.
		StandIn.settle(300);
		assertNull(shadowOf(p).getNextStartedActivity());
		RequestPath.personalCommentnew = "http://127.0.0.1:1/x";
		try {
			StandIn.pullUp(pl);
			StandIn.until(() -> "没有更多内容了".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			RequestPath.personalCommentnew = old;
		}
		StandIn.pullUp(pl);
		StandIn.until(() -> p.mList.size() > 10);
		// The retry after the failed page still brings 第1条 at index 10.
		assertEquals("第1条", p.mList.get(10).getContent());
	}

	@Test
	public void strangersAlbumKeepsItsThreeRowsWhenPulled() throws Exception {
		for (int i = 1; i <= 4; i++) {
			post(stranger, "第" + i + "条");
		}
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class).putExtra("targetUserId", stranger)
				.putExtra("kind", "noFriend");
		final PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class, it).setup().get();
		StandIn.until(() -> p.mList.size() == 3);
		PullToRefreshListView pl = (PullToRefreshListView) p.findViewById(R.id.commentlist);
		ListView l = pl.getRefreshableView();
		StandIn.pullUp(pl);
		// the list laid out again while the reload runs
		l.layout(0, 0, l.getWidth() + 1, l.getHeight());
		StandIn.settle(500);
		// The reload during the layout still leaves three rows.
		assertEquals(3, p.mList.size());
		String old = RequestPath.personalCommentnew;
		RequestPath.personalCommentnew = "http://127.0.0.1:1/x";
		try {
			StandIn.pullUp(pl);
			StandIn.until(() -> "没有更多内容了".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			RequestPath.personalCommentnew = old;
		}
		assertEquals(3, p.mList.size());
		// Even after a failed page the three rows stay, newest first, with 第4条 at the top.
		assertEquals("第4条", p.mList.get(0).getContent());
	}

	@Test
	public void oddRepliesToLikesDeletesAndCommentsEndNoScreen() throws Exception {
		// Collects exceptions thrown on any thread. The previous handler is put back in finally.
		final java.util.List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		String zan = RequestPath.zanPath, qzan = RequestPath.qzanPath, del = RequestPath.deletePath, com = RequestPath.subEachComment;
		// 200 with {"data":"false","message":"请填写完整"}: data is no count, and there is no success flag
		RequestPath.zanPath = RequestPath.qzanPath = RequestPath.deletePath = RequestPath.subEachComment = StandIn.SERVER.url()
				+ "/user/register";
		try {
			String mine = post(me, "我的");
			ST.insert("circleComments", Store.row("infoId", mine, "userId", friend, "parentCommentId", "0", "targetUserId", "",
					"content", "好", "addTime", System.currentTimeMillis()));
			CircleActivity c = feed();
			// like and unlike in the feed, in the new replies and in the details
			row(c.mWeChatAdapter, 0).findViewById(R.id.zanImage).performClick();
			row(c.mWeChatAdapter, 0).findViewById(R.id.zanImage).performClick();
			final CircleNewReplayActivity n = Robolectric.buildActivity(CircleNewReplayActivity.class).setup().get();
			StandIn.until(() -> n.mList.size() > 0);
			row(n.mWeChatAdapter, 0).findViewById(R.id.zanImage).performClick();
			row(n.mWeChatAdapter, 0).findViewById(R.id.zanImage).performClick();
			// A DetailsAdapter is built directly over the feed's list so its like button can be
			// tapped.
			DetailsAdapter a = new DetailsAdapter(c);
			a.setData(c.mList);
			a.getView(0, null, new ListView(c)).findViewById(R.id.zanImage).performClick();
			row(c.mWeChatAdapter, 0).findViewById(R.id.delete).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StandIn.until(() -> "请填写完整".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
			row(c.mWeChatAdapter, 0).findViewById(R.id.userName).performClick();
			final PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
			StandIn.until(() -> p.mList.size() > 0);
			CircleDetailsActivity d = details(p, 2);
			d.findViewById(R.id.zanImage).performClick();
			d.findViewById(R.id.zanImage).performClick();
			// Resetting the toasts makes the wait below see only the toast from this delete.
			ShadowToast.reset();
			d.findViewById(R.id.delete).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StandIn.until(() -> "请填写完整".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
			d.subComment(null);
			final CircleSubCommentActivity s = draft(d);
			s.submit(null);
			// The submission ends with the progress dialog closed and the comment screen still
			// open.
			StandIn.until(() -> !s.dialog.isShowing());
			assertFalse(s.dialog.isShowing());
			assertFalse(s.isFinishing());
			StandIn.settle(300);
			// No thread threw while the screens handled these answers.
			assertTrue(thrown.toString(), thrown.isEmpty());
		} finally {
			RequestPath.zanPath = zan;
			RequestPath.qzanPath = qzan;
			RequestPath.deletePath = del;
			RequestPath.subEachComment = com;
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
	}
}
