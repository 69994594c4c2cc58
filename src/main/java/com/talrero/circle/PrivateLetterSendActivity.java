/*
 * Shows the current user's sent private letters, with their replies, in a pull-to-refresh list
 * that loads 10 letters per page. Two worker-thread runnables fetch pages from
 * RequestPath.sendLetterPath and parse the JSON into LetterRecieve rows. They report back through
 * messageHandler using arg1 codes. The handler updates mList and the adapter on the UI thread.
 * Pull-down reloads page 1 and pull-up asks for page+1 through the mLists staging buffer. Tapping
 * a row's reply view opens ReplyLetterActivity, and a returned reply is added straight onto that
 * letter's reply list.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.JzjActivity;
import com.talrero.model.LetterRecieve;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.talrero.utils.linearlayout.LeaveLetterAdapter;
import com.talrero.utils.linearlayout.MyLetterLinearLayoutForListView;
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
 * Lists the private letters sent by the current user, with their replies.
 */
public class PrivateLetterSendActivity extends Activity {

	/**
	 * These fields through letterRec are scratch values that both loaders overwrite for every row
	 * they parse. They carry nothing between rows.
	 */
	String feedBackId;
	String userId;
	String userName;
	String userAlias;
	String userReName;
	String userHeadImage;
	String targetUserId;
	String targetUserName;
	String targetUserAlias;
	String targetUserReName;
	String targetUserHeadImage;
	String content;
	String addTime;
	JSONArray replys;
	String startUserId;
	LetterRecieve letterRec;
	
	
	/**
	 * This list is passed as the third argument to every uploadSubmit call, and nothing in this
	 * class adds to it.
	 */
	List<String> list=new ArrayList<String>();
	/**
	 * mList is the list the adapter shows. It changes only on the UI thread, in messageHandler and
	 * onActivityResult.
	 */
	List<LetterRecieve> mList=new ArrayList<LetterRecieve>();
	/**
	 * nextPageLoader fills mLists on its worker thread, and messageHandler appends it to mList
	 * when it gets arg1 3.
	 */
	List<LetterRecieve> mLists=new ArrayList<LetterRecieve>();

