// Working replacement for the GIS client library's map-query client (not served by any registry): process POSTs the query as
// JSON {"queryMode", "queryParameters"} to {url}/queryResults.json and, once the answer is in, tells the listener.
package com.torrerio.android.maps.query;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.torrerio.android.commons.EventStatus;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public abstract class QueryService<P extends QueryParameters> {
    private static final Gson GSON = new Gson();
    private final String url;
    private final String queryMode;

    protected QueryService(String url, String queryMode) {
        this.url = url;
        this.queryMode = queryMode;
    }

    String queryMode(P parameters) {
        return queryMode;
    }

    public void process(P parameters, QueryEventListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("queryMode", queryMode(parameters));
        body.add("queryParameters", GSON.toJsonTree(parameters));
        Object answer;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url + "/queryResults.json?returnContent=true").openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != 200) {
                answer = "HTTP " + conn.getResponseCode() + " " + conn.getResponseMessage();
            } else {
                try (Reader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                    QueryResult result = new QueryResult();
                    result.quertyResultInfo = GSON.fromJson(reader, QueryResultInfo.class);
                    answer = result;
                }
            }
        } catch (IOException | JsonParseException e) {
            answer = e.toString();
        }
        listener.onQueryStatusChanged(answer, answer instanceof QueryResult ? EventStatus.PROCESS_COMPLETE
                : EventStatus.PROCESS_FAILED);
    }
}
