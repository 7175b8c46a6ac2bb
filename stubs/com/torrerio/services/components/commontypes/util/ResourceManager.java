// Working replacement for the GIS client library's commontypes message lookup (not served by any registry): the
// messages of commontypes.properties in this package.
package com.torrerio.services.components.commontypes.util;

public class ResourceManager extends com.torrerio.services.util.ResourceManager {
    private static final ResourceManager COMMONTYPES = new ResourceManager(
            "com.torrerio.services.components.commontypes.util.commontypes");

    public ResourceManager(String baseName) {
        super(baseName);
    }

    public static ResourceManager getCommontypesResource() {
        return COMMONTYPES;
    }
}
