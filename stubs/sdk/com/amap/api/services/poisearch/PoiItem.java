/* Stand-in for the AMap search SDK's PoiItem: a place found, with its distance in metres from the search centre. */
package com.amap.api.services.poisearch;

public class PoiItem {

	private final String title;
	private final String snippet;
	private final int distance;

	PoiItem(String title, String snippet, int distance) {
		this.title = title;
		this.snippet = snippet;
		this.distance = distance;
	}

	public String getTitle() {
		return title;
	}

	/** The address. */
	public String getSnippet() {
		return snippet;
	}

	public int getDistance() {
		return distance;
	}
}
