/*
 * Static helpers shared by the public-account screen tests. They find a screen's list whether or
 * not it sits inside a pull-to-refresh wrapper, and they read and tap rows through the adapter
 * behind any header wrapper. They also find views by id or by shown text, check which screen was
 * started next, and read or change rows in the store of StandIn.SERVER. Every store access holds
 * the store's own monitor, so a read or write here does not interleave with other code that locks
 * the same store. The pull helper starts a load and then blocks until the list no longer shows it
 * as running.
 */
package com.talrero.activity.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnemex.saoma.R;
import com.talrero.StandIn;

import stubserver.Store;

/** Helpers for the public-account tests: rows of the screens' lists, views by text, the store. */
final class PubTest {

	private PubTest() {
	}

	static ListView list(Activity a) {
		View v = a.findViewById(R.id.commentlist);
		// Screens that have a R.id.commentlist view use a pull-to-refresh list, and the inner
		// ListView is returned. Otherwise R.id.listView1 is cast, and the result is null when
		// neither id is present.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) a.findViewById(R.id.listView1);
	}

	/** The screen's own adapter (inside the header wrapper), or null before it is set. */
	static BaseAdapter data(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return (BaseAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	static int count(ListView lv) {
		// A list with no adapter yet counts as empty instead of throwing. The adapter is looked up
		// again for the count, so the value reflects the adapter as it is right now.
		return data(lv) == null ? 0 : data(lv).getCount();
	}

	/** Row i as the list would draw it now. */
	static View row(ListView lv, int i) {
		// No convertView is passed, so each call binds a fresh row. Listeners attached during
		// binding belong to that fresh view, not to a view on screen.
		return data(lv).getView(i, null, lv);
	}

	static void tapRow(ListView lv, int i) {
		// performItemClick takes a position in the whole list, which includes headers, so the
		// header count is added. With one header, data row 0 is list position 1.
		lv.performItemClick(row(lv, i), lv.getHeaderViewsCount() + i, 0);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The first view under root that shows this text (a button the layout wires by onClick). */
	static View byText(View root, String text) {
		// The search is depth-first in child order, and the first exact match wins. Text that only
		// contains the wanted string does not count.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = byText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	static Intent next(Activity a, Class<?> c) {
		// getNextStartedActivity removes the intent it returns, so a second call to this helper
		// checks the screen started after this one.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Whether the store holds a row of table with these two values. */
	static boolean kept(String table, String k1, Object v1, String k2, Object v2) {
		synchronized (StandIn.SERVER.store) {
			for (Map<String, Object> m : StandIn.SERVER.store.table(table)) {
				// Both sides are compared through String.valueOf. A stored Integer 5 therefore
				// matches "5", and a missing key matches only when the expected value is null,
				// because both become "null".
				if (String.valueOf(m.get(k1)).equals(String.valueOf(v1)) && String.valueOf(m.get(k2)).equals(String.valueOf(v2))) {
					return true;
				}
			}
		}
		return false;
	}

	/** An address that refuses: a request to it fails with a network error. */
	static final String DEAD = "http://127.0.0.1:1/x";

	/** A pull the list shows as loading (up at its end, or down at its start); waits until it stops loading. */
	static void pull(PullToRefreshListView p, boolean up) throws Exception {
		// In the pull-to-refresh library, setRefreshing(false) means refreshing without scrolling,
		// so this puts the list into its refreshing state as a released pull would. isRefreshing
		// then stays true until the screen ends its load, which gives the wait below something
		// real to wait for.
		p.setRefreshing(false);
		if (up) {
			StandIn.pullUp(p);
		} else {
			StandIn.pullDown(p);
		}
		StandIn.until(() -> !p.isRefreshing());
	}

	/** Adds public accounts prefix01 … prefixNN; dropAccounts(prefix) takes them away again. */
	static void addAccounts(String prefix, int n) {
		synchronized (StandIn.SERVER.store) {
			for (int i = 1; i <= n; i++) {
				// %02d pads to two digits: prefix "acc" with n = 3 gives acc01, acc02 and acc03.
				// From 100 on the names have three digits but still start with the prefix, so
				// dropAccounts still finds them.
				StandIn.SERVER.store.insert("publicAccounts", Store.row("accName", String.format("%s%02d", prefix, i), "headImage", "", "signature", "", "introduce", ""));
			}
		}
	}

	static void dropAccounts(String prefix) {
		synchronized (StandIn.SERVER.store) {
			// Removal matches by name prefix. Any account whose name starts with prefix is
			// removed, including ones addAccounts did not add.
			StandIn.SERVER.store.table("publicAccounts").removeIf(m -> Store.str(m, "accName").startsWith(prefix));
		}
	}

	static void assertKept(String table, String k1, Object v1, String k2, Object v2) {
		// The failure message names the table and both key=value pairs, so a failing test shows
		// what it was looking for.
		assertTrue(table + " " + k1 + "=" + v1 + " " + k2 + "=" + v2, kept(table, k1, v1, k2, v2));
	}
}
