/*
 * Holds one private message with sender, target, feedback id and time. All scalar fields are plain
 * strings with getters and setters. replys is created empty and has only a getter, so every
 * instance starts with a non-null list and replies are added to the returned list.
 */
package com.talrero.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 私信
 */
public class LetterRecieve {

	private String userName;
	private String content;
	private String targetUserId;
	private String headImage;
	private String feedBackId;
	private String time;
	private String targetuserName;
	/**
	 * Each reply is a string map. getReplys hands out this same object, so changes through it
	 * change the message.
	 */
	private List<Map<String, String>> replys = new ArrayList<Map<String, String>>();

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTargetUserId() {
		return targetUserId;
	}

	public void setTargetUserId(String targetUserId) {
		this.targetUserId = targetUserId;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getFeedBackId() {
		return feedBackId;
	}

	public void setFeedBackId(String feedBackId) {
		this.feedBackId = feedBackId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTargetuserName() {
		return targetuserName;
	}

	public void setTargetuserName(String targetuserName) {
		this.targetuserName = targetuserName;
	}

	public List<Map<String, String>> getReplys() {
		return replys;
	}
}
