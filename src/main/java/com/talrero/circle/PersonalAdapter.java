/*
 * Binds a list of PersonalPage records into the rows of a personal circle list, one row per
 * record. The caller passes the list through setData, and getCount, getItem and getView all read
 * that same list. getView inflates a row only when no reused row is given and caches its child
 * views in a ViewHolder tag. It then picks a layout from the record's type id: a comment block for
 * type 0, or a share block for types 1, 2, 4 and 5. The product name is shown only for types 4 and
 * 5.
 */
package com.talrero.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrero.model.PersonalPage;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 晒圈子个人中心适配器
 * */
public class PersonalAdapter extends BaseAdapter{

	/**
	 * Used only to get the LayoutInflater when a new row must be inflated.
	 */
	private Context mContext;
	/**
	 * Stays null until setData is called; getCount reads it directly, so setData must run before
	 * the adapter is attached to a list view.
	 */
	private List<PersonalPage> mList;

	public PersonalAdapter(Context _context) {
		this.mContext = _context;
	}
	
	/**
	 * Keeps the given list by reference and does not call notifyDataSetChanged, so the caller must
	 * refresh the view after changing the data.
	 */
	public void setData(List<PersonalPage> _list){
		this.mList = _list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public PersonalPage getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than identifying a
		// record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means no row is available for reuse. Otherwise the tag set below
		// returns the cached views without another findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.jzj_circle_personal_item, parent, false);
			holder.image = (ImageView) convertView
					.findViewById(R.id.iv_user_img);
			holder.productImage = (ImageView) convertView
					.findViewById(R.id.productImage);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.shareDesc = (TextView) convertView.findViewById(R.id.shareDesc);
			holder.productName = (TextView) convertView.findViewById(R.id.productName);
			holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.shareLayout);
			holder.commenLayout = (LinearLayout) convertView.findViewById(R.id.commenLayout);
	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PersonalPage personal = mList.get(position);
		if (mList != null && mList.size() > 0) {
			// Types 1 and 2 fill the same views. productName is hidden explicitly because a reused
			// row may come from a type 4 or 5 record that showed it.
			if ("1".equals(personal.getTypeId())) {
				holder.commenLayout.setVisibility(View.GONE);
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.productName.setVisibility(View.GONE);
				holder.shareDesc.setText(personal.getShareDesc());
				ImageLoader.getInstance().displayImage(
						personal.getProductImage(), holder.productImage);
				holder.time.setText(personal.getTime());
			} else if ("2".equals(personal.getTypeId())) {
				holder.commenLayout.setVisibility(View.GONE);
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.productName.setVisibility(View.GONE);
				holder.shareDesc.setText(personal.getShareDesc());
				ImageLoader.getInstance().displayImage(
						personal.getProductImage(), holder.productImage);
				holder.time.setText(personal.getTime());
			} else if ("4".equals(personal.getTypeId())) {
				holder.commenLayout.setVisibility(View.GONE);
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.productName.setVisibility(View.VISIBLE);
				holder.productName.setText(personal.getProductName());
				holder.shareDesc.setText(personal.getShareDesc());
				ImageLoader.getInstance().displayImage(
						personal.getProductImage(), holder.productImage);
				holder.time.setText(personal.getTime());
			} else if ("0".equals(personal.getTypeId())) {
				// Type 0 swaps the share block for the comment block.
				holder.commenLayout.setVisibility(View.VISIBLE);
				holder.shareLayout.setVisibility(View.GONE);
				// Only the first entry of getUi() is shown. An empty list hides the image view; a
				// picture shows it again.
				if(personal.getUi().size()>0){
					holder.image.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(personal.getUi().get(0).getUrls(),
							holder.image);
				}else{
					holder.image.setVisibility(View.GONE);
				}
				holder.content.setText(personal.getContent());
				holder.time.setText(personal.getTime());
			} else if ("5".equals(personal.getTypeId())) {
				holder.commenLayout.setVisibility(View.GONE);
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.productName.setVisibility(View.VISIBLE);
				holder.productName.setText(personal.getProductName());
				holder.shareDesc.setText(personal.getShareDesc());
				ImageLoader.getInstance().displayImage(
						personal.getProductImage(), holder.productImage);
				holder.time.setText(personal.getTime());
			}
		}

		return convertView;
	}

	/**
	 * Holds a row's child views after the first inflate. It is stored as the row's tag so that
	 * reused rows skip the lookups.
	 */
	public class ViewHolder {
		ImageView image;
		ImageView productImage;
		TextView content;
		TextView time;
		TextView shareDesc;
		TextView productName;
		LinearLayout commenLayout;
		LinearLayout shareLayout;
	}

}
