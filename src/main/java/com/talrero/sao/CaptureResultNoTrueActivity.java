/*
 * Shows an editable product form for a scan whose result was not true, pre-filled from the
 * launching intent's extras, and lets the user attach a photo and submit the product to the
 * server. A photo from the camera or gallery is saved locally, its path is added to list, and
 * uploadRunnable sends list on a new thread. It stores the returned address in imagAddr and
 * reports success through uploadHandler. submitMessage validates the fields and builds map,
 * including imageUrl from imagAddr, and MyTask posts it. imageUrl carries the uploaded address
 * only if the photo upload finished before submit; otherwise it carries the address from the
 * intent.
 */
package com.talrero.sao;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.circle.pic.Bimp;
import com.talrero.circle.pic.FileUtils;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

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

/**
 * 用于扫描返回结果不为true的跳转
 */
public class CaptureResultNoTrueActivity extends Activity{
	
	private EditText barCodeET,productNameET,alcoholDegreeET,methodET,netContentET;
	private ImageView image;
	String jiujing;
	/**
	 * Starts as the productImageRes extra; a successful photo upload overwrites it with the
	 * server's imageAddr.
	 */
	private String imagAddr;
	
	SelectPicPopupWindow menuWindow; 
	/**
	 * File the camera is told to write to; set just before the camera starts and read when its
	 * result returns.
	 */
	String mPhotoPath;
	/**
	 * Local files for uploadRunnable; this screen only ever adds to it, and each upload sends the
	 * whole list.
	 */
	List<String> list = new ArrayList<String>();
	/**
	 * Form parameters, kept as a field and reused by every submit, so keys from an earlier submit
	 * such as userId stay in it.
	 */
	Map<String, String> map = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera may outlive this screen (rotation, low memory): the file it writes is kept.
		if (savedInstanceState != null) {
			mPhotoPath = savedInstanceState.getString("mPhotoPath");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.activity_result_notrue);	
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this, a camera result delivered to a recreated activity would have no path to
		// read the photo from.
		outState.putString("mPhotoPath", mPhotoPath);
	}

	public void back(View v){
		finish();
	}
	
	public void initView(){
		barCodeET = (EditText) findViewById(R.id.barCodeET);
		productNameET = (EditText) findViewById(R.id.productNameET);
		alcoholDegreeET = (EditText) findViewById(R.id.alcoholDegreeET);
		methodET = (EditText) findViewById(R.id.methodET);
		netContentET = (EditText) findViewById(R.id.netContentET);
		
		image=(ImageView) this.findViewById(R.id.productImage);
		
		// The code below compares each extra with the empty string to skip absent values, so an
		// empty extra leaves the alcohol field and the image untouched.
		Intent intent = getIntent();
		String barCode = intent.getStringExtra("barCode");
		barCode = NullFomat.nullSafeString2(barCode);
		String productNameRes = intent.getStringExtra("productNameRes");
		productNameRes = NullFomat.nullSafeString2(productNameRes);
		String netContent = intent.getStringExtra("netContent");
		netContent = NullFomat.nullSafeString2(netContent);
		String alcoholDegree = intent.getStringExtra("alcoholDegree");
		alcoholDegree = NullFomat.nullSafeString2(alcoholDegree);
		imagAddr = intent.getStringExtra("productImageRes");
		imagAddr = NullFomat.nullSafeString2(imagAddr);
		
		barCodeET.setText(barCode);
		productNameET.setText(productNameRes);
		if(!"".equals(alcoholDegree)){
			// Keeps everything after the first two characters, so a non-empty alcoholDegree extra
			// must be at least two characters long.
			jiujing = alcoholDegree.substring(2, alcoholDegree.length());
			alcoholDegreeET.setText(jiujing);
		}
		netContentET.setText(netContent);
		if(!"".equals(imagAddr)){
			ImageLoader.getInstance().displayImage(imagAddr, image);
		}
		
	}
	
	/**
	 * Opens the photo-source popup at the bottom of the R.id.noproduct view; the choice is handled
	 * by itemsOnClick.
	 */
	public void uploadImage(View v){
		//实例化SelectPicPopupWindow  
        menuWindow = new SelectPicPopupWindow(CaptureResultNoTrueActivity.this, itemsOnClick); 
		//显示窗口  
        menuWindow.showAtLocation(CaptureResultNoTrueActivity.this.findViewById(R.id.noproduct), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the gallery pick and 2 from the camera, both started in
		// itemsOnClick; only RESULT_OK counts, so cancelled picks do nothing.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// Both result branches stop here when external storage is not mounted, before anything
			// is saved or uploaded.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile",
						"SD card is not avaiable/writeable right now.");
				return;
			}

			/** 相册获取图片图片 **/
			// 获得图片的uri
			Uri originalUri = data.getData();
			ContentResolver cr = CaptureResultNoTrueActivity.this.getContentResolver();
			try {
				Bitmap bm = MediaStore.Images.Media.getBitmap(cr, originalUri);
				// 将图片显示到ImageView中
				image.setImageBitmap(bm);
				/** 保存图片 **/
				if (!"".equals(MainActivity.userid)) {
					// The bitmap is saved under the fixed name "abcdefg", so every pick reuses one
					// file name; the path added to list must match the file saveBitmap writes.
					FileUtils.saveBitmap(bm, "abcdefg");
					list.add(FileUtils.SDPATH + "abcdefg.jpeg");
				} else {
					FileUtils.saveBitmap(bm, "abcdefg"); // 保存图片
					list.add(FileUtils.SDPATH + "abcdefg" + ".jpeg");
				}
				// The upload starts at once on its own thread; the UI learns of success only
				// through uploadHandler.
				new Thread(uploadRunnable).start(); // 上传图片

			}
			catch (FileNotFoundException e) {
				Log.e("Exception", e.getMessage(), e);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("Lostinai", e.toString());
			}
		}else if (requestCode == 2 && resultCode == RESULT_OK) { // 拍照后结果
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile",
						"SD card is not avaiable/writeable right now.");
				return;
			}
			// The camera branch reads the bitmap from the Bimp.drr entry at index Bimp.max, and
			// uploadHandler clears Bimp.drr after a successful upload.
			Bimp.drr.add(mPhotoPath);
			try {
				String path = Bimp.drr.get(Bimp.max);
				// 通过路径取得Bitmap数据
				Bitmap bm = Bimp.revitionImageSize(path);
				image.setImageBitmap(bm);
				/** 保存图片 **/
				FileUtils.saveBitmap(bm, "abcdefg");
				list.add(FileUtils.SDPATH + "abcdefg" + ".jpeg");
				new Thread(uploadRunnable).start();  // 上传图片
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
	}
	
	public void submitMessage(View v){
		String str = alcoholDegreeET.getText().toString();
		// An empty field leaves res at 0.0, so alcoholDegree is then sent as "0.0".
		float res = 0.0f;
		if(!"".equals(str)){
			// The field holds a percentage and is sent as a fraction, e.g. "52" becomes 0.52; text
			// that is not a number is asked again.
			try {
				res = Float.parseFloat(str)/100;
			} catch (NumberFormatException e) {
				new AlertDialog.Builder(CaptureResultNoTrueActivity.this)
				.setTitle("提示")
				.setMessage("酒精度请填写数字")
				.setPositiveButton("确定", null)
				.show();
				return;
			}
		}
		
		String productBar = barCodeET.getText().toString();
		String netContent = netContentET.getText().toString();
		String productName = productNameET.getText().toString();
		String method = methodET.getText().toString();
		
		// Barcode and name are required, whitespace-only counts as empty, and only the first
		// missing one is reported before returning without a request.
		if("".equals(productBar.trim())){
			new AlertDialog.Builder(CaptureResultNoTrueActivity.this)
			.setTitle("提示")
			.setMessage("条形码不能为空")
			.setPositiveButton("确定", null)
			.show();

		}else if("".equals(productName.trim())){
			new AlertDialog.Builder(CaptureResultNoTrueActivity.this)
			.setTitle("提示")
			.setMessage("商品名称不能为空")
			.setPositiveButton("确定", null)
			.show();
		}else{
			// netContent always gets "ml" appended, e.g. "500" becomes "500ml" and an empty field
			// becomes "ml"; both prices are sent as the fixed value "0".
			map.put("productBar", productBar);
			map.put("productName", productName);
			map.put("alcoholDegree", res+"");
			map.put("netContent", netContent+"ml");
			map.put("method", method);
			map.put("imageUrl", imagAddr);
			map.put("storePrice", "0");
			map.put("shopPrice", "0");
			
			if (!"".equals(MainActivity.userid)) {  //有用户名时跟用户绑定
				map.put("userId", MainActivity.userid);
			}
			// A new task is needed for each submit because an AsyncTask instance can be executed
			// only once.
			MyTask mt = new MyTask();
			mt.execute(map);
		}
	}
	
	/**
	 * Posts the map as a UTF-8 url-encoded form to RequestPath.addMethodPath. It returns "success"
	 * only for HTTP 200 with a success field of "true", and "faile" otherwise.
	 */
	class MyTask extends AsyncTask<Map<String, String>, Integer, String> {
		
		/**
		 * Set from the response's message field when the status is 200.
		 */
		String message = null;
		
		@Override
		protected String doInBackground(Map<String, String>... params) {
			
			Map<String, String> map = params[0];

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.addMethodPath);  //新建HttpPost对象
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			for(Entry<String, String> entry : map.entrySet()){
				// 把参数封装到NameValuePair对象中
				parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			
			HttpEntity entity;
			try {
				//将请求参数封装到HttpPost对象中
				entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				// 发送请求，返回响应对象
				HttpResponse response;
				response = httpClient.execute(request);
				// 获取状态码，如果成功请求
				int statusCode = response.getStatusLine().getStatusCode();
				// Any status other than 200 skips parsing and falls through to "faile".
				if (statusCode == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(response.getEntity(),"UTF-8");
					JSONObject jsonRes = JSONObject.fromBean(result);
					String resStr = jsonRes.get("success").toString();
					message = jsonRes.getString("message");
					if("true".equals(resStr)){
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
			// Network and encoding failures are only printed and reported as failure, like a
			// refused submit.
			return "faile";
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread: success closes the screen, failure keeps the form filled so
			// the user can retry.
			if("success".equals(result)){
				Toast.makeText(CaptureResultNoTrueActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(CaptureResultNoTrueActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
			}
		};

	}
	
	/**
	 * 为弹出窗口实现监听类
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is dismissed before either picker starts, whichever button was tapped.
			menuWindow.dismiss();
			Intent intent;
			switch (v.getId()) {
			
			case R.id.btn_take_photo: // 拍照
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Photos go to an obnemex folder on external storage, each named by the current
				// time in milliseconds so each shot gets its own file.
				File vFile = new File(Environment.getExternalStorageDirectory()+ "/obnemex/");
				if (!vFile.exists()) {
					vFile.mkdirs();
				}
				File file = new File(vFile, String.valueOf(System.currentTimeMillis()) + ".jpg");
				// With EXTRA_OUTPUT the camera writes the image to this file, so the result
				// handler reads it through mPhotoPath rather than from the returned intent.
				mPhotoPath = file.getPath();
				Uri photoUri = Uri.fromFile(file);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, 2);
				break;
			case R.id.btn_pick_photo: // 从相册中选择
				intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// The request codes 2 and 1 here pick the matching branch in onActivityResult.
				startActivityForResult(intent, 1);
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * 上传图片
	 */
	Runnable uploadRunnable = new Runnable() {
		@Override
		public void run() {
			// The upload sends type "1", userId when MainActivity.userid is non-empty, and every
			// file in list.
			Map<String, String> map = new HashMap<String, String>();
			if (!"".equals(MainActivity.userid)) {
				map.put("userId", MainActivity.userid);
			}
			map.put("type", "1");
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.iamgeurl, map, list);// 返回服务器的结果字符串
				Log.i("TTT", "result:" + result);
				// The reply is parsed in two steps: the outer object's data field is itself JSON
				// text, and its imageAddr becomes the new imagAddr.
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject replyJsonObj = (JSONObject) commentsParser.nextValue();
				String res = replyJsonObj.getString("data");
				
				JSONTokener resParser = new JSONTokener(res);
				JSONObject json = (JSONObject) resParser.nextValue();
				imagAddr = json.getString("imageAddr");
				// arg1 of 1 marks success; any exception above is only printed, so a failed upload
				// shows no message.
				Message msg = new Message();
				msg.arg1 = 1;
				uploadHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread; after
	 * a successful upload it deletes the local files through FileUtils.deleteDir and clears
	 * Bimp.drr.
	 */
	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				Toast.makeText(CaptureResultNoTrueActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
				FileUtils.deleteDir();    //删除本地存储文件	
				Bimp.drr.clear();
			}
		}
	};
	
}
