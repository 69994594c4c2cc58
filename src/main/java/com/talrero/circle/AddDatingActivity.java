/*
 * Collects a new dating post (theme, time, address, phone, head count, description), one photo, a
 * province/city/district and a payment choice, then sends them with CommantUtil.uploadSubmit.
 * Helper screens report back through onActivityResult by request code: 1 for the gallery, 2 for
 * the camera, 3 for the city picker. addDating checks the fields, serializes them into jsonParams
 * and starts uploadRunnable on a new thread. That thread reports through uploadHandler, which runs
 * on the main thread and either opens DatingShowActivity or leaves the form filled for another
 * try. The saved photo path in list and the chosen payType persist across these calls.
 */
package com.talrero.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talrero.activity.JzjActivity;
import com.talrero.circle.pic.Bimp;
import com.talrero.circle.pic.FileUtils;
import com.talrero.citypick.CityPickActivity;
import com.talrero.custom.DateTimePickerDialog;
import com.talrero.express.LoadingDialog;
import com.talrero.sao.SelectPicPopupWindow;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class AddDatingActivity extends Activity {
	/**
	 * pay01 to pay04 are the four payment options; after a tap only the tapped one is highlighted.
	 */
	private TextView pay01,pay02,pay03,pay04,pricecity;
	private EditText themeET,addrET,phoneET,countET,discET;
	private TextView timeET;
	private ImageView picChoose;
	/**
	 * Copies of the form text, refreshed from the views on every addDating call.
	 */
	String theme,time,address,phone,count,discripe;
	/**
	 * An empty string means not chosen yet; addDating refuses to send while payType is empty or
	 * all three place names are empty.
	 */
	String payType="",province="",city="",district="";
	SharedPreferences sp;
	/**
	 * Target file of the camera request, kept so that request 2 in onActivityResult can load it,
	 * since the camera writes to this path instead of returning the image in the Intent.
	 */
	String mPhotoPath;
	SelectPicPopupWindow menuWindow;
	/**
	 * Local paths of the images to upload; addDating requires at least one entry.
	 */
	List<String> list=new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, after which requesting a window feature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		setContentView(R.layout.jzj_circle_yue_add);
		initView();
		initBottemBtn();//初始化下面菜单的色彩
	}
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from camera or picker, so the stored login
		// number fills the phone field only while it is empty.
		sp=this.getSharedPreferences("isLogin", MODE_PRIVATE);
		String mobilePhone=sp.getString("mobilePhone", "");
		if("".equals(phoneET.getText().toString())){
			phoneET.setText(mobilePhone);
		}
	}
	public void initView(){
		pay01=(TextView) this.findViewById(R.id.pay01);
		pay02=(TextView) this.findViewById(R.id.pay02);
		pay03=(TextView) this.findViewById(R.id.pay03);
		pay04=(TextView) this.findViewById(R.id.pay04);
		pricecity=(TextView) this.findViewById(R.id.pricecity);
		themeET=(EditText) this.findViewById(R.id.themeET);
		timeET=(TextView) this.findViewById(R.id.timeET);
		addrET=(EditText) this.findViewById(R.id.addrET);
		phoneET=(EditText) this.findViewById(R.id.phoneET);
		countET=(EditText) this.findViewById(R.id.countET);
		discET=(EditText) this.findViewById(R.id.discET);
		picChoose=(ImageView) this.findViewById(R.id.picChoose);
	}
	/**
	 * Resets all four payment labels to the default color; payType calls it first so that at most
	 * one label ends up highlighted.
	 */
	public void initBottemBtn(){
		
		pay01.setTextColor(this.getResources().getColor(R.drawable.main_btn_color));
		pay02.setTextColor(this.getResources().getColor(R.drawable.main_btn_color));
		pay03.setTextColor(this.getResources().getColor(R.drawable.main_btn_color));
		pay04.setTextColor(this.getResources().getColor(R.drawable.main_btn_color));
	}
	/**
	 * Click handler for the payment labels: pay01 stores "1", pay02 "0", pay03 "2" and pay04 "3".
	 * Tapping pay02 stores "0" and colors it orange. Any other view id only clears the highlight
	 * and keeps the previous payType.
	 */
	public void payType(View v){
		int id=v.getId();
		initBottemBtn();
		switch(id){
			case R.id.pay01:
				payType="1";
				pay01.setTextColor(Color.parseColor("#fc7301"));
				break;
			case R.id.pay02:
				payType="0";
				pay02.setTextColor(Color.parseColor("#fc7301"));
				break;
			case R.id.pay03:
				payType="2";
				pay03.setTextColor(Color.parseColor("#fc7301"));
				break;
			case R.id.pay04:
				payType="3";
				pay04.setTextColor(Color.parseColor("#fc7301"));
				break;
		}
	}
	public void chickDate(View v){
		showDialog();
	}
	public void showDialog(){
		// The picker opens at the current time; the chosen millis are formatted into timeET, which
		// addDating later sends as datingTime.
		DateTimePickerDialog dialog=new DateTimePickerDialog(this, System.currentTimeMillis());
		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener(){

			@Override
			public void OnDateTimeSet(AlertDialog dialog, long date) {
				String datetime=getStringDate(date);
				timeET.setText(datetime);
			}
	         
	        });
		
		dialog.show();
	}
	/**
	 * Formats epoch millis as yyyy-MM-dd HH:mm:ss on a 24-hour clock, in the device's default time
	 * zone.
	 */
	public static String getStringDate(Long date){  
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        String dateString = formatter.format(date);  
        return dateString;  
    }
	//照片选择
	public void picChoose(View v){
		 menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
		 // The popup is anchored to the layout's noproduct view, at the bottom and centered
		 // horizontally.
		 menuWindow.showAtLocation(this.findViewById(R.id.noproduct), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	 //为弹出窗口实现监听类    
    private View.OnClickListener  itemsOnClick = new View.OnClickListener(){

		public void onClick(View v) {
			// Dismissed first so the popup closes whichever button was tapped.
			menuWindow.dismiss();
			
			switch(v.getId()){
				case R.id.btn_take_photo:
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Photos go in an obnemex folder on external storage, created on first use.
					File pictureFileDir = new File(Environment.getExternalStorageDirectory()+"/obnemex/");  
			        if (!pictureFileDir.exists()) {  
			        	pictureFileDir.mkdirs();  
			        }  
					// Naming by the current millis gives each capture its own file.
					String photoname = String.valueOf(System.currentTimeMillis()) + ".jpg";  
					File pictureFile = new File(pictureFileDir, photoname);  
					mPhotoPath=pictureFile.getPath();
					Uri photoUri = Uri.fromFile(pictureFile);
					openCameraIntent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);  
					// The result arrives as request code 2, with the image written to mPhotoPath.
					startActivityForResult(openCameraIntent, 2);  
					break;
				case R.id.btn_pick_photo:
					Intent intent = new Intent(); 
			        intent.setType("image/*"); 
			        intent.setAction(Intent.ACTION_GET_CONTENT); 
			        // The result arrives as request code 1, with the picked image's content URI in
			        // data.
			        startActivityForResult(intent, 1);
					break;
					default:break;
			}
		}
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
            //相册图片选择
            if(requestCode == 1 && resultCode == Activity.RESULT_OK){  
                 // External storage must be mounted because the bitmap is written out under
                 // FileUtils.SDPATH for upload.
                 if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
                     Uri uri = data.getData();  
                     ContentResolver cr = this.getContentResolver();  
                     try {  
                    	 Bitmap bm = MediaStore.Images.Media.getBitmap(cr, uri);
                    	 picChoose.setImageBitmap(bm);
                    	
                    	 // Every pick or capture saves under the same fixed name, so the file on
                    	 // disk is overwritten while list gains another entry with that same path;
                    	 // after two picks list holds that path twice.
                    	 FileUtils.saveBitmap(bm, "abcdefg");  
                    	 list.add(FileUtils.SDPATH+"abcdefg.jpeg");
                     }  
                     catch (FileNotFoundException e) {  
                         Log.e("Exception", e.getMessage(),e);  
                     }  
                     catch(IOException e){  
                    	 e.printStackTrace();
                         Log.e("Lostinai", e.toString());  
                     }  
                    
                 }  
                 else{
                     Log.v("TestFile","SD card is not avaiable/writeable right now.");  
                 }  
            }  
            //拍照成功
            else if(requestCode == 2 && resultCode == Activity.RESULT_OK){  
                 if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
                     try {
                    	 String path = mPhotoPath;
             	     	 // Loads the photo the camera wrote to mPhotoPath.
             	     	 Bitmap bm = Bimp.revitionImageSize(path);
             	    	 picChoose.setImageBitmap(bm);
  
             	    	 FileUtils.saveBitmap(bm, "abcdefg");  
             	    	 list.add(FileUtils.SDPATH+"abcdefg.jpeg");
					} catch (IOException e) {
						e.printStackTrace();
					} 
                 }  
                 else{
                     Log.v("TestFile","SD card is not avaiable/writeable right now.");  
                 }  
            }
            //地址选择
            else if(requestCode == 3 && resultCode == 0){   //address choose
            	province = data.getStringExtra("mCurrentProviceName");
            	city = data.getStringExtra("mCurrentCityName");
            	district = data.getStringExtra("mCurrentDistrictName");
            	pricecity.setText(province+" "+city+" "+district);
            }
	}
	public void back(View v){
		finish();
	}
	/**
	 * The checks run top to bottom and stop at the first failure with a dialog, so the user sees
	 * one problem at a time. The description is the only optional text, and the place check fails
	 * only when all three names are empty.
	 */
	public void addDating(View v){
		theme=themeET.getText().toString();
		time=timeET.getText().toString();
		address=addrET.getText().toString();
		phone=phoneET.getText().toString();
		count=countET.getText().toString();
		discripe=discET.getText().toString();
		
		if("".equals(theme)){
			new AlertDialog.Builder(this)
		    .setMessage("请填写主题") 
		    .setPositiveButton("确定", null)
		    .show();
			return;
		}
		if("".equals(time)){
			new AlertDialog.Builder(this)
		    .setMessage("请选择一个约会时间") 
		    .setPositiveButton("确定", null)
		    .show();
			return;
		}
		if("".equals(address)){
			new AlertDialog.Builder(this)
		    .setMessage("请填写约会地址") 
		    .setPositiveButton("确定", null)
		    .show();
			return;
		}
		if("".equals(phone)){
			new AlertDialog.Builder(this)
		    .setMessage("请填写您的电话") 
		    .setPositiveButton("确定", null)
		    .show();
			return;
		}
		if("".equals(count)){
			new AlertDialog.Builder(this)
		    .setMessage("请填写约会人数") 
		    .setPositiveButton("确定", null)
		    .show();
			return;
		}
		if(list.size()<=0){
			new AlertDialog.Builder(this)
		    .setMessage("请拍摄一张照片") 
		    .setPositiveButton("确定", null)
		    .show();
			return;
		}
		if("".equals(province)&&"".equals(city)&&"".equals(district)){
			new AlertDialog.Builder(this)
		    .setMessage("请选择省市县") 
		    .setPositiveButton("确定", null)
		    .show();
			return;
		}
		if("".equals(payType)){
			new AlertDialog.Builder(this)
		    .setMessage("请选择付款方式") 
		    .setPositiveButton("确定", null)
		    .show();
			return;
		}
		
		// The loading dialog is dismissed by uploadHandler, on success and on failure alike.
		showLoadingDialog("正在加载...");
		// limitSex is always "0" and lng/lat are sent empty. The place names pass through
		// NullFomat.nullSafeString2 because getStringExtra returns null for a missing extra.
		Map<String,String> map = new HashMap<String,String>();
		map.put("userId", JzjActivity.userid);
		map.put("theme", theme);
		map.put("datingTime", time);
		map.put("address", address);
		map.put("limitCount", count);
		map.put("limitSex", "0");
		map.put("content", discripe);
		map.put("payType", payType);
		map.put("lng", "");
		map.put("lat", "");
		map.put("province", NullFomat.nullSafeString2(province));
		map.put("district", NullFomat.nullSafeString2(district));
		map.put("city", NullFomat.nullSafeString2(city));
		map.put("mobilePhone", phone);
		
	    Gson gson=new Gson();
	    // Kept in a field because uploadRunnable reads it on the worker thread; it must be set
	    // before that thread starts.
	    jsonParams=gson.toJson(map);
		
		// Network work runs off the main thread; the outcome comes back only through
		// uploadHandler.
		new Thread(uploadRunnable).start();
	}
	String jsonParams;
	Runnable uploadRunnable=new Runnable() {
		
		public void run() {
			// The whole form travels as one JSON string under the key value, alongside the image
			// paths in list.
			Map<String,String> map = new HashMap<String,String>();
			map.put("value", jsonParams);
			try {
				String result=CommantUtil.uploadSubmit(RequestPath.addDatingPath, map, list);
				Log.i("TTT", "result:"+result);
				Message msg=new Message();
				// arg1 is 1 when the server answers success "true", else 2, as for an exception.
				msg.arg1="true".equals(JSONObject.fromObject(result).optString("success"))?1:2;
				uploadHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg=new Message();
				msg.arg1=2;
				uploadHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Created on the main thread together with the activity, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.arg1==1){
				Toast.makeText(AddDatingActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
				Intent intent=new Intent(AddDatingActivity.this,DatingShowActivity.class);
				startActivity(intent);
				// The FileUtils directory and Bimp.drr are cleared only after success, so a failed
				// upload keeps the saved photo for a retry.
				FileUtils.deleteDir();
				Bimp.drr.clear();
				finish();
				dismissLoadingDialog();
			}else if(msg.arg1==2){
				// Not published: the form stays filled so it can be sent again.
				dismissLoadingDialog();
				Toast.makeText(AddDatingActivity.this, "发表失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
	public void chooseAddr(View v){
		Intent intent = new Intent(AddDatingActivity.this,CityPickActivity.class);
		// The result comes back as request code 3.
		startActivityForResult(intent, 3);
		
	}
	/**
	 * Replaced on every showLoadingDialog call; dismissLoadingDialog acts only on the latest one
	 * and does nothing if it is null or already hidden.
	 */
	public LoadingDialog dialog=null;
	
	
	public void showLoadingDialog(String dialogStr){
		dialog=new LoadingDialog(this, dialogStr);
		dialog.show();
	}
	
	public void dismissLoadingDialog(){
		if(dialog!=null){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}
	}
}
