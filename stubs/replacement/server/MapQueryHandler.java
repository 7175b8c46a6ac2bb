// Working replacement for the map server's map-query service (map-china400, map "China"): answers
// POST .../queryResults.json {"queryMode", "queryParameters"} (SqlQuery, DistanceQuery, FindNearest, BoundsQuery,
// SpatialQuery with INTERSECT) from its own small data in Web Mercator metres: layer "China_BeiJing@China400" (the
// district seats as points, SMID and NAME) and "World_Continent@China400" (coarse continent outlines as regions).
// Attribute filters are one comparison "FIELD op value" (op = > < >= <= = != <>); an empty filter passes all.
// Answer: {"totalCount", "currentCount", "features": [{"fieldNames", "fieldValues", "geometry"}]} (geometry only with
// queryOption GEOMETRY); an unknown layer is a 404, a request it cannot read a 400.
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapQueryHandler implements HttpHandler {
    /** Where map "China" of map-china400 is served: QueryTest's torrerio.mapServiceUrl is the server's base + PATH. */
    public static final String PATH = "/iserver/services/map-china400/rest/maps/China";
    private static final Pattern FILTER = Pattern.compile("\\s*(\\w+)\\s*(>=|<=|<>|!=|=|>|<)\\s*'?([^']*?)'?\\s*");
    private static final Map<String, List<Feature>> LAYERS = new LinkedHashMap<>();

    static {
        String beijing = "China_BeiJing@China400";
        point(beijing, "东城区", 116.416, 39.928);
        point(beijing, "西城区", 116.366, 39.912);
        point(beijing, "朝阳区", 116.443, 39.921);
        point(beijing, "海淀区", 116.298, 39.959);
        point(beijing, "丰台区", 116.287, 39.858);
        point(beijing, "石景山区", 116.223, 39.906);
        point(beijing, "门头沟区", 116.102, 39.940);
        point(beijing, "房山区", 116.143, 39.749);
        point(beijing, "通州区", 116.657, 39.910);
        point(beijing, "顺义区", 116.655, 40.130);
        point(beijing, "昌平区", 116.231, 40.221);
        point(beijing, "大兴区", 116.341, 39.727);
        point(beijing, "怀柔区", 116.632, 40.316);
        point(beijing, "平谷区", 117.121, 40.141);
        point(beijing, "密云区", 116.843, 40.377);
        point(beijing, "延庆区", 115.975, 40.457);
        String world = "World_Continent@China400";
        region(world, "Africa", -17.5, 14.7, -16.8, 21, -9.8, 31.5, -5.9, 35.8, 10, 37.3, 11, 33, 20, 30.5, 32.3, 31.3,
                43.3, 12.6, 51.3, 11.8, 40, -3, 40.5, -15, 32.9, -26, 26, -34, 18.4, -34.4, 12, -17, 12.2, -5.9,
                9.3, -0.6, 9.5, 3.9, 4.5, 6.3, -2.5, 4.8, -7.6, 4.4, -12.5, 7.5);
        region(world, "Europe", -9.5, 37, -9, 43, -1.5, 43.5, -4.5, 48.5, 8, 54, 5, 62, 15, 69, 28, 71, 40, 67, 60, 68,
                60, 50, 49, 46, 40, 47, 36, 45, 29, 41, 22, 37, 15, 38, 12, 44, 3, 43, -5.6, 36);
        region(world, "Asia", 36, 36, 35, 31, 43.3, 12.6, 57, 22, 72, 21, 77, 8, 88, 22, 98, 8, 103, 1.5, 109, 12, 108,
                21, 121, 31, 122, 40, 130, 43, 141, 52, 160, 60, 180, 66, 180, 70, 100, 78, 70, 73, 60, 68, 60, 50,
                49, 46, 40, 47, 29, 41);
        region(world, "North America", -168, 65, -156, 71, -95, 72, -62, 66, -55, 52, -66, 44, -76, 35, -81, 25, -90,
                29, -97, 21, -87, 21, -78, 8, -92, 15, -105, 20, -117, 32, -124, 48, -135, 58, -165, 60);
        region(world, "South America", -78, 8, -61, 10.5, -50, 0, -35, -5, -41, -22, -53, -34, -65, -42, -68, -52, -74,
                -52, -71, -30, -70, -18, -81, -5);
        region(world, "Oceania", 114, -22, 130, -12, 142, -11, 146, -19, 153, -25, 150, -37, 141, -38, 130, -31.5, 115,
                -34, 113, -26);
    }

    private static final class Feature {
        final int smid;
        final String name;
        final boolean region;
        final double[][] points;

        Feature(int smid, String name, boolean region, double[][] points) {
            this.smid = smid;
            this.name = name;
            this.region = region;
            this.points = points;
        }
    }

    private static void point(String layer, String name, double lon, double lat) {
        region(layer, name, lon, lat);
    }

    /** Adds a feature from lon/lat pairs: one pair is a point, more are a closed region. */
    private static void region(String layer, String name, double... lonLat) {
        List<Feature> features = LAYERS.computeIfAbsent(layer, k -> new ArrayList<>());
        double[][] points = new double[lonLat.length / 2][];
        for (int i = 0; i < points.length; i++) {
            points[i] = new double[] {lonLat[2 * i] * 20037508.342789244 / 180,
                    6378137 * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lonLat[2 * i + 1]) / 2))};
        }
        features.add(new Feature(features.size() + 1, name, points.length > 1, points));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer;
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            if (!"POST".equals(exchange.getRequestMethod())
                    || !exchange.getRequestURI().getPath().endsWith("/queryResults.json")) {
                code = 404;
                answer = error("no such resource");
            } else {
                answer = query(JsonParser.parseReader(body).getAsJsonObject()).toString();
            }
        } catch (NoSuchLayer e) {
            code = 404;
            answer = error(e.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            answer = error(String.valueOf(e.getMessage()));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o.toString();
    }

    private static final class NoSuchLayer extends RuntimeException {
        NoSuchLayer(String layer) {
            super("no layer " + layer);
        }
    }

    private static JsonObject query(JsonObject request) {
        String mode = request.get("queryMode").getAsString();
        JsonObject p = request.getAsJsonObject("queryParameters");
        int expect = p.has("expectCount") && p.get("expectCount").getAsInt() > 0 ? p.get("expectCount").getAsInt()
                : Integer.MAX_VALUE;
        double[][] shape = p.has("geometry") ? points(p.getAsJsonObject("geometry")) : null;
        if ("BoundsQuery".equals(mode)) {
            JsonObject b = p.getAsJsonObject("bounds");
            double l = b.get("left").getAsDouble(), r = b.get("right").getAsDouble();
            double t = b.get("top").getAsDouble(), bo = b.get("bottom").getAsDouble();
            shape = new double[][] {{l, bo}, {r, bo}, {r, t}, {l, t}};
        } else if ("SpatialQuery".equals(mode) && !"INTERSECT".equals(p.get("spatialQueryMode").getAsString())) {
            throw new IllegalArgumentException("unsupported spatialQueryMode");
        } else if (!mode.matches("SqlQuery|DistanceQuery|FindNearest|SpatialQuery")) {
            throw new IllegalArgumentException("unsupported queryMode " + mode);
        }
        List<Feature> matches = new ArrayList<>();
        for (JsonElement f : p.getAsJsonArray("filterParameters")) {
            String layer = f.getAsJsonObject().get("name").getAsString();
            if (!LAYERS.containsKey(layer)) {
                throw new NoSuchLayer(layer);
            }
            JsonElement filter = f.getAsJsonObject().get("attributeFilter");
            for (Feature feature : LAYERS.get(layer)) {
                if (passes(feature, filter == null ? "" : filter.getAsString())
                        && inShape(mode, p, shape, feature)) {
                    matches.add(feature);
                }
            }
        }
        if ("FindNearest".equals(mode)) {
            double[] c = shape[0];
            matches.sort(Comparator.comparingDouble(feature -> distance(c, feature)));
            matches = matches.subList(0, Math.min(expect, matches.size()));
        }
        boolean withAttributes = !(p.has("queryOption") && "GEOMETRY".equals(p.get("queryOption").getAsString()));
        JsonArray features = new JsonArray();
        for (Feature f : matches.subList(0, Math.min(expect, matches.size()))) {
            features.add(toJson(f, withAttributes));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("totalCount", matches.size());
        answer.addProperty("currentCount", features.size());
        answer.add("features", features);
        return answer;
    }

    private static boolean inShape(String mode, JsonObject p, double[][] shape, Feature f) {
        if (mode.equals("DistanceQuery") || mode.equals("FindNearest")) {
            return distance(shape[0], f) <= p.get("distance").getAsDouble();
        }
        return mode.equals("SqlQuery") || intersects(shape, f);
    }

    private static boolean passes(Feature f, String filter) {
        if (filter.trim().isEmpty()) {
            return true;
        }
        Matcher m = FILTER.matcher(filter);
        // The map service takes an SQL where clause. Here any other field, or a filter with AND,
        // OR or a second comparison, fails this match and gets a 400 answer.
        if (!m.matches() || !m.group(1).matches("(?i)SMID|NAME")) {
            throw new IllegalArgumentException("unsupported attributeFilter " + filter);
        }
        int cmp = m.group(1).equalsIgnoreCase("SMID") ? Double.compare(f.smid, Double.parseDouble(m.group(3)))
                : f.name.compareTo(m.group(3));
        switch (m.group(2)) {
            case ">": return cmp > 0;
            case "<": return cmp < 0;
            case ">=": return cmp >= 0;
            case "<=": return cmp <= 0;
            case "=": return cmp == 0;
            default: return cmp != 0;
        }
    }

    private static double[][] points(JsonObject geometry) {
        JsonArray pts = geometry.getAsJsonArray("points");
        double[][] points = new double[pts.size()][];
        for (int i = 0; i < points.length; i++) {
            JsonObject pt = pts.get(i).getAsJsonObject();
            points[i] = new double[] {pt.get("x").getAsDouble(), pt.get("y").getAsDouble()};
        }
        return points;
    }

    private static JsonObject toJson(Feature f, boolean withAttributes) {
        JsonObject o = new JsonObject();
        if (withAttributes) {
            JsonArray names = new JsonArray();
            names.add("SMID");
            names.add("NAME");
            JsonArray values = new JsonArray();
            values.add(String.valueOf(f.smid));
            values.add(f.name);
            o.add("fieldNames", names);
            o.add("fieldValues", values);
        }
        JsonObject g = new JsonObject();
        g.addProperty("type", f.region ? "REGION" : "POINT");
        JsonArray pts = new JsonArray();
        for (double[] pt : f.points) {
            JsonObject xy = new JsonObject();
            xy.addProperty("x", pt[0]);
            xy.addProperty("y", pt[1]);
            pts.add(xy);
        }
        g.add("points", pts);
        JsonArray parts = new JsonArray();
        parts.add(f.points.length);
        g.add("parts", parts);
        o.add("geometry", g);
        return o;
    }

    /** Distance from c to the feature: 0 inside a region, else to its nearest point or edge. */
    private static double distance(double[] c, Feature f) {
        if (f.region && inside(c, f.points)) {
            return 0;
        }
        double d = Double.MAX_VALUE;
        for (int i = 0; i < f.points.length; i++) {
            double[] a = f.points[i], b = f.points[f.region ? (i + 1) % f.points.length : i];
            double dx = b[0] - a[0], dy = b[1] - a[1], len = dx * dx + dy * dy;
            double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((c[0] - a[0]) * dx + (c[1] - a[1]) * dy) / len));
            d = Math.min(d, Math.hypot(c[0] - a[0] - t * dx, c[1] - a[1] - t * dy));
        }
        return d;
    }

    /** Whether the feature and the closed ring share any point. */
    private static boolean intersects(double[][] ring, Feature f) {
        for (double[] pt : f.points) {
            if (inside(pt, ring)) {
                return true;
            }
        }
        if (!f.region) {
            return false;
        }
        for (double[] pt : ring) {
            if (inside(pt, f.points)) {
                return true;
            }
        }
        for (int i = 0; i < ring.length; i++) {
            for (int j = 0; j < f.points.length; j++) {
                if (cross(ring[i], ring[(i + 1) % ring.length], f.points[j], f.points[(j + 1) % f.points.length])) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean inside(double[] pt, double[][] ring) {
        boolean in = false;
        for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
            if ((ring[i][1] > pt[1]) != (ring[j][1] > pt[1]) && pt[0] < (ring[j][0] - ring[i][0])
                    * (pt[1] - ring[i][1]) / (ring[j][1] - ring[i][1]) + ring[i][0]) {
                in = !in;
            }
        }
        return in;
    }

    private static boolean cross(double[] a, double[] b, double[] c, double[] d) {
        return side(a, b, c) * side(a, b, d) < 0 && side(c, d, a) * side(c, d, b) < 0;
    }

    private static double side(double[] a, double[] b, double[] c) {
        return Math.signum((b[0] - a[0]) * (c[1] - a[1]) - (b[1] - a[1]) * (c[0] - a[0]));
    }
}
