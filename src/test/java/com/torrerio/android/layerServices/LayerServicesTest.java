/*
 * Parses a JSON array of layers through GetLayersInfoResult.fromJson. A fully specified entry
 * fills caption, type, visibility, opacity, queryability and bounds, while a name-only entry keeps
 * the layer's defaults. Null input yields null, and an empty array yields an empty list.
 */
package com.torrerio.android.layerServices;

import static org.junit.Assert.*;

import com.torrerio.services.components.commontypes.LayerType;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.List;

import org.junit.Test;

public class LayerServicesTest {
	@Test
	public void layersInfoFromJson() {
		assertNull(GetLayersInfoResult.fromJson(null));
		List layers = GetLayersInfoResult.fromJson("[{\"name\":\"China\",\"caption\":\"中国\",\"type\":\"UGC\",\"visible\":false,"
				+ "\"opaqueRate\":60,\"queryable\":true,\"bounds\":{\"left\":0,\"bottom\":0,\"right\":10,\"top\":10}},{\"name\":\"Roads\"}]")
				.getlayersInfo();
		assertEquals(2, layers.size());
		// Each array entry comes back as a SubUGCMapLayer, in the array's order.
		SubUGCMapLayer china = (SubUGCMapLayer) layers.get(0), roads = (SubUGCMapLayer) layers.get(1);
		assertEquals("中国", china.caption);
		assertEquals(LayerType.UGC, china.type);
		assertFalse(china.visible);
		assertEquals(60, china.opaqueRate);
		assertTrue(china.queryable);
		assertEquals(new Rectangle2D(0, 0, 10, 10), china.bounds);
		// what the JSON leaves out keeps the layer's defaults
		assertEquals("Roads", roads.name);
		assertTrue(roads.visible);
		assertEquals(100, roads.opaqueRate);
		assertTrue(GetLayersInfoResult.fromJson("[]").getlayersInfo().isEmpty());
	}
}
