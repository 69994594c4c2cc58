/*
 * Watches the accelerometer while the screen is in the foreground and opens ShakeShowActivity once
 * when any axis passes the threshold. Listening starts in onResume and stops in onPause, and the
 * shaken flag is cleared on every resume so the user can shake again after coming back.
 */
package com.talrero.circle;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obnemex.saoma.R;

/**
 * 摇一摇：摇动手机后打开摇到的人
 */
public class AShakeActivity extends Activity implements SensorEventListener {
	SensorManager sensorManager;
	/**
	 * Keeps the burst of sensor events from a single shake from starting the next screen more than
	 * once.
	 */
	boolean shaken = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_shake);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		shaken = false;
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// On a device without an accelerometer nothing is registered, and shaking has no effect.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		// 任一方向加速度超过 17 视为摇动
		if (!shaken && (Math.abs(v[0]) > 17 || Math.abs(v[1]) > 17 || Math.abs(v[2]) > 17)) {
			shaken = true;
			startActivity(new Intent(this, ShakeShowActivity.class));
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void back(View v) {
		finish();
	}
}
