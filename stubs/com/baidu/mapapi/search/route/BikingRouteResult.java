// Stand-in for the Baidu Map SDK's biking route search result.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class BikingRouteResult extends SearchResult {
    public final List<RouteLine> routeLines = new ArrayList<>();

    public List<RouteLine> getRouteLines() { return routeLines; }
}
