/*
 * Holds one post on a user's personal page: author, text, time, ids, optional product and share
 * details, and like data. Scalar fields are strings with getters and setters. The ui image list
 * and the zanUser list are created empty and exposed only through getters, so they are never null
 * and callers fill them by adding to the returned lists.
 */
package com.talrero.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页动态
 */
public class PersonalPage {

	private String userId;
	private String headImage;
	private String userName;
	private String content;
	private String time;
	private String infoId;
	/**
	 * backImageId has a setter but no getter, so a value stored here cannot be read back through
	 * this class.
	 */
	private String backImageId;
	private String typeId;
	private String productImage;
	private String productName;
	private String shareDesc;
	private String shareUrl;
	/**
	 * zanList is a single string kept apart from the zanUser list; nothing here keeps the two in
	 * step.
	 */
	private String zanList;
	/**
	 * getUi and getZanUser return these exact list objects, so code that fills or clears them
	 * changes the post itself.
	 */
	private List<UserImgs> ui = new ArrayList<UserImgs>();
	private List<String> zanUser = new ArrayList<String>();

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public void setBackImageId(String backImageId) {
		this.backImageId = backImageId;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getProductImage() {
		return productImage;
	}

	public void setProductImage(String productImage) {
		this.productImage = productImage;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getShareDesc() {
		return shareDesc;
	}

	public void setShareDesc(String shareDesc) {
		this.shareDesc = shareDesc;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getZanList() {
		return zanList;
	}

	public void setZanList(String zanList) {
		this.zanList = zanList;
	}

	public List<UserImgs> getUi() {
		return ui;
	}

	public List<String> getZanUser() {
		return zanUser;
	}
}
