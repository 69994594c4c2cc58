/*
 * Shows one of seven QR code input forms, chosen by the "kind" extra of the starting Intent. When
 * the form's button is pressed, it collects the typed fields and starts DrawQRCode with them. Each
 * form sends its fields under its own keys, plus "sort", a label string, and "sort1", a one-letter
 * code (T, I, C, W, P, M, E) that differs per form. The wifi form also sends the encryption type
 * held in the jiami field, which a radio-group listener keeps up to date.
 */
package com.talrero.jcctool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obnemex.saoma.R;

public class MakeCodeActivity extends Activity {
	/**
	 * Copied from the Intent extra in onCreate and matched by exact, case-sensitive string, e.g.
	 * "WEB" but "wifi".
	 */
	String kind;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent i=getIntent();
        kind=i.getStringExtra("kind");
        // The constant is the receiver of equals, so a missing extra (null) matches nothing. For
        // "place" or any unmatched value no content view is set and no form is shown.
        if ("TXT".equals(kind))
			jumptoTXT();
		else if ("WEB".equals(kind))
			jumptoWeb();
		else if ("card".equals(kind))
			jumptoCard();
		else if ("wifi".equals(kind))
			jumptoWifi();
		else if ("tel".equals(kind))
			jumptoTel();
		else if ("message".equals(kind))
			jumptoMessage();
		else if ("email".equals(kind))
			jumptoEmail();
		else if ("place".equals(kind))
			;
	}
	
	/**
	 * 名片的二维码
	 */
	public void jumptoCard()
	{
		// Card form; its button has the id serach_btn, unlike the drawqr id used by the other
		// forms.
		setContentView(R.layout.qrcode_businesscard);
		
		Button draw = (Button) findViewById(R.id.serach_btn);
		draw.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Fields are looked up and read at click time, so the Bundle holds whatever the
				// boxes contain when the button is pressed; empty boxes give empty strings, not
				// null.
				EditText name1 = (EditText) findViewById(R.id.name);
				EditText occupation1 = (EditText) findViewById(R.id.occupation);
				EditText phone1 = (EditText) findViewById(R.id.phone);
				EditText email1 = (EditText) findViewById(R.id.email);
				EditText faxes1 = (EditText) findViewById(R.id.faxes);
				EditText companyName1 = (EditText) findViewById(R.id.companyName);
				EditText companyAddress1 = (EditText) findViewById(R.id.companyAddress);
				EditText remark1 = (EditText) findViewById(R.id.remark);
				
				String name = name1.getText().toString();
				String occupation = occupation1.getText().toString();
				String phone = phone1.getText().toString();
				String email = email1.getText().toString();
				String faxes = faxes1.getText().toString();
				String companyName = companyName1.getText().toString();
				String companyAddress = companyAddress1.getText().toString();
				String remark = remark1.getText().toString();
				// sort is a readable label and sort1 a one-letter code; each form uses its own
				// pair.
				String sort = "名片";
				char sort1 = 'C';
				
				Intent intent = new Intent();
				intent.setClass(MakeCodeActivity.this, DrawQRCode.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", name);
				bundle.putString("occupation", occupation);
				bundle.putString("phone",phone);
				bundle.putString("email", email);
				bundle.putString("faxes", faxes);
				bundle.putString("companyName",companyName);
				bundle.putString("companyAddress", companyAddress);
				bundle.putString("remark", remark);
				bundle.putString("sort", sort);
				bundle.putChar("sort1", sort1);
				intent.putExtras(bundle);
				// 绑定intent并启动
				startActivity(intent);
				
			}
		});
	}
	
	/**
	 * 信息的二维码
	 */
	public void jumptoMessage()
	{
		// SMS form: the phone number and message body go under "phonenumber" and "text".
		setContentView(R.layout.qrcode_sms);

		Button draw = (Button) findViewById(R.id.drawqr);
		draw.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				EditText phonenumber1 = (EditText) findViewById(R.id.phonenumber);
				EditText text1 = (EditText) findViewById(R.id.text);		
			
				String phonenumber = phonenumber1.getText().toString();
				String text = text1.getText().toString();				
				String sort = "短信";
				char sort1 = 'M';
				Intent intent = new Intent();
				//把二维码DrawQRCode打开！
				intent.setClass(MakeCodeActivity.this, DrawQRCode.class);
			
				Bundle bundle = new Bundle();
					
				bundle.putString("phonenumber", phonenumber);
				bundle.putString("text", text);
				bundle.putString("sort",sort);
				bundle.putChar("sort1", sort1);
				intent.putExtras(bundle);
				// 绑定intent并启动
				startActivity(intent);
				
			}
		});
	}
	
	/**
	 * Email的二维码
	 */
    public void jumptoEmail()
    {
    	// Email form; "text" is also the key used by the text and SMS forms, so only sort1 ('E'
    	// here, 'T' and 'M' there) tells them apart in the Bundle.
    	setContentView(R.layout.qrcode_email);
    	
    	Button draw = (Button) findViewById(R.id.drawqr);
		draw.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				EditText email1 = (EditText) findViewById(R.id.email);
				EditText theme1 = (EditText) findViewById(R.id.theme);
				EditText text1 = (EditText) findViewById(R.id.text);
				
				String email = email1.getText().toString();
				String theme = theme1.getText().toString();
				String text = text1.getText().toString();				
				String sort = "Email";
				char sort1 = 'E';
				
				Intent intent = new Intent();
				intent.setClass(MakeCodeActivity.this, DrawQRCode.class);
				Bundle bundle = new Bundle();
				bundle.putString("email", email);
				bundle.putString("text", text);
				bundle.putString("theme", theme);
				bundle.putString("sort", sort);
				bundle.putChar("sort1", sort1);
				intent.putExtras(bundle);
				// 绑定intent并启动
				startActivity(intent);
				
			}
		});
    	
    }
	/**
	 * 文本的二维码界面
	 */
    public void jumptoTXT()
    {
    	// Plain text form: one field, sent as "text" with code 'T'.
    	setContentView(R.layout.qrcode_text);
    	Button draw = (Button) findViewById(R.id.drawqr);
		draw.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				EditText text1 = (EditText) findViewById(R.id.text);
				String text = text1.getText().toString();
				String sort = "文本";
				char sort1 = 'T';
				Intent intent = new Intent();
				intent.setClass(MakeCodeActivity.this, DrawQRCode.class);
				Bundle bundle = new Bundle();
				
				bundle.putString("text", text);
				bundle.putString("sort", sort);
				bundle.putChar("sort1", sort1);
				intent.putExtras(bundle);
				// 绑定intent并启动
				startActivity(intent);	
			}
		});
    }
    
	/**
	 * 网址二维码
	 */
    public void jumptoWeb()
    {
    	// URL form: the text is sent as typed under "url", with no scheme added or checked.
    	setContentView(R.layout.qrcode_url);
    	
    	Button draw = (Button) findViewById(R.id.drawqr);
		draw.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				EditText url1 = (EditText) findViewById(R.id.url);
				String url = url1.getText().toString();
				String sort = "网址";
				char sort1 = 'I';
				Intent intent = new Intent();
				intent.setClass(MakeCodeActivity.this, DrawQRCode.class);
				Bundle bundle = new Bundle();
		
				bundle.putString("url", url);
				bundle.putString("sort", sort);
				bundle.putChar("sort1", sort1);
				intent.putExtras(bundle);
				// 绑定intent并启动
				startActivity(intent);
			}
		});
    }
    /**
     * Encryption type for the wifi form, "WEP" until the user picks a radio button. It is an
     * instance field so that the radio listener can write it and the button handler can read it.
     */
    String jiami = "WEP";
    /**
	 * Wifi二维码
	 */
    public void jumptoWifi()
    {
    	setContentView(R.layout.qrcode_wifi);

		Button draw = (Button) findViewById(R.id.drawqr);
		RadioGroup radio=(RadioGroup) findViewById(R.id.radioGroup1); 
		radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {//创建一个监听器                        
			public void onCheckedChanged(RadioGroup group, int checkedId) {//重写onCheckedChanged方法                     
			    // Reads the checked id from the group instead of using checkedId. The stored value
			    // is the button's visible label, so renaming a radio button in the layout changes
			    // what is sent.
			    int radioButtonId = group.getCheckedRadioButtonId(); //得到被选中的RadioBUtton的ID               
			    RadioButton rb = (RadioButton) findViewById(radioButtonId);//根据ID获得RadioButton的实例               
			    jiami=rb.getText().toString();   //得到被选中的RadioButton的文本   
			  }                               
			});
			draw.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				EditText wifiName1 = (EditText) findViewById(R.id.wifiName);
				EditText wifiPass1 = (EditText) findViewById(R.id.wifiPass);		
		
				String wifiName = wifiName1.getText().toString();
				String wifiPass = wifiPass1.getText().toString();				
				String sort = "WIFI";
				char sort1 = 'W';

				Intent intent = new Intent();		
				intent.setClass(MakeCodeActivity.this, DrawQRCode.class);		
				Bundle bundle = new Bundle();	
				bundle.putString("wifiName", wifiName);
				bundle.putString("wifiPass", wifiPass);
				// Sends whatever jiami holds at click time, so the last radio choice made before
				// pressing is the one sent.
				bundle.putString("jiami", jiami);
				bundle.putString("sort", sort);
				bundle.putChar("sort1", sort1);
				intent.putExtras(bundle);
				// 绑定intent并启动			
				startActivity(intent);						
			}
		});
    }
    
    /**
     * 电话二维码
     */
    public void jumptoTel()
    { 	
    	// Phone form: the number is sent as typed under "tel" with code 'P'.
    	setContentView(R.layout.qrcode_tel);
    	
    	Button draw = (Button) findViewById(R.id.drawqr);
		draw.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				EditText tel1 = (EditText) findViewById(R.id.tel);
				String tel = tel1.getText().toString();
				String sort = "电话";
				char sort1 = 'P';
				Intent intent = new Intent();
				intent.setClass(MakeCodeActivity.this, DrawQRCode.class);
				Bundle bundle = new Bundle();
				bundle.putString("tel", tel);
				bundle.putString("sort", sort);
				bundle.putChar("sort1", sort1);	
				intent.putExtras(bundle);
				// 绑定intent并启动	
				startActivity(intent);
				
			}
		});
    }
}
