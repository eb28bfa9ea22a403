// Stand-in for the Baidu Location SDK's fix: with no location service every fix is a failure (no city, no address).
package com.baidu.location;

public class BDLocation {
    public static final int TypeServerError = 167;
    private final int locType;

    public BDLocation(int locType) { this.locType = locType; }

    public int getLocType() { return locType; }

    public String getCity() { return null; }

    public String getAddrStr() { return null; }

    public double getLatitude() { return 0.0; }

    public double getLongitude() { return 0.0; }
}
