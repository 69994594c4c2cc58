/*
 * Shows the user's price-comparison history from the server as a list with pull-up paging, and
 * turns a tap on a row's second image into a price lookup for that barcode. onResume loads page 1
 * through ShowTask, which replaces data and installs a new DetialAdapter. Each pull-up runs
 * ShowCircleTask for the next page, which appends its rows to the same data list the adapter
 * reads. MyTask fetches the comparison for one barcode and opens a no-product, no-price or full
 * result screen. The loading dialog shown on a tap is closed by MyTask.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.GrzxActivity;
import com.talrero.activity.JccActivity;
import com.talrero.activity.MainActivity;
import com.talrero.express.LoadingDialog;
import com.talrero.sao.CaptureResultAllActivity;
import com.talrero.sao.CaptureResultNoPriceActivity;
import com.talrero.sao.CaptureResultNoProductActivity;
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
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 比价结果页面
 * 
 */
public class CaptureREPriceActivity extends Activity{
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Rows shown by the list, each mapping productImage, addTime (already formatted) and barCode.
	 * The adapter holds this same list, so the tasks change it in place and then notify or rebuild
	 * the adapter.
	 */
	List<Map<String, String>> data=new ArrayList<Map<String,String>>();
	/**
	 * Scratch row that both list tasks reassign on their background threads; getView uses its own
	 * local variable of the same name.
	 */
	Map<String, String> map;
	/**
	 * Holds only the rows of the latest pull-up page. It is cleared before each ShowCircleTask, so
	 * appending it to data adds just the new page.
	 */
	List<Map<String, String>> datas=new ArrayList<Map<String,String>>();
	DetialAdapter adapter;
	/**
	 * Last parsed "data" array and raw body of a list request, written by both ShowTask and
	 * ShowCircleTask from background threads. Inside MyTask, its own resStr field hides this one.
	 */
	public static JSONArray resStr = null;
	public static String res = null;
	
	
	String userId;
	/**
	 * Next page for pull-up loading. Page 1 comes from initview, so this restarts at 2 in onResume
	 * and goes up by one after each pull-up request is started.
	 */
	int page = 2;
	String barCode;
	SharedPreferences sp=null;
	
	
	/**
	 * showLoadingDialog makes a new dialog on each call, and dismissLoadingDialog only closes the
	 * one it last stored.
	 */
	public LoadingDialog dialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grzx_sao_price);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// Only pulls at the end of the list load more. The first page is not loaded here but in
		// onResume, so it reloads each time the activity returns to the front.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		mPullRefreshListView.setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener2<ListView>() {

					// Only sets labels on the end loading layout; it starts no request and does
					// not end a refresh. Loading goes through the pull-up callback below.
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						ILoadingLayout proxy = mPullRefreshListView
								.getLoadingLayoutProxy(false, true);
						proxy.setPullLabel("下拉加载更多");
						proxy.setRefreshingLabel("正在加载");
						proxy.setReleaseLabel("释放开始加载"); 
					}

					// The user id is GrzxActivity.userid unless it is exactly the empty string, in
					// which case the stored id is used; a null static is sent as it is. page is
					// bumped right after the task starts, so the first pull asks for page 2 and
					// leaves page at 3 whatever the result.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						ILoadingLayout proxy = mPullRefreshListView
								.getLoadingLayoutProxy(false, true);
						proxy.setPullLabel("上拉加载更多");
						proxy.setRefreshingLabel("正在加载");
						proxy.setReleaseLabel("释放开始加载");

						// Emptying the buffer first means only this request's rows are appended to
						// data later.
						datas.clear();

						ShowCircleTask sct = new ShowCircleTask();
						if("".equals(GrzxActivity.userid)){
							sct.execute(userId, "" + page, "10", "0");
						}else{
							sct.execute(GrzxActivity.userid, "" + page, "10", "0");
						}
						page++;
					}
				});
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The id read from preferences is the fallback for every request here when the static ids
		// are empty; a missing key gives the empty string.
		sp=getSharedPreferences("random",MODE_PRIVATE);
		userId = sp.getString("9random", "");
		
		data.clear();
		// The list is told at once, as it may lay out again before page 1 arrives.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		page = 2;
		initview();
	}
	
	
	
	/**
	 * The row click calls this before starting MyTask, and MyTask's onPostExecute closes the
	 * dialog on both success and failure.
	 */
	public void showLoadingDialog(String dialogStr) {
		dialog = new LoadingDialog(CaptureREPriceActivity.this,dialogStr);
		dialog.show();
	}

	/**
	 * Does nothing when no dialog was made or it is already hidden.
	 */
	public void dismissLoadingDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	
	
	
	
	
	
	/**
	 * 跳转列表的数据
	 */
	public void initview() {
		
		// Requests page 1 with 10 rows and type 0; ShowCircleTask asks for later pages with the
		// same size and type.
		ShowTask st = new ShowTask();
		if("".equals(GrzxActivity.userid)){
			st.execute(userId, "1", "10", "0");
		}else{
			st.execute(GrzxActivity.userid, "1", "10", "0");
		}
		
	}
	
	/**
	 * Fetches page 1 of the history and, on success, replaces data and sets a new adapter. Failure
	 * leaves the list as it was.
	 */
	class ShowTask extends AsyncTask<String, Integer, String> {
		
		Bundle bd=new Bundle();
		int count = 0;
		String productImage = null;
		String addTime = null;
		String barCode = null;
		// Rows of page 1, collected here and put into data on the UI thread.
		List<Map<String, String>> pageRows = new ArrayList<Map<String, String>>();
		
		@Override
		protected String doInBackground(String... params) {
			String userid=params[0];
			String page=params[1];
			String pageSize=params[2];
			String type=params[3];
			

			HttpClient hc = new DefaultHttpClient();	
			HttpPost request = new HttpPost(RequestPath.rePricePath);
			
			List<NameValuePair> nvpAllList = new ArrayList<NameValuePair>();
			BasicNameValuePair userId = new BasicNameValuePair("userId", userid);
			BasicNameValuePair pa = new BasicNameValuePair("page", page);
			BasicNameValuePair rows = new BasicNameValuePair("pageSize", pageSize);
			BasicNameValuePair types = new BasicNameValuePair("type",type);
			nvpAllList.add(userId);
			nvpAllList.add(pa);
			nvpAllList.add(rows);
			nvpAllList.add(types);
			
			try {
				HttpEntity entity = new UrlEncodedFormEntity(nvpAllList,"UTF-8");
				
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// Success needs status 200 and a non-empty data array. Any other status, an empty
				// array, or an encoding, protocol or I/O exception returns "faile".
				if (response.getStatusLine().getStatusCode() == 200) {
					res=EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONObject jsonObj = (JSONObject) new JSONTokener(res).nextValue();
					resStr = jsonObj.getJSONArray("data");
					
					
					if(resStr.length() > 0){
						
						for(int i = 0; i < resStr.length();i++){
							JSONObject jsonList = (JSONObject) new JSONTokener(resStr.get(i).toString()).nextValue();
							
							productImage = jsonList.getString("productImage");
							addTime = jsonList.getString("addTime");
							//yyyy-MM-dd HH:mm:ss
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							// addTime must be decimal milliseconds since the epoch. For example,
							// "1500" becomes a Date 1.5 s after it, printed to the second in the
							// device's default time zone. A non-numeric value throws
							// NumberFormatException, which none of the catches below handles.
							String Times = sdf.format(new Date(Long.parseLong(addTime)));
							
							barCode = jsonList.getString("barCode");
							
							map=new HashMap<String, String>();
							map.put("productImage", productImage);
							map.put("addTime", Times);
							map.put("barCode", barCode);
							pageRows.add(map);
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
				// A new adapter is made on each success, so any adapter ShowCircleTask created
				// earlier is replaced.
				data.clear();
				data.addAll(pageRows);
				adapter=new DetialAdapter(CaptureREPriceActivity.this, data);
				ListView listview = mPullRefreshListView.getRefreshableView();
				listview.setAdapter(adapter); 
			}
		}
		
	}
	
	
	/**
	 * 适配器
	 *
	 */
	class DetialAdapter extends BaseAdapter{

		private Context mContext;
	    /**
	     * The constructor replaces this empty list with the caller's list itself, not a copy.
	     * Changes to data therefore show after notifyDataSetChanged.
	     */
	    private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	    
	    public DetialAdapter(Context context,List<Map<String, String>> list){
			mContext = context;
			mList = list;
		}
		
		public int getCount() {
			
			return mList.size();
		}

		/**
		 * getItem and getItemId return fixed values; getView reads rows from mList by position
		 * instead.
		 */
		public Object getItem(int arg0) {
			
			return null;
		}

		public long getItemId(int arg0) {
			
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			 final ViewHolder viewHolder;   
			
			 // Only a new row view inflates and caches its four views; a recycled view brings its
			 // holder in its tag.
			 if(convertView == null){               
				 viewHolder = new ViewHolder();
		         convertView = LayoutInflater.from(mContext).inflate(R.layout.grzx_sao_price_item, parent,false);  
		         
		         viewHolder.time = (TextView) convertView.findViewById(R.id.time);
		         viewHolder.barCode = (TextView) convertView.findViewById(R.id.barCode);
		         viewHolder.image = (ImageView) convertView.findViewById(R.id.imageView1);
		         viewHolder.imageView2 = (ImageView)convertView.findViewById(R.id.imageView2);
		         
		         convertView.setTag(viewHolder);         
			 }else{
				 viewHolder = (ViewHolder) convertView.getTag();
			 }
			
			 Map<String, String> map = mList.get(position);     
			 
		     viewHolder.time.setText(map.get("addTime"));
		     viewHolder.barCode.setText(map.get("barCode"));
		     ImageLoader.getInstance().displayImage(map.get("productImage"), viewHolder.image);
			
			 
			 // The listener is set again on every bind because row views are recycled. It captures
			 // this bind's position, so a tap looks up the barcode of the row shown now.
			 viewHolder.imageView2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showLoadingDialog("正在加载...");
					String barCode  = mList.get(position).get("barCode");
					
					MyTask mt = new MyTask();
					
					// The id here comes from MainActivity.userid, not GrzxActivity.userid as for
					// the list, with the stored id used only when it is exactly empty. The
					// arguments are barcode, JccActivity.prince as province, JccActivity.position
					// as city, user id, and "2" as the from field.
					if("".equals(MainActivity.userid)){
						mt.execute(barCode, JccActivity.prince, JccActivity.position, userId,"2");
					}else{
						mt.execute(barCode, JccActivity.prince, JccActivity.position, MainActivity.userid,"2");
					}
					
				}
			});
			return convertView;
		}
		
		public class ViewHolder{
			TextView time;
			TextView barCode;
			ImageView image;
			ImageView imageView2;
		}
	}
	
	
	/**
	 * Fetches the price comparison for one barcode and opens a result screen. Fields filled in
	 * doInBackground are read in onPostExecute, which runs after it on the UI thread.
	 */
	class MyTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		JSONObject jsonRes = null;

		//所有商品信息
		String storePrice = null; //门店价格
		String shopPrice = null; // 商城价格
		String price = null; // 比价本站平均价
		String productName = null;  //商品名称
		String cheapCount = null;  //便宜店铺数量
		String exactCount = null; //相同店铺数量
		String expensiveCount = null;  //贵商家店铺数量 
		String commentCount = null ; //用户评论总数
		String productImage = null; //图片
		String productId = null; //商品id
		String supperAgentId = null; //店铺id
		
		//的评论信息数据集合
		String content = null;
		String userid = null;
		String scoreTime = null;
		String barCode = null;
		String score = null;
		JSONArray comments = null;
		
		//推荐商品信息数据集合
		JSONArray recommendProducts = null;
		
		
		
		Bundle bd=new Bundle();
		String useridres = null;
		@Override
		protected String doInBackground(String... params) {
			// The barCode field first holds the requested code, so the no-product screen still
			// gets it when the response has no data. Otherwise the response's barCode overwrites
			// it.
			String code=barCode=params[0];
			String provinceName=params[1];
			String cityName=params[2];
			
			
			useridres =params[3];
			
			String type = params[4];
			

			HttpClient hc = new DefaultHttpClient();	
			
			HttpPost request = new HttpPost(RequestPath.pricepath);
			
			List<NameValuePair> nvpAllList = new ArrayList<NameValuePair>();
			BasicNameValuePair bar = new BasicNameValuePair("barCode", code);
			BasicNameValuePair pro = new BasicNameValuePair("provinceName", provinceName);
			BasicNameValuePair city = new BasicNameValuePair("cityName", cityName);
			BasicNameValuePair types = new BasicNameValuePair("from",type);
			
			
			nvpAllList.add(bar);
			nvpAllList.add(pro);
			nvpAllList.add(city);
			nvpAllList.add(types);
			
			nvpAllList.add(new BasicNameValuePair("userId", useridres));
			
			
			try {
				HttpEntity entity = new UrlEncodedFormEntity(nvpAllList,"UTF-8");
				
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					
					jsonRes = JSONObject.fromBean(EntityUtils.toString(response.getEntity(), "UTF-8"));
					
					//获得返回数据
					 resStr = jsonRes.getString("data");
					 
					 Log.i("TTT", resStr);
					 
					// A data value equal to the string "null" means no product. It still returns
					// "success" with no fields set, and onPostExecute then opens the no-product
					// screen.
					if(!"null".equals(resStr)){
						JSONObject jsonObj = (JSONObject) new JSONTokener(resStr).nextValue();
						
						//获取所有数据
						 storePrice = jsonObj.getString("storePrice"); //门店价格
						 shopPrice = jsonObj.getString("shopPrice"); // 商城价格
						 price = jsonObj.getString("price"); // 比价本站平均价
						 productName = jsonObj.getString("productName");  //商品名称
						 cheapCount = jsonObj.getString("cheapCount");  //便宜店铺数量
						 exactCount = jsonObj.getString("exactCount"); //相同店铺数量
						 expensiveCount = jsonObj.getString("expensiveCount");  //贵商家店铺数量 
						 commentCount = jsonObj.getString("commentCount") ; //用户评论总数
						 productImage = jsonObj.getString("productImage"); //图片
						 barCode =  jsonObj.getString("barCode"); //商品编号
						 score = jsonObj.getString("score");  //用户总评分
						 productId = jsonObj.getString("productId"); //商品id
						 supperAgentId = jsonObj.getString("supperAgentId"); //商品所在店铺id
						 
						//评论数据集合
						comments = jsonObj.getJSONArray("comments");
						// Each comment is stored as its JSON text under arrayKey0, arrayKey1 and
						// so on; the receiving screen gets their count as arrayLength.
						for(int i = 0; i < comments.length(); i++){ 
							bd.putString("arrayKey" + i, comments.get(i).toString()); 
							
						} 
						//门店价格和商城价格都存在时没有推荐商品
						if(!"null".equals(storePrice) && !"null".equals(shopPrice)){
							return "success";
						}
						//推荐商品数据集合
						recommendProducts = jsonObj.getJSONArray("recommendProducts");
						for(int i = 0; i < recommendProducts.length(); i++){ 
							// Stored as tuiKey0, tuiKey1 and so on, with their count sent as
							// tuiLength on the no-price path.
							bd.putString("tuiKey" + i, recommendProducts.get(i).toString()); 
							
						} 
						
						return "success";
					}else{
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
			
			// Reached on a non-200 status or one of the caught exceptions; onPostExecute then
			// shows the failure toast.
			return "faile";
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				
				//无商品
				if("null".equals(resStr)){
					Intent intent = new Intent(CaptureREPriceActivity.this,CaptureResultNoProductActivity.class);
					intent.putExtra("barCode", barCode);
					startActivity(intent);
				}else{
					//判断是那个一个获取列表
					if("null".equals(storePrice) || ("null".equals(shopPrice) && !"null".equals(barCode))){  //如果其中一个为空，切换
						//缺少价格
						Intent intent  = new Intent(CaptureREPriceActivity.this,CaptureResultNoPriceActivity.class);
						intent.putExtra("price", price);
						intent.putExtra("storePrice", storePrice);
						intent.putExtra("shopPrice", shopPrice);
						intent.putExtra("barCode", barCode);
						intent.putExtra("productName", productName);
						intent.putExtra("cheapCount", cheapCount);
						intent.putExtra("exactCount", exactCount);
						intent.putExtra("expensiveCount", expensiveCount);
						intent.putExtra("productImage", productImage);
						intent.putExtra("productId", productId);
						intent.putExtra("supperAgentId", supperAgentId);
						intent.putExtra("commentCount", commentCount);
						intent.putExtra("arrayLength", comments.length());
						intent.putExtra("tuiLength", recommendProducts.length());
						intent.putExtra("score", score);
						intent.putExtras(bd); 
						startActivity(intent);
					}else{
						// Reached when both prices are set, or when shopPrice and barCode are both
						// "null". tuiLength is not sent here, though in the second case bd may
						// still carry tuiKey entries.
						Intent intent  = new Intent(CaptureREPriceActivity.this,CaptureResultAllActivity.class);
						intent.putExtra("storePrice", storePrice);
						intent.putExtra("shopPrice", shopPrice);
						intent.putExtra("price", price);
						intent.putExtra("productName", productName);
						intent.putExtra("barCode", barCode);
						intent.putExtra("cheapCount", cheapCount);
						intent.putExtra("exactCount", exactCount);
						intent.putExtra("expensiveCount", expensiveCount);
						intent.putExtra("commentCount", commentCount);
						intent.putExtra("productImage", productImage);
						intent.putExtra("arrayLength", comments.length());
						intent.putExtra("score", score);
						intent.putExtra("productId", productId);
						intent.putExtra("supperAgentId", supperAgentId);	
						
						intent.putExtras(bd); 	
						
						startActivity(intent);
					}
				}
				
				// On success the dialog closes only after the next screen has been started.
				dismissLoadingDialog();
			}else{
				dismissLoadingDialog();
				Toast.makeText(CaptureREPriceActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	
	/**
	 * Sends the same request as ShowTask for a later page. Rows go into the shared datas buffer on
	 * the background thread and are appended to data in onPostExecute. An empty page counts as
	 * failure and shows the no-more-content toast.
	 */
	class ShowCircleTask extends AsyncTask<String, Integer, String> {
		
		Bundle bd=new Bundle();
		int count = 0;
		String productImage = null;
		String addTime = null;
		String barCode = null;
		
		@Override
		protected String doInBackground(String... params) {
			String userid=params[0];
			String page=params[1];
			String pageSize=params[2];
			String type=params[3];
			

			HttpClient hc = new DefaultHttpClient();	
			HttpPost request = new HttpPost(RequestPath.rePricePath);
			
			List<NameValuePair> nvpAllList = new ArrayList<NameValuePair>();
			BasicNameValuePair userId = new BasicNameValuePair("userId", userid);
			BasicNameValuePair pa = new BasicNameValuePair("page", page);
			BasicNameValuePair rows = new BasicNameValuePair("pageSize", pageSize);
			BasicNameValuePair types = new BasicNameValuePair("type",type);
			nvpAllList.add(userId);
			nvpAllList.add(pa);
			nvpAllList.add(rows);
			nvpAllList.add(types);
			
			try {
				HttpEntity entity = new UrlEncodedFormEntity(nvpAllList,"UTF-8");
				
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					res=EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONObject jsonObj = (JSONObject) new JSONTokener(res).nextValue();
					resStr = jsonObj.getJSONArray("data");
					
					
					if(resStr.length() > 0){
						
						for(int i = 0; i < resStr.length();i++){
							JSONObject jsonList = (JSONObject) new JSONTokener(resStr.get(i).toString()).nextValue();
							
							productImage = jsonList.getString("productImage");
							addTime = jsonList.getString("addTime");
							//yyyy-MM-dd HH:mm:ss
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String Times = sdf.format(new Date(Long.parseLong(addTime)));
							
							barCode = jsonList.getString("barCode");

							map=new HashMap<String, String>();
							map.put("productImage", productImage);
							map.put("addTime", Times);
							map.put("barCode", barCode);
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
				data.addAll(datas);
				// No adapter yet when page 1 failed or was empty: set one up as ShowTask does.
				if (adapter == null) {
					adapter=new DetialAdapter(CaptureREPriceActivity.this, data);
					mPullRefreshListView.getRefreshableView().setAdapter(adapter);
				}
				// onRefreshComplete runs on both paths, so the pull-up indicator is reset whether
				// or not rows arrived.
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}else {
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(CaptureREPriceActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	
	
	
}
