package com.torrerio.android.maps.query;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.torrerio.android.commons.EventStatus;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import replacement.server.MapQueryHandler;

public class QueryTestTest {
	private static HttpServer server;
	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(MapQueryHandler.PATH, new MapQueryHandler());
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + MapQueryHandler.PATH;
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
		System.clearProperty("torrerio.mapServiceUrl");
	}

	/** What the QueryTest job prints, run against the service at serviceUrl. */
	private static String run(String serviceUrl, String job) throws Exception {
		System.setProperty("torrerio.mapServiceUrl", serviceUrl);
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			if (job == null) {
				QueryTest.main(new String[0]);
			} else {
				QueryTest.class.getMethod(job).invoke(new QueryTest());
			}
		} finally {
			System.setOut(out);
		}
		return buf.toString("UTF-8");
	}

	@Test
	public void mainCountsTheBeijingFeatures() throws Exception {
		assertEquals("16\nQuery End\n", run(url, null));
	}

	@Test
	public void spatialQueriesAroundTheOrigin() throws Exception {
		assertEquals("1\n", run(url, "testQuery_distance"));
		assertEquals("1\n", run(url, "testQuery_findNearest"));
		assertEquals("1\n", run(url, "testQuery_bounds"));
		assertEquals("1\n", run(url, "testQuery_geometry"));
	}

	@Test
	public void failedQueryPrintsNoCount() throws Exception {
		assertEquals("Query End\n", run(url.replace("/China", "/World"), null));
	}

	private static <P extends QueryParameters> Object[] ask(QueryService<P> service, P p, String layer, String filter) {
		FilterParameter f = new FilterParameter();
		f.name = layer;
		f.attributeFilter = filter;
		p.filterParameters = new FilterParameter[] { f };
		final Object[] answer = new Object[2];
		service.process(p, new QueryEventListener() {
			public void onQueryStatusChanged(Object o, EventStatus s) {
				answer[0] = o instanceof QueryResult ? ((QueryResult) o).quertyResultInfo.totalCount : o;
				answer[1] = s;
			}
		});
		return answer;
	}

	@Test
	public void filtersBoundsAndNearestOnBeijing() {
		QueryBySQLService sql = new QueryBySQLService(url);
		assertEquals(4, ask(sql, new QueryBySQLParameters(), "China_BeiJing@China400", "SMID < 5")[0]);
		assertEquals(1, ask(sql, new QueryBySQLParameters(), "China_BeiJing@China400", "NAME = '海淀区'")[0]);
		QueryByBoundsParameters b = new QueryByBoundsParameters();
		b.bounds = new Rectangle2D(12940000, 4850000, 12965000, 4858000);
		assertEquals(3, ask(new QueryByBoundsService(url), b, "China_BeiJing@China400", "")[0]);
		QueryByDistanceParameters d = new QueryByDistanceParameters();
		d.geometry = new com.torrerio.services.components.commontypes.Geometry();
		d.geometry.points = new com.torrerio.services.components.commontypes.Point2D[] {
				new com.torrerio.services.components.commontypes.Point2D(12959000, 4855000) };
		d.distance = 15000;
		assertEquals(4, ask(new QueryByDistanceService(url), d, "China_BeiJing@China400", null)[0]);
		d.isNearest = true;
		d.expectCount = 2;
		assertEquals(2, ask(new QueryByDistanceService(url), d, "China_BeiJing@China400", null)[0]);
		Object[] bad = ask(sql, new QueryBySQLParameters(), "Nowhere@China400", "SMID > 0");
		assertEquals(EventStatus.PROCESS_FAILED, bad[1]);
		assertEquals("HTTP 404 Not Found", bad[0]);
		assertEquals("HTTP 400 Bad Request", ask(sql, new QueryBySQLParameters(), "China_BeiJing@China400", "SMID ~ 1")[0]);
	}
}
