package com.baidu.location;

/**
 * Stand-in for the Baidu Location SDK's BDLocation, which no registry serves: one position fix
 * (latitude, longitude, and its radius of accuracy in metres).
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;

    BDLocation(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }
}
