/*
 * Row adapter that shows one map per row in activity_public_personal_item_linear. "title" and
 * "time" are set as text, and the image URL under "headimag" is loaded into imageView1 by
 * Universal Image Loader.
 */
package com.talrero.utils.linearlayout;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnemex.saoma.R;

//公众号文章下的子文章：缩略图、标题、时间
public class PersonalAdapter extends LinearLayoutBaseAdapter {
	private List<Map<String, String>> list;
	private Context mContext;

	public PersonalAdapter(Context context, List<Map<String, String>> itemList) {
		super(context, itemList);
		this.mContext = context;
		this.list = itemList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated against parent for its layout params but not attached; bindView adds it.
		View view = LayoutInflater.from(mContext).inflate(R.layout.activity_public_personal_item_linear, parent, false);
		Map<String, String> map = list.get(position);
		((TextView) view.findViewById(R.id.titleTV)).setText(map.get("title"));
		((TextView) view.findViewById(R.id.timeTV)).setText(map.get("time"));
		// The shared ImageLoader must have been initialised before rows are bound. The load is
		// asynchronous, so the image appears after the row is already added.
		ImageLoader.getInstance().displayImage(map.get("headimag"), (ImageView) view.findViewById(R.id.imageView1));
		return view;
	}
}
