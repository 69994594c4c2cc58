/*
 * Binds a list of PublicUserInfo posts to recycled rows. Each row shows the author's avatar, name,
 * sex icon, time, text and like count, plus a nested comment list that gets a fresh
 * PublicCommentAdapter on every bind. Row widgets are cached in a ViewHolder stored as the view's
 * tag. Click handlers created in getView capture the row position: tapping a nested comment or the
 * reply label opens PublicSubCommentActivity for a result, tapping the like icon goes to the
 * host's Callback, and long-pressing the text copies it. The comment, like and reply actions first
 * check PersonalDetailActivity.userid and otherwise show a login prompt.
 */
package com.talrero.activity.pub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrero.model.PublicUserInfo;
import com.talrero.user.LoginActivity;
import com.talrero.utils.linearlayout.MyPublicLinearLayoutForListView;
import com.talrero.utils.linearlayout.PublicCommentAdapter;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * The context passed in must be an Activity, because both reply paths cast mContext to Activity to
 * call startActivityForResult.
 */
class WeChatAdapter extends BaseAdapter {
    
    /**
     * Kept by reference and read again inside the click listeners when a tap happens, so a tap
     * sees whatever entry is at the captured index at that moment.
     */
    private List<PublicUserInfo> mList;
    
    PublicCommentAdapter adapter;
    
    /**
     * Holds whichever item was bound or clicked most recently. getView and the comment-click
     * listener both overwrite it, so it never belongs to one particular row.
     */
    private PublicUserInfo mUserInfo;
    
    private Context mContext;
    
    /**
     * Reassigned on every getView call, so it only refers to the row currently being bound; the
     * listeners use their own captured values instead.
     */
    ViewHolder holder;
    /**
     * Receives like-icon taps together with the row position; the adapter itself does not change
     * like state.
     */
    Callback callBack;
    
    public WeChatAdapter(Context context, List<PublicUserInfo> contentList,Callback callBack) {
        mList = contentList;
        mContext = context;
        this.callBack  = callBack;
    }
    
    @Override
    public int getCount() {
        return mList.size();
    }
    
