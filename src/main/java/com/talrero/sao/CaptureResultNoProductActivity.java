/*
 * Lets the user submit a product that a scan did not find: the form is prefilled from Intent
 * extras, a photo can be taken or picked, and the filled fields are posted to the server. A chosen
 * picture is shown, saved through FileUtils under a fixed name, added to list and uploaded on a
 * background thread. The address the server returns replaces imagAddr, which submitMessage later
 * sends as imageUrl. uploadHandler brings the upload outcome back to the UI thread, and MyTask
 * posts the form and closes the screen on success.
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

public class CaptureResultNoProductActivity extends Activity{
	private EditText barCodeET;
	private EditText productNameET;
	private EditText alcoholDegreeET;
	private EditText storeET;
	private EditText webET;
	private EditText netContentET;
	private ImageView image;
	/**
	 * Camera output path. It is set just before the camera starts and read back in
	 * onActivityResult, so it must survive recreation; onSaveInstanceState and onCreate carry it
	 * across.
	 */
	String mPhotoPath;
	SelectPicPopupWindow menuWindow;
	/**
	 * Local file paths handed to every upload; entries are only ever added, so each upload sends
	 * all paths added so far.
	 */
	List<String> list = new ArrayList<String>();
	/**
	 * Starts as the incoming image address and is overwritten by the address a finished upload
	 * returns; whatever it holds when submitMessage runs is sent as imageUrl.
	 */
	private String imagAddr;
	/**
	 * Form fields reused across submitMessage calls: later puts overwrite the same keys, and a
	 * userId put once stays for later submissions.
	 */
	Map<String,String> map = new HashMap<String,String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera may outlive this screen (rotation, low memory): the file it writes is kept.
		if (savedInstanceState != null) {
			mPhotoPath = savedInstanceState.getString("mPhotoPath");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_result_noproduct);
		
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mPhotoPath", mPhotoPath);
	}
	
	public void back(View view){
		finish();
	}
	
	public void initView(){
		barCodeET = (EditText)findViewById(R.id.barCodeET);
		productNameET = (EditText)findViewById(R.id.productNameET);
		alcoholDegreeET = (EditText)findViewById(R.id.alcoholDegreeET);
		storeET = (EditText)findViewById(R.id.storeET);
		webET = (EditText)findViewById(R.id.webET);
		netContentET = (EditText)findViewById(R.id.netContentET);
		image = (ImageView)findViewById(R.id.productImage);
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
			// Drops the first two characters of the incoming value; e.g. "0.52" becomes "52",
			// which submitMessage divides by 100 back to 0.52.
			jiujing = alcoholDegree.substring(2, alcoholDegree.length());
			alcoholDegreeET.setText(jiujing);
		}
		netContentET.setText(netContent);
		// Only starts a network image load when an address was supplied.
		if(!"".equals(imagAddr)){
			ImageLoader.getInstance().displayImage(imagAddr, image);
		}
	}
	
	/**
	 * Shows the photo source chooser anchored bottom-centre over the noproduct root view;
	 * itemsOnClick handles the choice.
	 */
	public void uploadImage(View view){
		// 实例化SelectPicPopupWindow
		menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
		// 显示窗口
		menuWindow.showAtLocation(CaptureResultNoProductActivity.this.findViewById(R.id.noproduct), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}
	// 为弹出窗口实现监听类
	String jiujing;
	/**
	 * Dismisses the popup first, then starts the camera (request 2) or the gallery picker (request
	 * 1). Any other view id only closes the popup.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Creates the obnemex folder on external storage when it is absent, so the camera
				// has somewhere to write.
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/obnemex/");
				if (!file.exists()) {
					file.mkdirs();
				}
				// The camera writes to a timestamped file under the obnemex folder. Its path is
				// kept in mPhotoPath so the result handler can find the file.
				File f = new File(file, System.currentTimeMillis() + ".jpg");
				mPhotoPath = f.getPath();
				Uri u = Uri.fromFile(f);
				openCameraIntent.putExtra(MediaStore.Images.Media.ORIENTATION,
						0);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				// 请求码2：拍照
				startActivityForResult(openCameraIntent, 2);
				break;
			case R.id.btn_pick_photo:
				Intent pickIntent = new Intent();  
				pickIntent.setType("image/*");  
				pickIntent.setAction(Intent.ACTION_GET_CONTENT); 
				// 请求码1：从相册选择
				startActivityForResult(pickIntent, 1);
				break;
			default:
				break;
			}
		}

	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches need RESULT_OK and a mounted external storage.
		if (requestCode == 1
				&& resultCode == RESULT_OK) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			    Log.v("TestFile", "SD card is not avaiable/writeable right now.");
			    return;
			}
			// The gallery returns a content Uri, which is decoded to a Bitmap through the
			// ContentResolver.
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			try {
				Bitmap bm = MediaStore.Images.Media.getBitmap(cr, uri);
				image.setImageBitmap(bm);
				// Both branches save under the same name "abcdefg", so each new picture replaces
				// the previous file, while list gains another entry holding the same path.
				FileUtils.saveBitmap(bm, "abcdefg");
				list.add(FileUtils.SDPATH + "abcdefg" + ".jpeg");
				// The upload runs on a plain thread so the network call stays off the UI thread;
				// its outcome comes back through uploadHandler.
				new Thread(uploadRunnable).start();
			} catch (FileNotFoundException e) {
				Log.e("Exception", e.getMessage(), e);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("Lostinai", e.toString());
			}
		}
		else if (requestCode == 2 && resultCode == RESULT_OK) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			    Log.v("TestFile", "SD card is not avaiable/writeable right now.");
			    return;
			}
			// The camera path is appended to Bimp.drr; the path then decoded is the entry at index
			// Bimp.max.
			Bimp.drr.add(mPhotoPath);
			try {
				String path = Bimp.drr.get(Bimp.max);
				Bitmap bm = Bimp.revitionImageSize(path);
				image.setImageBitmap(bm);
				FileUtils.saveBitmap(bm, "abcdefg");
				list.add(FileUtils.SDPATH + "abcdefg" + ".jpeg");
				new Thread(uploadRunnable).start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends every file in list to RequestPath.iamgeurl with type "1" and, when logged in, userId.
	 * The response's "data" field is itself JSON text and is parsed a second time to obtain
	 * imageAddr. Any exception, whether from network, parsing or the casts, is only logged: no
	 * message is sent, so no toast appears and the temporary files stay.
	 */
	Runnable uploadRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			String userid = MainActivity.userid;
			if(!"".equals(userid)){
				map.put("userId", MainActivity.userid);
			}
			map.put("type", "1");
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.iamgeurl, map, list);
				Log.i("TTT", "result:" + result);
				
				JSONTokener commentsParser=new JSONTokener(result);  
			    JSONObject imgAddrJS=(JSONObject)commentsParser.nextValue();  
			    String res = imgAddrJS.getString("data");
			    
			    JSONTokener cp = new JSONTokener(res);  
			    JSONObject json=(JSONObject)cp.nextValue(); 
			    imagAddr = json.getString("imageAddr");
				
				// arg1 = 1 is the only value handleMessage acts on.
				Message msg = new Message();
				msg.arg1 = 1;
				uploadHandler.sendMessage(msg);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Created while the activity is being built on the main thread, so handleMessage runs there
	 * and may show a toast. On success it deletes the FileUtils directory and clears Bimp.drr;
	 * list keeps its entries.
	 */
	private Handler uploadHandler = new Handler() {// 定义一个Handler，用于处理上传线程与UI间通讯
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				Toast.makeText(CaptureResultNoProductActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
				FileUtils.deleteDir();
				Bimp.drr.clear();
			}
		}
	};
	
	/**
	 * Checks run in order: barcode, then name, then both prices. The first failure shows a dialog
	 * and nothing is sent. The alcohol field is read as a percentage, so "52" is sent as 0.52 and
	 * an empty field as 0.0. Alcohol text that is not a number ("52%") is asked again first.
	 */
	public void submitMessage(View view){
		double res = 0;
		String aContent = alcoholDegreeET.getText().toString();
		if(!"".equals(aContent)){
			try {
				res = Double.parseDouble(aContent)/100;
			} catch (NumberFormatException e) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("酒精度请填写数字").setPositiveButton("确定",null).show();
				return;
			}
		}
		// 条形码
		String productBar = barCodeET.getText().toString();
		// 净含量
		String netContent = netContentET.getText().toString();
		// 商品名称
		String productName = productNameET.getText().toString();
		// 门店
		String storePrice = storeET.getText().toString();
		//网上价格
		String shopPrice = webET.getText().toString();
		
		// Each check trims first, so a field holding only spaces counts as empty, but the
		// untrimmed text is what gets sent.
		if("".equals(productBar.trim())){
			new AlertDialog.Builder(this).setTitle("提示").setMessage("条形码不能为空").setPositiveButton("确定",null).show();
		}else if("".equals(productName.trim())){
			new AlertDialog.Builder(this).setTitle("提示").setMessage("商品名称不能为空").setPositiveButton("确定",null).show();
		}else if("".equals(storePrice.trim()) || "".equals(shopPrice.trim())){
			new AlertDialog.Builder(this).setTitle("提示").setMessage("请填写门店价格/网上价格").setPositiveButton("确定",null).show();
		}else{
			
			/**
			 * 提交信息到后台
			 */
			map.put("productBar", productBar);
			map.put("productName", productName);
			// res + "" turns the parsed ratio into text; e.g. "52" in the field gives 0.52 →
			// "0.52", and an empty field gives "0.0".
			map.put("alcoholDegree", res+"");
			// The unit is appended even to an empty field, so "750" gives "750ml" and "" gives
			// "ml".
			map.put("netContent", netContent+"ml");
			map.put("storePrice", storePrice);
			map.put("shopPrice", shopPrice);
			map.put("imageUrl", imagAddr);
			if(!"".equals(MainActivity.userid)){
				map.put("userId",MainActivity.userid);
			}
			// The request runs off the UI thread; the screen only closes after MyTask reports
			// success.
			MyTask mt = new MyTask();
			mt.execute(map);
		}
	}
	
	/**
	 * Posts each map entry as a UTF-8 form field to RequestPath.submitPath. It returns "success"
	 * only when the status is 200 and the reply's success field reads "true"; anything else,
	 * including the caught network exceptions, returns "faile" and shows a failure toast.
	 */
	class MyTask extends AsyncTask<Map<String,String>, Integer, String>{
		String message = null;
		@Override
		protected String doInBackground(Map<String, String>... params) {
			Map<String,String> map = params[0];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.submitPath);
			
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			for(Map.Entry<String,String> entry:map.entrySet()){
				parameters.add(new BasicNameValuePair(entry.getKey(),
						entry.getValue()));
			}
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if(response.getStatusLine().getStatusCode()==200){
					String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					
					JSONObject jsonRes = JSONObject.fromBean(result);
					// Compares the text form of the field, so a JSON boolean true and the string
					// "true" both count as success.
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
			return "faile";
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			 if("success".equals(result)){
				 Toast.makeText(CaptureResultNoProductActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				 CaptureResultNoProductActivity.this.finish();
			 }else{
				 Toast.makeText(CaptureResultNoProductActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
			 }
		}
	}
}
