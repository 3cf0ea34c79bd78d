// Stand-in for the Tencent LBS search SDK's RoutePlanningParam: a route's two ends.
package com.tencent.lbssearch.object.param;

import com.tencent.lbssearch.object.Location;

public abstract class RoutePlanningParam {
    private Location from;
    private Location to;

    public RoutePlanningParam from(Location from) {
        this.from = from;
        return this;
    }

    public RoutePlanningParam to(Location to) {
        this.to = to;
        return this;
    }

    public Location getFrom() {
        return from;
    }

    public Location getTo() {
        return to;
    }
}
