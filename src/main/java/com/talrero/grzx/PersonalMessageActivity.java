/*
 * Loads, edits and saves the signed-in user's profile, including the avatar. On creation, ShowTask
 * posts the user id from the launching intent to a profile endpoint and fills the form and sex
 * buttons from the nested JSON "data" object. Avatar changes go through the picker popup, camera
 * or gallery, then the system crop with request code 4; the bitmap is saved to a file and uploaded
 * on a plain thread, and the handler stores and shows the returned address. save() copies the form
 * into map and posts it through MyTask. The fields province, city, district, gaiImage and csex are
 * shared by the load, the pickers and the save.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.GrzxActivity;
import com.talrero.circle.PicShowActivity;
import com.talrero.circle.pic.FileUtils;
import com.talrero.citypick.CityPickActivity;
import com.talrero.custom.RoundImageView;
import com.talrero.sao.SelectPicPopupWindow;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.DateTimePickDialogUtil;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 个人中心——个人信息页面
 * 
 * @name PersonalMessageActivity
 *
 */
public class PersonalMessageActivity extends Activity implements OnCheckedChangeListener{
	//图片路径
	String mPhotoPath;
	//上传的图片路径
	List<String> list = new ArrayList<String>();
	//地址
	String province,city,district;
	//个人信息
	private EditText uernameET,emailET,QQET,weixinET,QianET;
	/**
	 * These three are read-only text views: birthET is filled by the date dialog, addressET by the
	 * city picker result, and phoneET only by the profile load.
	 */
	TextView phoneET,birthET,addressET;
	//用户
	String cuserId;
	//昵称
	String calias;
	//生日
	String cbirthday;
	//性别
	String csex="0";
	//邮箱
	String cemail;
	//QQ
	String cqq;
	//手机号
	String ctelPhone;
	//微信
	String cweixin;
	//头像
	String cheadImg;
	//个性签名
	String csignature;
	//头像地址
	String gaiImage;
	/**头像*/
	private RoundImageView headImage;
	/** 设置头像布局*/
	LinearLayout imageLayout;
	/** 输入性别 */
	private RadioGroup agroup;
	/** 选择男 */
	RadioButton btn1;
	/** 选择女 */
	RadioButton btn2;
	//选择图片框
	SelectPicPopupWindow menuWindow;
	/**存入SharedPreferences的值*/
	SharedPreferences sp;
	/**
	 * Form parameters built by save(); the field is reused, so each save overwrites the same keys
	 * before MyTask reads them.
	 */
	Map<String, String>map=new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_personal_message);
		// Must follow setContentView because initView looks up views by id; it also starts the
		// async profile load.
		initView();
		// 拍照时本界面可能被回收，照片路径从保存的状态取回
		if (savedInstanceState != null) {
			// Request code 2 in onActivityResult builds a File from mPhotoPath, so it has to be
			// restored here when the activity was recreated while the camera was open.
			mPhotoPath = savedInstanceState.getString("mPhotoPath");
		}
		imageLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow(PersonalMessageActivity.this, itemsOnClick);
				//显示窗口
				menuWindow.showAtLocation(PersonalMessageActivity.this.findViewById(R.id.noproduct), 
						Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从相册选择了图片
		if (requestCode == 1&&resultCode==RESULT_OK) {
			// 判断sd卡是否存在
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// The gallery returns a content Uri, which goes straight to the crop action.
				Uri uri = data.getData();
				// 调用系统裁剪
				startPhotoZoom(uri);
			} else {
				Log.v("TestFile",
						"SD card is not avaiable/writeable right now.");
			}

		} else if (requestCode == 2) {// 拍照返回
			// The camera wrote its image to the file given by EXTRA_OUTPUT, so the path recorded
			// before launch is used instead of the result intent.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				File f = new File(mPhotoPath);
				// 调用系统裁剪
				startPhotoZoom(Uri.fromFile(f));
			} else {
				Log.v("TestFile",
						"SD card is not avaiable/writeable right now.");
			}

		}else if (requestCode == 3&&resultCode==0) {
			//获取城市
			province=data.getStringExtra("mCurrentProviceName");
			city= data.getStringExtra("mCurrentCityName");
			district = data.getStringExtra("mCurrentDistrictName");
			// Shown with spaces here, whereas ShowTask joins the same three parts with no
			// separator.
			addressET.setText(province+" "+city+" "+district);
			
		} else if (requestCode == 4) {// 是调用系统裁剪
			if (data != null) {
				// Skipped when no intent came back from the crop.
				setPicToView(data);
			}
		}
	}

	// 裁剪头像的绘图程序 点完确定系统裁剪后调用
	private void setPicToView(Intent picdata) {
		// The cropped bitmap arrives in the "data" extra because startPhotoZoom sets return-data
		// to true.
		Bitmap photo = picdata.getParcelableExtra("data");
		FileUtils.saveBitmap(photo, GrzxActivity.userid);
		// The file is named after the user id, so each crop overwrites the same file; that path is
		// added to the list the upload sends.
		list.add(FileUtils.SDPATH+GrzxActivity.userid+".jpeg");
		// The network call runs off the UI thread; its result reaches the UI through handler.
		new Thread(uploadRunnable).start();
	}
	// 调用系统进行裁剪的方法
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent();
		// Uses the system crop intent action, with its result coming back under request code 4.
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		// Aspect 1:1 keeps the crop square.
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 250);
		// Output is scaled to 250 by 250 pixels, small enough to return inline.
		intent.putExtra("outputY", 250);
		// Returns the bitmap in the result extras rather than writing it to a file.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 4);
	}
	
	
	
	/**
	 * 上传图片runnable
	 */
	Runnable uploadRunnable=new Runnable() {
		
		@Override
		public void run() {
			//要传的参数
			Map<String, String> map=new HashMap<String, String>();
			// The upload sends the userId field together with every file path in list.
			map.put("userId", GrzxActivity.userid);
			try {
				//获取返回值
				String result=CommantUtil.uploadSubmit(RequestPath.changeHeadPath,map,list);
				Log.i("TTT", "result:"+result);
				JSONTokener commentsParser = new JSONTokener(result);
				// A response that is not a JSON object fails this cast; like any other exception
				// it is only printed, no message is sent, and the avatar stays unchanged.
				JSONObject jsonRes = (JSONObject) commentsParser.nextValue();
				//图片地址
				gaiImage=jsonRes.getString("data");
				Message msg=new Message();
				// arg1 = 1 is the only value the handler acts on.
				msg.arg1=1;
				handler.sendMessage(msg);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		};
		
		/**
		 * Created on the main thread during field setup, so handleMessage runs on the UI thread
		 * and may touch views.
		 */
		private Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				if (msg.arg1 == 1) {
					Toast.makeText(PersonalMessageActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					//存入头像地址
					Editor dEditor=sp.edit();
					// sp was assigned in onResume, which has run before any avatar upload can
					// start.
					dEditor.putString("headimg", gaiImage);
					dEditor.commit();
					// 显示图片的配置
					ImageLoader.getInstance().displayImage(
							gaiImage,
							headImage);
					//删除缓存文件
					FileUtils.deleteDir();
				}
			}
		};
	
	

	/**
	 * 初始化控件
	 */
	public void initView(){
		uernameET=(EditText)findViewById(R.id.uernameET);
		birthET=(TextView)findViewById(R.id.birthET);
		emailET=(EditText)findViewById(R.id.emailET);
		QQET=(EditText)findViewById(R.id.QQET);
		phoneET=(TextView)findViewById(R.id.phoneET);
		addressET=(TextView)findViewById(R.id.addressET);
		weixinET=(EditText)findViewById(R.id.weixinET);
		QianET=(EditText)findViewById(R.id.QianET);
		headImage=(RoundImageView)findViewById(R.id.profile_image);
		headImage.setType(1);
		imageLayout=(LinearLayout)findViewById(R.id.imageLayout);
		agroup=(RadioGroup)findViewById(R.id.radioGroup1);
		btn1=(RadioButton)findViewById(R.id.radio0);
		btn2=(RadioButton)findViewById(R.id.radio1);
		// The activity itself receives sex changes, keeping csex in step with the radio buttons.
		agroup.setOnCheckedChangeListener(this);
		// Loading uses the id from the intent, while save and upload use GrzxActivity.userid.
		String userid= getIntent().getStringExtra("userid");
		ShowTask showTask=new ShowTask();
		// Runs the profile load off the UI thread; its onPostExecute fills the views.
		showTask.execute(userid);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reassigned on every resume; save() and the handler rely on it being set.
		sp=getSharedPreferences("isLogin", MODE_PRIVATE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target path for the restore in onCreate.
		outState.putString("mPhotoPath", mPhotoPath);
	}
	
	/**
	 * 保存编辑的个人信息
	 * @param view
	 */
	public void save(View view){
		cuserId=GrzxActivity.userid;
		calias=uernameET.getText().toString();
		cbirthday=birthET.getText().toString();
		cemail=emailET.getText().toString();
		cqq=QQET.getText().toString();
		ctelPhone=phoneET.getText().toString();
		cweixin=weixinET.getText().toString();
		csignature=QianET.getText().toString();
		// Birthday is the only required field; if empty a dialog shows and nothing is sent or
		// stored.
		if("".equals(cbirthday)){
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("请填写生日信息").show();
			return;
		}
	
		// Keys are the form names posted to gaiMessagePath; province, city, district and headImg
		// come from the last load or picker result.
		map.put("userId", cuserId);
		map.put("alias", calias);
		map.put("birthday", cbirthday);
		map.put("sex", csex);
		map.put("email", cemail);
		map.put("qq", cqq);
		map.put("telPhone", ctelPhone);
		map.put("weixin", cweixin);
		map.put("headImg", gaiImage);
		map.put("signature", csignature);
		map.put("province", province);
		map.put("city", city);
		map.put("district", district);
		MyTask myTask=new MyTask();
		myTask.execute(map);
		//存入昵称
		Editor dEditor=sp.edit();
		dEditor.putString("alias", calias);
		dEditor.commit();
		// The activity finishes at once, so MyTask's toast appears after this screen has closed.
		finish();
	}

	/**
	 * 关闭Activity
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Radio0 maps to "0" and radio1 to "1", the same codes ShowTask uses to pick a button.
		switch (checkedId) {
		case R.id.radio0:
			csex = "0";
			break;
		case R.id.radio1:
			csex = "1";
			break;
		default:
			break;
		}
	}

	/**
	 * 日期选择器
	 */
	public void chickDate(View view) {
		// The dialog starts at today's date in this pattern and writes the chosen date into
		// birthET.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
				PersonalMessageActivity.this, sdf.format(new Date()));
		dateTimePicKDialog.dateTimePicKDialog(birthET);
	}

	/**
	 * 选择城市
	 */
	public void openCity(View view) {
		Intent intent = new Intent(this, CityPickActivity.class);
		// Result comes back under request code 3.
		startActivityForResult(intent, 3);
	}
	
	/**
	 * 打开我的二维码页面
	 * @param view
	 */
	public void openMyCode(View view){
		Intent intent=new Intent(this, MyCodeActivity.class);
		// Passes the displayed address text and the current sex code.
		intent.putExtra("address", addressET.getText().toString());
		intent.putExtra("sex", csex);
		startActivity(intent);
	}
	
	/**
	 * 选择图片的点击事件处理
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// Dismissed first so the popup does not stay over the camera or gallery.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// 相机
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				// 定义文件保存的路径
				File path = new File(Environment.getExternalStorageDirectory()
						+ "/obnemex/");

				// 如果路径不存在 创建路径
				if (!path.exists()) {
					// Creates the photo folder under external storage if it is missing.
					path.mkdirs();
				}

				// 拍照图片的名字为系统当前拍照时间的毫秒所转换的字符串
				File file = new File(path, System.currentTimeMillis() + ""
						+ ".jpg");

				// 记录图片路径
				mPhotoPath = file.getPath();
				// The file name is the current time in milliseconds, so each shot gets a new file,
				// and its path is already kept in mPhotoPath.
				Uri uri = Uri.fromFile(file);
				openCameraIntent.putExtra("orientation", 0);

				// With EXTRA_OUTPUT the camera writes the full image to this file instead of
				// returning it in the intent.
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(openCameraIntent, 2);
				break;
			case R.id.btn_pick_photo:
				// 相册
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 1);
				break;

			default:
				break;
			}

		}

	};
	/**
	 * 跳转到图片放大
	 * @param view
	 */
	public void showImage(View view){
		// A single image under key image0, matching position 0 and count 1.
		Bundle bd = new Bundle();
		bd.putString("image0",gaiImage);
		Intent intent=new Intent(this,PicShowActivity.class);
		intent.putExtras(bd);
		intent.putExtra("position", 0);
		intent.putExtra("count", 1);
		intent.putExtra("kind", "1");
		startActivity(intent);
	}
	
	/**
	 * 保存个人信息异步访问网络
	 */
	class MyTask extends AsyncTask<Map<String, String>, Integer, String>{
		String message=null;
		
		protected String doInBackground(Map<String, String>... params) {
			Map<String, String>map=params[0];
			HttpClient hc=new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.gaiMessagePath);
			List<NameValuePair> parameters=new ArrayList<NameValuePair>();
			// Every map entry becomes one form pair, so all keys set by save() are sent.
			Set s=map.entrySet();
			for (Iterator it = s.iterator(); it.hasNext(); ) {
			    Map.Entry<String,String> entry = (Map.Entry<String,String>) it.next();
			    parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			HttpEntity entity;
			try {
				// Encoded as a UTF-8 URL-encoded form body.
				entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
				request.setEntity(entity);
				//判断是否发送成功
				HttpResponse response = hc.execute(request);  
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
					//得到服务器传递过来的值
					String result=EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONObject jsonRes = JSONObject.fromBean(result);
					//获取data
					String resStr = jsonRes.get("data").toString();
					//如果为消息
					message=jsonRes.getString("message");
					// The literal string "null" marks a JSON null; otherwise data is parsed as an
					// integer, and only a value above 0 counts as success, e.g. 1 gives "success"
					// and 0 gives "faile".
					if(!"null".equals(resStr)){
						int ress=Integer.parseInt(resStr);
						if(ress>0){
							return "success";
						}
					}
					
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}  
			// Non-200 responses, a data of 0 or "null", and the caught exceptions all end here.
			return "faile";
		}
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if("success".equals(result)){
				Toast.makeText(PersonalMessageActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
			}else{
				// Shows the server message read during parsing; it stays null if parsing was never
				// reached.
				Toast.makeText(PersonalMessageActivity.this,message, Toast.LENGTH_SHORT).show();
			}
		};
		
	}
	/**
	 * 开启页面执行异步访问网络
	 * @name ShowTask
	 *
	 */
	class ShowTask extends AsyncTask<String, Integer, String> {
		/** 处理返回值 */
		Bundle bd=new Bundle();
		/** 图片数量 */
		int count=0;
		/** 头像*/
	    String headImg=null;
	    /** 昵称*/
		String alias=null;
		/** 生日*/
		String birthday=null;
		/** 性别*/
		String sex=null;
		/** 邮箱*/
		String email=null;
		/** qq*/
		String qq=null;
		/** 手机号*/
		String mobilePhone=null;
		/** 微信*/
		String weixin=null;
		/**个性签名*/ 
		String signature=null;
		
		protected String doInBackground(String... params) {
			// The user id passed to execute in initView.
			String userid=params[0];
			HttpClient hc=new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.perDetailPath);
			List<NameValuePair> parameters=new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("userId",userid));
			HttpEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
				request.setEntity(entity);
				//判断是否发送成功
				HttpResponse response = hc.execute(request);  
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
					//得到服务器传递过来的值
					String res=EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonRes = (JSONObject) commentsParser.nextValue();
					// "data" is read as a string and then parsed again as its own JSON object.
					String resStr = jsonRes.getString("data");
					if(!"null".equals(resStr)){
						JSONTokener dataParser = new JSONTokener(resStr);
						JSONObject jsonObject = (JSONObject) dataParser.nextValue();
						// The avatar address and the three address parts are written straight into
						// activity fields, so a later save() resends them.
						gaiImage=jsonObject.getString("headImg");
						alias=jsonObject.getString("alias");
						birthday=jsonObject.getString("birthday");
						sex=jsonObject.getString("sex");
						email=jsonObject.getString("email");
						qq=jsonObject.getString("qq");
						mobilePhone=jsonObject.getString("mobilePhone");
						weixin=jsonObject.getString("weixin");
						signature=jsonObject.getString("signature");
						province=jsonObject.getString("province");
						city=jsonObject.getString("city");
						district=jsonObject.getString("district"); 
					}
						// Any 200 response returns "success", even when data was "null" and the
						// fields kept their defaults.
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
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if("success".equals(result)){
				// 显示图片的配置
				ImageLoader.getInstance().displayImage(
						gaiImage,
						headImage);
				uernameET.setText(alias);
				birthET.setText(birthday);
				emailET.setText(email);
				QQET.setText(qq);
				phoneET.setText(mobilePhone);
				weixinET.setText(weixin);
				// The three parts are joined with no separator, e.g. A, B and C become "ABC".
				addressET.setText(province+city+district);
				// setChecked fires onCheckedChanged, which updates csex to match; any value other
				// than "0" checks btn2.
				if("0".equals(sex)){
					btn1.setChecked(true);
				}else{
					btn2.setChecked(true);
				}
				// A literal "null" signature string is not written into the field.
				if(!"null".equals(signature)){
					QianET.setText(signature);
				}
			}
		}
	}
}
