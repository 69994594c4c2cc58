/*
 * Shows a paged list of items fetched from a server and opens one item's full text on tap. On
 * creation ExposeTask posts page 1 with size 10. It turns each entry of the returned list into a
 * map of title, articleId and formatted date in data, then binds the pull-to-refresh list and its
 * handlers. Each pull from the end runs LoadTask for the page held in page, which gathers rows
 * into seData and appends them to data only when that page has rows. A tap stores the row's title
 * and date in titleshow and timeshow, then ContentTask fetches that article's content and starts
 * ShowExposeActivity with all three.
 */
package com.talrero.jcctool;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.adapter.ExposeAdapter;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;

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

public class ExposeActivity extends Activity {

	private final int PAGE_SIZE = 10;
	/**
	 * Next page to ask for on a pull; starts at 2 because initView already loads page 1, rises
	 * when a LoadTask starts and falls back when it fails.
	 */
	private int page = 2;
	private ExposeAdapter adapter;
	/**
	 * Scratch row shared by ExposeTask and LoadTask; each list entry gets a fresh HashMap here
	 * before it is added, so rows never share a map.
	 */
	private Map<String, Object> map = null;
	/**
	 * Rows shown by the adapter, in server order; the first page is added here directly, later
	 * pages only via seData.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * Holds one LoadTask's page until onPostExecute copies it into data; cleared before each pull.
	 */
	private List<Map<String, Object>> seData = new ArrayList<Map<String, Object>>();
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Title and date of the last tapped row, read by ContentTask when it opens the detail screen.
	 */
	String titleshow = null;
	String timeshow = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_expose);
		initView();

	}
	
	 public void initView(){
		 
		 ExposeTask exposeTask = new ExposeTask();
		 
		 // Loads page 1 with 10 rows; the list view is only wired up once this succeeds.
		 exposeTask.execute("1", "10");
	 }
	 
	 public void back(View v){
		 finish();
	 }
	 
	 /**
	  * Fetches one article's content by id and opens the detail screen; the title and date come
	  * from the tapped row, not from this response.
	  */
	 class ContentTask extends AsyncTask<String, Integer, String>{
		 
		 
		String resStr = null; 
		JSONObject jsonRes = null;
		String content = null;
		@Override
		protected String doInBackground(String... paramas) {
			
			String id = paramas[0];
			
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.showExposePath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			BasicNameValuePair idPair = new BasicNameValuePair("exposeId", id);
			parameters.add(idPair);
			HttpEntity entity;
			try {
				
				
				entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse hr = hc.execute(request);
				int code = hr.getStatusLine().getStatusCode();
				// Any status other than 200 falls through to the "faile" result, so no screen
				// opens.
				if (code == 200) {

					String res = null;

					res = EntityUtils.toString(hr.getEntity(), "UTF-8");

	

					jsonRes = JSONObject.fromBean(res);

					resStr = jsonRes.getString("data");

					// The server sends the text "null" when there is no payload; then content
					// stays null.
					if (!"null".equals(resStr)) {
						JSONTokener jsonParser = new JSONTokener(resStr);
						JSONObject listJO = (JSONObject) jsonParser.nextValue();
						content = listJO.getString("content");
						
					}
					// Success is returned even without a payload, so the detail screen can open
					// with null content.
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
			
			// The extras are read from the outer fields on the main thread, after the click
			// handler has set them.
			if("success".equals(result)){
				Intent sintent = new Intent(ExposeActivity.this, ShowExposeActivity.class);
				sintent.putExtra("title", titleshow);
				sintent.putExtra("time", timeshow);
				sintent.putExtra("content", content);
				ExposeActivity.this.startActivity(sintent);
			}
			
		}
	 
	 }
	 
	 
	 /**
	  * Loads the first page, fills data, then creates the adapter and installs the pull and click
	  * handlers; if this task fails the list gets no adapter or handlers.
	  */
	 class ExposeTask extends AsyncTask<String, Integer, String>{
			
		 String resStr = null; 
		 JSONObject jsonRes = null;
		 JSONArray expose = null;
		 
		 
		 
		 String title = null;
		 String addTime = null;
		 String articleId = null;
			
			@Override
			protected String doInBackground(String... paramas) {
				String page =paramas[0];
				String pageSize = paramas[1];
				HttpClient hc = new DefaultHttpClient();
				HttpPost request = new HttpPost(RequestPath.exposePath);
				
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				BasicNameValuePair pairpage = new BasicNameValuePair("page", page);
				BasicNameValuePair pairsize = new BasicNameValuePair("pageSize", pageSize);
				parameters.add(pairpage);
				parameters.add(pairsize);
				
				HttpEntity entity;
				try {
					entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);

					request.setEntity(entity);
					
					HttpResponse hr = hc.execute(request);
					if(hr.getStatusLine().getStatusCode() == 200){
						String res = null;
						
						res = EntityUtils.toString(hr.getEntity(), "UTF-8");
						
						
						jsonRes = JSONObject.fromBean(res);
						
						resStr = jsonRes.getString("data");
						
						if (!"null".equals(resStr)) {
							
							JSONTokener jsonParser = new JSONTokener(resStr);
							JSONObject listJO = (JSONObject) jsonParser.nextValue();
							
							expose = listJO.getJSONArray("exposeList");
						
							for(int i=0; i<expose.length(); i++){
								JSONTokener jO = new JSONTokener(expose.get(i).toString());
								JSONObject listObject = (JSONObject) jO.nextValue();
								 title = listObject.getString("title");
								 addTime = listObject.getString("addTime");
								 articleId = listObject.getString("articleId");
								map = new HashMap<String, Object>();
								
								map.put("title", title);
								map.put("articleId", articleId);
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
								// addTime is in seconds; multiplying by 1000 gives the
								// milliseconds Date expects, e.g. 1500000000 becomes
								// 1500000000000, which is then formatted in the device time zone
								// as yyyy/MM/dd.
								String time = sdf.format(new Date(Long.parseLong(addTime)*1000));
								map.put("addTime", time);
								// Rows go into data on the worker thread, before the adapter
								// exists, so the first page is complete when it is bound.
								data.add(map);
								
							}
							
							
						}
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
					
					 // The view is looked up only here; LoadTask and the handlers rely on this
					 // field being set.
					 mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.commentlist);
					 
					 adapter = new ExposeAdapter(data, ExposeActivity.this);
					 ListView commentList = mPullRefreshListView.getRefreshableView();
					 commentList.setAdapter(adapter);
					 
					 // Only the pull from the end of the list is enabled, so onPullDownToRefresh
					 // stays empty.
					 mPullRefreshListView.setMode(Mode.PULL_FROM_END);
					 mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
						 
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
						}
						
						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Labels are set on the end loading layout only, matching the
							// pull-from-end mode.
							mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
							mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
							mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
							// Emptying seData first keeps rows from an earlier pull from being
							// appended twice.
							seData.clear();
							LoadTask loadtask = new LoadTask();
							loadtask.execute(String.valueOf(page), "10");
							// page moves on as soon as the request is started; a failed request
							// puts it back.
							page ++;
							
						}
					});
					 
					 mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {

						    @Override
						    public void onItemClick(AdapterView<?> parent, View view,
						            int position, long id) {
						    	// The row position is one ahead of the index in data, so position
						    	// 1 opens data's first row.
						    	Map<String, Object> map = data.get(position - 1);
						    	String articleId = map.get("articleId").toString();
						    	titleshow = map.get("title").toString();
						    	timeshow = map.get("addTime").toString();
						    	
						    	// titleshow and timeshow are set before the task starts, and
						    	// ContentTask reads them when it finishes.
						    	ContentTask contentTask = new ContentTask();
						    	contentTask.execute(articleId);
						    
						    }
					 });
					 
				}
			}
			
		}
	 
	 
	 
	 
	 
