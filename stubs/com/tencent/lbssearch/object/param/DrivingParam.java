// Stand-in for the Tencent LBS search SDK's DrivingParam: asks for a driving route.
package com.tencent.lbssearch.object.param;

public class DrivingParam extends RoutePlanningParam {
}
