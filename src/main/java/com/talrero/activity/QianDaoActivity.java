package com.talrero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.circle.AShakeActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

/**
 * Sign-in page. It loads the week's sign-in state and total points on each resume and posts a
 * sign-in when the button is pressed. Network work runs on plain threads, and results reach the
 * views only through handler signInHandler.
 */
public class QianDaoActivity extends Activity {
	List<String> week = new ArrayList<String>();
	private static final int FIRST_DAY = Calendar.MONDAY;
	List<String> list = new ArrayList<String>();
	
	ImageView headImage;
	TextView username;
	ImageView sex;
	TextView jifenTV;
	ImageView image01;
	ImageView image02;
	ImageView image03;
	ImageView image04;
	ImageView image05;
	ImageView image06;
	ImageView image07;
	ImageView qianshow;
	String isQian;
	
	/**
	 * Order matches week and imagePath: position 0 is Monday and 6 is Sunday.
	 */
	List<ImageView> images = new ArrayList<ImageView>();
	
	int[] imagePath = { R.drawable.red_01, R.drawable.red_02,
			R.drawable.red_03, R.drawable.red_04, R.drawable.red_05,
			R.drawable.red_06, R.drawable.red_07 };
	JSONObject weekSign;
	String message;
	String totalPoint;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jcc_qian_main);
		initview();
		initWeek();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the state is fetched again after returning from another screen.
		new Thread(loadWeek).start();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// 统计时长
	}

	public void initview() {
		headImage = (ImageView) findViewById(R.id.profile_image);
		sex = (ImageView) findViewById(R.id.imageView2);
		username = (TextView) findViewById(R.id.username);
		jifenTV = (TextView) findViewById(R.id.textView2);
		
		image01 = (ImageView) findViewById(R.id.image01);
		image02 = (ImageView) findViewById(R.id.image02);
		image03 = (ImageView) findViewById(R.id.image03);
		image04 = (ImageView) findViewById(R.id.image04);
		image05 = (ImageView) findViewById(R.id.image05);
		image06 = (ImageView) findViewById(R.id.image06);
		image07 = (ImageView) findViewById(R.id.image07);
		qianshow = (ImageView) findViewById(R.id.imageView3);
		
		images.add(image01);
		images.add(image02);
		images.add(image03);
		images.add(image04);
		images.add(image05);
		images.add(image06);
		images.add(image07);
		
		if (!"".equals(NullFomat.nullSafeString2(MainActivity.alias))) {
			username.setText(MainActivity.alias);
		} else {
			username.setText(MainActivity.username);
		}
		// "0" shows the male icon. Any other value, including empty, shows the other one.
		if ("0".equals(NullFomat.nullSafeString2(MainActivity.sex))) {
			sex.setImageResource(R.drawable.around_sex_man);
		} else {
			sex.setImageResource(R.drawable.around_sex_faman);
		}
		ImageLoader.getInstance().displayImage(MainActivity.headimg, headImage);
	}

	/**
	 * Fills week with seven yyyy-MM-dd dates, Monday first; these are the keys looked up in
	 * weekSign. On a Sunday, setToFirstDay walks back six days, so that Sunday becomes the last
	 * entry.
	 */
	public void initWeek() {

		Calendar calendar = Calendar.getInstance();
		// 将每周第一天设为星期一，默认是星期天
		setToFirstDay(calendar);
		for (int i = 0; i < 7; i++) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			week.add(dateFormat.format(calendar.getTime()));
			// 日期加一
			calendar.add(Calendar.DATE, 1);
		}

	}

	public void setToFirstDay(Calendar calendar) {
		while (calendar.get(Calendar.DAY_OF_WEEK) != FIRST_DAY)
			calendar.add(Calendar.DATE, -1);
	}
	
	/**
	 * 返回按钮
	 * @param view
	 */
	public void back(View view) {
		finish();
	}
	
	/**
	 * 立即签到按钮
	 * @param view
	 */
	public void QianSub(View view) {
		new Thread(submitSignIn).start();
	}
	
	/**
	 * 摇一摇按钮
	 */
	public void openShake(View view) {
		Intent intent = new Intent(this, AShakeActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 打开签到列表页面按钮
	 */
	public void openJiFen(View view) {
		Intent intent = new Intent(this, QianDaoJiFenActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 打开积分兑换页面
	 * @param view
	 */
	public void openJiFenShop(View view){
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("title", "积分兑换");
		intent.putExtra("url","http://www.winestore.example/mobile/user.php?act=act_login_app");
		intent.putExtra("kind", "shopJiFen");
		startActivity(intent);
	}
	
	Runnable loadWeek = new Runnable() {

		@Override
		public void run() {

			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			try {
				// list stays empty and is passed as-is.
				String result = CommantUtil.uploadSubmit(RequestPath.qianShowPath, map, list);
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				// "data" holds a JSON object as a string and is parsed a second time. When it is
				// empty, nothing is posted and the page keeps its current state. Any failure is
				// only printed.
				String res = jsonObject.getString("data");
				if (!"".equals(NullFomat.nullSafeString2(res))) {
					JSONTokener commentsP = new JSONTokener(res);
					JSONObject json = (JSONObject) commentsP.nextValue();
					totalPoint = json.getString("totalPoint");
					weekSign = json.getJSONObject("weekSign");
					Message msg = new Message();
					msg.arg1 = 1;
					signInHandler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Handler signInHandler = new Handler() {

		Calendar c = Calendar.getInstance();
		// Read once when the activity is built, so a page left open past midnight keeps the
		// earlier day. DAY_OF_WEEK runs from Sunday=1 to Saturday=7.
		String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		int index = Integer.parseInt(mWay);

		public void handleMessage(android.os.Message msg) {

			// arg1 values: 1 means the week loaded, 2 means the sign-in was accepted, 3 means it
			// was rejected with a message.
			if (msg.arg1 == 1) {
				jifenTV.setText(NullFomat.nullSafeString(totalPoint)+"积分");
				for (int i = 0; i < week.size(); i++) {
					isQian = weekSign
							.getString(week.get(i));
					if ("true".equals(isQian)) {
						images.get(i).setImageResource(imagePath[i]);
						// qianshow changes on each pass, and the check for today below sets its
						// final state.
						qianshow.setImageResource(R.drawable.qian_qiandao);
					}else {
						qianshow.setImageResource(R.drawable.qian_weiqiandao);
					}
				}

				// 星期日在列表末尾，其余日子从星期一开始
				if ("1".equals(mWay)) {
					// Sunday: 1 + 5 = 6, the last slot.
					String isQian = weekSign
							.getString(week.get(index + 5));
					if ("true".equals(isQian)) {
						qianshow.setImageResource(R.drawable.qian_qiandao);
					}else {
						qianshow.setImageResource(R.drawable.qian_weiqiandao);
					}
				} else {
					// Monday: 2 - 2 = 0. Saturday: 7 - 2 = 5.
					String isQian = weekSign
							.getString(week.get(index - 2));
					if ("true".equals(isQian)) {
						qianshow.setImageResource(R.drawable.qian_qiandao);
					}else {
						qianshow.setImageResource(R.drawable.qian_weiqiandao);
					}

				}
				
			} else if (msg.arg1 == 2) {
				Toast.makeText(QianDaoActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
				qianshow.setImageResource(R.drawable.qian_qiandao);
				// Shows the loaded total plus 10 without fetching again. totalPoint must parse as
				// an int here.
				jifenTV.setText(Integer.parseInt(NullFomat.nullSafeString(totalPoint))+10+"积分");
				
				if ("1".equals(mWay)) {
					images.get(index + 5).setImageResource(
							imagePath[index + 5]);
				} else {
					images.get(index - 2).setImageResource(
							imagePath[index - 2]);
				}
			}else if (msg.arg1 == 3) {
				Toast.makeText(QianDaoActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	Runnable submitSignIn = new Runnable() {

		@Override
		public void run() {

			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.qianSubPath, map, list);
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				String success = jsonObject.getString("success");
				// Stored before posting so the arg1 3 branch can show the server's text.
				message = jsonObject.getString("message");
				if ("true".equals(NullFomat.nullSafeString2(success))) {
					Message msg = new Message();
					msg.arg1 = 2;
					signInHandler.sendMessage(msg);
				}else {
					Message msg = new Message();
					msg.arg1 = 3;
					signInHandler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
