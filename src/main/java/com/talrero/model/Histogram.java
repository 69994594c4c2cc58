/*
 * Data holder for one bar of a bar chart: a float percentage, a display value and shop name as
 * strings, and an int color. It has plain getters and setters and does no range checks.
 */
package com.talrero.model;

/**
 * 柱状图数据
 */
public class Histogram {

	private float percentage;
	private String value;
	private String shopName;
	private int color;

	public float getPercentage() {
		return percentage;
	}

	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
