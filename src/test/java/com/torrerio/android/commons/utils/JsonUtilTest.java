/*
 * Runs a local JDK HttpServer that answers every path with the same JSON body, with status 200
 * only for /ok and 404 otherwise. The test checks that JsonUtil.getJsonStr returns the body on 200
 * and an empty string on the 404. It also checks that getJSONObject throws JSONException for a
 * missing key.
 */
package com.torrerio.android.commons.utils;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class JsonUtilTest {
	@Test
	public void getsTheBodyOnlyOn200() throws Exception {
		// Port 0 lets the OS choose a free port, which is read back below through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = "{\"layer\":{\"id\":7}}".getBytes();
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/ok") ? 200 : 404, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			JSONObject json = new JSONObject(JsonUtil.getJsonStr(base + "/ok"));
			assertEquals(7, JsonUtil.getJSONObject(json, "layer").getInt("id"));
			assertEquals("", JsonUtil.getJsonStr(base + "/gone"));
			try {
				JsonUtil.getJSONObject(json, "none");
				fail();
			} catch (JSONException expected) {
			}
		} finally {
			// Stopping in finally with delay 0 releases the port even after a failed assertion.
			server.stop(0);
		}
	}
}
