/*
 * Checks how TileSource.connect picks a provider for an info. The built-in SMTiles type without a
 * provider fails but still keeps the info. TestProvider.Info connects to the annotated provider
 * found by the package scan. Another UserDefined info with no matching provider fails, and null
 * info is rejected.
 */
package com.torrerio.services.tilesource;

import static org.junit.Assert.*;

import com.torrerio.services.tilesource.impl.TestProvider;

import org.junit.Test;

public class TileSourceTest {
	/**
	 * Each anonymous info subclass reports the given type and has no provider annotated for it.
	 */
	private static TileSourceInfo info(final TileSourceType type) {
		return new TileSourceInfo() {
			public TileSourceType getType() {
				return type;
			}
		};
	}

	@Test
	public void builtInTypeWithoutProvider() {
		TileSource<TileSourceInfo> source = new TileSource<>();
		TileSourceInfo info = info(TileSourceType.SMTiles);
		assertFalse(source.connect(info));
		assertSame(info, source.getTileSourceInfo());
		assertFalse(source.isConnected());
		assertFalse(source.disConnect());
	}

	@Test
	public void userDefinedProviderFromThePackageScan() {
		TileSource<TestProvider.Info> source = new TileSource<>();
		assertTrue(source.connect(new TestProvider.Info()));
		assertTrue(source.getProvider() instanceof TestProvider);
		assertTrue(source.isConnected());
		assertEquals(0, source.getTilesets().length);
		assertTrue(source.disConnect());
		assertFalse(source.isConnected());
	}

	@Test
	public void userDefinedWithoutProvider() {
		assertFalse(new TileSource<>().connect(info(TileSourceType.UserDefined)));
		TileSource<TileSourceInfo> connected = new TileSource<>();
		assertTrue(connected.connect(new TestProvider.Info()));
		// A source that is already connected still refuses this info, so the match needs more than
		// the UserDefined type.
		assertFalse(connected.connect(info(TileSourceType.UserDefined)));
	}

	@Test(expected = IllegalArgumentException.class)
	public void nullInfo() {
		new TileSource<>().connect(null);
	}
}
