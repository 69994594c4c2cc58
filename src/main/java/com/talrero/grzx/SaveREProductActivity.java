/*
 * Shows the user's saved products as a paged, pull-to-load list and opens a price result screen
 * for a tapped item. onCreate calls initview, whose ShowTask posts to the saved-product endpoint
 * for page 1 of 10 rows and attaches DetialAdapter over data. Each pull up from the bottom runs
 * ShowCircleTask for the next page into the staging list datas, which its onPostExecute appends to
 * data. Tapping a row's second image runs MyTask, which posts the barcode with the region and user
 * id to the price endpoint. It then starts one of three result screens and closes this list.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public class SaveREProductActivity extends Activity {
	/**
	 * Row map reused by both list tasks; each row gets a fresh HashMap, so earlier rows added to
	 * the lists are not overwritten.
	 */
	Map<String, String> map;

	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Rows behind the adapter, in load order: page 1 from ShowTask, then each pulled page appended
	 * after it.
	 */
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	/**
	 * Staging list for a single pulled page: cleared before each pull, filled in the background,
	 * then copied into data on the UI thread.
	 */
	List<Map<String, String>> datas = new ArrayList<Map<String, String>>();

	/**
	 * Null until a page loads with at least one row; then the list view is bound to data through
	 * it.
	 */
	DetialAdapter adapter;
	String barCode;
	/**
	 * Next page to request on pull-up; page 1 comes from initview, so the first pull asks for 2
	 * and the next for 3. It grows on every pull whether or not that page returns rows.
	 */
	int page = 2;
	/**
	 * Static and written from background threads by both list tasks: resStr holds the last data
	 * array, res the raw response body. MyTask declares its own resStr, which hides this one
	 * inside it.
	 */
	public static JSONArray resStr = null;
	public static String res = null;
	/**
	 * Replaced on every showLoadingDialog call; MyTask dismisses it when it finishes.
	 */
	public LoadingDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs window features requested before setContentView, so this must stay first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_save_product);
		// The list view is looked up after the load starts, but ShowTask's onPostExecute runs on
		// the main thread only after onCreate returns, so mPullRefreshListView is set by then.
		initview();

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// Only pulling from the list's end fires a load; the pull-down callback just sets labels
		// and loads nothing.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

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
						// ShowCircleTask appends into datas and its onPostExecute copies all of
						// datas into data, so without this clear earlier pages would be added
						// again.
						datas.clear();
						ShowCircleTask moreTask = new ShowCircleTask();
						// User id, page and a page size of 10; ShowCircleTask reads only the first
						// three arguments, so the trailing "0" is not used.
						moreTask.execute(MainActivity.userid, String.valueOf(page),
								"10", "0");
						page++;
					}
				});

	}

	public void showLoadingDialog(String dialogStr) {
		dialog = new LoadingDialog(this, dialogStr);
		dialog.show();
	}

	/**
	 * Does nothing when no dialog was created yet or it is already hidden.
	 */
	public void dismissLoadingDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	public void initview() {
		ShowTask loadTask = new ShowTask();
		// Arguments are user id, page 1 and page size 10.
		loadTask.execute(MainActivity.userid, "1", "10");
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Binds each row map's addTime, barCode and productImage into grzx_sao_price_item. getItem
	 * returns null and getItemId 0, so a row is identified only by the position captured in
	 * getView.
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
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated and its views looked up only when no recycled view is passed in;
			// otherwise the holder stored in the view's tag is reused.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.grzx_sao_price_item, parent, false);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.time);
				viewHolder.barCode = (TextView) convertView
						.findViewById(R.id.barCode);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.imageView1);
				viewHolder.imageView2 = (ImageView) convertView
						.findViewById(R.id.imageView2);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Local map, hiding the activity's field of the same name.
			Map<String, String> map = mList.get(position);
			viewHolder.time.setText(map.get("addTime"));
			viewHolder.barCode.setText(map.get("barCode"));
			// The image URL from the row is loaded into the view by Universal Image Loader's
			// shared instance.
			ImageLoader.getInstance().displayImage(map.get("productImage"), viewHolder.image);
			// The listener is set again on every bind, so a recycled row's button always points at
			// the position it currently shows.
			viewHolder.imageView2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showLoadingDialog("正在加载...");
					String br = mList.get(position).get("barCode");
					MyTask task = new MyTask();
					if(MainActivity.userid == null){
						// With no user id, "0" is sent as the user; province and city come from
						// JccActivity's static fields.
						task.execute(br, JccActivity.prince,
								JccActivity.position, "0");
					}else {
						task.execute(br, JccActivity.prince,
								JccActivity.position, MainActivity.userid);	
					}
				}
			});
			return convertView;
		}

		public class ViewHolder {
			TextView time;
			TextView barCode;
			ImageView image;
			ImageView imageView2;
		}
	}

	/**
	 * Runs with barcode, province, city and user id, and posts them to the price endpoint. It
	 * keeps the parsed product fields in its own fields for onPostExecute. Comment entries are put
	 * in bd as arrayKey0, arrayKey1 and so on, and recommendations as tuiKey0 onward; bd is then
	 * passed as extras.
	 */
	class MyTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		JSONObject jsonRes = null;
		String storePrice = null;
		String shopPrice = null;
		String price = null;
		String productName = null;
		String cheapCount = null;
		String exactCount = null;
		String expensiveCount = null;
		String commentCount = null;
		String productImage = null;
		String productId = null;
		String supperAgentId = null;
		String content = null;
		String userid = null;
		String scoreTime = null;
		String barCode = null;
		String score = null;
		JSONArray comments = null;
		JSONArray recommendProducts = null;
		Bundle bd = new Bundle();
		String useridres = null;

		@Override
		protected String doInBackground(String... params) {
			String code = params[0];
			// The tapped barcode; a found product replaces it with its own.
			barCode = code;
			String prince = params[1];
			String city = params[2];
			useridres = params[3];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.pricepath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair barCodePair = new BasicNameValuePair("barCode", code);
			NameValuePair provincePair = new BasicNameValuePair("provinceName", prince);
			NameValuePair cityPair = new BasicNameValuePair("cityName", city);
			parameters.add(barCodePair);
			parameters.add(provincePair);
			parameters.add(cityPair);
			parameters.add(new BasicNameValuePair("userId", useridres));

			HttpEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// Any status other than 200 skips parsing and reaches the "faile" return.
				if (response.getStatusLine().getStatusCode() == 200) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					jsonRes = JSONObject.fromBean(res);
					// The data member read as text; the literal text null here means no product
					// was found for the barcode.
					resStr = jsonRes.getString("data");
					Log.i("TTT", resStr);
					// When data is null, all product fields stay null and only barCode (the tapped
					// one) is set, yet "success" is still returned.
					if (!"null".equals(resStr)) {
						JSONTokener jsonParser = new JSONTokener(resStr);
						JSONObject jsonObject = (JSONObject) jsonParser
								.nextValue();

						storePrice = jsonObject.getString("storePrice");
						shopPrice = jsonObject.getString("shopPrice");
						price = jsonObject.getString("price");
						productName = jsonObject.getString("productName");
						cheapCount = jsonObject.getString("cheapCount");
						exactCount = jsonObject.getString("exactCount");
						expensiveCount = jsonObject.getString("expensiveCount");
						commentCount = jsonObject.getString("commentCount");
						productImage = jsonObject.getString("productImage");
						barCode = jsonObject.getString("barCode");
						score = jsonObject.getString("score");
						productId = jsonObject.getString("productId");
						supperAgentId = jsonObject.getString("supperAgentId");

						comments = jsonObject.getJSONArray("comments");
						for (int i = 0; i < comments.length(); i++) {
							// Example: three comments give keys arrayKey0 to arrayKey2, and
							// onPostExecute passes arrayLength 3 so the next screen can read them
							// back.
							bd.putString("arrayKey" + i, comments.get(i)
									.toString());
						}

						// Recommendations are only read when a price is missing
						if ("null".equals(storePrice)
								|| "null".equals(shopPrice)) {
							recommendProducts = jsonObject
									.getJSONArray("recommendProducts");
							for (int i = 0; i < recommendProducts.length(); i++) {
								bd.putString("tuiKey" + i, recommendProducts
										.get(i).toString());
							}

						}

					}

					// Any 200 response that parses returns "success", whether or not a product was
					// found.
					return "success";

				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached when an exception is caught or the status is not 200; onPostExecute then
			// only hides the dialog and shows a toast.
			return "faile";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Routes to one of three screens: no product, full result, or no price.
			if ("success".equals(result)) {
				Toast.makeText(SaveREProductActivity.this, "读取成功",
						Toast.LENGTH_SHORT).show();
				// barCode is the tapped one here, as no product came back.
				if ("null".equals(resStr)) {
					Intent intent = new Intent(SaveREProductActivity.this,
							CaptureResultNoProductActivity.class);
					intent.putExtra("barCode", barCode);
					startActivity(intent);
				} else if (!"null".equals(storePrice)
						&& (!"null".equals(shopPrice) || "null".equals(barCode))) {
					Intent intent = new Intent(SaveREProductActivity.this,
							CaptureResultAllActivity.class);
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
				} else {
					// Here storePrice or shopPrice is the text null, which is the same test that
					// made doInBackground read recommendProducts, so its length is available for
					// tuiLength.
					Intent in = new Intent(SaveREProductActivity.this,
							CaptureResultNoPriceActivity.class);

					in.putExtra("price", price);

					in.putExtra("storePrice", storePrice);
					in.putExtra("shopPrice", shopPrice);
					in.putExtra("barCode", barCode);
					in.putExtra("productName", productName);
					in.putExtra("cheapCount", cheapCount);
					in.putExtra("exactCount", exactCount);
					in.putExtra("expensiveCount", expensiveCount);
					in.putExtra("productImage", productImage);

					in.putExtra("productId", productId);
					in.putExtra("supperAgentId", supperAgentId);

					in.putExtra("commentCount", commentCount);
					in.putExtra("arrayLength", comments.length());
					in.putExtra("tuiLength",
							recommendProducts.length());

					in.putExtra("score", score);

					in.putExtras(bd);
					startActivity(in);
				}
				// This list screen closes once a result screen is started.
				finish();
				// Both branches hide the dialog; on success it happens after finish has been
				// requested.
				dismissLoadingDialog();

			} else {
				dismissLoadingDialog();
				Toast.makeText(SaveREProductActivity.this, "加载失败",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Requests one further page of saved products for the pull-up. Rows are collected into datas
	 * in the background and merged into data on the UI thread.
	 */
	class ShowCircleTask extends AsyncTask<String, Integer, String> {
		Bundle bd = new Bundle();
		int count = 0;
		String productImage = null;
		String addTime = null;
		String barCode =null;

		@Override
		protected String doInBackground(String... params) {
			String userid = params[0];
			String page = params[1];
			String pageSize = params[2];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.saveProdectPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			BasicNameValuePair userIdPair = new BasicNameValuePair("userId", userid);
			BasicNameValuePair pagePair = new BasicNameValuePair("page", page);
			BasicNameValuePair pageSizePair = new BasicNameValuePair("pageSize",
					pageSize);
			parameters.add(userIdPair);
			parameters.add(pagePair);
			parameters.add(pageSizePair);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(
						parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// A non-200 status or an empty data array returns "faile", which onPostExecute
				// reports as no more content, so an empty page marks the end of the list.
				if (response.getStatusLine().getStatusCode() == 200) {
					res = EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONTokener token = new JSONTokener(res);
					JSONObject object = (JSONObject) token.nextValue();
					resStr = object.getJSONArray("data");
					if (resStr.length() > 0) {
						for (int i = 0; i < resStr.length(); i++) {
							JSONTokener token_data = new JSONTokener(resStr
									.get(i).toString());
							JSONObject object_data = (JSONObject) token_data
									.nextValue();
							productImage = object_data
									.getString("productImage");

							addTime = object_data.getString("collectTime");
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							// collectTime is parsed as epoch milliseconds and shown as
							// year-month-day hour:minute:second in the device's time zone; a
							// non-numeric value throws NumberFormatException, which none of the
							// catch blocks handles.
							String ad = sdf
									.format(new Date(Long.parseLong(addTime)));

							barCode = object_data.getString("barCode");

							map = new HashMap<String, String>();
							map.put("productImage", productImage);
							map.put("addTime", ad);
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
				// Pulled rows join the adapter's list only here, on the main thread, before the
				// adapter is told to refresh.
				data.addAll(datas);
				// No adapter yet when page 1 failed or was empty: set one up as ShowTask does.
				if (adapter == null) {
					adapter = new DetialAdapter(SaveREProductActivity.this, data);
					mPullRefreshListView.getRefreshableView().setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				// The refresh indicator is stopped on both outcomes so the list can be pulled
				// again.
				mPullRefreshListView.onRefreshComplete();
			} else {
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(SaveREProductActivity.this, "没有更多内容了",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Loads page 1, appending rows directly to data from the background thread, and binds the
	 * adapter only if at least one row arrived.
	 */
	class ShowTask extends AsyncTask<String, Integer, String> {
		Bundle bd = new Bundle();
		int count = 0;
		String productImage = null;
		String addTime = null;
		String barCode =null;
		
		@Override
		protected String doInBackground(String... params) {
			String userid = params[0];
			String page = params[1];
			String pageSize = params[2];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.saveProdectPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			BasicNameValuePair userIdPair = new BasicNameValuePair("userId", userid);
			BasicNameValuePair pagePair = new BasicNameValuePair("page", page);
			BasicNameValuePair pageSizePair = new BasicNameValuePair("pageSize",
					pageSize);
			parameters.add(userIdPair);
			parameters.add(pagePair);
			parameters.add(pageSizePair);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(
						parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// Same request and row parsing as ShowCircleTask, but rows go straight into data
				// rather than a staging list.
				if (response.getStatusLine().getStatusCode() == 200) {
					res = EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONTokener token = new JSONTokener(res);
					JSONObject object = (JSONObject) token.nextValue();
					resStr = object.getJSONArray("data");
					if (resStr.length() > 0) {
						for (int i = 0; i < resStr.length(); i++) {
							JSONTokener token_data = new JSONTokener(resStr
									.get(i).toString());
							JSONObject object_data = (JSONObject) token_data
									.nextValue();
							productImage = object_data
									.getString("productImage");
							addTime = object_data.getString("collectTime");
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							String ad = sdf
									.format(new Date(Long.parseLong(addTime)));
							barCode = object_data.getString("barCode");
							map = new HashMap<String, String>();
							map.put("productImage", productImage);
							map.put("addTime", ad);
							map.put("barCode", barCode);
							data.add(map);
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
			// On failure nothing is shown: no toast, and the list stays unbound until a pull loads
			// rows.
			if ("success".equals(result)) {
				// If this load fails, adapter stays null until a pulled page makes it.
				adapter = new DetialAdapter(SaveREProductActivity.this, data);
				ListView actualListView = mPullRefreshListView
						.getRefreshableView();
				actualListView.setAdapter(adapter);
			}
		}
	}
}
