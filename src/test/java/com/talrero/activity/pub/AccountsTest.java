/*
 * Drives the public-account screens against StandIn's server: the recommended list, searching
 * accounts and articles, browsing a category, an account's page with its follow button and article
 * history, and the list of followed accounts. Each test signs in under its own name so follows
 * stay apart, and each waits with StandIn.until for lists to fill before asserting. Tests check
 * both the screen and the rows kept in StandIn.SERVER.store. Failure cases swap a static
 * RequestPath field for DEAD and restore it in finally, because every later test shares those
 * fields. Rows a test adds are removed the same way.
 */
package com.talrero.activity.pub;

import static com.talrero.activity.pub.PubTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.user.LoginActivity;
import com.talrero.utils.RequestPath;

import stubserver.Store;

/** Public accounts: recommended, search, categories, an account's page and articles, my follows. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Opens the recommended list and returns only once it has a row, so callers can read rows
	 * right away.
	 */
	private ServiceMainActivity recommended() throws InterruptedException {
		ServiceMainActivity a = Robolectric.buildActivity(ServiceMainActivity.class).setup().get();
		ListView lv = list(a);
		StandIn.until(() -> count(lv) > 0);
		return a;
	}

	/**
	 * Opens the page for accId and returns once the name field is filled, which marks the account
	 * as loaded.
	 */
	private PersonalDetailShowActivity account(String accId) throws InterruptedException {
		PersonalDetailShowActivity a = Robolectric.buildActivity(PersonalDetailShowActivity.class,
				new Intent().putExtra("accId", accId)).setup().get();
		StandIn.until(() -> text(a.getWindow().getDecorView(), R.id.pubName).length() > 0);
		return a;
	}

	@Test
	public void recommendedAccountsAndFollowOne() throws Exception {
		Object me = StandIn.signIn("pubRecommend").get("id");
		ServiceMainActivity a = recommended();
		ListView lv = list(a);
		assertEquals(4, count(lv));
		View r = row(lv, 1);
		assertEquals("美酒品鉴", text(r, R.id.pubName));
		assertEquals("教你品出一杯好酒", text(r, R.id.desc));
		assertEquals("添加", text(r, R.id.btn_query));

		// The follow of row 1 (accId 2) is checked three ways: the button text after waiting, the
		// toast, and a pubFollows row for this user.
		r.findViewById(R.id.btn_query).performClick();
		StandIn.until(() -> "已关注".equals(text(row(lv, 1), R.id.btn_query)));
		assertEquals("已关注", text(row(lv, 1), R.id.btn_query));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertKept("pubFollows", "userId", me, "accId", 2);

		// Tapping row 1 must open the page of accId 2, the same account whose button was pressed.
		tapRow(lv, 1);
		assertEquals("2", next(a, PersonalDetailShowActivity.class).getStringExtra("accId"));
		// a fresh list keeps the follow
		assertEquals("已关注", text(row(list(recommended()), 1), R.id.btn_query));
	}

	@Test
	public void searchAccountsByName() throws Exception {
		StandIn.signIn("pubSearch");
		ServiceMainActivity m = recommended();
		ListView mlv = list(m);
		// Adapter position 1 is the list's second head view, the one with the search box, because
		// the ListView's own adapter counts head views as positions.
		View head = mlv.getAdapter().getView(1, null, mlv);
		((EditText) head.findViewById(R.id.input_search_query)).setText("美酒");
		byText(head, "搜索").performClick();
		// The click only records the intent; the search screen is then built from it, so it
		// receives the search extra.
		Intent i = next(m, ServiceSearchActivity.class);
		assertEquals("美酒", i.getStringExtra("search"));

		ServiceSearchActivity a = Robolectric.buildActivity(ServiceSearchActivity.class, i).setup().get();
		ListView lv = list(a);
		StandIn.until(() -> count(lv) > 0);
		assertEquals(1, count(lv));
		assertEquals("美酒品鉴", text(row(lv, 0), R.id.pubName));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.btn_query).getVisibility());
		tapRow(lv, 0);
		assertEquals("2", next(a, PersonalDetailShowActivity.class).getStringExtra("accId"));

		// a name that is an article's title finds the articles, without a follow button
		((EditText) a.findViewById(R.id.input_search_query)).setText("啤酒");
		byText(a.getWindow().getDecorView(), "搜索").performClick();
		StandIn.until(() -> count(lv) == 3);
		assertEquals(3, count(lv));
		assertEquals("夏季啤酒节开幕", text(row(lv, 0), R.id.desc));
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.btn_query).getVisibility());
		tapRow(lv, 0);
		// An article row leads to the article detail by infoId, not to an account page.
		assertEquals("4", next(a, PersonalDetailActivity.class).getStringExtra("infoId"));
	}

	@Test
	public void searchPagesThroughEveryResultAndANewSearchPagesAgain() throws Exception {
		StandIn.signIn("pubSearchPages");
		// The inserts hold the store's monitor, so other code that synchronizes on the same store
		// can't interleave with them.
		synchronized (StandIn.SERVER.store) {
			for (int n = 1; n <= 23; n++) {
				StandIn.SERVER.store.insert("publicAccounts", Store.row("accName", String.format("醇香%02d", n), "headImage", "", "signature", "", "introduce", ""));
			}
		}
		try {
			ServiceSearchActivity a = Robolectric.buildActivity(ServiceSearchActivity.class,
					new Intent().putExtra("search", "醇香")).setup().get();
			ListView lv = list(a);
			PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.commentlist);
			// With 23 matches and ten rows a page, the first load shows 10. The first pull-up adds
			// 醇香11 to 醇香20 from index 10 on. The second adds the last three, for 23 in all, with
			// 醇香21 at index 20.
			StandIn.until(() -> count(lv) == 10);
			StandIn.pullUp(pull);
			StandIn.until(() -> count(lv) > 10);
			assertEquals("醇香11", text(row(lv, 10), R.id.pubName));
			StandIn.pullUp(pull);
			StandIn.until(() -> count(lv) > 20);
			assertEquals(23, count(lv));
			assertEquals("醇香21", text(row(lv, 20), R.id.pubName));

			// Pressing search again with the same text must start from the first page. The list
			// drops back to 10 rows, and one pull-up again puts 醇香11 at index 10 instead of going
			// on past the third page.
			byText(a.getWindow().getDecorView(), "搜索").performClick();
			StandIn.until(() -> count(lv) == 10);
			StandIn.pullUp(pull);
			StandIn.until(() -> count(lv) > 10);
			assertEquals("醇香11", text(row(lv, 10), R.id.pubName));
		} finally {
			synchronized (StandIn.SERVER.store) {
				// Removing the rows by name prefix in finally keeps these accounts out of other
				// tests' searches and lists, even when an assertion fails.
				StandIn.SERVER.store.table("publicAccounts").removeIf(m -> Store.str(m, "accName").startsWith("醇香"));
			}
		}
	}

	@Test
	public void followedRowReusedFromAnAddRowAsksForNothing() throws Exception {
		Object me = StandIn.signIn("pubReusedRow").get("id");
		// The user follows accId 1, the account at row 0, before the list loads.
		StandIn.SERVER.store.insert("pubFollows", Store.row("userId", me, "accId", 1L));
		ServiceMainActivity a = recommended();
		ListView lv = list(a);
		// A row view is built for position 1 (accId 2, not followed), then rebound to position 0
		// through convertView, as the list does when it recycles rows.
		View reused = data(lv).getView(1, null, lv);
		assertEquals("添加", text(reused, R.id.btn_query));
		data(lv).getView(0, reused, lv);
		assertEquals("已关注", text(reused, R.id.btn_query));
		// The settle gives any request the tap started time to arrive. The tap on the now-followed
		// row must not follow accId 2, the account the view was first built for.
		reused.findViewById(R.id.btn_query).performClick();
		StandIn.settle(500);
		assertFalse(kept("pubFollows", "userId", me, "accId", 2));
	}

	@Test
	public void recommendedAfterAFailedFirstPageAndAFailedPull() throws Exception {
		StandIn.signIn("pubRecommendFail");
		addAccounts("荐酒", 8);
		String old = RequestPath.tuiPubPath;
		// The first page is requested while the path is DEAD; the settle lets that request end
		// before the real path is put back.
		RequestPath.tuiPubPath = DEAD;
		try {
			ServiceMainActivity a = Robolectric.buildActivity(ServiceMainActivity.class).setup().get();
			ListView lv = list(a);
			PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.commentlist);
			StandIn.settle(500);
			RequestPath.tuiPubPath = old;
			// After the failed first page, a pull must still load; the list then holds just two
			// rows, with 荐酒07 first.
			pull(p, true);
			assertEquals(2, count(lv));
			assertEquals("荐酒07", text(row(lv, 0), R.id.pubName));
			// the head view (search box, categories) is there and a tap on it opens nothing
			assertEquals(2, lv.getHeaderViewsCount());
			// Adapter position 1 is a head view, so clicking it must start nothing, while tapRow
			// on row 1 opens an account page.
			lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
			assertNull(shadowOf(a).getNextStartedActivity());
			tapRow(lv, 1);
			next(a, PersonalDetailShowActivity.class);

			// A pull that fails must stop the refresh, show the failure toast and leave page at 2.
			RequestPath.tuiPubPath = DEAD;
			pull(p, true);
			assertFalse(p.isRefreshing());
			assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
			assertEquals(2, a.page);
		} finally {
			RequestPath.tuiPubPath = old;
			dropAccounts("荐酒");
		}
	}

	@Test
	public void guestRecommendedListHasOneHeadView() throws Exception {
		// A guest sees the same two head views as a signed-in user and can still open an account
		// page.
		StandIn.guest();
		ServiceMainActivity a = recommended();
		ListView lv = list(a);
		assertEquals(2, lv.getHeaderViewsCount());
		tapRow(lv, 1);
		assertEquals("2", next(a, PersonalDetailShowActivity.class).getStringExtra("accId"));
	}

	@Test
	public void searchAfterAFailedFirstPageAndAFailedPull() throws Exception {
		StandIn.signIn("pubSearchFail");
		// Twelve matches with the first page failing. The failed pull keeps page at 1, and once
		// the path is back, the pull shows two rows starting at 陈酿11.
		addAccounts("陈酿", 12);
		String old = RequestPath.searchPath;
		RequestPath.searchPath = DEAD;
		try {
			ServiceSearchActivity a = Robolectric.buildActivity(ServiceSearchActivity.class,
					new Intent().putExtra("search", "陈酿")).setup().get();
			ListView lv = list(a);
			PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.commentlist);
			StandIn.settle(500);
			pull(p, true);
			assertFalse(p.isRefreshing());
			assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
			assertEquals(1, a.page);
			RequestPath.searchPath = old;
			pull(p, true);
			assertEquals(2, count(lv));
			assertEquals("陈酿11", text(row(lv, 0), R.id.pubName));
		} finally {
			RequestPath.searchPath = old;
			dropAccounts("陈酿");
		}
	}

	@Test
	public void categoryHeaderTapAndAFailedPull() throws Exception {
		StandIn.signIn("pubCategoryFail");
		ServiceTypeSearchActivity a = Robolectric.buildActivity(ServiceTypeSearchActivity.class,
				new Intent().putExtra("typeId", "1")).setup().get();
		ListView lv = list(a);
		StandIn.until(() -> count(lv) > 0);
		// Adapter position 1 is a head view here too, and clicking it must start nothing.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		String old = RequestPath.typeSearchPath;
		RequestPath.typeSearchPath = DEAD;
		try {
			PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.commentlist);
			// The failed pull must keep the four rows already shown and leave page at 1.
			pull(p, true);
			assertFalse(p.isRefreshing());
			assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
			assertEquals(1, a.page);
			assertEquals(4, count(lv));
		} finally {
			RequestPath.typeSearchPath = old;
		}
	}

	@Test
	public void historyAfterAFailedFirstPageAndAFailedPull() throws Exception {
		StandIn.signIn("pubHistoryFail");
		synchronized (StandIn.SERVER.store) {
			// Eleven articles for accId 99, each 60000 ms (one minute) later than the one before,
			// so ordering by addTime follows n.
			for (long n = 1; n <= 11; n++) {
				StandIn.SERVER.store.insert("pubInfos", Store.row("accId", 99L, "pushId", n, "typeId", "99", "title", "旧文" + n,
						"bigImage", "", "headImage", "", "content", "", "url", "", "addTime", 1700000000000L + n * 60000));
			}
		}
		String old = RequestPath.publicPersonalPath;
		RequestPath.publicPersonalPath = DEAD;
		try {
			PublicPersonalActivity a = Robolectric.buildActivity(PublicPersonalActivity.class,
					new Intent().putExtra("accId", "99")).setup().get();
			ListView lv = list(a);
			PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.commentlist);
			StandIn.settle(500);
			// This list is pulled with false, unlike the account lists. After the failure, the
			// restored path yields one row, 旧文1, the article with the earliest addTime.
			pull(p, false);
			assertFalse(p.isRefreshing());
			assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
			assertEquals(1, a.page);
			RequestPath.publicPersonalPath = old;
			pull(p, false);
			assertEquals(1, count(lv));
			assertEquals("旧文1", text(row(lv, 0), R.id.title));
		} finally {
			RequestPath.publicPersonalPath = old;
			synchronized (StandIn.SERVER.store) {
				// Store.same compares the stored accId with 99L, the type the rows were inserted
				// with.
				StandIn.SERVER.store.table("pubInfos").removeIf(m -> Store.same(m.get("accId"), 99L));
			}
		}
	}

	@Test
	public void browseArticlesByCategory() throws Exception {
		StandIn.signIn("pubCategory");
		ServiceMainActivity m = recommended();
		// m.data.get(0) is the head view with the category tiles, and its first tile opens
		// category 1.
		m.data.get(0).findViewById(R.id.typeLayout01).performClick();
		Intent i = next(m, ServiceTypeSearchActivity.class);
		assertEquals("1", i.getStringExtra("typeId"));

		ServiceTypeSearchActivity a = Robolectric.buildActivity(ServiceTypeSearchActivity.class, i).setup().get();
		ListView lv = list(a);
		StandIn.until(() -> count(lv) > 0);
		assertEquals("行业资讯", text(a.getWindow().getDecorView(), R.id.title));
		assertEquals(4, count(lv));
		View r = row(lv, 0);
		assertEquals("酒业观察", text(r, R.id.pubName));
		assertEquals("白酒电商渠道新变化", text(r, R.id.desc));
		assertEquals(View.GONE, r.findViewById(R.id.btn_query).getVisibility());
		// A row's body opens the article (infoId 16), while its profile image opens the account
		// that wrote it (accId 3).
		tapRow(lv, 0);
		assertEquals("16", next(a, PersonalDetailActivity.class).getStringExtra("infoId"));
		r.findViewById(R.id.profile_image).performClick();
		assertEquals("3", next(a, PersonalDetailShowActivity.class).getStringExtra("accId"));
	}

	@Test
	public void accountPageFollowUnfollowAndArticles() throws Exception {
		Object me = StandIn.signIn("pubAccount").get("id");
		PersonalDetailShowActivity a = account("3");
		View root = a.getWindow().getDecorView();
		assertEquals("酒业观察", text(root, R.id.pubName));
		assertEquals("行业动态一手掌握", text(root, R.id.desc));
		assertTrue(text(root, R.id.textView1).startsWith("2篇文章"));
		assertEquals("关注", text(root, R.id.btn_query));

		// The same button follows and unfollows. Each press is checked by the button's new text,
		// its toast, and whether the pubFollows row exists.
		root.findViewById(R.id.btn_query).performClick();
		StandIn.until(() -> "取消关注".equals(text(root, R.id.btn_query)));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertKept("pubFollows", "userId", me, "accId", 3);
		root.findViewById(R.id.btn_query).performClick();
		StandIn.until(() -> "关注".equals(text(root, R.id.btn_query)));
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
		assertFalse(kept("pubFollows", "userId", me, "accId", 3));

		// its articles, one row a push: the headline with its image, then the other articles
		byText(root, "查看历史消息").performClick();
		Intent i = next(a, PublicPersonalActivity.class);
		PublicPersonalActivity p = Robolectric.buildActivity(PublicPersonalActivity.class, i).setup().get();
		ListView lv = list(p);
		StandIn.until(() -> count(lv) > 0);
		assertEquals(1, count(lv));
		View r = row(lv, 0);
		assertEquals("白酒电商渠道新变化", text(r, R.id.title));
		// Only the year and month are pinned, since the time text is compared by prefix.
		assertTrue(text(r, R.id.time).startsWith("2024-06-"));
		assertEquals(View.VISIBLE, r.findViewById(R.id.BigIamge).getVisibility());
		assertEquals("一场成功的品鉴会营销", text(((ViewGroup) r.findViewById(R.id.listView1)).getChildAt(0), R.id.titleTV));
		// The big image opens the push's headline article, and each child of listView1 opens one
		// of the other articles.
		r.findViewById(R.id.BigIamge).performClick();
		assertEquals("16", next(p, PersonalDetailActivity.class).getStringExtra("infoId"));
		((ViewGroup) r.findViewById(R.id.listView1)).getChildAt(0).performClick();
		assertEquals("17", next(p, PersonalDetailActivity.class).getStringExtra("infoId"));
		// from the history, the account button goes back to the account's page
		byText(p.getWindow().getDecorView(), "公众号").performClick();
		assertEquals("true", next(p, PersonalDetailShowActivity.class).getStringExtra("isFinish"));
	}

	@Test
	public void accountsIFollow() throws Exception {
		StandIn.signIn("pubFan");
		// Accounts 1 and 4 are followed through their own pages, and each button is waited on to
		// flip before the next account.
		for (String accId : new String[] { "1", "4" }) {
			View root = account(accId).getWindow().getDecorView();
			root.findViewById(R.id.btn_query).performClick();
			StandIn.until(() -> "取消关注".equals(text(root, R.id.btn_query)));
		}
		PublicMianActivity a = Robolectric.buildActivity(PublicMianActivity.class).setup().get();
		ListView lv = list(a);
		StandIn.until(() -> count(lv) > 0);
		// Both followed accounts are listed, the one with the newest article first.
		assertEquals(2, count(lv));
		// newest article first
		assertEquals("同城酒友会", text(row(lv, 0), R.id.pubName));
		assertEquals("人生如酒，越品越香", text(row(lv, 0), R.id.desc));
		assertEquals("酒水资讯", text(row(lv, 1), R.id.pubName));
		tapRow(lv, 1);
		assertEquals("1", next(a, PersonalDetailShowActivity.class).getStringExtra("accId"));

		// MyAddrPublicActivity must list the same two follows.
		MyAddrPublicActivity b = Robolectric.buildActivity(MyAddrPublicActivity.class).setup().get();
		ListView lv2 = list(b);
		StandIn.until(() -> count(lv2) > 0);
		assertEquals(2, count(lv2));
	}

	@Test
	public void guestFollowAsksToLogIn() throws Exception {
		StandIn.guest();
		PersonalDetailShowActivity a = account("1");
		a.findViewById(R.id.btn_query).performClick();
		// A guest's follow press must show the login dialog instead of sending a follow. Its
		// positive button starts LoginActivity, and the follow button keeps its text.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		assertEquals("请先登录", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.settle(300);
		next(a, LoginActivity.class);
		assertEquals("关注", text(a.getWindow().getDecorView(), R.id.btn_query));
	}
}
