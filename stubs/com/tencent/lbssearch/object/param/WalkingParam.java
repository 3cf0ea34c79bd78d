// Stand-in for the Tencent LBS search SDK's WalkingParam: asks for a walking route.
package com.tencent.lbssearch.object.param;

public class WalkingParam extends RoutePlanningParam {
}
