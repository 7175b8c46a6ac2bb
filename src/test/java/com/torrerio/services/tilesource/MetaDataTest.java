/*
 * Checks ImageMetaData against one fixture: a 256-pixel PNG tileset of map China with two levels.
 * Resolution 2 sits at scale denominator 1000 and resolution 1 at 500, over bounds 0..1000 with
 * the origin at the top-left corner (0, 1000). The tests cover deep copy and equality,
 * compatibility, tile lookup for a view, scale and resolution lookups, and tile matrices. They
 * also cover appending levels and conversion to and from MapParameter.
 */
package com.torrerio.services.tilesource;

import static org.junit.Assert.*;

import com.torrerio.services.components.commontypes.*;

import org.junit.Test;

public class MetaDataTest {
	/**
	 * Builds a new fixture on every call, so a test may change one without touching the others.
	 */
	private static ImageMetaData meta() {
		ImageMetaData m = new ImageMetaData().mapName("China").tileWidth(256).tileHeight(256).tileFormat(OutputFormat.PNG)
				.resolutions(new double[] { 2, 1 }).scaleDenominators(new double[] { 1000, 500 })
				.bounds(new Rectangle2D(0, 0, 1000, 1000));
		m.originalPoint = new Point2D(0, 1000);
		m.mapParameter = new MapParameter("China");
		return m;
	}

	@Test
	public void copyEqualsAndIsDeep() {
		ImageMetaData m = meta(), copy = m.copy();
		assertEquals(m, copy);
		assertEquals(m.hashCode(), copy.hashCode());
		// Renaming the copy's parameter breaks equality but leaves the original at China, so copy
		// does not share the MapParameter.
		copy.mapParameter.name = "World";
		assertNotEquals(m, copy);
		assertEquals("China", m.mapParameter.name);
	}

	@Test
	public void compatibilityIsTilesetIdOnly() {
		// Differing resolutions still count as compatible, while a different tile width does not,
		// and neither does null.
		assertTrue(meta().isCompatible(meta().resolutions(new double[] { 8 })));
		assertFalse(meta().isCompatible(meta().tileWidth(512)));
		assertFalse(meta().isCompatible(null));
	}

	@Test
	public void tileForAViewOnTheGrid() {
		// The view is 512 units wide for 256 pixels, giving resolution 2 and tiles 512 units wide.
		// Column is 1024/512 = 2, and row is (1000 - 488)/512 = 1.
		Tile t = meta().tile(new Rectangle2D(1024, -24, 1536, 488), new Rectangle(0, 0, 256, 256), "id");
		assertEquals(2, t.x);
		assertEquals(1, t.y);
		assertEquals(2.0, t.resolution, 0);
		// Moving the view 76 units right takes it off the tile grid, so no tile is returned.
		assertNull(meta().tile(new Rectangle2D(1100, -24, 1612, 488), new Rectangle(0, 0, 256, 256), "id"));
	}

	@Test
	public void scaleAndResolutionLookups() {
		// 1.0000000001 still matches resolution 1 within a tolerance and gives 500. Scale 700
		// matches no level and gives -1, as does metadata with no levels at all.
		assertEquals(500, meta().findScaleDenominatorByResolution(1.0000000001), 0);
		assertEquals(2, meta().findResolutionByScaleDenominator(1000), 0);
		assertEquals(-1, meta().findResolutionByScaleDenominator(700), 0);
		assertEquals(-1, new ImageMetaData().findScaleDenominatorByResolution(1), 0);
	}

	@Test
	public void tileMatrixCoversTheView() {
		// At resolution 1 a tile spans 256 units. x 300..700 covers columns 1 and 2, so left is 1
		// and width is 2. y 900..400 lies 100..600 below the top at 1000, rows 0 to 2, so top is 0
		// and height is 3.
		TileMatrix m = meta().getTileMatrix(1, new Rectangle2D(300, 400, 700, 900));
		assertArrayEquals(new int[] { 1, 0, 2, 3 }, new int[] { m.left, m.top, m.width, m.height });
		// A first argument of 0 gives no matrix.
		assertNull(meta().getTileMatrix(0, new Rectangle2D(0, 0, 1, 1)));
	}

	@Test
	public void appendScalesSkipsKnownOnesAndUnitesBounds() {
		ImageMetaData m = meta();
		// Scale 500 is already known, so only 250 with resolution 0.5 is added. The bounds become
		// the union: left -10 and top 2000 from the new rectangle, right 1000 from the old one.
		MetaData a = m.appendMetaData(new double[] { 500, 250 }, new double[] { 1, 0.5 }, new Rectangle2D(-10, 0, 10, 2000));
		assertArrayEquals(new double[] { 1000, 500, 250 }, a.scaleDenominators, 0);
		assertArrayEquals(new double[] { 2, 1, 0.5 }, a.resolutions, 0);
		assertEquals(new Rectangle2D(-10, 0, 1000, 2000), a.bounds);
		// The original still has two levels, so appending returns new metadata rather than
		// changing m.
		assertEquals(2, m.resolutions.length);
		try {
			// A scale list without matching resolutions is rejected.
			m.appendMetaData(new double[] { 1 }, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void toMapParameterAndBack() {
		MapParameter p = meta().toMapParameter();
		// The view is one 512-unit square, two tiles at resolution 2, centred on the bounds'
		// centre 500, hence 244..756. The scale is 1/1000.
		assertEquals(new Rectangle2D(244, 244, 756, 756), p.viewBounds);
		assertEquals(0.001, p.scale, 1e-12);
		assertEquals(PrjCoordSysType.PCS_NON_EARTH, p.prjCoordSys.type);
		ImageOutputOption o = new ImageOutputOption();
		o.format = OutputFormat.JPG;
		// Converting back rebuilds the first level from the parameter: scale 1000, resolution 2
		// and the original origin. The output option's format becomes the tile format.
		ImageMetaData m = ImageMetaData.from(p, o);
		assertEquals(1000, m.scaleDenominators[0], 1e-9);
		assertEquals(2, m.resolutions[0], 0);
		assertEquals(new Point2D(0, 1000), m.originalPoint);
		assertEquals(String.valueOf(p.toMapStatusHashCode()), m.mapStatusHashCode);
		assertEquals(OutputFormat.JPG, m.tileFormat);
	}

	@Test(expected = IllegalArgumentException.class)
	public void onlyImageTiles() {
		new ImageMetaData().setTileType(null);
	}

	@Test(expected = IllegalArgumentException.class)
	public void copyOfNull() {
		new ImageMetaData(null);
	}
}
