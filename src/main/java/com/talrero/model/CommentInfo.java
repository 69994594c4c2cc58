/*
 * Holds one product comment for display: author name, text, time and avatar address as strings,
 * five star slots, and the attached images. The show01 to show05 fields store drawable resource
 * ids, one per star. CaptureResultBase fills each with a red or gray star depending on the score.
 * images is created empty and has no setter, so callers add to the returned list.
 */
package com.talrero.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品评论
 */
public class CommentInfo {

	private String userName;
	private String content;
	private String scoreTime;
	private String headImage;
	/**
	 * Drawable id for the first star; it stays 0 until setShow01 runs.
	 */
	private int show01;
	private int show02;
	private int show03;
	private int show04;
	private int show05;
	/**
	 * Never null. getImages returns this same list, so additions made through it change the
	 * comment.
	 */
	private List<UserImgs> images = new ArrayList<UserImgs>();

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

	public String getScoreTime() {
		return scoreTime;
	}

	public void setScoreTime(String scoreTime) {
		this.scoreTime = scoreTime;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public int getShow01() {
		return show01;
	}

	public void setShow01(int show01) {
		this.show01 = show01;
	}

	public int getShow02() {
		return show02;
	}

	public void setShow02(int show02) {
		this.show02 = show02;
	}

	public int getShow03() {
		return show03;
	}

	public void setShow03(int show03) {
		this.show03 = show03;
	}

	public int getShow04() {
		return show04;
	}

	public void setShow04(int show04) {
		this.show04 = show04;
	}

	public int getShow05() {
		return show05;
	}

	public void setShow05(int show05) {
		this.show05 = show05;
	}

	public List<UserImgs> getImages() {
		return images;
	}
}
