/*
 * Binds UserInfo entries to circle feed rows that show the author, avatar, text, time, an image
 * grid and the names of those who liked the post, and wires each row's taps. Tapping the avatar
 * opens PersonalActivity with the row's userId. Tapping the comment label opens
 * CircleSubCommentActivity for a result, and tapping the like image posts the row's infoId through
 * ZanTask. setData must be called before the adapter is attached, because getCount reads mList
 * directly.
 */
package com.talrero.circle;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrero.activity.JzjActivity;
import com.talrero.model.UserInfo;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class DetailsAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserInfo> mList;
	/**
	 * Holds the row most recently bound in getView; the click listeners look rows up again by
	 * position, because this field is overwritten on every bind.
	 */
	private UserInfo mUserInfo;

	public DetailsAdapter(Context _context) {
		mContext = _context;
	}

	/**
	 * Keeps the caller's list, not a copy, so later changes to it appear after
	 * notifyDataSetChanged.
	 */
	public void setData(List<UserInfo> _list) {
		mList = _list;
	}

	@Override
	public int getCount() {
		// Throws a NullPointerException if setData has not been called yet.
		return mList.size();
	}

	@Override
	public UserInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Each row is inflated once and its child views are cached in a ViewHolder tag, which
		// recycled rows reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.jzj_circle_item, parent, false);

			viewHolder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.userName);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.profile_image);
			viewHolder.zanLayout = (LinearLayout) convertView.findViewById(R.id.zanLayout);
			viewHolder.tv_share_names = (TextView) convertView.findViewById(R.id.tv_share_names);
			viewHolder.subComment = (TextView) convertView.findViewById(R.id.subComment);
			viewHolder.delete = (TextView) convertView.findViewById(R.id.delete);
			viewHolder.zanImage = (ImageView) convertView.findViewById(R.id.zanImage);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		mUserInfo = getItem(position);
		if (mList != null && mList.size() > 0) {
			viewHolder.gridView.setVisibility(View.VISIBLE);
			
			// A fresh MyGridAdapter is built from the row's getUi() value on every bind, so a
			// recycled row shows this row's images.
			viewHolder.gridView.setAdapter(new MyGridAdapter(mUserInfo.getUi(), mContext));
			
			viewHolder.content.setText(mUserInfo.getContent());
			viewHolder.time.setText(mUserInfo.getTime());
			viewHolder.userName.setText(mUserInfo.getUserName());
			ImageLoader.getInstance().displayImage(mUserInfo.getHeadImage(), viewHolder.image);
			viewHolder.image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UserInfo mInfo = mList.get(position);
					String userId = mInfo.getUserId();
					Intent intent = new Intent(mContext, PersonalActivity.class);
					intent.putExtra("userId", userId);
					mContext.startActivity(intent);
				}
			});
			viewHolder.tv_share_names.setText(mUserInfo.getZanList());
			
			viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int cellIndex, long id) {

					

				}

			});
			viewHolder.subComment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					UserInfo mInfo = mList.get(position);
					String infoId = mInfo.getInfoId();
					Intent intent = new Intent();
					intent.setClass(mContext, CircleSubCommentActivity.class);
					intent.putExtra("infoId", infoId);
					((CircleActivity) mContext).startActivityForResult(intent, 1);
					
					
				}
			});
			
			viewHolder.zanImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfo mInfo = mList.get(position);
					String infoId = mInfo.getInfoId();
					ZanTask task = new ZanTask();
					// The arguments are passed as infoId and then userId, the order in which
					// ZanTask reads them.
					task.execute(infoId,JzjActivity.userid);
					}
				});

			
			
			// The delete label is shown only on the current user's own rows; both branches set
			// visibility, because recycled rows keep their last state.
			if(!JzjActivity.userid.equals(mUserInfo.getUserId())){
				viewHolder.delete.setVisibility(View.GONE);
			}else{
				viewHolder.delete.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Posts a like for one post. The result is success only when the reply is 200 and its data
	 * field parses to a number above zero, so data "1" gives success and "0" gives faile.
	 */
	class ZanTask extends AsyncTask<String, Integer, String> {

		String resStr = null;
		Bundle bd = new Bundle();
		int count = 0;
		String message = null;

		@Override
		protected String doInBackground(String... arg0) {

			String infoId = arg0[0];
			String userid = arg0[1];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.zanPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			BasicNameValuePair param = new BasicNameValuePair("userId", userid);
			BasicNameValuePair param1 = new BasicNameValuePair("infoId", infoId);
			parameters.add(param);
			parameters.add(param1);
			HttpEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					String res = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					JSONTokener jsonParser = new JSONTokener(res);
					JSONObject json = (JSONObject) jsonParser.nextValue();
					resStr = json.getString("data");
					Log.i("TTT", resStr);
					message = json.getString("message");
					// A non-numeric data value throws a NumberFormatException, which is caught
					// below as a RuntimeException.
					count = Integer.parseInt(resStr);
					if (count > 0) {
						return "success";
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				// a reply that is not the expected JSON (a key missing, data not a number) is a failure
				e.printStackTrace();
			}
			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if("success".equals(result)){
				
				
			}
		}
	}

	public class ViewHolder {
		 TextView content, time, userName, tv_share_names, subComment, delete;
		 ImageView image;
		 LinearLayout zanLayout ;
		 NoScrollGridView gridView;
		 ImageView zanImage;

	}

}