	ListView letterList;
	WeChatAdapters adapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Runs on a worker thread and rebuilds the list from page 1. It hands the rows to
	 * messageHandler in msg.obj with arg1 1, or arg1 4 when "data" is empty. It never
	 * resets page, so the pull-down handler sets page to 1 before starting it.
	 * A failure sends arg1 5.
	 */
	Runnable firstPageLoader = new Runnable() {
		public void run() {
			// The page is always "1" here, whatever the page field holds.
			Map<String,String> map = new HashMap<String,String>();
			map.put("userId",JzjActivity.userid);
			map.put("page","1");
			map.put("pageSize","10");			
			List<LetterRecieve> rows = new ArrayList<LetterRecieve>();
			try{
				String result=CommantUtil.uploadSubmit(RequestPath.sendLetterPath, map, list);
				Log.i("TTT", "result:"+result);
				JSONTokener commentsParser = new JSONTokener(result);
				// A response that is not a JSON object, or that has no "data" array, throws. The
				// catch then reports the whole load as arg1 5.
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray res = jsonObject.getJSONArray("data");
				if(res.length()>0){
					for (int i = 0;i<res.length(); i++) {
						letterRec=new LetterRecieve();
						JSONTokener cParser = new JSONTokener(res.get(i).toString());
						JSONObject o = (JSONObject) cParser.nextValue();
						feedBackId=o.getString("feedBackId");
						userId=o.getString("userId");
						userName=o.getString("userName");
						userAlias=o.getString("userAlias");
						userReName=o.getString("userReName");
						userHeadImage=o.getString("userHeadImage");
						targetUserId=o.getString("targetUserId");
						targetUserName=o.getString("targetUserName");
						targetUserAlias=o.getString("targetUserAlias");
						targetUserReName=o.getString("targetUserReName");
						targetUserHeadImage=o.getString("targetUserHeadImage");
						content=o.getString("content");
						addTime=o.getString("addTime");
						// The shown name falls back from userReName to userAlias to userName. For
						// example, with userReName "" and userAlias "Ann", the row shows "Ann". If
						// all three are empty, setUserName is never called.
						if(!"".equals(NullFomat.nullSafeString2(userReName))){
							 letterRec.setUserName(userReName);
						 }else if(!"".equals(NullFomat.nullSafeString2(userAlias))){
							 letterRec.setUserName(userAlias);
						 }else if(!"".equals(NullFomat.nullSafeString2(userName))){
							 letterRec.setUserName(userName);
						 }
						
						SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
						// addTime is read as epoch milliseconds and formatted as month, day, hour
						// and minute. A non-numeric value throws NumberFormatException and fails
						// the whole page, not just this row.
						String time=sdf.format(new Date(Long.parseLong(addTime)));
						letterRec.setTime(time);
						letterRec.setHeadImage(userHeadImage);
						letterRec.setContent(content);
						letterRec.setFeedBackId(feedBackId);
						letterRec.setTargetUserId(targetUserId);
						if(!"".equals(NullFomat.nullSafeString2(targetUserReName))){
							 letterRec.setTargetuserName(targetUserReName);
						 }else if(!"".equals(NullFomat.nullSafeString2(targetUserAlias))){
							 letterRec.setTargetuserName(targetUserAlias);
						 }else if(!"".equals(NullFomat.nullSafeString2(targetUserName))){
							 letterRec.setTargetuserName(targetUserName);
						 }
						
						// A letter without a "replys" array also throws, which fails the page.
						replys=o.getJSONArray("replys");
						
						if(replys.length()>0){
							for (int j = 0;j<replys.length(); j++) {
								JSONTokener comParser = new JSONTokener(replys.get(j).toString());
								JSONObject o2 =(JSONObject) comParser.nextValue();
								startUserId=o2.getString("startUserId");
								String addTime=o2.getString("addTime");
								String content=o2.getString("content");
								SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日 HH:mm");
								sdf2.format(new Date(Long.parseLong(addTime)));
								// A reply from someone other than the current user takes the
								// target's head image. A reply from the current user takes the
								// sender's head image.
								if(!startUserId.equals(JzjActivity.userid)){
								Map<String,String> maps = new HashMap<String,String>();
								maps.put("headimag",targetUserHeadImage);
								maps.put("startUserId",startUserId);
								maps.put("content",content);
								letterRec.getReplys().add(maps);
								}else{
								Map<String,String> maps = new HashMap<String,String>();
								maps.put("headimag",userHeadImage);
								maps.put("startUserId",startUserId);
								maps.put("content",content);
								letterRec.getReplys().add(maps);
								}
							}
						}
						// Rows are built in a local list, so mList is untouched until the handler
						// swaps the whole page in on the UI thread.
						rows.add(letterRec);
					}
					Message msg = new Message();
					msg.obj = rows;
					msg.arg1 = 1;
					messageHandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.arg1 = 4;
					messageHandler.sendMessage(msg);
				}
				
			}catch(Exception e){
					e.printStackTrace();
					Message msg = new Message();
					msg.arg1 = 5;
					messageHandler.sendMessage(msg);
			}
		};
	};
	/**
	 * This is the last page requested. Pull-up increments it before nextPageLoader reads it,
	 * pull-down resets it to 1, and a failed next page decrements it.
	 */
	int page=1;
	/**
	 * This parses rows exactly as firstPageLoader does, but for the page held in the page field.
	 * It appends into the shared mLists instead of a local list and sends no rows in the message.
	 */
	Runnable nextPageLoader = new Runnable() {
		public void run() {
			Map<String,String> map = new HashMap<String,String>();
			map.put("userId",JzjActivity.userid);
			map.put("page",page+"");
			map.put("pageSize","10");			
			try{
				String result=CommantUtil.uploadSubmit(RequestPath.sendLetterPath, map, list);
				Log.i("TTT", "result:"+result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray res = jsonObject.getJSONArray("data");
				if(res.length()>0){
					
					for (int i = 0;i<res.length(); i++) {
						letterRec=new LetterRecieve();
						JSONTokener cParser = new JSONTokener(res.get(i).toString());
						JSONObject o = (JSONObject) cParser.nextValue();
						feedBackId=o.getString("feedBackId");
						userId=o.getString("userId");
						userName=o.getString("userName");
						userAlias=o.getString("userAlias");
						userReName=o.getString("userReName");
						userHeadImage=o.getString("userHeadImage");
						targetUserId=o.getString("targetUserId");
						targetUserName=o.getString("targetUserName");
						targetUserAlias=o.getString("targetUserAlias");
						targetUserReName=o.getString("targetUserReName");
						targetUserHeadImage=o.getString("targetUserHeadImage");
						content=o.getString("content");
						addTime=o.getString("addTime");
						if(!"".equals(NullFomat.nullSafeString2(userReName))){
							 letterRec.setUserName(userReName);
						 }else if(!"".equals(NullFomat.nullSafeString2(userAlias))){
							 letterRec.setUserName(userAlias);
						 }else if(!"".equals(NullFomat.nullSafeString2(userName))){
							 letterRec.setUserName(userName);
						 }
						SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
						String time=sdf.format(new Date(Long.parseLong(addTime)));
						letterRec.setTime(time);
						letterRec.setHeadImage(userHeadImage);
						letterRec.setContent(content);
						letterRec.setFeedBackId(feedBackId);
						letterRec.setTargetUserId(targetUserId);
						if(!"".equals(NullFomat.nullSafeString2(targetUserReName))){
							 letterRec.setTargetuserName(targetUserReName);
						 }else if(!"".equals(NullFomat.nullSafeString2(targetUserAlias))){
							 letterRec.setTargetuserName(targetUserAlias);
						 }else if(!"".equals(NullFomat.nullSafeString2(targetUserName))){
							 letterRec.setTargetuserName(targetUserName);
						 }
						replys=o.getJSONArray("replys");
						if(replys.length()>0){
							for (int j = 0;j<replys.length(); j++) {
								JSONTokener comParser = new JSONTokener(replys.get(j).toString());
								JSONObject o2 =(JSONObject) comParser.nextValue();
								startUserId=o2.getString("startUserId");
								String addTime=o2.getString("addTime");
								String content=o2.getString("content");
								SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日 HH:mm");
								sdf2.format(new Date(Long.parseLong(addTime)));
								if(!startUserId.equals(JzjActivity.userid)){
									Map<String,String> maps = new HashMap<String,String>();
									maps.put("headimag",targetUserHeadImage);
									maps.put("startUserId",startUserId);
									maps.put("content",content);
									letterRec.getReplys().add(maps);
									}else{
									Map<String,String> maps = new HashMap<String,String>();
									maps.put("headimag",userHeadImage);
									maps.put("startUserId",startUserId);
									maps.put("content",content);
									letterRec.getReplys().add(maps);
									}
							}
						}
						// This writes from the worker thread. onPullUpToRefresh clears mLists
						// before starting this runnable, so only this page's rows reach the
						// handler.
						mLists.add(letterRec);
					}
					// The handler reads mLists directly, so msg.obj is left empty.
					Message msg = new Message();
					msg.arg1 = 3;
					messageHandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.arg1 = 4;
					messageHandler.sendMessage(msg);
				}
				
			}catch(Exception e){
					e.printStackTrace();
					Message msg = new Message();
					msg.arg1 = 6;
					messageHandler.sendMessage(msg);
			}
		};
	};
	// arg1: 1 = first page loaded, 3 = next page loaded, 4 = nothing more to load
	// 5 = first page failed, 6 = next page failed
	private Handler messageHandler = new Handler() {
		// This runs on the main thread because the Handler is created during activity
		// construction. That makes the mList and adapter updates here UI-thread work.
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 1) {
						// page 1 replaces the rows here, on the UI thread
						mList.clear();
						mList.addAll((List<LetterRecieve>) msg.obj);
						// Each first-page load installs a new adapter over mList; arg1 3 installs one
						// the same way when no first page has loaded.
						adapter = new WeChatAdapters(PrivateLetterSendActivity.this, mList);
						// Set the adapter
						letterList=mPullRefreshListView.getRefreshableView();
						letterList.setAdapter(adapter);
						mPullRefreshListView.onRefreshComplete();
						
					
			}else if (msg.arg1 == 2) {

				
			}else if (msg.arg1 == 3) {
				// These rows are appended after the existing ones, so earlier pages stay in place.
				mList.addAll(mLists);
				if (adapter == null) {
					adapter = new WeChatAdapters(PrivateLetterSendActivity.this, mList);
					letterList=mPullRefreshListView.getRefreshableView();
					letterList.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}else if (msg.arg1 == 4) {
				// An empty page from either loader ends here, including an empty first page.
				Toast.makeText(PrivateLetterSendActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
				
				mPullRefreshListView.onRefreshComplete();
			}else if (msg.arg1 == 5 || msg.arg1 == 6) {
				// A failed next page is asked for again on the next pull.
				if (msg.arg1 == 6) {
					page--;
				}
				Toast.makeText(PrivateLetterSendActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				mPullRefreshListView.onRefreshComplete();
			}else{
				
			}
		};
	};
	/**
	 * Binds each LetterRecieve to an inflated row view. The adapter keeps the list it is given by
	 * reference, so additions to the activity's mList show after notifyDataSetChanged.
	 */
	class WeChatAdapters extends BaseAdapter {
		public class ViewHolder {
			ImageView headimage;
			TextView userName;
			TextView targetuserName;
			TextView time;
			TextView content;
			TextView reply;
			
			MyLetterLinearLayoutForListView comment;
			
		}
		/**
		 * This holder is reassigned on every getView call. It only carries the views of the row
		 * currently being bound.
		 */
		ViewHolder holder;
		private Context mContext;

		private List<LetterRecieve> mList;

		public WeChatAdapters(Context context, List<LetterRecieve> contentList) {
			// The caller's list is stored, not copied, so it and mList are the same object.
			mList = contentList;
			mContext = context;
			
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public LetterRecieve getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, because LetterRecieve exposes no numeric id here.
			return position;
		}
		LetterRecieve letterRec;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is given. Recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.jzj_circle_privateletter_send_item, parent, false);
				holder.headimage = (ImageView) convertView.findViewById(R.id.profile_image);
				holder.userName =(TextView) convertView.findViewById(R.id.userName);
				holder.targetuserName =(TextView) convertView.findViewById(R.id.targetuserName);
				holder.time =(TextView) convertView.findViewById(R.id.time);
				holder.content =(TextView) convertView.findViewById(R.id.content);
				holder.reply=(TextView) convertView.findViewById(R.id.textView1);
				holder.comment=(MyLetterLinearLayoutForListView)convertView.findViewById(R.id.listView1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (mList != null && mList.size() > 0) {
				letterRec= mList.get(position);
				holder.userName.setText(letterRec.getUserName());
				holder.time.setText(letterRec.getTime());
				holder.content.setText(letterRec.getContent());
				holder.targetuserName.setText(letterRec.getTargetuserName());
				ImageLoader.getInstance().displayImage(letterRec.getHeadImage(), holder.headimage);
				// A new reply adapter is built on every bind, so a recycled row shows this
				// letter's replies and not the previous one's.
				LeaveLetterAdapter leaveLetteradapter=new LeaveLetterAdapter(mContext, letterRec.getReplys());
				holder.comment.setAdapter(leaveLetteradapter);
				
				holder.comment.removeView();
				holder.comment.bindView();
				// The listener is replaced on each bind, so a recycled row opens the reply screen
				// for its current position.
				holder.reply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						letterRec = mList.get(position);
						Intent intent=new Intent(mContext, ReplyLetterActivity.class);
						intent.putExtra("targetUserId", letterRec.getTargetUserId());
						intent.putExtra("parentId", letterRec.getFeedBackId());
						// The position travels as a string and comes back in the result, where
						// onActivityResult parses it with Integer.parseInt.
						intent.putExtra("position",position+"");
						// Request code 1 is the one onActivityResult checks for.
						startActivityForResult(intent,1);
					}
				});
			}
			
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jzj_circle_privateletter_send);
		// The loader starts before mPullRefreshListView is looked up. Its message is handled on
		// the main thread only after onCreate returns, and by then the field is set.
		new Thread(firstPageLoader).start();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.letterList);
		// BOTH turns on pull-down and pull-up, which map to the two callbacks below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {  
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉
            	mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("下拉加载更多");
            	mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
            	mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
            	// firstPageLoader always asks for page 1, so resetting page here keeps later
            	// pull-ups counting from 2.
            	page=1;
            	new Thread(firstPageLoader).start();
                
            }  
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {  
                // 上拉
            	mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
            	mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
            	mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
            	// mLists must be emptied before the next load. Otherwise the handler would append
            	// the previous page's rows again.
            	mLists.clear();
               page++;
               new Thread(nextPageLoader).start();
            }  
        });
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result with code 2 from the reply screen started in getView is handled. Other
		// results are ignored.
		if(requestCode==1 && resultCode==2){
			String content=data.getStringExtra("content");
			String position=data.getStringExtra("position");
			// A missing or non-numeric "position" extra throws here, since the value is parsed
			// without a check.
			int pos=Integer.parseInt(position);
			if (!"".equals(NullFomat.nullSafeString2(content))) {
				 // This builds the same three-key map the loaders use, marked as sent by the
				 // current user with JzjActivity.headimg as the image. That way the new reply
				 // shows like the loaded ones.
				 Map<String,String> map = new HashMap<String,String>();
				 map.put("headimag",JzjActivity.headimg);
				 map.put("startUserId",JzjActivity.userid);
				 map.put("content",content);
				 LetterRecieve lr=mList.get(pos);
				 lr.getReplys().add(map);
				 // Notifying makes getView rebind the row. It builds a new reply adapter from the
				 // updated reply list, so the added reply appears without reloading.
				 adapter.notifyDataSetChanged();
			}
			
		}
	}

}
