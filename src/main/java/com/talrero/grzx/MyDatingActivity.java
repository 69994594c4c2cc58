/*
 * Lists the current user's datings in a list that loads more on pull-up. initView starts ShowTask
 * for page 1 with ten items per page, and each pull-up starts ShowCircleTask for the page held in
 * page, then advances it. Both tasks POST userId, page and pageSize as a form to
 * RequestPath.myDatingPath and read the reply's "data" array. They turn each item into a map with
 * a formatted dating time: ShowTask into data, ShowCircleTask into datas. Back on the UI thread,
 * ShowTask binds a DetialAdapter over data, while ShowCircleTask appends datas to data and
 * refreshes, or reports that nothing more came. Tapping a row's dain image opens
 * MyDatingDetailActivity with that row's datId.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.GrzxActivity;
import com.talrero.model.UserInfo;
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

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

import org.apache.http.HttpEntity;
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

/**
 * 我的约会界面
 */
public class MyDatingActivity extends Activity{
	
	String headImg;  //头像url
	String alias;    //别名
	String userName;  //用户名
	public static String userId;
	/**
	 * Next page the pull-up requests; it starts at 2 because initView already asked for page 1,
	 * and it advances on every pull whether or not the request succeeds.
	 */
	int page = 2;

	
	public static JSONArray files;
	public static UserInfo mUserInfo;
	public static JSONArray commentList;
	public static JSONArray zanList;
	private PullToRefreshListView mPullRefreshListView;
	DetialAdapter adapter;
	ListView list;
	
