/*
 * Shows a list of recommended accounts under a header that holds a search field and two swipeable
 * pages of category tiles, and fetches the list from the server one page at a time. Network calls
 * run on plain threads. Each thread parses the JSON reply and reports back through uiHandler with
 * a code in arg1, and only the handler changes mList and the views. onCreate starts the first-page
 * load, and each pull at the end of the list raises page and starts loadMoreTask. Each row's add
 * button sends its own follow request, and tapping a tile or a row opens another screen with a
 * typeId or accId extra.
 */
package com.talrero.activity.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.MainActivity;
import com.talrero.adapter.MyAdapter;
import com.talrero.custom.MyViewPager;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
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

public class ServiceMainActivity extends Activity {
	/**
	 * These hold copies of the last row parsed. Both load tasks overwrite them once per row, on
	 * their own threads.
	 */
	String accId;
	String accName;
	String headImage;
	String signature;
	String isGuanZhu;

	/**
	 * Passed as the third argument to every uploadSubmit call. Nothing in this class adds to it.
	 */
	List<String> list = new ArrayList<String>();
	/**
	 * Holds the rows on display, each a map with the keys accName, title, headImage, accId and
	 * isGuanZhu. PublicAdapter holds this same list object, so an adapter position is also an
	 * index here.
	 */
	List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	/**
	 * Holds one further page. It is cleared on the UI thread before loadMoreTask starts.
	 */
	List<Map<String, String>> nextPageRows = new ArrayList<Map<String, String>>();

	Map<String, String> maps;
	String totalCount;
	PublicAdapter adapter;
	LinearLayout layout;
	/**
	 * Holds one indicator image per ViewPager page. The disabled one marks the current page, whose
	 * index is kept in currentIndex.
	 */
	private ImageView[] dots;

	private int currentIndex;

	private PullToRefreshListView mPullRefreshListView;

	ListView tuiList;
	/**
	 * The number of the last page asked for. The first load is page 1, each pull adds one before
	 * loadMoreTask reads it, and arg1 5 takes one back.
	 */
	int page = 1;

	SharedPreferences sp = null;
	MyViewPager viewPage;
	List<View> data;
	
	/**
	 * These login details are copied from the isLogin preferences on every onResume. The requests
	 * in this class read MainActivity.userid instead.
	 */
	public static String alias;
	public static String backImageId;
	public static String sex;
	public static String password;
	public static String headimg;
	public static String userid;
	public static String username;
	public static String uploadBackImage;

	EditText search;

