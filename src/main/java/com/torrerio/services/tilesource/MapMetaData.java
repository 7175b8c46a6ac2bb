/*
 * Abstract description of tiles rendered from a map, holding the map parameter and a hash of the
 * map state next to the general cache fields. toMapParameter works in the other direction and
 * builds a render parameter from the bounds, the projection and the first cache level. equals and
 * hashCode add the two map fields to MetaData's checks.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

public abstract class MapMetaData extends MetaData {

    /**
     * 地图
     */
    public MapParameter mapParameter;
    /**
     * 地图的状态的散列码
     */
    public String mapStatusHashCode;

    public MapMetaData() {
    }

    /**
     * The map parameter is deep-copied through MapParameter's copy constructor; the state hash
     * string is shared.
     */
    public MapMetaData(MapMetaData metaData) {
        super(metaData);
        if (metaData.mapParameter != null) {
            this.mapParameter = new MapParameter(metaData.mapParameter);
        }
        this.mapStatusHashCode = metaData.mapStatusHashCode;
    }

    /**
     * Centres the view on the bounds; a missing projection is replaced by a planar coordinate
     * system in meters that is not tied to the earth.
     */
    public MapParameter toMapParameter() {
        MapParameter mp = new MapParameter(this.mapName);

        mp.bounds = new Rectangle2D(this.bounds);
        mp.center = mp.bounds.center();
        if (this.prjCoordSys != null) {
            mp.prjCoordSys = new PrjCoordSys(this.prjCoordSys);
        } else {
            mp.prjCoordSys = new PrjCoordSys();
            mp.prjCoordSys.name = "Plane coordinate system---m";
            mp.prjCoordSys.coordUnit = Unit.METER;
            mp.prjCoordSys.type = PrjCoordSysType.PCS_NON_EARTH;
        }
        mp.coordUnit = mp.prjCoordSys.coordUnit;

        mp.cacheEnabled = false;
        mp.visibleScalesEnabled = true;
        mp.center = this.bounds.center();

        // The viewer and the view bounds are set only when both arrays are non-empty, and only
        // level 0 is used. For example, 256 by 256 tiles at resolution 2 give a 512 by 512
        // map-unit view around the bounds centre, and a denominator of 5000 becomes a visible
        // scale of 0.0002.
        if (ArrayUtils.isNotEmpty(this.scaleDenominators) && ArrayUtils.isNotEmpty(this.resolutions)) {
            mp.visibleScales = new double[this.scaleDenominators.length];
            for (int i = 0; i < this.scaleDenominators.length; i++) {
                mp.visibleScales[i] = 1 / this.scaleDenominators[i];
            }
            mp.viewer = new Rectangle(0, 0, this.tileWidth, this.tileHeight);
            double width = this.tileWidth * this.resolutions[0];
            double height = this.tileHeight * this.resolutions[0];
            mp.viewBounds = new Rectangle2D(mp.center.x - width / 2.0d, mp.center.y - height / 2d, mp.center.x + width / 2d, mp.center.y + height / 2d);
            mp.scale = mp.visibleScales[0];
        }

        // The built parameter has caching off and asks for no image to be returned.
        mp.returnImage = false;

        return mp;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj == null) {
            return result;
        }
        if (obj == this) {
            result = true;
        } else if (obj instanceof MapMetaData) {
            result = super.equals(obj);
            if (!result) {
                return result;
            }
            result = equalsMapFields((MapMetaData) obj);
        }
        return result;
    }

    /**
     * Compares the map parameter through its own equals, together with the state hash string.
     */
    private boolean equalsMapFields(MapMetaData obj) {
        return new EqualsBuilder()
                .append(this.mapParameter, obj.mapParameter)
                .append(this.mapStatusHashCode,
                        obj.mapStatusHashCode).isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hb = new HashCodeBuilder(1125, 1127);
        hb.append(super.hashCode());
        hb.append(this.mapParameter);
        hb.append(this.mapStatusHashCode);
        return hb.toHashCode();
    }

}
