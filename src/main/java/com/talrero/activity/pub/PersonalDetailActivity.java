/*
 * Shows one public-account article with its paged comments, and lets a logged-in user like,
 * reward, disdain, share and comment. Every server call goes through post. post runs the request
 * on a new thread and hands the parsed JSON to handler on the main thread, keyed by a what code;
 * handler then updates fields and views. mList backs WeChatAdapter under the article header view.
 */
package com.talrero.activity.pub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.chajiujiademo.ShareMessageActivity;
import com.talrero.model.PublicUserInfo;
import com.talrero.sao.SaoJiFenActivity;
import com.talrero.user.LoginActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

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
 * 公众号文章详情：文章、点赞、打赏、不再关注、分享和评论
 */
public class PersonalDetailActivity extends Activity implements WeChatAdapter.Callback {

	/** 登录用户id，""为未登录 */
	public static String userid = "";

	/**
	 * Codes tell handler which request a reply belongs to, since replies can arrive in any order.
	 * Like requests use 0, which matches no branch.
	 */
	static final int DETAIL = 1, COMMENTS = 2, MORE = 3, COMMENT = 4, DISDAIN = 5, REWARD = 6, SHARE = 7;

	/**
	 * shareImage is shown at once as the big image. accId is replaced by the detail reply.
	 */
	String infoId, accId, shareImage;
	String myName, headimg, sex;
	/**
	 * title and url stay empty until the detail arrives. sent keeps the submitted comment so the
	 * COMMENT reply can build its row.
	 */
	String title = "", url = "", sent;
	boolean isZan, isDisdain;
	/**
	 * rewarding is the amount picked in the last reward dialog. It is added to rewardPoints only
	 * when that reply reports success.
	 */
	int zanCount, rewardPoints, rewarding;
	/**
	 * Last comment page requested. It is raised before each pull-up and lowered again when that
	 * page comes back empty.
	 */
	int page = 1;

