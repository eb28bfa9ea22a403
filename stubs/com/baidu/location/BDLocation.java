// Stand-in for the Baidu Location SDK's fix: a position Android's location service gave, with the city and address it carries (extras "city", "address"); none is a failed fix.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeServerError = 167;
    private final int locType;
    private final Location position;

    public BDLocation(int locType) { this(locType, null); }

    BDLocation(int locType, Location position) {
        this.locType = locType;
        this.position = position;
    }

    public int getLocType() { return locType; }

    public String getCity() { return position == null || position.getExtras() == null ? null : position.getExtras().getString("city"); }

    public String getAddrStr() { return position == null || position.getExtras() == null ? null : position.getExtras().getString("address"); }

    public double getLatitude() { return position == null ? 0.0 : position.getLatitude(); }

    public double getLongitude() { return position == null ? 0.0 : position.getLongitude(); }
}
