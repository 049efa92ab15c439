// Stand-in for the Baidu Location SDK: the device's location, taken from the system properties
// "location.lat", "location.lon" and "location.city".
package com.baidu.location;

public class BDLocation {

    public double getLatitude() {
        return Double.parseDouble(System.getProperty("location.lat", "36.6512"));
    }

    public double getLongitude() {
        return Double.parseDouble(System.getProperty("location.lon", "117.1201"));
    }

    public String getCity() {
        return System.getProperty("location.city", "济南市");
    }
}
