/*
 * Holds one public-account article: title, time, a large image and its info id. It also holds
 * childList, a list of string maps that starts empty and is reachable only through its getter, so
 * entries are added to the returned list.
 */
package com.talrero.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 公众号文章
 */
public class PublicPerson {

	private String title;
	private String time;
	private String bigImage;
	private String infoId;
	private List<Map<String, String>> childList = new ArrayList<Map<String, String>>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getBigImage() {
		return bigImage;
	}

	public void setBigImage(String bigImage) {
		this.bigImage = bigImage;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public List<Map<String, String>> getChildList() {
		return childList;
	}
}
