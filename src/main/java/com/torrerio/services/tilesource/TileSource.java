/*
 * Picks a TileSourceProvider for a tile source description and forwards calls to it. Class loading
 * builds a Spring context from a classpath XML file of built-in providers and scans the impl
 * package for classes carrying TileSourceProviderAnnotation. For a UserDefined type, connect
 * creates the first scanned class whose annotated infoType accepts the description's class; for
 * every other type it asks Spring for the bean named after the enum constant. The other methods
 * delegate to that provider, and getTilesets, refresh and both getTileset methods need connect to
 * have found one first.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.BeansException;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class TileSource<T extends TileSourceInfo> {
    private static final String providersConfigPath = "com/torrerio/services/tilesource/impl/tilesourceProviders.xml";
    private static final String providerScanPackage = "com.torrerio.services.tilesource.impl";
    private static ResourceManager resourceManager = new ResourceManager("resource/TileSource");
    private static LocLogger logger = LogUtil.getLocLogger(TileSourceContainer.class,
            resourceManager);

    private static ClassPathXmlApplicationContext springContext;

    /**
     * Filled by the static package scan; the list is public and can be changed from outside.
     */
    public static List<Class<?>> extendedTileSourceProviders = new ArrayList<Class<?>>();

    private TileSourceProvider<T> provider;
    private T tileSourceInfo;
    /**
     * Serializes connect and disConnect on this instance; the other delegating methods do not take
     * it.
     */
    private ReentrantLock connectionLock = new ReentrantLock();

    static {
        // On a failed context load springContext stays null, and connect then returns false for
        // built-in types.
        try {
            springContext = new ClassPathXmlApplicationContext(
                    providersConfigPath);
        } catch (BeansException e) {
            logger.warn("Could not load TileSource providers ", e);
        }

        // 扫描包下带有TileSourceProviderAnnotation注解的扩展provider
        try {
            // The package name is turned into a resource path, and each listed URL is checked for
            // being a class file.
            List<URL> urls = Tool.listResource(providerScanPackage.replace(".", "/"));

            // Replaced only after listing succeeds; on IOException the field keeps its empty list.
            extendedTileSourceProviders = new ArrayList<Class<?>>();
            for (URL url : urls) {

                String path = url.getPath();

                // Takes the last path segment, and then drops the six characters of ".class", so
                // ".../impl/FooProvider.class" becomes "FooProvider".
                String className = path.substring(path.lastIndexOf('/') + 1);

                if (className.endsWith(".class")) {

                    className = className.substring(0, className.length() - 6);
                    // 排除HazelcastTileset
                    if ("HazelcastTileset".equals(className)) {
                        continue;
                    }
                    Class<?> c = Tool.safeClassForName(providerScanPackage + "."
                            + className);

                    // Only annotated classes are kept as extension providers.
                    if (c.isAnnotationPresent(TileSourceProviderAnnotation.class)) {

                        TileSourceProviderAnnotation an = c
                                .getAnnotation(TileSourceProviderAnnotation.class);
                        if (an != null) {
                            extendedTileSourceProviders.add(c);
                        }
                    }
                }
            }

        } catch (IOException e) {
            logger.warn("Could not load TileSources user extended ", e);
        }
    }

    public boolean connect(T tileSouceInfo) {
        // A null description or a null type throws before the lock is taken; the description is
        // stored even if no provider is found afterwards.
        if (tileSouceInfo == null) {
            throw new IllegalArgumentException("tileSourceInfo null");
        }
        if (tileSouceInfo.getType() == null) {
            throw new IllegalArgumentException("tileSourceInfo type null");
        }
        this.tileSourceInfo = tileSouceInfo;

        try {
            connectionLock.lock();

            if (tileSouceInfo.getType() == TileSourceType.UserDefined) {
                // Cleared first so that a failed lookup does not leave the previous provider in
                // place; the list order decides which class wins when several match.
                provider = null;
                try {
                    for (Class<?> c : extendedTileSourceProviders) {

                        TileSourceProviderAnnotation an = c
                                .getAnnotation(TileSourceProviderAnnotation.class);

                        if (an != null
                                && an.infoType().isAssignableFrom(tileSouceInfo.getClass())) {

                            // Needs a public no-argument constructor; instantiation errors are
                            // logged, the provider stays null, and connect returns false.
                            Object o = c.newInstance();
                            if (o instanceof TileSourceProvider<?>) {
                                provider = (TileSourceProvider<T>) o;
                                break;
                            }
                        }
                    }

                } catch (InstantiationException e) {
                    logger.warn("Can not create TileSourceProvider of " + tileSouceInfo.getType(),
                            e);
                } catch (IllegalAccessException e) {
                    logger.warn("Can not create TileSourceProvider of " + tileSouceInfo.getType(),
                            e);
                }
            } else {
                // The bean name is the enum constant's name, for example "MBTiles".
                this.provider = getProviderForType(tileSouceInfo.getType().name());
            }
            if (provider == null) {
                // 不存在对应类型的Provider
                return false;
            }
            // The result is whatever the provider's own connect reports.
            return provider.connect(tileSouceInfo);
        } finally {
            connectionLock.unlock();
        }
    }

    public TileSourceProvider<T> getProvider() {
        return this.provider;
    }

    /**
     * Without a provider the listener is silently dropped; the same holds for removal below.
     */
    public void addAvailableListener(RemoteTileSourceAvailableListener listener) {
        if (this.provider != null) {
            this.provider.addAvailableListener(listener);
        }
    }

    public void removeAvailableListener(RemoteTileSourceAvailableListener listener) {
        if (this.provider != null) {
            this.provider.removeAvailableListener(listener);
        }
    }

    public boolean disConnect() {
        try {
            connectionLock.lock();
            if (provider == null) {
                return false;
            }
            return provider.disConnect();
        } finally {
            connectionLock.unlock();
        }
    }

    public Tileset<?, ?>[] getTilesets() {
        return provider.getTilesets();
    }

    public void refresh() {
        provider.refresh();
    }

    public T getTileSourceInfo() {
        return this.tileSourceInfo;
    }

    public Tileset<?, ?> getTileset(MetaData metaData, boolean writable) {
        return provider.getTileset(metaData, writable);
    }

    public Tileset<?, ?> getTileset(String tilesetId) {
        return provider.getTileset(tilesetId);
    }


    @SuppressWarnings("unchecked")
    TileSourceProvider<T> getProviderForType(String tileSourceType) {
        // The context is null when the XML failed to load at class initialization, so built-in
        // types then find no provider.
        if (springContext == null) {
            return null;
        }
        // containsBean is checked first because getBean throws for an unknown name.
        Object object = springContext.containsBean(tileSourceType) ? springContext.getBean(tileSourceType) : null;
        if (object == null) {
            logger.warn(resourceManager
                    .getMessage("TileSource.TileSourceProvider.forType.null ", tileSourceType));
            return null;
        }
        // A bean of the wrong type is logged and treated like a missing one.
        if (!(object instanceof TileSourceProvider<?>)) {
            logger.warn(resourceManager.getMessage(
                    "TileSource.TileSourceProvider.forType.notTileSourceProvider", new String[] {
                            tileSourceType, object.getClass().getCanonicalName() }));
            return null;
        }
        return (TileSourceProvider<T>) object;
    }


    /**
     * Without a provider the source counts as not connected.
     */
    public boolean isConnected() {
        if (provider != null) {
            return provider.isConnected();
        }
        return false;
    }

}
