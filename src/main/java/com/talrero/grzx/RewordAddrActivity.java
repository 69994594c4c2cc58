/*
 * Loads a user's delivery address from the server, shows it in an editable form, and posts the
 * edited address back. Each request runs on its own background thread. The worker stores parsed
 * values in the goods fields and then sends a message to updateHandler, which copies them into the
 * views on the main thread. The region is chosen in CityPickActivity, and onActivityResult stores
 * it in province, city and district. The submit thread later reads those same fields.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.citypick.CityPickActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

public class RewordAddrActivity extends Activity {
    List<String> list=new ArrayList<String>();
	/**
	 * Filled by loadAddrTask from the server response, and overwritten from the inputs when submit
	 * is clicked.
	 */
	String goodsPerSon, goodsTelPhone,goodsZipCode,goodsProvince,goodsCity,goodsDistrict,goodsAddress;
	/**
	 * The region that is sent on submit. The handler sets it from the loaded address, and
	 * onActivityResult sets it from the picker, whichever of the two runs last.
	 */
	String province,city,district;
	/**
	 * Posts only userId. The reply's "data" value is a string that is parsed a second time as an
	 * object holding seven address keys. If the request, the parsing or any getString throws, the
	 * stack trace is printed and no message is sent, so the form stays blank.
	 */
	Runnable loadAddrTask=new Runnable(){
		  
        @Override
        public void run() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", MainActivity.userid);
            try {
                String result = CommantUtil.uploadSubmit(RequestPath.rewordAddrPath, map, list);

                Log.i("TTT", "result:" + result);
                JSONTokener commentsParser= new JSONTokener(result);

                JSONObject json = (JSONObject) commentsParser.nextValue();
                String res=json.getString("data");
                JSONTokener commentsP= new JSONTokener(res);

                JSONObject addrJson= (JSONObject) commentsP.nextValue();
                goodsPerSon=addrJson.getString("goodsPerSon");
                goodsTelPhone=addrJson.getString("goodsTelPhone");
                goodsZipCode=addrJson.getString("goodsZipCode");
                goodsProvince=addrJson.getString("goodsProvince");
                goodsCity=addrJson.getString("goodsCity");
                goodsDistrict=addrJson.getString("goodsDistrict");
                goodsAddress=addrJson.getString("goodsAddress");

                // The values travel through the fields rather than the message. arg1 = 1 tells the
                // handler to fill in the form.
                Message msg = new Message();
                msg.arg1 = 1;
                updateHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }  
    }; 
    
	EditText nameET,telET,maET,addrET;
	TextView cityET;
	Button subBtn;
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.grzx_reword_addr_add);

        // The thread can start before initView because the handler only runs on the main thread
        // after onCreate returns, and by then the views are assigned.
        new Thread(loadAddrTask).start();//初始地址
        
        initView();

		// subBtn is assigned in initView, so the listener has to be set after that call.
		subBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				 goodsPerSon=nameET.getText().toString();
		    	 goodsTelPhone=telET.getText().toString();
		    	 goodsZipCode=maET.getText().toString();
		    	 goodsAddress=addrET.getText().toString();
				// If the region label still shows the text the handler uses for "no region", a
				// dialog opens and no request is sent.
				if("\u7701/\u5e02/\u533a".equals(cityET.getText().toString())){
					new AlertDialog.Builder(RewordAddrActivity.this)
					.setMessage("\u8bf7\u9009\u62e9\u7701/\u5e02/\u533a")
					.setPositiveButton("\u786e\u5b9a", null).show();
					return;
				}
				
				
				// Android does not allow network calls on the main thread, so the upload runs on a
				// new thread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						   // 提交修改后的收货地址
				        Map<String, String> map = new HashMap<String, String>();
				        map.put("userId", MainActivity.userid);
				        // province, city and district are the loaded address's until onActivityResult
				        // sets the picked ones.
				        map.put("goodsProvince", province);
				        map.put("goodsCity", city);
				        map.put("goodsDistrict", district);
				        map.put("goodsZipCode", goodsZipCode);
				        map.put("goodsTelPhone", goodsTelPhone);
				        map.put("goodsPerSon", goodsPerSon);
				        map.put("goodsAddress", goodsAddress);
				        try {
				            String result = CommantUtil.uploadSubmit(RequestPath.gairewordAddrPath, map, list);

				            Log.i("TTT", "result:" + result);
                            JSONTokener commentsParser= new JSONTokener(result);
                            JSONObject jsonObject= (JSONObject) commentsParser.nextValue();
                            jsonObject.getString("data");
                            String success=jsonObject.getString("success");
                            // Only the exact string "true" leads to the toast. Any other value, or
                            // an exception, gives the user no feedback.
                            if("true".equals(success)){
                            	  Message msg = new Message();
                                  msg.arg1 = 2;
                                  updateHandler.sendMessage(msg);
                            }
				          
				        }catch (Exception e) {
				            e.printStackTrace();
				        }
					}
				}).start();
			}
		});
    }  
    public void initView(){
    	    nameET=(EditText) findViewById(R.id.nameET);
    	    telET=(EditText) findViewById(R.id.telET);
    	    maET=(EditText) findViewById(R.id.maET);
    	    addrET=(EditText) findViewById(R.id.addrET);
    	    cityET=(TextView) findViewById(R.id.cityET);
    	    subBtn=(Button) findViewById(R.id.btn_query);
    }
    
    public void openCity(View v) {
    
 		Intent intent = new Intent(RewordAddrActivity.this,
 				CityPickActivity.class);
 		// Request code 1 is the one onActivityResult checks for.
 		startActivityForResult(intent, 1);
 		
 	}
    
    
 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		super.onActivityResult(requestCode, resultCode, data);
 		// resultCode is not checked. A return with a null Intent leaves the region as it was.
 		if (requestCode == 1 && data != null) {
 			 province=data.getStringExtra("mCurrentProviceName");
 			 city=data.getStringExtra("mCurrentCityName");
 			 district=data.getStringExtra("mCurrentDistrictName");
 			// Joins the three parts with spaces, while the handler joins the loaded ones with no
 			// separator.
 			cityET.setText(province+" "+city+" "+district);
 		}
 	}

 /**
  * Created while the activity is constructed on the main thread, so handleMessage runs there and
  * can safely touch views.
  */
 private Handler updateHandler = new Handler() {  
     @Override  
     public void handleMessage(Message msg) {  
         if (msg.arg1 == 1) {  
         	nameET.setText(goodsPerSon);
         	telET.setText(goodsTelPhone);
         	maET.setText(goodsZipCode);
             // The loaded region is the one saved unless another is picked.
             province = goodsProvince;
             city = goodsCity;
             district = goodsDistrict;
             // The placeholder only appears when all three parts are empty. For example, if only
             // the city is non-empty, just the city is shown.
             if("".equals(goodsProvince)&&"".equals(goodsCity)&&"".equals(goodsDistrict)){
             	cityET.setText("\u7701/\u5e02/\u533a");
             }else{
             	cityET.setText(goodsProvince+goodsCity+goodsDistrict);
             }
         	addrET.setText(goodsAddress);
         } else if(msg.arg1 == 2){  
        	 Toast.makeText(RewordAddrActivity.this, "\u4fee\u6539\u6210\u529f", Toast.LENGTH_SHORT).show();
         } 
     }  
 }; 
 /**
  * 退出
  * @param v
  */
 public void back(View v){
 	// Closes the screen without submitting anything.
 	finish();
 }
}
