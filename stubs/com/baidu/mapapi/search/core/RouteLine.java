// Stand-in for the Baidu Map SDK's route line (start, end, distance in metres, duration in seconds).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteLine {
    public LatLng starting;
    public LatLng terminal;
    public int distance;
    public int duration;
}
