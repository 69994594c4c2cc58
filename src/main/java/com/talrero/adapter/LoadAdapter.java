/*
 * Binds CommentInfo reviews to rows showing an avatar, user name, time, text, five score icons and
 * a non-scrolling grid of attached images. An entry whose user name is "noMessage" is rendered
 * with every child hidden. Tapping an image in the grid starts PicShowActivity with all of that
 * comment's image URLs, the tapped index and the image count.
 */
package com.talrero.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrero.circle.MyGridAdapter;
import com.talrero.circle.NoScrollGridView;
import com.talrero.circle.PicShowActivity;
import com.talrero.model.CommentInfo;
import com.talrero.model.UserImgs;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LoadAdapter extends BaseAdapter {
	Context context = null;
	private List<CommentInfo> datas;

	private LayoutInflater inflater;

	/**
	 * The inflater is taken once from the context and reused for every row.
	 */
	public LoadAdapter(List<CommentInfo> datas, Context context) {
		this.datas = datas;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as a boxed Integer, not the CommentInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// A new row is inflated without a parent and its children are looked up once into the
			// holder. A recycled row reads its holder back from the tag.
			convertView = inflater.inflate(R.layout.comment_item, null);
			viewHolder = new ViewHolder();

			viewHolder.userScore01 = (ImageView) convertView
					.findViewById(R.id.userScore01);
			viewHolder.userScore02 = (ImageView) convertView
					.findViewById(R.id.userScore02);
			viewHolder.userScore03 = (ImageView) convertView
					.findViewById(R.id.userScore03);
			viewHolder.userScore04 = (ImageView) convertView
					.findViewById(R.id.userScore04);
			viewHolder.userScore05 = (ImageView) convertView
					.findViewById(R.id.userScore05);

			viewHolder.commentIamge = (ImageView) convertView
					.findViewById(R.id.comment_image);

			viewHolder.commentTV = (TextView) convertView
					.findViewById(R.id.commentTV);
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.userName);

			viewHolder.commentTime = (TextView) convertView
					.findViewById(R.id.commentTime);

			viewHolder.grid = (NoScrollGridView) convertView
					.findViewById(R.id.gridView);

			// 设置标识
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final  CommentInfo comment = datas.get(position);
		
		// A null entry skips all binding, so the returned view keeps whatever the inflated or
		// recycled row already held.
		if (comment != null) {
			String userName = comment.getUserName();
			// Because rows are recycled, the else branch must set every widget back to VISIBLE
			// after a "noMessage" row has hidden them.
			if ("noMessage".equals(userName)) {
				viewHolder.commentTV.setVisibility(View.GONE);
				viewHolder.userName.setVisibility(View.GONE);
				viewHolder.commentTime.setVisibility(View.GONE);
				viewHolder.userScore01.setVisibility(View.GONE);
				viewHolder.userScore02.setVisibility(View.GONE);
				viewHolder.userScore03.setVisibility(View.GONE);
				viewHolder.userScore04.setVisibility(View.GONE);
				viewHolder.userScore05.setVisibility(View.GONE);
				viewHolder.grid.setVisibility(View.GONE);
				viewHolder.commentIamge.setVisibility(View.GONE);
			} else {
				viewHolder.commentTV.setVisibility(View.VISIBLE);
				viewHolder.userName.setVisibility(View.VISIBLE);
				viewHolder.commentTime.setVisibility(View.VISIBLE);
				viewHolder.userScore01.setVisibility(View.VISIBLE);
				viewHolder.userScore02.setVisibility(View.VISIBLE);
				viewHolder.userScore03.setVisibility(View.VISIBLE);
				viewHolder.userScore04.setVisibility(View.VISIBLE);
				viewHolder.userScore05.setVisibility(View.VISIBLE);
				viewHolder.grid.setVisibility(View.VISIBLE);
				viewHolder.commentIamge.setVisibility(View.VISIBLE);
				viewHolder.commentTV.setText(comment.getContent());
				viewHolder.userName.setText(userName);
				viewHolder.commentTime.setText(comment.getScoreTime());
				// getShow01 to getShow05 each supply a drawable resource id, one for each score
				// slot.
				viewHolder.userScore01.setImageResource(comment.getShow01());
				viewHolder.userScore02.setImageResource(comment.getShow02());
				viewHolder.userScore03.setImageResource(comment.getShow03());
				viewHolder.userScore04.setImageResource(comment.getShow04());
				viewHolder.userScore05.setImageResource(comment.getShow05());
				viewHolder.grid.setVisibility(View.VISIBLE);
				// A new MyGridAdapter is built over this comment's image list on every bind.
				viewHolder.grid
						.setAdapter(new MyGridAdapter(comment.getImages(), context));
				ImageLoader.getInstance().displayImage(comment.getHeadImage(), viewHolder.commentIamge);
				viewHolder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int imagePosition, long id) {
						// imagePosition is the tapped image within the grid; position is the comment
						// row captured at bind time.
						Bundle bundle = new Bundle();
						// The comment is read from datas again at tap time. Each URL is stored
						// under "image" plus its index. For example, tapping the second of three
						// images sends image0 to image2, position 1 and count 3.
						CommentInfo comInfo = datas.get(position);
						List<UserImgs> ui = comInfo.getImages();
						//	传递该商品对应的图片链接的集合：
						for (int i = 0; i < ui.size(); i++) {
							bundle.putString("image"+i, ui.get(i).getUrls());
						}
						Intent intent = new Intent(context, PicShowActivity.class);
						intent.putExtras(bundle);
						//	position 是用户点击的图片的位置：
						intent.putExtra("position", imagePosition);
						intent.putExtra("count", ui.size());

						context.startActivity(intent);
					}

				});

			}

		}

		return convertView;
	}

	/**
	 * Holds the views that are found once per inflated row, so a rebind does not repeat the
	 * findViewById lookups.
	 */
	class ViewHolder {

		private ImageView userScore01;
		private ImageView userScore02;
		private ImageView userScore03;
		private ImageView userScore04;
		private ImageView userScore05;
		private ImageView commentIamge;
		private TextView commentTV;
		private TextView userName;
		private TextView commentTime;
		private NoScrollGridView grid;

	}

}
