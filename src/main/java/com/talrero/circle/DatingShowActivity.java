/*
 * Shows a paged list of dating posts for the current user, loaded by HTTP POST from
 * RequestPath.datingPath ten rows at a time. onCreate calls initView, whose ShowTask puts page 1
 * straight into data and, on success, attaches a DetialAdapter to the pull-to-refresh list. Each
 * pull from the bottom starts a ShowCircleTask for the next page. That task stages its rows in
 * datas, and its onPostExecute appends them to data and refreshes the same adapter. Both tasks
 * turn each JSON entry into a map with the keys datId, imageAddress, theme, address and
 * datingTime, which the row views and click handlers read.
 */
package com.talrero.circle;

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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.talrero.activity.JzjActivity;
import com.talrero.activity.MainActivity;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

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
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class DatingShowActivity extends Activity {
	ListView list;
	DetialAdapter adapter;
	/**
	 * These are static, so the last parsed data array and raw reply body are shared by every
	 * instance of this activity, and each task overwrites them on every 200 reply.
	 */
	public static JSONArray resStr = null;
	public static String res = null;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Page 1 is fetched by initView, so pull-up loading starts at 2. The counter moves on as soon
	 * as a request is started, and goes back when that request brings no rows.
	 */
	int page = 2;
	/**
	 * The adapter holds this same list object, so rows appended here appear once
	 * notifyDataSetChanged is called.
	 */
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	/**
	 * Staging list for one pull-up page: ShowCircleTask fills it in the background, and it is
	 * moved into data on the main thread.
	 */
	List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
	/**
	 * Both tasks use this as scratch space for the row being built, and a new HashMap is created
	 * for each entry before it is added.
	 */
	Map<String, String> map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because window features cannot be requested once
		// the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.jzj_circle_yue_show);

		// The task starts before the list view is looked up; its onPostExecute runs later on the
		// main thread, after mPullRefreshListView has been assigned.
		initView();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// Only pulling up from the end is enabled, and that drives paging through
		// onPullUpToRefresh.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);  
		mPullRefreshListView.setSelected(true);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");// 刚下来时，显示的提示
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");// 刷新时
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");// 下来达到一定距离时，显示的提示
				
				
				ShowCircleTask task = new ShowCircleTask();
				// page+"" is evaluated before page++, so the request carries the current number:
				// with page at 2 the task asks for page 2, and page becomes 3 while it runs.
				task.execute(JzjActivity.userid,page+"","10");
				page++;
			}
		});
		mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent intent =new Intent(DatingShowActivity.this,DatingDetailActivity.class);
				// The position passed here is one ahead of the index in data, so position 1 opens
				// data entry 0.
				intent.putExtra("datId", data.get(position - 1).get("datId"));
				startActivity(intent);
				
			}
		});
	}
	
	// 友盟计数功能
	protected void onResume() {
		super.onResume();
		// Clears the new-dating badges and counters kept in static fields of JzjActivity and
		// MainActivity; those views must already exist when this resumes, or a
		// NullPointerException is thrown.
		JzjActivity.tuiDian02.setVisibility(View.GONE);
		MainActivity.datingCount = 0;
		MainActivity.type = "";
		MainActivity.tuiDian.setVisibility(View.GONE);
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	public void initView(){
		ShowTask task = new ShowTask();
		task.execute(JzjActivity.userid,"1","10");
	
	}
	public void back(View v){
		finish();
	}
	public void addDating(View v){
		
		Intent intent = new Intent(this,AddDatingActivity.class);
		startActivity(intent);
		// The list is finished here, so returning from the add screen does not come back to it.
		finish();
		
	}
	/**
	 * Binds each map in the given list to one row, keeping the caller's list itself rather than a
	 * copy.
	 */
	class DetialAdapter extends BaseAdapter{
		private Context mContext;

		private List<Map<String, String>> mList;
		public DetialAdapter(Context _context,List<Map<String, String>> list){

			mContext = _context;
			mList = list;

		}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Each row is inflated once and its child views are cached in a ViewHolder tag, which
			// recycled rows reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.jzj_circle_yue_show_item, parent,false);
				viewHolder.theme = (TextView)convertView.findViewById(R.id.theme);
				viewHolder.addressTV = (TextView)convertView.findViewById(R.id.addressTV);
				viewHolder.timeTV = (TextView)convertView.findViewById(R.id.timeTV);
				
				viewHolder.image = (ImageView)convertView.findViewById(R.id.imageView1);
				viewHolder.dain = (ImageView)convertView.findViewById(R.id.dain);
				viewHolder.btn = (Button)convertView.findViewById(R.id.btn_query);
				
				
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> map = mList.get(position);
			viewHolder.theme.setText(map.get("theme"));
			viewHolder.addressTV.setText(map.get("address"));
			viewHolder.timeTV.setText(map.get("datingTime"));
			// The shared Universal Image Loader instance loads imageAddress into the row's image
			// view.
			ImageLoader.getInstance().displayImage(map.get("imageAddress"), viewHolder.image);
			// A new listener is set on every bind, so the captured position matches the row now
			// shown; it opens the same detail screen as the list item click.
			viewHolder.dain.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String datId = mList.get(position).get("datId");
					
					Intent intent = new Intent(DatingShowActivity.this,DatingDetailActivity.class);
					intent.putExtra("datId",datId );
					startActivity(intent);
				}
			});
			
			
			return convertView;
		}


		public class ViewHolder {
			ImageView image,dain;
			TextView theme,addressTV,timeTV;
			Button btn;
		}
	}
	/**
	 * Loads the first page straight into data, because data is empty before this runs and no
	 * adapter exists yet; its arguments are userId, page and pageSize, in that order.
	 */
	class ShowTask extends AsyncTask<String, Integer, String> {
		
		String imageAddress = null;
		String theme = null;
		String address = null;
		String datingTime = null;
		String datId = null;
		String province = null;
		String city = null;
		String district = null;
		@Override
		protected String doInBackground(String... arg0) {
			
			String userid = arg0[0];
			String page = arg0[1];
			String pageSize = arg0[2];
			HttpClient hc = new DefaultHttpClient();
			HttpPost  request = new HttpPost(RequestPath.datingPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			BasicNameValuePair param = new BasicNameValuePair("userId", userid);
			BasicNameValuePair param1 = new BasicNameValuePair("page", page);
			BasicNameValuePair param2 = new BasicNameValuePair("pageSize", pageSize);
			// The three values are sent as a UTF-8 form body.
			parameters.add(param);
			parameters.add(param1);
			parameters.add(param2);
			HttpEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters,HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
			    // Any status other than 200 falls through to the failure result.
			    if(response.getStatusLine().getStatusCode() == 200){
			    	res = EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
					JSONTokener jsonParser = new JSONTokener(res);
					JSONObject json = (JSONObject) jsonParser.nextValue();
					 resStr = json.getJSONArray("data");
					// An empty data array also counts as failure, so no adapter is created.
					if (resStr.length() > 0) {
						  for (int i = 0; i < resStr.length(); i++) {  
						    JSONObject info = (JSONObject) new JSONTokener(resStr.get(i).toString()).nextValue();
						    datId = info.getString("datId");
						    imageAddress = info.getString("imageAddress");
						    theme = info.getString("theme");
						    address = info.getString("address");
						    province = info.getString("province");
							city = info.getString("city");
							district = info.getString("district");
						    datingTime = info.getString("datingTime");
						    SimpleDateFormat sdf = new SimpleDateFormat("yy年MM月dd日 HH:mm:ss");
						    // datingTime is read as epoch milliseconds and formatted in the
						    // device's default time zone with a two-digit year.
						    String time = sdf.format(new Date(Long.parseLong(datingTime)));
						    map = new HashMap<String, String>();
							map.put("datId", datId);
							map.put("imageAddress", imageAddress);
							map.put("theme", theme);
							// The location parts are joined with no separator: province A, city B,
							// district C and address D give ABCD.
							map.put("address", province+city+district+address);
							map.put("datingTime", time);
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
			// Returned on a non-200 reply, an empty array or a caught I/O error; the caller
			// matches only the exact string success.
			return "faile";
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if("success".equals(result)){
				// ShowCircleTask refreshes this same adapter, or sets one up as here when this
				// branch has not run.
				adapter = new DetialAdapter(DatingShowActivity.this, data);
				list = mPullRefreshListView.getRefreshableView();
				list.setAdapter(adapter);

			}
		}
	}
	/**
	 * Sends the same request and does the same parsing as ShowTask, but its rows go into datas, so
	 * data changes only on the main thread in onPostExecute.
	 */
	class ShowCircleTask extends AsyncTask<String, Integer, String> {
		
		String imageAddress = null;
		String theme = null;
		String address = null;
		String datingTime = null;
		String datId = null;
		String province = null;
		String city = null;
		String district = null;
		@Override
		protected String doInBackground(String... arg0) {
			
			String userid = arg0[0];
			String page = arg0[1];
			String pageSize = arg0[2];
			HttpClient hc = new DefaultHttpClient();
			HttpPost  request = new HttpPost(RequestPath.datingPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			BasicNameValuePair param = new BasicNameValuePair("userId", userid);
			BasicNameValuePair param1 = new BasicNameValuePair("page", page);
			BasicNameValuePair param2 = new BasicNameValuePair("pageSize", pageSize);
			parameters.add(param);
			parameters.add(param1);
			parameters.add(param2);
			HttpEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters,HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
			    if(response.getStatusLine().getStatusCode() == 200){
			    	res = EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
					JSONTokener jsonParser = new JSONTokener(res);
					JSONObject json = (JSONObject) jsonParser.nextValue();
					 resStr = json.getJSONArray("data");
					if (resStr.length() > 0) {
						  for (int i = 0; i < resStr.length(); i++) {  
						    JSONObject info = (JSONObject) new JSONTokener(resStr.get(i).toString()).nextValue();
						    datId = info.getString("datId");
						    imageAddress = info.getString("imageAddress");
						    theme = info.getString("theme");
						    address = info.getString("address");
						    province = info.getString("province");
							city = info.getString("city");
							district = info.getString("district");
						    datingTime = info.getString("datingTime");
						    SimpleDateFormat sdf = new SimpleDateFormat("yy年MM月dd日 HH:mm:ss");
						    String time = sdf.format(new Date(Long.parseLong(datingTime)));
						    map = new HashMap<String, String>();
						    map.put("datId", datId);
						    map.put("imageAddress", imageAddress);
						    map.put("theme", theme);
						    map.put("address", province+city+district+address);
						    map.put("datingTime", time);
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
			
			if("success".equals(result)){
				data.addAll(datas);
				// 已加入列表的页不再保留，避免下次加载时重复
				datas.clear();
				// Covers the case where the first page failed and no adapter was made; this page
				// then becomes the list's first content.
				if(adapter==null){
					adapter = new DetialAdapter(DatingShowActivity.this, data);
					list = mPullRefreshListView.getRefreshableView();
					list.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();//更新数据源冲掉loading状态ie通过刷新和onRefreshComplete方法就可以了 
			}else{
				mPullRefreshListView.onRefreshComplete();//更新数据源冲掉loading状态ie通过刷新和onRefreshComplete方法就可以了 
				// The page is asked for again on the next pull.
				page--;
				// This toast is shown for any failure, including network errors, not only for an
				// empty page.
				Toast.makeText(DatingShowActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
