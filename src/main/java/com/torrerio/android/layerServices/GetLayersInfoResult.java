/*
 * Parses a JSON array of layer descriptions with Gson into SubUGCMapLayer objects, kept in a raw
 * list that getlayersInfo returns.
 */
package com.torrerio.android.layerServices;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GetLayersInfoResult {

	public List getlayersInfo() {
		return this.layersInfo;
	}

	public static GetLayersInfoResult fromJson(String content) {
		GetLayersInfoResult itself = new GetLayersInfoResult();
		// Null content gives a null result, not an empty list.
		if (content == null) {
			itself = null;
		} else {
			List layersInfo = new ArrayList();
			// {map}/layers.json: a JSON array of layer descriptions, in the map's order
			for (SubUGCMapLayer layer : new Gson().fromJson(content, SubUGCMapLayer[].class)) {
				layersInfo.add(layer);
			}
			itself.layersInfo = layersInfo;
		}
		return itself;
	}

	private List layersInfo;
}
