/*
 * Binds a list of circle posts to reusable row views and wires each row's taps to other screens or
 * to background requests. getView fills a row through a ViewHolder kept in the view's tag, picks
 * which media block to show from the post's type id, and attaches listeners that capture the row
 * position and re-read the post from mList when they fire. A share tap on type 2 or 4 runs
 * PriceTask, which posts the bar code and opens one of three result screens. A confirmed delete
 * runs DeleteTask with the post id held in the shared infoId field.
 */
package com.talrero.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.JccActivity;
import com.talrero.activity.JzjActivity;
import com.talrero.activity.MainActivity;
import com.talrero.activity.WebViewActivity;
import com.talrero.activity.pub.PersonalDetailActivity;
import com.talrero.model.UserImgs;
import com.talrero.model.UserInfo;
import com.talrero.sao.CaptureResultAllActivity;
import com.talrero.sao.CaptureResultNoPriceActivity;
import com.talrero.sao.CaptureResultNoProductActivity;
import com.talrero.utils.RequestPath;
import com.talrero.utils.linearlayout.CommentAdapter;
import com.talrero.utils.linearlayout.MyLinearLayoutForListView;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class WeChatAdapter extends BaseAdapter {
    /**
     * Holds whichever row holder getView used most recently; each row keeps its own holder in its
     * view tag.
     */
    ViewHolder holder;
	private List<UserInfo> mList;
	private Context mContext;
	/**
	 * Overwritten on every getView call and by click handlers, so it refers to the last post
	 * touched, not to a fixed row.
	 */
	private UserInfo mUserInfo;
	/**
	 * Replaced with a new CommentAdapter on every getView call, so it holds the comment adapter of
	 * the row bound most recently.
	 */
	public static CommentAdapter adapter;
	Callback callBack;
	/**
	 * Positive-button handler of the delete dialog; it reads the infoId field, which the delete
	 * click sets before the user can press the button.
	 */
	DialogInterface.OnClickListener listen=new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			DeleteTask deleteTask=new DeleteTask();
			deleteTask.execute(infoId,JzjActivity.userid);
		}
	};
	/**
	 * Lets the owning screen handle like taps; click receives the like icon, whose tag holds the
	 * post's infoId, and the row position.
	 */
	public interface Callback{
		void click(View v,int position);

	}
	/**
	 * Only this constructor sets the list and the callback that like taps go through.
	 */
	public WeChatAdapter(Context context,List<UserInfo> contentList,Callback callback){
        this.mList = contentList;
        mContext = context;
        this.callBack=callback;
  
	}

	/**
	 * Leaves mList null, so setData must run before the list asks for getCount.
	 */
	public WeChatAdapter(Context context) {
		mContext = context;
	}
	public void setData(List<UserInfo> list){
		mList = list;
	}
	@Override
	public int getCount() {
		
		return mList.size();
	}

	@Override
	public UserInfo getItem(int position) {
		
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing parent with false takes layout params from the list without attaching the
			// view, which the list view does itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.jzj_circle_item, parent,false);
			holder.gridView = (NoScrollGridView) convertView
					.findViewById(R.id.gridView);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.userName = (TextView) convertView
					.findViewById(R.id.userName);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.image = (ImageView) convertView
					.findViewById(R.id.profile_image);
			holder.zanLayout = (LinearLayout) convertView.findViewById(R.id.zanLayout);
			holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.shareLayout);
			holder.tv_share_names = (TextView)convertView.findViewById(R.id.tv_share_names);
			holder.comment = (MyLinearLayoutForListView) convertView.findViewById(R.id.listView1);
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.commentLayout);
			holder.subComment = (TextView)convertView.findViewById(R.id.subComment);
			holder.delete = (TextView)convertView.findViewById(R.id.delete);
			holder.shareDesc = (TextView)convertView.findViewById(R.id.shareDesc);
			holder.productName = (TextView)convertView.findViewById(R.id.productName);
			holder.zanImage = (ImageView)convertView.findViewById(R.id.zanImage);
			holder.zanIcon = (ImageView) convertView.findViewById(R.id.iv_share_heart);
			holder.productImage = (ImageView)convertView.findViewById(R.id.productImage);
			holder.oneImage = (ImageView)convertView.findViewById(R.id.oneImage);
			holder.zhanBtn=(TextView)convertView.findViewById(R.id.zhanBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}	
		
		mUserInfo = getItem(position);
		// Tagging the like icon with the post id lets the Callback tell which post was liked from
		// the view alone.
		holder.zanImage.setTag(mUserInfo.getInfoId());
		if (mList != null && mList.size()>0) {
			// Type ids 1, 2, 4 and 5 show the share block with description and product image; 4
			// also shows the product name. Type 0 shows the post's own images instead.
			if("1".equals(mUserInfo.getTypeId())){
				holder.gridView.setVisibility(View.GONE);
				holder.oneImage.setVisibility(View.GONE);
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.productName.setVisibility(View.GONE);
				holder.shareDesc.setText(mUserInfo.getShareDesc());
				ImageLoader.getInstance().displayImage(mUserInfo.getProductImage(), holder.productImage);
			}else if("2".equals(mUserInfo.getTypeId())){
				holder.gridView.setVisibility(View.GONE);
				holder.oneImage.setVisibility(View.GONE);
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.productName.setVisibility(View.GONE);
				holder.shareDesc.setText(mUserInfo.getShareDesc());
				ImageLoader.getInstance().displayImage(mUserInfo.getProductImage(), holder.productImage);
				
			}else if("4".equals(mUserInfo.getTypeId())){
				holder.gridView.setVisibility(View.GONE);
				holder.oneImage.setVisibility(View.GONE);
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.productName.setVisibility(View.VISIBLE);
				holder.productName.setText(mUserInfo.getProductName());
				holder.shareDesc.setText(mUserInfo.getShareDesc());
				ImageLoader.getInstance().displayImage(mUserInfo.getProductImage(), holder.productImage);
				
			}else if ("0".equals(mUserInfo.getTypeId())) {
				// Two or more images go into the grid, exactly one goes into the single large
				// image, and none hides all three media views.
				if(mUserInfo.getUi().size()>1){
					holder.shareLayout.setVisibility(View.GONE);
					holder.oneImage.setVisibility(View.GONE);
					holder.gridView.setVisibility(View.VISIBLE);
					holder.gridView.setAdapter(new MyGridAdapter(mUserInfo.getUi(), mContext));
				} else if(mUserInfo.getUi().size()<=1&&mUserInfo.getUi().size()>0){//只有一张图片
					holder.shareLayout.setVisibility(View.GONE);
					holder.oneImage.setVisibility(View.VISIBLE);
					holder.gridView.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(mUserInfo.getUi().get(0).getUrls(), holder.oneImage);
					holder.oneImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Passes every image URL as image0, image1 and so on, with the count,
							// so the viewer can page through all of them starting at index 0.
							Bundle bundle=new Bundle();
							// Re-reads the post by the captured position because mUserInfo may
							// belong to another row by the time of the tap.
							mUserInfo = mList.get(position);
							List<UserImgs> ui=mUserInfo.getUi();
							for (int i = 0; i < ui.size(); i++) {
								bundle.putString("image"+i, ui.get(i).getUrls());//压入数据
							}
							Intent intent=new Intent(mContext,PicShowActivity.class);
							intent.putExtras(bundle);
							intent.putExtra("position", 0);// 传入选中位置
							intent.putExtra("count", ui.size());
							mContext.startActivity(intent);
							
						}
					});
				}else{
					holder.shareLayout.setVisibility(View.GONE);
					holder.oneImage.setVisibility(View.GONE);
					holder.gridView.setVisibility(View.GONE);
				}
			}else if("5".equals(mUserInfo.getTypeId())){
				holder.gridView.setVisibility(View.GONE);
				holder.oneImage.setVisibility(View.GONE);
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.productName.setVisibility(View.GONE);
				holder.shareDesc.setText(mUserInfo.getShareDesc());
				ImageLoader.getInstance().displayImage(mUserInfo.getProductImage(), holder.productImage);
			}
			
			holder.content.setText(mUserInfo.getContent());
			// The expand button appears only when the text is longer than 110 characters; 120
			// characters shows it, 110 does not.
			if (mUserInfo.getContent().length()>110) {
				holder.zhanBtn.setVisibility(View.VISIBLE);
			}else {
				holder.zhanBtn.setVisibility(View.GONE); 
			}
			// The long-content map is keyed by the content text: "true" means collapsed to 6 lines
			// with the button reading 全文, anything else or a missing entry shows all lines with
			// 收起.
			if ("true".equals(mUserInfo.getLongContent().get(mUserInfo.getContent()))) {
				holder.content.setMaxLines(6);
				holder.zhanBtn.setText("全文");
				
			}else {
				holder.content.setMaxLines(10000);
				holder.zhanBtn.setText("收起"); 
			}
			
			holder.time.setText(mUserInfo.getTime());
			holder.userName.setText(mUserInfo.getUserName());
			ImageLoader.getInstance().displayImage(mUserInfo.getHeadImage(), holder.image);
			holder.image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Both the avatar and the user name open the poster's profile, passing the
					// post's userId as targetUserId.
					mUserInfo = mList.get(position);
					String userId=mUserInfo.getUserId();
					Intent intent=new Intent(mContext,PersonalActivity.class);
					intent.putExtra("targetUserId", userId);
					mContext.startActivity(intent);
				}
			});
			holder.userName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mUserInfo = mList.get(position);
					String userId=mUserInfo.getUserId();
					Intent intent=new Intent(mContext,PersonalActivity.class);
					intent.putExtra("targetUserId", userId);
					mContext.startActivity(intent);
				}
			});
			holder.shareLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Type 1 opens its share URL in the web view; 2 and 4 look the product up by
					// bar code; 5 opens the shared post's detail with its image.
					mUserInfo = mList.get(position);
					if("1".equals(mUserInfo.getTypeId())){
						String shareUrl=mUserInfo.getShareUrl();
						Intent intent=new Intent(mContext,WebViewActivity.class);
						intent.putExtra("title", "详情");
						intent.putExtra("url", shareUrl);
						mContext.startActivity(intent);
					}else if("2".equals(mUserInfo.getTypeId())){
						String barCode=mUserInfo.getBarCode();
						PriceTask mt = new PriceTask();
						// Arguments are read back in this order by PriceTask: bar code, province,
						// city, user id.
						mt.execute(barCode,JccActivity.prince,JccActivity.position,MainActivity.userid);
					}else if("4".equals(mUserInfo.getTypeId())){
						String barCode=mUserInfo.getBarCode();
						PriceTask mt = new PriceTask();
						mt.execute(barCode,JccActivity.prince,JccActivity.position,MainActivity.userid);
					}else if("5".equals(mUserInfo.getTypeId())){
						String pubInfoId=mUserInfo.getPubInfoId();
						Intent intent=new Intent(mContext,PersonalDetailActivity.class);
						intent.putExtra("infoId", pubInfoId);
						
						
						
						
							intent.putExtra("shareImage", mUserInfo.getProductImage());
						
					
						mContext.startActivity(intent);
					}
				}
			});
			
			//处理点赞
			if(!"".equals(mUserInfo.getZanList())){
				// spanStr must be set first, because addClickablePart copies it as the prefix of
				// the names text.
				spanStr = new SpannableString(" ");
				spanStr.setSpan(holder.zanIcon, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				// LinkMovementMethod is what lets the ClickableSpans on each name receive taps.
				holder.tv_share_names.setMovementMethod(LinkMovementMethod.getInstance());
				
				holder.tv_share_names.setText(addClickablePart(mUserInfo.getZanList(),mUserInfo.getZanUser()), TextView.BufferType.SPANNABLE);
				holder.zanLayout.setVisibility(View.VISIBLE);
			}else{
				holder.zanLayout.setVisibility(View.GONE);
			}
			// The like icon is red only when the current user's id is in the post's liker ids.
			if(mUserInfo.getZanUser().contains(JzjActivity.userid)){
				holder.zanImage.setImageResource(R.drawable.circle_zan_red);
			}else{
				holder.zanImage.setImageResource(R.drawable.circle_zan_gray);
			}
			// The delete button shows only on the current user's own posts.
			if(!JzjActivity.userid.equals(mUserInfo.getUserId())){
				holder.delete.setVisibility(View.GONE);
			}else{
				holder.delete.setVisibility(View.VISIBLE);
			}
			adapter = new CommentAdapter(mContext,mUserInfo.getComment());
			
			holder.comment.setAdapter(adapter);
			holder.comment.removeView();
			holder.comment.bindView();
			// Tapping a comment starts a reply to it, unless the comment is the current user's
			// own, which gets a notice instead.
			holder.comment.setOnItemClickListener(new MyLinearLayoutForListView.OnItemClickListener() {
				
				@Override
				public void onItemClicked(View view, Object data, int commentIndex) {
					mUserInfo=mList.get(position);
					String infoId = mUserInfo.getInfoId();
					List<Map<String,String>> comment = mUserInfo.getComment();
					Map<String,String> map = comment.get(commentIndex);
					String parentCommentId = map.get("parentCommentId");
					String eachName = map.get("eachName");
					String commentId = map.get("commentId");
					String userId = map.get("userId");
					if(!userId.equals(MainActivity.userid)){
						Intent intent = new Intent();  
		                intent.setClass(mContext, CircleSubCommentActivity.class);
		                intent.putExtra("infoId", infoId);
		                intent.putExtra("position", position);
		                intent.putExtra("parentCommentId", parentCommentId);
		                intent.putExtra("eachName", eachName);
		                intent.putExtra("commentId", commentId);
		                ((Activity) mContext).startActivityForResult(intent, 1);
					}else{
						new AlertDialog.Builder(mContext).setMessage("不能对自己回复").setPositiveButton("确定", null).show();
					}
				}

				
			});
			holder.subComment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mUserInfo=mList.get(position);
					
					// Stores the post id in the shared field as well as the intent;
					// parentCommentId and commentId of "0" mark a top-level comment rather than a
					// reply.
					infoId = mUserInfo.getInfoId();
					Intent intent = new Intent();  
                    intent.setClass(mContext, CircleSubCommentActivity.class);  
                    intent.putExtra("infoId", infoId);
                    intent.putExtra("position", position);
                    intent.putExtra("parentCommentId", "0");
                    intent.putExtra("commentId", "0");
                    ((Activity) mContext).startActivityForResult(intent, 1);
				}
			});
			holder.zanImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Like handling is left to the owner; this throws if the adapter was built
					// without a Callback.
					callBack.click(v, position);
				}
			});
			holder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// show() returns at once, so infoId below is set before the user can confirm;
					// confirming starts DeleteTask through listen.
					new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage("确认删除吗？")
					.setPositiveButton("确定", listen)
					.setNegativeButton("取消", null)
					.show();
					mUserInfo=mList.get(position);
					infoId = mUserInfo.getInfoId();
				}
			});
			//图片网格的点击事件
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int index,
						long id) {
					Bundle bundle=new Bundle();
					mUserInfo = mList.get(position);
					List<UserImgs> ui=mUserInfo.getUi();
					
					for (int i = 0; i < ui.size(); i++) {
						bundle.putString("image"+i, ui.get(i).getUrls());//压入数据
					}
					Intent intent=new Intent(mContext,PicShowActivity.class);
					intent.putExtras(bundle);
					// The tapped grid cell's index becomes the viewer's start page, so tapping the
					// third image opens at index 2.
					intent.putExtra("position", index);// 传入选中位置
					intent.putExtra("count", ui.size());
					mContext.startActivity(intent);
					
				}
			});
			
			//长按监听
			holder.content.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					mUserInfo = mList.get(position);
					new AlertDialog.Builder(mContext)
					.setMessage("确定要复制文字吗？")
					.setPositiveButton("确定", null)
					.setNegativeButton("取消", null).show();
					// The text is copied as soon as the dialog opens, whichever button is pressed;
					// returning false leaves the long press unconsumed.
					ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(mUserInfo.getContent());  
					return false;
				}
			});
			holder.zhanBtn.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// Flips the post's collapsed flag: "true" becomes "false" and anything else
					// becomes "true", which the next bind turns into the line limit and button
					// label.
					mUserInfo = mList.get(position);					
					Map<String, String> longContent=mUserInfo.getLongContent();
					String s = longContent.get(mUserInfo.getContent());
					if("true".equals(s)){
						notifyDataSetChanged();
						mUserInfo.getLongContent().put(mUserInfo.getContent(), "false");
						
					}else {
						notifyDataSetChanged();
						mUserInfo.getLongContent().put(mUserInfo.getContent(), "true");
					}
					
				}
			});
			
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip the lookups; it is stored as the row view's
	 * tag.
	 */
	public class ViewHolder {
		TextView time;
		TextView content;
		TextView userName;
		NoScrollGridView gridView;
		TextView tv_share_names,subComment,delete,shareDesc,productName,zhanBtn;
		ImageView image ,zanImage,zanIcon,productImage,oneImage;
		LinearLayout zanLayout,shareLayout,commentLayout;
		MyLinearLayoutForListView comment;
	}
	/**
	 * One-character prefix for the likers text; getView sets it just before each addClickablePart
	 * call.
	 */
	SpannableString spanStr;
	/**
	 * Builds spanStr followed by the comma-separated liker names, with each name a link to the
	 * profile whose id is at the same index in targetUserIds, so that list needs at least as many
	 * entries as names.
	 */
	private SpannableStringBuilder addClickablePart(String zanStr,final List<String> targetUserIds) {
		
		SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
		ssb.append(zanStr);
		
		String[] likeUsers = zanStr.split(",");
		if (likeUsers.length>0) {
			for (int i = 0; i < likeUsers.length; i++) {
				String name = likeUsers[i];
				// A name's offset is its first match in zanStr plus the prefix length: for " " and
				// "Ann,Bob", Bob starts at 4 + 1 = 5 and spans 5 to 8.
				int start=zanStr.indexOf(name)+spanStr.length();
				final String userId=targetUserIds.get(i);
				
				ssb.setSpan(new ClickableSpan(){
					
					@Override
					public void onClick(View widget) {
						Intent intent=new Intent(mContext,PersonalActivity.class);
						intent.putExtra("targetUserId", userId);
						mContext.startActivity(intent);
						
					}
					@Override
		            public void updateDrawState(TextPaint ds) {
		                super.updateDrawState(ds);
		                // Draws names in a fixed blue-grey without underline instead of the
		                // default link style.
		                ds.setColor(Color.rgb(120, 136, 169));
		                ds.setUnderlineText(false);
		            }
					
				}, start, start+name.length(), 0);
			}
		}else {
			return ssb;
		}
		return ssb;
		
	}
	

	/**
	 * Fetches price data for a bar code off the UI thread; doInBackground fills the fields and
	 * onPostExecute reads them to choose and fill the result screen.
	 */
	class PriceTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		JSONObject jsonRes = null;

		String storePrice = null;
		String shopPrice = null;
		String price = null;
		String productName = null;
		String cheapCount = null;
		String exactCount = null;
		String expensiveCount = null;
		String commentCount = null;
		String productImage = null;
		String productId = null;
		String supperAgentId = null;
		String content = null;			
		String userid = null;
		String scoreTime = null;
		String barCode = null;
		String score = null;
		JSONArray comments = null;
		JSONArray recommendProducts=null;
		Bundle bd = new Bundle();
		String useridres = null;

		@Override
		protected String doInBackground(String... params) {
			// The first two parameters are sent as barCode and provinceName, the third as cityName
			// and the fourth as userId.
			String result = params[0];
			String prince = params[1];
			String city = params[2];
			useridres=params[3];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.pricepath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair pair = new BasicNameValuePair("barCode", result);
			NameValuePair pair1 = new BasicNameValuePair("provinceName", prince);
			NameValuePair pair2 = new BasicNameValuePair("cityName", city);
			parameters.add(pair);
			parameters.add(pair1);
			parameters.add(pair2);
			parameters.add(new BasicNameValuePair("userId", useridres));
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "utf-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// Any status other than 200 falls through to the "faile" return, which
				// onPostExecute ignores.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),"utf-8");
					jsonRes = JSONObject.fromBean(res);
					resStr = jsonRes.getString("data");
					Log.i("TTT", resStr);
					
					// 如果返回地空，则不解析
					if ("null".equals(resStr)) {
						
						// No product was found; onPostExecute sees resStr "null" and opens the
						// no-product screen.
						return "success";
					} else {
						// 创建一个 JSONTokener，它返回一个 JSON 字符串,获取到一个可以进行JSON解析的对象
						JSONTokener jsonParser = new JSONTokener(resStr);
						// 解析该JSON字符串,生成JSONObject对象
						JSONObject jsonObject = (JSONObject) jsonParser
								.nextValue();
		
						// 存下需要的
						storePrice = jsonObject.getString("storePrice");
						shopPrice = jsonObject.getString("shopPrice");
						price = jsonObject.getString("price");
						productName = jsonObject.getString("productName");
						cheapCount = jsonObject.getString("cheapCount");
						exactCount = jsonObject.getString("exactCount");
						expensiveCount = jsonObject.getString("expensiveCount");
						commentCount = jsonObject.getString("commentCount");
						productImage = jsonObject.getString("productImage");
						barCode = jsonObject.getString("barCode");
						score = jsonObject.getString("score");
						productId = jsonObject.getString("productId");
						supperAgentId = jsonObject.getString("supperAgentId");
						
						comments = jsonObject.getJSONArray("comments");					
						for (int i = 0; i < comments.length(); i++) {
							// Each comment is stored as its JSON text under arrayKey0, arrayKey1
							// and so on; two comments give two keys, and arrayLength 2 is sent
							// later.
							bd.putString("arrayKey"+i, comments.get(i).toString());
						}
						

						// When both prices are present the recommended products are not read and
						// recommendProducts stays null.
						if (!"null".equals(storePrice)
								&& !"null".equals(shopPrice)) {							
							return "success";
						} else {
							// With either price missing, recommended products go under tuiKey0,
							// tuiKey1 and so on, read by the no-price screen.
							recommendProducts=jsonObject.getJSONArray("recommendProducts");
							for (int i = 0; i < recommendProducts.length(); i++) {							
								bd.putString("tuiKey"+i, recommendProducts.get(i).toString());
								
							}
							return "success";
						}
					}
				} 
			} catch (UnsupportedEncodingException e) {
				
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			}

			// Reached on a non-200 status or any caught exception; the result screens are then
			// skipped.
			return "faile";

		}
	
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				Toast.makeText(mContext, "读取成功", Toast.LENGTH_SHORT).show();
				if ("null".equals(resStr)) {
					Intent intent = new Intent(mContext,
							CaptureResultNoProductActivity.class);
					intent.putExtra("barCode", barCode);
					mContext.startActivity(intent);

				} else {
					// && binds tighter than ||, so this branch runs when storePrice is "null", or
					// when shopPrice is "null" and barCode is not.
					if ("null".equals(storePrice)
							|| ("null".equals(shopPrice))
							&& !"null".equals(barCode)) {
						Intent intent = new Intent(mContext,
								CaptureResultNoPriceActivity.class);
						intent.putExtra("price", price);
						intent.putExtra("storePrice", storePrice);
						intent.putExtra("shopPrice", shopPrice);
						intent.putExtra("barCode", barCode);
						intent.putExtra("productName", productName);
						intent.putExtra("cheapCount", cheapCount);
						intent.putExtra("exactCount", exactCount);
						intent.putExtra("expensiveCount", expensiveCount);
						intent.putExtra("productImage", productImage);
						intent.putExtra("productId", productId);
						intent.putExtra("supperAgentId", supperAgentId);
						intent.putExtra("commentCount", commentCount);
						// The counts tell the target screen how many arrayKey and tuiKey extras
						// the bundle holds.
						intent.putExtra("arrayLength", comments.length());
						intent.putExtra("tuiLength", recommendProducts.length());
						intent.putExtra("score",score);
						intent.putExtras(bd);
						mContext.startActivity(intent);

					} else {

						// Reached only when both prices are present, so no recommendation count is
						// sent.
						Intent intent = new Intent(mContext,
								CaptureResultAllActivity.class);
						intent.putExtra("storePrice", storePrice);
						intent.putExtra("shopPrice", shopPrice);
						intent.putExtra("price", price);
						intent.putExtra("productName", productName);
						intent.putExtra("barCode", barCode);
						intent.putExtra("cheapCount", cheapCount);
						intent.putExtra("exactCount", exactCount);
						intent.putExtra("expensiveCount", expensiveCount);
						intent.putExtra("commentCount", commentCount);
						intent.putExtra("productImage", productImage);
						intent.putExtra("arrayLength", comments.length());						
						intent.putExtra("score",score);
						intent.putExtra("productId", productId);
						intent.putExtra("supperAgentId", supperAgentId);
						intent.putExtras(bd);
						mContext.startActivity(intent);
					}
				}
			}
		}
	}
	/**
	 * Post id shared by the delete and reply clicks; the delete dialog's listener reads it when
	 * confirmed.
	 */
	String infoId;
	/**
	 * Asks the server to delete one post for one user and reports the outcome in a toast.
	 */
	class DeleteTask extends AsyncTask<String, Integer, String> {

		String resStr = null;
		Bundle bd = new Bundle();
		int count = 0;
		String message = null;
		@Override
		protected String doInBackground(String... params) {
			
			// Parameters come as post id then user id, matching the execute call in listen.
			String infoId=params[0];
			String userid=params[1];
			
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.deletePath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			BasicNameValuePair pair = new BasicNameValuePair(
					"userId", userid);
			BasicNameValuePair pair1 = new BasicNameValuePair(
					"infoId", infoId);
			parameters.add(pair);
			parameters.add(pair1);
			HttpEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(parameters, "utf-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),
							"utf-8");
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentsParser
							.nextValue();				
					// message is read before the count check, so a reply with a count of 0 or less
					// still supplies the text shown in the failure toast.
					resStr = jsonObject.getString("data");
					message = jsonObject.getString("message");
					// A non-numeric data value throws NumberFormatException, which the last
					// catch clause turns into a failure.
					count = Integer.parseInt(resStr);
					// Only a positive count counts as success; zero or a negative value falls
					// through to "faile".
					if(count>0){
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
			if ("success".equals(result)) {
				Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
			}else{
				// On failure the toast shows the server's message, which stays null when the
				// request failed before the reply was parsed.
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
