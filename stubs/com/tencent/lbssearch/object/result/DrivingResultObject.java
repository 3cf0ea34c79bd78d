// Stand-in for the Tencent LBS search SDK's DrivingResultObject: the driving routes found.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.object.Location;

import java.util.List;

public class DrivingResultObject extends BaseObject {
    public Result result;

    public static class Result {
        public List<Route> routes;
    }

    public static class Route {
        /** Metres. */
        public float distance;
        /** Minutes. */
        public float duration;
        public List<Location> polyline;
    }
}
