/*
 * Lists every image on external storage, newest first, in a grid and lets the user tick images,
 * then appends the ticks to the shared Bimp.drr list and goes back to PublishedActivity. The paths
 * list is filled once in onCreate, and grid positions index straight into it. The chosen list is
 * shared with PicAdapter, so each redraw shows the tick mark on chosen paths. The limit of nine
 * counts Bimp.drr and chosen together, so earlier picks use up part of the nine.
 */
package com.talrero.circle.pic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选择图片（连同已选的最多9张），完成后放入Bimp.drr并进入发表界面
 */
public class TestPicActivity extends Activity {
	private GridView gridView;
	private Button subBtn;
	/**
	 * Image file paths in query order. The grid position of a cell is its index here.
	 */
	List<String> paths = new ArrayList<String>();
	/**
	 * Paths ticked during this visit, in tick order. They reach Bimp.drr only when the finish
	 * button is pressed, so leaving through back discards them.
	 */
	List<String> chosen = new ArrayList<String>();
	PicAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_circle_image_pick);
		gridView = (GridView) findViewById(R.id.gridView);
		subBtn = (Button) findViewById(R.id.subBtn);
		// 相册里的图片，新的在前
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " desc");
		// The query can return null. The grid then stays empty and the cursor needs no close.
		if (c != null) {
			while (c.moveToNext()) {
				paths.add(c.getString(0));
			}
			c.close();
		}
		adapter = new PicAdapter(this, paths, chosen);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				if (chosen.contains(path)) {
					chosen.remove(path);
				} else if (Bimp.drr.size() + chosen.size() >= 9) {
					Toast.makeText(TestPicActivity.this, "最多选择9张图片", Toast.LENGTH_SHORT).show();
				} else {
					chosen.add(path);
				}
				subBtn.setText("完成(" + chosen.size() + ")");
				// The adapter reads chosen on every getView, so a redraw is enough to move the
				// tick overlay.
				adapter.notifyDataSetChanged();
			}
		});
		subBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bimp.drr.addAll(chosen);
				Intent intent = new Intent(TestPicActivity.this, PublishedActivity.class);
				// If PublishedActivity is already in the task, CLEAR_TOP closes the activities
				// above it and delivers this intent to that instance, instead of stacking a second
				// one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	public void back(View v) {
		finish();
	}

	/** 图片网格；chosen为null时不显示勾选 */
	static class PicAdapter extends BaseAdapter {
		Context context;
		List<String> list, chosen;

		PicAdapter(Context context, List<String> list, List<String> chosen) {
			this.context = context;
			this.list = list;
			this.chosen = chosen;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflating against the grid without attaching keeps the item's layout parameters.
				convertView = LayoutInflater.from(context).inflate(R.layout.jzj_circle_image_pick_item, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.imageView1);
			// Paths from the DATA column are plain file-system paths, so the file scheme is
			// prefixed to make a URI for the image loader.
			ImageLoader.getInstance().displayImage("file://" + list.get(position), image);
			// A null chosen list hides every tick. Otherwise contains scans the list once for each
			// cell drawn.
			convertView.findViewById(R.id.imageView2).setVisibility(
					chosen != null && chosen.contains(list.get(position)) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
