/*
 * Shows a paged list of nearby users for the longitude and latitude passed in, and opens a message
 * screen for a tapped user. onCreate starts the first-page request on a background thread, and
 * each pull past the end of the list increments page and starts the next-page request. Both
 * requests turn the JSON reply into row maps and report to messageHandler through arg1 codes. Only
 * the handler, on the UI thread, changes data and the adapter. data holds every row shown, while
 * data2 buffers one later page that the worker fills and the handler copies in on message 2.
 */
package com.talrero.circle;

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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.MainActivity;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

/**
 *  周围帮
 *
 */
public class AroundBangActivity extends Activity{
	private PullToRefreshListView mPullRefreshListView ;
	ListView list;
	DetialAdapter adapter;
	/**
	 * Backing list for the adapter; it grows page by page and is never cleared, so the click
	 * listener can index it by list position.
	 */
	List<Map<String,String>> data = new ArrayList<Map<String,String>>();
	/**
	 * Filled by nextPageTask on its worker thread, cleared before each pull-up, and appended to
	 * data only when message 2 arrives.
	 */
	List<Map<String,String>> data2 = new ArrayList<Map<String,String>>();
	Map<String,String> maps;
	String lng,lat;
	/**
	 * Distance of the last parsed row in metres; it is a field, so its value carries over from one
	 * row to the next.
	 */
	double ress = 0;
	/**
	 * Scratch fields overwritten for each parsed row.
	 */
	String userId,userName,alias,sex,headImg,signature,distance;
	/**
	 * 1-based page number sent to the server; incremented before each pull-up request and
	 * decremented again on message 4.
	 */
	int page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_around_bang);
		Intent intent = getIntent();
		// Both coordinates are sent as strings, unchanged, in every request; a missing extra gives
		// null.
		lng = intent.getStringExtra("lng");
		lat = intent.getStringExtra("lat");
		//数据层
		new Thread(firstPageTask).start();
		//界面层
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist); 
		// Only the end of the list can be pulled, so onPullDownToRefresh only sets labels and
		// never starts a request.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);// 设置上拉加载更多模式
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false,true).setPullLabel("下拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false,true).setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false,true).setReleaseLabel("释放开始加载");
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false,true).setPullLabel("上拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false,true).setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false,true).setReleaseLabel("释放开始加载");
				// data2 is emptied before page++ and the thread start, so the next-page task fills
				// an empty buffer.
				data2.clear();
				page++;
				new Thread(nextPageTask).start();
			}
		});
	}
	//数据
	Runnable firstPageTask = new Runnable() {
		// Requests the current page, which is 1 when onCreate starts this task, with ten rows per
		// page.
		@Override
		public void run() {
			Map<String,String> ma = new HashMap<String,String>();
			ma.put("lng", lng);
			ma.put("lat", lat);
			ma.put("page", page+"");
			ma.put("pageSize", "10");
			// Rows are collected here and reach data on the UI thread with message 1.
			List<Map<String,String>> rows = new ArrayList<Map<String,String>>();
			try {
				// Sends the parameters with an empty file list; the reply must be a JSON object
				// with a "data" array of one object per user, otherwise the exception is only
				// printed and no message is sent.
				String result= CommantUtil.uploadSubmit(RequestPath.bangPath, ma, new ArrayList<File>());
				Log.i("TTT","result:"+result);
				JSONTokener parser = new JSONTokener(result);
				JSONObject re = (JSONObject) parser.nextValue();
				JSONArray res = re.getJSONArray("data");
				// An empty array sends nothing, so the list gets no adapter until a later page
				// arrives.
				if(res.length()>0){
					for(int i=0;i<res.length();i++){
						JSONTokener rowParser = new JSONTokener(res.get(i).toString());
						JSONObject rowJson = (JSONObject) rowParser.nextValue();
						userId = rowJson.getString("userId");
						userName = rowJson.getString("userName");
						alias = rowJson.getString("alias");
						sex = rowJson.getString("sex");
						headImg = rowJson.getString("headImg");
						signature = rowJson.getString("signature");
						distance = rowJson.getString("distance");
						distance = NullFomat.nullSafeString2(distance);
						// The distance text is cut to its first five characters, then multiplied
						// by 1000 and shown as a whole number; for example "2.2500001" becomes
						// "2.250", giving 2250.0 and "2250米以内".
						distance = distance.substring(0, Math.min(5, distance.length()));
						if(!"".equals(distance)){
							ress = Double.parseDouble(distance)*1000 ;
						}
						maps = new HashMap<String,String>();
						// The alias wins over userName; if both are empty the row has no
						// "userName" key and the row shows no name.
						if(!"".equals(alias)){
							maps.put("userName", alias);
						}else if(!"".equals(userName)){
							maps.put("userName", userName);
						}
						maps.put("distance", (int)ress+"米以内");
						maps.put("image", headImg);
						maps.put("userId", userId);
						maps.put("sex", sex);
						maps.put("signature", signature);
						rows.add(maps);
					}
					Message msg = new Message();
					msg.obj = rows;
					msg.arg1=1;
					// Code 1 carries the rows in obj; the handler appends them to data and builds
					// the adapter.
					messageHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	Runnable nextPageTask = new Runnable() {
		// Same request and parsing as firstPageTask, but the rows go straight into data2 and only
		// arg1 is set: 2 when rows arrived, 3 when the array is empty, 4 on any exception,
		// including a reply that is not a JSON object.
		@Override
		public void run() {
			Map<String,String> ma= new HashMap<String,String>();
			ma.put("lng", lng);
			ma.put("lat", lat);
			ma.put("page", page+"");
			ma.put("pageSize", "10");
			try {
				String result=CommantUtil.uploadSubmit(RequestPath.bangPath, ma, new ArrayList<File>());
				Log.i("TTT","result:"+result);
				JSONTokener parser = new JSONTokener(result);
				JSONObject re = (JSONObject) parser.nextValue();
				JSONArray res = re.getJSONArray("data");
				if(res.length()>0){
					for(int i=0;i<res.length();i++){
						JSONTokener rowParser = new JSONTokener(res.get(i).toString());
						JSONObject rowJson = (JSONObject) rowParser.nextValue();
						userId = rowJson.getString("userId");
						userName = rowJson.getString("userName");
						alias = rowJson.getString("alias");
						sex = rowJson.getString("sex");
						headImg = rowJson.getString("headImg");
						signature = rowJson.getString("signature");
						distance = rowJson.getString("distance");
						distance = NullFomat.nullSafeString2(distance);
						distance = distance.substring(0, Math.min(5, distance.length()));
						if(!"".equals(distance)){
							ress = Double.parseDouble(distance)*1000 ;
						}
						maps = new HashMap<String,String>();
						if(!"".equals(alias)){
							maps.put("userName", alias);
						}else if(!"".equals(userName)){
							maps.put("userName", userName);
						}
						maps.put("distance", (int)ress+"米以内");
						maps.put("image", headImg);
						maps.put("userId", userId);
						maps.put("sex", sex);
						maps.put("signature", signature);
						data2.add(maps);
					}
					Message msg = new Message();
					msg.arg1=2;
					messageHandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.arg1=3;
					messageHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Message 4 means the fetch failed.
				Message msg = new Message();
				msg.arg1=4;
				messageHandler.sendMessage(msg);
			}
		}
	};
	//界面UI
	private Handler messageHandler = new Handler() {
		// Runs on the main thread, so workers only build rows and data2 while every change to data
		// and the adapter happens here.
		public void handleMessage(Message msg) {
			if(msg.arg1==1){
				data.addAll((List<Map<String,String>>) msg.obj);
				// Each code 1 builds a fresh adapter over data and attaches the click listener
				// again.
				adapter = new DetialAdapter(AroundBangActivity.this,data);
				list = mPullRefreshListView.getRefreshableView();
				list.setAdapter(adapter);
				list.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Subtracts one because the pull-to-refresh list puts its header view at
						// position 0, so position 1 is data index 0.
						Map<String, String> m = data.get(position-1);
						Intent intent =new Intent(AroundBangActivity.this,SimpleMessageActivity.class);
				    	// Passes MainActivity.userid as userId and the tapped row's userId as
				    	// targetUserId.
				    	intent.putExtra("userId", MainActivity.userid);
				    	intent.putExtra("targetUserId",m.get("userId"));
				    	startActivity(intent);
					}
				});
			}else if(msg.arg1==2){
				data.addAll(data2);
				if(adapter==null){
					// No first page was shown: message 1 sets up the list and its clicks.
					msg.arg1=1;
					msg.obj=new ArrayList<Map<String,String>>();
					// Code 1 with an empty list adds nothing more, since data already holds data2,
					// but it creates the adapter, so notifyDataSetChanged below has one to call.
					handleMessage(msg);
				}
				adapter.notifyDataSetChanged();
				// Every code except 1 ends the pull-to-refresh loading state.
				mPullRefreshListView.onRefreshComplete();
			}else if(msg.arg1==3){
				Toast.makeText(AroundBangActivity.this, "没有更多内容了",Toast.LENGTH_SHORT).show();
				mPullRefreshListView.onRefreshComplete();
			}else if(msg.arg1==4){
				// The failed page is asked for again on the next pull.
				page--;
				Toast.makeText(AroundBangActivity.this, "加载失败",Toast.LENGTH_SHORT).show();
				mPullRefreshListView.onRefreshComplete();
			}
		}
		
	};
	/**
	 * Binds the maps in data to list rows; getItem and getItemId return fixed values, so the click
	 * listener reads data directly instead.
	 */
	class DetialAdapter extends BaseAdapter   
    {   
        private List<Map<String, String>> mList;   
        private Context mContext;  
  
        public DetialAdapter(Context context, List<Map<String, String>> list)   
        {   
            this.mContext = context;   
            this.mList = list;   
        }   
       
        @Override   
        public int getCount()   
        {   
            return mList.size();   
        }   
       
        @Override   
        public Object getItem(int position)   
        {
        	
            return null;   
        }   
       
        @Override   
        public long getItemId(int position)   
        {   
            return 0;   
        }   
       
        @Override   
        public View getView(int position, View convertView, ViewGroup parent)   
        {   
            ViewHolder holder = null;   
			// Views are inflated and looked up once per new row and kept in a ViewHolder set as
			// the tag, then reused when the row is recycled.
			if (convertView == null) {  
				holder = new ViewHolder();  
				convertView = LayoutInflater.from(mContext).inflate(R.layout.jzj_around_bang_item, parent, false);
				holder.userName = (TextView) convertView.findViewById(R.id.userName);
				holder.qianTV = (TextView)convertView.findViewById(R.id.qianTV);
				holder.distance = (TextView)convertView.findViewById(R.id.distance);
				holder.image = (ImageView)convertView.findViewById(R.id.profile_image);
				holder.image2 = (ImageView)convertView.findViewById(R.id.profile_image2);
				holder.sex = (ImageView)convertView.findViewById(R.id.sex);
				holder.bangLayout = (RelativeLayout)convertView.findViewById(R.id.bangLayout);
				convertView.setTag(holder);
			} else {  
				holder = (ViewHolder) convertView.getTag();  
			}  
			Map<String, String> m = mList.get(position);
			// Positions 0, 1 and 2 hide the plain image and show bangLayout with its own
			// background drawable and the photo in image2; later positions do the reverse. Each
			// branch sets both visibilities, so a recycled row is reset.
			if(position==0){
				holder.image.setVisibility(View.GONE);
				holder.bangLayout.setVisibility(View.VISIBLE);
				holder.bangLayout.setBackgroundResource(R.drawable.jin);
				ImageLoader.getInstance().displayImage(m.get("image"), holder.image2);
			}else if(position==1){
				holder.image.setVisibility(View.GONE);
				holder.bangLayout.setVisibility(View.VISIBLE);
				holder.bangLayout.setBackgroundResource(R.drawable.yin);
				ImageLoader.getInstance().displayImage(m.get("image"), holder.image2);
				
			}else if(position==2){
				holder.image.setVisibility(View.GONE);
				holder.bangLayout.setVisibility(View.VISIBLE);
				holder.bangLayout.setBackgroundResource(R.drawable.tong);
				ImageLoader.getInstance().displayImage(m.get("image"), holder.image2);
			}else{
				holder.image.setVisibility(View.VISIBLE);
				holder.bangLayout.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(m.get("image"), holder.image);
			}
			holder.userName.setText(m.get("userName"));
			holder.distance.setText(m.get("distance"));
			// A sex of "0" or "1" picks one of two icons; any other value leaves the recycled
			// view's current icon unchanged.
			if("0".equals(m.get("sex"))){
				holder.sex.setImageResource(R.drawable.around_sex_man);
			}else if("1".equals(m.get("sex"))){
				holder.sex.setImageResource(R.drawable.around_sex_faman);
			}
			holder.qianTV.setText(m.get("signature"));
            
            return convertView;   
        }   
  
        public class ViewHolder
        {
            TextView userName,qianTV,distance;
            ImageView sex,image,image2;
            RelativeLayout bangLayout;
        }   
    } 
	//返回
	public void back(View v) {
		// Ends the activity and returns to the previous screen.
		finish();
	}
}
