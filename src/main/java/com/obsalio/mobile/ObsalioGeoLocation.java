package com.obsalio.mobile;

/**
 * A point on earth (latitude, longitude in degrees) used by push registrations and location targeted pushes.
 */
public class ObsalioGeoLocation {
    private double latitude;
    private double longitude;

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
