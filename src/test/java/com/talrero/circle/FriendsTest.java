package com.talrero.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.user.AddFriendActivity;
import com.talrero.user.AddrActivity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import stubserver.Store;

/** Friends: search a user, my friends and requests, friends from the phone book. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	static final Store STORE = StandIn.SERVER.store;

	static boolean friends(Map<String, Object> a, Map<String, Object> b) {
		return STORE.where("friends", "userId", a.get("id")).stream().anyMatch(f -> Store.same(f.get("friendId"), b.get("id")));
	}

	static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void searchByPhoneOrNameOpensCard() throws Exception {
		Map<String, Object> lin = StandIn.signIn("fLin");
		StandIn.signIn("fMe");
		AddFriSouActivity a = Robolectric.buildActivity(AddFriSouActivity.class).setup().get();
		View card = a.findViewById(R.id.showLayout);
		((EditText) a.findViewById(R.id.input_search_query)).setText("flin");
		a.startSearch(null);
		StandIn.until(() -> card.getVisibility() == View.VISIBLE);
		assertEquals("fLin", text(a, R.id.userName));

		card.setVisibility(View.GONE);
		((EditText) a.findViewById(R.id.input_search_query)).setText(" " + lin.get("telPhone") + " ");
		a.startSearch(null);
		StandIn.until(() -> card.getVisibility() == View.VISIBLE);
		card.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SimpleMessageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(String.valueOf(lin.get("id")), next.getStringExtra("targetUserId"));
		SimpleMessageActivity s = Robolectric.buildActivity(SimpleMessageActivity.class, next).setup().get();
		StandIn.until(() -> "fLin".equals(text(s, R.id.userName)));
		assertEquals("fLin", text(s, R.id.userName));

		((EditText) a.findViewById(R.id.input_search_query)).setText("nobody-here");
		a.startSearch(null);
		StandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("该用户不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void myFriendsAndAcceptRequest() throws Exception {
		Map<String, Object> old = StandIn.signIn("fOld"), asker = StandIn.signIn("fAsker");
		Map<String, Object> me = StandIn.signIn("fHost");
		STORE.insert("friends", Store.row("userId", me.get("id"), "friendId", old.get("id"), "reName", "老朋友"));
		STORE.insert("friendApplies", Store.row("userId", asker.get("id"), "targetUserId", me.get("id"), "state", "0"));
		AddrActivity a = Robolectric.buildActivity(AddrActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView1);
		LinearLayout requests = (LinearLayout) a.findViewById(R.id.linearLayout);
		StandIn.until(() -> requests.getChildCount() == 1);
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertEquals("老朋友", text(list.getAdapter().getView(1, null, list), R.id.userName));
		assertEquals("fAsker", text(requests.getChildAt(0), R.id.userName));

		requests.getChildAt(0).findViewById(R.id.btn_query).performClick();
		StandIn.until(() -> requests.getChildCount() == 0 && list.getAdapter().getCount() == 3);
		assertEquals("已添加为好友", ShadowToast.getTextOfLatestToast());
		assertTrue(friends(me, asker) && friends(asker, me));

		list.performItemClick(null, 1, 0);
		Intent card = shadowOf(a).getNextStartedActivity();
		assertEquals(SimpleMessageActivity.class.getName(), card.getComponent().getClassName());
		assertNotNull(card.getStringExtra("targetUserId"));
	}

	/** The phone's contacts, as Android's contacts provider gives them. */
	public static class Contacts extends ContentProvider {
		static String[][] rows = {};

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] r : rows) {
				c.addRow(r);
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void addFriendsFromPhoneBook() throws Exception {
		Map<String, Object> wang = StandIn.signIn("fWang"), zhao = StandIn.signIn("fZhao");
		Map<String, Object> me = StandIn.signIn("fBook");
		STORE.insert("friends", Store.row("userId", me.get("id"), "friendId", zhao.get("id"), "reName", ""));
		Contacts.rows = new String[][] { { "王哥", "+86 " + wang.get("telPhone") }, { "老赵", "" + zhao.get("telPhone") },
				{ "外卖", "10086" } };
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		AddFriendActivity a = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView1);
		StandIn.until(() -> list.getAdapter().getCount() == 2);
		int w = text(list.getAdapter().getView(0, null, list), R.id.name).equals("王哥") ? 0 : 1;
		View zhaoRow = list.getAdapter().getView(1 - w, null, list);
		assertEquals("老赵", text(zhaoRow, R.id.name));
		assertEquals("已添加", text(zhaoRow, R.id.btn_query));
		assertFalse(zhaoRow.findViewById(R.id.btn_query).isEnabled());
		View wangRow = list.getAdapter().getView(w, null, list);
		assertEquals("fWang", text(wangRow, R.id.userName));
		assertEquals("添加", text(wangRow, R.id.btn_query));
		wangRow.findViewById(R.id.btn_query).performClick();
		StandIn.until(() -> "已发送好友请求".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("等待验证", text(list.getAdapter().getView(w, null, list), R.id.btn_query));
		assertEquals(1, STORE.where("friendApplies", "userId", me.get("id")).size());
		assertEquals(wang.get("id"), STORE.where("friendApplies", "userId", me.get("id")).get(0).get("targetUserId"));
	}
}
