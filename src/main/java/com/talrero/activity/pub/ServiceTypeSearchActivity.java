/*
 * Shows one article category: a header and title taken from three parallel arrays selected by the
 * numeric typeId in the Intent, and below it a list of articles fetched ten at a time from
 * RequestPath.typeSearchPath. Requests run on plain background threads and report back through a
 * Handler with arg1 codes, so mList and the adapter are changed only on the main thread. The first
 * page is requested once from onCreate. Later pages come from pulling up at the list end, which
 * raises page before each request and lowers it again on failure. Tapping a row opens the article
 * by infoId, and tapping an avatar opens its author by accId.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

public class ServiceTypeSearchActivity extends Activity {
	String infoId;
	String accId;
	String accName;
	String articleTitle;
	String headImage;
	/**
	 * images, names and desc are parallel with 11 entries each and are read at index position - 1,
	 * so typeId 1 selects the first entry of each and 11 the last.
	 */
	int[] images = new int[] { R.drawable.service_mian_icon01,
			R.drawable.service_mian_icon02, R.drawable.service_mian_icon03,
			R.drawable.service_mian_icon04, R.drawable.service_mian_icon05,
			R.drawable.service_mian_icon06, R.drawable.service_mian_icon07,
			R.drawable.service_mian_icon08, R.drawable.service_mian_icon09,
			R.drawable.service_mian_icon10, R.drawable.service_mian_icon11 };
	String[] names = new String[] { "行业资讯", "市场营销", "情感社区", "煮酒论史", "同城活动",
			"娱乐段子", "哲人哲理", "美酒健康", "海外播报", "人物与品鉴", "其他" };
	String[] desc = new String[] { "汇集酒水行业最全最及时的新闻、时事，最快的行业信息，全方位的内容播报",
			"行业营销大师、经典案例、实操手册，让你的工作如虎添翼，迅速走向市场",
			"酒，是情感的润滑剂，是情义的桥梁；因为酒，我们温情脉脉，我们豪情万丈",
			"一壶浊酒喜相逢，把酒言欢，畅叙情怀，在推杯换盏中谈古论今，实乃幸事",
			"这里汇集了有共同爱好的一群人，在同一个城市，大家可以相互帮助和支持",
			"冷笑话、好玩有趣的新闻、开心事等都可以在这里分享给大家，大家一起开心",
			"如果你有观点，这里是最好的思想交锋的擂台，如果你是一个观众，这里有最好的导师以及真知灼见",
			"酒不仅能增加情感的交互，还能促进血液循环。适量饮酒，对身体健康会有一定的帮助",
			"这里有国外最新最有意思的酒类产品，有独特的饮酒方式，不同的酒文化等",
			"想知道帕克是怎么评酒的吗？想知道王国春、季克良等白酒老前辈对酒水的看法吗？",
			"说不完的故事，聊不完的话题，选不出的主题，都可以在这个栏目里面与大家分享" };

	TextView title, typeName, typeDesc;
	ImageView typeImage;
	String typeId;
	/**
	 * The same value as typeId, parsed to int in initView; it drives the title and header lookups.
	 */
	int position;
	ListView tuiList;
	private PullToRefreshListView mPullRefreshListView;
	PublicAdapter adapter;
	/**
	 * Rebuilt for every parsed row, so it only ever refers to the most recently added row.
	 */
	Map<String, String> maps;
	/**
	 * Passed unchanged as the third argument of every uploadSubmit call; nothing in this class
	 * adds to it.
	 */
	List<String> list = new ArrayList<String>();
	/**
	 * Shared by reference with PublicAdapter, so rows appended here show up once
	 * notifyDataSetChanged is called.
	 */
	List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	/**
	 * Filled by loadMoreRunnable on its worker thread and read by the handler for code 2.
	 */
	List<Map<String, String>> nextPageRows = new ArrayList<Map<String, String>>();
	/**
	 * The last page number requested by loadMoreRunnable; it starts at 1 because the first page is
	 * loaded separately, so the first pull asks for page 2.
	 */
	int page = 1;
	/**
	 * Requests page 1 with 10 rows, turns each element of the data array into a map keyed infoId,
	 * accName, title, headImage and accId, and posts them as a fresh list in msg.obj. If the
	 * request or parsing throws, nothing is posted and the list stays empty.
	 */
	Runnable firstPageRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("typeId", typeId);
			map.put("page", "1");
			map.put("pageSize", "10");
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			try {
				String result = CommantUtil.uploadSubmit(
						RequestPath.typeSearchPath, map, list);
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject resultJson = (JSONObject) commentsParser.nextValue();
				JSONArray res = resultJson.getJSONArray("data");
				for (int i = 0; i < res.length(); i++) {
					JSONTokener comments = new JSONTokener(res.get(i)
							.toString());
					JSONObject jsons = (JSONObject) comments.nextValue();
					infoId = jsons.getString("infoId");
					accId = jsons.getString("accountId");
					headImage = jsons.getString("headImage");
					accName = jsons.getString("accountName");
					articleTitle = jsons.getString("title");
					maps = new HashMap<String, String>();
					maps.put("infoId", infoId);
					maps.put("accName", accName);
					maps.put("title", articleTitle);
					maps.put("headImage", headImage);
					maps.put("accId", accId);
					rows.add(maps);
				}
				Message msg = new Message();
				msg.obj = rows;
				// arg1 codes: 1 means the first page is in msg.obj, 2 means a further page is
				// waiting in nextPageRows, and 3 means the server returned no rows.
				// 4 means a further page failed to load.
				msg.arg1 = 1;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Uses the same request and row parsing as firstPageRunnable but asks for the current page
	 * value and puts the rows in nextPageRows rather than in the message.
	 */
	Runnable loadMoreRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("typeId", typeId);
			map.put("page", page + "");
			map.put("pageSize", "10");
			try {
				String result = CommantUtil.uploadSubmit(
						RequestPath.typeSearchPath, map, list);
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject resultJson = (JSONObject) commentsParser.nextValue();
				JSONArray res = resultJson.getJSONArray("data");
				if (res.length() > 0) {
					for (int i = 0; i < res.length(); i++) {
						JSONTokener comments = new JSONTokener(res.get(i)
								.toString());
						JSONObject jsons = (JSONObject) comments.nextValue();
						infoId = jsons.getString("infoId");
						accId = jsons.getString("accountId");
						headImage = jsons.getString("headImage");
						accName = jsons.getString("accountName");
						articleTitle = jsons.getString("title");
						maps = new HashMap<String, String>();
						maps.put("infoId", infoId);
						maps.put("accName", accName);
						maps.put("title", articleTitle);
						maps.put("headImage", headImage);
						maps.put("accId", accId);
						nextPageRows.add(maps);
					}
					Message msg = new Message();
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 4;
				handler.sendMessage(msg);
			}
		}
	};
	/**
	 * Created on the main thread, so its messages are handled there. Codes 2 to 4 end the pull-up
	 * spinner; code 1 has no spinner to end because the first page is not started by a pull.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				mList.addAll((List<Map<String, String>>) msg.obj);
				adapter.notifyDataSetChanged();
			} else if (msg.arg1 == 2) {
				// The extra page is kept in nextPageRows and merged here on the main thread, right
				// before notifying the adapter.
				mList.addAll(nextPageRows);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			} else if (msg.arg1 == 3) {
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(ServiceTypeSearchActivity.this, "没有更多内容了",
						Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 4) {
				// The failed page is asked for again by the next pull.
				page--;
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(ServiceTypeSearchActivity.this, "加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android requires window features to be requested
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_public_service_type);
		// initView sets typeId, which firstPageRunnable sends, so it has to run before the thread
		// starts.
		initView();
		// Starting the load before the adapter exists works because the result message is handled
		// on this same main thread, which reaches it only after onCreate returns and adapter is
		// assigned.
		new Thread(firstPageRunnable).start();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// Only pulling up from the end of the list triggers a refresh, so onPullUpToRefresh is the
		// load-more path.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setPullLabel("下拉加载更多");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel("正在加载");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setReleaseLabel("释放开始加载");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setPullLabel("上拉加载更多");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel("正在加载");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setReleaseLabel("释放开始加载");
						// nextPageRows is cleared first so the handler appends only the page being
						// loaded now.
						nextPageRows.clear();
						// Example: after the first page, page is 1, so this pull requests page 2;
						// if that fails, code 4 brings page back to 1 and the next pull requests 2
						// again.
						page++;
						new Thread(loadMoreRunnable).start();
					}

				});
		adapter = new PublicAdapter(this, mList);
		tuiList = mPullRefreshListView.getRefreshableView();
		// The header is added before setAdapter, as older Android versions require, and its
		// content depends on position, which initView has already set.
		tuiList.addHeaderView(getheadView());
		tuiList.setAdapter(adapter);
		tuiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// two header rows (refresh header and type header) precede the data
				if (position < 2) {
					return; // the type header itself
				}
				// Example: a tap at position 2 reads mList index 0, the first article. Rows are
				// read from mList directly because the adapter's getItem returns null.
				String infoId = mList.get(position - 2).get("infoId");
				Intent intent = new Intent(ServiceTypeSearchActivity.this,
						PersonalDetailActivity.class);
				intent.putExtra("infoId", infoId);
				startActivity(intent);
			}
		});
	}

	/**
	 * Inflates the category header without a parent and fills its image, name and description from
	 * the arrays at position - 1.
	 */
	private View getheadView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_public_service_type_head, null);
		typeImage = (ImageView) view.findViewById(R.id.typeImage);
		typeName = (TextView) view.findViewById(R.id.typeName);
		typeDesc = (TextView) view.findViewById(R.id.typeDesc);
		typeImage.setImageResource(images[position - 1]);
		typeName.setText(names[position - 1]);
		typeDesc.setText(desc[position - 1]);
		return view;
	}

	/**
	 * typeId must be a decimal string from 1 to 11, or parseInt or the array lookup throws.
	 */
	public void initView() {
		title = (TextView) findViewById(R.id.title);
		typeId = getIntent().getStringExtra("typeId");
		position = Integer.parseInt(typeId);
		title.setText(names[position - 1]);
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Renders the rows of the list it is given; getItem and getItemId return fixed values, so row
	 * data is read from mList instead.
	 */
	class PublicAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, String>> mList;

		public PublicAdapter(Context context, List<Map<String, String>> list) {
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

		/**
		 * Recycles row views through a ViewHolder stored as the tag, so findViewById runs only
		 * when a new view is inflated. Every bind still resets the button visibility, the texts,
		 * the image and the click listener, because a recycled view keeps the previous row's
		 * state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_public_service_item, parent, false);
				holder.pubName = (TextView) convertView
						.findViewById(R.id.pubName);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				holder.image = (ImageView) convertView
						.findViewById(R.id.profile_image);
				holder.btn = (Button) convertView.findViewById(R.id.btn_query);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = mList.get(position);
			final String accId = map.get("accId");
			holder.btn.setVisibility(View.GONE);
			holder.pubName.setText(map.get("accName"));
			holder.desc.setText(map.get("title"));

			// ImageLoader must already be initialized with a configuration before displayImage is
			// called.
			ImageLoader.getInstance().displayImage(map.get("headImage"),
					holder.image);

			// accId is captured afresh on every bind, so the listener on a recycled image opens
			// the author of the row it now shows.
			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ServiceTypeSearchActivity.this,
							PersonalDetailShowActivity.class);
					intent.putExtra("accId", accId);
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Caches the looked-up row views; btn is looked up but hidden on every bind.
		 */
		public class ViewHolder {
			TextView pubName;
			TextView desc;
			ImageView image;
			Button btn;
		}
	}
}
