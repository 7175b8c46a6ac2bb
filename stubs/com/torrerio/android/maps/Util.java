// Plain stand-in for the map renderer's helpers (not served by any registry): a JSON GET and a handler-thread check.
package com.torrerio.android.maps;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    /** GETs url and parses the body; null unless the answer is 200. */
    public static JSONObject requestJSONObject(String url) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try {
            if (conn.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            conn.disconnect();
        }
    }

    public static boolean isCurrentThread(Handler handler) {
        return handler.getLooper().getThread() == Thread.currentThread();
    }
}
