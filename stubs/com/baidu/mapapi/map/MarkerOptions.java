// Stand-in for the Baidu Map SDK's marker builder.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private Bundle extraInfo;
    private boolean perspective, flat;
    private float scaleX = 1f, scaleY = 1f;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }

    public LatLng getPosition() { return position; }

    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }

    public MarkerOptions extraInfo(Bundle extraInfo) { this.extraInfo = extraInfo; return this; }

    public MarkerOptions perspective(boolean perspective) { this.perspective = perspective; return this; }

    public MarkerOptions flat(boolean flat) { this.flat = flat; return this; }

    public MarkerOptions scaleX(float scaleX) { this.scaleX = scaleX; return this; }

    public MarkerOptions scaleY(float scaleY) { this.scaleY = scaleY; return this; }

    @Override
    Overlay newOverlay() {
        Marker marker = new Marker();
        marker.position = position;
        marker.icon = icon;
        marker.extraInfo = extraInfo;
        return marker;
    }
}
