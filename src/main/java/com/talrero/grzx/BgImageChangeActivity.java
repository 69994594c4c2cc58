/*
 * Shows the built-in cover images from ImageChick.imags in a grid. A tap sends the 1-based image
 * number together with MainActivity.userid to changImagePath through CommantUtil.uploadSubmit on a
 * background task. Only a reply whose success field is "true" stores the number in the isLogin
 * preferences, clears uploadBackImage and closes the screen. Any other outcome shows a failure
 * toast and keeps the screen open.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.obnemex.saoma.R;
import com.talrero.activity.MainActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.ImageChick;
import com.talrero.utils.RequestPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

/**
 * 选择系统自带的封面图片（ImageChick.imags，编号从1开始）
 */
public class BgImageChangeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_chageimage);
		GridView grid = (GridView) findViewById(R.id.gridView);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return ImageChick.imags.length;
			}

			public Object getItem(int position) {
				return ImageChick.imags[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Inflated without a parent, so the item layout's own layout parameters are
					// not applied.
					convertView = getLayoutInflater().inflate(R.layout.grzx_chageimage_item, null);
				}
				((ImageView) convertView.findViewById(R.id.imageView1)).setImageResource(ImageChick.imags[position]);
				return convertView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Images are numbered from 1, so the third cell sends "3".
				new ChangeTask().execute("" + (position + 1));
			}
		});
	}

	public void back(View view) {
		finish();
	}

	class ChangeTask extends AsyncTask<String, Integer, String> {
		/**
		 * Kept so that onPostExecute stores the same number that was sent.
		 */
		String backImageId;

		@Override
		protected String doInBackground(String... params) {
			backImageId = params[0];
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("backImageId", backImageId);
			try {
				// No files are passed, only the two fields.
				String result = CommantUtil.uploadSubmit(RequestPath.changImagePath, map, new ArrayList<String>());
				// The reply must parse as a JSON object. A parse error or a non-object value ends
				// in the catch and returns null.
				return ((JSONObject) new JSONTokener(result).nextValue()).getString("success");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String success) {
			// Only the exact string "true" counts as success; null and any other value show the
			// failure toast.
			if ("true".equals(success)) {
				// 系统封面生效，清除上传的封面
				SharedPreferences.Editor ed = getSharedPreferences("isLogin", MODE_PRIVATE).edit();
				ed.putString("backImageId", backImageId);
				ed.putString("uploadBackImage", "");
				// commit writes synchronously, so the new value is saved before the screen closes.
				ed.commit();
				Toast.makeText(BgImageChangeActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(BgImageChangeActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
