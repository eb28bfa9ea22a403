// Stand-in for the Baidu Map SDK's tapped point of interest.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {
    public String getName() { return null; }

    public LatLng getPosition() { return null; }
}
