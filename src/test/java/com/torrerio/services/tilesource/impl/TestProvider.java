/*
 * A minimal provider that the TileSource package scan finds through its annotation, tied to its
 * nested Info whose type is UserDefined. It keeps only a connected flag, which connect sets and
 * disConnect clears. It offers no tilesets; the listener methods and refresh do nothing, and both
 * getTileset lookups return null.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.tilesource.*;

/** A library caller's provider, found by TileSource's package scan. */
@TileSourceProviderAnnotation(infoType = TestProvider.Info.class, name = "test", isLocal = true)
public class TestProvider implements TileSourceProvider<TestProvider.Info> {
	public static class Info extends TileSourceInfo {
		public TileSourceType getType() {
			return TileSourceType.UserDefined;
		}
	}

	private boolean connected;

	public boolean connect(Info info) {
		// The value of the assignment is returned, so connect reports true on every call.
		return connected = true;
	}

	public boolean disConnect() {
		// Clears the flag and returns true by negating the assigned false.
		return !(connected = false);
	}

	public boolean isConnected() {
		return connected;
	}

	public void addAvailableListener(RemoteTileSourceAvailableListener l) {
	}

	public void removeAvailableListener(RemoteTileSourceAvailableListener l) {
	}

	public Tileset<?, ?>[] getTilesets() {
		return new Tileset<?, ?>[0];
	}

	public void refresh() {
	}

	public Tileset<?, ?> getTileset(MetaData m, boolean writable) {
		return null;
	}

	public Tileset<?, ?> getTileset(String id) {
		return null;
	}
}
