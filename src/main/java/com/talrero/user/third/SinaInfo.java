/*
 * Read-only holder of a profile's screen_name and profile_image_url; both fields start null.
 */
package com.talrero.user.third;

/**
 * 新浪微博登录返回的用户信息
 */
public class SinaInfo {
	private String screen_name;
	private String profile_image_url;

	public String getScreen_name() {
		return screen_name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}
}
