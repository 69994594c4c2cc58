/*
 * Searches accounts by name on the server, lists the results ten at a time in a pull-to-refresh
 * list, and lets the user follow an account or open its detail screen. The query comes from the
 * launching intent or the search box. firstPageTask fetches page 1 and nextPageTask fetches each
 * later page on a background thread, turning every element of the JSON "data" array into a map of
 * six strings. Results reach the main thread through handler, keyed by arg1, which fills mList and
 * refreshes the PublicAdapter built over that same list. A follow tap runs its own request and
 * reports success through the same handler with the row position, while page, search and
 * nextPageRows are shared between the threads and the handler.
 */
package com.talrero.activity.pub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.MainActivity;
import com.talrero.user.LoginActivity;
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

/**
 * 查询公众服务
 */
public class ServiceSearchActivity extends Activity {
	/**
	 * Created anew by each first-page message over mList; it stays null until one has been
	 * handled, which message 2 checks.
	 */
	PublicAdapter adapter;
	SharedPreferences sp=null;
	List<String> list=new ArrayList<String>();
	/**
	 * Rows currently shown, one map per account with keys accId, accName, headImage, signature,
	 * isGuanZhu and infoId; PublicAdapter reads this same list, so changes here appear after
	 * notifyDataSetChanged.
	 */
	List<Map<String, String>> mList=new ArrayList<Map<String,String>>();
	EditText searchET;
	/**
	 * Sent as accName; set from the intent extra on start and from the search box by search(View),
	 * and read by both page tasks when their threads run.
	 */
	String search;
	/**
	 * Filled by nextPageTask on its worker thread and appended to mList by message 2 on the main
	 * thread.
	 */
	List<Map<String, String>> nextPageRows=new ArrayList<Map<String,String>>();
	/**
	 * Page 1 is always fetched by firstPageTask; each pull-up raises page before its thread
	 * starts, so the pulls ask for 2, 3, and so on.
	 */
	int page=1;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Per-row scratch values shared by both page tasks; each row gets a new map, so later
	 * overwrites do not change rows already added.
	 */
	String accId,accName,headImage,signature,isGuanZhu,infoId;
	Map<String, String> maps;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//取消标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_public_service_search);
		
		// getStringExtra gives null when the launching intent has no "search" extra.
		search=getIntent().getStringExtra("search");
		
		initView();
		
