/*
 * Holds one latitude and longitude pair that is fixed when it is built and only read afterwards.
 */
package com.obsalio.mobile;

/**
 * A point on earth, in degrees.
 */
public class ObsalioGeoLocation {

	private final double latitude;
	private final double longitude;

	/**
	 * The values are stored as given, with no range check or normalising.
	 */
	public ObsalioGeoLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
