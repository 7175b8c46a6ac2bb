/*
 * Sends POI name searches to a map data service and turns service geometries into map points.
 * excute_geoSQL builds a JSON query, posts it through request and parses the answer with Gson. Any
 * failure comes back as null, whether it happens while building the query, in the HTTP call or in
 * parsing.
 */
package com.belmedor.baotouxing.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrerio.android.data.GetFeaturesResult;
import com.torrerio.android.maps.Point2D;
import com.torrerio.services.components.commontypes.Geometry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图数据服务: POI 查询(featureResults.json, SQL 方式)
 */
public class DataUtil
{
	/**
	 * 按名称关键字和行政区代码查询 POI,阻塞调用(在子线程中执行),失败返回 null
	 * @param keyword 名称关键字
	 * @param codes 加引号的行政区代码,如 "'150202','150203'"
	 */
	public static GetFeaturesResult excute_geoSQL(String keyword, String codes)
	{
		try {
			JsonObject query = new JsonObject();
			query.addProperty("getFeatureMode", "SQL");
			JsonArray datasets = new JsonArray();
			datasets.add("TrafficAnalystPOI:POI");
			query.add("datasetNames", datasets);
			JsonObject parameter = new JsonObject();
			// 单引号转义,避免关键字破坏过滤条件
			parameter.addProperty("attributeFilter", "NAME like '%" + keyword.replace("'", "''") + "%' and ADMINCODE in (" + codes + ")");
			query.add("queryParameter", parameter);
			// At most 100 matches come back, even when more names match.
			query.addProperty("maxFeatures", 100);
			String body = request(ServerURL.url_getpoilike + "/featureResults.json?returnContent=true", query.toString());
			return new Gson().fromJson(body, GetFeaturesResult.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 几何对象的点(x 经度, y 纬度)
	 */
	public static List<Point2D> getPiontsFromGeometry(Geometry geometry)
	{
		// Null input gives null rather than an empty list, so callers must check for it.
		if (geometry == null || geometry.points == null) {
			return null;
		}
		List<Point2D> list = new ArrayList<Point2D>();
		// Copies each service point into the map library's Point2D, keeping x and y and the order.
		for (com.torrerio.services.components.commontypes.Point2D p : geometry.points) {
			list.add(new Point2D(p.x, p.y));
		}
		return list;
	}

	/**
	 * HTTP 请求: json 为 null 时 GET,否则 POST json;返回正文,非 200 时抛出异常
	 */
	static String request(String url, String json) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			// A null body means a GET: no output stream is opened and the default method is kept.
			if (json != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(json.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200, including other 2xx codes, becomes an IOException, which
			// excute_geoSQL turns into null.
			if (conn.getResponseCode() != 200) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream; the > 0 test also stops on 0, which a
			// blocking read returns only for an empty buffer.
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			// The bytes are gathered in full before decoding, so a multi-byte UTF-8 character
			// split across two reads still decodes correctly.
			return bytes.toString("UTF-8");
		} finally {
			// disconnect runs even when an exception skips closing the input stream.
			conn.disconnect();
		}
	}
}
