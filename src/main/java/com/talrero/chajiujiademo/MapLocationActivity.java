/*
 * Shows the drunk-driver positions reported for the user's current city on an AMap map, and lets a
 * logged-in user report their own position. Enabling the my-location layer makes the map call
 * activate, which starts location updates. Each fix stores the coordinates and city and asks the
 * server for that city's reports. send posts these values on a worker thread and hands the parsed
 * reply to handler, which runs on the main thread. There, what 1 redraws the markers and the
 * count, while what 2 shows the report result and reloads after a success. onPause calls
 * deactivate, so updates stop while the screen is hidden.
 */
package com.talrero.chajiujiademo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.talrero.activity.MainActivity;
import com.talrero.user.LoginActivity;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 地图: 本地区上报的醉驾司机位置，并可上报自己所在的位置
 */
public class MapLocationActivity extends Activity implements LocationSource, AMapLocationListener {

	private AMap aMap;
	private MapView mapView;
	/**
	 * Set by the map in activate and cleared in deactivate; onLocationChanged ignores fixes while
	 * it is null.
	 */
	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private TextView countTV;
	/**
	 * Zero until the first fix arrives; send posts these as decimal text.
	 */
	private double longitude;
	private double latitude;
	// 地区: 定位到的城市
	private String areaCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_location);
		countTV = (TextView) findViewById(R.id.countTV);
		mapView = (MapView) findViewById(R.id.map);
		aMap = mapView.getMap();
		// Registering this as the location source is what makes the map call activate and
		// deactivate; without it no location requests start.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// A fix is used only while the map is listening, so fixes that arrive after deactivate are
		// dropped.
		if (mListener != null && aMapLocation != null) {
			mListener.onLocationChanged(aMapLocation);// 地图显示当前位置
			longitude = aMapLocation.getLongitude();
			latitude = aMapLocation.getLatitude();
			areaCode = aMapLocation.getCity();
			// Every accepted fix reloads the city's reports, so the markers follow the newest
			// position and city.
			send(RequestPath.showDrunkPath, 1);
		}
	}

	/**
	 * 上报醉驾司机: 自己当前的位置
	 */
	public void report(View v) {
		// An empty MainActivity.userid is treated as not logged in, and the dialog offers the
		// login screen instead of reporting.
		if ("".equals(MainActivity.userid)) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("此功能需要先登录")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(MapLocationActivity.this, LoginActivity.class));
						}
					}).setNegativeButton("取消", null).show();
		} else if (areaCode == null) {
			// areaCode is set only by a location fix, so a report made before the first fix is
			// refused with this hint.
			Toast.makeText(this, "正在定位，请稍候", Toast.LENGTH_SHORT).show();
		} else {
			send(RequestPath.addDrunkPath, 2);
		}
	}

	/** Posts the user's position and area to path; what comes back goes to the handler as what. */
	private void send(final String path, final int what) {
		// The parameters are read on the calling thread before the worker starts, so a fix that
		// arrives during the request does not change what is posted.
		final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("userId", MainActivity.userid));
		parameters.add(new BasicNameValuePair("lng", longitude + ""));
		parameters.add(new BasicNameValuePair("lat", latitude + ""));
		parameters.add(new BasicNameValuePair("areaCode", areaCode));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The message is taken before the request so that it is always sent; obj stays
				// null on a non-200 status or an exception, and handler reports that as a network
				// error.
				Message msg = handler.obtainMessage(what);
				try {
					HttpPost request = new HttpPost(path);
					request.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
					HttpResponse response = new DefaultHttpClient().execute(request);
					if (response.getStatusLine().getStatusCode() == 200) {
						// nextValue may return an array or another value rather than an object;
						// handler accepts only a JSONObject.
						msg.obj = new JSONTokener(EntityUtils.toString(response.getEntity(), "UTF-8")).nextValue();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the map and views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null obj, from a failed request or a non-object reply, always ends here with the
			// toast.
			if (!(msg.obj instanceof JSONObject)) {
				Toast.makeText(MapLocationActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject json = (JSONObject) msg.obj;
			if (msg.what == 1) {
				// 本地区醉驾司机位置
				JSONArray list = json.getJSONArray("data");
				// All markers are removed before the city's list is drawn again, so reports that
				// are no longer returned disappear.
				aMap.clear();
				for (int i = 0; i < list.length(); i++) {
					JSONObject o = list.getJSONObject(i);
					aMap.addMarker(new MarkerOptions().position(new LatLng(o.getDouble("lat"), o.getDouble("lng"))).title("醉驾司机"));
				}
				countTV.setText("本地区上报的醉驾司机: " + list.length() + "处");
			} else {
				Toast.makeText(MapLocationActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
				// A report reply whose data is 1 triggers a fresh load, so the new position shows
				// up on the map.
				if (json.getInt("data") == 1) {
					send(RequestPath.showDrunkPath, 1);
				}
			}
		}
	};

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// Location requests start only once per activation; deactivate nulls the manager, so a
		// later activate starts them again.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// Requests "lbs" fixes at most every 60 000 ms or after 10 metres of movement, with
			// this activity as the listener.
			mAMapLocationManager.requestLocationData("lbs", 60 * 1000, 10, this);
		}
	}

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
	 * These platform LocationListener callbacks are required by the interface but unused; fixes
	 * arrive through the AMapLocation overload.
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

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs each lifecycle call forwarded to it, in step with the activity.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates while the screen is hidden.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	public void back(View v) {
		finish();
	}
}
