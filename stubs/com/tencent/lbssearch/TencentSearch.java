// Stand-in for the Tencent LBS search SDK's TencentSearch (a route server). A route is the straight
// line between its two ends: the distance is the great-circle (haversine) distance, the duration
// that distance at an assumed speed (driving 30 km/h, walking 5 km/h). The answer comes on the
// main thread, as the SDK's does.
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.RoutePlanningParam;
import com.tencent.lbssearch.object.param.WalkingParam;
import com.tencent.lbssearch.object.result.DrivingResultObject;
import com.tencent.lbssearch.object.result.WalkingResultObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Answers with no network request: the SDK asks its route service for routes that follow roads,
 * but here the route is just the two ends, with the straight-line haversine distance. The Context
 * is ignored. Any param that is not a WalkingParam is answered as driving.
 */
public class TencentSearch {
    private static final double EARTH_RADIUS_METRES = 6371000;
    private static final float DRIVING_METRES_PER_MINUTE = 30000f / 60;
    private static final float WALKING_METRES_PER_MINUTE = 5000f / 60;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public TencentSearch(Context context) {
    }

    public void getDirection(final RoutePlanningParam param, final HttpResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Location from = param.getFrom(), to = param.getTo();
                if (from == null || to == null) {
                    listener.onFailure(-1, "a route needs both from and to", null);
                    return;
                }
                float distance = (float) distanceMetres(from, to);
                if (param instanceof WalkingParam) {
                    WalkingResultObject.Route route = new WalkingResultObject.Route();
                    route.distance = distance;
                    route.duration = distance / WALKING_METRES_PER_MINUTE;
                    route.polyline = new ArrayList<>(Arrays.asList(from, to));
                    WalkingResultObject answer = new WalkingResultObject();
                    answer.result = new WalkingResultObject.Result();
                    answer.result.routes = Collections.singletonList(route);
                    listener.onSuccess(0, answer);
                } else {
                    DrivingResultObject.Route route = new DrivingResultObject.Route();
                    route.distance = distance;
                    route.duration = distance / DRIVING_METRES_PER_MINUTE;
                    route.polyline = new ArrayList<>(Arrays.asList(from, to));
                    DrivingResultObject answer = new DrivingResultObject();
                    answer.result = new DrivingResultObject.Result();
                    answer.result.routes = Collections.singletonList(route);
                    listener.onSuccess(0, answer);
                }
            }
        });
    }

    /** Haversine distance between two points, in metres. */
    static double distanceMetres(Location a, Location b) {
        double lat1 = Math.toRadians(a.lat), lat2 = Math.toRadians(b.lat);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
