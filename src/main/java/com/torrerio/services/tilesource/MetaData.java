/*
 * Base description of a tile cache: covered bounds, tile pixel size, scale denominators and
 * resolutions paired by index as levels, projection and grid origin. Its methods convert between a
 * resolution and a scale denominator through that index pairing, snap a view to a tile index,
 * compute the tile range that covers an area, and merge extra levels into a copy. Tile columns
 * grow with x from the origin and rows grow as y falls below it. Subclasses supply copy and
 * getTilesetId, and isCompatible relies on the latter.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.commontypes.TileType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * 缓存的描述信息，用于描述缓存的总体情况。
 */
public abstract class MetaData {

    /**
     * 缓存区域范围
     */
    public Rectangle2D bounds;
    /**
     * 缓存中地图图片的单位宽度
     */
    public int tileWidth;
    /**
     * 缓存中地图图片的单位高度
     */
    public int tileHeight;
    /**
     * 分段比例尺分母
     */
    public double[] scaleDenominators;
    /**
     * 对应比例尺的地图分辨率
     */
    public double[] resolutions;
    /**
     * 缓存的坐标系统
     */
    public PrjCoordSys prjCoordSys;
    /**
     * 注意这里是单位空间对应的大地图的坐标点。
     */
    public Point2D originalPoint;
    /**
     * 缓存规则定义的版本号
     */
    public String tileRuleVersion;

    // 辅助属性
    public String mapName;
    /**
     * Private and read through getTileType, which subclasses may override to return a fixed type.
     */
    private TileType tileType;


    public MetaData() {

    }


    /**
     * 复制一份保存
     */
    public MetaData(MetaData metaData) {
        // A null source is rejected with IllegalArgumentException.
        if (metaData == null) {
            throw new IllegalArgumentException();
        }
        if (metaData.bounds != null) {
            this.bounds = new Rectangle2D(metaData.bounds);
        }
        this.tileWidth = metaData.tileWidth;
        this.tileHeight = metaData.tileHeight;
        this.mapName = metaData.mapName;
        if (metaData.resolutions != null) {
            this.resolutions = metaData.resolutions.clone();
        }
        if (metaData.scaleDenominators != null) {
            this.scaleDenominators = metaData.scaleDenominators.clone();
        }
        if (metaData.originalPoint != null) {
            this.originalPoint = new Point2D(metaData.originalPoint);
        }
        if (metaData.prjCoordSys != null) {
            this.prjCoordSys = new PrjCoordSys(metaData.prjCoordSys);
        }
        if (metaData.bounds != null) {
            this.bounds = new Rectangle2D(metaData.bounds);
        }
        this.tileRuleVersion = metaData.tileRuleVersion;

        // setTileType is overridable, so a subclass's version runs here during construction;
        // ImageMetaData's throws for anything other than Image.
        setTileType(metaData.getTileType());
    }


    /**
     * Two caches are compatible when their subclass-defined tileset ids match; which fields count
     * is decided by getTilesetId.
     */
    public boolean isCompatible(MetaData metaData) {
        if (metaData == null) return false;
        return this.getTilesetId().equals(metaData.getTilesetId());
    }


