/*
 * Shows a paged list of entries, each with its comments and likes, for the logged-in user in a
 * pull-to-refresh list, topped by a header with the user's name, avatar, cover image and a
 * new-reply notice. ShowTask fetches page 1 and replaces the rows of mList, which backs
 * WeChatAdapter. ShowCircleTask fetches later pages into mLists, and those rows are added to mList
 * on the UI thread. A like or unlike first edits the row in memory and redraws it, then ZanTask or
 * QuZanTask posts the change to the server. The popup, camera and onActivityResult paths lead to
 * the publishing screens or add a returned comment to a row. The parse tasks write many activity
 * fields and static fields from their background threads as scratch state.
 */
package com.talrero.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.JzjActivity;
import com.talrero.activity.MainActivity;
import com.talrero.circle.pic.Bimp;
import com.talrero.circle.pic.PublishedActivity;
import com.talrero.circle.pic.TestPicActivity;
import com.talrero.express.LoadingDialog;
import com.talrero.grzx.BgImageMainActivity;
import com.talrero.model.UserImgs;
import com.talrero.model.UserInfo;
import com.talrero.utils.ImageChick;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Implements WeChatAdapter.Callback so the adapter can hand like taps back through click(View,
 * int), with the tapped row's index into mList.
 */
public class CircleActivity extends Activity implements WeChatAdapter.Callback {
	private ImageView addCircle;
	private PullToRefreshListView mPullRefreshListView;
	ListView list;
	WeChatAdapter mWeChatAdapter;
	/**
	 * The list WeChatAdapter draws. It is changed only in onPostExecute, onActivityResult and
	 * click, so every change happens on the UI thread and is followed by notifyDataSetChanged.
	 */
	List<UserInfo> mList = new ArrayList<UserInfo>();
	/**
	 * Staging list filled by ShowCircleTask on its background thread. Its rows reach the adapter
	 * only when onPostExecute adds them all to mList.
	 */
	List<UserInfo> mLists = new ArrayList<UserInfo>();
	// 发表评论返回信息Map
	Map<String, String> map;
	/**
	 * Written by both feed tasks with the latest reply's "data" object. A like task's own resStr
	 * field hides this one inside ZanTask and QuZanTask.
	 */
	public static JSONObject resStr = null;
	public static String res = null;
	public static JSONArray commentList;
	public static JSONArray zanList;
	public static JSONArray files;
	public static String userId;
	/**
	 * Page 1 with 10 items is loaded by initView, so loading more starts at page 2. The page is
	 * increased after each request is started, and a pull-down sets it back to 2.
	 */
	int page = 2;
	/**
	 * The row being built by a feed task. Each entry in "infos" gets a new UserInfo here before it
	 * is added to rows or mLists.
	 */
	public static UserInfo mUserInfo;
	String headImg;
	String barCode;
	String userName;
	String alias;
	String rename;
	String infoContent;
	String addTime;
	String infoId;
	/**
	 * The user's cover choice, read from the "isLogin" preferences in onCreate. getheadView turns
	 * it into a 1-based index into ImageChick.imags, and openPersonal passes it on.
	 */
	public static String backImageId = null;
	String malias;
	String mrename;
	/**
	 * Header values read from data.userHeadResult by each feed task. Nothing else in this class
	 * reads them.
	 */
	String mbackImage, mheadImage, muser;
	/**
	 * Accumulator for one row's liker names. Each feed task appends "name," for every liker, cuts
	 * the last comma, stores the result on the row, then sets this back to "" so the next row
	 * starts empty.
	 */
	String zanStr = "";
	private SharedPreferences sp = null;
	/**
	 * Created by showLoadingDialog. ShowTask.onPostExecute dismisses it on success and on failure,
	 * so the first load always ends the wait.
	 */
	public LoadingDialog dialog = null;
	String pubInfoId;
	private ImageView title_bg;

	/**
	 * Sets up the add button, the pull-to-refresh list with its header and adapter, and the saved
	 * cover id, then shows the loading dialog and starts the first page load.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_circle_main);
		addCircle = (ImageView) this.findViewById(R.id.addCircle);
		// A long press opens AddTextActivity and finishes this screen, so the feed is built again
		// when the user returns. Returning false does not consume the event.
		addCircle.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				Intent it = new Intent(CircleActivity.this,
						AddTextActivity.class);
				CircleActivity.this.startActivity(it);
				CircleActivity.this.finish();
				return false;
			}
		});
		// A short press opens the camera/album/cancel popup anchored to the add button.
		addCircle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new PopupWindows(CircleActivity.this, addCircle);
			}
		});
		// Mode.BOTH enables pull-down to reload page 1 and pull-up to load the next page.
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// 设置模式
		mPullRefreshListView.setMode(Mode.BOTH);
		// 监听下拉上拉
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// These labels are set on getLoadingLayoutProxy(false, true), which is the bottom
				// loading layout. The pull-down handler and the pull-up handler both set it.
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setPullLabel("下拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setReleaseLabel("释放开始加载");
				// A pull-down reloads page 1 through ShowTask, which replaces mList's rows.
				ShowTask s = new ShowTask();
				// The first argument is the user id, the second the page and the third the page
				// size. These match the userId, page and pageSize form fields that doInBackground
				// posts.
				s.execute(JzjActivity.userid, "1", "10");
				// After a reload, the next pull-up asks for page 2 again, matching the 10 rows
				// page 1 holds.
				page = 2;

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// Same bottom-layout labels as the pull-down branch, with the pull hint text
				// changed.
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setPullLabel("上拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setReleaseLabel("释放开始加载");
				// Loading more collects its rows in mLists. They are added to mList only in
				// ShowCircleTask.onPostExecute.
				// It is cleared before the task starts, so the task's rows are not lost.
				mLists.clear();
				ShowCircleTask s = new ShowCircleTask();
				// The current page value is sent, and page is raised right away. If ShowCircleTask
				// fails, its onPostExecute lowers it again.
				s.execute(JzjActivity.userid, String.valueOf(page), "10");
				page++;

			}
		});
		// Preferences file "isLogin", private to the app. Only "backImageId" is read here, with ""
		// as the default when it is missing.
		sp = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
		// 背景图片id
		backImageId = sp.getString("backImageId", "");
		// The adapter keeps mList and this activity as its Callback, so later changes to mList
		// show after notifyDataSetChanged.
		mWeChatAdapter = new WeChatAdapter(CircleActivity.this, mList,
				CircleActivity.this);
		list = mPullRefreshListView.getRefreshableView();
		// The header must be added before setAdapter, because ListView on older Android rejects
		// addHeaderView once an adapter is set.
		list.addHeaderView(getheadView());
		list.setAdapter(mWeChatAdapter);
		// Shown before initView starts ShowTask. ShowTask.onPostExecute dismisses it whatever the
		// result.
		showLoadingDialog("正在加载...");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the new-reply count and type and hides the badge views in JzjActivity and
		// MainActivity. getheadView already ran in onCreate with the old values, so this screen's
		// header notice stays as it was built.
		MainActivity.commentCount = 0;
		MainActivity.type = "";
		JzjActivity.tuiDian01.setVisibility(View.GONE);
		JzjActivity.tui01.setVisibility(View.GONE);
		MainActivity.tuiDian.setVisibility(View.GONE);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume so the analytics library can measure time on this
		// screen.
		MobclickAgent.onPause(this);
	}

	/**
	 * Loads page 1 with page size 10. ShowTask.onPostExecute replaces mList with the rows it
	 * parsed.
	 */
	public void initView() {
		ShowTask s = new ShowTask();
		s.execute(JzjActivity.userid, "1", "10");
	}

