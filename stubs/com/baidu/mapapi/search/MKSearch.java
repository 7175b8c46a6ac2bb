// Working replacement for the Baidu search SDK 2.x place search (a server the app cannot reach): it asks the
// replacement server's place search, whose base URL the system property "baotouxing.placeSearch" gives,
// GET {base}/place/search?q=..&lat=..&lng=..&radius=..&page=..&pageSize=10 with the centre in WGS-84, and hands
// the answer (WGS-84 points, nearest first) to onGetPoiResult on the main looper with BD-09 points. The request
// runs on its own thread; an answer to a request that a later one replaced is dropped.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

public class MKSearch {
	private static final int PAGE_SIZE = 10;
	/** Error codes given to onGetPoiResult (the result is then null). */
	private static final int ERROR_NETWORK_CONNECT = 2, ERROR_NETWORK_DATA = 3, ERROR_RESULT_NOT_FOUND = 100;

	private final Handler main = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;
	private String key;
	private GeoPoint centre;
	private int radius;
	private int pages;
	private int request;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/** Starts a search for page 0; 0 when it is under way, -1 without init, key or centre. */
	public int poiSearchNearBy(String key, GeoPoint centre, int radius) {
		if (listener == null || key == null || centre == null) {
			return -1;
		}
		this.key = key;
		this.centre = centre;
		this.radius = radius;
		pages = 0;
		search(0);
		return 0;
	}

	/** Asks for another page (0-based) of the last search; -1 before its first answer or past its last page. */
	public int goToPoiPage(int page) {
		if (listener == null || page < 0 || page >= pages) {
			return -1;
		}
		search(page);
		return 0;
	}

	public void destory() {
		listener = null;
		request++;
	}

	private void search(final int page) {
		final int id = ++request;
		final String base = System.getProperty("baotouxing.placeSearch");
		final String query = key;
		final GeoPoint at = toWgs84(centre);
		final int r = radius;
		new Thread(new Runnable() {
			public void run() {
				ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
				int total = 0;
				int error;
				try {
					if (base == null) {
						throw new IOException("baotouxing.placeSearch is not set");
					}
					JSONObject answer = new JSONObject(get(base + "/place/search?q=" + URLEncoder.encode(query, "UTF-8")
							+ String.format(Locale.US, "&lat=%.6f&lng=%.6f", at.getLatitudeE6() / 1e6, at.getLongitudeE6() / 1e6)
							+ "&radius=" + r + "&page=" + page + "&pageSize=" + PAGE_SIZE));
					total = answer.getInt("total");
					JSONArray results = answer.getJSONArray("results");
					for (int i = 0; i < results.length(); i++) {
						JSONObject o = results.getJSONObject(i);
						MKPoiInfo poi = new MKPoiInfo();
						poi.name = o.isNull("name") ? null : o.getString("name");
						poi.address = o.isNull("address") ? null : o.getString("address");
						poi.phoneNum = o.isNull("phone") ? null : o.getString("phone");
						poi.pt = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint((int) Math.round(o.getDouble("lat") * 1e6),
								(int) Math.round(o.getDouble("lng") * 1e6)));
						pois.add(poi);
					}
					error = pois.isEmpty() ? ERROR_RESULT_NOT_FOUND : 0;
				} catch (IOException e) {
					error = ERROR_NETWORK_CONNECT;
				} catch (JSONException e) {
					error = ERROR_NETWORK_DATA;
				}
				final int err = error;
				final int pageCount = (total + PAGE_SIZE - 1) / PAGE_SIZE;
				final MKPoiResult result = err == 0 ? new MKPoiResult(pois) : null;
				main.post(new Runnable() {
					public void run() {
						if (id == request && listener != null) {
							pages = err == 0 ? pageCount : pages;
							listener.onGetPoiResult(result, 0, err);
						}
					}
				});
			}
		}).start();
	}

	private static String get(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(15000);
		try {
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + c.getResponseCode());
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}

	/** BD-09 to WGS-84: the inverse of CoordinateConvert.fromWgs84ToBaidu by fixed-point iteration. */
	private static GeoPoint toWgs84(GeoPoint bd) {
		GeoPoint w = bd;
		for (int i = 0; i < 3; i++) {
			GeoPoint b = CoordinateConvert.fromWgs84ToBaidu(w);
			w = new GeoPoint(w.getLatitudeE6() + bd.getLatitudeE6() - b.getLatitudeE6(),
					w.getLongitudeE6() + bd.getLongitudeE6() - b.getLongitudeE6());
		}
		return w;
	}
}
