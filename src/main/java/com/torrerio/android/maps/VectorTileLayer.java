/*
 * Shows a map layer whose tiles come from a vector tile service. Each call to setURL resets the
 * loaded flag and starts a background thread that requests url + "/layers.json". On success it
 * sends code 200 to a handler, which sets the flag and redraws the map. loadTile queues a download
 * only when the shared memory cache misses. initTileContext builds each tile's request URL, and
 * drawTile tallies cached tiles at the current zoom once layer info has loaded.
 */
package com.torrerio.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import com.torrerio.android.resources.MapCommon;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 矢量瓦片图层
 */
public class VectorTileLayer extends LayerView {

	// 资源文件适配器
	private static ResourceManager resourceManager;
	/**
	 * Parsed result of the last successful layers.json request; it is replaced on each load.
	 */
	private JSONObject layersInfo;
	private Handler infoHandler;
	/**
	 * Set true only by the handler on code 200, and set false again by setURL and loadLayersInfo,
	 * so drawTile skips all tiles until the info arrives.
	 */
	private boolean layersLoaded = false;
	private VectorTileCacher tileCacher;
	private VectorTileDownloader tileDownloader;

	/**
	 * The downloader gets the same cacher, so the tiles it fetches go into the cache that loadTile
	 * and drawTile read.
	 */
	private void init(Context context) {
		this.tileCacher = new VectorTileCacher(context);
		this.tileDownloader = new VectorTileDownloader(this, tileCacher);
	}

	static {
		resourceManager = new ResourceManager("com.torrerio.android.MapCommon");
	}

	public VectorTileLayer(Context context) {
		super(context);
		init(context);
	}

	public VectorTileLayer(Context context, AttributeSet attrs) {
		// Passes defStyle 0, so init runs once, through the three-argument constructor.
		this(context, attrs, 0);
	}

	public VectorTileLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public VectorTileLayer(Context context, String url) {
		super(context, url);
		init(context);
	}
	@Override
	public void setURL(String url) {
		super.setURL(url);
		this.layersLoaded = false;
		// A new Handler binds to the calling thread's looper, so code 200 is handled on the thread
		// that called setURL.
		infoHandler = new GetlayersInfoHandler();
		new getLayersInfoThread().start();
	}

	@Override
	String getCacheKey() {
		return super.getCacheKey() + "_VTL";
	}

	@Override
	TileDownloader getTileDownloader() {
		return this.tileDownloader;
	}

	@Override
	protected TileCacher getTileCacher() {
		return this.tileCacher;
	}

	@Override
	void drawTile(Tile tile, Canvas canvas, boolean forced) {
		
		if (layersLoaded) {
			// Tiles from other zoom levels are not counted; tileCount grows only when the memory
			// vector cache holds data for the tile.
			if (tile.getZoomLevel() == mapView.getZoomLevel()) {
				totalTileCount++;
				ITileCache cache = getTileCacher().getCache(TileCacher.CacheType.MEMORY);
				if (cache instanceof MemoryVectorTileCache) {
					if (((MemoryVectorTileCache) cache).getVectorTile(tile) != null) {
						tileCount++;
						if (tile.getRect() == null) {
							Log.d(VectorTileLayer.class.getName(), resourceManager
									.getMessage(MapCommon.LAYERVIEW_DRAWTILE_UNVISIBLE,tile.toString()));
						}
					}
				}
			}
		}
	}

	@Override
	void loadTile(Tile tile) {
		totalTileCount++;
		ITileCache cache = getTileCacher().getCache(TileCacher.CacheType.MEMORY);
		// With no memory cache, nothing is queued.
		if (cache != null) {
			if (cache.getTile(tile) == null) {
				this.getTileDownloader().queueTile(tile);
			}
		}
	}

	void invalidateMap(Tile tile) {
		mapView.postInvalidate();
	}

	@Override
	public void initTileContext(Tile tile) {
		int resolutionIndex = getResolutionIndex();
		// An index of -1 leaves the tile without scale or URL.
		if (resolutionIndex != -1) {
			// Falls back to the map's real resolution; e.g. dpi 100 and resolution 0.5 give scale
			// 200, unless the resolutions array has an entry at this index.
			double scale = dpi / mapView.getRealResolution();
			final double[] resolutions = getResolutions();
			if (resolutions != null && resolutionIndex < resolutions.length) {
				scale = dpi / resolutions[resolutionIndex];
			}
			tile.setScale(scale);
			if (getCRS() != null && getCRS().wkid > 0) {
				tile.setEpsgCodes(getCRS().wkid);
			}
			tile.setUrl(getURL() + "/tileFeature.json?width=256&height=256&&cacheEnabled=true&" + "scale=" + scale
					+ "&x=" + tile.getX() + "&y=" + tile.getY());

		}
	}

	void loadLayersInfo() {
		layersLoaded = false;
		// The request below blocks, so running on the main thread only logs a warning.
		if (context.getMainLooper().getThread() == Thread.currentThread()) {
			Log.w(VectorTileLayer.class.getName(), resourceManager.getMessage(MapCommon.LAYERVIEW_USEWEB));
		}

		String url = this.getURL();
		if (!StringUtils.isEmpty(url)) {
			try {
				layersInfo = Util.requestJSONObject(url + "/layers.json");
				// A null result sends no message, so layersLoaded stays false, as it does on an
				// exception.
				if (layersInfo != null) {
					Message message = Message.obtain();
					message.what = 200;
					message.getData().putString("description", "getLayersInfo success!");
					deliverMessage(message);
				}
			} catch (Exception e) {
				layersLoaded = false;
				Log.w(VectorTileLayer.class.getName(), "getLayersInfo failed!");
			}
		}
	}

	// 在处理器所在线程时直接分发消息，否则发送到其消息队列
	private void deliverMessage(Message message) {
		if (infoHandler != null) {
			// On the handler's own thread the message is handled at once; from other threads it is
			// queued.
			if (Util.isCurrentThread(infoHandler)) {
				infoHandler.dispatchMessage(message);
			} else {
				infoHandler.sendMessage(message);
			}
		}
	}

	class GetlayersInfoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Other codes are ignored.
			case 200:
				layersLoaded = true;
				mapView.postInvalidate();
				break;
			}
		}

	}

	class getLayersInfoThread extends Thread {
		@Override
		public void run() {
			loadLayersInfo();
		}
	}

}
