// Stand-in for the Baidu Location SDK's client: no location service, so start() reports one failed fix (TypeServerError) to each listener.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption locOption = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) { }

    public LocationClientOption getLocOption() { return locOption; }

    public void setLocOption(LocationClientOption option) { locOption = option; }

    public void registerLocationListener(BDLocationListener listener) { listeners.add(listener); }

    public void start() {
        started = true;
        handler.post(() -> {
            if (!started) return;
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(new BDLocation(BDLocation.TypeServerError));
            }
        });
    }

    public void stop() { started = false; }

    public boolean isStarted() { return started; }
}
