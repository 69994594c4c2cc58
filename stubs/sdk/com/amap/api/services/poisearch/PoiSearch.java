/*
 * Stand-in for the AMap search SDK's place search: a keyword search around a centre within a radius.
 * It answers from a seed file of places instead of the map service: stubs/sdk/places.json (the setting
 * saoma.places names another), a list of {title, snippet (address), type, lat, lng}. A place matches when
 * its title or type holds the keyword; matches within the radius come nearest first, with their distance.
 * The result reaches the listener on the main thread; rCode 0 is success.
 */
package com.amap.api.services.poisearch;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class PoiSearch {

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				PoiResult result = null;
				int rCode = 0;
				try {
					result = new PoiResult(search());
				} catch (Exception e) {
					e.printStackTrace();
					rCode = 1;
				}
				final PoiResult r = result;
				final int code = rCode;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onPoiSearched(r, code);
						}
					}
				});
			}
		}).start();
	}

	private ArrayList<PoiItem> search() throws Exception {
		List<Map<String, Object>> places;
		try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("saoma.places", "stubs/sdk/places.json")), StandardCharsets.UTF_8)) {
			places = new Gson().fromJson(in, new TypeToken<List<Map<String, Object>>>() {}.getType());
		}
		ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		for (Map<String, Object> p : places) {
			String title = String.valueOf(p.get("title"));
			if (!title.contains(query.keyword) && !String.valueOf(p.get("type")).contains(query.keyword)) {
				continue;
			}
			// Without setBound this throws, so the listener gets rCode 1 and a null result; AMap
			// would search the query's city instead.
			int metres = (int) Math.round(metres(bound.center, ((Number) p.get("lat")).doubleValue(), ((Number) p.get("lng")).doubleValue()));
			if (metres <= bound.radius) {
				found.add(new PoiItem(title, String.valueOf(p.get("snippet")), metres));
			}
		}
		// Every match comes back at once, not one page of results as the AMap service gives.
		found.sort(Comparator.comparingInt(PoiItem::getDistance));
		return found;
	}

	/** Great-circle distance in metres (haversine). */
	private static double metres(LatLonPoint c, double lat, double lng) {
		double la1 = Math.toRadians(c.getLatitude()), la2 = Math.toRadians(lat);
		double dl = Math.toRadians(lng - c.getLongitude());
		double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
		return 6371000 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	public static class Query {
		final String keyword;

		/** keyword, category and city; this stand-in searches by the keyword and the bound alone. */
		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
		}
	}

	public static class SearchBound {
		final LatLonPoint center;
		final int radius;

		/** A circle of radius metres around center. */
		public SearchBound(LatLonPoint center, int radius) {
			this.center = center;
			this.radius = radius;
		}
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);
	}
}