		mPullRefreshListView=(PullToRefreshListView) findViewById(R.id.commentlist);
		// Only the end of the list can be pulled, so onPullUpToRefresh is the callback that loads
		// more pages.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);// 设置刷新模式

		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The (false, true) proxy changes only the end loading layout's labels; this
				// callback loads nothing.
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("下拉加载更多");// 刚下拉时，显示的提示
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");// 刷新时
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");// 下拉达到一定距离时，显示的提示
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");// 刷新时
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");// 上拉达到一定距离时，显示的提示
				// nextPageRows holds only the rows of the page being fetched. Clearing it first means
				// message 2 appends just the new rows to mList.
				nextPageRows.clear();
				// After the first page, the first pull raises page from 1 to 2 and nextPageTask
				// requests page 2; a failed load lowers it back through message 5.
				page++;
				new Thread(nextPageTask).start();
			}
		});
		
		
	}

	public void initView(){
		searchET=(EditText) findViewById(R.id.input_search_query);
		searchET.setText(search);
		
		// Loads page 1 for the intent's search text as soon as the views are found.
		new Thread(firstPageTask).start();
	}
	
	public void back(View view){
		this.finish();
	}
	
	//搜索
	public void search(View view){
		search=searchET.getText().toString();
		// Resetting page makes the first pull after a new search ask for page 2 again; the old
		// rows stay visible until message 1 replaces them.
		page=1;
		new Thread(firstPageTask).start();
	}
	
	/**
	 * 加载数据任务的第1页
	 */
	Runnable firstPageTask=new Runnable() {
		public void run() {
			Map<String,String> map=new HashMap<String,String>();
			map.put("accName", search);
			// A logged-in id is sent when present; otherwise the id stored under "9random" in the
			// "random" preferences, or an empty string if none was stored.
			if(!"".equals(MainActivity.userid)){
				map.put("userId", MainActivity.userid);
			}else{
				sp=getSharedPreferences("random", MODE_PRIVATE);
				String userId=sp.getString("9random", "");
				map.put("userId", userId);
			}
			map.put("page","1");
			map.put("pageSize", "10");
			// Rows go in a local list handed over through msg.obj, so this task shares no buffer
			// with nextPageTask.
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			try {
				String result=CommantUtil.uploadSubmit(RequestPath.searchPath, map, list);
				
				Log.i("TTT","result:"+result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject obj = (JSONObject) commentsParser.nextValue();
				
				// Each element must carry all six keys; getString throws on a missing one, and the
				// catch below then drops the whole page.
				JSONArray res=obj.getJSONArray("data");
				
				for(int i=0;i<res.length();i++){
					JSONTokener commentsP = new JSONTokener(res.get(i).toString());
					JSONObject json = (JSONObject) commentsP.nextValue();
					
					accId=json.getString("accId");
					accName=json.getString("accName");
					headImage=json.getString("headImage");
					signature=json.getString("signature");
					isGuanZhu=json.getString("isGuanZhu");
					infoId=json.getString("infoId");
					
					maps=new HashMap<String, String>();
					maps.put("accId", accId);
					maps.put("accName", accName);
					maps.put("headImage", headImage);
					maps.put("signature", signature);
					maps.put("isGuanZhu", isGuanZhu);
					maps.put("infoId", infoId);
					
					rows.add(maps);
				}
				
				
				Message msg = new Message();
				msg.obj = rows;
				msg.arg1 = 1;
				handler.sendMessage(msg);
				
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	};
	
	
	/**
	 * 加载数据任务的下一页
	 */
	Runnable nextPageTask=new Runnable() {
		public void run() {
			Map<String,String> map=new HashMap<String,String>();
			map.put("accName", search);
			if(!"".equals(MainActivity.userid)){
				map.put("userId", MainActivity.userid);
			}else{
				sp=getSharedPreferences("random", MODE_PRIVATE);
				String userId=sp.getString("9random", "");
				map.put("userId", userId);
			}
			// page is read when the thread runs; onPullUpToRefresh raises it before starting the
			// thread.
			map.put("page", ""+page);
			map.put("pageSize","10");
			
			try {
				String result=CommantUtil.uploadSubmit(RequestPath.searchPath, map, list);
				
				Log.i("TTT","result:"+result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject obj = (JSONObject) commentsParser.nextValue();
			
				JSONArray res=obj.getJSONArray("data");
				// An empty data array means there are no more pages and is reported as message 3
				// instead of being appended.
				if(res.length()>0){
					for(int i=0;i<res.length();i++){
						JSONTokener commentsP = new JSONTokener(res.get(i).toString());
						JSONObject json = (JSONObject) commentsP.nextValue();
						
						accId=json.getString("accId");
						accName=json.getString("accName");
						headImage=json.getString("headImage");
						signature=json.getString("signature");
						isGuanZhu=json.getString("isGuanZhu");
						infoId=json.getString("infoId");
						
						maps=new HashMap<String, String>();
						maps.put("accId", accId);
						maps.put("accName", accName);
						maps.put("headImage", headImage);
						maps.put("signature", signature);
						maps.put("isGuanZhu", isGuanZhu);
						maps.put("infoId", infoId);
						nextPageRows.add(maps);
					}
					
					Message msg = new Message();
					msg.arg1 = 2;
					handler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// Message 5 lets the handler undo the page increment and close the pull indicator.
				Message msg = new Message();
				msg.arg1 = 5;
				handler.sendMessage(msg);
			}	
		}
	};
	
	
	/**
	 * Worker threads post results here so views are only touched on the main thread. arg1 is 1
	 * when the first page is loaded, 2 when the next page has rows, 3 when the next page is empty,
	 * and 4 when a follow succeeded, with arg2 as the row position.
	 * 5 means the next page failed to load.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.arg1==1){
				// The new search's first page replaces the old results.
				mList.clear();
				mList.addAll((List<Map<String, String>>) msg.obj);
				adapter=new PublicAdapter(ServiceSearchActivity.this, mList);
				ListView list=mPullRefreshListView.getRefreshableView();
				list.setAdapter(adapter);
				list.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int listPosition, long id) {
						// Positions from this listener are one ahead of mList indexes, so position
						// 1 opens the row at index 0.
						Map<String, String> map=mList.get(listPosition-1);
						String infoId=map.get("infoId");
						String accId=map.get("accId");
						// infoId must be numeric text; a positive value opens the detail screen by
						// infoId, zero or less opens the other screen by accId.
						int isGong=Integer.parseInt(infoId);
						if(isGong>0){
							Intent intent=new Intent(ServiceSearchActivity.this, PersonalDetailActivity.class);
							intent.putExtra("infoId", infoId);
							startActivity(intent);
						}else{
							Intent intent=new Intent(ServiceSearchActivity.this, PersonalDetailShowActivity.class);
							intent.putExtra("accId", accId);
							startActivity(intent);
						}
					}
				});
			}else if(msg.arg1==2){
				if(adapter==null){
					// The first page failed, so the list was never built: build it as a first
					// page does, and this page is added to it below.
					Message first = new Message();
					first.arg1 = 1;
					first.obj = new ArrayList<Map<String, String>>();
					// Recursing with arg1 1 and an empty row list creates adapter and the item
					// click listener over an emptied mList.
					handleMessage(first);
				}
				mList.addAll(nextPageRows);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}else if(msg.arg1==3){
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(ServiceSearchActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1==4){
				Toast.makeText(ServiceSearchActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
				// arg2 is the position the follow button was drawn for; marking that map makes
				// getView redraw the button as followed.
				Map<String, String> map=mList.get(msg.arg2);
				
				map.put("isGuanZhu", "true");
				
				adapter.notifyDataSetChanged();
			}else if(msg.arg1==5){
				// The failed page is asked for again by the next pull.
				page--;
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(ServiceSearchActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	
	
	
	/**
	 * Draws each map of the given list as a row with name, signature, image and follow button; it
	 * holds the activity's mList, so appended rows show after notifyDataSetChanged.
	 */
	class PublicAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, String>> mList;
		public PublicAdapter(Context context, List<Map<String, String>> list) {
			this.mContext = context;
			this.mList = list;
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled: a view is inflated only when none is passed in, and its child
			// views are cached in a ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_public_service_item, parent, false);
				holder.pubName = (TextView) convertView.findViewById(R.id.pubName);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				holder.image = (ImageView)convertView.findViewById(R.id.profile_image);
				holder.btn = (Button) convertView.findViewById(R.id.btn_query);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Map<String, String> row=mList.get(position);
			String infoId=row.get("infoId");
			int isGong=Integer.parseInt(infoId);
			String isGuanZhu=row.get("isGuanZhu");
			final String accId=row.get("accId");
			// The follow button shows only for rows whose infoId is zero or less, the same rows
			// whose tap opens the accId screen.
			if(isGong>0){
				holder.btn.setVisibility(View.GONE);
			}else{
				holder.btn.setVisibility(View.VISIBLE);
			}
			
			if("true".equals(NullFomat.nullSafeString2(isGuanZhu))){
				holder.btn.setText("已关注");
				holder.btn.setBackgroundResource(R.drawable.csy_btn_gray);
				// Clearing the listener keeps a recycled button from following the account of the
				// row it showed before.
				holder.btn.setOnClickListener(null);
			}else{
				holder.btn.setText("添加");
				holder.btn.setBackgroundResource(R.drawable.csy_btn);
				
				holder.btn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// With a non-empty user id the follow request runs on a new thread;
						// otherwise a dialog offers to open the login screen.
						if(!"".equals(ServiceMainActivity.userid))
						{
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									Map<String, String> map=new HashMap<String, String>();
									map.put("userId", MainActivity.userid);
									map.put("accId", accId);
									try {
										String result=CommantUtil.uploadSubmit(RequestPath.addLookPath, map, list);
										Log.i("TTT","result:"+result);
										JSONTokener commentsParser = new JSONTokener(result);
										JSONObject obj = (JSONObject) commentsParser.nextValue();
										String success=obj.getString("success");
										// Only a "true" success string posts message 4; any other
										// reply or an exception leaves the button unchanged.
										if("true".equals(success)){
											Message msg=new Message();
											msg.arg1=4;
											// position is the one this row was drawn at, captured
											// when the listener was set.
											msg.arg2=position;
											handler.sendMessage(msg);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
						}
						else
						{
							new AlertDialog.Builder(mContext)
							.setMessage("请先登录")
							.setPositiveButton("确定", listener)
							.setNegativeButton("取消", null)
							.show();
						}
					}
				});
			}
			
			
			holder.pubName.setText(row.get("accName"));
			holder.desc.setText(row.get("signature"));
			ImageLoader.getInstance().displayImage(row.get("headImage"), holder.image);
			return convertView;
		}
		
		public class ViewHolder {
			TextView pubName,desc;
			ImageView image;
			Button btn;
		}

	}
	
	/**
	 * Positive button of the login prompt shown by getView.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			Intent intent=new Intent(ServiceSearchActivity.this,LoginActivity.class);
			startActivity(intent);
		}
	};
	
	
	
	/**
	 * Each of the eight type layouts shows a toast naming its number; any other view id does
	 * nothing.
	 */
	public void typeSearch(View view){
		int id=view.getId();
		switch (id) {
		case R.id.typeLayout01:
			Toast.makeText(this, "type1", Toast.LENGTH_SHORT).show();
			break;
		case R.id.typeLayout02:
			Toast.makeText(this, "type2", Toast.LENGTH_SHORT).show();
			break;
		case R.id.typeLayout03:
			Toast.makeText(this, "type3", Toast.LENGTH_SHORT).show();
			break;
		case R.id.typeLayout04:
			Toast.makeText(this, "type4", Toast.LENGTH_SHORT).show();
			break;
		
		case R.id.typeLayout05:
			Toast.makeText(this, "type5", Toast.LENGTH_SHORT).show();
			break;
		case R.id.typeLayout06:
			Toast.makeText(this, "type6", Toast.LENGTH_SHORT).show();
			break;
		case R.id.typeLayout07:
			Toast.makeText(this, "type7", Toast.LENGTH_SHORT).show();
			break;
		case R.id.typeLayout08:
			Toast.makeText(this, "type8", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}
	
}