	PullToRefreshListView mPullRefreshListView;
	TextView titleTV, timeTV, pubName, content, zanCountTV, rewardTV, disdainTV;
	ImageView bigImage, zanImage;
	EditText commentET;
	List<PublicUserInfo> mList = new ArrayList<PublicUserInfo>();
	WeChatAdapter adapter;
	/**
	 * Always empty here; it is passed as uploadSubmit's third argument.
	 */
	List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_public_detail);
		infoId = getIntent().getStringExtra("infoId");
		accId = getIntent().getStringExtra("accId");
		shareImage = getIntent().getStringExtra("shareImage");
		// Loaded before the first requests so that they carry the stored user id.
		loadUser();

		View head = LayoutInflater.from(this).inflate(R.layout.activity_public_detail_head, null);
		titleTV = (TextView) head.findViewById(R.id.title);
		timeTV = (TextView) head.findViewById(R.id.time);
		pubName = (TextView) head.findViewById(R.id.pubName);
		content = (TextView) head.findViewById(R.id.content);
		bigImage = (ImageView) head.findViewById(R.id.BigIamge);
		zanImage = (ImageView) head.findViewById(R.id.zanImage);
		zanCountTV = (TextView) head.findViewById(R.id.zanCount);
		rewardTV = (TextView) head.findViewById(R.id.reward);
		disdainTV = (TextView) head.findViewById(R.id.disdain);
		commentET = (EditText) findViewById(R.id.commentET);
		ImageLoader.getInstance().displayImage(shareImage, bigImage);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// Only pull-up paging is used; the pull-down callback is empty.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: from page 1 a pull asks for page 2. If page 2 is empty, showComments
				// sets page back to 1, so the next pull asks for 2 again.
				page++;
				post(MORE, RequestPath.pubCommentPath, params("infoId", infoId, "userId", userid, "page", page + "", "pageSize", "10"));
			}
		});
		ListView listView = mPullRefreshListView.getRefreshableView();
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(head);
		adapter = new WeChatAdapter(this, mList, this);
		listView.setAdapter(adapter);

		// The two requests run on separate threads, so the detail and the first comments can
		// arrive in either order.
		post(DETAIL, RequestPath.personalDetailPath, params("infoId", infoId, "userId", userid));
		post(COMMENTS, RequestPath.pubCommentPath, params("infoId", infoId, "userId", userid, "page", "1", "pageSize", "10"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reread so that a login made on the login screen applies when the user comes back here.
		loadUser();
	}

	/** 登录信息 */
	private void loadUser() {
		SharedPreferences sp = getSharedPreferences("isLogin", MODE_PRIVATE);
		userid = sp.getString("userid", "");
		myName = sp.getString("alias", "");
		if ("".equals(myName)) {
			myName = sp.getString("username", "");
		}
		headimg = sp.getString("headimg", "");
		sex = sp.getString("sex", "");
	}

	/**
	 * Pairs alternating key and value arguments. For example, params("a","1","b","2") gives {a=1,
	 * b=2}. A repeated key keeps its last value, and an odd count throws on the last key.
	 */
	private Map<String, String> params(String... kv) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	/** 后台提交，结果交给handler的what */
	private void post(final int what, final String path, final Map<String, String> map) {
		// If the request or the parse throws, the error is only printed and no message is sent, so
		// that call leaves the screen unchanged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = CommantUtil.uploadSubmit(path, map, list);
					Message msg = new Message();
					msg.what = what;
					// handler casts this to JSONObject, so a reply whose top level is not an
					// object throws there and is swallowed by its catch.
					msg.obj = new JSONTokener(result).nextValue();
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread, so all view updates happen here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject json = (JSONObject) msg.obj;
			try {
				if (msg.what == DETAIL) {
					showDetail(json.getString("data"));
				} else if (msg.what == COMMENTS || msg.what == MORE) {
					// COMMENTS and MORE share one path. The flag makes showComments stop the
					// pull-up animation and handle an empty page.
					showComments(json.getJSONArray("data"), msg.what == MORE);
				} else if (msg.what == COMMENT && "true".equals(json.getString("success"))) {
					PublicUserInfo u = new PublicUserInfo();
					u.setInfoId(infoId);
					u.setCommentId(json.getString("data"));
					u.setUserName(myName);
					u.setHeadImage(headimg);
					u.setSex(sex);
					u.setContent(sent);
					u.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
					u.setZanCount("0");
					u.setIsZan("false");
					// The new comment is put at the top from the cached user fields and sent, with
					// no reload. The reply's data field becomes its comment id.
					mList.add(0, u);
					adapter.notifyDataSetChanged();
					commentET.setText("");
					Toast.makeText(PersonalDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
					// sendPoints must parse as an integer. For example, "5" opens SaoJiFenActivity
					// with presentPoints "5", while "0" does nothing more.
					String points = NullFomat.nullSafeString(json.getString("sendPoints"));
					if (Integer.parseInt(points) > 0) {
						Intent intent = new Intent(PersonalDetailActivity.this, SaoJiFenActivity.class);
						intent.putExtra("presentPoints", points);
						startActivity(intent);
					}
				} else if (msg.what == DISDAIN && "true".equals(json.getString("success"))) {
					// Flipped only after the server confirms, whereas the article like flips
					// before it sends.
					isDisdain = !isDisdain;
					showState();
					Toast.makeText(PersonalDetailActivity.this, isDisdain ? "已设为不再关注" : "已取消不再关注", Toast.LENGTH_SHORT).show();
				} else if (msg.what == REWARD) {
					if ("true".equals(json.getString("success"))) {
						// Example: 40 shown plus a confirmed 10-point reward shows 50. The
						// server's message is toasted whether or not it succeeded.
						rewardPoints += rewarding;
						showState();
					}
					Toast.makeText(PersonalDetailActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
				} else if (msg.what == SHARE) {
					String points = NullFomat.nullSafeString(json.getString("sendPoints"));
					if (Integer.parseInt(points) > 0) {
						Toast.makeText(PersonalDetailActivity.this, "分享获得" + points + "积分", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * An empty data string shows the not-found toast and keeps the defaults. zanCount and
	 * rewardPoints must be integer strings; otherwise parseInt throws into handler's catch,
	 * leaving the later fields and showState unset.
	 */
	private void showDetail(String data) {
		if ("".equals(NullFomat.nullSafeString2(data))) {
			Toast.makeText(this, "文章不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject d = (JSONObject) new JSONTokener(data).nextValue();
		accId = d.getString("accId");
		title = d.getString("title");
		url = d.getString("url");
		titleTV.setText(title);
		timeTV.setText(d.getString("addTime"));
		pubName.setText(d.getString("accName"));
		content.setText(d.getString("content"));
		if (!"".equals(d.getString("bigImage"))) {
			ImageLoader.getInstance().displayImage(d.getString("bigImage"), bigImage);
		}
		zanCount = Integer.parseInt(d.getString("zanCount"));
		isZan = "true".equals(d.getString("isZan"));
		isDisdain = "true".equals(d.getString("isDisdain"));
		rewardPoints = Integer.parseInt(d.getString("rewardPoints"));
		showState();
	}

	/** 赞、打赏、不再关注的显示 */
	private void showState() {
		// Reads only the fields, so any change to isZan, zanCount, rewardPoints or isDisdain needs
		// a call here before it shows.
		zanImage.setImageResource(isZan ? R.drawable.ping_red : R.drawable.ping_gray);
		zanCountTV.setText("(" + zanCount + ")");
		rewardTV.setText("打赏(" + rewardPoints + "积分)");
		disdainTV.setText(isDisdain ? "取消不再关注" : "不再关注");
	}

	/**
	 * Appends one page to mList. An empty pull-up page rolls page back and stops, while an empty
	 * first page simply adds nothing.
	 */
	private void showComments(JSONArray res, boolean more) {
		if (more) {
			mPullRefreshListView.onRefreshComplete();
			if (res.length() == 0) {
				page--;
				Toast.makeText(this, "没有更多内容了", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		for (int i = 0; i < res.length(); i++) {
			JSONObject c = (JSONObject) new JSONTokener(res.get(i).toString()).nextValue();
			PublicUserInfo u = new PublicUserInfo();
			u.setInfoId(infoId);
			u.setCommentId(c.getString("commentId"));
			u.setUserName(c.getString("userName"));
			u.setHeadImage(c.getString("headImage"));
			u.setSex(c.getString("sex"));
			u.setContent(c.getString("content"));
			u.setTime(c.getString("addTime"));
			u.setZanCount(c.getString("zanCount"));
			u.setIsZan(c.getString("isZan"));
			// Nested replies become display maps in the comment's getComment list, kept in server
			// order.
			JSONArray subs = c.getJSONArray("commentList");
			for (int j = 0; j < subs.length(); j++) {
				JSONObject s = (JSONObject) new JSONTokener(subs.get(j).toString()).nextValue();
				u.getComment().add(subComment(s.getString("commentId"), s.getString("parentCommentId"), s.getString("grandParentCommentId"),
						s.getString("userId"), s.getString("eachName"), s.getString("targetName"), s.getString("content")));
			}
			mList.add(u);
		}
		adapter.notifyDataSetChanged();
	}

	/** 回复一行："名字:内容"或"名字回复名字:内容" */
	private Map<String, String> subComment(String commentId, String parentCommentId, String grandParentCommentId, String userId,
			String eachName, String targetName, String text) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("commentId", commentId);
		map.put("parentCommentId", parentCommentId);
		map.put("grandParentCommentId", grandParentCommentId);
		map.put("userId", userId);
		map.put("eachName", eachName);
		// An empty targetName drops the reply part. For example, eachName A, targetName B and text
		// hi give "A回复B:hi"; with no target the result is "A:hi".
		map.put("user", eachName + ("".equals(NullFomat.nullSafeString2(targetName)) ? "" : "回复" + targetName) + ":" + text);
		return map;
	}

	/** 回复评论返回：2 回复评论，3 回复某条回复 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 2 || requestCode == 3) && data != null) {
			String comment = data.getStringExtra("comment");
			int position = data.getIntExtra("position", 0);
			// Adds the reply locally under the comment at position. An empty comment or an
			// out-of-range position is ignored, and a missing position defaults to 0. Code 2 has
			// no target, so the reply shows as "name:text".
			if (!"".equals(NullFomat.nullSafeString2(comment)) && position < mList.size()) {
				mList.get(position).getComment().add(subComment(data.getStringExtra("commentId"), data.getStringExtra("parentCommentId"),
						data.getStringExtra("grandParentCommentId"), userid, myName,
						requestCode == 3 ? data.getStringExtra("eachName") : "", comment));
				adapter.notifyDataSetChanged();
			}
		}
	}

	/** 评论点赞或取消赞 */
	@Override
	public void click(View v, int position) {
		PublicUserInfo u = mList.get(position);
		// The flag and count change before the request is sent. For example, "3" with isZan
		// "false" becomes "4" and "true", and a second tap restores 3. A non-numeric count makes
		// parseInt throw.
		int count = Integer.parseInt(NullFomat.nullSafeString(u.getZanCount()));
		boolean zan = !"true".equals(u.getIsZan());
		u.setIsZan(String.valueOf(zan));
		u.setZanCount(String.valueOf(zan ? count + 1 : count - 1));
		adapter.notifyDataSetChanged();
		// what 0 matches no handler branch, so a failed request leaves the local toggle as it is.
		post(0, zan ? RequestPath.zanCommentPath : RequestPath.quzanCommentPath, params("userId", userid, "commentId", u.getCommentId()));
	}

	/** 登录检查，未登录时提示去登录 */
	private boolean isLogin() {
		// An empty userid means not logged in. The dialog is shown and false is returned at once,
		// before the user answers.
		if (!"".equals(userid)) {
			return true;
		}
		new AlertDialog.Builder(this).setMessage("请先登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(PersonalDetailActivity.this, LoginActivity.class));
			}
		}).setNegativeButton("取消", null).show();
		return false;
	}

	/** 文章点赞或取消赞 */
	public void zan(View v) {
		if (isLogin()) {
			isZan = !isZan;
			// Example: 7 likes, not yet liked, becomes 8 and liked, before the server replies.
			zanCount += isZan ? 1 : -1;
			showState();
			post(0, isZan ? RequestPath.zanPagePath : RequestPath.quzanPagePath, params("userId", userid, "infoId", infoId));
		}
	}

	/** 评论文章 */
	public void sendComment(View v) {
		if (isLogin()) {
			// The trimmed text is kept in sent so that the COMMENT reply can show it.
			sent = commentET.getText().toString().trim();
			if ("".equals(sent)) {
				Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
				return;
			}
			// Zero parent and grandparent ids mark a top-level comment.
			post(COMMENT, RequestPath.commentPagePath, params("userId", userid, "infoId", infoId, "grandParentCommentId", "0",
					"parentCommentId", "0", "content", sent));
		}
	}

	/** 不再关注这篇文章，或取消 */
	public void disdain(View v) {
		if (isLogin()) {
			// Picks the undo path when already disdained. The flag flips in handler only on
			// success.
			post(DISDAIN, isDisdain ? RequestPath.qubishiPath : RequestPath.bishiPath, params("userId", userid, "infoId", infoId));
		}
	}

	/** 打赏积分 */
	public void reward(View v) {
		if (isLogin()) {
			// Dialog rows and points share index order: row 0 is 5, row 1 is 10 and row 2 is 20.
			final int[] points = { 5, 10, 20 };
			new AlertDialog.Builder(this).setTitle("打赏积分").setItems(new String[] { "5积分", "10积分", "20积分" },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							rewarding = points[which];
							post(REWARD, RequestPath.dashangPath, params("userId", userid, "infoId", infoId, "points", rewarding + ""));
						}
					}).show();
		}
	}

	/** 分享到朋友圈，并领取分享积分 */
	public void share(View v) {
		if (isLogin()) {
			// The points request and the share screen start together, and the share does not wait
			// for the points reply.
			post(SHARE, RequestPath.sharePubPath, params("userId", userid, "infoId", infoId));
			Intent intent = new Intent(this, ShareMessageActivity.class);
			intent.putExtra("image", R.drawable.ic_launcher);
			intent.putExtra("shareUrl", url);
			intent.putExtra("shareDes", title);
			intent.putExtra("typeId", "1");
			startActivity(intent);
		}
	}

	/** 进入公众号 */
	public void showAccount(View v) {
		Intent intent = new Intent(this, PersonalDetailShowActivity.class);
		intent.putExtra("accId", accId);
		startActivity(intent);
	}

	public void back(View v) {
		finish();
	}
}
