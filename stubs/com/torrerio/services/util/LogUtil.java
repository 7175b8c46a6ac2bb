// Working replacement for the GIS client library's logging helper (not served by any registry): an slf4j LocLogger
// whose messages come from a ResourceManager.
package com.torrerio.services.util;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class LogUtil {
    public static LocLogger getLocLogger(Class<?> clazz, ResourceManager resourceManager) {
        return new LocLoggerFactory(resourceManager).getLocLogger(clazz);
    }
}
