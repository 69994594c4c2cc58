/*
 * Collects a star rating, comment text and pictures for one product's review, then uploads them.
 * Any of the four picture slots opens a popup; its camera or gallery button starts an activity for
 * result. onActivityResult saves a copy of the picture under FileUtils.SDPATH, appends the bitmap
 * and the saved path to two parallel lists, and redraws the slots. submit turns the form into
 * JSON, shows a loading dialog and runs uploadRunnable on a new thread, which reports back through
 * uploadHandler on the UI thread. A successful upload, the back button and the back key each
 * delete the temporary directory and clear Bimp.drr before finishing.
 */
package com.talrero.sao;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talrero.activity.MainActivity;
import com.talrero.circle.pic.Bimp;
import com.talrero.circle.pic.FileUtils;
import com.talrero.express.LoadingDialog;
import com.talrero.user.LoginActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

public class SubmitCommentActivity extends Activity {
	private RatingBar comRa;
	private ImageView updateImage01;
	private ImageView updateImage02;
	private ImageView updateImage03;
	private ImageView updateImage04;
	private EditText commentET;
	private String productId;
	
	/**
	 * File path the camera is told to write to. It is set just before the camera starts and read
	 * when request code 2 returns.
	 */
	String mPhotoPath;
	/**
	 * The reply's "data" value, written on the upload thread before the message is posted and read
	 * in uploadHandler.
	 */
	String resultData;
	SelectPicPopupWindow menuWindow;
	String userId;
	
	/**
	 * Set in submit before the upload thread starts; the thread sends it as the "value" form
	 * field.
	 */
	String commentJson;
	
	/**
	 * Parallel to list: index i holds the bitmap shown in slot i+1, and list holds the saved file
	 * that is uploaded for it.
	 */
	List<Bitmap> bitImages=new ArrayList<Bitmap>();
	List<String> list=new ArrayList<String>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera may outlive this screen (rotation, low memory): the file it writes is kept.
		if (savedInstanceState != null) {
			mPhotoPath = savedInstanceState.getString("mPhotoPath");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subcomment);
		
		Intent intent=this.getIntent();
		productId=intent.getStringExtra("productId");
		
		commentET=(EditText) findViewById(R.id.commentET);
		comRa=(RatingBar) findViewById(R.id.ratingBar1);
		updateImage01=(ImageView) findViewById(R.id.updateImage01);
		updateImage02=(ImageView) findViewById(R.id.updateImage02);
		updateImage03=(ImageView) findViewById(R.id.updateImage03);
		updateImage04=(ImageView) findViewById(R.id.updateImage04);
		
