/*
 * Shows nearby users around the location read from JccActivity when the activity is created.
 * ShowTask loads page 1 of 20 and, if it succeeds, builds the list adapter, a header of three
 * active users plus an entry to AroundBangActivity, and the row click listener. Each pull-up
 * starts ShowCircleTask for the next page, which collects rows into data2 and then appends them to
 * data, the list the adapter reads. Both tasks post lng, lat, page and pageSize as a UTF-8 form to
 * the same endpoint, and return "success" when the server answers 200 and its data is read, or
 * "faile" on any other status or an I/O error. Tapping a header image or a row opens
 * SimpleMessageActivity with the current user and the tapped user's id.
 */
package com.talrero.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.JccActivity;
import com.talrero.activity.MainActivity;
import com.talrero.express.LoadingDialog;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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
import org.apache.http.util.EntityUtils;

/**
 * 附近人
 */
public class AroundActivity extends Activity {
	
	/**
	 * Assigned in onCreate after the first task starts; ShowTask.onPostExecute runs on the main
	 * thread only after onCreate returns, so this is set by the time it is read there.
	 */
	private PullToRefreshListView mPullRefreshListView;
	// 纬度  
	private double latitude =JccActivity.latitude;  
	// 经度  
	private double longitude = JccActivity.longitude;
	
	/**
	 * Every row shown, in server order; the adapter holds this same list, so rows appended here
	 * appear after notifyDataSetChanged.
	 */
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	/**
	 * Holds one page from ShowCircleTask; it is cleared before each pull and appended to data on
	 * success.
	 */
	List<Map<String, String>> data2 = new ArrayList<Map<String, String>>();
	/**
	 * Image URLs of up to three active users, filled by ShowTask and padded to three by
	 * getheadView.
	 */
	List<String> heads = new ArrayList<String>();
	private ListView list;
	/**
	 * Maps the header slot "0", "1" or "2" to that user's id.
	 */
	Map<String, String> headUserIds = new HashMap<String, String>();
	DetialAdapter adapter;
	/**
	 * Scratch reference for the row being built; each loop iteration assigns a new HashMap before
	 * filling it, so each row in data is its own object.
	 */
	Map<String, String> map;
	
	/**
	 * Next page for a pull-up; it starts at 2 because onCreate already asks for page 1.
	 */
	int page = 2;
	
