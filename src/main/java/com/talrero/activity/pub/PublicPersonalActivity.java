/*
 * Shows an account's public entries as a pull-to-refresh list; each row holds one headline item
 * with a large image and a strip of smaller child items. onCreate starts a background thread that
 * requests page 1, and each pull down clears parentList2, raises page and starts a thread for that
 * page. Both loaders parse the JSON reply into PublicPerson rows and post an arg1-coded Message to
 * resultHandler. resultHandler runs on the main thread and is the only place that changes
 * parentList or the adapter. Tapping a row's big image or one of its child items opens
 * PersonalDetailActivity with that item's infoId.
 */
package com.talrero.activity.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.model.PublicPerson;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.talrero.utils.linearlayout.MyPersonalLinearLayout;
import com.talrero.utils.linearlayout.PersonalAdapter;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

/**
 * 个人公有链
 */
public class PublicPersonalActivity extends Activity {

	/**
	 * Account id from the launching Intent; it is sent with every page request and passed on to
	 * each detail screen opened from here.
	 */
	String accId;
	PublicAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_public_personal);

		accId = getIntent().getStringExtra("accId");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// Only pulling from the top is enabled, and that pull loads the next page rather than
		// reloading the current one.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						mPullRefreshListView
								.getLoadingLayoutProxy(false, true)
								.setPullLabel("下拉加载更多");
						mPullRefreshListView
								.getLoadingLayoutProxy(false, true).setRefreshingLabel(
										"正在加载");
						mPullRefreshListView
								.getLoadingLayoutProxy(false, true).setReleaseLabel(
										"释放开始加载");
						// The buffer is cleared on the main thread before the worker starts, so it
						// ends up holding only this page. page is raised first so the worker sends
						// the new number, and resultHandler lowers it again if the load fails.
						parentList2.clear();
						page++;
						new Thread(nextPageLoader).start();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullRefreshListView
								.getLoadingLayoutProxy(false, true)
								.setPullLabel("上拉加载更多");
						mPullRefreshListView
								.getLoadingLayoutProxy(false, true).setRefreshingLabel(
										"正在加载");
						mPullRefreshListView
								.getLoadingLayoutProxy(false, true).setReleaseLabel(
										"释放开始加载");
					}
				});

		// 加载第一页
		new Thread(firstPageLoader).start();
	}

	public void back(View v) {
		finish();
	}

	// 点击跳转到个人主页公有链部分
	public void showPub(View v) {
		// Opens the public part of the account's profile, passing isFinish and kind as the literal
		// strings shown.
		Intent intent = new Intent(this, PersonalDetailShowActivity.class);
		intent.putExtra("accId", accId);
		intent.putExtra("isFinish", "true");
		intent.putExtra("kind", "jcc");
		startActivity(intent);
	}

	/**
	 * Binds PublicPerson rows to recycled item views. It keeps the list it is given, so rows that
	 * resultHandler adds to parentList show after notifyDataSetChanged without a new adapter.
	 */
	class PublicAdapter extends BaseAdapter {
		private Context mContext;
		private List<PublicPerson> mList;

		public PublicAdapter(Context context, List<PublicPerson> list) {
			super();
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A freshly inflated view has its sub-views looked up once and stored in a ViewHolder
			// tag; recycled views reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_public_personal_item, parent, false);
				holder.desc = (TextView) convertView.findViewById(R.id.title);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.image = (ImageView) convertView
						.findViewById(R.id.BigIamge);
				holder.linear = (MyPersonalLinearLayout) convertView
						.findViewById(R.id.listView1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PublicPerson person = mList.get(position);
			holder.desc.setText(person.getTitle());
			holder.time.setText(person.getTime());
			ImageLoader.getInstance().displayImage(person.getBigImage(),
					holder.image);
			// The view may be recycled from another row, so each bind gives the layout a new
			// PersonalAdapter over this row's child maps, then calls removeView and bindView in
			// that order.
			PersonalAdapter adapter = new PersonalAdapter(mContext,
					person.getChildList());
			holder.linear.setAdapter(adapter);
			holder.linear.removeView();
			holder.linear.bindView();

			// 点击大图进入详情
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The row is looked up again at click time by the captured position, so the
					// detail screen gets the headline item's infoId.
					PublicPerson person = mList.get(position);
					String infoId = person.getInfoId();
					Intent intent = new Intent(mContext,
							PersonalDetailActivity.class);
					intent.putExtra("accId", accId);
					intent.putExtra("infoId", infoId);
					startActivity(intent);

				}
			});

			// 点击缩略图进入详情
			holder.linear
					.setOnItemClickListener(new MyPersonalLinearLayout.OnItemClickListener() {
						@Override
						public void onItemClicked(View v, Object obj,
								int childPosition) {
							// childPosition indexes the row's child list, which holds the headList
							// entries after the first; for example, childPosition 0 is headList
							// item 1.
							PublicPerson per = mList.get(position);
							List<Map<String, String>> list = per.getChildList();
							Map<String, String> map = list.get(childPosition);
							String infoId = map.get("infoId");
							Intent intent = new Intent(mContext,
									PersonalDetailActivity.class);
							intent.putExtra("accId", accId);
							intent.putExtra("infoId", infoId);
							startActivity(intent);
						}
					});

			return convertView;
		}

		public class ViewHolder {
			TextView desc;
			TextView time;
			ImageView image;
			MyPersonalLinearLayout linear;
		}
	}

	// 公有链返回的结果
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Nothing in this class adds to this list; it is passed as the third argument of every
	 * uploadSubmit call.
	 */
	List<String> list = new ArrayList<String>();
	/**
	 * Number of the last page requested by a pull. It starts at 1 because firstPageLoader always
	 * sends page 1 itself, so the first pull asks for page 2.
	 */
	int page = 1;

	/**
	 * parentList backs the adapter and is changed only on the main thread. parentList2 is the
	 * buffer that a nextPageLoader run fills off the main thread and resultHandler then prepends.
	 */
	List<PublicPerson> parentList = new ArrayList<PublicPerson>();
	List<PublicPerson> parentList2 = new ArrayList<PublicPerson>();

	/**
	 * Scratch fields written by both loaders while parsing. In the inner loop, local infoId and
	 * title shadow the fields, so after that loop the fields still hold the headline item's
	 * values, which the row is built from.
	 */
	PublicPerson pPerson;

	String titleTime;
	String infoId;
	String bigImage;
	String title;

	Map<String, String> childMaps;

	// 首页
	Runnable firstPageLoader = new Runnable() {
		@Override
		public void run() {

			Map<String, String> map = new HashMap<String, String>();
			map.put("accId", accId);
			// Page 1 is sent literally, whatever the current value of page.
			map.put("page", "1"); // 第一页的值
			map.put("pageSize", "10");
			String result = null;
			List<PublicPerson> rows = new ArrayList<PublicPerson>();
			try {
				result = CommantUtil.uploadSubmit(RequestPath.publicPersonalPath,
						map, list);
				Log.i("TTT", "result:" + result);

				// 解析
				JSONTokener commentsParser = new JSONTokener(result);
				// Reply shape read here: an object whose data array holds entries with addTime and
				// headList. headList item 0 is the row's headline (infoId, bigImage, title), and
				// later items are children (infoId, headImage, title, addTime in epoch
				// milliseconds).
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray res = jsonObject.getJSONArray("data");
				for (int i = 0; i < res.length(); i++) {
					pPerson = new PublicPerson();
					JSONTokener commentsP = new JSONTokener(res.get(i)
							.toString());
					JSONObject json = (JSONObject) commentsP.nextValue();
					// titleTime is later cut by its last two characters: a 12-character value
					// keeps 10, and a value with fewer than 2 characters makes substring throw and
					// ends the load.
					titleTime = json.getString("addTime");
					JSONArray headList = json.getJSONArray("headList");
					// An empty headList makes get(0) throw, which ends this whole load in the
					// catch below.
					JSONTokener cp = new JSONTokener(headList.get(0).toString());
					JSONObject json01 = (JSONObject) cp.nextValue();

					// 第一条公有链
					infoId = json01.getString("infoId");
					bigImage = json01.getString("bigImage");
					title = json01.getString("title");
					for (int j = 1; j < headList.length(); j++) {
						JSONTokener cps = new JSONTokener(headList.get(j)
								.toString());
						JSONObject json02 = (JSONObject) cps.nextValue();
						String infoId = json02.getString("infoId");
						String headImage = json02.getString("headImage");
						String title = json02.getString("title");
						String addTime = json02.getString("addTime");
						// Child time is reduced to month/day. addTime must be a decimal
						// millisecond count, or parseLong throws and ends the load.
						SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
						String date = sdf.format(new Date(Long
								.parseLong(addTime)));

						// The image URL is stored under the key headimag, spelled exactly so.
						childMaps = new HashMap<String, String>();
						childMaps.put("headimag", headImage);
						childMaps.put("title", title);
						childMaps.put("time", date);
						childMaps.put("infoId", infoId);
						pPerson.getChildList().add(childMaps);
					}

					// 去掉时间末尾两个字符
					pPerson.setTime(titleTime.substring(0,
							(titleTime.length() - 2)));
					pPerson.setTitle(title);
					pPerson.setBigImage(bigImage);
					pPerson.setInfoId(infoId);
					rows.add(pPerson);
				}

				// Reversing puts the server's last entry first; for example, data [a, b] becomes
				// rows [b, a].
				Collections.reverse(rows);
				Message msg = new Message();
				msg.obj = rows;
				// arg1 codes: 1 first page loaded, 2 further page loaded, 3 no more entries.
				// 4 a further page failed to load.
				msg.arg1 = 1;
				resultHandler.sendMessage(msg);

			} catch (Exception e) {
				// On any failure nothing is posted, so no adapter is set and the list stays blank
				// until a pull loads a page.
				e.printStackTrace();
			}
		}
	};

	// 下一页
	Runnable nextPageLoader = new Runnable() {
		@Override
		public void run() {

			Map<String, String> map = new HashMap<String, String>();
			map.put("accId", accId);
			map.put("page", page + ""); // 当前页的值
			map.put("pageSize", "10");
			String result = null;
			try {
				result = CommantUtil.uploadSubmit(RequestPath.publicPersonalPath,
						map, list);
				Log.i("TTT", "result:" + result);

				// 解析
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray res = jsonObject.getJSONArray("data");
				// An empty data array is reported as arg1 3. page is not lowered then, so the next
				// pull asks for the page after it.
				if (res.length() > 0) {
					for (int i = 0; i < res.length(); i++) {
						pPerson = new PublicPerson();
						JSONTokener commentsP = new JSONTokener(res.get(i)
								.toString());
						JSONObject json = (JSONObject) commentsP.nextValue();
						titleTime = json.getString("addTime");
						JSONArray headList = json.getJSONArray("headList");
						JSONTokener cp = new JSONTokener(headList.get(0)
								.toString());
						JSONObject json01 = (JSONObject) cp.nextValue();

						// 第一条公有链
						infoId = json01.getString("infoId");
						bigImage = json01.getString("bigImage");
						title = json01.getString("title");
						for (int j = 1; j < headList.length(); j++) {
							JSONTokener cps = new JSONTokener(headList.get(j)
									.toString());
							JSONObject json02 = (JSONObject) cps.nextValue();
							String infoId = json02.getString("infoId");
							String headImage = json02.getString("headImage");
							String title = json02.getString("title");
							String addTime = json02.getString("addTime");
							SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
							String date = sdf.format(new Date(Long
									.parseLong(addTime)));

							childMaps = new HashMap<String, String>();
							childMaps.put("headimag", headImage);
							childMaps.put("title", title);
							childMaps.put("time", date);
							childMaps.put("infoId", infoId);
							pPerson.getChildList().add(childMaps);
						}

						// 去掉时间末尾两个字符
						pPerson.setTime(titleTime.substring(0,
								(titleTime.length() - 2)));
						pPerson.setTitle(title);
						pPerson.setBigImage(bigImage);
						pPerson.setInfoId(infoId);
						parentList2.add(pPerson);
					}

					// The page is reversed like the first one. msg.obj stays null because
					// resultHandler reads parentList2 directly.
					Collections.reverse(parentList2);
					Message msg = new Message();
					msg.arg1 = 2;
					resultHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 3;
					resultHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Any exception, including a parse error or an unexpected reply shape, is reported
				// as arg1 4.
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 4;
				resultHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Created during construction on the main thread, so its messages are handled there; this is
	 * where worker results reach the views.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				parentList.addAll((List<PublicPerson>) msg.obj);
				adapter = new PublicAdapter(PublicPersonalActivity.this,
						parentList);
				ListView list = mPullRefreshListView.getRefreshableView();
				list.setAdapter(adapter);
				// Selecting position getCount() scrolls to the end of the list, where the server's
				// first entry of page 1 sits after reversal.
				list.setSelection(adapter.getCount());

			} else if (msg.arg1 == 2) {
				// Older pages go above the rows already shown: with [b, a] showing and page 2
				// giving [d, c], the list becomes [d, c, b, a].
				parentList.addAll(0, parentList2);
				// The first page failed or has not come yet: show the list as the first page does.
				if (adapter == null) {
					adapter = new PublicAdapter(PublicPersonalActivity.this, parentList);
					mPullRefreshListView.getRefreshableView().setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			} else if (msg.arg1 == 3) {
				// onRefreshComplete hides the pull indicator; each outcome of a pull (codes 2, 3
				// and 4) calls it once.
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(PublicPersonalActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 4) {
				// The failed page is asked for again by the next pull.
				page--;
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(PublicPersonalActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

}
