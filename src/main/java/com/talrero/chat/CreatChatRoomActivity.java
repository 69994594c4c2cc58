/*
 * Lets the user pick friends, create a private Easemob group with them, register the group with
 * the server and open it in ChatActivity. loadFriends fetches the friend list on a worker thread,
 * and save creates and registers the group on another. Both report to handler through arg1: 1
 * carries the friend list, 2 the new group id, and 3 a failure. friends and checked are parallel
 * lists indexed by row position; handler replaces them together on the main thread.
 */
package com.talrero.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.talrero.activity.MainActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;

/**
 * 发起群聊：选好友，建群
 */
public class CreatChatRoomActivity extends Activity {
	// 好友：userName, name
	private List<Map<String, String>> friends = new ArrayList<Map<String, String>>();
	/**
	 * Parallel to friends: entry i tells whether friend i is selected.
	 */
	private List<Boolean> checked = new ArrayList<Boolean>();
	private FriendAdapter adapter;
	/**
	 * Guards against starting two creations; set in save and cleared only on failure, because
	 * success finishes the screen.
	 */
	private boolean creating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chatroom);
		ListView listView = (ListView) findViewById(R.id.friend_list);
		adapter = new FriendAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a row toggles its selection by position.
				checked.set(position, !checked.get(position));
				adapter.notifyDataSetChanged();
			}
		});
		new Thread(loadFriends).start();
	}

	// 获取好友列表
	Runnable loadFriends = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			try {
				// The empty list passes no files with the request.
				String res = CommantUtil.uploadSubmit(RequestPath.showAddrPath, map, new ArrayList<String>());
				JSONObject json = (JSONObject) new JSONTokener(res).nextValue();
				JSONArray data = json.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject o = data.getJSONObject(i);
					// The name falls back from reName to alias to userName, so an empty reName and
					// alias "A" give "A".
					String name = NullFomat.nullSafeString2(o.getString("reName"));
					if ("".equals(name)) {
						name = NullFomat.nullSafeString2(o.getString("alias"));
					}
					if ("".equals(name)) {
						name = o.getString("userName");
					}
					Map<String, String> f = new HashMap<String, String>();
					// Lowercased like the userId in ChatActivity, so the ids match the chat ids.
					f.put("userName", o.getString("userName").toLowerCase());
					f.put("name", name);
					list.add(f);
				}
			} catch (Exception e) {
				// Any exception keeps the friends parsed before it, possibly none, and still
				// delivers them.
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.arg1 = 1;
			msg.obj = list;
			handler.sendMessage(msg);
		}
	};

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				friends = (List<Map<String, String>>) msg.obj;
				// checked is rebuilt to the new list's size with nothing selected, so indices line
				// up again.
				checked.clear();
				for (int i = 0; i < friends.size(); i++) {
					checked.add(false);
				}
				adapter.notifyDataSetChanged();
			} else if (msg.arg1 == 2) {
				Intent intent = new Intent(CreatChatRoomActivity.this, ChatActivity.class);
				intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
				intent.putExtra("groupId", (String) msg.obj);
				startActivity(intent);
				// Finishing means back from the group chat skips this picker.
				finish();
			} else {
				// Clearing the flag lets the user try save again.
				creating = false;
				Toast.makeText(CreatChatRoomActivity.this, "创建群聊失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 确定：建群
	public void save(View v) {
		final List<String> members = new ArrayList<String>();
		// The name starts with the user's alias, or the username when the alias is empty, and adds
		// each selected friend's name: alias "Me" with friends "A" and "B" gives "Me、A、B".
		String groupName = "".equals(NullFomat.nullSafeString2(MainActivity.alias)) ? MainActivity.username : MainActivity.alias;
		for (int i = 0; i < friends.size(); i++) {
			if (checked.get(i)) {
				members.add(friends.get(i).get("userName"));
				groupName += "、" + friends.get(i).get("name");
			}
		}
		// The empty-selection check comes before the guard, so it never sets creating.
		if (members.isEmpty()) {
			Toast.makeText(this, "请选择好友", Toast.LENGTH_SHORT).show();
			return;
		}
		if (creating) {
			return;
		}
		creating = true;
		final String name = groupName;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = 3;
				try {
					// The create call runs on this worker thread, and a thrown exception leaves
					// arg1 at 3.
					EMGroup group = EMGroupManager.getInstance().createPrivateGroup(name, "", members.toArray(new String[0]), true);
					Map<String, String> map = new HashMap<String, String>();
					map.put("userId", MainActivity.userid);
					map.put("groupId", group.getGroupId());
					map.put("groupName", name);
					map.put("members", TextUtils.join(",", members));
					String res = CommantUtil.uploadSubmit(RequestPath.createGroupPath, map, new ArrayList<String>());
					JSONObject json = (JSONObject) new JSONTokener(res).nextValue();
					// Only the string "true" in success counts; any other reply leaves arg1 at 3
					// and the failure toast.
					if ("true".equals(json.getString("success"))) {
						msg.arg1 = 2;
						msg.obj = group.getGroupId();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	public void back(View v) {
		finish();
	}

	class FriendAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return friends.size();
		}

		@Override
		public Object getItem(int position) {
			return friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_contactlist_listview_checkbox, parent, false);
			}
			((TextView) convertView.findViewById(R.id.name)).setText(friends.get(position).get("name"));
			((CheckBox) convertView.findViewById(R.id.friend_check)).setChecked(checked.get(position));
			return convertView;
		}
	}
}
