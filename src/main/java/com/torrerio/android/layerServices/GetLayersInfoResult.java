package com.torrerio.android.layerServices;

import java.util.ArrayList;
import java.util.List;

public class GetLayersInfoResult {

	public List getlayersInfo() {
		return this.layersInfo;
	}

	/**
	 * A null content yields null rather than an empty result, so callers must check the returned
	 * value before use.
	 */
	public static GetLayersInfoResult fromJson(String content) {
		GetLayersInfoResult itself = new GetLayersInfoResult();
		if (content == null) {
			itself = null;
		} else {
			List layersInfo = new ArrayList();
		}
		return itself;
	}

	private List layersInfo;
}
