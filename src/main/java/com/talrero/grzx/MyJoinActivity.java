/*
 * Lists the dates the user has joined, loading them from the server ten at a time into a list that
 * can only be pulled up. ShowTask requests page 1 when the screen opens and fills data; each
 * pull-up clears datas, runs ShowCircleTask for the next page into datas, and its onPostExecute
 * appends those rows to data. The adapter holds a reference to data itself, so appended rows
 * appear after notifyDataSetChanged. Both tasks parse the same JSON shape, store each row as a
 * string map keyed datId, imageAddress, theme, address and datingTime, and report "success" or
 * "faile" to the UI thread.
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

public class MyJoinActivity extends Activity
{
	public static UserInfo mUserInfo;

	/**
	 * Static and written by both tasks: the raw body and the data array of the last response that
	 * came back with status 200.
	 */
	public static String res = null;
	public static JSONArray resStr = null;
	
	public static String userId;
	public static JSONArray zanList;
	public static JSONArray commentList;
	public static JSONArray files;
	
	String infoId;
	String headImg;
	String userName;
	String alias;
	String addTime;
	String infoContent;
	
	TextView titleName;
	
	DetialAdapter adapter;
	ListView list;
	
	Map<String, String> map;

	String rename;
	
	/**
	 * Next page number for a pull-up; page 1 is loaded by initView, so the first pull asks for
	 * page 2, the next for page 3, and so on.
	 */
	int page=2;

	private PullToRefreshListView mPullRefreshListView;

	String zanStr="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_mydating_mydating);
		
		titleName=(TextView)findViewById(R.id.titleName);
		titleName.setText("参与的约会");
		
		initView();
		
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.commentlist);
		
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);// 只能上拉
		mPullRefreshListView.setSelected(true);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() 
		{
			// Left empty: the PULL_FROM_END mode set above only allows pulling from the end of the
			// list.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
			{
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"释放开始加载");
				// Do work to refresh the list here.
				datas.clear();
				// Because datas was just cleared, when ShowCircleTask merges it into data it holds
				// only this page's rows.
				ShowCircleTask task=new ShowCircleTask();
				task.execute(GrzxActivity.userid, page+"", 10+"");
				// Advanced as soon as the request is queued, whatever its result, so the next pull
				// asks for the following page number.
				page++;
			}
		});
	}
	
	/**
	 * Rows the adapter shows; ShowTask fills it with page 1 and ShowCircleTask appends each pulled
	 * page.
	 */
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	/**
	 * Staging list for the rows of the most recent pull-up only.
	 */
	List<Map<String, String>> datas = new ArrayList<Map<String, String>>();

	public void initView()
	{
		ShowTask task=new ShowTask();
		// Arguments are user id, page and page size in that order, read back as params[0],
		// params[1] and params[2] in doInBackground.
		task.execute(GrzxActivity.userid, 1+"", 10+"");
	}
	
	public void back(View v)
	{
		finish();
	}
	
	
	/**
	 *  展示约会信息
	 */
	class DetialAdapter extends BaseAdapter
	{
		private Context mContext;
		private List<Map<String, String>> mList;

		
		public DetialAdapter(Context ctx, List<Map<String, String>> list)
		{
			mContext = ctx;
			// Keeps the passed list itself rather than a copy, so rows later added to data show up
			// once notifyDataSetChanged is called.
			mList =  list;
		}

		@Override
		public int getCount() 
		{
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) 
		{
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) 
		{
			ViewHolder holder = null;
			// Child views are inflated and looked up only for a new row; a recycled row reuses the
			// ViewHolder stored in its tag.
			if (view == null) 
			{
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.jzj_circle_yue_show_item,arg2, false);
				
				holder.theme = (TextView)view.findViewById(R.id.theme);
				holder.addressTV = (TextView)view.findViewById(R.id.addressTV);
				holder.timeTV = (TextView)view.findViewById(R.id.timeTV);
				holder.image = (ImageView)view.findViewById(R.id.imageView1);
				holder.dain = (ImageView)view.findViewById(R.id.dain);
				holder.btn = (Button)view.findViewById(R.id.btn_query);
				
				view.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) view.getTag();
			}
			
			final Map<String, String> map=mList.get(position);
			
			holder.theme.setText(map.get("theme"));
			holder.addressTV.setText(map.get("address"));
			holder.timeTV.setText(map.get("datingTime"));
			
			// Universal Image Loader fetches the picture at imageAddress and sets it into the
			// row's image view.
			ImageLoader.getInstance().displayImage(map.get("imageAddress"), holder.image);
			
			// A new listener is set on every bind, so a recycled row opens the detail for the
			// position it currently shows.
			holder.dain.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The id is read from mList when the click happens and passed to the detail
					// screen as the datId extra.
					String datId=mList.get(position).get("datId");
					Intent i=new Intent(MyJoinActivity.this, MyDatingDetailActivity.class);
					i.putExtra("datId", datId);
					startActivity(i);
				}
			});
			return view;
		}
		
		public class ViewHolder 
		{
			TextView theme, addressTV, timeTV;
			ImageView image, dain;
			Button btn;
		}
	}
	
	
	/**
	 * Fetches the first page into data and, on success, binds a new adapter to the list.
	 */
	class ShowTask extends AsyncTask<String, Integer, String>
	{
		Bundle bd=new Bundle();
		int count=0;
		String imageAddress=null;
		String theme=null;
		String address=null;
		String datingTime=null;
		String datId=null;
		
		protected String doInBackground(String... params) 
		{
			// 初始化网络请求
			String userid = params[0];
			String page = params[1];
			String pageSize = params[2];
			HttpClient hc = new DefaultHttpClient();
			// Posts a UTF-8 form body with userId, page and pageSize to myJoinDatingPath.
			HttpPost request = new HttpPost(RequestPath.myJoinDatingPath);
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			BasicNameValuePair userId = new BasicNameValuePair("userId", userid);
			BasicNameValuePair pagePair = new BasicNameValuePair("page", page);
			BasicNameValuePair pageSizePair = new BasicNameValuePair("pageSize",pageSize);
			paramsList.add(userId);
			paramsList.add(pagePair);
			paramsList.add(pageSizePair);
			try 
			{
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramsList,HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse hr = hc.execute(request);
				// Any status other than 200 returns "faile" without reading the body.
				if (hr.getStatusLine().getStatusCode() == 200)
				{
					res = EntityUtils.toString(hr.getEntity(), "UTF-8");
					JSONTokener jsonParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
					// The body is parsed as a JSON object whose data array holds one object per
					// joined date.
					resStr = jsonObject.getJSONArray("data"); // 返回的数据
					// An empty data array also returns "faile", so onPostExecute binds nothing.
					if(resStr.length()>0)
					{
						int i = 0;
						for (i = 0; i < resStr.length(); i++)
						{
							// Each element is turned back into a string and parsed again into its
							// own JSONObject before its fields are read.
							JSONTokener jsonTokenerUserList = new JSONTokener(resStr.get(i).toString());
							JSONObject jsonObjectUserList = (JSONObject) jsonTokenerUserList.nextValue();
							
							datId=jsonObjectUserList.getString("datId");
							imageAddress=jsonObjectUserList.getString("imageAddress");
							theme=jsonObjectUserList.getString("theme");
							address=jsonObjectUserList.getString("address");
							datingTime = jsonObjectUserList.getString("datingTime");
							
							SimpleDateFormat sdf=new SimpleDateFormat("yy年MM月dd日 HH:mm:ss");
							// datingTime arrives as epoch milliseconds in a string and is stored
							// already formatted with a two-digit year and 24-hour time, in the
							// device's default time zone.
							String date=sdf.format(new Date(Long.parseLong(datingTime)));
							
							// Assigns the shared map field, but each row gets a new HashMap, so
							// rows already added to data keep their own values.
							map=new HashMap<String, String>();
							
							map.put("datId", datId);
							map.put("imageAddress", imageAddress);
							map.put("theme", theme);
							map.put("address", address);
							map.put("datingTime",date);
							
							data.add(map);
						}
						return "success";
					}
					else
					{
						return "faile";
					}
				} 
				else 
				{
					return "faile";
				}
			} 
			catch (UnsupportedEncodingException e1) 
			{
				e1.printStackTrace();
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// Reached only after a caught encoding, protocol or I/O error, which is printed and
			// then reported as "faile".
			return "faile";
		}
		
		/**
		 * 后
		 *  result是返回的结果
		 */
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// On "faile" nothing is bound and the list stays empty until a pull-up returns rows.
			if ("success".equals(result))
			{
				// The adapter is created here when page 1 returned rows; after an empty or failed
				// first page, ShowCircleTask creates it with the first pulled rows.
				adapter = new DetialAdapter(MyJoinActivity.this, data);
				list=mPullRefreshListView.getRefreshableView();
				list.setAdapter(adapter);
			}
		}
	}
	
	
	/**
	 * Sends the same request and parses the same way as ShowTask, but for the page chosen by the
	 * pull-up handler, and collects the rows into datas.
	 */
	class ShowCircleTask extends AsyncTask<String, Integer, String>
	{
		Bundle bd=new Bundle();
		int count=0;
		String imageAddress=null;
		String theme=null;
		String address=null;
		String datingTime=null;
		String datId=null;
		
		
		protected String doInBackground(String... params) 
		{
			// 初始化网络请求
			String userid = params[0];
			String page = params[1];
			String pageSize = params[2];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.myJoinDatingPath);
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			BasicNameValuePair userId = new BasicNameValuePair("userId", userid);
			BasicNameValuePair pagePair = new BasicNameValuePair("page", page);
			BasicNameValuePair pageSizePair = new BasicNameValuePair("pageSize",pageSize);
			paramsList.add(userId);
			paramsList.add(pagePair);
			paramsList.add(pageSizePair);
			try 
			{
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramsList,HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse hr = hc.execute(request);
				if (hr.getStatusLine().getStatusCode() == 200)
				{
					res = EntityUtils.toString(hr.getEntity(), "UTF-8");
					JSONTokener jsonParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
					resStr = jsonObject.getJSONArray("data"); // 返回的数据
					if(resStr.length()>0)
					{
						int i = 0;
						for (i = 0; i < resStr.length(); i++)
						{
							JSONTokener jsonTokenerUserList = new JSONTokener(resStr.get(i).toString());
							JSONObject jsonObjectUserList = (JSONObject) jsonTokenerUserList.nextValue();
							
							datId=jsonObjectUserList.getString("datId");
							imageAddress=jsonObjectUserList.getString("imageAddress");
							theme=jsonObjectUserList.getString("theme");
							address=jsonObjectUserList.getString("address");
							datingTime = jsonObjectUserList.getString("datingTime");
							
							SimpleDateFormat sdf=new SimpleDateFormat("yy年MM月dd日 HH:mm:ss");
							String date=sdf.format(new Date(Long.parseLong(datingTime)));
							
							map=new HashMap<String, String>();
							
							map.put("datId", datId);
							map.put("imageAddress", imageAddress);
							map.put("theme", theme);
							map.put("address", address);
							map.put("datingTime",date);
							
							// Rows go to datas, not data; they are merged into data later in
							// onPostExecute on the UI thread.
							datas.add(map);
						}
						return "success";
					}
					else
					{
						return "faile";
					}
				} 
				else 
				{
					return "faile";
				}
			} 
			catch (UnsupportedEncodingException e1) 
			{
				e1.printStackTrace();
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return "faile";
		}
		
		/**
		 * 后
		 *  result是返回的结果
		 */
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if ("success".equals(result))
			{
				// Appends this page after the rows already shown; for example 10 rows from page 1
				// plus 10 from page 2 make a list of 20.
				data.addAll(datas);
				// No adapter yet when the first page failed or was empty: set one up as ShowTask does.
				if (adapter == null)
				{
					adapter = new DetialAdapter(MyJoinActivity.this, data);
					list=mPullRefreshListView.getRefreshableView();
					list.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				// Ends the refreshing state of the pull-up footer once the new rows are in place.
				mPullRefreshListView.onRefreshComplete();
			}
			else
			{
				// A failed or empty page also ends the refresh, then tells the user there is no
				// more content.
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(MyJoinActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
