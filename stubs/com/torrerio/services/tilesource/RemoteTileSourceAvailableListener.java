// Working replacement for the GIS client library's remote availability listener (not served by any registry): this
// code only hands it to a provider and calls none of its members.
package com.torrerio.services.tilesource;

public interface RemoteTileSourceAvailableListener {
}
