/*
 * Builds a contact QR request from the device's phone entries. onCreate reads every phone entry
 * into data and shows it in listView1. Tapping a row copies its name and number into the two
 * fields. The drawqr button then sends whatever the fields hold, plus fixed sort values, to
 * DrawQRCode in a Bundle. The list adapter and the click handler share data, so a row's position
 * indexes straight into it.
 */
package com.talrero.user;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.talrero.jcctool.DrawQRCode;
import com.obnemex.saoma.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录的二维码：填写或从手机通讯录选一个联系人，把名字和电话交给DrawQRCode
 */
public class MakeAddressCodeActivity extends Activity {
	EditText nameET, telET;
	/**
	 * Each map holds "name" and "tel"; these keys must match the SimpleAdapter from-array and the
	 * click handler, or rows show blank and taps copy null.
	 */
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_address);
		nameET = (EditText) findViewById(R.id.name);
		telET = (EditText) findViewById(R.id.tel);

		// 手机通讯录里的联系人，点一行填入表单
		try {
			// Only the display name and number columns are asked for, so column 0 is the name and
			// column 1 the number. A contact with two numbers gives two rows. Any failure here,
			// such as a refused read, is only printed, which leaves data empty and the list blank.
			Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			while (c != null && c.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", c.getString(0));
				map.put("tel", c.getString(1));
				data.add(map);
			}
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ListView list = (ListView) findViewById(R.id.listView1);
		list.setAdapter(new SimpleAdapter(this, data, R.layout.qrcode_address_item,
				new String[] { "name", "tel" }, new int[] { R.id.name, R.id.tel }));
		// position indexes data directly, which holds because this ListView has no header rows.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				nameET.setText(data.get(position).get("name"));
				telET.setText(data.get(position).get("tel"));
			}
		});

		Button draw = (Button) findViewById(R.id.drawqr);
		draw.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The fields are sent as typed, even when empty; sort and sort1 always carry the
				// fixed values 通讯录 and 'A'.
				Intent intent = new Intent(MakeAddressCodeActivity.this, DrawQRCode.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", nameET.getText().toString());
				bundle.putString("tel", telET.getText().toString());
				bundle.putString("sort", "通讯录");
				bundle.putChar("sort1", 'A');
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
}
