// Replacement for the city bus interface and the map server's transfer analysis, servers that
// can't be reached from here: a small bus network read from baotou.json (WGS-84); every answer is
// computed from it, the request and the server's clock.
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Network {
	static final double WALK_MAX = 1000, TRANSFER_WALK = 300, SUGGEST_WALK = 500, WALK_SPEED = 75, DWELL = 0.5;

	static final class Stop {
		int id;
		String name, district;
		double lat, lng;
		final List<String> lines = new ArrayList<>();
	}

	static final class Line {
		String name, price;
		int first, last, headway;
	}

	/** One direction of a line: its stops, arrival minute after leaving the first stop, metres along. */
	static final class Dir {
		int id, updown;
		Line line;
		Stop[] stops;
		double[] arr, metres;
	}

	static final class Detour {
		Dir dir;
		int from, to;
		String reason;
	}

	final List<Stop> stops = new ArrayList<>();
	final List<Dir> dirs = new ArrayList<>();
	final List<Detour> detours = new ArrayList<>();

	Network(JsonObject data) {
		Map<String, Stop> byName = new LinkedHashMap<>();
		for (JsonElement e : data.getAsJsonArray("stops")) {
			JsonArray a = e.getAsJsonArray();
			Stop s = new Stop();
			s.id = 1001 + stops.size();
			s.name = a.get(0).getAsString();
			s.lat = a.get(1).getAsDouble();
			s.lng = a.get(2).getAsDouble();
			stops.add(s);
			byName.put(s.name, s);
		}
		for (JsonElement e : data.getAsJsonArray("lines")) {
			JsonObject o = e.getAsJsonObject();
			Line l = new Line();
			l.name = o.get("name").getAsString();
			l.price = o.get("price").getAsString();
			l.first = minutes(o.get("first").getAsString());
			l.last = minutes(o.get("last").getAsString());
			l.headway = o.get("headway").getAsInt();
			JsonArray names = o.getAsJsonArray("stops"), mins = o.getAsJsonArray("mins");
			int n = names.size();
			for (int ud = 0; ud < 2; ud++) {
				Dir d = new Dir();
				d.id = dirs.size();
				d.updown = ud;
				d.line = l;
				d.stops = new Stop[n];
				d.arr = new double[n];
				d.metres = new double[n];
				for (int i = 0; i < n; i++) {
					d.stops[i] = byName.get(names.get(ud == 0 ? i : n - 1 - i).getAsString());
					if (i > 0) {
						d.arr[i] = d.arr[i - 1] + DWELL + mins.get(ud == 0 ? i - 1 : n - 1 - i).getAsDouble();
						d.metres[i] = d.metres[i - 1] + metres(d.stops[i - 1], d.stops[i]);
					}
				}
				dirs.add(d);
			}
			for (JsonElement s : names)
				byName.get(s.getAsString()).lines.add(l.name);
		}
		for (JsonElement e : data.getAsJsonArray("detours")) {
			JsonObject o = e.getAsJsonObject();
			Detour t = new Detour();
			t.dir = dir(o.get("line").getAsString(), o.get("dir").getAsInt());
			t.from = o.get("from").getAsInt();
			t.to = o.get("to").getAsInt();
			t.reason = o.get("reason").getAsString();
			detours.add(t);
		}
	}

	static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}

	static String hhmm(int m) {
		return String.format("%02d:%02d", m / 60, m % 60);
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double p = Math.toRadians(lat2 - lat1) / 2, q = Math.toRadians(lng2 - lng1) / 2;
		double h = Math.sin(p) * Math.sin(p) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(q) * Math.sin(q);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static double metres(Stop a, Stop b) {
		return metres(a.lat, a.lng, b.lat, b.lng);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	Dir dir(String lineName, int updown) {
		for (Dir d : dirs)
			if (d.line.name.equals(lineName == null ? null : lineName.trim()) && d.updown == updown)
				return d;
		return null;
	}

	// ---- city bus interface ----

	List<Object> lineLike(String text) {
		List<Object> r = new ArrayList<>();
		for (Dir d : dirs)
			if (d.updown == 0 && !text.isEmpty() && d.line.name.contains(text))
				r.add(map("line_name", d.line.name));
		return r;
	}

	Map<String, Object> lineInfo(Dir d) {
		Line l = d.line;
		Stop[] s = d.stops;
		List<Object> st = new ArrayList<>(), pts = new ArrayList<>();
		for (int i = 0; i < s.length; i++) {
			Stop x = s[i];
			// a line's stop: its own id per line, direction and stop (a station's ids are 1001...)
			st.add(map("stationId", "" + ((d.id + 1) * 10000 + i + 1), "stationName", x.name, "lat", "" + x.lat, "lng", "" + x.lng));
			pts.add(map("lat", x.lat, "lng", x.lng));
		}
		return map("lineInfo", l.name + ";" + s[0].name + "→" + s[s.length - 1].name + ";全程" + s.length + "站;首末班 "
				+ hhmm(l.first) + "-" + hhmm(l.last) + " 票价" + l.price, "isUpDown", d.updown, "stationNum", s.length,
				"stations", st, "points", pts);
	}

	List<Object> lineAll(String name) {
		List<Object> r = new ArrayList<>();
		for (int ud = 0; ud < 2; ud++)
			if (dir(name, ud) != null)
				r.add(lineInfo(dir(name, ud)));
		return r;
	}

	Map<String, Object> stationInfo(Stop s) {
		return map("stationId", "" + s.id, "stationName", s.name, "passLine", String.join(",", s.lines), "lat", "" + s.lat, "lng", "" + s.lng);
	}

	List<Object> stationLike(String text, boolean more) {
		List<Object> r = new ArrayList<>();
		for (Stop s : stops)
			if (!text.isEmpty() && s.name.contains(text))
				r.add(more ? stationInfo(s) : map("stationName", s.name));
		return r;
	}

	List<Object> nearStations(double lat, double lng, double len) {
		List<Stop> near = new ArrayList<>();
		for (Stop s : stops)
			if (metres(lat, lng, s.lat, s.lng) <= len)
				near.add(s);
		near.sort(Comparator.comparingDouble(s -> metres(lat, lng, s.lat, s.lng)));
		List<Object> r = new ArrayList<>();
		for (Stop s : near)
			r.add(stationInfo(s));
		return r;
	}

	List<Object> nearLines(double lat, double lng, double len) {
		List<double[]> near = new ArrayList<>(); // {distance, dir, index}
		for (Dir d : dirs) {
			int best = -1;
			for (int i = 0; i < d.stops.length; i++)
				if (best < 0 || metres(lat, lng, d.stops[i].lat, d.stops[i].lng) < metres(lat, lng, d.stops[best].lat, d.stops[best].lng))
					best = i;
			double m = metres(lat, lng, d.stops[best].lat, d.stops[best].lng);
			if (m <= len)
				near.add(new double[] { m, d.id, best });
		}
		near.sort(Comparator.comparingDouble(a -> a[0]));
		List<Object> r = new ArrayList<>();
		for (double[] a : near) {
			Dir d = dirs.get((int) a[1]);
			r.add(map("lineName", d.line.name, "timeInfo", hhmm(d.line.first) + "-" + hhmm(d.line.last), "stationName",
					d.stops[(int) a[2]].name, "stationNum", (int) a[2] + 1, "isUpDown", d.updown, "toStation", d.stops[d.stops.length - 1].name));
		}
		return r;
	}

	List<Object> away(String line, int updown) {
		List<Object> r = new ArrayList<>();
		for (Detour t : detours)
			if (t.dir == dir(line, updown))
				r.add(map("line_no", t.dir.line.name, "is_up_down", updown, "off_line_string", t.reason, "start_label_no", t.from, "end_label_no", t.to));
		return r;
	}

	/** Buses of one direction at minute {@code now}: {lastStation, isStation, progress, trip, lat, lng}, furthest first. */
	List<double[]> buses(Dir d, double now) {
		List<double[]> r = new ArrayList<>();
		int n = d.stops.length;
		for (int k = 0; d.line.first + k * d.line.headway <= d.line.last; k++) {
			double e = now - d.line.first - k * d.line.headway;
			if (e < 0)
				break;
			if (e >= d.arr[n - 1] + DWELL)
				continue;
			int i = n - 1;
			while (d.arr[i] > e)
				i--;
			boolean at = i == n - 1 || e < d.arr[i] + DWELL;
			double f = at ? 0 : (e - d.arr[i] - DWELL) / (d.arr[i + 1] - d.arr[i] - DWELL);
			Stop a = d.stops[i], b = d.stops[Math.min(i + 1, n - 1)];
			r.add(new double[] { i + 1, at ? 0 : 1, e / (d.arr[n - 1] + DWELL), k, a.lat + f * (b.lat - a.lat), a.lng + f * (b.lng - a.lng) });
		}
		return r;
	}

	/** Buses before (or at) stop {@code stationNum} (1-based), nearest first, as {stopsAway, bus...}. */
	List<double[]> coming(Dir d, int stationNum, double now) {
		List<double[]> r = new ArrayList<>();
		for (double[] b : buses(d, now))
			if (b[0] < stationNum || b[0] == stationNum && b[1] == 0)
				r.add(b);
		return r;
	}

	Map<String, Object> busWaiting(String line, int updown, int stationNum, double now) {
		Dir d = dir(line, updown);
		StringBuilder msg = new StringBuilder();
		List<Object> bus = new ArrayList<>();
		if (d != null) {
			List<double[]> c = coming(d, stationNum, now);
			for (int q = 0; q < c.size() && q < 3; q++)
				msg.append("第").append(q + 1).append("班车 ").append(stationNum - (int) c.get(q)[0]).append("站;");
			for (double[] b : buses(d, now)) {
				boolean detour = false;
				for (Detour t : detours)
					detour |= t.dir == d && b[0] >= t.from && b[0] <= t.to;
				bus.add(map("busNo", (d.id / 2 + 1) * 1000 + d.updown * 100 + (int) b[3] + 1, "lastStation", (int) b[0], "factor",
						(int) Math.round(b[2] * 100), "away", detour ? 2 : 0, "isStation", (int) b[1], "lat", String.format("%.6f", b[4]),
						"lng", String.format("%.6f", b[5])));
			}
		}
		return map("message", msg.toString(), "bus", bus);
	}

	String busCome(String line, int updown, int stationNum, int len, double now) {
		Dir d = dir(line, updown);
		if (d != null)
			for (double[] b : coming(d, stationNum, now))
				if (stationNum - b[0] <= len)
					return "1";
		return "0";
	}

	// ---- map server: transfer analysis ----

	static final class Plan {
		int[][] legs; // {dir id, board index, alight index}
		double walk, time, dist;
	}

	static Comparator<Plan> order(String tactic) {
		Comparator<Plan> time = Comparator.comparingDouble(p -> p.time);
		switch (tactic) {
		case "LESS_TRANSFER":
			return Comparator.<Plan> comparingInt(p -> p.legs.length).thenComparing(time);
		case "LESS_WALK":
			return Comparator.<Plan> comparingDouble(p -> p.walk).thenComparing(time);
		case "MIN_DISTANCE":
			return Comparator.<Plan> comparingDouble(p -> p.dist).thenComparing(time);
		default:
			return time.thenComparingInt(p -> p.legs.length);
		}
	}

	private Plan plan(int[][] legs, double walk) {
		Plan p = new Plan();
		p.legs = legs;
		p.walk = walk;
		p.time = walk / WALK_SPEED;
		p.dist = walk;
		for (int[] l : legs) {
			Dir d = dirs.get(l[0]);
			p.time += d.arr[l[2]] - d.arr[l[1]] + d.line.headway / 2.0;
			p.dist += d.metres[l[2]] - d.metres[l[1]];
		}
		return p;
	}

	/** Direct and one-transfer rides from (x0,y0) to (x1,y1), best first for the tactic, one per line sequence. */
	List<Plan> plans(double x0, double y0, double x1, double y1, String tactic) {
		Map<String, Plan> best = new LinkedHashMap<>();
		Comparator<Plan> order = order(tactic);
		List<Plan> all = new ArrayList<>();
		for (Dir a : dirs)
			for (int i = 0; i < a.stops.length; i++) {
				double w0 = metres(y0, x0, a.stops[i].lat, a.stops[i].lng);
				if (w0 > WALK_MAX)
					continue;
				for (int k = i + 1; k < a.stops.length; k++) {
					double w1 = metres(a.stops[k].lat, a.stops[k].lng, y1, x1);
					if (w1 <= WALK_MAX)
						all.add(plan(new int[][] { { a.id, i, k } }, w0 + w1));
					for (Dir b : dirs)
						for (int m = 0; b.line != a.line && m < b.stops.length - 1; m++) {
							double wt = metres(a.stops[k], b.stops[m]);
							for (int j = m + 1; wt <= TRANSFER_WALK && j < b.stops.length; j++) {
								double w2 = metres(b.stops[j].lat, b.stops[j].lng, y1, x1);
								if (w2 <= WALK_MAX)
									all.add(plan(new int[][] { { a.id, i, k }, { b.id, m, j } }, w0 + wt + w2));
							}
						}
				}
			}
		for (Plan p : all) {
			String key = p.legs.length == 1 ? "" + p.legs[0][0] : p.legs[0][0] + "," + p.legs[1][0];
			if (!best.containsKey(key) || order.compare(p, best.get(key)) < 0)
				best.put(key, p);
		}
		List<Plan> r = new ArrayList<>(best.values());
		r.sort(order);
		return r;
	}

	Map<String, Object> solutions(double x0, double y0, double x1, double y1, String tactic, int count) {
		boolean walk = metres(y0, x0, y1, x1) < SUGGEST_WALK;
		List<Object> items = new ArrayList<>();
		if (!walk)
			for (Plan p : plans(x0, y0, x1, y1, tactic)) {
				if (items.size() >= count)
					break;
				List<Object> legs = new ArrayList<>();
				for (int[] l : p.legs) {
					Dir d = dirs.get(l[0]);
					legs.add(map("lineItems", List.of(map("lineID", d.id, "lineName", d.line.name, "startStopIndex", l[1], "startStopName",
							d.stops[l[1]].name, "endStopIndex", l[2], "endStopName", d.stops[l[2]].name))));
				}
				items.add(map("transferCount", p.legs.length - 1, "totalTime", Math.round(p.time), "walkDistance", Math.round(p.walk),
						"totalDistance", Math.round(p.dist), "linesItems", legs));
			}
		return map("suggestWalking", walk, "solutionItems", items);
	}

	private static Map<String, Object> walkItem(double x0, double y0, String from, double x1, double y1, String to) {
		return map("isWalking", true, "lineType", -1, "startStopName", from, "endStopName", to, "distance",
				Math.round(metres(y0, x0, y1, x1)), "startPosition", map("x", x0, "y", y0), "endPosition", map("x", x1, "y", y1));
	}

	/** The legs of one solution; legs are {lineID, startStopIndex, endStopIndex}. Null when a leg is not on the network. */
	Map<String, Object> path(double x0, double y0, double x1, double y1, List<int[]> legs) {
		List<Object> items = new ArrayList<>();
		double px = x0, py = y0, total = 0;
		String at = "";
		for (int[] l : legs) {
			if (l[0] < 0 || l[0] >= dirs.size())
				return null;
			Dir d = dirs.get(l[0]);
			if (l[1] < 0 || l[2] <= l[1] || l[2] >= d.stops.length)
				return null;
			Stop a = d.stops[l[1]], b = d.stops[l[2]];
			if (metres(py, px, a.lat, a.lng) >= 1)
				items.add(walkItem(px, py, at, a.lng, a.lat, a.name));
			total += metres(py, px, a.lat, a.lng) + d.metres[l[2]] - d.metres[l[1]];
			items.add(map("isWalking", false, "lineType", 0, "lineName", d.line.name, "isUpDown", d.updown, "endStation",
					d.stops[d.stops.length - 1].name, "startStopName", a.name, "endStopName", b.name, "startIndex", l[1], "endIndex", l[2],
					"passStopCount", l[2] - l[1] + 1, "distance", Math.round(d.metres[l[2]] - d.metres[l[1]]), "startPosition",
					map("x", a.lng, "y", a.lat), "endPosition", map("x", b.lng, "y", b.lat)));
			px = b.lng;
			py = b.lat;
			at = b.name;
		}
		items.add(walkItem(px, py, at, x1, y1, ""));
		total += metres(py, px, y1, x1);
		return map("count", items.size(), "totalDistance", Math.round(total), "items", items);
	}
}
