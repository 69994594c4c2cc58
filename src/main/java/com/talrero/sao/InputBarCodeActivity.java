/*
 * Lets the user type a barcode by hand and look it up on the server, either as a price comparison
 * (kind "1") or an authenticity check (kind "2"), chosen by the "kind" extra. submit reads the
 * input, shows the loading dialog and starts one of two AsyncTasks with the barcode, province,
 * city and user id, in that order. Each task posts these as form fields in the background and
 * parses the nested JSON in the reply's "data" text into its own fields and a Bundle of list
 * items. Then onPostExecute, on the UI thread, picks a result screen from what was found. On
 * success it closes the dialog and finishes this screen; on failure it closes the dialog and
 * stays. Any other kind shows the dialog and starts no request.
 */
package com.talrero.sao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.express.LoadingDialog;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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
 * 手动输入条形码界面
 */
public class InputBarCodeActivity extends Activity {

	/**
	 * The text the user typed; both tasks read it in onPostExecute and pass it on as "barCode",
	 * not the code returned by the server.
	 */
	String barCode;
	/**
	 * "1" selects the price lookup and "2" the authenticity lookup in submit.
	 */
	String kind;
	/**
	 * Province name from the intent, sent as provinceName.
	 */
	String prince;
	String city;
	EditText inputET;
	SharedPreferences sp = null;
	/**
	 * User id read from preferences; it is sent only when MainActivity.userid is empty.
	 */
	String userId;
	/**
	 * Set by showLoadingDialog and closed by dismissLoadingDialog from whichever task finishes.
	 */
	public LoadingDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_result_input);
		inputET = (EditText) findViewById(R.id.editText1);//获取输入框
		Intent intent = getIntent();
		kind = intent.getStringExtra("kind");//获取参数
		prince = intent.getStringExtra("prince");//获取参数
		city = intent.getStringExtra("city");//获取参数
		
	}

	//关闭activity
	public void back(View paramView) {
		finish();
	}

	public void submit(View paramView) {
		sp = getSharedPreferences("random", MODE_PRIVATE);//SharedPreferences键值对存储数据
		// Fallback user id stored under "9random" in the private "random" preferences, with an
		// empty string if it was never saved.
		userId = sp.getString("9random", "");
		barCode = inputET.getText().toString();//输入的数字
		// The dialog is shown before the kind check, so it opens for every tap of submit.
		showLoadingDialog("正在加载...");
		if ("1".equals(kind)) {//每种判断的类型
			// price
			MyTask mt = new MyTask();
			// Both branches pass the same four values in the order each task reads them: barcode,
			// province, city, user id.
			if ("".equals(MainActivity.userid)) {//如果userid为空
				mt.execute(barCode, prince, city, userId);//则使用本地保存的userId
			} else {		
				mt.execute(barCode, prince, city, MainActivity.userid);
			}//否则使用新userid
		} 
		else if ("2".equals(kind)) {
			// true
			MyTaskTrue myTaskTrue = new MyTaskTrue();
			if ("".equals(MainActivity.userid)) {
				myTaskTrue.execute(barCode, prince, city, userId);
			} else {
				myTaskTrue.execute(barCode, prince, city, MainActivity.userid);
			}
		}
	}

	// 代表比价，进行连接网络
	class MyTask extends AsyncTask<String, Integer, String> {

		/**
		 * The reply's "data" as text; the literal string "null" means the server knows no product
		 * for this code, and onPostExecute checks for that string.
		 */
		String resStr = null;
		JSONObject jsonRes = null;
		String storePrice = null; // 门店价格
		String shopPrice = null; // 网店价格
		String price = null;// 单品价格
		String productName = null;// 产品名称
		String cheapCount = null;// 解析cheapCount次数
		String exactCount = null;// 解析exactCount次数
		String expensiveCount = null;// 解析expensiveCount次数
		String commentCount = null;// 解析评论次数
		String productImage = null;// 解析产品图片路劲
		String productId = null;// 解析产品ID
		String supperAgentId = null;// 解析获得supperAgentId
		/**
		 * Parsed from the reply but not passed on; the result screens get the typed barCode
		 * instead.
		 */
		String barCodes = null;// 条形码
		String score = null;// 得分
		JSONArray comments = null;// 评论
		JSONArray recommendProducts = null;// 推荐商品
		/**
		 * Holds the comments under arrayKey0, arrayKey1 and so on, and the recommendations under
		 * tuiKey0, tuiKey1 and so on, for the next screen to read back using the lengths sent with
		 * them.
		 */
		Bundle extras = new Bundle();// 存放集合
		/**
		 * Kept as a field because the user id is the fourth task parameter; onPostExecute does not
		 * use it.
		 */
		String useridres = null;// userid
		
		@Override
		protected String doInBackground(String... params) {//参数的获取
			String result = params[0];
			String prince = params[1];
			String city = params[2];
			useridres = params[3];

			// A new client is built on every call, and each call sends a single form POST.
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.pricepath);//创建请求

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			BasicNameValuePair barCodeNvp = new BasicNameValuePair("barCode", result);
			BasicNameValuePair provinceNvp = new BasicNameValuePair("provinceName",
					prince);
			BasicNameValuePair cityNvp = new BasicNameValuePair("cityName", city);
			parameters.add(barCodeNvp);//添加参数
			parameters.add(provinceNvp);
			parameters.add(cityNvp);
			parameters.add(new BasicNameValuePair("userId", useridres));
			try {
				// The form fields are URL-encoded as UTF-8 so Chinese province and city names
				// survive.
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);//获取接口流

				// Any status other than 200 returns "faile", and onPostExecute closes the dialog and
				// says the lookup failed.
				if (response.getStatusLine().getStatusCode() == 200) {
					String res = EntityUtils.toString(response.getEntity(),"UTF-8");//转换成字符串 并设置UTF-8
					// The outer object's "data" member is itself JSON text, so it is read as a
					// string here and parsed a second time below.
					jsonRes = JSONObject.fromBean(res);//把内容转换成jsonobject
					resStr = jsonRes.getString("data");//获取jsonobject里面数据节点内容
					Log.i("TTT", resStr);
					// Compared with the literal "null" because getString returns the text of a
					// JSON null; when it matches, all product fields stay null.
					if (!"null".equals(resStr)) {//判断是否为空
						// 解析数据
						JSONTokener commentsParser = new JSONTokener(resStr);//再次转换JSON格式数据
						JSONObject commentsObject = (JSONObject) commentsParser.nextValue();//获取对象
						storePrice = commentsObject.getString("storePrice");// 门店价格
						shopPrice = commentsObject.getString("shopPrice");// 网店价格
						price = commentsObject.getString("price");// 单品价格
						productName = commentsObject.getString("productName");// 产品名称
						cheapCount = commentsObject.getString("cheapCount");// cheapCount
						exactCount = commentsObject.getString("exactCount");// exactCount
						expensiveCount = commentsObject.getString("expensiveCount");// expensiveCount
						commentCount = commentsObject.getString("commentCount");// 评论数
						productImage = commentsObject.getString("productImage");// 产品图片
						barCodes = commentsObject.getString("barCode");// 条形码
						score = commentsObject.getString("score");// 得分
						productId = commentsObject.getString("productId");// 产品ID
						supperAgentId = commentsObject.getString("supperAgentId");
						comments = commentsObject.getJSONArray("comments");//评论内容
						// For example, three comments give arrayKey0 to arrayKey2, and the screen
						// later gets arrayLength 3.
						for (int i = 0; i < comments.length(); i++) {//把值追加进去
							extras.putString("arrayKey" + i,
									comments.get(i).toString());
						}
						//如果没有价格,则证明没有扫到单品或者没有该单品的价格
						if ("null".equals(storePrice)
								|| "null".equals(shopPrice)) {
							recommendProducts = commentsObject
									.getJSONArray("recommendProducts");
							for (int i = 0; i < recommendProducts.length(); i++) {
								//追加数据
								extras.putString("tuiKey" + i,
										recommendProducts.get(i).toString());
							}
						}
					}
					// Any 200 reply counts as success, including one whose data is "null";
					// onPostExecute tells the two apart through resStr.
					return "success";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached on a non-200 status or after a caught network or encoding error.
			return "faile";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if ("success".equals(result)) {//如果读取成功
				Toast.makeText(InputBarCodeActivity.this, "读取成功", Toast.LENGTH_SHORT).show();
				// Checked first because with no product every other field is null.
				if ("null".equals(resStr)) {// 无该条形码的产品去页面
					Intent intent = new Intent(InputBarCodeActivity.this,
							CaptureResultNoProductActivity.class);
					intent.putExtra("barCode", barCode);
					startActivity(intent);
				} else if ("null".equals(storePrice)
						|| ("null".equals(shopPrice))
						&& !("null".equals(barCode))) {// 无价格
					Intent intent = new Intent(InputBarCodeActivity.this,
							CaptureResultNoPriceActivity.class);
					intent.putExtra("price", price);// 单品价格
					intent.putExtra("storePrice", storePrice);// 门店价格
					intent.putExtra("shopPrice", shopPrice);// 网店价格
					intent.putExtra("barCode", barCode);// 条形码
					intent.putExtra("productName", productName);// 产品名称
					intent.putExtra("cheapCount", cheapCount);// cheapCount
					intent.putExtra("exactCount", exactCount);// exactCount
					intent.putExtra("expensiveCount", expensiveCount);// expensiveCount
					intent.putExtra("productImage", productImage);// 产品图片
					intent.putExtra("productId", productId);
					intent.putExtra("supperAgentId", supperAgentId);
					intent.putExtra("commentCount", commentCount);// 数据的多少
					intent.putExtra("arrayLength", comments.length());
					// recommendProducts was filled in doInBackground whenever either price was
					// "null".
					intent.putExtra("tuiLength", recommendProducts.length());
					intent.putExtra("score", score);// 得分值
					intent.putExtras(extras);
					startActivity(intent);
				} else {// 正常页面
					Intent intent = new Intent(InputBarCodeActivity.this,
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
					intent.putExtras(extras);
					startActivity(intent);
				}
				// On success the dialog is closed right before this screen finishes.
				dismissLoadingDialog();
				finish();
			} else {
				// A network error or a non-200 reply: the screen stays for another try.
				dismissLoadingDialog();
				Toast.makeText(InputBarCodeActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	// 代表真品，进行连接网络
	class MyTaskTrue extends AsyncTask<String, Integer, String> {

		/**
		 * The reply's "data" text; the literal "null" means no such product.
		 */
		String resStr = null;
		JSONObject jsonRes = null;
		String productName = null;// 产品
		String productImage = null;// 图片路劲
		String productId = null;// 产品ID
		String supperAgentId = null;// supperAgentId
		JSONArray recommendProducts = null;// 推荐的产品
		JSONArray distinguishMethods = null;// 方法
		String falseRecognitionMethod = null;// 侦察方法
		String score = null;// 所扫的分数
		String cheapCount = null;// cheapCount
		String exactCount = null;// exactCount
		String expensiveCount = null;// expensiveCount
		String officePhone = null;// 官方电话
		String antiFakePhone = null;// FakePhone电话
		String reportPhone = null;// Phone电话
		Bundle extras = new Bundle();// 追加的数据
		/**
		 * The value of distinguishMethodCount; it stays 0 when data is "null", which makes
		 * onPostExecute fall through to the no-product check.
		 */
		int count = 0;// 多少条数据

		@Override
		protected String doInBackground(String... params) {
			String result = params[0];
			String prince = params[1];
			String city = params[2];
			String userid = params[3];

			HttpClient hc = new DefaultHttpClient();
			// Same form fields as the price lookup, sent to the authenticity endpoint.
			HttpPost request = new HttpPost(RequestPath.truepath);

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			BasicNameValuePair barCodeNvp = new BasicNameValuePair(
					"barCode", result);
			BasicNameValuePair provinceNvp = new BasicNameValuePair(
					"provinceName", prince);
			BasicNameValuePair cityNvp = new BasicNameValuePair(
					"cityName", city);
			parameters.add(barCodeNvp);
			parameters.add(provinceNvp);
			parameters.add(cityNvp);
			parameters.add(new BasicNameValuePair("userId", userid));
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);

				if (response.getStatusLine().getStatusCode() == 200) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					jsonRes = JSONObject.fromBean(res);
					resStr = jsonRes.getString("data");
					if (!"null".equals(resStr)) {
						// 解析数据
						JSONTokener commentsParser = new JSONTokener(resStr);
						JSONObject commentsObject = (JSONObject) commentsParser
								.nextValue();
						productName = commentsObject
								.getString("productName");// 产品名称
						productImage = commentsObject
								.getString("productImage");// 产品图片
						score = commentsObject.getString("score");// 得分
						productId = commentsObject.getString("productId");// 产品ID
						supperAgentId = commentsObject.getString("supperAgentId");
						falseRecognitionMethod = commentsObject
								.getString("falseRecognitionMethod");// 识别方法 （true,false
																	// 无）
						officePhone = commentsObject.getString("officePhone");// 官方电话集合
						antiFakePhone = commentsObject
								.getString("antiFakePhone");// 打假办
						reportPhone = commentsObject.getString("reportPhone");// 举报中心
						cheapCount = commentsObject.getString("cheapCount");// cheapCount
						exactCount = commentsObject.getString("exactCount");// exactCount
						expensiveCount = commentsObject
								.getString("expensiveCount");// expensiveCount
						// The count arrives as text; it decides which array is read below, so only
						// one of distinguishMethods and recommendProducts is set.
						count = Integer.parseInt(commentsObject
								.getString("distinguishMethodCount"));// 识别方法的数量
						//查看数据的多少
						if (count > 0) {
							distinguishMethods = commentsObject
									.getJSONArray("distinguishMethods");
							for (int i = 0; i < distinguishMethods.length(); i++) {
								// For example, two methods give arrayKey0 and arrayKey1, and the
								// next screen gets count 2.
								extras.putString("arrayKey" + i,
										distinguishMethods.get(i).toString());
							}
						} else {
							recommendProducts = commentsObject
									.getJSONArray("recommendProducts");
							for (int i = 0; i < recommendProducts.length(); i++) {
								// Stored under productKey0, productKey1 and so on, which the
								// no-method screen reads back using the count it is given.
								extras.putString("productKey" + i,
										recommendProducts.get(i).toString());
							}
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
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if ("success".equals(result)) {
				Toast.makeText(InputBarCodeActivity.this, "读取成功", Toast.LENGTH_SHORT).show();
				//如果有识别方法
				if (count > 0) {
					Intent intent = new Intent(InputBarCodeActivity.this,
							CaptureResultTrueAllActivity.class);
					intent.putExtra("productName", productName);
					intent.putExtra("score", score);
					intent.putExtra("productImage", productImage);
					intent.putExtra("productId", productId);
					intent.putExtra("supperAgentId", supperAgentId);
					intent.putExtra("officePhone", officePhone);
					intent.putExtra("antiFakePhone", antiFakePhone);
					intent.putExtra("reportPhone", reportPhone);
					intent.putExtra("falseRecognitionMethod", falseRecognitionMethod);
					intent.putExtra("barCode", barCode);
					// Sends the real array length rather than the server's distinguishMethodCount.
					intent.putExtra("count", distinguishMethods.length());
					intent.putExtras(extras);
					startActivity(intent);
				} 
				//新品
				else if ("null".equals(resStr)) {// 此品未上市（无该款产品）
					Intent intent = new Intent(InputBarCodeActivity.this,
							CaptureResultNoTrueActivity.class);
					intent.putExtra("barCode", barCode);
					startActivity(intent);
				} 
				//没有侦查方法
				else {// 无侦查方法
					Intent intent = new Intent(InputBarCodeActivity.this,
							CaptureResultTrueNoMethodActivity.class);
					intent.putExtra("productName", productName);
					intent.putExtra("productImage", productImage);
					intent.putExtra("productId", productId);
					intent.putExtra("supperAgentId", supperAgentId);
					intent.putExtra("cheapCount", cheapCount);
					intent.putExtra("exactCount", exactCount);
					intent.putExtra("expensiveCount", expensiveCount);
					intent.putExtra("barCode", barCode);
					intent.putExtra("count", recommendProducts.length());
					intent.putExtras(extras);
					startActivity(intent);
				}

				// Reached after any of the three screens starts; this screen then finishes, so
				// back returns past it.
				dismissLoadingDialog();
				finish();
			} else {
				// On failure the input stays so the user can submit again.
				dismissLoadingDialog();
				Toast.makeText(InputBarCodeActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	// 显示加载圈
	public void showLoadingDialog(String dialogStr) {
		// Each call builds a new dialog and replaces the reference, so dismissLoadingDialog closes
		// only the latest one.
		dialog = new LoadingDialog(InputBarCodeActivity.this, dialogStr);
		dialog.show();
	}

	// 撤销加载圈
	public void dismissLoadingDialog() {
		// The check allows the call even when no dialog was shown or it is already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
