/*
 * Shows a home screen that joins a pull-to-refresh list of published posts, an AMap view that
 * tracks the user's position, and buttons that open other screens. onCreate starts refreshRunnable
 * on a background thread. It and loadMoreRunnable fetch pages of five records, parse them into
 * PublicPerson rows and post a Message to uiHandler, which changes parentList on the main thread
 * and ends the refresh animation. Location fixes arrive through activate and onLocationChanged,
 * which fill the static position, prince, longitude and latitude fields that the scan buttons pass
 * on. Buttons that need an account check MainActivity.userid and call showDialog(0) when it is
 * empty.
 */
package com.talrero.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.pub.PersonalDetailActivity;
import com.talrero.activity.pub.PublicMianActivity;
import com.talrero.activity.pub.ServiceMainActivity;
import com.talrero.car.CarQueryActivity;
import com.talrero.circle.PrivateLetterRecieveActivity;
import com.talrero.city.CityListActivity;
import com.talrero.express.ExpressActivity;
import com.talrero.fly.FlyMainActivity;
import com.talrero.jcctool.MakeBarCodeMainActivity;
import com.talrero.model.PublicPerson;
import com.talrero.sao.MipcaActivityCapture;
import com.talrero.user.LoginActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.talrero.utils.linearlayout.MyPersonalLinearLayout;
import com.talrero.utils.linearlayout.PersonalAdapter;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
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
import org.apache.http.util.EntityUtils;

/**
 * Implements LocationSource so the map calls activate and deactivate itself, and
 * AMapLocationListener so fixes from the location manager come back here.
 */
public class JccActivity extends Activity implements LocationSource,AMapLocationListener{
	/**
	 * City name with its last character removed. It is set by onLocationChanged or by the city
	 * picker result, and is static so it survives as the "city" extra for the scan screen.
	 */
	public static String position="";
	/**
	 * Province from the latest fix, sent as the "prince" extra by both scan buttons.
	 */
	public static String prince="";
	/**
	 * Set to "1" or "2" just before the scan screen starts, and passed as its "kind" extra.
	 */
	public static String kind=null;
	private SharedPreferences sp=null;
	private TextView titlePosition;
	/**
	 * Sent to the city picker as "currentcity"; only onLocationChanged updates it.
	 */
	public String currentCity="";
	private AMap aMap;
	private MapView mapView;
	/**
	 * Non-null only between activate and deactivate; onLocationChanged ignores fixes while it is
	 * null.
	 */
	private OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate and destroyed in deactivate, so at most one update request is
	 * live.
	 */
	private LocationManagerProxy mAMapLocationManager;
	public  static double longitude;
	public static double latitude;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Last page number asked for by load-more. Pull-down resets it to 1, pull-up adds one before
	 * the thread starts, and a failed load takes it back.
	 */
	int page=1;
	ListView list; 
	PublicAdapter pubAdapter;

	/**
	 * pPerson, title, infoId, bigImage and titleTime are scratch fields that the fetch runnables
	 * overwrite for each record they parse.
	 */
	PublicPerson pPerson;
	Map<String,String> childMaps;
	/**
	 * Backing list of the adapter. It is only changed inside uiHandler, on the main thread.
	 */
	List<PublicPerson> parentList=new ArrayList<PublicPerson>();
	/**
	 * Buffer for one load-more page. It is cleared before each pull-up thread starts and appended
	 * to parentList when message 2 arrives.
	 */
	List<PublicPerson> parentList2=new ArrayList<PublicPerson>();

	String title;
	String infoId;
	String bigImage;


