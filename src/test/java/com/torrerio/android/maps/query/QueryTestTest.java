/*
 * Starts one local HttpServer serving MapQueryHandler for the whole class and points QueryTest at
 * it through the torrerio.mapServiceUrl system property. Each test compares what QueryTest's main
 * or a named job prints. The property is set on every run and cleared after the class, and
 * System.out is swapped for a buffer during each run. As a result, tests share the server but not
 * each other's output.
 */
package com.torrerio.android.maps.query;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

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
		// MapQueryHandler.PATH is both the served context and the tail of the service URL.
		server.createContext(MapQueryHandler.PATH, new MapQueryHandler());
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + MapQueryHandler.PATH;
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
		// Clearing the property keeps the local URL from reaching other test classes in the same
		// JVM.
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
				// A job name is looked up as a public no-argument method and invoked by reflection
				// on a new QueryTest.
				QueryTest.class.getMethod(job).invoke(new QueryTest());
			}
		} finally {
			System.setOut(out);
		}
		return buf.toString("UTF-8");
	}

	@Test
	public void mainCountsTheBeijingFeatures() throws Exception {
		// main prints a feature count of 16 and then Query End.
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
		// Swapping /China for /World in the URL makes the query fail, so only Query End is
		// printed.
		assertEquals("Query End\n", run(url.replace("/China", "/World"), null));
	}
}