	/**
	 * Fetches page 1 with ten rows and posts them as arg1 1, with the rows in msg.obj. Nothing is
	 * sent when recommnedList is empty or when any step throws, so the list then stays unbuilt
	 * until a later page arrives on arg1 2.
	 */
	Runnable loadRecommendTask = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("page", "1");
			map.put("pageSize", "10");
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.tuiPubPath, map, list);
				Log.i("TTT", "result:" + result);
				// The reply is parsed twice: its data field is read as text and then parsed again
				// as an object that holds totalCount and recommnedList.
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject resultJson = (JSONObject) commentsParser.nextValue();
				String res = resultJson.getString("data");
				JSONTokener commentsP = new JSONTokener(res);
				JSONObject json = (JSONObject) commentsP.nextValue();
				totalCount = json.getString("totalCount");
				JSONArray recommnedList = json.getJSONArray("recommnedList");
				if (recommnedList.length() > 0) {
					for (int rowIndex = 0; rowIndex < recommnedList.length(); rowIndex++) {
						// Each entry is turned back into text and reparsed to get a JSONObject.
						// The signature is stored under the key title, which getView shows as the
						// description.
						JSONTokener comments = new JSONTokener(recommnedList.get(rowIndex).toString());
						JSONObject jsons = (JSONObject) comments.nextValue();
						accId = jsons.getString("accId");

						headImage = jsons.getString("headImage");
						accName = jsons.getString("accName");
						signature = jsons.getString("signature");
						isGuanZhu = jsons.getString("isGuanZhu");

						maps = new HashMap<String, String>();
						maps.put("accName", accName);
						maps.put("title", signature);
						maps.put("headImage", headImage);
						maps.put("accId", accId);
						maps.put("isGuanZhu", isGuanZhu);
						rows.add(maps);
					}
					Message msg = new Message();
					msg.obj = rows;
					msg.arg1 = 1;
					uiHandler.sendMessage(msg);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Loads the page number held in page into nextPageRows only. The UI thread appends it to mList on
	 * arg1 2, so mList is never written from this thread. On an exception arg1 5 is sent.
	 */
	Runnable loadMoreTask = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("page", page + "");
			map.put("pageSize", "10");
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.tuiPubPath, map, list);
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject resultJson = (JSONObject) commentsParser.nextValue();
				String res = resultJson.getString("data");
				// An empty data string ends paging with arg1 3. The page counter is not lowered
				// then, so if page 3 comes back empty, the next pull asks for page 4.
				if (!"".equals(NullFomat.nullSafeString2(res))) {

					JSONTokener commentsP = new JSONTokener(res);
					JSONObject json = (JSONObject) commentsP.nextValue();
					totalCount = json.getString("totalCount");
					JSONArray recommnedList = json.getJSONArray("recommnedList");
					// Unlike the first load, an empty recommnedList here still sends arg1 2, which
					// only stops the refresh spinner and adds nothing.
					for (int rowIndex = 0; rowIndex < recommnedList.length(); rowIndex++) {
						JSONTokener comments = new JSONTokener(recommnedList.get(rowIndex).toString());
						JSONObject jsons = (JSONObject) comments.nextValue();
						accId = jsons.getString("accId");

						headImage = jsons.getString("headImage");
						accName = jsons.getString("accName");
						signature = jsons.getString("signature");
						isGuanZhu = jsons.getString("isGuanZhu");

						maps = new HashMap<String, String>();
						maps.put("accName", accName);
						maps.put("title", signature);
						maps.put("headImage", headImage);
						maps.put("accId", accId);
						maps.put("isGuanZhu", isGuanZhu);
						nextPageRows.add(maps);
					}
					Message msg = new Message();
					msg.arg1 = 2;
					uiHandler.sendMessage(msg);
				} else {
					// 返回内容为空
					Message msg = new Message();
					msg.arg1 = 3;
					uiHandler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 5;
				uiHandler.sendMessage(msg);
			}
		}

	};

	/**
	 * Builds the list header from a search field, a dot strip and a two-page ViewPager of category
	 * tiles. It also assigns search, layout, data and viewPage, which initDots, setCurDot and
	 * search rely on, so it must run before any of them.
	 */
	private View getheadView() {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_public_service_head, null);
		search = (EditText) view.findViewById(R.id.input_search_query);

		layout = (LinearLayout) view.findViewById(R.id.linearLayout);

		View view1 = getLayoutInflater().inflate(R.layout.activity_public_service_menu01, null);
		View view2 = getLayoutInflater().inflate(R.layout.activity_public_service_menu02, null);
		data = new ArrayList<View>();
		data.add(view1);
		data.add(view2);
		MyAdapter myAdapter = new MyAdapter(data);
		viewPage = (MyViewPager) view.findViewById(R.id.viewPager_main);
		viewPage.setAdapter(myAdapter);
		viewPage.setOnPageChangeListener(onPageChangeListener);

		initDots(); // 需要对 ViewPager进行Adapter设置后，再对底部ImageView 进行设置

		// The tiles on the first page send typeId 1 to 8.
		LinearLayout typeLayout01 = (LinearLayout) view1.findViewById(R.id.typeLayout01);
		LinearLayout typeLayout02 = (LinearLayout) view1.findViewById(R.id.typeLayout02);
		LinearLayout typeLayout03 = (LinearLayout) view1.findViewById(R.id.typeLayout03);
		LinearLayout typeLayout04 = (LinearLayout) view1.findViewById(R.id.typeLayout04);
		LinearLayout typeLayout05 = (LinearLayout) view1.findViewById(R.id.typeLayout05);
		LinearLayout typeLayout06 = (LinearLayout) view1.findViewById(R.id.typeLayout06);
		LinearLayout typeLayout07 = (LinearLayout) view1.findViewById(R.id.typeLayout07);
		LinearLayout typeLayout08 = (LinearLayout) view1.findViewById(R.id.typeLayout08);

		// The second page reuses the ids typeLayout01 to 03. Each lookup is limited to its own
		// inflated view, so these are the second page's tiles, and they send typeId 9 to 11.
		LinearLayout typeLayout09 = (LinearLayout) view2.findViewById(R.id.typeLayout01);
		LinearLayout typeLayout10 = (LinearLayout) view2.findViewById(R.id.typeLayout02);
		LinearLayout typeLayout11 = (LinearLayout) view2.findViewById(R.id.typeLayout03);


		typeLayout01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ServiceMainActivity.this, ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "1");
				startActivity(intent);
			}
		});
		typeLayout02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ServiceMainActivity.this, ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "2");
				startActivity(intent);

			}
		});
		typeLayout03.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ServiceMainActivity.this, ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "3");
				startActivity(intent);

			}
		});
		typeLayout04.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ServiceMainActivity.this, ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "4");
				startActivity(intent);

			}
		});
		typeLayout05.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ServiceMainActivity.this, ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "5");
				startActivity(intent);

			}
		});
		typeLayout06.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ServiceMainActivity.this, ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "6");
				startActivity(intent);

			}
		});
		typeLayout07.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ServiceMainActivity.this, ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "7");
				startActivity(intent);

			}
		});
		typeLayout08.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ServiceMainActivity.this, ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "8");
				startActivity(intent);

			}
		});
		
		
		typeLayout09.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ServiceMainActivity.this, ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "9");
				startActivity(intent);

			}
		});
		
		typeLayout10.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ServiceMainActivity.this, ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "10");
				startActivity(intent);

			}
		});
		
		typeLayout11.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ServiceMainActivity.this, ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "11");
				startActivity(intent);

			}
		});
		return view;
	}

	/**
	 * Handles taps on the dots. The tag set in initDots holds the page index, so tapping dot 1
	 * moves the pager to page 1 and marks that dot.
	 */
	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			viewPage.setCurrentItem(position);
			setCurDot(position);
		}
	};

	OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Keeps the dots in step when the user swipes instead of tapping a dot.
			setCurDot(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
				data.size();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, because Android rejects
		// the request once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_public_service);
		// The load thread starts before the list view is found. This works because uiHandler
		// handles the reply on the main thread, only after onCreate has returned.
		new Thread(loadRecommendTask).start();
		mPullRefreshListView = (PullToRefreshListView) this.findViewById(R.id.commentlist);
		// Only the pull at the end of the list is enabled, so onPullUpToRefresh is the path that
		// fetches further pages.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("下拉加载更多");
				// 下拉加载更多的时候Label的值
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
				// 刷新时的Label的值
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
				// 释放刷新时Label的值
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
				// 上拉加载更多的时候Label的值
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
				// 刷新时的Label的值
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
				// 释放刷新时Label的值
				nextPageRows.clear();
				page++;
				new Thread(loadMoreTask).start();
			}

		});
		// With an empty MainActivity.userid, the header and an empty list are shown right away
		// instead of waiting for the first reply.
		if ("".equals(MainActivity.userid)) {
			adapter = new PublicAdapter(ServiceMainActivity.this, mList);
			tuiList = mPullRefreshListView.getRefreshableView();
			tuiList.addHeaderView(getheadView());
			tuiList.setAdapter(adapter);
		}

	}

	/**
	 * Message codes in arg1: 1 means the first page is loaded and the list should be built; 2
	 * means a further page sits in nextPageRows; 3 means the reply had no data; 4 means a follow
	 * succeeded, and arg2 then carries the adapter position of the followed row.
	 * 5 means a further page failed to load.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				// msg.obj holds the rows from loadRecommendTask. A new adapter is made over mList
				// each time, and the item click listener is set only on this path.
				mList.addAll((List<Map<String, String>>) msg.obj);
				adapter = new PublicAdapter(ServiceMainActivity.this, mList);
				tuiList = mPullRefreshListView.getRefreshableView();
				// A guest's list got its head view in onCreate; it is added only once.
				if (tuiList.getAdapter() == null) {
					tuiList.addHeaderView(getheadView());
				}
				tuiList.setAdapter(adapter);
				tuiList.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (position < 2) {
							return; // the head view itself
						}
						// Positions below 2 are not data rows, so list position p maps to mList
						// index p - 2. For example, tapping position 5 opens the row at index 3.
						String accId = mList.get(position - 2).get("accId");

						Intent intent = new Intent(ServiceMainActivity.this, PersonalDetailShowActivity.class);
						intent.putExtra("accId", accId);
						startActivity(intent);

					}
				});

			} else if (msg.arg1 == 2) {
				if (adapter == null) {
					// The first page failed or was empty, so the list was never built: build it
					// as a first page does, and this page is added to it below.
					Message first = new Message();
					first.arg1 = 1;
					first.obj = new ArrayList<Map<String, String>>();
					handleMessage(first);
				}
				mList.addAll(nextPageRows);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();

			} else if (msg.arg1 == 3) {
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(ServiceMainActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 4) {
				Toast.makeText(ServiceMainActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
				// arg2 is the position from getView, and PublicAdapter shares mList, so index 3
				// here is the row drawn at adapter position 3. Setting its flag to true switches
				// its button to the followed state on the next redraw.
				Map<String, String> map = mList.get(msg.arg2);

				map.put("isGuanZhu", "true");

				adapter.notifyDataSetChanged();
			} else if (msg.arg1 == 5) {
				// A further page failed: the next pull asks for it again.
				page--;
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(ServiceMainActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}

	};

	/**
	 * Draws each mList row with a name, a description, an avatar and a follow button. It keeps the
	 * list object it was given, so changes to mList appear after notifyDataSetChanged.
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

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			ViewHolder holder;
			// Rows are recycled: a new row caches its views in a ViewHolder stored as its tag, and
			// a reused row takes them back from the tag.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.activity_public_service_item, arg2, false);
				holder.pubName = (TextView) view.findViewById(R.id.pubName);
				holder.desc = (TextView) view.findViewById(R.id.desc);
				holder.image = (ImageView) view.findViewById(R.id.profile_image);
				holder.btn = (Button) view.findViewById(R.id.btn_query);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final Map<String, String> row = mList.get(position);
			String isGuanZhu = row.get("isGuanZhu");
			final String accId = row.get("accId");
			// A followed row gets the gray button and no click listener. The listener must be
			// cleared because a recycled view could still hold the add listener of the row it
			// showed before.
			if ("true".equals(NullFomat.nullSafeString2(isGuanZhu))) {
				holder.btn.setText("已关注");
				holder.btn.setBackgroundResource(R.drawable.csy_btn_gray);
				holder.btn.setOnClickListener(null);
			} else {
				holder.btn.setText("添加");
				holder.btn.setBackgroundResource(R.drawable.csy_btn);

				holder.btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The follow request runs on its own thread. Only a reply whose success
						// field is the string true posts arg1 4 with this row's position; any
						// other reply, or an exception, leaves the row unchanged.
						new Thread(new Runnable() {

							@Override
							public void run() {
								Map<String, String> map = new HashMap<String, String>();
								map.put("userId", MainActivity.userid);
								map.put("accId", accId);

								try {
									String result = CommantUtil.uploadSubmit(RequestPath.addLookPath, map, list);
									Log.i("TTT", "result:" + result);

									JSONTokener commentsParser = new JSONTokener(result);
									JSONObject jsons = (JSONObject) commentsParser.nextValue();
									String success = jsons.getString("success");
									if ("true".equals(success)) {

										Message msg = new Message();
										msg.arg1 = 4;
										msg.arg2 = position;
										uiHandler.sendMessage(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();

					}
				});
			}

			holder.pubName.setText(row.get("accName"));
			holder.desc.setText(row.get("title"));
			// ImageLoader loads the avatar named by headImage into the image view, which may be a
			// recycled one.
			ImageLoader.getInstance().displayImage(row.get("headImage"), holder.image);

			return view;
		}

		public class ViewHolder {

			TextView pubName;
			ImageView image;
			TextView desc;
			Button btn;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// These values are read on every resume, so changes saved while this screen was in the
		// background are picked up. A missing key falls back to an empty string.
		sp = getSharedPreferences("isLogin", MODE_PRIVATE);
		username = sp.getString("username", "");
		userid = sp.getString("userid", "");
		headimg = sp.getString("headimg", "");
		alias = sp.getString("alias", "");
		backImageId = sp.getString("backImageId", "");
		uploadBackImage = sp.getString("uploadBackImage", "");
		sex = sp.getString("sex", "");
		password = sp.getString("password", "");

	}

	/**
	 * 初始化底部圆点
	 */
	private void initDots() {

		// Uses the first data.size() children of layout as the dots, so that layout must hold at
		// least that many ImageViews. All dots start enabled, and then dot 0 is disabled to mark
		// the first page.
		dots = new ImageView[data.size()];
		for (int i = 0; i < data.size(); i++) {
			dots[i] = (ImageView) layout.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(onClickListener);
			dots[i].setTag(i);
		}

		currentIndex = 0;
		dots[currentIndex].setEnabled(false);
	}

	/**
	 * 设置当前的引导页
	 */
	private void setCurDot(int pageIndex) {
		// An index out of range, or equal to the current one, is ignored. For example, with
		// currentIndex 0 and pageIndex 1, dot 1 is disabled, dot 0 is re-enabled, and currentIndex
		// becomes 1.
		if (pageIndex < 0 || pageIndex > data.size() - 1 || currentIndex == pageIndex) {
			return;
		}
		dots[pageIndex].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = pageIndex;
	}

	public void back(View view) {
		finish();
	}

	public void search(View view) {

		Intent intent = new Intent(ServiceMainActivity.this, ServiceSearchActivity.class);
		// Sends whatever is in the header's search field, even if it is empty. search is assigned
		// only in getheadView, so the header must have been built first.
		intent.putExtra("search", search.getText().toString());
		startActivity(intent);
	}

}