    /**
     * Treats the view width as the tile extent in map units, and rows are also divided by that
     * width, so tiles are taken as square. The column and row are rounded to the nearest integer,
     * and the view's left and top edges must fall within 0.1 pixel of the snapped grid line,
     * otherwise null is returned. Example: origin (0,100), view left 20, top 80, width 10 and
     * viewer width 256 give left 2, top 2, and a zero offset, so the result is Tile(2,2); a left
     * edge of 20.5 is 0.5 off, more than 0.0039, so the result is null.
     */
    public Tile tile(Rectangle2D viewBounds, Rectangle viewer, String tilesetId) {
        Tile tile = null;
        double buffer = 0.1d;
        double viewBoundsWidth = viewBounds.width();
        double resolution = viewBoundsWidth / viewer.getWidth();
        double left = (viewBounds.getLeft() - this.originalPoint.x) / viewBoundsWidth;
        double top = (this.originalPoint.y - viewBounds.getTop()) / viewBoundsWidth;

        long indexX = Math.round(left);
        long indexY = Math.round(top);

        double tileLeft = this.originalPoint.x + indexX * viewBoundsWidth;
        double tileTop = this.originalPoint.y - indexY * viewBoundsWidth;

        if (Math.abs(viewBounds.getLeft() - tileLeft) > buffer * resolution) {
            return tile;
        }

        if (Math.abs(viewBounds.getTop() - tileTop) > buffer * resolution) {
            return tile;
        }

        tile = new Tile(indexX, indexY, resolution, tilesetId);
        tile.viewBounds = viewBounds;
        return tile;
    }


    /**
     * 输入分辨率，查找该分辨率下的比例尺分母，由于比例尺有限，允许存在一定偏差；
     * 如果没有找到返回-1；
     */
    public double findScaleDenominatorByResolution(double resolution) {
        // -1 is returned both for an empty resolution list and when no level matches.
        double findScaleDenominator = -1;

        if (this.resolutions == null || this.resolutions.length == 0) {
            return findScaleDenominator;
        }

        // A -1 index from MathUtil.getMatchedIndex means no match; any other index is used only if
        // the paired array is long enough.
        int index = MathUtil.getMatchedIndex(this.resolutions, resolution);
        if (index != -1 && index < this.scaleDenominators.length) {
            findScaleDenominator = this.scaleDenominators[index];
        }

        return findScaleDenominator;
    }

    /**
     * 输入比例尺分母，查找该比例尺分母对应下的分辨率，由于比例尺有限，允许存在一定偏差；
     * 如果没有找到返回-1；
     */
    public double findResolutionByScaleDenominator(double scaleDenominator) {
        double findResolution = -1;

        if (this.scaleDenominators == null || this.scaleDenominators.length == 0) {
            return findResolution;
        }

        // Mirrors findScaleDenominatorByResolution with the two arrays swapped.
        int index = MathUtil.getMatchedIndex(this.scaleDenominators, scaleDenominator);
        if (index != -1 && index < this.resolutions.length) {
            findResolution = this.resolutions[index];
        }

        return findResolution;
    }

    /**
     * 根据分辨率和原点算出与给定范围相交的瓦片矩阵；分辨率过小时返回null。
     */
    public TileMatrix getTileMatrix(double resolution, Rectangle2D currentViewBound) {
        TileMatrix matrix = null;
        double epsilon = 1E-20d;
        // A zero or negative resolution yields null instead of a division that would give infinite
        // or reversed indices.
        if (resolution < epsilon) {
            return matrix;
        }

        // 瓦片宽
        double tileWidth = this.tileWidth * resolution;
        // 左, 上(此处为小值，y轴朝下)
        double double_left, double_top, double_right, double_bottom;
        int left, top;
        int right, bottom;
        double_left = (currentViewBound.getLeft() - this.originalPoint.x) / tileWidth;
        double_top = (this.originalPoint.y - currentViewBound.getTop()) / tileWidth;
        double_right = (currentViewBound.getRight() - this.originalPoint.x) / tileWidth;
        double_bottom = (this.originalPoint.y - currentViewBound.getBottom()) / tileWidth;

        // Floor on the start and ceiling on the end include partly covered edge tiles. Example:
        // origin (0,100) and 256-unit tiles with a view from left 300 to right 800 and from top 90
        // to bottom -200 give columns 1 to 4 and rows 0 to 2, so the matrix is built with 1, 0, 3,
        // 2.
        left = (int) Math.floor(double_left);
        top = (int) Math.floor(double_top);
        right = (int) Math.ceil(double_right);
        bottom = (int) Math.ceil(double_bottom);

        matrix = new TileMatrix(left, top, right - left, bottom - top);

        return matrix;
    }

