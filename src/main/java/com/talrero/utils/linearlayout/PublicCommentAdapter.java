package com.talrero.utils.linearlayout;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnemex.saoma.R;
import com.talrero.utils.NullFomat;

//公众号文章评论：每行显示"名字:内容"或"名字回复名字:内容"
public class PublicCommentAdapter extends LinearLayoutBaseAdapter {
	private List<Map<String, String>> list;
	private Context mContext;

	public PublicCommentAdapter(Context context, List<Map<String, String>> itemList) {
		super(context, itemList);
		this.mContext = context;
		this.list = itemList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.jzj_circle_item_comment, parent, false);
		tv.setText(NullFomat.nullSafeString2(list.get(position).get("user")));
		return tv;
	}
}
