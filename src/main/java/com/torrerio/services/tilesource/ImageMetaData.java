/*
 * Describes a tile cache of rendered map images by adding an output format and a transparency flag
 * to the map metadata. The fluent setters return this so calls can be chained, and from builds a
 * single-level description out of a map parameter and an image output option. Equality and hashing
 * extend the parent's checks with the two image fields. The tileset id hashes only the map name,
 * tile size, format name and transparency, so two instances that differ only in levels or bounds
 * get the same id and isCompatible accepts them.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileType;

import java.util.Arrays;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * @see MetaData
 */
public class ImageMetaData extends MapMetaData {

    /**
     * 缓存图像保存格式。
     */
    public OutputFormat tileFormat;
    /**
     * 缓存图像在输出时是否背景透明。
     */
    public boolean transparent;

    public ImageMetaData() {

    }

    /**
     * The super constructor calls setTileType with the source's getTileType, which returns Image
     * for an ImageMetaData, so this class's override accepts it and does not throw.
     */
    public ImageMetaData(ImageMetaData metaData) {
        super(metaData);
        this.tileFormat = metaData.tileFormat;
        this.transparent = metaData.transparent;
    }

    public ImageMetaData mapName(String mapName) {
        this.mapName = mapName;
        return this;
    }

    public ImageMetaData tileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
        return this;
    }

    public ImageMetaData tileHeight(int tileHeight) {
        this.tileHeight = tileHeight;
        return this;
    }

    public ImageMetaData tileFormat(OutputFormat tileFormat) {
        this.tileFormat = tileFormat;
        return this;
    }

    public ImageMetaData transparent(boolean transparent) {
        this.transparent = transparent;
        return this;
    }

    /**
     * The array is cloned, so later edits to the caller's array do not change this object; a null
     * argument leaves the current value in place rather than clearing it.
     */
    public ImageMetaData resolutions(double[] resolutions) {
        if (resolutions != null) {
            this.resolutions = resolutions.clone();
        }
        return this;
    }

    public ImageMetaData scaleDenominators(double[] scaleDenominators) {
        if (scaleDenominators != null) {
            this.scaleDenominators = scaleDenominators.clone();
        }
        return this;
    }

    /**
     * Unlike the array setters, the rectangle is stored by reference, so the caller and this
     * object share one instance.
     */
    public ImageMetaData bounds(Rectangle2D bounds) {
        this.bounds = bounds;
        return this;
    }

    public ImageMetaData mapStatusHashCode(String mapStatusHashCode) {
        this.mapStatusHashCode = mapStatusHashCode;
        return this;
    }

    @Override
    public int hashCode() {
        // Mixes the parent hash with the same two fields that equalsTileOptions compares, so
        // objects that are equal also hash equally.
        HashCodeBuilder builder = new HashCodeBuilder(120000005, 120000007);
        builder.append(super.hashCode());
        builder.append(this.tileFormat);
        builder.append(this.transparent);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ImageMetaData)) {
            return false;
        }
        // super.equals runs the MapMetaData and MetaData field comparisons before the format and
        // transparency are checked.
        if (!super.equals(obj) || !equalsTileOptions((ImageMetaData) obj)) {
            return false;
        }
        return true;
    }

    private boolean equalsTileOptions(ImageMetaData options) {
        return new EqualsBuilder().append(this.tileFormat, options.tileFormat)
                .append(this.transparent, options.transparent).isEquals();
    }

    @Override
    public String getTilesetId() {
        // Resolutions, scale denominators, bounds and the map state hash are left out, so metadata
        // that differs only in those fields maps to the same tileset.
        HashCodeBuilder hb = new HashCodeBuilder(110000001, 110000003);
        hb.append(this.mapName);
        hb.append(this.tileWidth);
        hb.append(this.tileHeight);
        if (this.tileFormat != null) {
            // The enum's name string is hashed instead of the enum object, because an enum's
            // hashCode is identity-based and can change between JVM runs, while a string hash
            // cannot; a null format adds nothing to the hash.
            hb.append(this.tileFormat.name());
        }
        hb.append(this.transparent);
        return String.valueOf(hb.toHashCode());
    }

    /**
     * Produces exactly one level: a map scale of 1/5000 gives scale denominator 5000, and a view
     * 1000 map units wide drawn on a viewer 500 pixels wide gives resolution 2. The origin is the
     * top-left corner of the map bounds, and the tile size equals the viewer size, so one tile is
     * the whole rendered view.
     */
    public static ImageMetaData from(MapParameter original, ImageOutputOption option) {
        double[] scaleDenominators = new double[]{1.0 / original.scale};
        Point2D orignalPoint = new Point2D(original.bounds.getLeft(), original.bounds.getTop());
        String mapStatusHashCode = String.valueOf(original.toMapStatusHashCode());
        double[] resolutions = new double[]{original.viewBounds.width() / original.viewer.getWidth()};

        ImageMetaData mapMetaData = new ImageMetaData();
        mapMetaData.tileWidth = original.viewer.getWidth();
        mapMetaData.tileHeight = original.viewer.getHeight();
        if (resolutions != null) {
            mapMetaData.resolutions = Arrays.copyOf(resolutions, resolutions.length);
        }
        if (scaleDenominators != null) {
            mapMetaData.scaleDenominators = Arrays.copyOf(scaleDenominators, scaleDenominators.length);
        }
        if (orignalPoint != null) {
            mapMetaData.originalPoint = new Point2D(orignalPoint);
        }
        if (original.prjCoordSys != null) {
            mapMetaData.prjCoordSys = new PrjCoordSys(original.prjCoordSys);
        }
        if (original.bounds != null) {
            mapMetaData.bounds = new Rectangle2D(original.bounds);
        }
        mapMetaData.mapStatusHashCode = mapStatusHashCode;
        // The map parameter is kept by reference, while the projection and the bounds are copied.
        mapMetaData.mapParameter = original;
        mapMetaData.mapName = original.name;
        mapMetaData.tileFormat = option.format;
        mapMetaData.transparent = option.transparent;
        return mapMetaData;
    }

    @Override
    public ImageMetaData copy() {
        return new ImageMetaData(this);
    }

    @Override
    public TileType getTileType() {
        return TileType.Image;
    }

    /**
     * Only Image is accepted; any other value, null included, throws because TileType.Image.equals
     * returns false for it.
     */
    @Override
    public void setTileType(TileType tileType) {
        if (TileType.Image.equals(tileType)) {
            super.setTileType(tileType);
        } else {
            throw new IllegalArgumentException();
        }
    }

}
