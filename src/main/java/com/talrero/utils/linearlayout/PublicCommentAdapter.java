/*
 * CommentAdapter under its own name: the same jzj_circle_item_comment rows showing each map's
 * "user" value.
 */
package com.talrero.utils.linearlayout;

import java.util.List;
import java.util.Map;

import android.content.Context;

//公众号文章评论：与圈子评论同样的行（"名字:内容"或"名字回复名字:内容"）
public class PublicCommentAdapter extends CommentAdapter {

	public PublicCommentAdapter(Context context, List<Map<String, String>> itemList) {
		super(context, itemList);
	}
}
