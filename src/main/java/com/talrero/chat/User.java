/*
 * Data holder for one contact. UserDao stores alias in the "nick" column and headimg in "avatar",
 * and it uses userName as both the primary key and the map key, so two users with the same name
 * replace each other.
 */
package com.talrero.chat;

/**
 * 好友（联系人）
 */
public class User {
	private String userName;
	private String userId;
	private String alias;
	private String headimg;
	private String sex;
	private String mobilePhone;
	private String backImageId;
	private String uploadBackImage;
	private String beizhu;
	/**
	 * Kept only in memory: UserDao neither writes nor reads it, so contacts loaded from the
	 * database have 0 here.
	 */
	private int unreadMsgCount;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getBackImageId() {
		return backImageId;
	}

	public void setBackImageId(String backImageId) {
		this.backImageId = backImageId;
	}

	public String getUploadBackImage() {
		return uploadBackImage;
	}

	public void setUploadBackImage(String uploadBackImage) {
		this.uploadBackImage = uploadBackImage;
	}

	public String getBeizhu() {
		return beizhu;
	}

	public void setBeizhu(String beizhu) {
		this.beizhu = beizhu;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
}
