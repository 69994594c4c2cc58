/*
 * Shows one agent, maker, web shop or physical shop record passed in through Intent extras, and
 * lets the user mark it as saved. initView reads the extras, relabels the seven group headings
 * according to the kind extra and fills the text fields. onCreate then looks up the saved flag for
 * productId in the chooseButton preferences to pick the save icon and text colour. save flips that
 * flag and reports the change to the server through SaveTask on a background thread. addShop
 * forwards the displayed values to AddShopActivity.
 */
package com.talrero.sao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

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

public class AgentActivity extends Activity{
	private TextView agentName;
	private TextView brandIntroduce;
	private TextView address;
	private TextView chargePersion;
	private TextView companyPhone;
	private TextView netAddress;
	private TextView mobilePhone;
	private ImageView imageAddress;
	private TextView group01TV;
	private TextView group02TV;
	private TextView group03TV;
	private TextView group04TV;
	private TextView group05TV;
	private TextView group06TV;
	private TextView group07TV;
	/**
	 * Kept as a field, not a local, because addShop forwards this raw URL as the "image" extra.
	 */
	private String imageAddressRes;
	SharedPreferences settings;
	private String productId;
	private ImageView saveImage;
	private ImageView addImage;
	/**
	 * Mirrors the preference stored under productId; save rereads it before each toggle.
	 */
	boolean isSave;
	private TextView saveTV;
	/**
	 * Chooses the heading wording in initView and is passed on unchanged to AddShopActivity.
	 */
	private String kind;
	private String userid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_agent);
		// Has to run before the preference lookup below, because it is what sets productId from
		// the intent; without it the key would be null.
		initView();
		settings =  getSharedPreferences("chooseButton", MODE_PRIVATE);
		// A product never toggled has no stored key, so it defaults to false and shows the grey,
		// unsaved state.
		isSave = settings.getBoolean(productId, false);
		if(isSave){
			saveImage.setImageResource(R.drawable.sao_result01_save_clicke);
			saveTV.setTextColor(Color.parseColor("#e35122"));
		}
		else{
			saveImage.setImageResource(R.drawable.sao_result01_save_unclicke);
			saveTV.setTextColor(Color.parseColor("#acacac"));
		}
	}
	/**
	 * Binds the views, then fills them from the launching intent. Only webShop and menShop make
	 * addImage visible; for any other kind, including a missing one, the headings and addImage
	 * keep whatever the layout defines.
	 */
	public void initView(){
		agentName = (TextView)findViewById(R.id.agentName);
		brandIntroduce = (TextView)findViewById(R.id.brandIntroduce);
		address = (TextView)findViewById(R.id.address);
		chargePersion = (TextView)findViewById(R.id.chargePersion);
		companyPhone = (TextView)findViewById(R.id.companyPhone);
		netAddress = (TextView)findViewById(R.id.netAddress);
		mobilePhone = (TextView)findViewById(R.id.mobilePhone);
		saveTV = (TextView)findViewById(R.id.saveTV);
		group01TV = (TextView)findViewById(R.id.group01TV);
		group02TV = (TextView)findViewById(R.id.group02TV);
		group03TV = (TextView)findViewById(R.id.group03TV);
		group04TV = (TextView)findViewById(R.id.group04TV);
		group05TV = (TextView)findViewById(R.id.group05TV);
		group06TV = (TextView)findViewById(R.id.group06TV);
		group07TV = (TextView)findViewById(R.id.group07TV);
		imageAddress = (ImageView)findViewById(R.id.imageAddress);
		saveImage  = (ImageView)findViewById(R.id.saveImage);
		addImage = (ImageView)findViewById(R.id.imageView2);
		
		
		Intent intent = getIntent();
		// 获取代理商信息
		String agentNameRes = intent.getStringExtra("agentName");
		String brandIntroduceRes = intent.getStringExtra("brandIntroduce");
		String addressRes = intent.getStringExtra("address");
		String chargePersionRes = intent.getStringExtra("chargePersion");
		String companyPhoneRes = intent.getStringExtra("companyPhone");
		String netAddressRes = intent.getStringExtra("netAddress");
		String mobilePhoneRes = intent.getStringExtra("mobilePhone");
		imageAddressRes = intent.getStringExtra("imageAddress");
		productId = intent.getStringExtra("productId");
		kind = intent.getStringExtra("kind");
		
		if("agent".equals(kind)){
			group01TV.setText("代理商简介：");
			group02TV.setText("代理商信息");
			group03TV.setText("代理商地址：");
			group04TV.setText("代理商联系人：");
			group05TV.setText("代理商电话：");
			group06TV.setText("代理商网址：");
			group07TV.setText("代理商其他联系方式：");
		}else if("make".equals(kind)){
			group01TV.setText("生产商简介：");
			group02TV.setText("生产商信息");
			group03TV.setText("生产商地址：");
			group04TV.setText("生产商联系人：");
			group05TV.setText("生产商电话：");
			group06TV.setText("生产商网址：");
			group07TV.setText("生产商其他联系方式：");
		}else if("webShop".equals(kind)){
			group01TV.setText("网店简介：");
			group02TV.setText("网店信息");
			group03TV.setText("网店地址：");
			group04TV.setText("网店联系人：");
			group05TV.setText("网店电话：");
			group06TV.setText("网店网址：");
			group07TV.setText("网店其他联系方式：");
			addImage.setVisibility(View.VISIBLE);
		}else if("menShop".equals(kind)){
			group01TV.setText("实体店简介：");
			group02TV.setText("实体店信息");
			group03TV.setText("实体店地址：");
			group04TV.setText("实体店联系人：");
			group05TV.setText("实体店电话：");
			group06TV.setText("实体店网址：");
			group07TV.setText("实体店其他联系方式：");
			addImage.setVisibility(View.VISIBLE);
		}
		
		agentName.setText(NullFomat.nullSafeString2(agentNameRes));
		brandIntroduce.setText(NullFomat.nullSafeString2(brandIntroduceRes));
		address.setText(NullFomat.nullSafeString2(addressRes));
		chargePersion.setText(NullFomat.nullSafeString2(chargePersionRes));
		companyPhone.setText(NullFomat.nullSafeString2(companyPhoneRes));
		netAddress.setText(NullFomat.nullSafeString2(netAddressRes));
		mobilePhone.setText(NullFomat.nullSafeString2(mobilePhoneRes));
		// Universal Image Loader fetches the picture asynchronously and sets it into the view when
		// ready, so onCreate does not wait for the network.
		ImageLoader.getInstance().displayImage(imageAddressRes, imageAddress);
	}
	public void back(View view){
		finish();
	}
	
	/**
	 * Reads the current state from preferences, not from the view, and inverts it. Example: stored
	 * true → grey icon, request type "2", stored false; stored false → orange icon, type "1",
	 * stored true. The target argument is "2" in both cases.
	 */
	public void save(View view){
		SharedPreferences.Editor editor = settings.edit();
		 isSave = settings.getBoolean(productId, false);
		if(isSave){
			saveImage.setImageResource(R.drawable.sao_result01_save_unclicke);
			saveTV.setTextColor(Color.parseColor("#acacac"));
			// Arguments are productId, type, target and an optional user id; when
			// MainActivity.userid is empty only three are passed, and SaveTask then sends no
			// userId field.
			SaveTask saveTask = new SaveTask();
			if(!"".equals(MainActivity.userid)){
				saveTask.execute(new String[]{productId,"2","2",MainActivity.userid});
			}else{
				saveTask.execute(new String[]{productId,"2","2"});
			}
			// The flag and icon change at once, whatever the request later returns.
			editor.putBoolean(productId, false);
			editor.commit();
		}
		else{
			saveImage.setImageResource(R.drawable.sao_result01_save_clicke);
			saveTV.setTextColor(Color.parseColor("#e35122"));
			SaveTask saveTask = new SaveTask();
			if(!"".equals(MainActivity.userid)){
				saveTask.execute(new String[]{productId,"1","2",MainActivity.userid});
			}else{
				saveTask.execute(new String[]{productId,"1","2"});
			}
			editor.putBoolean(productId, true);
			editor.commit();
		}
	}
	
	/**
	 * Posts one save toggle to RequestPath.savePath. It yields "success" only when the status is
	 * 200 and the "data" field parses to a positive integer; every other outcome, including the
	 * caught exceptions, yields "faile". onPostExecute shows a toast for success and stays silent
	 * otherwise.
	 */
	class SaveTask extends AsyncTask<String,Integer,String>{
		String resStr = null;
		JSONObject jsonRes = null;
		@Override
		protected String doInBackground(String... params) {
			String productId = params[0];
			String type = params[1];
			String target = params[2];
			// 未登录时不传用户ID
			String userid = params.length > 3 ? params[3] : null;
			
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.savePath);
			
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			// userId leads the form only when a fourth argument was given.
			if(userid != null){
				parameters.add(new BasicNameValuePair("userId", userid));
			}
			BasicNameValuePair collectIdNvp = new BasicNameValuePair("collectId", productId);
			BasicNameValuePair typeNvp = new BasicNameValuePair("type", type);
			BasicNameValuePair targetNvp = new BasicNameValuePair("target", target);
			parameters.add(collectIdNvp);
			parameters.add(typeNvp);
			parameters.add(targetNvp);
			try {
				// Fields are URL-encoded as UTF-8 form data in the POST body.
				HttpEntity entity = new UrlEncodedFormEntity(parameters,HTTP.UTF_8);       
				request.setEntity(entity);        
				HttpResponse response = hc.execute(request);
				if(response.getStatusLine().getStatusCode()==200){
					String res = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					jsonRes = JSONObject.fromBean(res);
					resStr = jsonRes.getString("data");
					Log.i("TTT", resStr);
					// "data" arrives as text and is read as an int; e.g. "1" returns success,
					// while "0" falls through to "faile".
					int data = Integer.parseInt(resStr);
					if(data > 0){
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
			 if("success".equals(result)){
				 Toast.makeText(AgentActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
			 }
		}
	}
	
	/**
	 * Copies the text currently shown rather than the original extras, so any field holds whatever
	 * nullSafeString2 produced for it. The image URL and kind are passed as received.
	 */
	public void addShop(View view){
		Intent intent = new Intent(this, AddShopActivity.class);
		intent.putExtra("agentName", agentName.getText().toString());
		intent.putExtra("brandIntroduce", brandIntroduce.getText().toString());
		intent.putExtra("address", address.getText().toString());
		intent.putExtra("chargePersion", chargePersion.getText().toString());
		intent.putExtra("companyPhone", companyPhone.getText().toString());
		intent.putExtra("netAddress", netAddress.getText().toString());
		intent.putExtra("mobilePhone", mobilePhone.getText().toString());
		intent.putExtra("image", imageAddressRes);
		intent.putExtra("kind", kind);
		startActivity(intent);
	}
}
