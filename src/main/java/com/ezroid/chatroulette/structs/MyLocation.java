package com.ezroid.chatroulette.structs;

/**
 * A looked-up location: coordinates, two-letter country code c, region and city.
 */
public final class MyLocation {
    public final double lat;
    public final double lon;
    public final String c;
    public final String region;
    public final String city;

    public MyLocation(final double lat, final double lon, final String c, final String region, final String city) {
        this.lat = lat;
        this.lon = lon;
        this.c = c;
        this.region = region;
        this.city = city;
    }
}
