/*
 * Shows a scrolling feed of posts for the signed-in user, under a header with that user's name,
 * avatar and background image. onCreate builds the header and the adapter, then starts ShowTask.
 * ShowTask posts the user id, turns each item of the reply into a UserInfo with its comment maps
 * and zan names, and appends the rows to mList on the UI thread. The adapter reports taps back
 * through click, which changes the zan state locally and starts ZanTask or QuZanTask.
 * onActivityResult adds a comment that another screen returns. The current user's identity is read
 * throughout from static fields of JzjActivity.
 */
package com.talrero.circle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrero.activity.JzjActivity;
import com.talrero.activity.MainActivity;
import com.talrero.express.LoadingDialog;
import com.talrero.grzx.BgImageMainActivity;
import com.talrero.model.UserImgs;
import com.talrero.model.UserInfo;
import com.talrero.utils.ImageChick;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class CircleNewReplayActivity extends Activity implements WeChatAdapter.Callback {

	ListView list;
	/**
	 * Backing list that the adapter was given in onCreate. It is only mutated on the UI thread
	 * (onPostExecute, click, onActivityResult), and the adapter must be notified after each
	 * change.
	 */
	List<UserInfo> mList = new ArrayList<UserInfo>();
	WeChatAdapter mWeChatAdapter;
	/**
	 * Scratch fields that ShowTask writes from its background thread while it parses each item.
	 * Inside ShowTask, its own fields of the same name (headImg, username, backImageId) shadow the
	 * ones here.
	 */
	String headImg, infoContent, addTime, infoId, userName,
			rename, alias, malias, muser, mheadImage, mbackImage, mrename;
	/**
	 * 当前页数
	 */
	int page = 2;

	/**
	 * Per-item accumulator of zan display names. ShowTask fills it and resets it to "" after each
	 * item, so each item starts empty.
	 */
	String zanStr = "";

	/**
	 * These statics are overwritten on every parse pass of ShowTask. After a load they hold the
	 * values of the last item processed, and res holds the raw reply body.
	 */
	public static UserInfo mUserInfo;
	public static String userId;
	private ImageView addCircle;
	public static JSONArray zanList, commentList, files;

	public static JSONObject resStr = null;
	public static String res = null;

	/**
	 * Background choice from preferences; a non-empty value is read as a 1-based index into
	 * ImageChick.imags.
	 */
	public static String backImageId = null;
	private ImageView title_bg;
	private SharedPreferences sp = null;
	public LoadingDialog dialog = null;
	Map<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_circle_newreplay_main);
		addCircle = (ImageView) this.findViewById(R.id.addCircle);
		list = (ListView) this.findViewById(R.id.commentlist);
		/**
		 * 头部背景
		 */
		sp = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
		// Defaults to "" when the preference is absent, and getheadView then leaves the default
		// background in place.
		backImageId = sp.getString("backImageId", "");
		// The activity passes itself as the WeChatAdapter.Callback, so taps in rows arrive at
		// click.
		mWeChatAdapter = new WeChatAdapter(this, mList, this);// 自定义适配器
		// The header is added before setAdapter, which older ListView versions require.
		list.addHeaderView(getheadView());
		list.setAdapter(mWeChatAdapter);
		// The dialog opened here is closed by ShowTask.onPostExecute on both success and failure.
		showLoadingDialog("正在加载...");
		initView();// 加载第一页数据
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 刷新数据初始数据
	 */
	public void initView() {
		// Each run appends its rows to mList without clearing it, so running it again adds another
		// copy of the feed.
		ShowTask show = new ShowTask();
		show.execute(JzjActivity.userid);
	}

	/**
	 * 显示进度条
	 * 
	 * @param dialogStr
	 */
	public void showLoadingDialog(String dialogStr) {
		// Replaces the dialog field, so dismissLoadingDialog only ever closes the most recent
		// dialog.
		dialog = new LoadingDialog(this, dialogStr);
		dialog.show();
	}

	/**
	 * 关闭进度条
	 */
	public void dismissLoadingDialog() {
		// The null and isShowing checks make this call harmless before any dialog exists or after
		// it has already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** 添加头部背景和头像 */
	private View getheadView() {
		View headView = LayoutInflater.from(this).inflate(
				R.layout.jzj_circle_head, null);
		TextView username = (TextView) headView.findViewById(R.id.textView1);
		// An empty alias falls back to the account user name. The same alias-then-username rule
		// appears in openPersonal and onActivityResult.
		if ("".equals(JzjActivity.alias)) {
			username.setText(JzjActivity.username);
		} else {
			username.setText(JzjActivity.alias);
		}

		ImageView headimag = (ImageView) headView
				.findViewById(R.id.profile_image);
		title_bg = (ImageView) headView.findViewById(R.id.title_bg);
		// Normalises the preference value so the checks below can compare against "".
		backImageId = NullFomat.nullSafeString2(backImageId);
		// An uploaded background URL takes priority over the preset. For example, with no upload
		// and backImageId "3", the header shows ImageChick.imags[2].
		if (!"".equals(NullFomat.nullSafeString2(MainActivity.uploadBackImage))) {
			ImageLoader.getInstance().displayImage(
					MainActivity.uploadBackImage, title_bg);// 显示网络图片
		} else if (!"".equals(backImageId)) {
			int backImage = Integer.parseInt(backImageId);
			title_bg.setImageResource(ImageChick.imags[backImage - 1]);
		}
		// The avatar URL is loaded asynchronously by the image loader into the header view.
		ImageLoader.getInstance().displayImage(JzjActivity.headimg, headimag);// 加载网络头像
		return headView;
	}

	public void openPersonal(View v) {
		Intent intent = new Intent(CircleNewReplayActivity.this,
				PersonalActivity.class);
		// Both userId and targetUserId are the signed-in user's id, so the personal screen opens
		// on the viewer's own profile.
		intent.putExtra("userId", JzjActivity.userid);
		if (!"".equals(JzjActivity.alias)) {
			intent.putExtra("username", JzjActivity.alias);
		} else {
			intent.putExtra("username", JzjActivity.username);
		}
		intent.putExtra("headimag", JzjActivity.headimg);
		intent.putExtra("backImageId", backImageId);
		intent.putExtra("targetUserId", JzjActivity.userid);
		startActivity(intent);
	}

	public void back(View v) {
		// Closes this screen and returns to the previous activity.
		finish();
	}

	public void subComment(View v) {

	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Request code 1 carries a comment result. The extras read are comment, position (default
		// 0), parentCommentId and eachName.
		switch (requestCode) {

		/**
		 * 评论回复
		 */
		case 1:
			String comment = data.getStringExtra("comment");
			int position = data.getIntExtra("position", 0);
			String parentCommentId = data.getStringExtra("parentCommentId");
			String eachName = data.getStringExtra("eachName");
			if (!"".equals(comment)) {
				map = new HashMap<String, String>();
				// A parentCommentId of "0" means a top-level comment, shown as "name:comment". Any
				// other value is a reply, shown as "name回复eachName:comment". When both alias and
				// username are empty, no "user" key is stored.
				if ("0".equals(parentCommentId)) {
					if (!"".equals(JzjActivity.alias)) {
						map.put("user", JzjActivity.alias + ":" + comment);
					} else if (!"".equals(JzjActivity.username)) {
						map.put("user", JzjActivity.username + ":" + comment);
					}
					// Apart from "user", both branches fill the same keys. The map lacks the
					// commentId and parentCommentId keys that ShowTask stores, so it cannot itself
					// be the target of a reply lookup by those keys.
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
					if (!"".equals(JzjActivity.alias)) {
						map.put("user", JzjActivity.alias + "回复" + eachName
								+ ":" + comment);
					} else if (!"".equals(JzjActivity.username)) {
						map.put("user", JzjActivity.username + "回复" + eachName
								+ ":" + comment);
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
				// position indexes mList directly, so it must be the row index the adapter handed
				// out.
				UserInfo user = mList.get(position);
				user.getComment().add(map);
				mWeChatAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 点赞
	 */
	@Override
	public void click(View v, int position) {
		// position indexes mList directly, like the one in onActivityResult.
		System.out.println(position);
		UserInfo user = mList.get(position);
		String infoId = user.getInfoId();
		// The tap toggles: if the user's id is already in the zan users it is removed, otherwise
		// it is added. The name string and the adapter are updated at once, before the request.
		// The task's result does not change this local state.
		if (user.getZanUser().contains(JzjActivity.userid)) {
			user.getZanUser().remove(JzjActivity.userid);
			String names = user.getZanList();
			if (!"".equals(JzjActivity.alias)) {
				// Removal keeps the comma list well formed. With names "A,B,C", removing B (not at
				// the start) drops ",B" to give "A,C". Removing A (at the start) drops "A," to
				// give "B,C", and the second replace handles a lone "A" with no comma.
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
			user.setZanList(names);
			QuZanTask task = new QuZanTask();
			task.execute(infoId, JzjActivity.userid);
		} else {
			user.getZanUser().add(JzjActivity.userid);
			String names = user.getZanList();
			if (!"".equals(JzjActivity.alias)) {
				// An empty list takes the bare name. Otherwise ",name" is appended, so "A" plus B
				// gives "A,B".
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
			user.setZanList(names);
			ZanTask task = new ZanTask();
			task.execute(infoId, JzjActivity.userid);
		}
		mWeChatAdapter.notifyDataSetChanged();
	}

	/**
	 * Background request that asks the server to remove the user's zan from a post. It is started
	 * by click with infoId and user id.
	 */
	class QuZanTask extends AsyncTask<String, Integer, String> {

		String resStr = null;
		Bundle bd = new Bundle();
		int count = 0;
		String message = null;

		@Override
		protected String doInBackground(String... params) {
			// params must hold infoId then user id, which is the order click passes them in.
			String infoId = params[0];
			String userid = params[1];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(
					RequestPath.qzanPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			BasicNameValuePair p1 = new BasicNameValuePair("userId", userid);
			BasicNameValuePair p2 = new BasicNameValuePair("infoId", infoId);
			parameters.add(p1);
			parameters.add(p2);
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// A reply counts as success only for HTTP 200 with a JSON "data" value that parses
				// to an integer greater than 0. Every other path, including caught exceptions,
				// ends in the failure string.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONTokener comments = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) comments.nextValue();
					resStr = jsonObject.getString("data");
					resStr = NullFomat.nullSafeString2(resStr);
					message = jsonObject.getString("message");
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

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both results are accepted without any UI change, because click already updated the
			// row.
			if ("success".equals(result)) {

			}
		}
	}

	/**
	 * Adds a zan for the user on a post. It follows the same request, parsing and success rule as
	 * QuZanTask, but posts to RequestPath.zanPath.
	 */
	class ZanTask extends AsyncTask<String, Integer, String> {

		String resStr = null;
		Bundle bd = new Bundle();
		int count = 0;
		String message = null;

		@Override
		protected String doInBackground(String... params) {
			// params must hold infoId then user id, in the order click passes them.
			String infoId = params[0];
			String userid = params[1];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(
					RequestPath.zanPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			BasicNameValuePair p1 = new BasicNameValuePair("userId", userid);
			BasicNameValuePair p2 = new BasicNameValuePair("infoId", infoId);
			parameters.add(p1);
			parameters.add(p2);
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// Succeeds only on HTTP 200 with "data" parsing to a positive integer. Otherwise
				// it returns the failure string.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONTokener comments = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) comments.nextValue();
					resStr = jsonObject.getString("data");
					resStr = NullFomat.nullSafeString2(resStr);
					message = jsonObject.getString("message");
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

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Neither result changes the UI; the optimistic update in click stands.
			if ("success".equals(result)) {

			}
		}
	}

	/**
	 * 异步请求圈子数据，初始数据展示
	 */
	class ShowTask extends AsyncTask<String, Integer, String> {
		/**
		 * Rows built off the UI thread. They are handed to mList only in onPostExecute, so the
		 * adapter's list is never touched from the background.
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

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the user id that initView passes from JzjActivity.userid.
			String userid = params[0];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(
					RequestPath.newCirclePathnew);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			BasicNameValuePair p1 = new BasicNameValuePair("userId", userid);
			parameters.add(p1);
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						parameters, HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					res = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
					JSONTokener jsonParser = new JSONTokener(res);
					JSONObject replyJson = (JSONObject) jsonParser.nextValue();
					JSONArray resStr = replyJson.getJSONArray("data");
					// An empty "data" array falls through to the failure result. The dialog still
					// closes, and no rows are added.
					if (resStr.length() > 0) {
						for (int i = 0; i < resStr.length(); i++) {
							mUserInfo = new UserInfo();
							jsonParser = new JSONTokener(resStr.get(i)
									.toString());
							JSONObject user = (JSONObject) jsonParser
									.nextValue();
							userId = user.getString("userId");
							mUserInfo.setUserId(userId);
							headImg = user.getString("headImg");
							mUserInfo.setHeadImage(headImg);
							rename = user.getString("reName");
							rename = NullFomat.nullSafeString2(rename);
							userName = user.getString("userName");
							userName = NullFomat.nullSafeString2(userName);
							alias = user.getString("alias");
							alias = NullFomat.nullSafeString2(alias);
							// The display name prefers reName, then alias, then userName. If all
							// three are empty, no name is set.
							if (!"".equals(rename)) {
								mUserInfo.setUserName(rename);
							} else if (!"".equals(alias)) {
								mUserInfo.setUserName(alias);
							} else if (!"".equals(userName)) {
								mUserInfo.setUserName(userName);
							}
							infoContent = user.getString("infoContent");
							mUserInfo.setContent(infoContent);
							addTime = user.getString("addTime");
							// addTime is parsed as epoch milliseconds and compared with now. For
							// example, an elapsed time of 190,800,000 ms lies between one day and
							// seven days, so 190800000 / 86400000 = 2 gives "2天前". An elapsed time
							// of 5,400,000 ms gives "1小时前", and 150,000 ms gives "2分钟前".
							long time = new Date().getTime();
							long addedAt = Long.parseLong(addTime);
							long elapsed = time - addedAt;
							if (elapsed > 3600000 * 24 * 7) {
								mUserInfo.setTime("7天前");
							} else if (elapsed > 3600000 * 24
									&& elapsed < 3600000 * 24 * 7) {
								mUserInfo.setTime(elapsed / (3600000 * 24)
										+ "天前");
							} else if (elapsed > 3600000
									&& elapsed < 3600000 * 24) {
								mUserInfo.setTime(elapsed / (3600000) + "小时前");
							} else if (elapsed > 60000 && elapsed < 3600000) {
								mUserInfo.setTime(elapsed / 60000 + "分钟前");
							} else if (elapsed < 60000) {
								mUserInfo.setTime("刚刚");
							}
							infoId = user.getString("infoId");
							mUserInfo.setInfoId(infoId);
							backImageId = user.getString("backImageId");
							mUserInfo.setBackImageId(backImageId);
							typeId = user.getString("typeId");
							mUserInfo.setTypeId(typeId);
							// typeId selects which fields are read. "1" takes the first of files
							// as the product image plus shareDesc and shareUrl. "2" reads
							// productImage, shareDesc and shareUrl. "4" reads productImage and
							// productName, with shareDesc falling back to infoContent when empty.
							// "0" turns every file into a UserImgs image. Other values read none
							// of these.
							if ("1".equals(NullFomat.nullSafeString2(typeId))) {// 转发哇哇图
								files = user.getJSONArray("files");
								mUserInfo.setProductImage(files.get(0)
										.toString());
								shareDesc = user.getString("shareDesc");
								mUserInfo.setShareDesc(shareDesc);
								shareUrl = user.getString("shareUrl");
								mUserInfo.setShareUrl(shareUrl);
							} else if ("2".equals(NullFomat
									.nullSafeString2(typeId))) {// 转发模板图
								productImage = user.getString("productImage");
								mUserInfo.setProductImage(productImage);
								shareDesc = user.getString("shareDesc");
								mUserInfo.setShareDesc(shareDesc);
								shareUrl = user.getString("shareUrl");
								mUserInfo.setShareUrl(shareUrl);
							} else if ("4".equals(NullFomat
									.nullSafeString2(typeId))) {// 商品转发
								productImage = user.getString("productImage");
								mUserInfo.setProductImage(productImage);
								productName = user.getString("productName");
								mUserInfo.setProductName(productName);
								shareDesc = user.getString("shareDesc");
								if (!"".equals(NullFomat
										.nullSafeString2(shareDesc))) {
									mUserInfo.setShareDesc(shareDesc);
								} else {
									mUserInfo.setShareDesc(infoContent);
								}
							} else if ("0".equals(NullFomat
									.nullSafeString2(typeId))) {// 直接晒的哇哇图
								files = user.getJSONArray("files");
								for (int j = 0; j < files.length(); j++) {
									UserImgs m = new UserImgs();
									m.setUrls(files.get(j).toString());
									mUserInfo.getUi().add(m);
								}
							}

							// Each comment becomes a map with keys parentCommentId, commentId,
							// eachName, user, content and userId. eachName uses the same reName,
							// alias, userName precedence as the post author.
							commentList = user.getJSONArray("commentList");
							if (commentList.length() > 0) {
								for (int m = 0; m < commentList.length(); m++) {
									JSONObject json01 = (JSONObject) new JSONTokener(
											commentList.get(m).toString())
											.nextValue();
									commentId = json01.getString("commentId");
									username = json01.getString("userName");
									username = NullFomat
											.nullSafeString2(username);
									zanRename = json01.getString("reName");
									zanRename = NullFomat
											.nullSafeString2(zanRename);
									zanalias = json01.getString("alias");
									zanalias = NullFomat
											.nullSafeString2(zanalias);
									headImg = json01.getString("headImg");
									comuserName = json01.getString("userName");
									combackImageId = json01
											.getString("backImageId");
									parentCommentId = json01
											.getString("parentCommentId");
									targetUserId = json01
											.getString("targetUserId");
									targetUserName = json01
											.getString("targetUserName");
									targetAlias = json01
											.getString("targetAlias");
									targetReName = json01
											.getString("targetReName");
									String content = json01
											.getString("content");
									// This local userId shadows the static field, so the static
									// keeps the post author's id.
									String userId = json01.getString("userId");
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
									// Top-level comments ("0") render as "name:content". Replies
									// pick the target's reName, then alias, then userName. For
									// example, an author alias "A", target alias "B" and content
									// "ok" give "A回复B:ok". If no target name is present, no "user"
									// key is stored.
									if ("0".equals(parentCommentId)) {
										if (!"".equals(zanRename)) {
											map.put("user", zanRename + ":"
													+ content);
										} else if (!"".equals(zanalias)) {
											map.put("user", zanalias + ":"
													+ content);
										} else if (!"".equals(username)) {
											map.put("user", username + ":"
													+ content);
										}
										map.put("content", content);
										map.put("userId", userId);
										mUserInfo.getComment().add(map);
									} else {
										if (!"".equals(NullFomat
												.nullSafeString2(targetReName))) {
											if (!"".equals(zanRename)) {
												map.put("user", zanRename
														+ "回复" + targetReName
														+ ":" + content);
											} else if (!"".equals(zanalias)) {
												map.put("user", zanalias + "回复"
														+ targetReName + ":"
														+ content);
											} else if (!"".equals(username)) {
												map.put("user", username + "回复"
														+ targetReName + ":"
														+ content);
											}
										} else if (!"".equals(NullFomat
												.nullSafeString2(targetAlias))) {
											if (!"".equals(zanRename)) {
												map.put("user", zanRename
														+ "回复" + targetAlias
														+ ":" + content);
											} else if (!"".equals(zanalias)) {
												map.put("user", zanalias + "回复"
														+ targetAlias + ":"
														+ content);
											} else if (!"".equals(username)) {
												map.put("user", username + "回复"
														+ targetAlias + ":"
														+ content);
											}
										} else if (!"".equals(NullFomat
												.nullSafeString2(targetUserName))) {
											if (!"".equals(zanRename)) {
												map.put("user", zanRename
														+ "回复" + targetUserName
														+ ":" + content);
											} else if (!"".equals(zanalias)) {
												map.put("user", zanalias + "回复"
														+ targetUserName + ":"
														+ content);
											} else if (!"".equals(username)) {
												map.put("user", username + "回复"
														+ targetUserName + ":"
														+ content);
											}
										}
										map.put("content", content);
										map.put("userId", userId);
										mUserInfo.getComment().add(map);
									}
								}
							}
							// Each zan entry adds its id to the zan users and its display name, by
							// the same precedence, plus a comma to zanStr. A user with no name
							// still gets their id added.
							zanList = user.getJSONArray("zanList");
							if (zanList.length() > 0) {
								for (int m = 0; m < zanList.length(); m++) {
									JSONObject json01 = (JSONObject) new JSONTokener(
											zanList.get(m).toString())
											.nextValue();
									zanuserId = json01.getString("userId");
									username = json01.getString("userName");
									username = NullFomat
											.nullSafeString2(username);
									zanRename = json01.getString("reName");
									zanRename = NullFomat
											.nullSafeString2(zanRename);
									zanalias = json01.getString("alias");
									zanalias = NullFomat
											.nullSafeString2(zanalias);
									if (!"".equals(zanRename)) {
										zanStr = zanStr + zanRename + ",";
									} else if (!"".equals(zanalias)) {
										zanStr = zanStr + zanalias + ",";
									} else if (!"".equals(username)) {
										zanStr = zanStr + username + ",";
									}
									mUserInfo.getZanUser().add(zanuserId);
								}
								// Drops the trailing comma, so "A,B," becomes "A,B". Likers without
								// any name leave it empty.
								if (zanStr.length() > 0) {
									zanStr = zanStr.substring(0, zanStr.length() - 1);
								}
							}
							// Posts with an empty zan array get "", because zanStr was reset at
							// the end of the previous item.
							mUserInfo.setZanList(zanStr);
							zanStr = "";
							rows.add(mUserInfo);
						}
						// Success is returned only after every item has parsed.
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

		/**
		 * 刷新数据
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				// The adapter is notified only when rows were added, but the dialog is closed on
				// either result. The rows go into the adapter's list here, on the UI thread.
				mList.addAll(rows);
				mWeChatAdapter.notifyDataSetChanged();
				dismissLoadingDialog();
			} else {
				dismissLoadingDialog();
			}
		}

	}

	/**
	 * Any button of the dialog this listener is attached to opens the background picker screen.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(CircleNewReplayActivity.this,
					BgImageMainActivity.class);
			startActivity(intent);
		}
	};

}