    public TileType getTileType() {
        return tileType;
    }

    public void setTileType(TileType tileType) {
        this.tileType = tileType;
    }


    /**
     * Both arrays must have the same length, and ArrayUtils.getLength counts null as 0. The method
     * works on a copy, so this object is unchanged. Existing levels keep their order, and a new
     * level is appended only if its scale denominator is not yet present; the resolution passed
     * for a skipped duplicate is ignored.
     */
    public MetaData appendMetaData(double[] toAppendScaleDenominators,
                                   double[] toAppendResolutions, Rectangle2D thisBounds) {
        if (ArrayUtils.getLength(toAppendScaleDenominators) != ArrayUtils.getLength(toAppendResolutions)) {
            throw new IllegalArgumentException(
                    "Both of toAppendScaleDenominators array length and toAppendResolutions array length must be same");
        }

        MetaData newMetaData = this.copy();
        List<Double> resolutions = new ArrayList<>();
        List<Double> scaleDenominators = new ArrayList<>();

        // 添加this的resolution/scaleDenominators
        if (ArrayUtils.isNotEmpty(newMetaData.resolutions)) {
            resolutions.addAll(Arrays.asList(ArrayUtils.toObject(newMetaData.resolutions)));
            scaleDenominators.addAll(Arrays.asList(ArrayUtils.toObject(newMetaData.scaleDenominators)));
        }

        // 添加新的resolution/scaleDenominators
        if (ArrayUtils.isNotEmpty(toAppendScaleDenominators)) {
            for (int i = 0; i < toAppendScaleDenominators.length; i++) {
                // List.contains uses Double.equals, so only exactly equal values count as
                // duplicates; 5000.0 and 5000.0000001 are both kept.
                if (!scaleDenominators.contains(toAppendScaleDenominators[i])) {
                    resolutions.add(toAppendResolutions[i]);
                    scaleDenominators.add(toAppendScaleDenominators[i]);
                }
            }
        }

        newMetaData.scaleDenominators = MathUtil.doubleListToArray(scaleDenominators);
        newMetaData.resolutions = MathUtil.doubleListToArray(resolutions);

        if (thisBounds != null) {
            // The new bounds are the union of the copy's bounds and the given rectangle.
            newMetaData.bounds = Rectangle2D.union(new Rectangle2D[]{newMetaData.bounds, thisBounds});
        }
        return newMetaData;
    }

    public abstract MetaData copy();

    public abstract String getTilesetId();

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj == null) return result;
        if (obj == this)
            result = true;
        else if (obj instanceof MetaData) {
            MetaData that = (MetaData) obj;
            // EqualsBuilder compares the arrays element by element, and the tile type is read
            // through the getter so that subclass overrides are honoured.
            result = new EqualsBuilder().append(this.resolutions, that.resolutions)
                    .append(this.scaleDenominators, that.scaleDenominators)
                    .append(this.tileHeight, that.tileHeight)
                    .append(this.tileWidth, that.tileWidth)
                    .append(this.bounds, that.bounds)
                    .append(this.originalPoint, that.originalPoint)
                    .append(this.prjCoordSys, that.prjCoordSys)
                    .append(this.tileRuleVersion, that.tileRuleVersion)
                    .append(this.getTileType(), that.getTileType())
                    .append(this.mapName, that.mapName)
                    .isEquals();
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, arrays by content, so equal objects hash
        // equally.
        HashCodeBuilder hb = new HashCodeBuilder(1123, 1125);
        hb.append(this.resolutions);
        hb.append(this.scaleDenominators);
        hb.append(this.tileHeight);
        hb.append(this.tileWidth);
        hb.append(this.bounds);
        hb.append(this.originalPoint);
        hb.append(this.prjCoordSys);
        hb.append(this.tileRuleVersion);
        hb.append(this.mapName);
        hb.append(this.getTileType());
        return hb.toHashCode();
    }
}
