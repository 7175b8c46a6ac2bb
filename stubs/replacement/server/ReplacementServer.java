// Replacement for the servers the app talks to, which can't be reached from here: the city bus
// interface and portal (ServerURL.IP), the SuperMap-style map server (ServerURL.url_transfer /
// url_getpoilike), the user server (URLUtils) and the place search behind the Baidu MKSearch
// replacement. One loopback HTTP server; the bus, transfer, place, news and version answers are
// computed from baotou.json and the request, the map queries by MapQueryHandler from its own data.
package replacement.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static replacement.server.Network.map;
import static replacement.server.Network.metres;

public final class ReplacementServer {
	static final String TRANSFER = "/iserver/services/traffictransferanalyst-TM150200/restjsr/traffictransferanalyst/transferNetwork-TM150200";
	static final String POI = "/iserver/services/data-TrafficAnalystPOI/rest/data";
	static final String CAPTCHA = "/wp-content/themes/twentyfifteen/svCode.php";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	final JsonObject data;
	final Network net;
	final Users users = new Users(this);
	private final HttpServer http;
	private final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
	private volatile Clock clock = Clock.systemDefaultZone();
	private volatile String version;

	/** A reply that is not JSON. */
	static final class Raw {
		final String type;
		final byte[] body;
		final int status;

