/*
 * Shows a list of UserImgs as a grid of images, loading each getUrls value with ImageLoader into a
 * recycled cell.
 */
package com.talrero.circle;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnemex.saoma.R;
import com.talrero.model.UserImgs;

/**
 * 九宫格图片
 */
public class MyGridAdapter extends BaseAdapter {

	private List<UserImgs> list;
	private Context mContext;

	public MyGridAdapter(List<UserImgs> list, Context context) {
		this.list = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return list == null ? 0 : list.size();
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.personal_img_item, parent, false);
		}
		// The inflated layout's root must be an ImageView, because the recycled view itself is
		// cast and used as the image.
		ImageLoader.getInstance().displayImage(list.get(position).getUrls(), (ImageView) convertView);
		return convertView;
	}
}
