/*
 * Fetches the people a shake matched for the current user and shows them either as a list or as
 * one points card. onCreate starts a worker that stores the response's "data" array in resStr and
 * posts message 1. The handler turns each entry into a map of userName, image and userId in data,
 * and each entry's isSec decides whether the list or jccLayout is visible. Tapping a row or
 * calling jccRobot opens SimpleMessageActivity with the current user and the chosen userId.
 * DetialAdapter draws the rows of data.
 */
package com.talrero.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrero.activity.MainActivity;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.utils.CommantUtil;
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

public class ShakeShowActivity extends Activity{
	
	private ListView list;
	private TextView title;
	private TextView titleTV;
	private TextView messageTV;
	
	String secMessage;
	LinearLayout jccLayout;
	
	/**
	 * Reused by the handler for each entry it adds; every map added to data is a fresh instance.
	 */
	Map<String,String> map;
	
	List<Map<String,String>> data=new ArrayList<Map<String,String>>();
	/**
	 * Written only by the worker thread and read only in the handler after message 1, so it is
	 * never read while still null.
	 */
	JSONArray resStr=null;
	
	String isSec;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_shake_show);

		title = (TextView) findViewById(R.id.title);
		titleTV=(TextView) findViewById(R.id.titleTV);
		messageTV=(TextView) findViewById(R.id.messageTV);
		jccLayout=(LinearLayout) findViewById(R.id.jccLayout);
		
		title.setText("摇到的人");
		initView();
		// A failure only prints the stack trace and posts no message, so data stays empty and the
		// list shows no rows.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map=new HashMap<String, String>();
				map.put("userId",MainActivity.userid);
				try {
					String result=CommantUtil.uploadSubmit(RequestPath.shakePath, map, new ArrayList<String>());
					
					JSONTokener commentsParser = new JSONTokener(result);
					JSONObject jsonObject2=(JSONObject) commentsParser.nextValue();
					resStr=jsonObject2.getJSONArray("data");
					
					Message msg=new Message();
					msg.arg1=1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public void initView(){
		list=(ListView) findViewById(R.id.listView1);
	}
	
	public void back(View view){
		this.finish();
	}
	
	public void jccRobot(View view){
		// Opens a chat with the first entry of data, so at least one entry must have loaded. That
		// entry is the points card's user only when the isSec entry came first in the response.
		String userId=data.get(0).get("userId");
		Intent intent = new Intent(ShakeShowActivity.this, SimpleMessageActivity.class);
		intent.putExtra("userId",MainActivity.userid);
		intent.putExtra("targetUserId",userId);
		startActivity(intent);
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.arg1==1)
			{
				for (int i = 0; i < resStr.length(); i++) {
					JSONTokener parser=new JSONTokener(resStr.get(i).toString());  
		            JSONObject jsonObject2=(JSONObject)parser.nextValue();  
		            String userId=jsonObject2.getString("userId");  
		            String userName=jsonObject2.getString("userName");  
		            String alias=jsonObject2.getString("alias");
		            String headImg=jsonObject2.getString("headImg");
		            secMessage=jsonObject2.getString("secMessage");
		            isSec=jsonObject2.getString("isSec");
		            
		            // Visibility is switched on every entry, so the last entry decides what shows.
		            // For example, [isSec "true", isSec "false"] ends with the list visible and
		            // jccLayout hidden.
		            if("true".equals(isSec)){
		            	list.setVisibility(View.GONE);
		            	jccLayout.setVisibility(View.VISIBLE);
						titleTV.setText("摇一摇获"+secMessage+"积分");
						// A secMessage of "0" shows the try-again text. Any other value, such as
						// "50", shows the congratulation with 50 points.
						if("0".equals(secMessage)){
							messageTV.setText("不要太贪心哦，试试看摇到其他小伙伴");
						}else{
							messageTV.setText("恭喜你获得由扫码生活小秘书送出的"+secMessage+"积分");
						}
		            	
		            	map=new HashMap<String, String>();
		            	// The display name is alias if it is not empty, otherwise userName. If
		            	// both are empty, no "userName" key is stored, and the row gets null from
		            	// map.get.
		            	if(!"".equals(alias)){
		            		map.put("userName", alias);
		            	}else if(!"".equals(userName)){
		            		map.put("userName", userName);
		            	}
						map.put("image",headImg);
						map.put("userId", userId);
						
						data.add(map);
						
						// Each isSec entry creates and starts its own player for the match sound.
						MediaPlayer mp=MediaPlayer.create(ShakeShowActivity.this, R.raw.shake_match);
						mp.start();
					}else{
						list.setVisibility(View.VISIBLE);
		            	jccLayout.setVisibility(View.GONE);
		            	
		            	map=new HashMap<String, String>();
		            	if(!"".equals(alias)){
		            		map.put("userName", alias);
		            	}else if(!"".equals(userName)){
		            		map.put("userName", userName);
		            	}
						map.put("image",headImg);
						map.put("userId", userId);
						
						data.add(map);
					}
				}
				
				// Built once, after every entry has been added, so the adapter sees the complete
				// list.
				DetialAdapter ad=new DetialAdapter(ShakeShowActivity.this, data);
				list.setAdapter(ad);
				list.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// arg2 is the row position, which indexes data directly because the
						// adapter draws mList in the same order.
						String userId=data.get(arg2).get("userId");
						Intent intent = new Intent(ShakeShowActivity.this, SimpleMessageActivity.class);
						intent.putExtra("userId",MainActivity.userid);
						intent.putExtra("targetUserId",userId);
						startActivity(intent);
					}
				});
			}
		}
	};
	
	class DetialAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, String>> mList;

		public DetialAdapter(Context mContext, List<Map<String, String>> list) {
			this.mContext = mContext;
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null, and getItemId returns 0, so the click handling reads data itself
			// instead of asking the adapter.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A view is inflated only when none is recycled. Its child views are cached in a
			// ViewHolder tag, so later binds skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.jzj_around_item, parent, false);
				holder.userName = (TextView) convertView.findViewById(R.id.userName);
				holder.distance=(TextView) convertView.findViewById(R.id.distance);
				holder.image = (ImageView) convertView.findViewById(R.id.profile_image);
				holder.sex= (ImageView) convertView.findViewById(R.id.sex);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = mList.get(position);
			
			holder.userName.setText(map.get("userName"));
			// Distance and sex are hidden on every bind because these rows carry neither value.
			holder.distance.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(map.get("image"), holder.image);
			holder.sex.setVisibility(View.GONE);
			
			return convertView;
		}
		public class ViewHolder {
			TextView userName;
			TextView distance;
			ImageView image;
			ImageView sex;
		}
		
	}
}