		Raw(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Raw html(String title, String body) {
			return new Raw(200, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title
					+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
		}

		static Raw text(String s) {
			return new Raw(200, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** One request: form fields from the query and the body (url-encoded or multipart), cookies. */
	static final class Req {
		final HttpExchange ex;
		final String path;
		final Map<String, String> form = new LinkedHashMap<>();
		final byte[] body;
		byte[] file;

		Req(HttpExchange ex) throws Exception {
			this.ex = ex;
			path = ex.getRequestURI().getPath();
			body = ex.getRequestBody().readAllBytes();
			parse(ex.getRequestURI().getRawQuery());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				String s = new String(body, StandardCharsets.ISO_8859_1);
				for (String part : s.split(Pattern.quote("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")))) {
					int h = part.indexOf("\r\n\r\n");
					Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
					if (!name.find())
						continue;
					String content = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
					byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
					if (part.substring(0, h).contains("filename="))
						file = bytes;
					else
						form.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
				}
			} else if (!type.contains("json"))
				parse(new String(body, StandardCharsets.UTF_8));
		}

		private void parse(String s) {
			if (s != null && !s.isEmpty())
				for (String kv : s.split("&")) {
					int i = kv.indexOf('=');
					form.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
				}
		}

		private static String dec(String s) {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}

		String get(String k) {
			String v = form.get(k);
			return v == null ? "" : v.trim();
		}

		double num(String k, double def) {
			try {
				return Double.parseDouble(get(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		String cookie(String name) {
			for (String c : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
				for (String kv : c.split(";\\s*"))
					if (kv.startsWith(name + "="))
						return kv.substring(name.length() + 1);
			return null;
		}
	}

	interface Fn {
		Object answer(Req r) throws Exception;
	}

	private ReplacementServer(int port) throws Exception {
		try (InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream("baotou.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		net = new Network(data);
		version = data.getAsJsonObject("version").get("version").getAsString();
		for (Network.Stop s : net.stops) {
			JsonArray near = null;
			for (JsonElement e : data.getAsJsonArray("places"))
				if (near == null || dist(e.getAsJsonArray(), s) < dist(near, s))
					near = e.getAsJsonArray();
			s.district = near.get(4).getAsString();
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "replacement-server");
			t.setDaemon(true);
			return t;
		}));
		on("/WifiBusInterface/transfer/", this::bus);
		on("/WifiMobileLbs/", this::portal);
		on(TRANSFER + "/", this::transfer);
		on(POI + "/", this::poi);
		on("/place/search", this::places);
		on("/user", users::answer);
		// A captcha image normally shows characters for the user to read back. This one is a plain
		// 72×28 fill of a single colour, identical for every request, so there is nothing in it to
		// read.
		on(CAPTCHA, r -> new Raw(200, "image/png", png(72, 28, new Color(0x3F, 0x7F, 0xBF))));
		http.createContext(MapQueryHandler.PATH, new MapQueryHandler());
		http.start();
	}

	private static double dist(JsonArray place, Network.Stop s) {
		return metres(place.get(5).getAsDouble(), place.get(6).getAsDouble(), s.lat, s.lng);
	}

	/** Starts the server on a free loopback port. */
	public static ReplacementServer start() {
		return start(0);
	}

	public static ReplacementServer start(int port) {
		try {
			return new ReplacementServer(port);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** "http://127.0.0.1:port": ServerURL.IP (city bus interface, portal) and the place search base. */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** For ServerURL.url_transfer. */
	public String transferUrl() {
		return baseUrl() + TRANSFER;
	}

	/** For ServerURL.url_getpoilike. */
	public String poiUrl() {
		return baseUrl() + POI;
	}

	/** Stands in for URLUtils.URL_REGIST / URL_UPDATE ("https://203.0.113.10:9092/user/"); the captcha is under the same base. */
	public String userUrl() {
		return baseUrl() + "/user/";
	}

	/** Fixes the time of day used for live buses (null: the system clock again). */
	public void setTime(LocalTime t) {
		clock = t == null ? Clock.systemDefaultZone()
				: Clock.fixed(LocalDate.now().atTime(t).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
	}

	/** The version the portal's version record announces (data: the current "1.0"). */
	public void setVersion(String v) {
		version = v;
	}

	/** The SMS code last sent to a phone by check_code (the SMS itself goes nowhere), or null. */
	public String smsCode(String phone) {
		return users.codes.get(phone);
	}

	/** Messages sent with guest!sendMsg.action (name, phone, content). */
	public List<Map<String, String>> feedback() {
		return Collections.unmodifiableList(feedback);
	}

	double now() {
		return LocalTime.now(clock).toSecondOfDay() / 60.0;
	}

	private void on(String path, Fn fn) {
		http.createContext(path, ex -> {
			try {
				Object o;
				try {
					o = fn.answer(new Req(ex));
				} catch (Exception e) {
					o = new Raw(400, "application/json; charset=UTF-8", GSON.toJson(map("succeed", false, "error",
							map("code", 400, "errorMsg", String.valueOf(e)))).getBytes(StandardCharsets.UTF_8));
				}
				Raw raw = o instanceof Raw ? (Raw) o
						: o == null ? new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8))
								: new Raw(200, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
				ex.getResponseHeaders().set("Content-Type", raw.type);
				ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
				ex.getResponseBody().write(raw.body);
			} finally {
				ex.close();
			}
		});
	}

	static byte[] png(int w, int h, Color c) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- city bus interface: /WifiBusInterface/transfer/<name>.action ----

	private Object bus(Req r) {
		String a = r.path.substring(r.path.lastIndexOf('/') + 1);
		int ud = (int) r.num("isUpDown", 0), st = (int) r.num("stationNum", 1);
		switch (a) {
		case "line!getLineLike.action":
			return net.lineLike(r.get("lineName"));
		case "line!getLineAll.action":
			return net.lineAll(r.get("lineName"));
		case "line!getLine.action":
			Network.Dir d = net.dir(r.get("lineName"), ud);
			return d == null ? map() : net.lineInfo(d);
		case "station!getStationLike.action":
			return net.stationLike(r.get("stationName"), false);
		case "station!getStationLikeMore.action":
			return net.stationLike(r.get("stationName"), true);
		case "line!getNearLine.action":
			return net.nearLines(r.num("lat", 0), r.num("lng", 0), r.num("length", 600));
		case "station!getNearStation.action":
			return net.nearStations(r.num("lat", 0), r.num("lng", 0), r.num("length", 600));
		case "bus!getBusWaiting.action":
			return net.busWaiting(r.get("lineName"), ud, st, now());
		case "bus!getBusCome.action":
			return Raw.text(net.busCome(r.get("lineName"), ud, st, (int) r.num("len", 1), now()));
		case "line!getAway.action":
			return net.away(r.get("lineName"), ud);
		case "guest!sendMsg.action":
			feedback.add(Map.of("name", r.get("name"), "phone", r.get("phone"), "content", r.get("content")));
			return map("code", 0, "msg", "提交成功");
		default:
			return null;
		}
	}

	// ---- portal: /WifiMobileLbs/... ----

	List<Map<String, Object>> news(String catid) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("news")) {
			JsonObject o = e.getAsJsonObject();
			if (catid == null || catid.equals(o.get("catid").getAsString()))
				r.add(map("id", o.get("id").getAsString(), "title", o.get("title").getAsString(), "date", o.get("date").getAsString(), "time",
						o.get("time").getAsString(), "href", "lbs/portal!toNotice.action?id=" + o.get("id").getAsString()));
		}
		r.sort(Comparator.comparing((Map<String, Object> m) -> m.get("date") + " " + m.get("time")).reversed());
		return r;
	}

	JsonObject newsItem(String id) {
		for (JsonElement e : data.getAsJsonArray("news"))
			if (e.getAsJsonObject().get("id").getAsString().equals(id))
				return e.getAsJsonObject();
		return null;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private Object portal(Req r) {
		String a = r.path.substring("/WifiMobileLbs/".length());
		switch (a) {
		case "lbs/portal!getApp.action":
			return map("version", version, "description", data.getAsJsonObject("version").get("description").getAsString(), "link",
					baseUrl() + "/WifiMobileLbs/lbs/portal!toRecommend.action");
		case "lbs/portal!top5Notice.action":
			List<Map<String, Object>> n = news(null);
			return n.subList(0, Math.min(5, n.size()));
		case "lbs/portal!toNotice.action":
			JsonObject o = newsItem(r.get("id"));
			return o == null ? null
					: Raw.html(esc(o.get("title").getAsString()), "<p>" + o.get("date").getAsString() + " " + o.get("time").getAsString() + "</p><p>"
							+ esc(o.get("content").getAsString()) + "</p>");
		case "lbs/portal!toRecommend.action":
			StringBuilder b = new StringBuilder("<p>版本 " + esc(version) + ":" + esc(data.getAsJsonObject("version").get("description").getAsString())
					+ "</p><ul>");
			for (Network.Dir d : net.dirs)
				if (d.updown == 0)
					b.append("<li>").append(esc(d.line.name)).append(" ").append(esc(d.stops[0].name)).append("—")
							.append(esc(d.stops[d.stops.length - 1].name)).append("</li>");
			return Raw.html("推荐", b.append("</ul>").toString());
		default:
			return null;
		}
	}

	// ---- map server ----

	private Object transfer(Req r) {
		JsonArray pts = JsonParser.parseString(r.get("points")).getAsJsonArray();
		double x0 = pts.get(0).getAsJsonObject().get("x").getAsDouble(), y0 = pts.get(0).getAsJsonObject().get("y").getAsDouble();
		double x1 = pts.get(1).getAsJsonObject().get("x").getAsDouble(), y1 = pts.get(1).getAsJsonObject().get("y").getAsDouble();
		if (r.path.endsWith("/solutions.json"))
			return net.solutions(x0, y0, x1, y1, r.get("transferTactic"), (int) r.num("solutionCount", 5));
		if (!r.path.endsWith("/path.json"))
			return null;
		List<int[]> legs = new ArrayList<>();
		for (JsonElement e : JsonParser.parseString(r.get("transferLines")).getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			legs.add(new int[] { o.get("lineID").getAsInt(), o.get("startStopIndex").getAsInt(), o.get("endStopIndex").getAsInt() });
		}
		Map<String, Object> p = net.path(x0, y0, x1, y1, legs);
		if (p == null)
			throw new IllegalArgumentException("transferLines not on the network");
		return p;
	}

	/** featureResults.json: SQL mode, attributeFilter "NAME like '%kw%' and ADMINCODE in ('150202',..)" over places and stops. */
	private Object poi(Req r) {
		if (!r.path.endsWith("/featureResults.json"))
			return null;
		JsonObject q = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
		String filter = q.getAsJsonObject("queryParameter").get("attributeFilter").getAsString();
		// In SQL, % and _ inside a LIKE pattern are wildcards. Here only the text between the
		// outer '%…%' is taken, and doubled quotes are undoubled. That text is then matched by
		// contains as a literal substring, so a _ or an inner % matches only itself.
		Matcher like = Pattern.compile("like\\s+'%((?:[^']|'')*)%'", Pattern.CASE_INSENSITIVE).matcher(filter);
		Matcher in = Pattern.compile("\\bin\\s*\\(([^)]*)\\)", Pattern.CASE_INSENSITIVE).matcher(filter);
		String kw = like.find() ? like.group(1).replace("''", "'") : "";
		// Only the first LIKE and the first IN (…) list are read. Every other condition in the
		// attributeFilter is ignored, and so is the and/or joining them, whereas a SQL filter
		// applies the whole expression. ADMINCODE is tested only by looking for 'code' in the raw
		// list text.
		String codes = in.find() ? in.group(1) : null;
		int max = q.has("maxFeatures") ? q.get("maxFeatures").getAsInt() : 1000;
		List<Object> features = new ArrayList<>();
		List<String[]> rows = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("places")) {
			JsonArray a = e.getAsJsonArray();
			rows.add(new String[] { a.get(0).getAsString(), a.get(1).getAsString(), a.get(2).getAsString(), a.get(4).getAsString(),
					a.get(6).getAsString(), a.get(5).getAsString() });
		}
		for (Network.Stop s : net.stops)
			rows.add(new String[] { s.name + "(公交站)", "途经" + String.join(",", s.lines), "", s.district, "" + s.lng, "" + s.lat });
		for (String[] row : rows)
			if (row[0].contains(kw) && (codes == null || codes.contains("'" + row[3] + "'")) && features.size() < max)
				features.add(map("ID", features.size() + 1, "fieldNames", List.of("NAME", "ADDRESS", "TELEPHONE", "ADMINCODE"), "fieldValues",
						List.of(row[0], row[1], row[2], row[3]), "geometry", map("id", features.size() + 1, "type", "POINT", "parts", List.of(1),
								"points", List.of(map("x", Double.parseDouble(row[4]), "y", Double.parseDouble(row[5]))))));
		return map("featureCount", features.size(), "totalCount", features.size(), "features", features);
	}

	// ---- place search for the MKSearch replacement ----

	private Object places(Req r) {
		String q = r.get("q");
		double lat = r.num("lat", 0), lng = r.num("lng", 0), radius = r.num("radius", 1000);
		int page = (int) r.num("page", 0), size = Math.max(1, (int) r.num("pageSize", 10));
		List<JsonArray> hit = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("places")) {
			JsonArray a = e.getAsJsonArray();
			boolean match = q.isEmpty() || a.get(0).getAsString().contains(q) || a.get(1).getAsString().contains(q) || a.get(3).getAsString().contains(q);
			if (match && metres(lat, lng, a.get(5).getAsDouble(), a.get(6).getAsDouble()) <= radius)
				hit.add(a);
		}
		hit.sort(Comparator.comparingDouble(a -> metres(lat, lng, a.get(5).getAsDouble(), a.get(6).getAsDouble())));
		List<Object> res = new ArrayList<>();
		for (int i = page * size; i < hit.size() && i < (page + 1) * size; i++) {
			JsonArray a = hit.get(i);
			res.add(map("name", a.get(0).getAsString(), "address", a.get(1).getAsString(), "phone", a.get(2).getAsString(), "lat",
					a.get(5).getAsDouble(), "lng", a.get(6).getAsDouble()));
		}
		return map("total", hit.size(), "page", page, "results", res);
	}

	/** Runs the server as its own program: prints the base URLs and serves until killed. Optional argument: the port. */
	public static void main(String[] args) throws Exception {
		ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.baseUrl());
		System.out.println("transfer " + s.transferUrl());
		System.out.println("poi      " + s.poiUrl());
		System.out.println("user     " + s.userUrl());
		Thread.currentThread().join();
	}
}
