/*
 * Shows the user's received private letters as a list that loads more pages when pulled up. The
 * firstPageLoader and nextPageLoader runnables fetch pages on worker threads and report back
 * through messageHandler with an arg1 code, and only the handler touches the list and adapter, on
 * the UI thread. Tapping a row opens PrivateLetterShowActivity for a result. On return the adapter
 * animates that row, then after a delay either removes the only row or reloads page 1. onResume
 * clears unread counters held in static fields of other activities.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.MainActivity;
import com.talrero.chat.ChatMainActivity;
import com.talrero.custom.MyGifView;
import com.talrero.model.LetterRecieve;
import com.talrero.user.AddrActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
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

public class PrivateLetterRecieveActivity extends Activity {
	
	/**
	 * Replaced by a new adapter over mList each time a code 1 message arrives.
	 */
	public static WeChatAdapters adapter;
	
	ListView letterList;
	private PullToRefreshListView mPullRefreshListView;
	
	String userId;
	String isMain;
	/**
	 * Scratch fields that both loaders overwrite for every JSON row they parse.
	 */
	String feedBackId,content,userName,userAlias,userReName,userHeadImage;
	/**
	 * Never filled here; it is passed empty as the third argument of each upload call.
	 */
	List<String> list = new ArrayList<String>();
	JSONArray res;
	LetterRecieve letterRec;
	/**
	 * mList backs the adapter and changes only on the UI thread; mLists collects one further page
	 * on a worker thread until the handler appends it.
	 */
	List<LetterRecieve> mList = new ArrayList<LetterRecieve>();
	List<LetterRecieve> mLists = new ArrayList<LetterRecieve>();
	
	/**
	 * Last page number asked for: it starts at 1, rises before each pull-up fetch, drops back
	 * after a failed fetch, and is reset to 1 when page 1 is reloaded.
	 */
	int page=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_circle_privateletter_recieve);
		
		isMain = getIntent().getStringExtra("isMain");
		
		// The handler runs only after onCreate returns, so mPullRefreshListView is assigned before
		// any result is handled.
		new Thread(firstPageLoader).start();
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.letterList);
		// Only pull-up gestures occur in this mode, so onPullDownToRefresh just sets labels.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("下拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
				// Emptied first so that code 3 appends only the page about to be fetched.
				mLists.clear();
				// After the first page, one pull makes page 2 and the next makes page 3.
				page++;
				new Thread(nextPageLoader).start();
			}
			
		});
		
		
	}

	//加载第一页,结果在msg.obj
	Runnable firstPageLoader = new Runnable() {
		@Override
		public void run() {
			Map<String,String> map = new HashMap<String,String>();
			map.put("userId", MainActivity.userid);
			map.put("page", "1");
			map.put("pageSize", "10");
			// Rows go to the handler through msg.obj, so this worker thread never touches mList.
			List<LetterRecieve> rows = new ArrayList<LetterRecieve>();
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.recieveLetterPath, map, list);
				Log.i("TTT","result:"+result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				// A reply that is not a JSON object with a "data" array throws, and the catch
				// below sends no message, so the list gets no adapter.
				res = jsonObject.getJSONArray("data");
				if(res.length()>0){
					for(int i=0;i<res.length();i++){
						letterRec = new LetterRecieve();
					  	JSONTokener cParser = new JSONTokener(res.get(i).toString());
					    JSONObject json = (JSONObject) cParser.nextValue();
					    feedBackId = json.getString("feedBackId");
					    content = json.getString("content");
					    userId = json.getString("userId");
					    userName = json.getString("userName");
					    userAlias = json.getString("userAlias");
					    userReName = json.getString("userReName");
					    userHeadImage = json.getString("userHeadImage");
					    // The display name is chosen in order: userReName, then userAlias, then
					    // userName. For example, an empty userReName and a userAlias of "Ann" give
					    // "Ann". If all three are empty, no name is set.
					    if(!"".equals(NullFomat.nullSafeString2(userReName))){
					    	letterRec.setUserName(userReName);
					    }else if(!"".equals(NullFomat.nullSafeString2(userAlias))){
					    	letterRec.setUserName(userAlias);
					    }else if(!"".equals(NullFomat.nullSafeString2(userName))){
					    	letterRec.setUserName(userName);
					    }
					    letterRec.setContent(content);
					    letterRec.setTargetUserId(userId);
					    letterRec.setHeadImage(userHeadImage);
					    letterRec.setFeedBackId(feedBackId);
					    rows.add(letterRec);
					}
					Message msg = new Message();
					msg.obj = rows;
					msg.arg1 = 1;
					messageHandler.sendMessage(msg);
					
				}else{
					Message msg = new Message();
					// Code 2 is ignored by the handler, so an empty first page leaves the list
					// without an adapter.
					msg.arg1 = 2;
					messageHandler.sendMessage(msg);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	//上拉加载,所以陆陆续续地加载，不清空列表 
	Runnable nextPageLoader = new Runnable() {
		@Override
		public void run() {
			Map<String,String> map = new HashMap<String,String>();
			map.put("userId", MainActivity.userid);
			// The page number is read when the thread runs, after onPullUpToRefresh has
			// incremented it.
			map.put("page", page+"");
			map.put("pageSize", "10");
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.recieveLetterPath, map, list);
				Log.i("TTT","result:"+result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				res = jsonObject.getJSONArray("data");
				if(res.length()>0){
					for(int i=0;i<res.length();i++){
						letterRec = new LetterRecieve();
					  	JSONTokener cParser = new JSONTokener(res.get(i).toString());
					    JSONObject json = (JSONObject) cParser.nextValue();
					    feedBackId = json.getString("feedBackId");
					    content = json.getString("content");
					    userId = json.getString("userId");
					    userName = json.getString("userName");
					    userAlias = json.getString("userAlias");
					    userReName = json.getString("userReName");
					    userHeadImage = json.getString("userHeadImage");
					    if(!"".equals(NullFomat.nullSafeString2(userReName))){
					    	letterRec.setUserName(userReName);
					    }else if(!"".equals(NullFomat.nullSafeString2(userAlias))){
					    	letterRec.setUserName(userAlias);
					    }else if(!"".equals(NullFomat.nullSafeString2(userName))){
					    	letterRec.setUserName(userName);
					    }
					    letterRec.setContent(content);
					    letterRec.setTargetUserId(userId);
					    letterRec.setHeadImage(userHeadImage);
					    letterRec.setFeedBackId(feedBackId);
					    // Added to the shared mLists, which the handler copies into mList after
					    // code 3.
					    mLists.add(letterRec);
					}
					Message msg = new Message();
					msg.arg1 = 3;
					messageHandler.sendMessage(msg);
					
				}else{
					Message msg = new Message();
					msg.arg1 = 4;
					messageHandler.sendMessage(msg);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				// Code 5 lets the handler take back the page increment.
				msg.arg1 = 5;
				messageHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Created on the main thread, so handleMessage runs on the UI thread. arg1 codes: 1 = first
	 * page has rows, 2 = first page empty, 3 = next page has rows, 4 = next page empty.
	 * 5 = next page failed.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1 == 1){
				// page 1 replaces the rows here, on the UI thread
				mList.clear();
				mList.addAll((List<LetterRecieve>) msg.obj);
				adapter = new WeChatAdapters(PrivateLetterRecieveActivity.this,mList);
				letterList = mPullRefreshListView.getRefreshableView();
				letterList.setAdapter(adapter);
				// Ends the pull-to-refresh spinner.
				mPullRefreshListView.onRefreshComplete();
				
				letterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						 // The refreshable list counts a header row at position 0, so one is
						 // subtracted to index mList.
						 LetterRecieve letterRecieve = mList.get(position-1);
						 String feedBackId = letterRecieve.getFeedBackId();
						 String targetUserId = letterRecieve.getTargetUserId();
							Intent it = new Intent(PrivateLetterRecieveActivity.this,PrivateLetterShowActivity.class);
							it.putExtra("feedBackId", feedBackId);
							it.putExtra("targetUserId", targetUserId);
							// The position is sent as a string and comes back in the result that
							// onActivityResult reads.
							it.putExtra("position", position+"");
							// Request code 1 is the only one that onActivityResult handles.
							startActivityForResult(it, 1);
					}
				});
			}else if(msg.arg1 == 2){
				
			}else if(msg.arg1 == 3){
				if(letterList == null){
					// No first page was shown: message 1 sets up the list and its clicks, with no
					// rows yet.
					msg.arg1 = 1;
					msg.obj = new ArrayList<LetterRecieve>();
					// A recursive call that installs the adapter and click listener. The rows from
					// mLists are then appended below.
					handleMessage(msg);
				}
				mList.addAll(mLists);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				
			}else if(msg.arg1 == 4){
				// The page number is not lowered here. For example, an empty page 3 means the next
				// pull asks for page 4.
				Toast.makeText(PrivateLetterRecieveActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
				mPullRefreshListView.onRefreshComplete();
			}else if(msg.arg1 == 5){
				// The failed page is asked for again on the next pull.
				page--;
				Toast.makeText(PrivateLetterRecieveActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				mPullRefreshListView.onRefreshComplete();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Unless the activity was opened with isMain "main", it hides unread badges on
		// MainActivity and ChatMainActivity and resets their static counters.
		if(!"main".equals(isMain)){
			MainActivity.chatTui.setVisibility(View.GONE);
			ChatMainActivity.tui04.setVisibility(View.GONE);
			MainActivity.noteCount = 0;
			MainActivity.type = "";
		}
	}
	
	public void back(View v){
		finish();
	}
	
	public void openAddr(View v){
		Intent i = new Intent(PrivateLetterRecieveActivity.this,AddrActivity.class);
		startActivity(i);
	}
	
	//接受从详情页面返回的数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1){
			String position = data.getStringExtra("position");
			// An empty or null position is skipped.
			if(!"".equals(NullFomat.nullSafeString2(position))){
				// getChildAt takes an index among the rows now on screen. For example, position 5
				// with first visible position 3 gives child 2.
				View view = letterList.getChildAt(Integer.parseInt(position)-letterList.getFirstVisiblePosition());
				adapter.changeImageVisable(view,Integer.parseInt(position));
			}
		}
	}
	
	/**
	 * Binds LetterRecieve rows to item views. It also plays the fire animation on rows the user
	 * has opened.
	 */
	class WeChatAdapters extends BaseAdapter{
		LetterRecieve letterRec;
		private List<LetterRecieve> mList;
		private Context mContext;
		ViewHolder holder;
		
		/**
		 * These remember the row view and list position that were animated last, so the next call
		 * can also animate the earlier row.
		 */
		private View mLastView;
		private int mLastPosition;
		Animation mFireSlideIn;
		
		public WeChatAdapters(Context context,List<LetterRecieve> contentList) {
			this.mList = contentList;
			this.mContext = context;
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
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.jzj_circle_privateletter_recieve_item, parent, false);
				holder.headimage = (ImageView)convertView.findViewById(R.id.profile_image);
				holder.userName = (TextView)convertView.findViewById(R.id.userName);
				holder.contentTV = (TextView)convertView.findViewById(R.id.contentTV);
				holder.fireView = convertView.findViewById(R.id.fireView);
				// The fire view and gif are hidden only when a row view is first inflated.
				// Recycled views keep whatever visibility changeImageVisable gave them.
				holder.fireView.setVisibility(View.GONE);
				
				holder.BGLayout = (RelativeLayout)convertView.findViewById(R.id.BGLayout);
				holder.gif = (MyGifView) convertView.findViewById(R.id.iv);
				holder.gif.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each recycled holder is refilled with the name, content and head image of the
			// current position.
			if(mList!=null&&mList.size()>0){
					letterRec = mList.get(position);
					holder.userName.setText(letterRec.getUserName());
					holder.contentTV.setText(letterRec.getContent());
					ImageLoader.getInstance().displayImage(letterRec.getHeadImage(),holder.headimage);
			}
			return convertView;
		}

		public class ViewHolder {
			ImageView headimage;
			MyGifView gif;
			TextView userName;
			TextView contentTV;
			View fireView;
			
			RelativeLayout BGLayout;
		}
		
		/**
		 * Position is the list position, with the header counted.
		 */
		public void changeImageVisable(View view,int position){
			// The fire view slides in from one parent width to the right back to its place over
			// 3900 ms.
			mFireSlideIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, 
					Animation.RELATIVE_TO_PARENT, 0.0f, 
					Animation.RELATIVE_TO_PARENT, 0.0f, 
					Animation.RELATIVE_TO_PARENT, 0.0f);
			   mFireSlideIn.setDuration(3900);    
			   mFireSlideIn.setInterpolator(AnimationUtils.loadInterpolator(PrivateLetterRecieveActivity.this,android.R.anim.accelerate_decelerate_interpolator));
			   

			 // The gif moves from one of its own widths right to one parent width left.
			 // setFillAfter keeps it at the end point.
			 final Animation gifSlide = new TranslateAnimation(
			   Animation.RELATIVE_TO_SELF, 1.0f,
			   Animation.RELATIVE_TO_PARENT, -1.0f,
			   Animation.RELATIVE_TO_SELF, 0.0f,   
			   Animation.RELATIVE_TO_SELF, 0.0f   
			  );
			 gifSlide.setDuration(3900);//设置动画持续时间 
			 gifSlide.setFillAfter(true);
			 
			// If a different row was animated before and its fire view is still hidden, that row
			// is animated too.
			if(mLastView!=null){
				if(mLastPosition!=position){//点击另一条时，先对上一条执行动画
					ViewHolder myViewHodler = (ViewHolder) mLastView.getTag();
					switch (myViewHodler.fireView.getVisibility()) {
					case View.GONE:
						myViewHodler.fireView.startAnimation(mFireSlideIn);
				        myViewHodler.fireView.setVisibility(View.VISIBLE);
				        myViewHodler.gif.setVisibility(View.VISIBLE);
				        myViewHodler.gif.setMovieResource(R.raw.letter_fire02);
				        myViewHodler.gif.startAnimation(gifSlide);
						break;
					default:
						break;
					}
				}
			}
			
			mLastPosition = position;   
			mLastView = view;
			
			ViewHolder myViewHodler = (ViewHolder) view.getTag();
			// Only a GONE fire view is animated, so a row whose view is already visible is
			// skipped.
			switch (myViewHodler.fireView.getVisibility()) {
			case View.GONE:
				myViewHodler.fireView.startAnimation(mFireSlideIn);
		        myViewHodler.fireView.setVisibility(View.VISIBLE);
		        myViewHodler.gif.setVisibility(View.VISIBLE);
		        myViewHodler.gif.setMovieResource(R.raw.letter_fire02);
		        myViewHodler.gif.startAnimation(gifSlide);
				break;
			default:
				break;
			}
			
			// Runs 2700 ms in, before the 3900 ms animations end. With more than one letter,
			// page 1 is fetched again and replaces the rows of the mList that this adapter holds.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// With a single row, mLastPosition counts the header, so position 1 removes
					// index 0.
					if(mList.size()==1){
						mList.remove(mLastPosition-1);
						notifyDataSetChanged();
					}else{
						// The list starts again from page 1, so pulling up asks for page 2.
						page = 1;
						new Thread(firstPageLoader).start();
					}
				}
			}, 2700);
	    }
		
	}
	
}