    @Override
    public PublicUserInfo getItem(int position) {
        return mList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // if null create new;else return view which exists
        if (convertView == null) {
            // A new row inflates the item layout against parent without attaching it, looks up
            // each child once and stores the holder as the tag. A recycled row takes its holder
            // back from that tag.
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_public_persona_detail_item, parent, false);
            holder.content = (TextView)convertView.findViewById(R.id.content);
            holder.userName = (TextView)convertView.findViewById(R.id.userName);
            holder.time = (TextView)convertView.findViewById(R.id.time);
            holder.image = (ImageView)convertView.findViewById(R.id.profile_image);
            holder.commentIcon = (ImageView)convertView.findViewById(R.id.imageView1);
            holder.comment = (MyPublicLinearLayoutForListView)convertView.findViewById(R.id.listView1);
            holder.subComment = (TextView)convertView.findViewById(R.id.subComment);
            holder.zanCount = (TextView)convertView.findViewById(R.id.zanCount);
            holder.zanImage = (ImageView)convertView.findViewById(R.id.zanImage);
            holder.sexImage = (ImageView)convertView.findViewById(R.id.sexImage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        mUserInfo = getItem(position);
        if (mList != null && mList.size() > 0) {
            ImageLoader.getInstance().displayImage(mUserInfo.getHeadImage(), holder.image);
            holder.userName.setText(mUserInfo.getUserName());
            // Only the exact string "0" picks around_sex_man; any other value, including null,
            // shows around_sex_faman.
            if ("0".equals(mUserInfo.getSex())) {
                holder.sexImage.setImageResource(R.drawable.around_sex_man);
            } else {
                holder.sexImage.setImageResource(R.drawable.around_sex_faman);
            }
            // Only the exact string "true" counts as liked and picks ping_red; anything else shows
            // ping_gray.
            if ("true".equals(mUserInfo.getIsZan())) {
                holder.zanImage.setImageResource(R.drawable.ping_red);
            } else {
                holder.zanImage.setImageResource(R.drawable.ping_gray);
            }
            holder.time.setText(mUserInfo.getTime());
            holder.content.setText(mUserInfo.getContent());
            // The count is wrapped in parentheses, so a count of 12 is shown as "(12)".
            holder.zanCount.setText("(" + mUserInfo.getZanCount() + ")");
            
            // A new PublicCommentAdapter over this item's comment maps is set on the nested layout
            // on every bind. removeView and then bindView are called on it afterward, so the
            // recycled layout does not keep the previous item's comments.
            adapter = new PublicCommentAdapter(mContext, mUserInfo.getComment());
            holder.comment.setAdapter(adapter);
            holder.comment.removeView();
            holder.comment.bindView();
            // An infoId of "0" renders the row with every child hidden. Because rows are recycled,
            // the else branch must set each widget back to VISIBLE, or a reused row would stay
            // blank.
            if ("0".equals(mUserInfo.getInfoId())) {
                holder.image.setVisibility(View.GONE);
                holder.content.setVisibility(View.GONE);
                holder.userName.setVisibility(View.GONE);
                holder.time.setVisibility(View.GONE);
                holder.comment.setVisibility(View.GONE);
                holder.subComment.setVisibility(View.GONE);
                holder.zanCount.setVisibility(View.GONE);
                holder.zanImage.setVisibility(View.GONE);
                holder.sexImage.setVisibility(View.GONE);
                holder.commentIcon.setVisibility(View.GONE);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.VISIBLE);
                holder.userName.setVisibility(View.VISIBLE);
                holder.time.setVisibility(View.VISIBLE);
                holder.comment.setVisibility(View.VISIBLE);
                holder.subComment.setVisibility(View.VISIBLE);
                holder.zanCount.setVisibility(View.VISIBLE);
                holder.zanImage.setVisibility(View.VISIBLE);
                holder.sexImage.setVisibility(View.VISIBLE);
                holder.commentIcon.setVisibility(View.VISIBLE);
            }
            
            //评论
            holder.comment.setOnItemClickListener(new MyPublicLinearLayoutForListView.OnItemClickListener() {
                
                // position is the row captured at bind time; commentPosition indexes that row's comment
                // list.
                @Override
                public void onItemClicked(View view, Object obj, int commentPosition) {
                    // Refreshes mUserInfo from the captured position, because by the time of the
                    // click the field may hold another row's item. The tapped comment map supplies
                    // the keys. Its commentId is sent as parentCommentId, so the reply targets
                    // that comment, while grandParentCommentId is passed through unchanged.
                    if (!"".equals(PersonalDetailActivity.userid)) {
                        mUserInfo = mList.get(position);
                        String infoId = mUserInfo.getInfoId();
                        List<Map<String, String>> comment = mUserInfo.getComment();
                        Map<String, String> map = comment.get(commentPosition);
                        String parentCommentId = map.get("parentCommentId");
                        String grandParentCommentId = map.get("grandParentCommentId");
                        String eachName = map.get("eachName");
                        String commentId = map.get("commentId");
                        String userId = map.get("userId");
                        // Each comment map must contain userId. A reply to a comment whose userId
                        // equals the current PersonalDetailActivity.userid is refused with a
                        // message dialog; any other comment opens the reply screen with request
                        // code 3.
                        if(!userId.equals(PersonalDetailActivity.userid)){
                            Intent intent = new Intent(mContext, PublicSubCommentActivity.class);
                            intent.putExtra("infoId", infoId);
                            intent.putExtra("grandParentCommentId", grandParentCommentId);
                            intent.putExtra("parentCommentId", commentId);
                            intent.putExtra("position", position);
                            intent.putExtra("eachName", eachName);
                            ((Activity)mContext).startActivityForResult(intent, 3);
                        }else{
                            new AlertDialog.Builder(mContext).setMessage("不能对自己回复").setPositiveButton("确定", null).show();
                        }
                        
                        
                    } else {
                        // The confirm button of the login prompt uses the shared listener field,
                        // which starts LoginActivity.
                        new AlertDialog.Builder(mContext).setMessage("请先登录").setPositiveButton("确定", listener).setNegativeButton("取消", null).show();
                    }
                }
            });
            
            //赞一个
            holder.zanImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (!"".equals(PersonalDetailActivity.userid)) {
                        // Like handling is left entirely to the host, which gets the tapped view
                        // and the row position.
                        callBack.click(view,position);
                    } else {
                        new AlertDialog.Builder(mContext).setMessage("请先登录").setPositiveButton("确定", listener).setNegativeButton("取消", null).show();
                    }
                }
            });
            
            //写评论
            holder.subComment.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    if (!"".equals(PersonalDetailActivity.userid)) {
                        
                        // This is a reply to the post itself, so grandParentCommentId and
                        // parentCommentId are both the item's own commentId. Request code 2 tells
                        // it apart from the code 3 used for replies to a comment when the result
                        // reaches the Activity.
                        PublicUserInfo publicUserInfo = mList.get(position);
                        
                        Intent intent = new Intent(mContext, PublicSubCommentActivity.class);
                        intent.putExtra("infoId", publicUserInfo.getInfoId());
                        intent.putExtra("grandParentCommentId", publicUserInfo.getCommentId());
                        intent.putExtra("parentCommentId", publicUserInfo.getCommentId());
                        intent.putExtra("position", position);
                        ((Activity)mContext).startActivityForResult(intent, 2);
                    } else {
                        new AlertDialog.Builder(mContext).setMessage("请先登录").setPositiveButton("确定", listener).setNegativeButton("取消", null).show();
                    }
                }                
            });
            
            // Copies the content of the entry at the captured position through
            // ClipboardManager.setText. It returns false, so the long click is not reported as
            // consumed.
            holder.content.setOnLongClickListener(new View.OnLongClickListener() {                
                @Override
                public boolean onLongClick(View view) {
                    PublicUserInfo publicUserInfo = mList.get(position);
                    new AlertDialog.Builder(mContext).setMessage("确定要复制文字吗？").setPositiveButton("确定", null).setNegativeButton("取消",null).show();
                    
                    ClipboardManager cmb =(ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                   cmb.setText(publicUserInfo.getContent());
                    
                    return false;
                }
            });
        }
        return convertView;
    }
    
    /**
     * Holds the views that are found once per inflated row and reused each time that row is
     * rebound.
     */
    public class ViewHolder {
        TextView content;
        TextView userName;
        TextView time;
        ImageView image,zanImage,sexImage,commentIcon;
        MyPublicLinearLayoutForListView comment;
        TextView subComment;
        TextView zanCount;
    }
    
    /**
     * Shared by the three login prompts. Whichever dialog or button index fires it, it starts
     * LoginActivity from mContext.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            Intent intent = new Intent(mContext,LoginActivity.class);
            mContext.startActivity(intent);
        }
    };
    
    /**
     * 点赞回调
     */
    public interface Callback{
        /**
         * position is the row index captured when that row was bound.
         */
        void click(View v,int position);
    }
}