/**
 * Loads the next page into seData. It returns "success" only when that page has at least one item.
 * A "null" data field or an empty list return null; any other status or an exception "faile".
 */
class LoadTask extends AsyncTask<String, Integer, String> {

		
		 /**
		  * Per-task parse state; a new LoadTask is created for every pull.
		  */
		 String resStr = null; 
		 JSONObject jsonRes = null;
		 JSONArray expose = null;
		 
		 
		 
		 String title = null;
		 String addTime = null;
		 String articleId = null;
		
		// 后台处理
		@Override
		protected String doInBackground(String... params) {

			String page =params[0];
			String pageSize = params[1];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.exposePath);
			
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			BasicNameValuePair pairpage = new BasicNameValuePair("page", page);
			BasicNameValuePair pairsize = new BasicNameValuePair("pageSize", pageSize);
			parameters.add(pairpage);
			parameters.add(pairsize);
			
			// 向服务器发出请求，处理返回的Json字符串
			HttpEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);

				request.setEntity(entity);
				
				HttpResponse hr = hc.execute(request);
				if(hr.getStatusLine().getStatusCode() == 200){
					String res = null;
					
					res = EntityUtils.toString(hr.getEntity(), "UTF-8");
					
					
					jsonRes = JSONObject.fromBean(res);
					
					resStr = jsonRes.getString("data");
					
					if (!"null".equals(resStr)) {
					
					
					
					JSONTokener jsonParser = new JSONTokener(resStr);
					JSONObject listJO = (JSONObject) jsonParser.nextValue();
					
					expose = listJO.getJSONArray("exposeList");
				
					// Same row building as ExposeTask, but into seData so the shown list is
					// untouched until the main thread appends.
					for(int i=0; i<expose.length(); i++){
						JSONTokener jO = new JSONTokener(expose.get(i).toString());
						JSONObject listObject = (JSONObject) jO.nextValue();
						 title = listObject.getString("title");
						 addTime = listObject.getString("addTime");
						 articleId = listObject.getString("articleId");
						map = new HashMap<String, Object>();
						
						map.put("title", title);
						map.put("articleId", articleId);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
						String time = sdf.format(new Date(Long.parseLong(addTime)*1000));
						map.put("addTime", time);
						seData.add(map);
						
					}
					
					// An empty exposeList falls through to null, which onPostExecute reports as no
					// more content rather than a failure.
					if(expose.length()>0){
						return "success";
					}
				}
				return null;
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

		// 可调用publishProgress()显示进度, 之后执行onProgressUpdate()
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		// doInBackground得到的返回值会传入这里,
		@Override
		protected void onPostExecute(String result) {

			// The refresh indicator is stopped on all paths, so the list does not stay in the
			// loading state.
			if ("faile".equals(result)) {
				// Not loaded: the same page is asked for on the next pull.
				page--;
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(ExposeActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			} else if (result != null) {
				// Appending on the main thread and then notifying the adapter keeps the list and
				// adapter in step; e.g. 10 shown rows plus a page of 10 gives 20.
				data.addAll(seData);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			} else {

				mPullRefreshListView.onRefreshComplete();
				// Shown for an empty page or a "null" data field.
				Toast.makeText(ExposeActivity.this, "没有更多内容了", Toast.LENGTH_SHORT)
						.show();
			}

			super.onPostExecute(result);
		}
	}
	 
}
