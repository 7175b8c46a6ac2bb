/*
 * Turns a start and end place into bus-transfer plans with blocking calls to the map server: one
 * solutions request asking for five plans, then one path request per plan for its walking and
 * riding legs. excuteTransferAnalyst drives the flow, lonLat supplies the two coordinates, and
 * toPath turns each leg into a SinglePath. Results come back in a SolutionsResult whose ordered
 * names index each plan's paths, and any failure returns null.
 */
package com.belmedor.baotouxing.util;

import com.belmedor.baotouxing.AppContext;
import com.belmedor.baotouxing.info.LonLatInfo;
import com.belmedor.baotouxing.info.TrafficInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrerio.android.maps.Point2D;
import com.torrerio.android.trafficTransferAnalyst.TransferTactic;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 公交换乘分析: 地图服务器的换乘方案(solutions.json)和每个方案的路径(path.json)
 */
public class TrafficTransferUtil
{
	/**
	 * 换乘方案: groupNames 是 pathsResults 的键(唯一),按方案顺序
	 */
	public static class SolutionsResult implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public TrafficInfo startInfo;
		public TrafficInfo endInfo;
		public boolean suggestWalking;
		public List<String> groupNames = new ArrayList<String>();
		/**
		 * LinkedHashMap keeps insertion order, so iterating pathsResults follows the same order as
		 * groupNames.
		 */
		public Map<String, PathsResult> pathsResults = new LinkedHashMap<String, PathsResult>();
	}

	/**
	 * 一个方案的各段路径
	 */
	public static class PathsResult implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public List<SinglePath> paths = new ArrayList<SinglePath>();
	}

	/**
	 * 一段路径: 步行或乘车
	 */
	public static class SinglePath implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public boolean isWalk;
		/** 步行说明 */
		public String path;
		/** 0 公交, 步行为 -1 */
		public int lineType;
		/** 经过的站数(含上下车站) */
		public int passStopCount;
		public String lineName;
		public int isUpDown;
		public String startStopName;
		public String endStopName;
		/** 该方向的终点站 */
		public String endStation;
		/** 本段终点, GCJ-02 (x 经度, y 纬度) */
		public Point2D endPoint;
		/** 上下车站在线路站点中的序号(从0开始) */
		public int startIndex;
		public int endIndex;
		/** 候车站序号(从1开始),用于查询候车信息 */
		public int waitingIndex;
	}

	/**
	 * 换乘分析,阻塞调用(在子线程中执行),失败返回 null
	 */
	public static SolutionsResult excuteTransferAnalyst(TransferTactic tactic, TrafficInfo startInfo, TrafficInfo endInfo)
	{
		try {
			double[] start = lonLat(startInfo);
			double[] end = lonLat(endInfo);
			// If either end has no coordinate, no request is sent.
			if (start == null || end == null) {
				return null;
			}
			// Both points go in one URL-encoded JSON array, start first, as
			// [{"x":lon1,"y":lat1},{"x":lon2,"y":lat2}]. The same string is reused for every path
			// request.
			String points = URLEncoder.encode("[{\"x\":" + start[0] + ",\"y\":" + start[1] + "},{\"x\":" + end[0] + ",\"y\":" + end[1] + "}]", "UTF-8");
			JsonObject json = JsonParser.parseString(DataUtil.request(ServerURL.url_transfer + "/solutions.json?points=" + points
					+ "&transferTactic=" + tactic.name() + "&solutionCount=5", null)).getAsJsonObject();
			SolutionsResult result = new SolutionsResult();
			result.startInfo = startInfo;
			result.endInfo = endInfo;
			// A missing suggestWalking flag counts as false.
			result.suggestWalking = json.has("suggestWalking") && json.get("suggestWalking").getAsBoolean();
			if (result.suggestWalking) {
				// 起终点很近: 建议步行 (TransferFragment 把没有方案的结果当作查询无果)
				result.groupNames.add("步行");
				return result;
			}
			for (JsonElement item : json.getAsJsonArray("solutionItems")) {
				JsonArray lines = new JsonArray();
				StringBuilder name = new StringBuilder();
				// Each leg contributes only its first candidate line. The line ID and the boarding
				// and alighting stop indexes are what path.json needs to rebuild the route.
				for (JsonElement leg : item.getAsJsonObject().getAsJsonArray("linesItems")) {
					JsonObject line = leg.getAsJsonObject().getAsJsonArray("lineItems").get(0).getAsJsonObject();
					JsonObject transferLine = new JsonObject();
					transferLine.add("lineID", line.get("lineID"));
					transferLine.add("startStopIndex", line.get("startStopIndex"));
					transferLine.add("endStopIndex", line.get("endStopIndex"));
					lines.add(transferLine);
					// Line names are joined in ride order, so two legs give "1路 → 5路".
					name.append(name.length() > 0 ? " → " : "").append(line.get("lineName").getAsString());
				}
				// One more blocking request per plan, so n plans cost n+1 round trips.
				JsonObject path = JsonParser.parseString(DataUtil.request(ServerURL.url_transfer + "/path.json?points=" + points
						+ "&transferLines=" + URLEncoder.encode(lines.toString(), "UTF-8"), null)).getAsJsonObject();
				PathsResult paths = new PathsResult();
				for (JsonElement e : path.getAsJsonArray("items")) {
					paths.paths.add(toPath(e.getAsJsonObject()));
				}
				JsonObject s = item.getAsJsonObject();
				// Time and walk distance are appended only when totalTime is present. walkDistance
				// is then read as well, and its absence throws and ends the whole query as null.
				if (s.has("totalTime")) {
					name.append("  约").append(s.get("totalTime").getAsLong()).append("分钟,步行").append(s.get("walkDistance").getAsLong()).append("米");
				}
				String groupName = name.toString();
				// Names must stay unique as map keys, so a repeat gets a counter starting at 2: a
				// second "1路 → 5路" becomes "1路 → 5路 (2)", and a third gets "(3)".
				for (int i = 2; result.pathsResults.containsKey(groupName); i++) {
					groupName = name + " (" + i + ")";
				}
				result.groupNames.add(groupName);
				result.pathsResults.put(groupName, paths);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds one leg from a path.json item. Optional text fields default to "" and lineType to -1,
	 * while isWalking and endPosition must be present. The bus-only index fields stay 0 on walking
	 * legs.
	 */
	private static SinglePath toPath(JsonObject item)
	{
		SinglePath p = new SinglePath();
		p.isWalk = item.get("isWalking").getAsBoolean();
		p.lineType = item.has("lineType") ? item.get("lineType").getAsInt() : -1;
		p.lineName = text(item, "lineName");
		p.startStopName = text(item, "startStopName");
		p.endStopName = text(item, "endStopName");
		p.endStation = text(item, "endStation");
		JsonObject end = item.getAsJsonObject("endPosition");
		// Converted with wgs2gcj, so endPoint is in GCJ-02.
		double[] gcj = WGSTOGCJ02.wgs2gcj(end.get("x").getAsDouble(), end.get("y").getAsDouble());
		p.endPoint = new Point2D(gcj[0], gcj[1]);
		if (p.isWalk) {
			// An empty endStopName means the walk ends at the destination, giving "步行约120米到达终点".
			// Otherwise the text is "步行约120米至 X".
			String to = p.endStopName.length() == 0 ? "到达终点" : "至 " + p.endStopName;
			p.path = "步行约" + item.get("distance").getAsLong() + "米" + to;
		} else {
			p.isUpDown = item.get("isUpDown").getAsInt();
			p.startIndex = item.get("startIndex").getAsInt();
			p.endIndex = item.get("endIndex").getAsInt();
			p.passStopCount = item.get("passStopCount").getAsInt();
			// Stop indexes count from 0 but the waiting query counts from 1, so boarding at index
			// 3 asks for stop 4.
			p.waitingIndex = p.startIndex + 1;
			p.path = "乘坐" + p.lineName + " " + p.startStopName + " → " + p.endStopName;
		}
		return p;
	}

	/**
	 * Absent keys and JSON null both yield "", so callers can test length instead of null.
	 */
	private static String text(JsonObject o, String key)
	{
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/**
	 * 起终点的 WGS-84 经纬度;没有坐标的"我的位置"用当前定位(AppContext.geoPoint)
	 */
	private static double[] lonLat(TrafficInfo info)
	{
		// Null makes excuteTransferAnalyst return null before any request is sent.
		if (info == null) {
			return null;
		}
		// Only both values being 0 means no stored coordinate, so a point exactly at longitude 0
		// and latitude 0 would fall through to the current fix.
		if (info.lng != 0 || info.lat != 0) {
			return new double[] { info.lng, info.lat };
		}
		// Without a current fix the query cannot start.
		if (AppContext.geoPoint == null) {
			return null;
		}
		LonLatInfo gps = CoordinateChange.baiduChangeGPS(AppContext.geoPoint);
		return new double[] { gps.getLng(), gps.getLat() };
	}
}
