/*
 * Lists the shops offering a product with their prices, and opens a shop's detail screen when a
 * row is tapped. The caller passes a count under "resArraylen" and that many JSON strings under
 * "arrayKey0", "arrayKey1" and so on. initView parses these into row maps for a SimpleAdapter. A
 * tap runs DetailsTask with the row's shopId, which posts to RequestPath.webResPath. When it
 * succeeds, the task opens AgentActivity with the shop fields. The "kind" extra "1" selects the
 * web-shop title and icon and is passed on as "webShop"; any other value is passed as "menShop".
 */
package com.talrero.sao;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class WebOrMenActivity extends Activity {

	private TextView titleTV;
	private ImageView titleImage;
	private ListView listView;
	private SimpleAdapter adapter;
	/**
	 * Scratch reference, replaced by a fresh map for each parsed row.
	 */
	private Map<String, String> map=null;
	private List<Map<String, String>> data=new ArrayList<Map<String,String>>();
	/**
	 * Hold the values of the last row parsed; each row's own copy lives in its map in data.
	 */
	String shopName=null;
	String shopProductPrice=null;
	String shopId=null;
	String shopIdMess=null;
	String productId=null;
	String userid=null;
	String kind=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_result_webormen);
		initView();
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// data is the list backing the adapter, so row position i reads data.get(i).
				Map<String, String> currentmap =  data.get(position);
				shopIdMess=currentmap.get("shopId");
				// 开启异步任务
				DetailsTask detailsTask = new DetailsTask();
				// The task receives the shopId and user id in that order. "0" is sent as the user
				// id when the shared id is empty.
				if ("".equals(MainActivity.userid)) {
					detailsTask.execute(shopIdMess,"0");
				}else {
					detailsTask.execute(shopIdMess,MainActivity.userid);
				}
			}
		});
	}
	
	public void initView(){
		 titleTV=(TextView) findViewById(R.id.textView1);
		 titleImage=(ImageView) findViewById(R.id.imageView2);
		 listView=(ListView) findViewById(R.id.listView1);
		 
		 Intent intent=this.getIntent();
		 kind=intent.getStringExtra("kind");
		 productId=intent.getStringExtra("productId");
		 if ("1".equals(kind)) {
			 titleTV.setText("网店价格");
			 titleImage.setImageResource(R.drawable.add_web_icon);
		}
		 // A missing count gives 0, so no extras are read and the list stays empty. A count of 2
		 // reads arrayKey0 and arrayKey1.
		 int count=intent.getIntExtra("resArraylen", 0);
		 
		 Bundle bd=intent.getExtras();
		 for (int i = 0; i < count; i++) {
			 String jsonText=bd.get("arrayKey"+i).toString();
			 JSONTokener commentsParser =new JSONTokener(jsonText);
			 JSONObject jsonObject2 = (JSONObject) commentsParser.nextValue(); 
			 shopName = jsonObject2.getString("shopName");
			 shopProductPrice = jsonObject2.getString("shopProductPrice");
			 shopId = jsonObject2.getString("shopId");
			 
			 map=new HashMap<String, String>();
			 map.put("shopName", shopName);
			 map.put("shopProductPrice", shopProductPrice);
			 map.put("shopId", shopId);
			 data.add(map);
		}
		 
		 // Only the name and price are shown; shopId stays in each map for the tap handler.
		 adapter=new SimpleAdapter(this, data, R.layout.sao_webormen_item,
					new String[]{"shopName", "shopProductPrice"}, new int[]{R.id.menName, R.id.menPrice});
		 listView.setAdapter(adapter);
	}
	
	public void back(View view){
		this.finish();
	}
	
	/**
	 * The target screen receives "webShop" when kind is "1" and "menShop" otherwise.
	 */
	public void addShop(View view){
		Intent intent=new Intent(this, AddShopActivity.class);
		if ("1".equals(kind)) {
			intent.putExtra("kind", "webShop");
		}else {
			intent.putExtra("kind", "menShop");
		}
		startActivity(intent);
	}
	
	
	/**
	 * Fields are filled in doInBackground and read in onPostExecute, which runs after it on the UI
	 * thread.
	 */
	class DetailsTask extends AsyncTask<String, Integer, String> {
		String resStr=null;
		JSONObject jsonRes=null;
		String brandName=null;
		String shopName=null;
		String description=null;
		String responsiblePerson=null;
		String companyPhone=null;
		String contactPhone=null;
		String contactAddress=null;
		String qq=null;
		String netAddress=null;
		String imageAddress=null;
		@Override
		protected String doInBackground(String... params) {
			String shopId=params[0];
			String userId=params[1];
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request=new HttpPost(RequestPath.webResPath);
			List<NameValuePair> parameters =new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("shopId", shopId));
			parameters.add(new BasicNameValuePair("userId", userId));
			try {
				HttpEntity entity=new UrlEncodedFormEntity(parameters,HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = httpClient.execute(request);
				// Only a 200 status is parsed. Any other status or a caught I/O exception ends in
				// "faile", and onPostExecute then does nothing.
				if (response.getStatusLine().getStatusCode()==200) {
					String res = EntityUtils.toString(response.getEntity(), "UTF-8");
					jsonRes = JSONObject.fromBean(res);
					// The "data" value is itself a JSON string, so it is parsed a second time for
					// the shop fields.
					resStr = jsonRes.getString("data");
					Log.i("TTT", resStr);
					JSONTokener jsonTokener =new JSONTokener(resStr);
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue(); 
					shopName = jsonObject.getString("shopName");
					description = jsonObject.getString("description");
					responsiblePerson = jsonObject.getString("responsiblePerson");
					companyPhone = jsonObject.getString("companyPhone");
					contactPhone = jsonObject.getString("contactPhone");
					contactAddress = jsonObject.getString("contactAddress");
					qq = jsonObject.getString("qq");
					netAddress = jsonObject.getString("netAddress");
					imageAddress = jsonObject.getString("imageAddress");
					return "success";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// On any result other than "success" no toast or screen appears.
			if ("success".equals(result)) {
				Toast.makeText(WebOrMenActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(WebOrMenActivity.this, AgentActivity.class);
				intent.putExtra("agentName", shopName);
				intent.putExtra("brandIntroduce", description);
				intent.putExtra("chargePersion", responsiblePerson);
				intent.putExtra("companyPhone", companyPhone);
				intent.putExtra("mobilePhone", contactPhone);
				intent.putExtra("address", contactAddress);
				intent.putExtra("netAddress", netAddress);
				intent.putExtra("imageAddress", imageAddress);
				intent.putExtra("productId", productId);
				if ("1".equals(kind)) {
					intent.putExtra("kind", "webShop");
				}else {
					intent.putExtra("kind", "menShop");
				}
				WebOrMenActivity.this.startActivity(intent);
			}
			
		}
	}

}
