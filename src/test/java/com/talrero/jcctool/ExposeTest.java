package com.talrero.jcctool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.utils.RequestPath;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** The exposé list: first page, paging by pulling up, one item opened. */
@RunWith(RobolectricTestRunner.class)
public class ExposeTest {
	static final stubserver.AppServer S = StandIn.SERVER;

	@Test
	public void readPageAndOpen() throws Exception {
		ExposeActivity a = Robolectric.buildActivity(ExposeActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.commentlist);
		ListView list = pull.getRefreshableView();
		StandIn.until(() -> list.getAdapter() != null);
		// The ListView's adapter is a HeaderViewListAdapter around the real one, so the count
		// comes from the wrapped adapter.
		assertEquals(10, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());

		// 上拉加载第2页（余下3条），再拉一次就没有了
		StandIn.pullUp(pull);
		StandIn.until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 13);
		assertEquals(13, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		StandIn.pullUp(pull);
		StandIn.until(() -> "没有更多内容了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());

		// 第一行是最新的一条
		list.performItemClick(null, 1, 0);
		// The item click uses position 1 because position 0 belongs to the pull-to-refresh header.
		// The wait is for the detail screen the click starts.
		StandIn.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		ShowExposeActivity show = Robolectric.buildActivity(ShowExposeActivity.class, next).setup().get();
		assertEquals("酒类商品明码标价检查", ((TextView) show.findViewById(R.id.title)).getText().toString());
		// Formats the expected time with the same pattern in the default time zone, so the text
		// matches wherever the test runs.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date(1423180800000L)),
				((TextView) show.findViewById(R.id.time)).getText().toString());
		assertEquals("检查发现部分商超酒类商品标价与结算价格不一致，已督促整改。",
				((TextView) show.findViewById(R.id.content)).getText().toString());
	}

	/** A pull-up that fails (no server) says so, and the next pull asks for the same page again. */
	@Test
	public void failedPullLoadsThatPageNext() throws Exception {
		ExposeActivity a = Robolectric.buildActivity(ExposeActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.commentlist);
		ListView list = pull.getRefreshableView();
		StandIn.until(() -> list.getAdapter() != null);
		String old = RequestPath.exposePath;
		RequestPath.exposePath = "http://127.0.0.1:1/x";
		try {
			StandIn.pullUp(pull);
			// Waits for the failure toast before the finally block restores the path.
			StandIn.until(() -> ShadowToast.shownToastCount() > 0);
		} finally {
			RequestPath.exposePath = old;
		}
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		StandIn.pullUp(pull);
		// 13 rows mean the retry loaded page 2. Had the failed pull moved on a page, the count
		// would stay at 10.
		StandIn.until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 13);
		assertEquals(13, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}
}
