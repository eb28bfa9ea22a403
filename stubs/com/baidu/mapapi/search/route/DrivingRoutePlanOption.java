// Stand-in for the Baidu Map SDK's driving route request.
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {
    public PlanNode from;
    public PlanNode to;
    public String city;

    public DrivingRoutePlanOption from(PlanNode node) { from = node; return this; }

    public DrivingRoutePlanOption to(PlanNode node) { to = node; return this; }

}
