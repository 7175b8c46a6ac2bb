// Stand-in for the Baidu location SDK fix: the position the LocationClient stand-in reports.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres: the setting gives none, so 0. */
	public float getRadius() {
		return 0f;
	}

	/** Heading in degrees: the setting gives none, so 0. */
	public float getDerect() {
		return 0f;
	}
}
