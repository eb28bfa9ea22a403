// Stand-in for the Baidu Map SDK's map view: a plain view holding a BaiduMap; a tap goes to the map-click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) { this(context, null); }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (map.mapClickListener != null) map.mapClickListener.onMapClick(null);
        });
    }

    public BaiduMap getMap() { return map; }

    public void showZoomControls(boolean show) { }

    public void onResume() { }

    public void onPause() { }

    public void onDestroy() { map.clear(); }
}
