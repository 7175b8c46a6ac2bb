/*
 * Checks that the Color constructor rejects each out-of-range component with a message naming that
 * component. It also checks the conversions between Color and int.
 */
package com.torrerio.services.components.commontypes;

import static org.junit.Assert.*;

import org.junit.Test;

public class ColorTest {
	/**
	 * Returns the constructor's error message, or null when all three components are accepted.
	 */
	private static String error(int r, int g, int b) {
		try {
			new Color(r, g, b);
			return null;
		} catch (IllegalArgumentException e) {
			return e.getMessage();
		}
	}

	@Test
	public void constructorChecksEachComponent() {
		assertEquals("The red component must be within [0,255].", error(256, 0, 0));
		assertEquals("The green component must be within [0,255].", error(0, -1, 0));
		assertEquals("The blue component must be within [0,255].", error(0, 0, 300));
		assertNull(error(255, 0, 255));
	}

	@Test
	public void intConversions() {
		Color c = Color.from(0x0A0B0C);
		// From 0x0A0B0C, the low byte 0x0C prints first and the high byte 0x0A last, and toInt
		// rebuilds the same int.
		assertEquals("12,11,10", c.toString());
		assertEquals(0x0A0B0C, Color.toInt(c));
		// 0x1000000, one past 0xFFFFFF, gives white, and a negative value gives the no-argument
		// Color.
		assertEquals(new Color(255, 255, 255), Color.from(0x1000000));
		assertEquals(new Color(), Color.from(-5));
	}
}
