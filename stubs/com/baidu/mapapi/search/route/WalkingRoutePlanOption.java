// Stand-in for the Baidu Map SDK's walking route request.
package com.baidu.mapapi.search.route;

public class WalkingRoutePlanOption {
    public PlanNode from;
    public PlanNode to;
    public String city;

    public WalkingRoutePlanOption from(PlanNode node) { from = node; return this; }

    public WalkingRoutePlanOption to(PlanNode node) { to = node; return this; }

}
