/*
 * Shows the signed-in user's own product comments in a list that loads ten more rows each time the
 * user pulls up from the end. onCreate connects the list to DetialAdapter and starts ShowTask for
 * page 1. Each pull-up starts another ShowTask for the page after the last one that loaded.
 * ShowTask fetches the page off the main thread and turns each JSON row into a string map with a
 * formatted time. Back on the main thread it appends those rows to the shared data list and
 * notifies the adapter. The page counter moves forward only when a page returns rows, so after a
 * failed or empty pull the same page number is asked for again.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnemex.saoma.R;
import com.talrero.activity.MainActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

/**
 * 我的评论：我对商品发表的评论，上拉加载下一页
 */
public class MySayActivity extends Activity {
	PullToRefreshListView mPullRefreshListView;
	/**
	 * Rows the adapter reads. They are only appended in onPostExecute and never cleared, so pages
	 * pile up in the order they arrive.
	 */
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	DetialAdapter adapter = new DetialAdapter();
	/**
	 * Last page that returned rows. It starts at 1 even before the first load finishes.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_mysay);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// Only pulling from the end is enabled, which is why onPullDownToRefresh can stay empty.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.getRefreshableView().setAdapter(adapter);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Requests the page after the last successful one. For example, once pages 1 and 2
				// have loaded, page is 2 and this sends "3".
				new ShowTask().execute("" + (page + 1));
			}
		});
		// The first page is requested directly, without waiting for a pull.
		new ShowTask().execute("1");
	}

	public void back(View view) {
		finish();
	}

	class ShowTask extends AsyncTask<String, Integer, List<Map<String, String>>> {
		int p;

		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			// Keeps the requested page so onPostExecute can tell page 1 from later pages and store
			// it into page on success.
			p = Integer.parseInt(params[0]);
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("page", params[0]);
			map.put("pageSize", "10");
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.myCommentPath, map, new ArrayList<String>());
				JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
				JSONArray arr = json.getJSONArray("data");
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject o = arr.getJSONObject(i);
					Map<String, String> m = new HashMap<String, String>();
					m.put("productName", o.getString("productName"));
					m.put("productImage", o.getString("productImage"));
					m.put("content", o.getString("content"));
					m.put("score", o.getString("score"));
					// addTime is read as epoch milliseconds. A non-numeric value throws, and the
					// whole page then falls into the catch and returns null.
					m.put("addTime", sdf.format(new Date(Long.parseLong(o.getString("addTime")))));
					rows.add(m);
				}
				return rows;
			} catch (Exception e) {
				e.printStackTrace();
				// null marks a failure for onPostExecute, which is separate from an empty list
				// meaning there are no rows.
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> rows) {
			// Ends the refresh spinner before any branch runs, so it also stops on failure and on
			// empty pages.
			mPullRefreshListView.onRefreshComplete();
			if (rows == null) {
				Toast.makeText(MySayActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			} else if (rows.isEmpty()) {
				// An empty first page means the user has no comments at all; an empty later page
				// means the end of the list was reached.
				Toast.makeText(MySayActivity.this, p == 1 ? "还没有评论" : "没有更多内容了", Toast.LENGTH_SHORT).show();
			} else {
				// The page is committed only here, so a failed or empty request for page 3 leaves
				// page at 2.
				page = p;
				data.addAll(rows);
				adapter.notifyDataSetChanged();
			}
		}
	}

	class DetialAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when the list supplies one; otherwise a new row is
			// inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.grzx_mysay_item, null);
			}
			// The rating comes from Float.parseFloat on the score string, so "4" gives four stars.
			Map<String, String> m = data.get(position);
			((TextView) convertView.findViewById(R.id.productName)).setText(m.get("productName"));
			((TextView) convertView.findViewById(R.id.commentTV)).setText(m.get("content"));
			((TextView) convertView.findViewById(R.id.commentTime)).setText(m.get("addTime"));
			((RatingBar) convertView.findViewById(R.id.ratingBar1)).setRating(
					Float.parseFloat(NullFomat.nullSafeString(m.get("score"))));
			// ImageLoader fills the recycled ImageView asynchronously from the row's productImage
			// address.
			ImageLoader.getInstance().displayImage(m.get("productImage"),
					(ImageView) convertView.findViewById(R.id.imageView1));
			return convertView;
		}
	}
}
