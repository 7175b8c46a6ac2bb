/*
 * Marks a provider class in the impl package as a user-defined tile source; it is kept at runtime
 * so TileSource can read infoType to match tile source description classes.
 */
package com.torrerio.services.tilesource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface TileSourceProviderAnnotation {
    Class<?> infoType();

    String name();

    boolean isLocal();
}