		// All four slots open the same popup, and the slot tapped does not decide where the
		// picture lands. Pictures fill the slots in order by count.
		updateImage01.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				//初始化并显示选择图片的弹出窗口
				menuWindow = new SelectPicPopupWindow(SubmitCommentActivity.this, itemsOnClick);
				menuWindow.showAtLocation(SubmitCommentActivity.this.findViewById(R.id.noproduct),Gravity.BOTTOM|
						Gravity.CENTER_HORIZONTAL, 0, 0);
				
			}
		});
		
		updateImage02.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				//初始化并显示选择图片的弹出窗口
				menuWindow = new SelectPicPopupWindow(SubmitCommentActivity.this, itemsOnClick);
				menuWindow.showAtLocation(SubmitCommentActivity.this.findViewById(R.id.noproduct),
						   Gravity.BOTTOM|
						Gravity.CENTER_HORIZONTAL, 0, 0);
				
			}
		});
		
		updateImage03.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				//初始化并显示选择图片的弹出窗口
				menuWindow = new SelectPicPopupWindow(SubmitCommentActivity.this, itemsOnClick);
				menuWindow.showAtLocation(SubmitCommentActivity.this.findViewById(R.id.noproduct),
						  Gravity.BOTTOM|
						Gravity.CENTER_HORIZONTAL, 0, 0);
				
			}
		});
		
		updateImage04.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				//初始化并显示选择图片的弹出窗口
				menuWindow = new SelectPicPopupWindow(SubmitCommentActivity.this, itemsOnClick);
				menuWindow.showAtLocation(SubmitCommentActivity.this.findViewById(R.id.noproduct),
						  Gravity.BOTTOM|
						Gravity.CENTER_HORIZONTAL, 0, 0);
				
			}
		});
		
		
		
		
		
	}
	
	
	 //为弹出窗口实现监听类
	 private OnClickListener  itemsOnClick = new OnClickListener(){

			@Override
			public void onClick(View view) {
				// The popup closes before either button acts, so a single choice per opening
				// reaches the switch.
				menuWindow.dismiss();
				switch (view.getId()) {
				case R.id.btn_take_photo:
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					//保存图片，并建立和该文件保存图片联系起来
					 File dir=new File(Environment.getExternalStorageDirectory()+"/obnemex/");
				        if(!dir.exists()){
				           dir.mkdirs();
				        }
				        File file=new File(dir,String.valueOf(System.currentTimeMillis())+".jpg");
				        mPhotoPath = file.getPath();
				        Uri imageUri = Uri.fromFile(file);
					openCameraIntent.putExtra("orientation", 0);
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					// Request code 2 means camera and 1 means gallery; onActivityResult branches
					// on these values.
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
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mPhotoPath", mPhotoPath);
	}

	//回调图片处理
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile",
						"SD card is not avaiable/writeable right now.");
				return;
			}
			// A random number from 0 to 99999 names the saved copy; for example 4271 gives
			// FileUtils.SDPATH + "4271.jpeg", the same path pushed into list.
			int res=new Random().nextInt(100000);
			
			Uri originalUri = data.getData();
			ContentResolver cr =this.getContentResolver();
			Bitmap bm;
			try {
				// The gallery picture is decoded from its content Uri and saved first. The bitmap
				// that is shown is whatever Bimp.revitionImageSize returns for the saved file.
				bm=  MediaStore.Images.Media.getBitmap(cr, originalUri);
				FileUtils.saveBitmap(bm, res+"");
				Bitmap bitmap = Bimp.revitionImageSize(FileUtils.SDPATH+res+".jpeg");
			    bitImages.add(bitmap);
			    list.add(FileUtils.SDPATH+res+".jpeg");
				
			} catch (FileNotFoundException e) {
				Log.e("Exception", e.getMessage(),e);
			}catch (IOException e) {
				e.printStackTrace();
				Log.e("Lostinai", e.toString());
			}
		} else if (requestCode == 2) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile",
						"SD card is not avaiable/writeable right now.");
				return;
			}
			int res=new Random().nextInt(100000);
			try {
				// The camera branch reverses the gallery order: it loads the camera file through
				// Bimp first, then saves that result as the upload copy.
				Bitmap bm = Bimp.revitionImageSize(mPhotoPath);
				bitImages.add(bm);
				FileUtils.saveBitmap(bm, res+"");
				list.add(FileUtils.SDPATH+res+".jpeg");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Each new picture disables the slot equal to the new count. For example, the third
		// picture fills slots 1 to 3 and disables slot 3, so after four pictures no slot accepts
		// taps.
		if (bitImages.size()==1) {
			updateImage01.setImageBitmap(bitImages.get(0));
			updateImage01.setClickable(false);
		}else if (bitImages.size()==2) {
			updateImage01.setImageBitmap(bitImages.get(0));
			updateImage02.setImageBitmap(bitImages.get(1));
			updateImage02.setClickable(false);
		}else if (bitImages.size()==3) {
			updateImage01.setImageBitmap(bitImages.get(0));
			updateImage02.setImageBitmap(bitImages.get(1));
			updateImage03.setImageBitmap(bitImages.get(2));
			updateImage03.setClickable(false);
		}else if (bitImages.size()==4) {
			updateImage01.setImageBitmap(bitImages.get(0));
			updateImage02.setImageBitmap(bitImages.get(1));
			updateImage03.setImageBitmap(bitImages.get(2));
			updateImage04.setImageBitmap(bitImages.get(3));
			updateImage04.setClickable(false);
		}
		
	}
	
	/**
	 * Performs the same cleanup as the back key and a successful upload, so temporary pictures do
	 * not outlive the screen.
	 */
	public void back(View view){
		FileUtils.deleteDir();
		Bimp.drr.clear();
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Cleanup runs before finish, and the key is still passed to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FileUtils.deleteDir();
			Bimp.drr.clear();
			this.finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Network upload, so it must not run on the UI thread. A message is posted: arg1 1 when "success"
	 * is "true", arg1 2 for any other reply or exception.
	 */
	Runnable uploadRunnable=new Runnable() {
		@Override
		public void run() {
			Map<String, String> map=new HashMap<String, String>();
			map.put("value", commentJson);
			try {
				// The JSON form travels as one field, and each path in list is attached as a file.
				String result = CommantUtil.uploadSubmit(RequestPath.productSubPath, map, list);
				Log.i("TTT", "result:"+result);
				JSONTokener commentsParser =new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue(); 
				resultData = jsonObject.getString("data");
				String success = jsonObject.getString("success");
				if ("true".equals(success)) {
					Message msg=new Message();
					msg.arg1=1;
					uploadHandler.sendMessage(msg);
				} else {
					Message msg=new Message();
					msg.arg1=2;
					uploadHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg=new Message();
				msg.arg1=2;
				uploadHandler.sendMessage(msg);
			}
			
			
		}
	};
	
	
	/**
	 * Created with the activity on the UI thread, so messages from the upload thread are handled
	 * on that thread, where toasts and the dialog can be touched.
	 */
	private Handler uploadHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1==1) {
				//判断返回码是否为100，如果不是100表示赠送积分，并跳转到赠送积分页面
				if (!"".equals(NullFomat.nullSafeString2(resultData))&&Integer.parseInt(resultData)!=100) {
					Intent intent = new Intent(SubmitCommentActivity.this, SaoJiFenActivity.class);
					intent.putExtra("presentPoints", resultData);
					startActivity(intent);
				}
				Toast.makeText(SubmitCommentActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
				//取消进度条
				dismissLoadingDialog();
				//删除临时图片并清空选择
				FileUtils.deleteDir();
				Bimp.drr.clear();
				SubmitCommentActivity.this.finish();
			} else if (msg.arg1==2) {
				// Not sent: the screen keeps the comment and pictures for another try.
				dismissLoadingDialog();
				Toast.makeText(SubmitCommentActivity.this, "发表失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	
	
	public void submit(View view){
		// An empty shared user id sends the user to login and uploads nothing.
		if ("".equals(MainActivity.userid)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}else {
			String content=commentET.getText().toString();
			// The rating is cut to a whole number, so 3.5 stars is sent as "3".
			String score=(int) comRa.getRating()+"";
			showLoadingDialog("正在加载...");
			Map<String, String> map=new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("productId", productId);	
			map.put("score", score);
			map.put("content", content);
			Gson gson=new Gson();
			commentJson = gson.toJson(map);
			//开启上传线程
			new Thread(uploadRunnable).start();
		}
		
	}
	
	/**
	 * Each call to showLoadingDialog replaces this reference. dismissLoadingDialog only acts on
	 * the latest dialog, and only while it is showing.
	 */
	public LoadingDialog dialog=null;
	public void showLoadingDialog(String dialogStr){
		dialog=new LoadingDialog(this,dialogStr);
		dialog.show();
	}
	public void dismissLoadingDialog(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
}