	String titleTime;
	/**
	 * Fetches page 1 again. Logged-in users send userId to mainPubPath; guests send accId "1" to
	 * publicPersonalPath.
	 */
	Runnable refreshRunnable=new Runnable() {	
		@Override
		public void run() {
			sp=getSharedPreferences("isLogin", MODE_PRIVATE);
			String userid=sp.getString("userid", "");
			Map<String, String> map = new HashMap<String, String>();

			if(!"".equals(userid)){
				map.put("userId", userid);
			}else{
				map.put("accId", "1");
			}

			map.put("page", "1");
			map.put("pageSize", "5");
			// 在子线程中收集，主线程中再放入列表
			List<PublicPerson> rows=new ArrayList<PublicPerson>();

			try {
				String result="";
				if(!"".equals(userid)){
					result= CommantUtil.uploadSubmit(RequestPath.mainPubPath,map, new ArrayList<>());	
				}else{
					result=CommantUtil.uploadSubmit(RequestPath.publicPersonalPath, map, new ArrayList<>());
				}
				Log.i("TTT", "result:"+result);
				// The reply must be a JSON object with a "data" array. Any parse error, missing
				// key or bad cast lands in the catch below and sends message 4, so one bad record
				// fails the whole page.
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray res=jsonObject.getJSONArray("data");

				for(int i=0;i<res.length();i++){
					pPerson=new PublicPerson();
					JSONTokener commentsP = new JSONTokener(res.get(i).toString());
					JSONObject json=(JSONObject) commentsP.nextValue();
					titleTime=json.getString("addTime");
					JSONArray headList=json.getJSONArray("headList");
					// The first headList entry supplies the record's headline, image and id, and
					// the rest become child rows. An empty headList makes get(0) throw, which
					// fails the page.
					JSONTokener cp=new JSONTokener(headList.get(0).toString());
					JSONObject json01=(JSONObject) cp.nextValue();
					infoId=json01.getString("infoId");
					bigImage=json01.getString("bigImage");
					title=json01.getString("title");
					for(int j=1;j<headList.length();j++){
						JSONTokener cps=new JSONTokener(headList.get(j).toString());
						JSONObject json02=(JSONObject)cps.nextValue();
						String infoId=json02.getString("infoId");
						String headImag=json02.getString("headImage");
						String title=json02.getString("title");
						String time=json02.getString("addTime");
						// A child's addTime must be an epoch-millisecond string. Long.parseLong
						// throws on anything else, and the month/day text uses the device time
						// zone.
						SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");  
						String date =  sdf.format(new Date(Long.parseLong(time))); 
						childMaps=new HashMap<String, String>();
						childMaps.put("headimag", headImag);
						childMaps.put("title",title);
						childMaps.put("time", date);
						childMaps.put("infoId", infoId);
						pPerson.getChildList().add(childMaps);
					}
					// Drops the last two characters of the record's addTime; a 10-character value
					// keeps its first 8, and a value shorter than 2 characters throws.
					pPerson.setTime(titleTime.substring(0, titleTime.length()-2));
					pPerson.setTitle(title);
					pPerson.setBigImage(bigImage);
					pPerson.setInfoId(infoId);
					rows.add(pPerson);
				}
				// Rows are handed over in msg.obj instead of being added here, so the adapter's
				// list is never touched off the main thread. arg1 codes are 1 replace, 2 append, 3
				// no more, 4 failure.
				Message msg=new Message();
				msg.arg1=1;
				msg.obj=rows;
				uiHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg=new Message();
				msg.arg1=4;
				uiHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Loads the page held in page and buffers its rows in parentList2. An empty "data" array means
	 * the list is exhausted and sends message 3.
	 */
	Runnable loadMoreRunnable=new Runnable() {

		@Override
		public void run() {
			sp=getSharedPreferences("isLogin", MODE_PRIVATE);
			String userid=sp.getString("userid", "");
			Map<String, String> map = new HashMap<String, String>();
			if(!"".equals(userid)){
				map.put("userId", userid);
			}else{
				map.put("accId", "1");
			}
			// Reads page as set by onPullUpToRefresh before this thread started.
			map.put("page", page+"");
			map.put("pageSize", "5");

			try {
				String result="";
				if(!"".equals(userid)){
					result= CommantUtil.uploadSubmit(RequestPath.mainPubPath,map, new ArrayList<>());	
				}else{
					result=CommantUtil.uploadSubmit(RequestPath.publicPersonalPath, map, new ArrayList<>());
				}
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray res=jsonObject.getJSONArray("data");

				// Only a non-empty page is appended. For an empty one only the toast appears and
				// page keeps its incremented value.
				if(res.length()>0){
					for(int i=0;i<res.length();i++){
						pPerson=new PublicPerson();
						JSONTokener commentsP = new JSONTokener(res.get(i).toString());
						JSONObject json=(JSONObject) commentsP.nextValue();
						titleTime=json.getString("addTime");
						JSONArray headList=json.getJSONArray("headList");
						JSONTokener cp=new JSONTokener(headList.get(0).toString());
						JSONObject json01=(JSONObject) cp.nextValue();
						infoId=json01.getString("infoId");
						bigImage=json01.getString("bigImage");
						title=json01.getString("title");
						for(int j=1;j<headList.length();j++){
							JSONTokener cps=new JSONTokener(headList.get(j).toString());
							JSONObject json02=(JSONObject)cps.nextValue();
							String infoId=json02.getString("infoId");
							String headImag=json02.getString("headImage");
							String title=json02.getString("title");
							String time=json02.getString("addTime");
							SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");  
							String date =  sdf.format(new Date(Long.parseLong(time))); 
							childMaps=new HashMap<String, String>();
							childMaps.put("headimag", headImag);
							childMaps.put("title",title);
							childMaps.put("time", date);
							childMaps.put("infoId", infoId);
							pPerson.getChildList().add(childMaps);
						}
						pPerson.setTime(titleTime.substring(0, titleTime.length()-2));
						pPerson.setTitle(title);
						pPerson.setBigImage(bigImage);
						pPerson.setInfoId(infoId);
						parentList2.add(pPerson);
					}
					Message msg=new Message();
					msg.arg1=2;
					uiHandler.sendMessage(msg);
				}else{
					Message msg=new Message();
					msg.arg1=3;
					uiHandler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
				page=page-1;// 这一页没有取到，下次仍取这一页
				Message msg=new Message();
				msg.arg1=4;
				uiHandler.sendMessage(msg);
			}

		}
	};

	/**
	 * 上拉刷新下拉刷新的处理
	 */
	private Handler uiHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Message 1 replaces the whole list with the fresh first page, dropping all pages
			// loaded before.
			if(msg.arg1==1){
				parentList.clear();
				parentList.addAll((List<PublicPerson>) msg.obj);
				pubAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}else if(msg.arg1==2){
				// Appends the buffer. parentList2 keeps those rows until the next pull-up clears
				// it.
				parentList.addAll(parentList2);
				pubAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}
			else if(msg.arg1==3){
				// Every branch calls onRefreshComplete; without it the header or footer spinner
				// would keep showing.
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(JccActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			}
			else if(msg.arg1==4){
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(JccActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}

	};
	/**
	 * Static header image. onResume shows it only when MainActivity.type equals "5_0".
	 */
	public static ImageView tuiDian;
	private View getheadView(){
		// Inflated with a null parent because the ListView adopts it as a header view.
		View view=LayoutInflater.from(this).inflate(R.layout.activity_jcc_head,null);
		tuiDian=(ImageView) view.findViewById(R.id.tuiDian);
		return view;
	}

	@SuppressLint("InflateParams") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; Android throws if content has
		// already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jcc);
		Data.activitys.add(this);

		mPullRefreshListView=(PullToRefreshListView) findViewById(R.id.commentlist);
		// The adapter keeps a reference to parentList itself, so later changes show once
		// notifyDataSetChanged is called.
		pubAdapter=new PublicAdapter(this, parentList);
		list=mPullRefreshListView.getRefreshableView();
		// The header is added before setAdapter, which older Android versions need. The ListView
		// then wraps the adapter, so row 0 is the header.
		list.addHeaderView(getheadView());
		list.setAdapter(pubAdapter);
		// The first load starts before the map is set up; its result reaches the list later
		// through uiHandler.
		new Thread(refreshRunnable).start();
		titlePosition=(TextView) findViewById(R.id.titlePosition);
		((MapView) findViewById(R.id.map)).onCreate(savedInstanceState);// 地图先于getMap()创建
		// initMap reads the same MapView, so it must follow the onCreate call above.
		initMap();

		// 设置上拉加载和下拉刷新模式
		mPullRefreshListView.setMode(Mode.BOTH);
		// Pull-down starts refreshRunnable and pull-up starts loadMoreRunnable; each starts a new
		// thread per gesture.
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			// 如果上拉加载或者下拉刷新时，重新设置提示语
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// getLoadingLayoutProxy(false, true) addresses only the bottom loading layout, so
				// both handlers relabel the footer and never the header.
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("下拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
				page=1;
				new Thread(refreshRunnable).start();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
				// Clearing before the thread starts leaves the buffer holding only the page about
				// to be fetched.
				parentList2.clear();
				page=page+1;
				new Thread(loadMoreRunnable).start();
			}
		});
	}

	public void openPublic(View view) {

		Intent intent = new Intent(this,PublicMianActivity.class);
		startActivity(intent);
	}

	/**
	 * 一元众酒
	 * @param view
	 */
	public void openHongBao(View view) {
		// Guests are sent to a registration page. Logged-in users get a login address built from
		// MainActivity.username and MainActivity.password, tagged with kind "1yuan".
		if("".equals(MainActivity.userid)){
			Intent intent=new Intent(JccActivity.this,WebViewActivity.class);
			intent.putExtra("title", "一元众酒");
			intent.putExtra("url", "http://y.scanapp.example/plugin/registerm/index.htm");
			startActivity(intent);
		}else{
			Intent intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("title", "一元众酒");
			if("".equals(MainActivity.userid)){
				intent.putExtra("url","http://y.scanapp.example/");
			}else{
				intent.putExtra("url","http://y.scanapp.example/index.php/mobile/user/appLogin/"+MainActivity.username+"/"+MainActivity.password);
			}
			intent.putExtra("kind","1yuan");
			startActivity(intent);
		}
	}

	/**
	 * 积分兑换
	 * @param view
	 */
	public void openJifen(View view){
		if("".equals(MainActivity.userid)){
			// Id 0 is the only dialog id; onCreateDialog builds the login prompt for it.
			showDialog(0);
		}else{
			Intent intent = new Intent(JccActivity.this,WebViewActivity.class);
			intent.putExtra("title", "积分兑换");
			intent.putExtra("url","http://www.scanapp.example/mobile/user.php?act=act_login_app");
			intent.putExtra("kind","shopJiFen");
			startActivity(intent);
		}
	}


	/**
	 * 私信
	 * @param view
	 */
	public void openFire(View view) {
		if("".equals(MainActivity.userid)){
			showDialog(0);
		}else{
			Intent intent=new Intent(this,PrivateLetterRecieveActivity.class);
			intent.putExtra("isMain", "main");
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with mapView.onPause in onPause; the map view needs both lifecycle calls.
		mapView.onResume();
		if("5_0".equals(MainActivity.type)){
			tuiDian.setVisibility(View.VISIBLE);
		}else{
			tuiDian.setVisibility(View.GONE);
		}
		MobclickAgent.onResume(this);
	}

	/**
	 *重新选择城市 
	 */
	public void chooseCity(View view) {
		Intent intent = new Intent(this,CityListActivity.class);
		intent.putExtra("currentcity", currentCity);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 comes from chooseCity, and only result code 1 is read. Other results,
		// such as a cancel where data may be null, are ignored.
		if(requestCode==0&&resultCode==1){
			String city=data.getStringExtra("city");
			// Only position and the title change; prince and currentCity keep the values from the
			// last fix.
			position=city;
			titlePosition.setText(city+"市");
		}
	}

	/**
	 * 扫码查价格
	 * @param view
	 */
	public void caturePrice(View view) {
		kind="1";
		Intent intent = new Intent(this,MipcaActivityCapture.class);
		intent.putExtra("kind", kind);
		intent.putExtra("prince", prince);
		intent.putExtra("city", position);
		// The userid extra is added only for logged-in users, so the scan screen can tell guests
		// from users.
		if(!"".equals(MainActivity.userid)){
			intent.putExtra("userid", MainActivity.userid);
		}
		startActivity(intent);
	}

	/**
	 * 扫码查真伪
	 * @param view
	 */
	public void captureTrueOrFalse(View view) {
		kind="2";
		Intent intent = new Intent(this,MipcaActivityCapture.class);
		intent.putExtra("kind", kind);
		intent.putExtra("prince", prince);
		intent.putExtra("city", position);
		if(!"".equals(MainActivity.userid)){
			intent.putExtra("userid", MainActivity.userid);
		}
		startActivity(intent);
	}

	/**
	 * 一元众酒
	 * @param view
	 */
	public void openJCCShop(View view) {
		Intent intent = new Intent(JccActivity.this,WebViewActivity.class);
		intent.putExtra("title", "一元众酒");
		if("".equals(MainActivity.userid)){
			intent.putExtra("url","http://y.scanapp.example/");
		}else{
			intent.putExtra("url","http://y.scanapp.example/index.php/mobile/user/appLogin/"+MainActivity.username+"/"+MainActivity.password);
		}
		intent.putExtra("kind","1yuan");
		startActivity(intent);
	}

	/**
	 * 车务查询
	 * @param view
	 */
	public void openCarQuery(View view) {
		Intent intent=new Intent(this,CarQueryActivity.class);
		startActivity(intent);
	}

	/**
	 * 快的打车
	 * @param view
	 */
	public void openKuai(View view) {
		Intent intent = new Intent(this,WebViewActivity.class);
		intent.putExtra("title", "快的打车");
		intent.putExtra("url","http://api.kuaidadi.com:9898/taxi/h5/index.htm?source=h5weixin&key=YOUR_KUAIDADI_KEY");
		startActivity(intent);
	}

	/**
	 * 签到
	 * @param view
	 */
	public void openToday(View view) {
		if("".equals(MainActivity.userid)){
			showDialog(0);
		}else{
			Intent intent=new Intent(this,QianDaoActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Positive button of the login prompt; it opens LoginActivity without waiting for a result.
	 */
	DialogInterface.OnClickListener showlogin=new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent=new Intent(JccActivity.this,LoginActivity.class);
			startActivity(intent);
		}
	};
	/**
	 * Returns the same login prompt for any id. Because showDialog manages dialogs per id, the
	 * Activity builds it once and reuses it. Being non-cancelable, only its two buttons close it.
	 */
	protected Dialog onCreateDialog(int id, Bundle savedInstanceState) {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		View view =getLayoutInflater().inflate(R.layout.dialog_cjj, null);
		TextView title=(TextView) view.findViewById(R.id.title);
		TextView message=(TextView) view.findViewById(R.id.message);
		title.setText("扫码生活");
		message.setText("此功能需要先登录");
		builder.setView(view)
		.setPositiveButton("确定", showlogin)
		.setNegativeButton("取消", null)
		.setCancelable(false);
		AlertDialog dialog=builder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * 快递查询
	 * @param view
	 */
	public void openExpress(View view) {
		Intent intent = new Intent(JccActivity.this,ExpressActivity.class);
		startActivity(intent);
	}

	/**
	 * 航班页面
	 */
	public void openFly(View view) {
		Intent intent=new Intent(JccActivity.this,FlyMainActivity.class);
		startActivity(intent);
	}


	/**
	 *二维码 
	 */
	public void openQRCode(View view) {
		Intent intent=new Intent(this,MakeBarCodeMainActivity.class);
		startActivity(intent);
	}

	/**
	 * 抽奖
	 * @param view
	 */
	public void openExpose(View view) {
		if("".equals(MainActivity.userid)){
			showDialog(0);
		}else{
			Intent intent=new Intent(this,WebViewActivity.class);
			intent.putExtra("title", "抽奖");
			intent.putExtra("url", "http://m.scanapp.example/lottery?userId="+MainActivity.userid);
			intent.putExtra("kind", "reword");
			startActivity(intent);
		}
	}

	/**
	 * 跳转至添加服务页面
	 * @param view
	 */
	public void tianJia(View view) {
		if("".equals(MainActivity.userid)){
			showDialog(0);
		}else{
			Intent intent=new Intent(this,ServiceMainActivity.class);
			startActivity(intent);
		}
	}


	/**
	 * 开始初始化地图
	 */
	public void initMap() {
		mapView=(MapView) findViewById(R.id.map);
		aMap=mapView.getMap();
		// Registering this activity as the location source makes the map call activate when
		// location display is enabled.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 显示默认的定位按钮
		aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
		aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);// 设置（跟随）定位模式
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// The city check skips failed fixes, so longitude, latitude and the title keep their
		// previous values.
		if (mListener != null && aMapLocation != null) {
			if(aMapLocation.getCity()==null||"".equals(aMapLocation.getCity())){
				return;// 定位失败时没有城市
			}
			longitude = aMapLocation.getLongitude();
			latitude = aMapLocation.getLatitude();
			position=aMapLocation.getCity();
			// Removes the last character of the city name, for example "ABC" becomes "AB", and the
			// title then appends "市". An empty name never gets here because of the check above.
			position=position.substring(0, position.length()-1);
			titlePosition.setText(position+"市");
			prince=aMapLocation.getProvince();
			currentCity=position;
			// Only logged-in users report their position. A thread posts lng, lat and userId as a
			// UTF-8 form to lngLatPath, and a reply with any status other than 200 is not parsed.
			if(!"".equals(MainActivity.userid)){
				new Thread(new Runnable() {

					@Override
					public void run() {
						HttpClient hc=new DefaultHttpClient();
						HttpPost request=new HttpPost(RequestPath.lngLatPath);
						List<NameValuePair> parameters=new ArrayList<NameValuePair>();
						BasicNameValuePair pair=new BasicNameValuePair("lng", longitude+"");
						BasicNameValuePair pair1=new BasicNameValuePair("lat", latitude+"");
						BasicNameValuePair pair2=new BasicNameValuePair("userId", MainActivity.userid);
						parameters.add(pair);
						parameters.add(pair1);
						parameters.add(pair2);
						try {
							HttpEntity entity=new UrlEncodedFormEntity(parameters,"UTF-8");		
							request.setEntity(entity);
							HttpResponse response=hc.execute(request);
							if(response.getStatusLine().getStatusCode()==200){
								String res=EntityUtils.toString(response.getEntity(),"UTF-8");
								JSONTokener commentsParser = new JSONTokener(res);
								JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
								jsonObject.getString("data");
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			// Asks for "lbs" updates every 60*1000 ms, i.e. 60 seconds, or after 10 metres of
			// movement. The null check keeps a second activate from registering twice.
			mAMapLocationManager = LocationManagerProxy.getInstance(this);			
			mAMapLocationManager.requestLocationData(
					"lbs", 60*1000, 10, this);
		}
	}

	/**
	 * Platform Location callback required by the listener interface; fixes come through the
	 * AMapLocation overload instead.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Called by the map and by onPause. Clearing the manager lets the next activate create and
	 * register a fresh one.
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	/**
	 * Renders each PublicPerson as a headline with a big image plus a row of child items. getItem
	 * returns null and getItemId returns 0, so clicks read mList by position directly.
	 */
	class PublicAdapter extends BaseAdapter{

		private Context mContext;
		private List<PublicPerson> mList;
		public PublicAdapter(Context context,List<PublicPerson> list) {
			mContext=context;
			mList=list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// Recycled rows reuse the ViewHolder in their tag, so findViewById runs only when a
			// row view is first inflated.
			if(convertView==null){

				holder=new ViewHolder();
				convertView=LayoutInflater.from(mContext).inflate(R.layout.activity_public_personal_item, parent, false);
				holder.desc=(TextView) convertView.findViewById(R.id.title);
				holder.time=(TextView) convertView.findViewById(R.id.time);
				holder.image=(ImageView) convertView.findViewById(R.id.BigIamge);
				holder.linear=(MyPersonalLinearLayout) convertView.findViewById(R.id.listView1);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}

			PublicPerson person=mList.get(position);
			holder.desc.setText(person.getTitle());
			holder.time.setText(person.getTime());
			ImageLoader.getInstance().displayImage(person.getBigImage(), holder.image);
			// A new PersonalAdapter over this record's child list is attached on every bind,
			// followed by removeView and bindView on the layout, in that order.
			PersonalAdapter adapter=new PersonalAdapter(mContext,person.getChildList());
			holder.linear.setAdapter(adapter);
			holder.linear.removeView();
			holder.linear.bindView();
			// Listeners are replaced on every bind and re-read mList at click time using the row
			// position captured here.
			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PublicPerson person=mList.get(position);
					String infoId = person.getInfoId();
					String bigImageUrl = person.getBigImage();
					Intent intent=new Intent(mContext,PersonalDetailActivity.class);
					intent.putExtra("accId", "1");
					intent.putExtra("infoId", infoId);
					intent.putExtra("shareImage", bigImageUrl);
					startActivity(intent);
				}
			});
			holder.linear.setOnItemClickListener(new MyPersonalLinearLayout.OnItemClickListener() {

				@Override
				public void onItemClicked(View v, Object o, int index) {
					PublicPerson person=mList.get(position);
					List<Map<String, String>> childList = person.getChildList();
					// index follows the order of childList, which holds headList entries 1 onward.
					Map<String, String> map = childList.get(index);
					String infoId = map.get("infoId");
					String headimag = map.get("headimag");
					Intent intent=new Intent(mContext,PersonalDetailActivity.class);
					intent.putExtra("accId", "1");
					intent.putExtra("infoId", infoId);
					intent.putExtra("shareImage", headimag);
					startActivity(intent);
				}
			});
			return convertView;
		}

		public class ViewHolder{
			TextView desc;
			TextView time;
			ImageView image;
			MyPersonalLinearLayout linear;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates whenever the screen leaves the foreground, in addition to pausing
		// the map view.
		deactivate();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the map view's state so the onCreate(savedInstanceState) call can restore it.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the map view, matching the onCreate, onResume and onPause calls made on it.
		mapView.onDestroy();
	}
}
