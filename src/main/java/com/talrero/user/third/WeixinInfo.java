/*
 * Read-only holder of a profile's nickname, openid and headimgurl; all three stay null until the
 * private fields are filled.
 */
package com.talrero.user.third;

/**
 * 微信登录返回的用户信息
 */
public class WeixinInfo {
	private String nickname;
	private String openid;
	private String headimgurl;

	public String getNickname() {
		return nickname;
	}

	public String getOpenid() {
		return openid;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}
}
