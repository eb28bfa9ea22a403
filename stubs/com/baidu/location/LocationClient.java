// Stand-in for the Baidu Location SDK's client: start() reports a fix to each listener (again each scanSpan while started), Android's last known position (gps, else network), or a failed fix (TypeServerError) without one.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption locOption = new LocationClientOption();
    private boolean started;

    private final Context context;

    public LocationClient(Context context) { this.context = context; }

    public LocationClientOption getLocOption() { return locOption; }

    public void setLocOption(LocationClientOption option) { locOption = option; }

    public void registerLocationListener(BDLocationListener listener) { listeners.add(listener); }

    public void start() {
        started = true;
        handler.removeCallbacks(report);
        handler.post(report);
    }

    /** One fix to each listener; as the SDK, again each scanSpan (1000 ms or more) while started, else once. */
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            Location position = lastKnown();
            BDLocation fix = position == null ? new BDLocation(BDLocation.TypeServerError) : new BDLocation(BDLocation.TypeGpsLocation, position);
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(fix);
            }
            if (started && locOption.getScanSpan() >= 1000) handler.postDelayed(this, locOption.getScanSpan());
        }
    };

    private Location lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = manager == null ? null : manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null || manager == null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException denied) {
            return null;
        }
    }

    public void stop() { started = false; }

    public boolean isStarted() { return started; }
}
