/*
 * Holds one UGC map layer's display settings: scale range, symbol scaling, opacity, visibility,
 * bounds and labels. It has public fields that Gson fills when parsing, and a copy constructor.
 */
package com.torrerio.android.layerServices;

import com.torrerio.services.components.commontypes.LayerType;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.Serializable;

public class SubUGCMapLayer implements Serializable {
	private static final long serialVersionUID = 6400290455215760009L;
	public boolean completeLineSymbolDisplayed;
	public double maxScale;
	public double minScale;
	public double minVisibleGeometrySize;
	/**
	 * Gson uses the no-argument constructor, so fields missing from the JSON keep these defaults.
	 */
	public int opaqueRate = 100;
	public boolean symbolScalable;
	public double symbolScale;
	public LayerType type = LayerType.UGC;
	public boolean visible = true;
	public Rectangle2D bounds;
	public String caption;
	public String description;
	public String name;
	public boolean queryable;

	public SubUGCMapLayer() {
	}

	public SubUGCMapLayer(SubUGCMapLayer cfgSrc) {
		this.completeLineSymbolDisplayed = cfgSrc.completeLineSymbolDisplayed;
		this.maxScale = cfgSrc.maxScale;
		this.minScale = cfgSrc.minScale;
		this.minVisibleGeometrySize = cfgSrc.minVisibleGeometrySize;
		this.opaqueRate = cfgSrc.opaqueRate;
		this.symbolScalable = cfgSrc.symbolScalable;
		this.symbolScale = cfgSrc.symbolScale;
		// The type is forced to UGC rather than copied from the source.
		this.type = LayerType.UGC;
		if (cfgSrc.bounds == null)
			this.bounds = null;
		else {
			// A new Rectangle2D is built, so the copy does not share the source's bounds instance.
			this.bounds = new Rectangle2D(cfgSrc.bounds);
		}
		this.caption = cfgSrc.caption;
		this.description = cfgSrc.description;
		this.name = cfgSrc.name;
		this.queryable = cfgSrc.queryable;
		this.visible = cfgSrc.visible;
	}
}
