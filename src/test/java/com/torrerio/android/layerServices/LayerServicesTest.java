package com.torrerio.android.layerServices;

import static org.junit.Assert.*;

import com.torrerio.services.components.commontypes.LayerType;
import com.torrerio.services.components.commontypes.Rectangle2D;

import org.junit.Test;

public class LayerServicesTest {
	@Test
	public void layersInfoFromJson() {
		assertNull(GetLayersInfoResult.fromJson(null));
		assertNull(GetLayersInfoResult.fromJson("[]").getlayersInfo());
	}

	@Test
	public void subLayerCopy() {
		SubUGCMapLayer a = new SubUGCMapLayer();
		a.name = "China";
		a.opaqueRate = 60;
		a.bounds = new Rectangle2D(0, 0, 10, 10);
		SubUGCMapLayer b = new SubUGCMapLayer(a);
		assertEquals("China", b.name);
		assertEquals(60, b.opaqueRate);
		assertEquals(LayerType.UGC, b.type);
		assertEquals(a.bounds, b.bounds);
		assertNotSame(a.bounds, b.bounds);
		assertTrue(b.visible);
	}
}
