/*
 * Lets the user create or edit a shop entry, either a web shop or a physical shop depending on the
 * "kind" extra, with values prefilled from the launching Intent. A picture can come from the
 * camera or the gallery; it is shown, saved to a file, and uploaded on a background thread, and
 * the server's reply supplies imagAddr. On submit, the form fields plus kind and imagAddr are
 * posted as a UTF-8 form by MyTask, and the screen closes on success. imagAddr is only filled once
 * an upload has finished, so it must complete before submitMessage for the image address to be
 * sent.
 */
package com.talrero.sao;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.circle.pic.Bimp;
import com.talrero.circle.pic.FileUtils;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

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

public class AddShopActivity extends Activity {

	private EditText addIntroduce;
	private ImageView image;
	/**
	 * A new popup is created on each chooseImage call; itemsOnClick dismisses it, so it must be
	 * set before any popup button is clicked.
	 */
	SelectPicPopupWindow menuWindow;
	/**
	 * Path of the file the camera writes; set before launching the camera, read back for request
	 * code 2, and kept across recreation through the instance state.
	 */
	String mPhotoPath;
	/**
	 * File paths passed to uploadSubmit; this class only ever appends to it, so each upload sends
	 * every path added so far.
	 */
	List<String> list = new ArrayList<String>();
	private EditText addressET;
	private EditText personName;
	private EditText tel;
	private EditText webside;
	private EditText othertel;
	/**
	 * Reused by every submitMessage call, so a key put by an earlier submit, such as userId, stays
	 * in it for later submits.
	 */
	Map<String, String> map = new HashMap<String, String>();
	private EditText shopName;
	TextView name01;
	TextView name02;
	TextView name03;
	TextView name04;
	TextView name05;
	TextView name06;
	TextView name07;
	TextView name08;
	/**
	 * Written by the upload thread and read by submitMessage on the UI thread; stays null until an
	 * upload reply has been parsed.
	 */
	private String imagAddr;
	/**
	 * "webShop" selects the web-shop labels; any other value, null included, selects the
	 * physical-shop labels; it is also sent to the server as "kind".
	 */
	String kind;
	String  brandIntroduce;
	String agentName;
	String address;
	String chargePersion;
	String companyPhone;
	String netAddress;
	String mobilePhone;
	String proImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera may outlive this screen (rotation, low memory): the file it writes is kept.
		if (savedInstanceState != null) {
			mPhotoPath = savedInstanceState.getString("mPhotoPath");
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_addshop);
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this, a camera result delivered after the activity is recreated would have no
		// path to read.
		outState.putString("mPhotoPath", mPhotoPath);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics needs onResume and onPause paired for every resume and pause of this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	  /**
     * 绑定返回键事件
     * @param view
     */
    public void back(View view) {
        finish();
    }
	public void initView() {
		
		name01 = (TextView) findViewById(R.id.name01);
		name02 = (TextView) findViewById(R.id.name02);
		name03 = (TextView) findViewById(R.id.name03);
		name04 = (TextView) findViewById(R.id.name04);
		name05 = (TextView) findViewById(R.id.name05);
		name06 = (TextView) findViewById(R.id.name06);
		name07 = (TextView) findViewById(R.id.name07);
		name08 = (TextView) findViewById(R.id.name08);
		Intent intent = getIntent();
		kind = intent.getStringExtra("kind");
		if("webShop".equals(kind)){
			name01.setText("网店简介：");
			name02.setText("网店信息");
			name03.setText("网店名称");
			name04.setText("网店地址：");
			name05.setText("网店联系人：");
			name06.setText("网店电话：");
			name07.setText("网店网址：");
			name08.setText("网店其他联系方式：");
		}else{
			name01.setText("实体店简介：");
			name02.setText("实体店信息");
			name03.setText("实体店名称");
			name04.setText("实体店地址：");
			name05.setText("实体店联系人：");
			name06.setText("实体店电话：");
			name07.setText("实体店网址：");
			name08.setText("实体店其他联系方式：");
		}
		// Each extra prefills the matching field and goes through NullFomat.nullSafeString2 before
		// reaching its view.
		agentName=intent.getStringExtra("agentName");
		agentName=NullFomat.nullSafeString2(agentName);
		
		brandIntroduce=intent.getStringExtra("brandIntroduce");
		brandIntroduce=NullFomat.nullSafeString2(brandIntroduce);
		
		address=intent.getStringExtra("address");
		address=NullFomat.nullSafeString2(address);
		
		chargePersion=intent.getStringExtra("chargePersion");
		chargePersion=NullFomat.nullSafeString2(chargePersion);

		companyPhone=intent.getStringExtra("companyPhone");
		companyPhone=NullFomat.nullSafeString2(companyPhone);
		netAddress=intent.getStringExtra("netAddress");
		netAddress=NullFomat.nullSafeString2(netAddress);

		mobilePhone=intent.getStringExtra("mobilePhone");
		mobilePhone=NullFomat.nullSafeString2(mobilePhone);

		proImage=intent.getStringExtra("image");
		proImage=NullFomat.nullSafeString2(proImage);
		addIntroduce = (EditText) findViewById(R.id.addIntroduce);
		addressET = (EditText) findViewById(R.id.address);
		personName = (EditText) findViewById(R.id.personName);
		tel = (EditText) findViewById(R.id.tel);
		webside = (EditText) findViewById(R.id.webside);
		othertel = (EditText) findViewById(R.id.othertel);
		shopName = (EditText) findViewById(R.id.shopName);
		image = (ImageView) findViewById(R.id.imageAddress);
		addIntroduce.setText(brandIntroduce);
		addressET.setText(address);
		personName.setText(chargePersion);
		tel.setText(companyPhone);
		webside.setText(netAddress);
		othertel.setText(mobilePhone);
		shopName.setText(agentName);
		// Only a non-empty image URL is handed to ImageLoader; an empty one leaves the layout's
		// default image in place.
		if(!"".equals(proImage)){
			ImageLoader.getInstance().displayImage(proImage, image);
		}
	}

