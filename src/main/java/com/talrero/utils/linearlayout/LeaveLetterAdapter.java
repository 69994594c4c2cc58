/*
 * Renders a thread of messages and replies as rows, one per map in the supplied list. Each row
 * inflates a layout that holds both an incoming and an outgoing bubble, and shows only one of
 * them. The choice depends on whether the map's startUserId equals the static MainActivity.userid.
 * The looked-up views are cached in a ViewHolder stored as the row's tag, so recycled rows skip
 * the findViewById calls.
 */
package com.talrero.utils.linearlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrero.activity.MainActivity;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

//留言与回复
public class LeaveLetterAdapter extends LinearLayoutBaseAdapter {
	/**
	 * This is the same list handed to the superclass, and getCount reads its size.
	 */
	List<Map<String,String>> list ;
	private Context mContext;
	public LeaveLetterAdapter(Context context, List<Map<String, String>> itemList) {
		super(context, itemList);
		this.mContext = context;
		this.list = itemList;
	}

	public int getCount() {
		return list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	public class ViewHolder {
		TextView otherContent;
		TextView myContent;
		ImageView otherHeadImage;
		ImageView myHeadImage;
		RelativeLayout other;
		RelativeLayout my;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewer = null;
		if(convertView == null) {
			viewer = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.jzj_circle_privateletter_back,parent,false);
			viewer.otherContent = (TextView) convertView.findViewById(R.id.othercontent);
			viewer.myContent = (TextView) convertView.findViewById(R.id.mycontent);
			viewer.otherHeadImage = (ImageView) convertView.findViewById(R.id.profile_image);
			viewer.myHeadImage = (ImageView) convertView.findViewById(R.id.profile_image2);
			viewer.other = (RelativeLayout) convertView.findViewById(R.id.other);
			viewer.my = (RelativeLayout) convertView.findViewById(R.id.my);
			convertView.setTag(viewer);
		} else {
			viewer = (ViewHolder) convertView.getTag();
		}
		// Each map should hold headimag, content and startUserId. A missing startUserId throws a
		// NullPointerException at the equals call below.
		Map<String,String> map = list.get(position);
		String headImage = map.get("headimag");
		String content = map.get("content");
		String startUserId = map.get("startUserId");
		// Both branches set the visibility of both halves, because a recycled row may still show
		// the other side from its earlier position.
		if(!startUserId.equals(MainActivity.userid)) {
			viewer.other.setVisibility(View.VISIBLE);
			viewer.my.setVisibility(View.GONE);
			viewer.otherContent.setText(content);
			ImageLoader.getInstance().displayImage(headImage, viewer.otherHeadImage);
		} else {
			viewer.other.setVisibility(View.GONE);
			viewer.my.setVisibility(View.VISIBLE);
			viewer.myContent.setText(content);
			ImageLoader.getInstance().displayImage(headImage, viewer.myHeadImage);
		}
		return convertView;
	}
}