	String zanStr = "";
	/**
	 * Backing list of the adapter: DetialAdapter keeps this same reference, so rows appended here
	 * show after notifyDataSetChanged.
	 */
	List<Map<String,String>> data = new ArrayList<Map<String,String>>();
	/**
	 * Holds one pulled-up page before onPostExecute copies it into data; cleared before each
	 * pull-up request.
	 */
	List<Map<String,String>> datas = new ArrayList<Map<String,String>>();
	String infoContent;  //内容
	String addTime;    //添加时间
	String infoId;
	String rename;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_mydating_mydating);

		initView();
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		//刷新模式：只支持上拉加载
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		//设置item是否可以被选中
		mPullRefreshListView.setSelected(true);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
				// Emptied first so the merge in ShowCircleTask adds only the page being loaded,
				// not an earlier one again.
				datas.clear();
				ShowCircleTask showCircleTask = new ShowCircleTask();
				// doInBackground reads these back as params[0], [1] and [2]: user id, page number,
				// page size.
				showCircleTask.execute(GrzxActivity.userid,page+"","10");  //传入三个参数到doInBackground()方法中
				page ++;
			}
		});
	}

	/*
	 * 初始化View
	 */
	public void initView() {
		//后台线程调用网络请求获取约会信息
				ShowTask showTask = new ShowTask();
				// Page 1 of ten; the pull-up's page field continues from 2.
				showTask.execute(GrzxActivity.userid,"1","10");  //传入三个参数到doInBackground()方法中
	}

	/**
	 * Static and shared by both tasks; each task overwrites them with the last reply it read.
	 */
	public static JSONArray resStr = null;
	public static String res = null;
	/**
	 * Reused by both tasks as a scratch reference, but every item gets a fresh HashMap, so entries
	 * already added to data or datas are not overwritten.
	 */
	Map<String, String> map;
	//获取 我的 约会信息
	class ShowTask extends AsyncTask<String, Integer, String>{
		Bundle bd = new Bundle();
		int count = 0;
		String imageAddress = null;  //图片
		String theme = null;   //标题
		String address = null;        //地点
		String datingTime = null;    //约会时间
		String  datId= null;    //约会Id
		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread and only fills data and the static fields; the list views are
			// touched later, in onPostExecute, on the UI thread.
			String userid = params[0];
			String page = params[1];
			String pageSize = params[2];
			// Each run builds its own DefaultHttpClient for this single request.
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.myDatingPath); 
			List<NameValuePair> parameters = new ArrayList<NameValuePair>(); 
			BasicNameValuePair userIdPair = new BasicNameValuePair("userId", userid);
			BasicNameValuePair pagePair = new BasicNameValuePair("page", page);
			BasicNameValuePair pageSizePair = new BasicNameValuePair("pageSize", pageSize);
			parameters.add(userIdPair);
			parameters.add(pagePair);
			parameters.add(pageSizePair);
			HttpEntity entity;
			try {
				// The form fields go out URL-encoded as UTF-8.
				entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);  
				// Any status other than 200 skips parsing and ends in "faile".
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				    res = EntityUtils.toString(response.getEntity(), "UTF-8");
				    JSONTokener jsonTokener = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					resStr = jsonObject.getJSONArray("data");
					// An empty data array also ends in "faile", so the first page leaves the list
					// without an adapter.
					if(resStr.length() > 0){
						for (int i = 0; i < resStr.length(); i++) {
							// Each array element is turned back into text and re-parsed into its
							// own JSONObject.
							JSONTokener userNameTokener = new JSONTokener(resStr.get(i).toString());
							JSONObject userNameJSON = (JSONObject) userNameTokener.nextValue();
							datId = userNameJSON.getString("datId");
							imageAddress = userNameJSON.getString("imageAddress");
							theme = userNameJSON.getString("theme");
							address = userNameJSON.getString("address");
							datingTime = userNameJSON.getString("datingTime");
							 SimpleDateFormat sdf = new SimpleDateFormat("yy年MM月dd日 HH:mm:ss");   
						     // datingTime must be epoch milliseconds as a decimal string; it is
						     // shown as two-digit year, month and day, then 24-hour time, in the
						     // device's default time zone.
						     String date = sdf.format(new Date(Long.parseLong(datingTime))); 
							 map = new HashMap<String, String>();
							 map.put("datId", datId);
							 map.put("imageAddress", imageAddress);
							 map.put("theme", theme);
							 map.put("address", address);
							 map.put("datingTime", date);
							 data.add(map);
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
				// Passing data itself rather than a copy is what lets ShowCircleTask grow the list
				// later.
				adapter = new DetialAdapter(MyDatingActivity.this, data);
				// getRefreshableView gives the ListView inside the pull-to-refresh wrapper, which
				// is what takes the adapter.
				list = mPullRefreshListView.getRefreshableView();
				list.setAdapter(adapter);
			}
		}
	}

	
	/*
	 * 返回按钮
	 */
	public void back(View view) {
		finish();
	}
	
	/**
	 * 约会列表适配器
	 */
	class DetialAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, String>> mList;

		public DetialAdapter(Context context, List<Map<String, String>> list) {
			super();
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			// One row per map in mList; the count rises as data grows.
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// getView indexes mList directly, so this hands back null instead of the row map.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Rows are inflated only when no recycled view is offered; the holder stored as the
			// tag saves repeating the findViewById lookups on reuse.
			if (convertView == null) {
				vh = new ViewHolder();
				// Inflated with parent for layout params but not attached, as the ListView adds
				// rows itself.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.jzj_circle_yue_show_item, parent, false);
				vh.theme = (TextView) convertView.findViewById(R.id.theme);
				vh.addressTV = (TextView) convertView.findViewById(R.id.addressTV);
				vh.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
				vh.image = (ImageView) convertView.findViewById(R.id.imageView1);
				vh.dain = (ImageView) convertView.findViewById(R.id.dain);
				vh.btn =  (Button) convertView.findViewById(R.id.btn_query);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			Map<String, String> map = mList.get(position);

			vh.theme.setText(map.get("theme"));
			vh.addressTV.setText(map.get("address"));
			vh.timeTV.setText(map.get("datingTime"));
			ImageLoader.getInstance().displayImage(map.get("imageAddress"),vh.image);
			
			// The listener is set again on every bind so a recycled row opens the dating at its
			// current position, not the one it was first built for.
			vh.dain.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// datId is looked up when tapped, from the row map at this position.
					String datId = mList.get(position).get("datId");
					Intent intent = new Intent(MyDatingActivity.this,MyDatingDetailActivity.class);
					intent.putExtra("datId", datId); 
					startActivity(intent);
				}
			});
			
			return convertView;
		}

		public class ViewHolder {
			TextView theme,timeTV,addressTV;
			ImageView image,dain;
			Button btn;
		}
	}
	
	// 上拉加载更多 约会信息
	class ShowCircleTask extends AsyncTask<String, Integer, String>{
		Bundle bd = new Bundle();
		int count = 0;
		String imageAddress = null;  //图片
		String theme = null;   //标题
		String address = null;        //地点
		String datingTime = null;    //约会时间
		String  datId= null;    //约会Id
		@Override
		protected String doInBackground(String... params) {
			// Same request and parsing as ShowTask.doInBackground, with the page number taken from
			// the pull-up's page field.
			String userid = params[0];
			String page = params[1];
			String pageSize = params[2];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.myDatingPath); 
			List<NameValuePair> parameters = new ArrayList<NameValuePair>(); 
			BasicNameValuePair userIdPair = new BasicNameValuePair("userId", userid);
			BasicNameValuePair pagePair = new BasicNameValuePair("page", page);
			BasicNameValuePair pageSizePair = new BasicNameValuePair("pageSize", pageSize);
			parameters.add(userIdPair);
			parameters.add(pagePair);
			parameters.add(pageSizePair);
			HttpEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);  
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				    res = EntityUtils.toString(response.getEntity(), "UTF-8");
				    JSONTokener jsonTokener = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					resStr = jsonObject.getJSONArray("data");
					if(resStr.length() > 0){
						for (int i = 0; i < resStr.length(); i++) {
							JSONTokener userNameTokener = new JSONTokener(resStr.get(i).toString());
							JSONObject userNameJSON = (JSONObject) userNameTokener.nextValue();
							datId = userNameJSON.getString("datId");
							imageAddress = userNameJSON.getString("imageAddress");
							theme = userNameJSON.getString("theme");
							address = userNameJSON.getString("address");
							datingTime = userNameJSON.getString("datingTime");
							 SimpleDateFormat sdf = new SimpleDateFormat("yy年MM月dd日 HH:mm:ss");   
						     String date = sdf.format(new Date(Long.parseLong(datingTime))); 
							 map = new HashMap<String, String>();
							 map.put("datId", datId);
							 map.put("imageAddress", imageAddress);
							 map.put("theme", theme);
							 map.put("address", address);
							 map.put("datingTime", date);
							 // Items land in datas, not data, so the list's backing data is only
							 // changed on the UI thread.
							 datas.add(map);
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
				// data must grow before notifyDataSetChanged so the adapter sees the new rows.
				data.addAll(datas);
				// No adapter yet when the first page failed or was empty: set one up as ShowTask does.
				if (adapter == null) {
					adapter = new DetialAdapter(MyDatingActivity.this, data);
					list = mPullRefreshListView.getRefreshableView();
					list.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				// Ends the pull-up animation on either branch so the list can be pulled again.
				mPullRefreshListView.onRefreshComplete();
			}else{  //没有更多了
				// Reached on a network error, a non-200 status or an empty page.
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(MyDatingActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
