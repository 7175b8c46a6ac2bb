/*
 * Fetches a URL's body with an HTTP GET through Apache HttpClient, and pulls a nested object out
 * of an org.json JSONObject. getJsonStr uses createHttpClient, which sets short timeouts.
 */
package com.torrerio.android.commons.utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JsonUtil {
	public static String getJsonStr(String url) throws Exception {
		String reStr = "";
		// A new client is built on every call and shut down before it returns.
		HttpClient httpClient = createHttpClient();
		HttpGet request = new HttpGet(url);
		HttpResponse response = httpClient.execute(request);
		// Only status 200 yields the body; any other status returns the empty string.
		if (response.getStatusLine().getStatusCode() == 200) {
			// 请求和响应都成功了
			HttpEntity entity = response.getEntity();
			reStr = EntityUtils.toString(entity);
		}
		httpClient.getConnectionManager().shutdown();
		return reStr;
	}

	public static JSONObject getJSONObject(JSONObject jsonObject, String key)
			throws Exception {
		// org.json throws a JSONException when the key is missing or its value is not an object.
		return jsonObject.getJSONObject(key);
	}

	final static HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();

		// Both limits are 5000 ms: one for opening the connection and one for waiting on socket
		// data.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 5000);

		return new DefaultHttpClient(params);
	}
}
