/*
 * Checks LogerManager message lookup. A key that the bundle lacks yields a not-found text naming
 * that key. A found pattern gets its {0} placeholder filled from the argument.
 */
package com.torrerio.android.commons;

import static org.junit.Assert.assertEquals;

import com.torrerio.android.resources.MapCommon;

import org.junit.Test;

public class LogerManagerTest {
	@Test
	public void missingBundleAnswersNotFound() {
		assertEquals("key(a.b) not found in resources.", LogerManager.getCommontypesResource().getMessage("a.b", "x"));
	}

	@Test
	public void lookupsInABundle() {
		LogerManager m = new LogerManager("com.torrerio.android.MapCommon");
		assertEquals("Tile t1 is loaded but not on screen.", m.getMessage(MapCommon.LAYERVIEW_DRAWTILE_UNVISIBLE, "t1"));
		// A null argument leaves the {0} placeholder exactly as written in the pattern.
		assertEquals("Tile {0} is loaded but not on screen.", m.getMessage("LAYERVIEW_DRAWTILE_UNVISIBLE", (String) null));
	}
}
