/*
 * Holds one comment on a public-account article: author avatar and name, time, text, sex, like
 * state and count, and the article and comment ids. Every scalar is stored as a string with a
 * getter and setter. comment is a list of string maps that starts empty and has only a getter, so
 * replies are added to the returned list.
 */
package com.talrero.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 公众号文章评论
 */
public class PublicUserInfo {

	private String headImage;
	private String userName;
	private String time;
	private String content;
	private String sex;
	/**
	 * isZan and zanCount are strings rather than a boolean and an int. Callers parse them, and
	 * nothing here checks their format.
	 */
	private String isZan;
	private String zanCount;
	private String infoId;
	private String commentId;
	/**
	 * Never null. getComment returns this same list, so additions through it change this object.
	 */
	private List<Map<String, String>> comment = new ArrayList<Map<String, String>>();

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIsZan() {
		return isZan;
	}

	public void setIsZan(String isZan) {
		this.isZan = isZan;
	}

	public String getZanCount() {
		return zanCount;
	}

	public void setZanCount(String zanCount) {
		this.zanCount = zanCount;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public List<Map<String, String>> getComment() {
		return comment;
	}
}
