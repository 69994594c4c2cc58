/*
 * Shows a pull-to-load list of a user's scanned barcodes fetched from a server, and opens a result
 * screen when a row's second image is tapped. onResume reads the stored user id, empties the
 * shared data list and runs ShowTask for page 1; each pull at the end of the list runs
 * ShowCircleTask for the next page, which appends to the same data list that DetialAdapter
 * renders. Both list tasks post userId, page, pageSize 10 and type 1, and send GrzxActivity.userid
 * unless it is empty, in which case the stored id is sent. A row tap sets the activity's barCode
 * field, shows a loading dialog and runs MyTaskTrue, whose parsed reply picks one of three result
 * activities and whose onPostExecute closes the dialog. Requests run in doInBackground, while data
 * and the adapter are changed only on the UI thread.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.talrero.activity.GrzxActivity;
import com.talrero.activity.JccActivity;
import com.talrero.activity.MainActivity;
import com.talrero.express.LoadingDialog;
import com.talrero.sao.CaptureResultNoTrueActivity;
import com.talrero.sao.CaptureResultTrueAllActivity;
import com.talrero.sao.CaptureResultTrueNoMethodActivity;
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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class CaptureRETrueActivity extends Activity{
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Rows bound to the list, each a map with productImage, a formatted addTime and barCode;
	 * DetialAdapter keeps this very list object, so changes show once notifyDataSetChanged is
	 * called.
	 */
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	/**
	 * Staging list for one later page: emptied before each ShowCircleTask, filled on its
	 * background thread, then appended to data in onPostExecute.
	 */
	List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
	DetialAdapter adapter;
	/**
	 * Reassigned for every parsed row by the background loops of both list tasks.
	 */
	Map<String, String> map;
	/**
	 * userId comes from preferences on each resume; barCode is set by a row tap and read by
	 * MyTaskTrue when it builds its result intent.
	 */
	String userId ,barCode;
	/**
	 * Next page number for ShowCircleTask; page 1 always comes from ShowTask, so this starts at 2
	 * and is reset to 2 on resume.
	 */
	int page = 2;
	SharedPreferences sp = null;
	/**
	 * Overwritten by each list task with the last parsed data array and raw response body.
	 */
	public static JSONArray resStr = null;
	public static String res = null;
    public LoadingDialog dialog = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grzx_sao_true);
		mPullRefreshListView =(PullToRefreshListView)findViewById(R.id.commentlist);
		// Only the end of the list can be pulled in this mode, so the paging work sits in
		// onPullUpToRefresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The proxy for (false, true) covers only the end loading layout; this callback
				// only sets its labels.
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel("下拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("释放开始加载");
			}
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("释放开始加载");
				// datas is reused across pulls, so it is emptied before the new task fills it.
				datas.clear();
				// Load the next page and append it to the list
				ShowCircleTask showCircleTask = new ShowCircleTask();
				if("".equals(GrzxActivity.userid)){
					// The page number is turned into a string here, so the increment below only
					// affects the next pull: the first pull sends page 2, then page becomes 3.
					showCircleTask.execute(userId,page+"", "10","1");
	        	}else{
	        		showCircleTask.execute(GrzxActivity.userid,page+"", "10","1");
	        	}
				// Advances whether or not the request returns rows, so after a failed or empty
				// page the next pull asks for the one after it.
				page++;
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so the reload uses the current stored id; a missing key gives an
		// empty string.
		sp = getSharedPreferences("random",MODE_PRIVATE);
		userId = sp.getString("9random","");
		data.clear();
		// The list is told at once, as it may lay out again before page 1 arrives.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Reset together with data so paging restarts right after the fresh page 1.
		page = 2;
		initview();
	}
	
    /**
     * Each call makes a new dialog and keeps only the latest in the dialog field, which is the one
     * dismissLoadingDialog closes.
     */
    public void showLoadingDialog(String dialogStr) {
        dialog = new LoadingDialog(this, dialogStr);
        dialog.show();
    }

    /**
     * Does nothing when no dialog was made or it is already hidden, so MyTaskTrue can call it on
     * both outcomes.
     */
    public void dismissLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

	/**
	 * Fetches page 1 with pageSize 10 and type 1; the adapter is created or replaced only when
	 * this returns rows.
	 */
	public void initview() {
		ShowTask showTask = new ShowTask();
		if ("".equals(GrzxActivity.userid)) {
			showTask.execute(userId, "1", "10", "1");
		} else {
			showTask.execute(GrzxActivity.userid, "1", "10", "1");
		}
	}
	/**
	 * Renders each map in mList as a row with addTime, barCode and a product image loaded through
	 * the universal image loader; mList is the list passed in, which here is the activity's data
	 * list itself.
	 */
	class DetialAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, String>> mList;		
		public DetialAdapter(Context context, List<Map<String, String>> list) {
			mContext = context;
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
		/**
		 * Caches a row's views in the row's tag so recycled rows skip the findViewById lookups.
		 */
		public class ViewHolder {
			TextView barCode;
			TextView time;
			ImageView image;
			ImageView imageView2;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A null convertView means no recycled row is available: inflate one and attach a new
			// holder; otherwise reuse the holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.grzx_sao_true_item, parent,false);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.barCode = (TextView) convertView.findViewById(R.id.barCode);
				holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.imageView2=(ImageView)convertView.findViewById(R.id.imageView2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}			
			// This local map shadows the activity's map field and serves only this row.
			Map<String, String> map = mList.get(position);
			holder.time.setText(map.get("addTime"));
			holder.barCode.setText(map.get("barCode"));
			ImageLoader.getInstance().displayImage(map.get("productImage"),holder.image);
			// The listener is replaced on every bind, so a recycled row's button refers to the
			// position it now shows.
			holder.imageView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoadingDialog("正在加载...");
					// The activity's barCode field is set before the task starts because
					// MyTaskTrue.onPostExecute reads it for the barCode extra.
					String tappedCode = barCode = mList.get(position).get("barCode");
					MyTaskTrue mt = new MyTaskTrue();
        			if ("".equals(MainActivity.userid)) {
        				// Argument order: barcode, JccActivity.prince as province,
        				// JccActivity.position as city, a user id, and from "2".
        				mt.execute(tappedCode,JccActivity.prince,JccActivity.position,userId,"2");
        			} else {			
        				mt.execute(tappedCode,JccActivity.prince,JccActivity.position,GrzxActivity.userid,"2");			
        			}
				}
			});
			return convertView;
		}
	}
	/**
	 * Loads page 1 into data and attaches a new adapter; it returns "success" only when
	 * the data array is non-empty.
	 */
	class ShowTask extends AsyncTask<String, Integer, String> {
		Bundle bd = new Bundle();
		int count = 0;
		String productImage = null;
		String addTime = null; 
		String barCode = null;
		// Rows of page 1, collected here and put into data on the UI thread.
		List<Map<String, String>> pageRows = new ArrayList<Map<String, String>>();
		@Override
		protected String doInBackground(String... strs) {
			String userid = strs[0];
			String page = strs[1];
			String pageSize = strs[2];
			String type = strs[3];
			HttpClient hc = new DefaultHttpClient();
            HttpPost request = new HttpPost(RequestPath.rePricePath);
            
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            BasicNameValuePair userId = new BasicNameValuePair("userId", userid);
            BasicNameValuePair pagePair = new BasicNameValuePair("page", page);
            BasicNameValuePair pageSizePair = new BasicNameValuePair("pageSize", pageSize);
            BasicNameValuePair typePair = new BasicNameValuePair("type", type);
            parameters.add(userId);
            parameters.add(pagePair);
            parameters.add(pageSizePair);
            parameters.add(typePair);
            try {
            	HttpEntity entity = new UrlEncodedFormEntity(parameters,"UTF-8");
                request.setEntity(entity);
                HttpResponse response = hc.execute(request);
                // A status other than 200 falls through to "faile", as does each caught exception.
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                    
					res = EntityUtils.toString(response.getEntity(),"UTF-8");
					JSONObject jsonRes = (JSONObject) new JSONTokener(res).nextValue();
					// The reply must be an object with a "data" array; each element is tokenized
					// again into an object carrying productImage, addTime and barCode.
					resStr = jsonRes.getJSONArray("data");
					// An empty array also ends in "faile", so an empty first page leaves the
					// adapter as it was, bound to the emptied data list.
					if(resStr.length() >0){
						for(int i=0;i<resStr.length();i++){
			                JSONObject json = (JSONObject) new JSONTokener(resStr.get(i).toString()).nextValue();
							productImage = json.getString("productImage");
							addTime = json.getString("addTime");
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							// addTime must be a decimal count of milliseconds since the epoch; it
							// is shown in the device's default time zone as year-month-day
							// hours:minutes:seconds.
							String sd = sdf.format(new Date(Long.parseLong(addTime)));
							barCode = json.getString("barCode");
							map = new HashMap<String, String>();
							map.put("productImage", productImage);
							map.put("addTime", sd);
							map.put("barCode", barCode);
							// Rows go into this task's own list rather than data, so the list
							// bound to the view is not touched off the UI thread.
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
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				// The paging task makes the adapter itself when this load failed or was empty.
				data.clear();
				data.addAll(pageRows);
				adapter = new DetialAdapter(CaptureRETrueActivity.this, data);
				ListView listview = mPullRefreshListView.getRefreshableView();
				listview.setAdapter(adapter);
			}
		}
	}
	/**
	 * Loads one later page into datas with the same request and parsing as ShowTask, then appends
	 * it to data and ends the refresh animation.
	 */
	class ShowCircleTask extends AsyncTask<String, Integer, String> {
		Bundle bd = new Bundle();
		int count = 0;
		String productImage = null;
		String addTime = null; 
		String barCode = null;
		@Override
		protected String doInBackground(String... strs) {
			String userid = strs[0];
			String page = strs[1];
			String pageSize = strs[2];
			String type = strs[3];
			HttpClient hc = new DefaultHttpClient();
            HttpPost request = new HttpPost(RequestPath.rePricePath);
            
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            BasicNameValuePair userId = new BasicNameValuePair("userId", userid);
            BasicNameValuePair pagePair = new BasicNameValuePair("page", page);
            BasicNameValuePair pageSizePair = new BasicNameValuePair("pageSize", pageSize);
            BasicNameValuePair typePair = new BasicNameValuePair("type", type);
            parameters.add(userId);
            parameters.add(pagePair);
            parameters.add(pageSizePair);
            parameters.add(typePair);
            try {
            	HttpEntity entity = new UrlEncodedFormEntity(parameters,"UTF-8");
                request.setEntity(entity);
                HttpResponse response = hc.execute(request);               
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                    
					res = EntityUtils.toString(response.getEntity(),"UTF-8");
					JSONObject jsonRes = (JSONObject) new JSONTokener(res).nextValue();
					resStr = jsonRes.getJSONArray("data");
					if(resStr.length() >0){
						for(int i=0;i<resStr.length();i++){
			                JSONObject json = (JSONObject) new JSONTokener(resStr.get(i).toString()).nextValue();
							productImage = json.getString("productImage");
							addTime = json.getString("addTime");
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String sd = sdf.format(new Date(Long.parseLong(addTime)));
							barCode = json.getString("barCode");
							map = new HashMap<String, String>();
							map.put("productImage", productImage);
							map.put("addTime", sd);
							map.put("barCode", barCode);
							// Added to the activity's datas on the background thread; only
							// onPostExecute copies them into data.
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
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				// Appending keeps earlier pages; with page size 10, a third successful load gives
				// data 30 rows.
				data.addAll(datas);
				// No adapter yet when page 1 failed or was empty: set one up as ShowTask does.
				if (adapter == null) {
					adapter = new DetialAdapter(CaptureRETrueActivity.this, data);
					mPullRefreshListView.getRefreshableView().setAdapter(adapter);
				}
				// Required because the adapter holds data by reference and rows were just appended
				// to it.
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}else{
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(CaptureRETrueActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Looks up one barcode at truepath and, depending on the reply, starts one of three result
	 * screens, passing product fields as extras and array elements as bundle strings.
	 */
	class MyTaskTrue extends AsyncTask<String, Integer, String> {
		/**
		 * This resStr shadows the activity's static field: it first holds the whole body, then the
		 * "data" member as a string, which onPostExecute checks for "null".
		 */
		String resStr = null, productName = null, productImage = null,
				productId = null, supperAgentId = null, score = null,
				falseRecognitionMethod = null;
		JSONObject jsonRes = null;
		JSONArray recommendProducts =null;
		JSONArray distinguishMethods =null,comments =null;
		String cheapCount = null,exactCount =null,expensiveCount = null,
				falseUsefulCount = null,falseUnKnowCount= null,
				falseUnUsefulCount = null,officePhone = null,
				antiFakePhone = null,reportPhone = null,commentCount= null;
		/**
		 * Collects array elements as strings under keys arrayKeyN, productKeyN and commentN; the
		 * counts sent with them tell the next screen how many keys to read. Example: 2 methods and
		 * 3 comments give arrayKey0, arrayKey1, comment0 to comment2, count 2 and arrayLength 3.
		 */
		Bundle bd = new Bundle();
		int count =0;
		String userid = null;
		@Override
		protected String doInBackground(String... strs) {
			// strs order: barcode, province, city, user id, from; the form is posted as UTF-8.
			String code = strs[0],prince=strs[1],city=strs[2],userid =strs[3],from=strs[4];
			HttpClient hc = new DefaultHttpClient();
            HttpPost request = new HttpPost(RequestPath.truepath);
            
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            BasicNameValuePair barCode = new BasicNameValuePair("barCode", code);
            BasicNameValuePair provinceName = new BasicNameValuePair("provinceName", prince);
            BasicNameValuePair cityName = new BasicNameValuePair("cityName", city);
            BasicNameValuePair fromPair = new BasicNameValuePair("from", from);
            parameters.add(barCode);
            parameters.add(provinceName);
            parameters.add(fromPair);
            parameters.add(cityName);
            parameters.add(new BasicNameValuePair("userId", userid));
            try {
            	HttpEntity entity = new UrlEncodedFormEntity(parameters,"UTF-8");
                request.setEntity(entity);
                HttpResponse response = hc.execute(request);
                
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                    
					resStr = EntityUtils.toString(response.getEntity(),"UTF-8");
					jsonRes = JSONObject.fromBean(resStr);
					resStr = jsonRes.getString("data");
					// A "data" that reads "null" still counts as success with count left at 0;
					// onPostExecute then sees resStr equal to "null" and opens
					// CaptureResultNoTrueActivity.
					if("null".equals(resStr)){
						return "success";
					}
					JSONObject json = (JSONObject) new JSONTokener(resStr).nextValue();
					productName = json.getString("productName");
					productImage = json.getString("productImage");
					score = json.getString("score");
					productId =json.getString("productId");
					supperAgentId =json.getString("supperAgentId");
					falseRecognitionMethod = json.getString("falseRecognitionMethod");
					officePhone = json.getString("officePhone");
					antiFakePhone = json.getString("antiFakePhone");
					reportPhone = json.getString("reportPhone");
					cheapCount = json.getString("cheapCount");
					exactCount = json.getString("exactCount");
					commentCount = json.getString("commentCount");
					expensiveCount = json.getString("expensiveCount"); 
					falseUsefulCount = json.getString("falseUsefulCount");
					falseUnKnowCount= json.getString("falseUnKnowCount");
					falseUnUsefulCount =json.getString("falseUnUsefulCount");
					// distinguishMethodCount decides which array is read: above 0 the
					// distinguishMethods, otherwise recommendProducts.
					count =Integer.parseInt(json.getString("distinguishMethodCount"));
					if(count>0){
						distinguishMethods =json.getJSONArray("distinguishMethods");
						for(int i=0;i<distinguishMethods.length();i++){
							bd.putString("arrayKey"+i, distinguishMethods.get(i).toString());
						}
					}else{
						recommendProducts =json.getJSONArray("recommendProducts");
						for(int i=0;i<recommendProducts.length();i++){
							bd.putString("productKey"+i, recommendProducts.get(i).toString());
						}
					}
					// comments is read in both cases, so both product screens get commentN keys
					// and an arrayLength.
					comments =json.getJSONArray("comments");
					for(int i=0;i<comments.length();i++){
						bd.putString("comment"+i, comments.get(i).toString());					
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
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)){
				// The same count picks the screen: above 0 the full screen with the method count;
				// otherwise the no-result screen when data was "null", or the no-method screen
				// with price counts and the recommendation count.
				if(count >0){
					Intent it =new Intent(CaptureRETrueActivity.this, CaptureResultTrueAllActivity.class);
					it.putExtra("productName", productName);
					it.putExtra("score",score);
					it.putExtra("productImage", productImage);
					it.putExtra("productId", productId);
					it.putExtra("supperAgentId", supperAgentId);
					it.putExtra("officePhone", officePhone);
					it.putExtra("antiFakePhone", antiFakePhone);
					it.putExtra("reportPhone", reportPhone);
					it.putExtra("falseRecognitionMethod", falseRecognitionMethod);
					// barCode here is the activity's field set by the row tap, not the form pair
					// built in doInBackground.
					it.putExtra("barCode", barCode);
					it.putExtra("count", distinguishMethods.length());
					it.putExtra("commentCount", commentCount);
					it.putExtra("arrayLength", comments.length());
					it.putExtra("falseUsefulCount", falseUsefulCount);
					it.putExtra("falseUnKnowCount", falseUnKnowCount);
					it.putExtra("falseUnUsefulCount", falseUnUsefulCount);
					it.putExtras(bd);
					startActivity(it);
				}else{
					if("null".equals(resStr)){
						Intent it =new Intent(CaptureRETrueActivity.this,CaptureResultNoTrueActivity.class);
						it.putExtra("barCode", barCode);
						startActivity(it);
					}else{
							Intent it =new Intent(CaptureRETrueActivity.this,CaptureResultTrueNoMethodActivity.class);
							it.putExtra("productName", productName);
							it.putExtra("productImage", productImage);
							it.putExtra("productId", productId);
							it.putExtra("supperAgentId", supperAgentId);
							it.putExtra("cheapCount", cheapCount);
							it.putExtra("exactCount", exactCount);					
							it.putExtra("expensiveCount", expensiveCount);
							it.putExtra("barCode", barCode);
							it.putExtra("commentCount", commentCount);
							it.putExtra("arrayLength", comments.length());
							it.putExtra("count", recommendProducts.length());
							it.putExtra("falseUsefulCount", falseUsefulCount);
							it.putExtra("falseUnKnowCount", falseUnKnowCount);
							it.putExtra("falseUnUsefulCount", falseUnUsefulCount);
							it.putExtras(bd);
							startActivity(it);
					}
				}
				// The dialog is closed after startActivity on success and before the toast on
				// failure, so each finished lookup closes it.
				dismissLoadingDialog();
			}else{
				dismissLoadingDialog();
				Toast.makeText(CaptureRETrueActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
