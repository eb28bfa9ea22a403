// Stand-in for the Baidu Map SDK's gesture settings.
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean allGesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) { allGesturesEnabled = enabled; }

    public boolean isAllGesturesEnabled() { return allGesturesEnabled; }
}
