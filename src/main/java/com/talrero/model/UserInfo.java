/*
 * Holds one circle post: author, text, time and ids, with optional product, share, barcode and
 * public-article references, plus long content, images, comments and likes. Scalar fields are
 * strings with matching getters and setters. The map and the three lists are created when the
 * object is built and have getters only. So they are never null, and callers fill them by adding
 * to the returned collections, which are the very objects held here.
 */
package com.talrero.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 圈子动态
 */
public class UserInfo {

	private String userId;
	private String headImage;
	private String userName;
	private String content;
	private String time;
	private String infoId;
	private String backImageId;
	private String typeId;
	private String productImage;
	private String productName;
	private String shareDesc;
	private String shareUrl;
	/**
	 * barCode and pubInfoId are plain strings with no format check; null until their setters run.
	 */
	private String barCode;
	private String pubInfoId;
	/**
	 * The zanList string and the zanUser list are independent, so setting one leaves the other
	 * unchanged.
	 */
	private String zanList;
	/**
	 * A string-to-string map with no fixed keys enforced here; whatever the filling code puts in
	 * is kept.
	 */
	private Map<String, String> longContent = new HashMap<String, String>();
	private List<UserImgs> ui = new ArrayList<UserImgs>();
	/**
	 * Each comment is a string map whose keys come from the code that fills it; the list keeps
	 * insertion order.
	 */
	private List<Map<String, String>> comment = new ArrayList<Map<String, String>>();
	/**
	 * Like entries are plain strings. Duplicates are not filtered, since it is an ArrayList.
	 */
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

	public String getBackImageId() {
		return backImageId;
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

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getPubInfoId() {
		return pubInfoId;
	}

	public void setPubInfoId(String pubInfoId) {
		this.pubInfoId = pubInfoId;
	}

	public String getZanList() {
		return zanList;
	}

	public void setZanList(String zanList) {
		this.zanList = zanList;
	}

	public Map<String, String> getLongContent() {
		return longContent;
	}

	public List<UserImgs> getUi() {
		return ui;
	}

	public List<Map<String, String>> getComment() {
		return comment;
	}

	public List<String> getZanUser() {
		return zanUser;
	}
}
