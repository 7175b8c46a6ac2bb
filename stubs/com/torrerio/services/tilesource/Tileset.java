// Working replacement for the GIS client library's tileset type (not served by any registry): a provider's set of
// tiles of one metadata; this code calls none of its members.
package com.torrerio.services.tilesource;

public interface Tileset<M, T> {
}
