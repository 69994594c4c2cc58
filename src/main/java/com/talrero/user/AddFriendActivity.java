/*
 * Finds which phone contacts are registered users and lets the user send them friend requests.
 * onCreate reads the contacts synchronously into a number-to-name map. JudgeTask then posts all
 * numbers to the server and refills the shared data list that ContactAdapter displays. Each row
 * shows the contact's own name for the returned telPhone, the server's display name, and a button
 * whose label follows isFriend. Pressing the button runs AddTask, which marks the row as pending
 * on success.
 */
package com.talrero.user;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

/**
 * 从手机通讯录添加好友：找出通讯录里已注册的用户
 */
public class AddFriendActivity extends Activity {
	ListView listView;
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	/**
	 * Maps a normalized phone number to the contact's name; JudgeTask sends its keys and getView
	 * looks names up again by telPhone.
	 */
	Map<String, String> contacts = new HashMap<String, String>();
	ContactAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addfriend);
		listView = (ListView) findViewById(R.id.listView1);
		adapter = new ContactAdapter(this);
		listView.setAdapter(adapter);
		readContacts();
		new JudgeTask().execute();
	}

	/** 读取通讯录：号码 -> 姓名 */
	void readContacts() {
		Cursor c = null;
		try {
			c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			while (c != null && c.moveToNext()) {
				// Keeps only digits and '+', so "(010) 1234-5678" becomes "01012345678"; a leading
				// +86 is then stripped.
				String tel = c.getString(1) == null ? "" : c.getString(1).replaceAll("[^0-9+]", "");
				if (tel.startsWith("+86")) {
					tel = tel.substring(3);
				}
				// Empty numbers are skipped; a number shared by several contacts keeps the last
				// name read.
				if (!"".equals(tel)) {
					contacts.put(tel, c.getString(0));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	class JudgeTask extends AsyncTask<Void, Void, List<Map<String, String>>> {
		@Override
		protected List<Map<String, String>> doInBackground(Void... params) {
			// With no contacts nothing is sent, and the empty list leads to the "no registered
			// friends" toast.
			if (contacts.isEmpty()) {
				return new ArrayList<Map<String, String>>();
			}
			StringBuilder tels = new StringBuilder();
			for (String tel : contacts.keySet()) {
				// Joins numbers with commas, e.g. "111,222"; the order follows the HashMap and is
				// unspecified.
				tels.append(tels.length() > 0 ? "," : "").append(tel);
			}
			try {
				return AddrActivity.users(AddrActivity.post(RequestPath.addrPath, "telPhones", tels.toString()));
			} catch (Exception e) {
				e.printStackTrace();
				// null marks a failed request, so onPostExecute leaves the list untouched; an
				// empty list would instead clear it.
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			if (result == null) {
				return;
			}
			// The list is refilled in place because the adapter reads this same list object.
			data.clear();
			data.addAll(result);
			adapter.notifyDataSetChanged();
			if (data.isEmpty()) {
				Toast.makeText(AddFriendActivity.this, "通讯录中没有已注册的好友", Toast.LENGTH_SHORT).show();
			}
		}
	}

	class AddTask extends AsyncTask<Map<String, String>, Void, String> {
		Map<String, String> m;

		@Override
		protected String doInBackground(Map<String, String>... params) {
			// The row map is kept so that onPostExecute updates the very row that was tapped.
			m = params[0];
			try {
				JSONObject o = (JSONObject) new JSONTokener(AddrActivity.post(RequestPath.addFriPath, "targetUserId", m.get("userId"))).nextValue();
				return o.getString("success");
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure reads as "false", so the row stays unchanged and no toast shows.
				return "false";
			}
		}

		@Override
		protected void onPostExecute(String success) {
			if ("true".equals(success)) {
				// "2" is the awaiting-approval state; on refresh the button shows that label and
				// becomes disabled.
				m.put("isFriend", "2");
				adapter.notifyDataSetChanged();
				Toast.makeText(AddFriendActivity.this, "已发送好友请求", Toast.LENGTH_SHORT).show();
			}
		}
	}

	class ContactAdapter extends BaseAdapter {
		Context mContext;

		ContactAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_addfriend_item, parent, false);
			}
			final Map<String, String> m = data.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(contacts.get(m.get("telPhone")));
			((TextView) convertView.findViewById(R.id.userName)).setText(m.get("name"));
			ImageLoader.getInstance().displayImage(m.get("image"), (ImageView) convertView.findViewById(R.id.profile_image));
			Button btn = (Button) convertView.findViewById(R.id.btn_query);
			// "1" shows as already added and "2" as awaiting approval; any other value shows
			// "add", but only "0" enables the button.
			String state = m.get("isFriend");
			btn.setText("1".equals(state) ? "已添加" : "2".equals(state) ? "等待验证" : "添加");
			btn.setEnabled("0".equals(state));
			// The listener is set again on every bind, because a recycled row would otherwise keep
			// an earlier row's map.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AddTask().execute(m);
				}
			});
			return convertView;
		}
	}

	public void back(View v) {
		finish();
	}
}