	public void chooseImage(View v) {
		menuWindow = new SelectPicPopupWindow(AddShopActivity.this, itemsOnClick);
		// 显示窗口
		menuWindow.showAtLocation(findViewById(R.id.noproduct), // 要显示的窗口布局，这里的父View随便设置，
																// 只要是在该界面中存在的View
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置层级,显示方式,
																	// 根据父View位置
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			// Dismissed first, so every button closes the popup, including an unknown id that
			// falls to default.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				// The folder is created on first use, and the file is named by the current time in
				// milliseconds, giving "<millis>.jpg", so each capture gets a new file.
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/obnemex/");
				if (!file.exists()) {
					file.mkdirs();// 创建文件夹
				}
				File f = new File(file, String.valueOf(System.currentTimeMillis()) + ".jpg");
				mPhotoPath = f.getPath();
				Uri u = Uri.fromFile(f);
				openCameraIntent.putExtra("orientation", 0); // 横向0 or 纵向 1(竖屏)
				// With EXTRA_OUTPUT the camera writes the full picture to this file, so the
				// request 2 branch reads mPhotoPath instead of the result Intent.
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				// Request code 2 is the camera and 1 the gallery; onActivityResult branches on
				// these codes.
				startActivityForResult(openCameraIntent, 2);
				break;
			case R.id.btn_pick_photo:
				Intent openAlbumIntent = new Intent();
				openAlbumIntent.setType("image/*");
				openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(openAlbumIntent, 1);
				break;
			default:
				break;
			}
		}
	};
	
	Runnable uploadRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			// userId is sent only when MainActivity.userid is non-empty; type is always "2".
			if (!"".equals(MainActivity.userid)) {
				map.put("userId", MainActivity.userid);
			}
			map.put("type", "2");
			try {
				// The reply is parsed twice: the outer object's "data" field is a string holding
				// another JSON object. For example, {"data":"{\"imageAddr\":\"x.jpg\"}"} sets
				// imagAddr to "x.jpg".
				String result = CommantUtil.uploadSubmit(RequestPath.iamgeurl,
						map, list);
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject commentsResult = (JSONObject) commentsParser
						.nextValue();
				String res = commentsResult.getString("data");
				JSONTokener cp = new JSONTokener(res);
				JSONObject json = (JSONObject) cp.nextValue();
				imagAddr = json.getString("imageAddr");
				// Only this success path posts arg1 = 1. Any exception, such as a network error, a
				// missing key or a failed cast, is only printed, so no toast is shown and imagAddr
				// keeps its earlier value.
				Message msg = new Message();
				msg.arg1 = 1;
				uploadHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};


	/**
	 * Created on the UI thread when the activity is constructed, so handleMessage runs on the main
	 * thread, where the Toast and the clean-up may run.
	 */
	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				Toast.makeText(AddShopActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
				// After a successful upload it calls FileUtils.deleteDir and empties Bimp.drr, the
				// list the camera branch appends to.
				FileUtils.deleteDir();
				Bimp.drr.clear();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery result: a cancelled pick, or any result that is not RESULT_OK, is ignored.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// Both result branches require mounted external storage; otherwise the image is only
			// logged as unavailable and dropped.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile",
						"SD card is not avaiable/writeable right now.");
			} else {

				// 从SD卡上读数据
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				try {
					// Decodes the picked image from its content Uri, then shows it, saves it
					// through FileUtils, appends the saved path to list and starts the upload.
					Bitmap bm = MediaStore.Images.Media.getBitmap(cr, uri);
					image.setImageBitmap(bm);
					if (!"".equals(MainActivity.userid)) {
						FileUtils.saveBitmap(bm, "abcdefg");
						list.add(FileUtils.SDPATH + "abcdefg.jpeg");
					} else {
						FileUtils.saveBitmap(bm, "abcdefg");
						list.add(FileUtils.SDPATH + "abcdefg.jpeg");
					}
					new Thread(uploadRunnable).start();

				} catch (FileNotFoundException e) {
					Log.e("Exception", e.getMessage(), e);
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("Lostinai", e.toString());
				}
			}
		}else if(requestCode == 2 && resultCode == Activity.RESULT_OK) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile",
						"SD card is not avaiable/writeable right now.");

			} else {
				// The captured path is appended to Bimp.drr; the entry at index Bimp.max is read
				// back and passed to revitionImageSize before it is shown, saved and uploaded.
				Bimp.drr.add(mPhotoPath);
				try {
					String path = Bimp.drr.get(Bimp.max);
					Bitmap bm = Bimp.revitionImageSize(path);
					image.setImageBitmap(bm);
					FileUtils.saveBitmap(bm, "abcdefg");
					list.add(FileUtils.SDPATH + "abcdefg.jpeg");
					new Thread(uploadRunnable).start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads every field at click time, so edits made after prefilling are what get sent.
	 */
	public void submitMessage(View view) {
		String shopNames=shopName.getText().toString();
		String addIntro=addIntroduce.getText().toString();
		String addr=addressET.getText().toString();
		String person=personName.getText().toString();
		String telphone=tel.getText().toString();
		String web=webside.getText().toString();
		String otel=othertel.getText().toString();
		map.put("shopName", shopNames);
		map.put("description", addIntro);
		map.put("address", addr);
		map.put("responsiblePerson", person);
		map.put("companyPhone", telphone);
		map.put("netAddress", web);
		map.put("contactPhone", otel);
		map.put("kind", kind);
		// If no upload has succeeded yet, this puts null for imageAddress.
		map.put("imageAddress", imagAddr);
		if (!"".equals(MainActivity.userid)) {
			map.put("userId", MainActivity.userid);
		}
		// An AsyncTask runs only once, so each submit creates a new task.
		MyTask mt = new MyTask();
		mt.execute(map);

	}
	
	class MyTask extends AsyncTask<Map<String, String>, Integer, String> {

		String message = null;

		@Override
		protected String doInBackground(Map<String, String>... params) {
			Map<String, String> map = params[0];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.shopSubmitPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			Set<Entry<String, String>> set = map.entrySet();
			// Each map entry becomes one form pair, in HashMap iteration order.
			for (Iterator<Entry<String, String>> it = set.iterator(); it.hasNext();) {
				Entry<String, String> entry = it.next();
				parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			try {
				// UTF-8 form encoding carries the Chinese text of the fields.
				HttpEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response;
				response = hc.execute(request);
				// Only a 200 reply is parsed. The "success" field is compared by its string form,
				// so a boolean true or the string "true" both pass; every other outcome,
				// exceptions included, ends with "faile".
				if (response.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
					JSONObject jsonRes = JSONObject.fromBean(result);
					String resStr = jsonRes.get("success").toString();
					
					message = jsonRes.getString("message");
					if ("true".equals(resStr)) {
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
			// On success the screen finishes; on failure it stays open with the entered values, so
			// the user can submit again.
			if ("success".equals(result)) {
				Toast.makeText(AddShopActivity.this,"上传成功",Toast.LENGTH_SHORT).show();
				finish();
			}else {
				Toast.makeText(AddShopActivity.this,"上传失败",Toast.LENGTH_SHORT).show();
			}
		};
	}

}