	// 数据加载等待
	 public void showLoadingDialog(String dialogStr) {
		 // Each call makes a new LoadingDialog and keeps it in dialog, so only the last one shown
		 // can be dismissed through dismissLoadingDialog.
		 dialog = new LoadingDialog(this, dialogStr);
		 dialog.show();
	 }

	 public void dismissLoadingDialog() {
		 // Safe to call when no dialog was made or it is already gone. Both ShowTask outcomes call
		 // it.
		 if (dialog != null && dialog.isShowing()) {
			 dialog.dismiss();
		 }

	 }

	/**
	 * Builds the list header from static login data in JzjActivity and MainActivity. It shows a
	 * new-reply notice, the user's display name, the cover and the avatar, and lets a tap on the
	 * cover start the cover-change flow.
	 */
	private View getheadView() {

		View view = LayoutInflater.from(this).inflate(
				R.layout.jzj_circle_head, null);
		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		// The notice is shown only when MainActivity.type is "2_2" or "2_1". Its text carries
		// MainActivity.commentCount, and tapping it opens CircleNewReplayActivity and hides the
		// notice.
		final TextView newReplay = (TextView) view
				.findViewById(R.id.newReplay);
		// 处理新回复
		if ("2_2".equals(MainActivity.type)
				|| "2_1".equals(MainActivity.type)) {
			newReplay.setVisibility(View.VISIBLE);
			newReplay.setText("您有" + MainActivity.commentCount + "条新回复");
			newReplay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(CircleActivity.this,
							CircleNewReplayActivity.class);
					CircleActivity.this.startActivity(it);
					newReplay.setVisibility(View.GONE);
				}
			});
		} else {
			newReplay.setVisibility(View.GONE);
		}
		// The alias is shown when it is not empty. Otherwise the username is shown.
		if ("".equals(JzjActivity.alias)) {
			textView1.setText(JzjActivity.username);
		} else {
			textView1.setText(JzjActivity.alias);

		}
		ImageView headimag = (ImageView) view.findViewById(R.id.profile_image);
		title_bg = (ImageView) view.findViewById(R.id.title_bg);
		
		// Normalised before the checks below, which compare it with "".
		backImageId = NullFomat.nullSafeString2(backImageId);
		// An uploaded cover URL in MainActivity.uploadBackImage takes priority and is loaded
		// through ImageLoader. Only when it is empty does the preset id decide the cover.
		if (!"".equals(NullFomat.nullSafeString2(MainActivity.uploadBackImage))) {
			ImageLoader.getInstance().displayImage(MainActivity.uploadBackImage,title_bg);
		} else if (!"".equals(backImageId)) {
			// The stored id is 1-based. For example, "3" selects ImageChick.imags[2]. A
			// non-numeric id would make parseInt throw.
			int backImage = Integer.parseInt(backImageId);
			title_bg.setImageResource(ImageChick.imags[backImage - 1]);

		}
		ImageLoader.getInstance().displayImage(JzjActivity.headimg, headimag);
		// A tap asks for confirmation first. Only the positive button, through listener, starts
		// BgImageMainActivity.
		title_bg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(CircleActivity.this)
						.setMessage("更换相册封面")
						.setPositiveButton("确定", listener)
						.setNegativeButton("取消", null).show();
			}
		});

		return view;
	}

	/**
	 * Positive-button handler for the cover dialog. It opens BgImageMainActivity without finishing
	 * this screen.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Intent it = new Intent(CircleActivity.this,
					BgImageMainActivity.class);
			startActivity(it);

		}
	};

	/**
	 * Opens PersonalActivity for the current user. The same user id goes in both "userId" and
	 * "targetUserId", and the name is the alias when set, otherwise the username.
	 */
	public void openPersonal(View view) {
		Intent intent = new Intent(CircleActivity.this, PersonalActivity.class);
		intent.putExtra("userId", JzjActivity.userid);
		if (!"".equals(JzjActivity.alias)) {
			intent.putExtra("username", JzjActivity.alias);
		} else {
			intent.putExtra("username", JzjActivity.username);
		}
		intent.putExtra("headimag", JzjActivity.headimg);
		// Passes this class's static backImageId, which getheadView has already normalised.
		intent.putExtra("backImageId", backImageId);
		intent.putExtra("targetUserId", JzjActivity.userid);
		CircleActivity.this.startActivity(intent);
	}

	public void back(View view) {
		this.finish();
	}

	public void subComment(View view) {

	}

	private static final int TAKE_PICTURE = 0;
	private String path = "";

	/**
	 * Starts the camera with an output file under external storage. The file path is kept in path
	 * so onActivityResult can add it to Bimp.drr once the capture returns.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/obnemex/");
		if (!file.exists()) {
			file.mkdirs();
		}
		// The current time in milliseconds names the file, so each capture gets a new .jpg in the
		// obnemex folder on external storage. The folder is created first if it is missing.
		File f = new File(file, String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		// Saved in a field because the camera reply does not return the path. onActivityResult
		// reads it under TAKE_PICTURE.
		path = f.getPath();
		Uri u = Uri.fromFile(f);
		// An extra key passed to the camera app along with EXTRA_OUTPUT. EXTRA_OUTPUT makes the
		// camera write the full image to the file u points at.
		openCameraIntent.putExtra("orientation", 0);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * Handles two request codes. TAKE_PICTURE continues to the publish screen, and request code 1
	 * adds a returned comment to a row in memory without any server call here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// The captured path is kept only on RESULT_OK and when drr holds fewer than 9
			// entries. PublishedActivity opens whether or not the capture succeeded, and this
			// screen is finished.
			if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
				Bimp.drr.add(path);
			}
			Intent it = new Intent(CircleActivity.this,
					PublishedActivity.class);
			startActivity(it);
			this.finish();
			break;
		case 1:
			// Request code 1 reads the comment text, the target row's position in mList (0 when
			// missing), the parent comment id and the replied-to name from the returned Intent.
			String comment = data.getStringExtra("comment");
			int position = data.getIntExtra("position", 0);
			String parentCommentId = data.getStringExtra("parentCommentId");
			String eachName = data.getStringExtra("eachName");
			// An empty comment adds nothing and leaves the list unchanged.
			if (!"".equals(comment)) {
				map = new HashMap<String, String>();
				// A parent id of "0" marks a top-level comment, shown as "name:text". Any other id
				// is a reply, shown as "name回复eachName:text". The name is the alias, else the
				// username; if both are empty, no "user" entry is put.
				if ("0".equals(parentCommentId)) {
					if (!"".equals(JzjActivity.alias)) {
						map.put("user", JzjActivity.alias + ":" + comment);
					} else if (!"".equals(JzjActivity.username)) {
						map.put("user", JzjActivity.username + ":"
								+ comment);
					}
					map.put("combackImageId", JzjActivity.backImageId);
					map.put("headimag", JzjActivity.headimg);
					if ("".equals(JzjActivity.alias)) {
						map.put("username", JzjActivity.username);
					} else {
						map.put("username", JzjActivity.alias);
					}
					map.put("content", comment);
					map.put("userId", JzjActivity.userid);

				} else {
					// The keys match the top-level case so the adapter can read both kinds of
					// entry the same way. Only the "user" line text differs.
					if (!"".equals(JzjActivity.alias)) {
						map.put("user", JzjActivity.alias + "回复" + eachName
								+ ":" + comment);
					} else if (!"".equals(JzjActivity.username)) {
						map.put("user", JzjActivity.username + "回复"
								+ eachName + ":" + comment);
					}
					map.put("combackImageId", JzjActivity.backImageId);
					map.put("headimag", JzjActivity.headimg);
					if ("".equals(JzjActivity.alias)) {
						map.put("username", JzjActivity.username);
					} else {
						map.put("username", JzjActivity.alias);
					}
					map.put("content", comment);
					map.put("userId", JzjActivity.userid);
				}
				// The map is added to the row at position and the list is redrawn. The new entry
				// has no "commentId" or "parentCommentId", unlike the entries parsed from the
				// server.
				UserInfo u = mList.get(position);
				u.getComment().add(map);
				mWeChatAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * 点赞或取消赞
	 */
	@Override
	public void click(View v, int position) {
		// Toggles the current user's like on the row at position. It edits the row's liker ids and
		// name text first, redraws, and sends the matching request in the background. Neither
		// task's reply changes the row.
		UserInfo u = mList.get(position);
		String infoId = u.getInfoId();
		// Whether the user has already liked the row is decided by the id list getZanUser, not by
		// the name text.
		if (u.getZanUser().contains(JzjActivity.userid)) {
			// 去掉赞
			u.getZanUser().remove(JzjActivity.userid);

			// Removes the user's display name from the comma-joined names. For example, with
			// "A,B,C", removing B matches ",B" and gives "A,C", and removing A matches "A," and
			// gives "B,C". When the name is the only one, the second replace in the startsWith
			// branch clears it.
			String names = u.getZanList();
			if (!"".equals(JzjActivity.alias)) {
				if (names.startsWith(JzjActivity.alias)) {
					names = names.replace(JzjActivity.alias + ",", "");
					names = names.replace(JzjActivity.alias, "");
				} else {
					names = names.replace("," + JzjActivity.alias, "");
				}
			} else {
				if (names.startsWith(JzjActivity.username)) {
					names = names.replace(JzjActivity.username + ",", "");
					names = names.replace(JzjActivity.username, "");
				} else {
					names = names.replace("," + JzjActivity.username, "");
				}

			}
			u.setZanList(names);
			// Arguments are infoId then userid, the order QuZanTask.doInBackground reads them in.
			QuZanTask qzt = new QuZanTask();
			qzt.execute(infoId, JzjActivity.userid);
		} else {
			// 赞
			u.getZanUser().add(JzjActivity.userid);
			// Adds the display name, the alias when set and otherwise the username. For example,
			// "" becomes "A", and "A" becomes "A,B".
			String names = u.getZanList();
			if (!"".equals(JzjActivity.alias)) {
				if (names.equals("")) {
					names = JzjActivity.alias;
				} else {
					names = names.concat("," + JzjActivity.alias);
				}
			} else {
				if (names.equals("")) {
					names = JzjActivity.username;
				} else {
					names = names.concat("," + JzjActivity.username);
				}
			}
			u.setZanList(names);
			// Sent after the local change. The row already shows the like whatever the server
			// answers.
			ZanTask t = new ZanTask();
			t.execute(infoId, JzjActivity.userid);
		}
		// Runs for both branches, so the tapped row redraws at once.
		mWeChatAdapter.notifyDataSetChanged();

	}

	// 显示最新发布信息
	class ShowTask extends AsyncTask<String, Integer, String> {
		/**
		 * Rows parsed on the background thread. They replace mList only in onPostExecute, so the
		 * adapter's list is never changed off the UI thread.
		 */
		List<UserInfo> rows = new ArrayList<UserInfo>();
		Bundle bd = new Bundle();
		int count = 0;
		String username = null;
		String zanalias = null;
		String zanRename = null;
		String backImageId = null;
		String combackImageId = null;
		String comuserName = null;
		String headImg = null;
		String zanuserId = "";
		String typeId = "";
		String productImage = "";
		String productName = "";
		String shareDesc = "";
		String shareUrl = "";
		String parentCommentId = "";
		String commentId = "";
		String targetUserId = "";
		String targetUserName = "";
		String targetAlias = "";
		String targetReName = "";

		/**
		 * Posts userId, page and pageSize as a UTF-8 form. It parses data.userHeadResult and every
		 * entry of data.infos into a UserInfo with its type-specific fields, comments and likers,
		 * and returns "success" only when the status is 200 and infos is not empty.
		 */
		@Override
		protected String doInBackground(String... params) {
			String userid = params[0];// userid
			String page = params[1];// page
			String pageSize = params[2];// pageSize
			HttpClient client = new DefaultHttpClient();
			// The same endpoint serves both the first page here and later pages in ShowCircleTask.
			// Only the page value differs.
			HttpPost post = new HttpPost(RequestPath.showCirclePathnew);
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			BasicNameValuePair user = new BasicNameValuePair("userId", userid);
			BasicNameValuePair pages = new BasicNameValuePair("page", page);
			BasicNameValuePair pagesize = new BasicNameValuePair("pageSize",
					pageSize);
			paramList.add(user);
			paramList.add(pages);
			paramList.add(pagesize);
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						paramList, HTTP.UTF_8);
				post.setEntity(entity);
				HttpResponse hp = client.execute(post);
				// Any status other than 200 skips parsing and ends at "faile".
				if (hp.getStatusLine().getStatusCode() == 200) {
					res = EntityUtils.toString(hp.getEntity(), HTTP.UTF_8);
					JSONTokener parser = new JSONTokener(res);
					JSONObject jobj = (JSONObject) parser.nextValue();
					// The reply must be a JSON object with a "data" object holding
					// "userHeadResult" and "infos".
					resStr = jobj.getJSONObject("data");
					JSONObject userJson = resStr
							.getJSONObject("userHeadResult");
					muser = userJson.getString("userName");
					mheadImage = userJson.getString("headImg");
					malias = userJson.getString("alias");
					mrename = userJson.getString("reName");
					mbackImage = userJson.getString("backImageId");
					// Each element of infos is turned back into text and tokenised again to get a
					// JSONObject for that entry.
					JSONArray infoArr = resStr.getJSONArray("infos");
					if (infoArr.length() > 0) {
						for (int i = 0; i < infoArr.length(); i++) {
							// A new object per entry, so each row added to rows is a separate
							// UserInfo.
							mUserInfo = new UserInfo();
							parser = new JSONTokener(infoArr.get(i).toString());
							jobj = (JSONObject) parser.nextValue();
							userId = jobj.getString("userId");
							mUserInfo.setUserId(userId);
							headImg = jobj.getString("headImg");
							mUserInfo.setHeadImage(headImg);
							rename = jobj.getString("reName");
							rename = NullFomat.nullSafeString2(rename);
							userName = jobj.getString("userName");
							userName = NullFomat.nullSafeString2(userName);
							alias = jobj.getString("alias");
							alias = NullFomat.nullSafeString2(alias);
							// The display name comes from reName first, then alias, then userName.
							// If all three are empty, no name is set on the row.
							if (!"".equals(rename)) {
								mUserInfo.setUserName(rename);
							} else if (!"".equals(alias)) {
								mUserInfo.setUserName(alias);
							} else if (!"".equals(userName)) {
								mUserInfo.setUserName(userName);
							}
							infoContent = jobj.getString("infoContent");
							mUserInfo.setContent(infoContent);
							// Content longer than 110 characters is flagged "true" in the row's
							// longContent map, keyed by the content text itself. Shorter content
							// is flagged "false".
							if (infoContent.length() > 110) {
								mUserInfo.getLongContent().put(infoContent,
										"true");
							} else {
								mUserInfo.getLongContent().put(infoContent,
										"false");
							}
							addTime = jobj.getString("addTime");
							// addTime must be epoch milliseconds as a decimal string, or
							// Long.parseLong throws.
							long nowTime = new Date().getTime();
							// 发布时间和当前时间相减
							long addedAt = Long.parseLong(addTime);
							long elapsed = nowTime - addedAt;
							// Buckets the age with int constants. The largest, 7*24*3600000 =
							// 604,800,000, fits in an int. For example, 190,800,000 ms is over one
							// day and under seven, and 190,800,000 / 86,400,000 = 2 gives "2天前".
							// 150,000 ms gives 150,000 / 60,000 = 2, so "2分钟前". An age exactly
							// equal to a boundary matches no branch, so no time is set.
							if (elapsed > (7 * 24 * 3600000)) {
								mUserInfo.setTime("7天前");
							} else if ((elapsed > (3600000 * 24))
									&& (elapsed < (7 * 24 * 3600000))) {
								mUserInfo.setTime(String
										.valueOf(elapsed / (3600000 * 24))
										+ "天前");
							} else if ((elapsed > 3600000)
									&& (elapsed < (3600000 * 24))) {
								mUserInfo.setTime(String.valueOf(elapsed
										/ (3600000))
										+ "小时前");
							} else if ((elapsed > 60000)
									&& (elapsed < 3600000)) {
								mUserInfo.setTime(String.valueOf(elapsed
										/ (60000))
										+ "分钟前");
							} else if (elapsed < 60000) {
								mUserInfo.setTime("刚刚");
							}

							// Kept on the row because click sends it to ZanTask and QuZanTask.
							infoId = jobj.getString("infoId");
							mUserInfo.setInfoId(infoId);
							backImageId = jobj.getString("backImageId");
							mUserInfo.setBackImageId(backImageId);
							typeId = jobj.getString("typeId");
							mUserInfo.setTypeId(typeId);
							// typeId selects which extra fields are read. Values other than "0",
							// "1", "2", "4" and "5" add none beyond the common fields.
							if ("1".equals(NullFomat.nullSafeString2(typeId))) {
								files = jobj.getJSONArray("files");
								// For "1", the first element of files becomes the product image,
								// so files must not be empty here. shareDesc and shareUrl are
								// copied as given.
								mUserInfo.setProductImage(files.get(0)
										.toString());
								shareDesc = jobj.getString("shareDesc");
								mUserInfo.setShareDesc(shareDesc);
								shareUrl = jobj.getString("shareUrl");
								mUserInfo.setShareUrl(shareUrl);
							} else if ("2".equals(NullFomat
									.nullSafeString2(typeId))) {
								// For "2", productImage, shareDesc, shareUrl and barCode are
								// copied.
								productImage = jobj.getString("productImage");
								mUserInfo.setProductImage(productImage);
								shareDesc = jobj.getString("shareDesc");
								mUserInfo.setShareDesc(shareDesc);
								shareUrl = jobj.getString("shareUrl");
								mUserInfo.setShareUrl(shareUrl);
								barCode = jobj.getString("barCode");
								mUserInfo.setBarCode(barCode);
							} else if ("4".equals(NullFomat
									.nullSafeString2(typeId))) {
								// For "4", productImage, productName and barCode are copied, and
								// shareDesc falls back to infoContent when it is empty.
								productImage = jobj.getString("productImage");
								mUserInfo.setProductImage(productImage);
								productName = jobj.getString("productName");
								mUserInfo.setProductName(productName);
								shareDesc = jobj.getString("shareDesc");
								if (!"".equals(NullFomat
										.nullSafeString2(shareDesc))) {
									mUserInfo.setShareDesc(shareDesc);
								} else {
									mUserInfo.setShareDesc(infoContent);
								}
								barCode = jobj.getString("barCode");
								mUserInfo.setBarCode(barCode);
							} else if ("0".equals(NullFomat
									.nullSafeString2(typeId))) {
								// For "0", every element of files becomes one UserImgs in the
								// row's image list, in order.
								files = jobj.getJSONArray("files");
								// 取出json里面的路径
								for (int j = 0; j < files.length(); j++) {
									UserImgs url = new UserImgs();
									url.setUrls(files.get(j).toString());
									mUserInfo.getUi().add(url);
								}

							} else if ("5".equals(NullFomat
									.nullSafeString2(typeId))) {
								// For "5", the reply's "sharedId" is stored as the row's
								// pubInfoId, along with productImage, shareDesc and shareUrl.
								productImage = jobj.getString("productImage");
								mUserInfo.setProductImage(productImage);
								shareDesc = jobj.getString("shareDesc");
								mUserInfo.setShareDesc(shareDesc);
								shareUrl = jobj.getString("shareUrl");
								mUserInfo.setShareUrl(shareUrl);
								pubInfoId = jobj.getString("sharedId");
								mUserInfo.setPubInfoId(pubInfoId);

							}
							// Every entry must carry a commentList array, even an empty one,
							// because getJSONArray is called without a check.
							commentList = jobj.getJSONArray("commentList");
							// 评论
							if (commentList.length() > 0) {
								for (int j = 0; j < commentList.length(); j++) {

									parser = new JSONTokener(commentList
											.get(j).toString());
									JSONObject item = (JSONObject) parser.nextValue();
									// headImg, comuserName, combackImageId and targetUserId are
									// read into fields but not put in the map. Only the values
									// used below reach the row.
									commentId = item.getString("commentId");
									username = item.getString("userName");
									username = NullFomat
											.nullSafeString2(username);
									zanRename = item.getString("reName");
									zanRename = NullFomat
											.nullSafeString2(zanRename);
									zanalias = item.getString("alias");
									zanalias = NullFomat
											.nullSafeString2(zanalias);
									headImg = item.getString("headImg");
									comuserName = item.getString("userName");
									combackImageId = item
											.getString("backImageId");
									parentCommentId = item
											.getString("parentCommentId");
									targetUserId = item.getString("targetUserId");
									targetUserName = item.getString("targetUserName");
									targetAlias = item.getString("targetAlias");
									targetReName = item.getString("targetReName");
									String comments = item.getString("content");
									String commentUserId = item.getString("userId");
									// Each comment becomes a map with parentCommentId, commentId,
									// eachName, user, content and userId. The adapter and the
									// request-code-1 handler build the same shape.
									map = new HashMap<String, String>();
									map.put("parentCommentId", parentCommentId);
									map.put("commentId", commentId);
									// eachName is the commenter's name by the same order as row
									// names: reName, then alias, then userName.
									if (!"".equals(zanRename)) {
										map.put("eachName", zanRename);
									} else if (!"".equals(zanalias)) {
										map.put("eachName", zanalias);
									} else if (!"".equals(username)) {
										map.put("eachName", username);
									}
									// For a top-level comment with commenter alias "A" and text
									// "hi", user becomes "A:hi".
									if ("0".equals(parentCommentId)) {
										if (!"".equals(zanRename)) {
											map.put("user", zanRename + ":"
													+ comments);
										} else if (!"".equals(zanalias)) {
											map.put("user", zanalias + ":"
													+ comments);
										} else if (!"".equals(username)) {
											map.put("user", username + ":"
													+ comments);
										}
										map.put("content", comments);
										map.put("userId", commentUserId);
										mUserInfo.getComment().add(map);
									} else {
										// For a reply, the target's name is taken from
										// targetReName, then targetAlias, then targetUserName. For
										// example, commenter "A" replying to "B" with "ok" gives
										// "A回复B:ok". If all three target names are empty, no
										// "user" entry is put, though the map is still added.
										if (!"".equals(NullFomat
												.nullSafeString2(targetReName))) {
											if (!"".equals(zanRename)) {
												map.put("user", zanRename
														+ "回复"+targetReName+":"
														+ comments);
											} else if (!"".equals(zanalias)) {
												map.put("user", zanalias
														+ "回复"+targetReName+":"
														+ comments);
											} else if (!"".equals(username)) {
												map.put("user", username
														+ "回复"+targetReName+":"
														+ comments);
											}
										} else if (!"".equals(NullFomat
												.nullSafeString2(targetAlias))) {
											if (!"".equals(zanRename)) {
												map.put("user", zanRename
														+ "回复"+targetAlias+":"
														+ comments);
											} else if (!"".equals(zanalias)) {
												map.put("user", zanalias
														+ "回复"+targetAlias+":"
														+ comments);
											} else if (!"".equals(username)) {
												map.put("user", username
														+ "回复"+targetAlias+":"
														+ comments);
											}
										} else if (!"".equals(NullFomat
												.nullSafeString2(targetUserName))) {
											if (!"".equals(zanRename)) {
												map.put("user", zanRename
														+ "回复"+targetUserName+":"
														+ comments);
											} else if (!"".equals(zanalias)) {
												map.put("user", zanalias
														+ "回复"+targetUserName+":"
														+ comments);
											} else if (!"".equals(username)) {
												map.put("user", username
														+ "回复"+targetUserName+":"
														+ comments);
											}
										}
										map.put("content", comments);
										map.put("userId", commentUserId);
										mUserInfo.getComment().add(map);
									}
								}

							}
							// 点赞
							zanList = jobj.getJSONArray("zanList");
							if (zanList.length() > 0) {
								for (int j = 0; j < zanList.length(); j++) {

									parser = new JSONTokener(zanList.get(j)
											.toString());
									JSONObject item = (JSONObject) parser.nextValue();
									zanuserId = item.getString("userId");
									username = item.getString("userName");
									username = NullFomat
											.nullSafeString2(username);
									zanRename = item.getString("reName");
									zanRename = NullFomat
											.nullSafeString2(zanRename);
									zanalias = item.getString("alias");
									zanalias = NullFomat
											.nullSafeString2(zanalias);
									// The liker's name is picked in the same order as elsewhere. A
									// liker with no name adds nothing to the text but still adds
									// an id below.
									if (!"".equals(zanRename)) {
										zanStr += zanRename + ",";
									} else if (!"".equals(zanalias)) {
										zanStr += zanalias + ",";
									} else if (!"".equals(username)) {
										zanStr += username + ",";
									}
									// The ids here are what click checks to decide between liking
									// and unliking.
									mUserInfo.getZanUser().add(zanuserId);

								}
								// Each name is appended with a trailing comma, and the last
								// character is cut off here. For example "a,b," becomes "a,b". The
								// cut only runs when zanList had entries and a name was added.
								if (zanStr.length() > 0) {
									zanStr = zanStr.substring(0,
											zanStr.length() - 1);
								}

							}
							// Stored even when empty, so a row with no likers has "" as its name
							// text, which click's add branch tests with equals("").
							mUserInfo.setZanList(zanStr);
							zanStr = "";
							rows.add(mUserInfo);

						}
						// Reached only when infos had at least one entry. An empty infos array
						// falls through to "faile".
						return "success";
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Also reached after a caught network or encoding error, whose stack trace is printed.
			return "faile";

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Replaces all rows with the fresh page 1, so a pull-down drops any pages that were
			// loaded before it.
			if ("success".equals(result)) {
				// the rows go into the adapter's list here, on the UI thread
				mList.clear();
				mList.addAll(rows);
				mWeChatAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				dismissLoadingDialog();
			} else {
				// a failed or empty reload ends the pull-down's spinner too
				mPullRefreshListView.onRefreshComplete();
				dismissLoadingDialog();
			}

		}
	}

	// 加载更多发布信息
	class ShowCircleTask extends AsyncTask<String, Integer, String> {
		Bundle bd = new Bundle();
		int count = 0;
		String username = null;
		String zanalias = null;
		String zanRename = null;
		String backImageId = null;
		String combackImageId = null;
		String comuserName = null;
		String zanuserId;
		String typeId = "";
		String productImage = "";
		String productName = "";
		String shareDesc = "";
		String shareUrl = "";
		String commentId = "";
		String parentCommentId = "";
		String targetUserId = "";
		String targetUserName = "";
		String targetAlias = "";
		String targetReName = "";

		/**
		 * Posts the same form to the same endpoint as ShowTask and parses entries the same way,
		 * but adds each row to mLists instead of a task-local list.
		 */
		@Override
		protected String doInBackground(String... params) {
			String userid = params[0];// userid
			String page = params[1];// page
			String pageSize = params[2];// pageSize
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(RequestPath.showCirclePathnew);
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			BasicNameValuePair user = new BasicNameValuePair("userId", userid);
			BasicNameValuePair pages = new BasicNameValuePair("page", page);
			BasicNameValuePair pagesize = new BasicNameValuePair("pageSize",
					pageSize);
			paramList.add(user);
			paramList.add(pages);
			paramList.add(pagesize);
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						paramList, HTTP.UTF_8);
				post.setEntity(entity);
				HttpResponse hp = client.execute(post);
				if (hp.getStatusLine().getStatusCode() == 200) {
					res = EntityUtils.toString(hp.getEntity(), HTTP.UTF_8);
					JSONTokener parser = new JSONTokener(res);
					JSONObject jobj = (JSONObject) parser.nextValue();
					resStr = jobj.getJSONObject("data");
					JSONObject userJson = resStr
							.getJSONObject("userHeadResult");
					muser = userJson.getString("userName");
					mheadImage = userJson.getString("headImg");
					malias = userJson.getString("alias");
					mrename = userJson.getString("reName");
					mbackImage = userJson.getString("backImageId");
					JSONArray infoArr = resStr.getJSONArray("infos");
					if (infoArr.length() > 0) {
						for (int i = 0; i < infoArr.length(); i++) {
							// From here down, each entry gets the same fields, type-specific
							// values, comments and liker names as in ShowTask.doInBackground.
							mUserInfo = new UserInfo();
							parser = new JSONTokener(infoArr.get(i).toString());
							jobj = (JSONObject) parser.nextValue();
							userId = jobj.getString("userId");
							mUserInfo.setUserId(userId);
							headImg = jobj.getString("headImg");
							mUserInfo.setHeadImage(headImg);
							rename = jobj.getString("reName");
							rename = NullFomat.nullSafeString2(rename);
							userName = jobj.getString("userName");
							userName = NullFomat.nullSafeString2(userName);
							alias = jobj.getString("alias");
							alias = NullFomat.nullSafeString2(alias);
							if (!"".equals(rename)) {
								mUserInfo.setUserName(rename);
							} else if (!"".equals(alias)) {
								mUserInfo.setUserName(alias);
							} else if (!"".equals(userName)) {
								mUserInfo.setUserName(userName);
							}
							infoContent = jobj.getString("infoContent");
							mUserInfo.setContent(infoContent);
							if (infoContent.length() > 110) {
								mUserInfo.getLongContent().put(infoContent,
										"true");
							} else {
								mUserInfo.getLongContent().put(infoContent,
										"false");
							}
							addTime = jobj.getString("addTime");
							long nowTime = new Date().getTime();
							// 发布时间和当前时间相减
							long addedAt = Long.parseLong(addTime);
							long elapsed = nowTime - addedAt;
							// Same age buckets as ShowTask, in ms. For example, 7,200,000 ms is
							// over one hour and under a day, so 7,200,000 / 3,600,000 = 2 gives
							// "2小时前".
							if (elapsed > (7 * 24 * 3600000)) {
								mUserInfo.setTime("7天前");
							} else if ((elapsed > (3600000 * 24))
									&& (elapsed < (7 * 24 * 3600000))) {
								mUserInfo.setTime(String
										.valueOf(elapsed / (3600000 * 24))
										+ "天前");
							} else if ((elapsed > 3600000)
									&& (elapsed < (3600000 * 24))) {
								mUserInfo.setTime(String.valueOf(elapsed
										/ (3600000))
										+ "小时前");
							} else if ((elapsed > 60000)
									&& (elapsed < 3600000)) {
								mUserInfo.setTime(String.valueOf(elapsed
										/ (60000))
										+ "分钟前");
							} else if (elapsed < 60000) {
								mUserInfo.setTime("刚刚");
							}
							infoId = jobj.getString("infoId");
							mUserInfo.setInfoId(infoId);
							backImageId = jobj.getString("backImageId");
							mUserInfo.setBackImageId(backImageId);
							typeId = jobj.getString("typeId");
							mUserInfo.setTypeId(typeId);
							if ("1".equals(NullFomat.nullSafeString2(typeId))) {
								files = jobj.getJSONArray("files");
								mUserInfo.setProductImage(files.get(0)
										.toString());
								shareDesc = jobj.getString("shareDesc");
								mUserInfo.setShareDesc(shareDesc);
								shareUrl = jobj.getString("shareUrl");
								mUserInfo.setShareUrl(shareUrl);
							} else if ("2".equals(NullFomat
									.nullSafeString2(typeId))) {
								productImage = jobj.getString("productImage");
								mUserInfo.setProductImage(productImage);
								shareDesc = jobj.getString("shareDesc");
								mUserInfo.setShareDesc(shareDesc);
								shareUrl = jobj.getString("shareUrl");
								mUserInfo.setShareUrl(shareUrl);
								barCode = jobj.getString("barCode");
								mUserInfo.setBarCode(barCode);
							} else if ("4".equals(NullFomat
									.nullSafeString2(typeId))) {
								productImage = jobj.getString("productImage");
								mUserInfo.setProductImage(productImage);
								productName = jobj.getString("productName");
								mUserInfo.setProductName(productName);
								shareDesc = jobj.getString("shareDesc");
								if (!"".equals(NullFomat
										.nullSafeString2(shareDesc))) {
									mUserInfo.setShareDesc(shareDesc);
								} else {
									mUserInfo.setShareDesc(infoContent);
								}
								barCode = jobj.getString("barCode");
								mUserInfo.setBarCode(barCode);
							} else if ("0".equals(NullFomat
									.nullSafeString2(typeId))) {
								files = jobj.getJSONArray("files");
								// 取出json里面的路径
								for (int j = 0; j < files.length(); j++) {
									UserImgs url = new UserImgs();
									url.setUrls(files.get(j).toString());
									mUserInfo.getUi().add(url);
								}
							} else if ("5".equals(NullFomat
									.nullSafeString2(typeId))) {
								productImage = jobj.getString("productImage");
								mUserInfo.setProductImage(productImage);
								shareDesc = jobj.getString("shareDesc");
								mUserInfo.setShareDesc(shareDesc);
								shareUrl = jobj.getString("shareUrl");
								mUserInfo.setShareUrl(shareUrl);
								pubInfoId = jobj.getString("sharedId");
								mUserInfo.setPubInfoId(pubInfoId);
							}
							commentList = jobj.getJSONArray("commentList");
							// 评论
							if (commentList.length() > 0) {
								for (int j = 0; j < commentList.length(); j++) {

									parser = new JSONTokener(commentList
											.get(j).toString());
									JSONObject item = (JSONObject) parser.nextValue();
									commentId = item.getString("commentId");
									username = item.getString("userName");
									username = NullFomat
											.nullSafeString2(username);
									zanRename = item.getString("reName");
									zanRename = NullFomat
											.nullSafeString2(zanRename);
									zanalias = item.getString("alias");
									zanalias = NullFomat
											.nullSafeString2(zanalias);
									headImg = item.getString("headImg");
									comuserName = item.getString("userName");
									combackImageId = item
											.getString("backImageId");
									parentCommentId = item
											.getString("parentCommentId");
									targetUserId = item.getString("targetUserId");
									targetUserName = item.getString("targetUserName");
									targetAlias = item.getString("targetAlias");
									targetReName = item.getString("targetReName");
									String comments = item.getString("content");
									String commentUserId = item.getString("userId");
									map = new HashMap<String, String>();
									map.put("parentCommentId", parentCommentId);
									map.put("commentId", commentId);
									if (!"".equals(zanRename)) {
										map.put("eachName", zanRename);
									} else if (!"".equals(zanalias)) {
										map.put("eachName", zanalias);
									} else if (!"".equals(username)) {
										map.put("eachName", username);
									}
									if ("0".equals(parentCommentId)) {
										if (!"".equals(zanRename)) {
											map.put("user", zanRename + ":"
													+ comments);
										} else if (!"".equals(zanalias)) {
											map.put("user", zanalias + ":"
													+ comments);
										} else if (!"".equals(username)) {
											map.put("user", username + ":"
													+ comments);
										}
										map.put("content", comments);
										map.put("userId", commentUserId);
										mUserInfo.getComment().add(map);
									} else {
										if (!"".equals(NullFomat
												.nullSafeString2(targetReName))) {
											if (!"".equals(zanRename)) {
												map.put("user", zanRename
														+ "回复"+targetReName+":"
														+ comments);
											} else if (!"".equals(zanalias)) {
												map.put("user", zanalias
														+ "回复"+targetReName+":"
														+ comments);
											} else if (!"".equals(username)) {
												map.put("user", username
														+ "回复"+targetReName+":"
														+ comments);
											}
										} else if (!"".equals(NullFomat
												.nullSafeString2(targetAlias))) {
											if (!"".equals(zanRename)) {
												map.put("user", zanRename
														+ "回复"+targetAlias+":"
														+ comments);
											} else if (!"".equals(zanalias)) {
												map.put("user", zanalias
														+ "回复"+targetAlias+":"
														+ comments);
											} else if (!"".equals(username)) {
												map.put("user", username
														+ "回复"+targetAlias+":"
														+ comments);
											}
										} else if (!"".equals(NullFomat
												.nullSafeString2(targetUserName))) {
											if (!"".equals(zanRename)) {
												map.put("user", zanRename
														+ "回复"+targetUserName+":"
														+ comments);
											} else if (!"".equals(zanalias)) {
												map.put("user", zanalias
														+ "回复"+targetUserName+":"
														+ comments);
											} else if (!"".equals(username)) {
												map.put("user", username
														+ "回复"+targetUserName+":"
														+ comments);
											}
										}
										map.put("content", comments);
										map.put("userId", commentUserId);
										mUserInfo.getComment().add(map);
									}
								}

							}

							// 点赞
							zanList = jobj.getJSONArray("zanList");
							if (zanList.length() > 0) {
								for (int j = 0; j < zanList.length(); j++) {

									parser = new JSONTokener(zanList.get(j)
											.toString());
									JSONObject item = (JSONObject) parser.nextValue();
									zanuserId = item.getString("userId");
									username = item.getString("userName");
									username = NullFomat
											.nullSafeString2(username);
									zanRename = item.getString("reName");
									zanRename = NullFomat
											.nullSafeString2(zanRename);
									zanalias = item.getString("alias");
									zanalias = NullFomat
											.nullSafeString2(zanalias);
									if (!"".equals(zanRename)) {
										zanStr += zanRename + ",";
									} else if (!"".equals(zanalias)) {
										zanStr += zanalias + ",";
									} else if (!"".equals(username)) {
										zanStr += username + ",";
									}
									mUserInfo.getZanUser().add(zanuserId);

								}
								// likers without any name add none
								if (zanStr.length() > 0) {
									zanStr = zanStr.substring(0,
											zanStr.length() - 1);
								}

							}
							mUserInfo.setZanList(zanStr);
							zanStr = "";
							// Added on the background thread. onPostExecute later adds the whole
							// list to mList in one call.
							mLists.add(mUserInfo);

						}
						return "success";
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				// Appends after the existing rows, so page order is kept as long as pull-ups
				// finish in the order they started.
				mList.addAll(mLists);
				mWeChatAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			} else {
				// Any result except "success" shows the no-more-content toast. This covers an
				// empty infos array as well as a network or status failure.
				// The page was not added, so the next pull-up asks for it again.
				page--;
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(CircleActivity.this, "没有更多内容了",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 赞
	 */
	class ZanTask extends AsyncTask<String, Integer, String> {
		/**
		 * Hides the activity's static resStr inside this task and holds the reply's "data" text.
		 */
		String resStr = null;
		Bundle bd = new Bundle();
		int count = 0;
		String message = null;

		@Override
		protected String doInBackground(String... params) {
			// infoId first, then the user id, matching the order click passes them.
			String infoId = params[0];
			String userid = params[1];
			HttpClient httpClient = new DefaultHttpClient();
			// Posts userId and infoId as a UTF-8 form.
			HttpPost post = new HttpPost(RequestPath.zanPath);
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			BasicNameValuePair user = new BasicNameValuePair("userId", userid);
			BasicNameValuePair info = new BasicNameValuePair("infoId", infoId);
			paramList.add(user);
			paramList.add(info);
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						paramList, HTTP.UTF_8);
				post.setEntity(entity);
				HttpResponse response = httpClient.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					String res = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
					JSONTokener comments = new JSONTokener(res);
					JSONObject jobj = (JSONObject) comments.nextValue();
					resStr = jobj.getString("data");
					message = jobj.getString("message");
					// The reply's data must be an integer string. A value above 0 counts as
					// success, and a parse failure is caught by the RuntimeException handler
					// below.
					count = Integer.parseInt(resStr);
					if (count > 0) {
						return "success";
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				// a reply that is not the expected JSON (a key missing, data not a number) is a failure
				e.printStackTrace();
			}
			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
			}

		}
	}

	/**
	 * 取消赞
	 */
	class QuZanTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		Bundle bd = new Bundle();
		int count = 0;
		String message = null;

		@Override
		protected String doInBackground(String... params) {
			String infoId = params[0];
			String userid = params[1];
			HttpClient httpClient = new DefaultHttpClient();
			// Same form as ZanTask, posted to the unlike endpoint.
			HttpPost post = new HttpPost(RequestPath.qzanPath);
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			BasicNameValuePair user = new BasicNameValuePair("userId", userid);
			BasicNameValuePair info = new BasicNameValuePair("infoId", infoId);
			paramList.add(user);
			paramList.add(info);
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						paramList, HTTP.UTF_8);
				post.setEntity(entity);
				HttpResponse response = httpClient.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					String res = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
					JSONTokener comments = new JSONTokener(res);
					JSONObject jobj = (JSONObject) comments.nextValue();
					resStr = jobj.getString("data");
					// Normalised so the check below can skip parsing when data is empty.
					resStr = NullFomat.nullSafeString2(resStr);
					message = jobj.getString("message");
					// An empty data field gives "faile" without calling parseInt. Otherwise a
					// value above 0 is success.
					if (!"".equals(resStr)) {
						count = Integer.parseInt(resStr);
						if (count > 0) {
							return "success";
						}

					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				// a reply that is not the expected JSON (a key missing, data not a number) is a failure
				e.printStackTrace();
			}

			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
			}

		}
	}

	/***
	 * 弹窗
	 */
	public class PopupWindows extends PopupWindow {

		/**
		 * Inflates the picker layout, starts its fade and slide-in animations, and shows it right
		 * away at the bottom of parent. Creating the object is enough to display it, which is why
		 * the click handler in onCreate only calls new.
		 */
		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.jzj_circle_popupwindow,
					null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			// Full width and height, so the popup's view covers the whole window.
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// A background drawable together with setOutsideTouchable lets a touch outside the
			// content dismiss the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// Shown at the bottom of the window that parent belongs to, with no offset.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button cameraBtn = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button albumBtn = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button cancelBtn = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			// The camera button starts the capture through photo() and then closes the popup.
			// TAKE_PICTURE in onActivityResult continues to PublishedActivity.
			cameraBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			// The album button opens TestPicActivity and finishes this screen before closing the
			// popup.
			albumBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(CircleActivity.this, TestPicActivity.class);
					CircleActivity.this.startActivity(intent);
					CircleActivity.this.finish();
					dismiss();
				}
			});
			// The cancel button only closes the popup.
			cancelBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}

	}

}
