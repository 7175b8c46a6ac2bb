/*
 * Exercises VectorTileLayer in two ways under Robolectric. In the first, setURL points at a live
 * local server whose layers.json answers an empty layer list; once that is handled the layer asks
 * its MapView to redraw and can then draw a tile. In the second, a base URL that the test never
 * serves is used to check the tile URL, the cache key and the downloader queue.
 */
package com.torrerio.android.maps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VectorTileLayerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void setUrlFetchesLayersJsonRedrawsAndDrawsTiles() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/map/layers.json", ex -> {
			byte[] body = "{\"layers\":[]}".getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		final CountDownLatch redrawn = new CountDownLatch(1);
		try {
			VectorTileLayer layer = new VectorTileLayer(context);
			// Overriding postInvalidate turns the redraw request into a latch count, so the test
			// can see when the layers fetch has been handled.
			layer.mapView = new MapView(context, 0, 1) {
				@Override
				public void postInvalidate() {
					redrawn.countDown();
				}
			};
			layer.setURL("http://127.0.0.1:" + server.getAddress().getPort() + "/map");
			// Polls up to 250 times at 20 ms, about five seconds in all, and idles the main looper
			// each round so posted work runs. The loop stops early once the latch reaches zero.
			for (int i = 0; i < 250 && redrawn.getCount() > 0; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(0, redrawn.getCount());
			// After the redraw, drawing one tile raises totalTileCount to 1.
			layer.drawTile(new Tile(0, 0, 0), null, false);
			assertEquals(1, layer.totalTileCount);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void tileUrlCacheKeyAndQueueing() {
		VectorTileLayer layer = new VectorTileLayer(context);
		layer.setURL("http://h/map");
		layer.mapView = new MapView(context, 3, 0.5);
		Tile tile = new Tile(4, 5, 3);
		layer.initTileContext(tile);
		// The URL joins the base, the tileFeature.json path with fixed size and cache flags, the
		// map's scale, and the tile's x and y; the tile's third value does not appear.
		assertEquals("http://h/map/tileFeature.json?width=256&height=256&&cacheEnabled=true&scale=192.0&x=4&y=5",
				tile.getUrl());
		// The cache key is the base URL with the _VTL suffix.
		assertEquals("http://h/map_VTL", layer.getCacheKey());
		// loadTile counts the tile and places it first in the downloader's queue.
		layer.loadTile(tile);
		assertEquals(1, layer.totalTileCount);
		assertSame(tile, layer.getTileDownloader().queue.get(0));
	}
}