	/**
	 * imageView1 is a fixed entry to AroundBangActivity, while imageView2 to imageView4 show heads
	 * 0 to 2 and open a chat with the matching user.
	 */
	private View getheadView(){
		View headerView = LayoutInflater.from(this).inflate(R.layout.jzj_around_head, null);
    	ImageView imageView1 = (ImageView) headerView.findViewById(R.id.imageView1);
    	ImageView imageView2 = (ImageView) headerView.findViewById(R.id.imageView2);
    	ImageView imageView3 = (ImageView) headerView.findViewById(R.id.imageView3);
    	ImageView imageView4 = (ImageView) headerView.findViewById(R.id.imageView4);
    	// Fewer than three active users, or none when the first load failed, leave the other
    	// slots empty, and an empty slot opens nothing.
    	while (heads.size() < 3) {
    		heads.add("");
    	}
    	ImageLoader.getInstance().displayImage(heads.get(0), imageView2);
    	ImageLoader.getInstance().displayImage(heads.get(1), imageView3);
    	ImageLoader.getInstance().displayImage(heads.get(2), imageView4);
    	
    	imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AroundActivity.this,AroundBangActivity.class);
				// Coordinates travel as strings built by concatenation, for example 39.9 becomes
				// "39.9".
				intent.putExtra("lng", ""+longitude);
				intent.putExtra("lat", ""+latitude);
				startActivity(intent);
			}
		});
    	imageView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (headUserIds.get("0") == null) {
					return;
				}
				Intent intent = new Intent(AroundActivity.this,SimpleMessageActivity.class);
				intent.putExtra("userId", MainActivity.userid);
				// The target user is found through headUserIds, keyed by this slot.
				intent.putExtra("targetUserId", headUserIds.get("0"));
				startActivity(intent);
			}
		});
    	imageView3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (headUserIds.get("1") == null) {
					return;
				}
				Intent intent = new Intent(AroundActivity.this,SimpleMessageActivity.class);
				intent.putExtra("userId", MainActivity.userid);
				intent.putExtra("targetUserId", headUserIds.get("1"));
				startActivity(intent);
			}
		});
    	imageView4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (headUserIds.get("2") == null) {
					return;
				}
				Intent intent = new Intent(AroundActivity.this,SimpleMessageActivity.class);
				intent.putExtra("userId", MainActivity.userid);
				intent.putExtra("targetUserId", headUserIds.get("2"));
				startActivity(intent);
			}
		});
		return headerView;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_around);
		// ShowTask.onPostExecute dismisses this dialog whichever way the load ends.
		showLoadingDialog("正在加载...");
		ShowTask task = new ShowTask();
		// Arguments are read by position in doInBackground as lng, lat, page and pageSize, here
		// page "1" of size "20".
		task.execute(longitude+"",latitude+"","1","20");
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// 设置上拉加载
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// Only relabels the loading layout and starts no load; with the mode set to
					// pull from the end, loading happens in onPullUpToRefresh.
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
						
						// Cleared first so that data2 holds only the page being fetched when it is
						// appended to data.
						data2.clear();
						
						ShowCircleTask task = new ShowCircleTask();
						// For example page 2 is requested here and page then becomes 3.
						task.execute(longitude+"",latitude+"",page+"","20");
						// The page number advances as soon as the request starts; a failed request
						// puts it back.
						page++;
					}
				});
	}

	/**
	 * The latest dialog; showLoadingDialog replaces this reference without dismissing an earlier
	 * dialog.
	 */
	public LoadingDialog dialog = null;

	public void showLoadingDialog(String dialogStr) {
		dialog = new LoadingDialog(this, dialogStr);
		dialog.show();
	}

	public void dismissLoadingDialog() {
		// The check makes a repeated dismiss do nothing, which matters when ShowCircleTask's
		// fallback runs ShowTask.onPostExecute after the dialog is already gone.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Closes the activity; the View argument is not read.
	 */
	public void back(View v){
		this.finish();
	}
	
	/**
	 * 需要读取服务器端数据的，一定要写在AsyncTask中，
	 * 并且要在activity中创建内部类继承AsyncTask
	 */
	class ShowTask extends AsyncTask<String, Integer, String>{
		/**
		 * These fields are scratch values, overwritten for each array entry.
		 */
		JSONObject resStr = null;
		JSONArray nearUserResultList,activityNearUserResultList;
		String userId = null;
		String userName = null;
		String headImg = null;
		String alias = null;
		String distance = null;
		String sex = null;
		String signature = null;
		String bangheadImg = null;
		String banguserId = null;
		/**
		 * Distance in metres for the current entry; an entry with an empty distance keeps the
		 * previous entry's value, and 0 before any entry.
		 */
		double ress = 0;
		@Override
		protected String doInBackground(String... params) {
			String lng = params[0];
			String lat = params[1];
			String page = params[2];
			String pageSize = params[3];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.aroundPathNew);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			
			NameValuePair nameValuePair = new BasicNameValuePair("lng", lng);
			NameValuePair nameValuePair2 = new BasicNameValuePair("lat", lat);
			NameValuePair nameValuePair3 = new BasicNameValuePair("page", page);
			NameValuePair nameValuePair4 = new BasicNameValuePair("pageSize", pageSize);
			parameters.add(nameValuePair);
			parameters.add(nameValuePair2);
			parameters.add(nameValuePair3);
			parameters.add(nameValuePair4);
			
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// On any other status, nothing is added to heads or data and "faile" is returned.
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String res = EntityUtils.toString(response.getEntity(), "UTF-8");
					// Expects a top-level object whose "data" object holds the two user arrays.
					JSONObject jsonObject = (JSONObject) new JSONTokener(res).nextValue();
					resStr = jsonObject.getJSONObject("data");
					activityNearUserResultList = resStr.getJSONArray("activityNearUserResultList");
					// Reads at most the first three entries, for the header's three images from
					// heads indexes 0 to 2.
					for (int a = 0; a < Math.min(3, activityNearUserResultList.length()); a++) {
						JSONObject json = (JSONObject) new JSONTokener(activityNearUserResultList.get(a).toString()).nextValue();
						bangheadImg = json.getString("headImg");
						// heads starts empty because only onCreate runs this background load, so
						// index a in heads matches slot key a in headUserIds.
						heads.add(bangheadImg);
						banguserId = json.getString("userId");
						// The key is the slot, so two users with the same image URL keep their own entry.
						headUserIds.put(""+a, banguserId);
					}
					
					nearUserResultList = resStr.getJSONArray("nearUserResultList");
					for (int i = 0; i < nearUserResultList.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) new JSONTokener(nearUserResultList.get(i).toString()).nextValue();
						userId = jsonObject2.getString("userId");
						userName = jsonObject2.getString("userName");
						alias = jsonObject2.getString("alias");
						headImg = jsonObject2.getString("headImg");
						
						distance = jsonObject2.getString("distance");
						sex = jsonObject2.getString("sex");
						signature = jsonObject2.getString("signature");
						
						distance = NullFomat.nullSafeString2(distance);
						// Keeps at most five characters, for example "1.23456789" becomes "1.234".
						distance = distance.substring(0, Math.min(5, distance.length()));
						if(!"".equals(distance)){
							// For example "1.234" gives 1234.0, shown below as "1234米以内"; the int
							// cast drops any fraction.
							ress = Double.parseDouble(distance)*1000;
						}
						map = new HashMap<String, String>();
						// The alias wins over userName; when both are empty the row has no
						// userName key and its name text is set to null.
						if(!"".equals(alias)){
							map.put("userName", alias);
						}else if(!"".equals(userName)){
							map.put("userName", userName);
						}
						map.put("distance", (int)ress+"米以内");
						map.put("image", headImg);
						map.put("userId", userId);
						map.put("sex", sex);
						map.put("signature", signature);
						
						data.add(map);
					}
					// Returned even when both arrays are empty, which leaves an empty list under
					// the header.
					return "success";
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
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The adapter, header and item listener are installed only when the first load
			// succeeds; a failed load ends the dialog and says so.
			if("success".equals(result)){

            	// The adapter wraps data itself, not a copy, so later appends reach it.
            	adapter = new DetialAdapter(AroundActivity.this, data);
            	
            	list = mPullRefreshListView.getRefreshableView();
            	// The header is added before setAdapter, and only after ShowTask has filled heads
            	// and headUserIds, which getheadView reads.
            	list.addHeaderView(getheadView(), null, false);
            	
				list.setAdapter(adapter);
				dismissLoadingDialog();
				
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// Two rows precede the first data row here, so tapping position 2 opens
						// data.get(0).
						String userId = data.get(arg2-2).get("userId");
						Intent intent = new Intent(AroundActivity.this,SimpleMessageActivity.class);
						intent.putExtra("userId", MainActivity.userid);
						intent.putExtra("targetUserId", userId);
						startActivity(intent);
					}
				});
            }else{
				dismissLoadingDialog();
				Toast.makeText(AroundActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
		}
	}
	
	/**
	 * Sends the same request as ShowTask for a later page but reads only nearUserResultList, into
	 * data2, and leaves the header untouched.
	 */
	class ShowCircleTask extends AsyncTask<String, Integer, String>{
		JSONObject resStr = null;
		JSONArray nearUserResultList;
		String userId = null;
		String userName = null;
		String headImg = null;
		String alias = null;
		String distance = null;
		String sex = null;
		String signature = null;
		double ress = 0;
		@Override
		protected String doInBackground(String... params) {
			String lng = params[0];
			String lat = params[1];
			String page = params[2];
			String pageSize = params[3];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.aroundPathNew);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			
			NameValuePair nameValuePair = new BasicNameValuePair("lng", lng);
			NameValuePair nameValuePair2 = new BasicNameValuePair("lat", lat);
			NameValuePair nameValuePair3 = new BasicNameValuePair("page", page);
			NameValuePair nameValuePair4 = new BasicNameValuePair("pageSize", pageSize);
			parameters.add(nameValuePair);
			parameters.add(nameValuePair2);
			parameters.add(nameValuePair3);
			parameters.add(nameValuePair4);
			
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String res = EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONObject jsonObject = (JSONObject) new JSONTokener(res).nextValue();
					resStr = jsonObject.getJSONObject("data");
					nearUserResultList = resStr.getJSONArray("nearUserResultList");
					for (int i = 0; i < nearUserResultList.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) new JSONTokener(nearUserResultList.get(i).toString()).nextValue();
						userId = jsonObject2.getString("userId");
						userName = jsonObject2.getString("userName");
						alias = jsonObject2.getString("alias");
						headImg = jsonObject2.getString("headImg");
						
						distance = jsonObject2.getString("distance");
						sex = jsonObject2.getString("sex");
						signature = jsonObject2.getString("signature");
						
						// Here the string is cut to five characters before nullSafeString2 runs,
						// the reverse of ShowTask's order.
						distance = distance.substring(0, Math.min(5, distance.length()));
						distance = NullFomat.nullSafeString2(distance);
						if(!"".equals(distance)){
							ress = Double.parseDouble(distance)*1000;
						}
						map = new HashMap<String, String>();
						if(!"".equals(alias)){
							map.put("userName", alias);
						}else if(!"".equals(userName)){
							map.put("userName", userName);
						}
						map.put("distance", (int)ress+"米以内");
						map.put("image", headImg);
						map.put("userId", userId);
						map.put("sex", sex);
						map.put("signature", signature);
						
						// Rows go to data2, not data, so they reach the list only when
						// onPostExecute appends them on the main thread.
						data2.add(map);
					}
					// A page with no users still counts as success, so page stays advanced and the
					// list does not change.
					return "success";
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
				// The new page's rows follow the existing ones in server order.
				data.addAll(data2);
				// adapter is only set by a successful ShowTask; after a failed first load this page
				// starts the list, with the header and item listener ShowTask installs.
				if (adapter == null) {
					new ShowTask().onPostExecute(result);
				}
				// The adapter exists at this point in both cases, since the fallback above creates
				// it.
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
            }else{
            	mPullRefreshListView.onRefreshComplete();
            	// The failed page is asked for again on the next pull.
            	page--;
            	// The same message is shown for any failure, including a network error or a
            	// non-200 status.
            	Toast.makeText(AroundActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
            }
		}
	}
	
	/**
	 * Renders rows from the list given to the constructor, keeping that reference, so the activity
	 * adds rows by changing data and calling notifyDataSetChanged.
	 */
	class DetialAdapter extends BaseAdapter{
		
		private List<Map<String, String>> mList;
	    private Context mContext;
	    
		public DetialAdapter(Context context,List<Map<String,String>> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			// Counts data rows only; the header added with addHeaderView is handled by the
			// ListView.
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// The click listener reads data by position instead of calling getItem, so null here
			// and an id of 0 are not used by the shown code.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
			// view is first inflated.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.jzj_around_item, parent, false);
				holder.userName = (TextView) convertView.findViewById(R.id.userName);
				holder.qianTV = (TextView) convertView.findViewById(R.id.qianTV);
				holder.distance = (TextView) convertView.findViewById(R.id.distance);
				holder.image = (ImageView) convertView.findViewById(R.id.profile_image);
				holder.sex = (ImageView) convertView.findViewById(R.id.sex);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = mList.get(position);
			holder.userName.setText(map.get("userName"));
			holder.distance.setText(map.get("distance"));
			ImageLoader.getInstance().displayImage(map.get("image"), holder.image);
			// "0" and "1" pick the two sex icons; any other value sets nothing, so a reused row
			// keeps the icon it last showed.
			if("0".equals(map.get("sex"))){
				holder.sex.setImageResource(R.drawable.around_sex_man);
			}else if("1".equals(map.get("sex"))){
				holder.sex.setImageResource(R.drawable.around_sex_faman);
			}
			// The signature text goes into qianTV.
			holder.qianTV.setText(map.get("signature"));
			
			return convertView;
		}
		
		/**
		 * Caches the row's child views so that binding a reused row does not look them up again.
		 */
		public class ViewHolder{
			TextView userName,qianTV,distance;
			ImageView image,sex;
		}
	}
}
