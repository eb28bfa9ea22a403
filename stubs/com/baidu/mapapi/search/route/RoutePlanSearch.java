// Stand-in for the Baidu Map SDK's route search: no route service, so every search answers NETWORK_ERROR.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() { return new RoutePlanSearch(); }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) { this.listener = listener; }

    private static <T extends SearchResult> T failed(T result) {
        result.error = SearchResult.ERRORNO.NETWORK_ERROR;
        return result;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        handler.post(() -> { if (listener != null) listener.onGetDrivingRouteResult(failed(new DrivingRouteResult())); });
        return true;
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        handler.post(() -> { if (listener != null) listener.onGetTransitRouteResult(failed(new TransitRouteResult())); });
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        handler.post(() -> { if (listener != null) listener.onGetWalkingRouteResult(failed(new WalkingRouteResult())); });
        return true;
    }

    public void destroy() { listener = null; }
}
