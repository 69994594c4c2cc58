/*
 * Shows one circle post from Intent extras in a ListView: the post itself sits in a header view,
 * and its comments are the list rows. initView must run before getheadView, because the header is
 * filled from the fields initView reads; onCreate keeps that order. Each comment is a string map
 * in data, drawn by DetialAdapter, and replies returned from CircleSubCommentActivity are appended
 * to that list in onActivityResult. Tapping the zan icon or confirming delete starts an AsyncTask
 * that POSTs userId and infoId to a RequestPath address and treats a JSON reply whose "data" is a
 * positive integer as success.
 */
package com.talrero.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.JzjActivity;
import com.talrero.activity.MainActivity;
import com.talrero.activity.WebViewActivity;
import com.talrero.model.UserImgs;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 圈子详情
 */
public class CircleDetailsActivity extends Activity {
	private TextView delete;
	private TextView content;
	private ImageView headImage;
	private ImageView zanImage;
	private ImageView productImage;
	private TextView time;
	private TextView productName;
	private TextView shareDesc;
	private TextView tv_share_names;
	private TextView userName;
	private GridView gridView;
	private ListView list;
	/**
	 * Read only by the zan click handler, which sets it again from tv_share_names on every tap, so
	 * a value left behind by another instance never decides a tap.
	 */
	public static boolean isZan = false;
	LinearLayout shareLayout;
	Bundle bd;
	Intent intent;
	String userId;//发表圈子的用户id
	String userNameRes;
	String headImageRes;
	String timeRes;
	String contentRes;
	/**
	 * Shown as-is in tv_share_names; the click handler then edits it as names joined by commas, so
	 * its format must stay comma-separated.
	 */
	String zanList;
	String infoIdRes;
	String productImageRes;
	String productNameRes;
	String shareDescRes;
	String shareUrlRes;
	/**
	 * Picks the header layout: "0" shows the image grid, "1", "2" and "5" show the shared item
	 * with shareDescRes, "4" shows product name and URL; any other value leaves the layout's
	 * defaults.
	 */
	String typeId;
	MyGridAdapter adapter;
	/**
	 * One UserImgs per "url"+i extra, built in initView; given to MyGridAdapter only when typeId
	 * is "0".
	 */
	List<UserImgs> mList = new ArrayList<UserImgs>();
	/**
	 * Reassigned to a fresh HashMap before each row is built, so rows already added to data are
	 * never changed by later rows.
	 */
	Map<String, String> map;
	/**
	 * Backing rows for DetialAdapter; a ListView position maps to index position - 1 because the
	 * header takes position 0.
	 */
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	/**
	 * Ids from the "userid"+i extras, used only to choose the icon's first colour.
	 */
	List<String> user = new ArrayList<String>();
	DetialAdapter da = null;
	/**
	 * Number of images; extras "url0" to "url" + (count - 1) are read both in initView and by the
	 * grid click handler.
	 */
	int count = 0;
	/**
	 * Inflates the header and fills it from fields set by initView, so calling it earlier would
	 * show nulls; userId must be non-null for the author check.
	 */
	private View getheadView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.jzj_circle_details_head, null);
		headImage = ((ImageView) view.findViewById(R.id.profile_image));
		zanImage = (ImageView) view.findViewById(R.id.zanImage);
		productImage = (ImageView) view.findViewById(R.id.productImage);
		userName = (TextView) view.findViewById(R.id.userName);
		content = (TextView) view.findViewById(R.id.content);
		productName = (TextView) view.findViewById(R.id.productName);
		shareDesc = (TextView) view.findViewById(R.id.shareDesc);
		time = (TextView) view.findViewById(R.id.time);
		tv_share_names=(TextView) view.findViewById(R.id.tv_share_names);
		delete = (TextView) view.findViewById(R.id.delete);
		gridView = (GridView) view.findViewById(R.id.gridView);
		LinearLayout zanLayout=(LinearLayout) view.findViewById(R.id.zanLayout);
		shareLayout = (LinearLayout) view.findViewById(R.id.shareLayout);
		ImageLoader.getInstance().displayImage(headImageRes, headImage);
		userName.setText(userNameRes);
		content.setText(contentRes);
		time.setText(timeRes);
		// Only an exactly empty string hides the names row.
		if("".equals(zanList)){
			zanLayout.setVisibility(View.GONE);
		}else{
			tv_share_names.setText(zanList);
		}
		// The delete link stays only when the post's author id equals the signed-in
		// JzjActivity.userid.
		if (!userId.equals(JzjActivity.userid)) {

			delete.setVisibility(View.GONE);
		}
		// The first colour comes from the id list, while later taps decide from the names text
		// instead.
		if (user.contains(JzjActivity.userid)) {
			zanImage.setImageResource(R.drawable.circle_zan_red);

		} else {
			zanImage.setImageResource(R.drawable.circle_zan_gray);
		}

		// Types "1", "2" and "5" share one layout: grid hidden, product name hidden, description
		// and product image shown.
		if ("1".equals(typeId)) {// 团购
			gridView.setVisibility(View.GONE);
			shareLayout.setVisibility(View.VISIBLE);
			productName.setVisibility(View.GONE);
			shareDesc.setText(shareDescRes);
			ImageLoader.getInstance().displayImage(productImageRes, productImage);
		} else if ("2".equals(typeId)) {// 柜台优惠
			gridView.setVisibility(View.GONE);
			shareLayout.setVisibility(View.VISIBLE);
			productName.setVisibility(View.GONE);
			shareDesc.setText(shareDescRes);
			ImageLoader.getInstance().displayImage(productImageRes, productImage);
		} else if ("4".equals(typeId)) {// 发布单品
			gridView.setVisibility(View.GONE);
			shareLayout.setVisibility(View.VISIBLE);
			productName.setText(productNameRes);
			shareDesc.setText(shareUrlRes);
			ImageLoader.getInstance().displayImage(productImageRes, productImage);
		} else if ("0".equals(typeId)) {// 普通图文
			adapter = new MyGridAdapter(mList, this);
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter(adapter);

		}else if ("5".equals(typeId)) {//发起赞
			gridView.setVisibility(View.GONE);
			shareLayout.setVisibility(View.VISIBLE);
			productName.setVisibility(View.GONE);
			shareDesc.setText(shareDescRes);
			ImageLoader.getInstance().displayImage(productImageRes, productImage);
		}
		
		// The dialog's confirm button uses the field listen, which starts DeleteTask; cancel does
		// nothing.
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(CircleDetailsActivity.this).setTitle("提示").setMessage("确认删除吗？").setPositiveButton("确定", listen).setNegativeButton("取消", null).show();
				
			}
		});
		zanImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				  // isZan is static, so every instance shares it. Each tap sets it afresh from a
				  // substring match on the visible names: alias when it is non-empty, then username.
				  isZan = false;
				  if (!"".equals(JzjActivity.alias) && (tv_share_names.getText().toString()).indexOf(JzjActivity.alias) != -1)
	                {
					  isZan = true;
	                }else if((tv_share_names.getText().toString()).indexOf(JzjActivity.username) != -1){
	                	isZan = true;
	                }
				  
				// The icon and names change at once, without waiting for the task's reply.
				if (isZan) {// 已经赞

					QuZanTask zanTask = new QuZanTask();
					zanTask.execute(infoIdRes, JzjActivity.userid);
					zanImage.setImageResource(R.drawable.circle_zan_gray);
					// Removes own alias in one of three ways: "Ann,Bob,Cy" with alias "Bob" gives
					// "Ann,Cy" via ",Bob"; with alias "Ann" the startsWith case strips "Ann,"
					// giving "Bob,Cy"; text equal to the alias clears it and hides the row.
					if(!"".equals(JzjActivity.alias)){
						if (JzjActivity.alias.equals(tv_share_names.getText().toString())) {
							zanLayout.setVisibility(View.GONE);
							tv_share_names.setText("");	
						} else if ((tv_share_names.getText().toString())
						.startsWith(JzjActivity.alias)) {
							tv_share_names.setText(tv_share_names
									.getText().toString()
									.replace(JzjActivity.alias + ",", ""));
				
						} else {
							tv_share_names.setText(tv_share_names
									.getText().toString()
									.replace("," + JzjActivity.alias, ""));	
						}
						
					}else{
						if (JzjActivity.username.equals(tv_share_names.getText().toString())) {
							zanLayout.setVisibility(View.GONE);
							tv_share_names.setText("");
						} else if ((tv_share_names.getText().toString())
						.startsWith(JzjActivity.username)) {
							tv_share_names.setText(tv_share_names
									.getText().toString()
									.replace(JzjActivity.username + ",", ""));
				
						} else {
							tv_share_names.setText(tv_share_names
									.getText().toString()
									.replace("," + JzjActivity.username, ""));	
						}
					}

					// Overwritten at the start of the next tap anyway; kept in step with the icon.
					isZan = false;
				} else {// 未赞
					ZanTask zanTask = new ZanTask();
					zanTask.execute(infoIdRes, JzjActivity.userid);
					zanImage.setImageResource(R.drawable.circle_zan_red);
					// An empty list gets the name with no comma and the row is shown again;
					// otherwise ",name" is appended, so "Ann" plus alias "Bob" becomes "Ann,Bob".
					if("".equals(tv_share_names.getText().toString())){
						zanLayout.setVisibility(View.VISIBLE);
						if(!"".equals(JzjActivity.alias)){
							tv_share_names.setText(tv_share_names.getText().toString()+JzjActivity.alias);
						}else{
							tv_share_names.setText(tv_share_names.getText().toString()+JzjActivity.username);
						}
						
					}else{
						if(!"".equals(JzjActivity.alias)){
							tv_share_names.setText(tv_share_names.getText().toString()+","+JzjActivity.alias);
						}else{
							tv_share_names.setText(tv_share_names.getText().toString()+","+JzjActivity.username);
						}
					}
					

					isZan = true;
				}

			}
		});
		
		// Opens the shared item's page in WebViewActivity, passing shareUrlRes as "url".
		shareLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CircleDetailsActivity.this, WebViewActivity.class);
				intent.putExtra("title", "详情");
				intent.putExtra("url", shareUrlRes);
				startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * addHeaderView is called before setAdapter, which older Android versions require for a
	 * ListView header.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.jzj_circle_details);
		initView();
		
		list = ((ListView) findViewById(R.id.listView1));
		list.addHeaderView(getheadView());
		da = new DetialAdapter(CircleDetailsActivity.this,
						data);
		list.setAdapter(da);
		// Copies the "url"+i extras into "image"+i keys and passes the tapped position and count,
		// so PicShowActivity can page through all images.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				for (int i = 0; i < count; i++) {
					String res = bd.getString("url" + i);
					bundle.putString("image" + i, res);
				}
				Intent intent = new Intent(CircleDetailsActivity.this,
						PicShowActivity.class);
				intent.putExtras(bundle);
				intent.putExtra("position", position);
				intent.putExtra("count", count);
				startActivity(intent);
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 头部视图不是评论
				if (position < 1) {
					return;
				}
				// Position 1 is data index 0 because of the header row.
				Map<String, String> map = data.get(position - 1);
				String parentCommentId = map.get("parentCommentId");
				String eachName = map.get("eachName");// 这里传到回复那个界面的那个提示和显示的那个名字
				String commentId = map.get("commentId");
				String userId = map.get("userId");
				// Own comments, matched against MainActivity.userid, get a notice instead of the
				// reply screen; other comments open it with request code 1, handled in
				// onActivityResult.
				if(!userId.equals(MainActivity.userid)){
					Intent intent = new Intent();
					intent.setClass(CircleDetailsActivity.this,
							CircleSubCommentActivity.class);
					intent.putExtra("infoId", infoIdRes);//补的评论传comment的infoid
					intent.putExtra("parentCommentId", parentCommentId);//被补的评论传回showId
					intent.putExtra("eachName", eachName);//被补的评论传回昵称userName
					intent.putExtra("commentId", commentId);//被补的评论传回commentid
					startActivityForResult(intent, 1);
				}else{
					new AlertDialog.Builder(CircleDetailsActivity.this).setMessage("不能对自己回复").setPositiveButton("确定", null).show();
				}
				
			}
		});

	}

	/**
	 * Reads the post fields and three indexed extra groups: "url"+i up to count, "array"+j up to
	 * counts, and "userid"+i up to userSize.
	 */
	public void initView() {
		intent = getIntent();
		userId = intent.getStringExtra("userId");//发表这个圈子的用户id
		userNameRes = intent.getStringExtra("userName");
		headImageRes = intent.getStringExtra("headImage");
		timeRes = intent.getStringExtra("time");
		contentRes = intent.getStringExtra("content");
		zanList = intent.getStringExtra("zanList");
		infoIdRes = intent.getStringExtra("infoId");
		productImageRes = intent.getStringExtra("productImage");
		productNameRes = intent.getStringExtra("productName");
		shareDescRes = intent.getStringExtra("shareDesc");
		shareUrlRes = intent.getStringExtra("shareUrl");
		typeId = intent.getStringExtra("typeId");
		
		
		
		bd = intent.getExtras();
		count = intent.getIntExtra("count", 0);
		int i;
		for (i = 0; i < count; i++) {
			String url = bd.getString("url" + i);
			UserImgs ui = new UserImgs();
			ui.setUrls(url);
			mList.add(ui);
		}
		
		int counts = intent.getIntExtra("counts", 0);
		for (int j= 0; j < counts; j++) {
			String ress = bd.getString("array"+j);
			// Each "array"+j extra is JSON text for one comment, parsed into an object here.
			JSONTokener cp = new JSONTokener(ress);
			JSONObject jsonObject2 = (JSONObject) cp.nextValue();
			String userId = jsonObject2.getString("userId");//-----------------这个是发表这条评论的那个userid
			String commentId = jsonObject2.getString("commentId");
			String username = jsonObject2.getString("userName");//----------------这里是发表这条评论的昵称
			String alias =jsonObject2.getString("alias");//---------发表这条评论的用户别名
			String reName =jsonObject2.getString("reName");//------发表这条评论的用户备注名
			String content = jsonObject2.getString("content");//----发表的留言内容
			String headImg = jsonObject2.getString("headImg");//----留言的头像
			String addTime = jsonObject2.getString("addTime");//----留言时间
			String parentCommentId = jsonObject2.getString("parentCommentId");//----被评论人的留言commentId，回复展示在编辑界面的时候
			String targetUserId = jsonObject2.getString("targetUserId");//---------被评论人的Id，回复展示在编辑界面的时候
			String targetUserName = jsonObject2.getString("targetUserName");//---------被评论人的userName，回复展示在编辑界面的时候
			String targetAlias = jsonObject2.getString("targetAlias");//---------被评论人的alias，回复展示在编辑界面的时候
			String targetReName = jsonObject2.getString("targetReName");//---------被评论人的targetReName，回复展示在编辑界面的时候
			// addTime holds milliseconds since the epoch; the pattern yields month and day only,
			// e.g. "03月07日".
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
			String date = sdf.format(new Date(Long.parseLong(addTime)));
			
			map = new HashMap<String, String>();
			map.put("parentCommentId", parentCommentId);//--------被评论人的这条commentId
			map.put("commentId", commentId);//---------评论人的commentId
			map.put("userId", userId);//---------评论人的msgUserId
			// Display name priority is reName, then alias, then username: reName "" and alias "Bo"
			// gives "Bo"; reName goes through NullFomat.nullSafeString2 before the empty test.
			if(!"".equals(NullFomat.nullSafeString2(reName))){
				map.put("eachName", reName);
			}else{
				if(!"".equals(alias)){
					map.put("eachName", alias);
				}else{
					map.put("eachName", username);
				}
			}
			// A parentCommentId of "0" marks a top-level comment; replies differ only in also
			// getting targetusername, which DetialAdapter shows with the reply marker.
			if("0".equals(parentCommentId)){
				if(!"".equals(NullFomat.nullSafeString2(reName))){
					map.put("username", reName);
				}else{
					if(!"".equals(alias)){
						map.put("username", alias);
					}else{
						map.put("username", username);
					}
				}
				map.put("content", content);//评论内容
				map.put("time", date);//评论时间
				map.put("image",headImg);//评论人头像
				data.add(map);
			}else{
				if(!"".equals(NullFomat.nullSafeString2(reName))){
					map.put("username", reName);
				}else{
					if(!"".equals(alias)){
						map.put("username", alias);
					}else{
						map.put("username", username);
					}
				}
				// The target name uses the same priority on the target fields, with both
				// targetReName and targetAlias passed through nullSafeString2.
				if(!"".equals(NullFomat.nullSafeString2(targetReName))){
					map.put("targetusername", targetReName);
				}else{
					if(!"".equals(NullFomat.nullSafeString2(targetAlias))){
						map.put("targetusername", targetAlias);
					}else{
						map.put("targetusername", targetUserName);
					}
				}
				
				map.put("content", content);//评论内容
				map.put("time", date);//评论时间
				map.put("image",headImg);//评论人头像
				data.add(map);
			}

			
		}
		
		// These ids fill user, which only sets the icon's first colour in getheadView.
		int userCount = intent.getIntExtra("userSize", 0);
		for (i = 0; i < userCount; i++) {
			String likerId = bd.getString("userid" + i);
			user.add(likerId);
		}

	}

	public void back(View view) {
		finish();
	}
	/**
	 * Opens the comment screen for a new top-level comment: both ids are "0", and the result comes
	 * back with request code 1.
	 */
	public void subComment(View view) {
		Intent intent = new Intent();
		intent.setClass(this, CircleSubCommentActivity.class);
		intent.putExtra("infoId", infoIdRes);
		intent.putExtra("parentCommentId", "0");
		intent.putExtra("commentId", "0");
		startActivityForResult(intent, 1);
	}

	/**
	 * 编辑回复界面的回调获取数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// resultCode is not checked; any result carrying an Intent for request code 1 is handled.
		if (requestCode == 1 && intent != null) {
			String comment = intent.getStringExtra("comment");
			String parentCommentId = intent.getStringExtra("parentCommentId");
			String eachName = intent.getStringExtra("eachName");
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
			String date = sdf.format(new Date());
			// An empty comment adds no row, but the adapter is still refreshed below.
			if (!"".equals(comment)) {
				map = new HashMap<String, String>();
				map.put("userId", MainActivity.userid);
				// Rows built here have no commentId key; parentCommentId decides whether the
				// adapter shows a target name.
				if ("0".equals(parentCommentId)) {
					map.put("parentCommentId", parentCommentId);
					// The author name is alias when set, else username; JzjActivity.headimg
					// supplies the avatar.
					if (!"".equals(JzjActivity.alias)) {
						map.put("username", JzjActivity.alias);
					} else if (!"".equals(JzjActivity.username)) {
						map.put("username", JzjActivity.username);
					} 
					map.put("content", comment);
					map.put("time", date);
					map.put("image",JzjActivity.headimg);
					data.add(map);
				} else {
					map.put("parentCommentId", parentCommentId);
					if (!"".equals(JzjActivity.alias)) {
						map.put("username", JzjActivity.alias);
					} else if (!"".equals(JzjActivity.username)) {
						map.put("username", JzjActivity.username);
					} 
					// eachName returned from the reply screen becomes the row's target name.
					map.put("targetusername", eachName);
					map.put("content", comment);
					map.put("time", date);
					map.put("image",JzjActivity.headimg);
					data.add(map);
				}

			} 

			da.notifyDataSetChanged();
		}

	}
	/**
	 * 点赞
	 */
	class ZanTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		Bundle bd = new Bundle();
		int count = 0;
		String message = null;

		@Override
		protected String doInBackground(String... params) {
			String infoId = params[0];// 圈子id
			String userid = params[1];// 用户id

			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.zanPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();// 参数集合
			BasicNameValuePair pair = new BasicNameValuePair("userId", userid);
			BasicNameValuePair pair1 = new BasicNameValuePair("infoId", infoId);
			parameters.add(pair);
			parameters.add(pair1);
			try {
				HttpEntity en = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(en);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentsParser
							.nextValue();
					// A "data" of "1" gives count 1 and "success"; "0" falls through to "faile".
					resStr = jsonObject.getString("data");
					Log.i("TTT", resStr);
					message = jsonObject.getString("message");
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

			} else {

			}
		}

	}
	/**
	 * 去掉赞
	 */
	class QuZanTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		Bundle bd = new Bundle();
		int count = 0;
		String message = null;

		@Override
		protected String doInBackground(String... params) {
			String infoId = params[0];// 圈子id
			String userid = params[1];// 用户id

			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.qzanPath);

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();// 参数集合
			BasicNameValuePair pair = new BasicNameValuePair("userId", userid);
			BasicNameValuePair pair1 = new BasicNameValuePair("infoId", infoId);
			parameters.add(pair);
			parameters.add(pair1);

			try {
				HttpEntity en = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(en);

				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentsParser
							.nextValue();
					resStr = jsonObject.getString("data");
					// An empty "data" after nullSafeString2 skips the parse and ends in "faile".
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

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {

			} else {

			}
		}

	}
	/**
	 * 删除这条圈子 异步处理
	 */
	class DeleteTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		Bundle bd = new Bundle();
		int count = 0;
		String message = null;

		@Override
		protected String doInBackground(String... params) {
			String infoId = params[0];// 朋友圈id
			String userid = params[1];// 用户id
			
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.deletePath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();// 参数集合
			BasicNameValuePair pair = new BasicNameValuePair("userId", userid);
			BasicNameValuePair pair1 = new BasicNameValuePair("infoId", infoId);
			parameters.add(pair);
			parameters.add(pair1);
			
			try {
				HttpEntity en = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(en);
				
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentsParser
							.nextValue();
					resStr = jsonObject.getString("data");
					// message holds the server's text only if a reply was parsed; the failure
					// toast shows it.
					message = jsonObject.getString("message");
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
				
				Toast.makeText(CircleDetailsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				
			} else {
				
				
				Toast.makeText(CircleDetailsActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	/**
	 * Created with the activity and shared by each delete dialog; the button index is ignored.
	 */
	DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			DeleteTask deleteTask = new DeleteTask();
			deleteTask.execute(infoIdRes, JzjActivity.userid);
		}
	};
	



	/**
	 * getItem returns null and getItemId 0, so the list click handler reads rows from data itself.
	 */
	class DetialAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, String>> mList;

		public DetialAdapter(Context context, List<Map<String, String>> list) {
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
		 * Rows are recycled through ViewHolder tags, so both branches below must set the reply
		 * views' visibility every time.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.jzj_circle_details_comment, parent, false);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.targetname = (TextView) convertView
						.findViewById(R.id.targetname);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.huifu = (TextView) convertView.findViewById(R.id.huifu);
				holder.image = (ImageView) convertView
						.findViewById(R.id.profile_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> map = mList.get(position);
			holder.content.setText(map.get("content"));
			holder.name.setText(map.get("username"));
			holder.time.setText(map.get("time"));
			String parentCommentId = map.get("parentCommentId");
			// Top-level rows hide the reply marker and target name; reply rows show both.
			if ("0".equals(parentCommentId)) {
				holder.huifu.setVisibility(View.GONE);
				holder.targetname.setVisibility(View.GONE);
			} else {
				holder.huifu.setVisibility(View.VISIBLE);
				holder.targetname.setVisibility(View.VISIBLE);
				holder.targetname.setText(map.get("targetusername"));
			}
			ImageLoader.getInstance().displayImage(map.get("image"), holder.image);
			return convertView;
		}

		/**
		 * Holds the row's views so recycled rows skip findViewById.
		 */
		public class ViewHolder {
			TextView time;
			TextView name;
			TextView targetname;
			TextView content;
			TextView huifu;
			ImageView image;
		}
	}

}
