/*
 * Shows the signed-in user's profile card and a QR code for adding them as a friend. onCreate
 * takes the address and sex from the launching intent, and the name and head image from static
 * GrzxActivity fields. It encodes MainActivity.userid with jiaMi before building the QR text.
 * jiaMi pads ids shorter than six characters with random leading digits, then hands the result to
 * randomInt2String, which maps each digit to a letter through int2String.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.talrero.activity.GrzxActivity;
import com.talrero.activity.MainActivity;
import com.talrero.custom.RoundImageView;
import com.talrero.sao.zxing.decoding.EncodingHandler;
import com.talrero.utils.IntegerUtil;
import com.talrero.utils.NullFomat;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人中心 我的二维码
 */
public class MyCodeActivity extends Activity{
	String alias;
	String address;
	RoundImageView headImage;   
	ImageView sexImage;
	ImageView CodeImage;  //二维码
	TextView distance;   //所在位置
	TextView userName;   //用户名
	String sex;  //性别
	boolean[][] bEncoding;
	String text = "";
	String headImg;
	String userId;  //当前用户唯一标识
	String userIdAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.grzx_mycode);
		
		Intent intent = getIntent();
		alias = intent.getStringExtra("alias");
		address = intent.getStringExtra("address");
		sex = intent.getStringExtra("sex");
		
		headImage = (RoundImageView) findViewById(R.id.headImage);
		headImage.setType(1);
		sexImage = (ImageView) findViewById(R.id.sex);
		CodeImage = (ImageView) findViewById(R.id.CodeImage);
		userName = (TextView) findViewById(R.id.userName);
		distance = (TextView) findViewById(R.id.distance);
		
		//如果别名为空，取用户名
		if (!"".equals(GrzxActivity.alias)) {
			userName.setText(GrzxActivity.alias);
		} else {
			userName.setText(GrzxActivity.username);
		}
		
		distance.setText(NullFomat.nullSafeString2(address));
		ImageLoader.getInstance().displayImage(GrzxActivity.headimg, headImage);
		//性别
		if ("1".equals(sex)) {
			sexImage.setImageResource(R.drawable.around_sex_faman);
		}
		
		userId = jiaMi(MainActivity.userid);
		// Matches the number of random digits jiaMi put in front, e.g. a 4-character id gives 2;
		// ids of six or more characters give 0 or less.
		int count = 6 - MainActivity.userid.length();  //userId不足6位时补齐的位数
		text = "http://m.scanapp.example/jzj/scanAddFriend?targetUserId="+userId+"&targetUserIdAddCount="+count;
		try {
			// A WriterException is only logged, leaving CodeImage without a code.
			Bitmap qrCodeBitmap = EncodingHandler.createQRCode(text, 350);
			CodeImage.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

	}
	//返回 按钮
	public void back(View view){
		finish();
	}
	
	//MainActivity.userid加密：不足6位时在前面补随机数字，再把每位数字转换成字母
	public static String jiaMi(String str) {
		// Only ids shorter than six characters are padded, from IntegerUtil.getRandomInteger(true,
		// n). weiShu then runs from 1 to 6, with 6 meaning an empty id, which the default branch
		// replaces by six random digits.
		if (str.length()<6) {
			int weiShu =  6 - str.length() ;
			 switch (weiShu) {
			case 0:

				break;
			case 1:
					str = IntegerUtil.getRandomInteger(true, 1)+str;
				break;
			case 2:
					str = IntegerUtil.getRandomInteger(true, 2)+str;
				
				break;
			case 3:
					str = IntegerUtil.getRandomInteger(true, 3)+str;
				
				break;
			case 4:
					str = IntegerUtil.getRandomInteger(true, 4)+str;
				
				break;
			case 5:
				str = IntegerUtil.getRandomInteger(true, 5)+str;
				break;
  
			default:
				str = IntegerUtil.getRandomInteger(true, 6);
				break;
			}
		}
		// For example id "42" padded to, say, "731942" becomes "hdbjec".
		String jiaMiResult = randomInt2String(str);
		return jiaMiResult;
	}

	//把数字串逐位转换成字母
	 public static String randomInt2String(String str){
		 String strResult = "";
		 // Walks the string one character at a time; each must be a digit, since Integer.valueOf
		 // throws on anything else.
		 for (int i=1; i <= str.length(); i++) {
			 String ss = int2String(Integer.valueOf(str.substring(i-1, i)));
			 strResult = strResult + ss ;
		}
		 return strResult;
	 }

	//数字0-9对应字母a-j
	public static String int2String(int i){
		String ss = "";
		switch (i) {
		case 0:
			ss = "a";
			break;
		case 1:
		    ss = "b";
			break;
		case 2:
		    ss = "c";
			break;
		case 3:
			ss = "d";
			break;
		case 4:
			ss = "e";
			break;
		case 5:
			ss = "f";
			break;
		case 6:
			ss = "g";
			break;
		case 7:
			ss = "h";
			break;
		case 8:
			ss = "i";
			break;
		case 9:
			ss = "j";
			break;
		default:
			ss = "";
			break;
	    }
		 return ss ;
    }

}
