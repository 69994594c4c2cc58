/*
 * Wraps a single image address string in urls, with a getter and setter.
 */
package com.talrero.model;

/**
 * 圈子图片
 */
public class UserImgs {

	private String urls;

	public String getUrls() {
		return urls;
	}

	public void setUrls(String urls) {
		this.urls = urls;
	}
}
