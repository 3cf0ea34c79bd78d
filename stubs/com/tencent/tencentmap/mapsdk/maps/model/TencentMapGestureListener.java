// Stand-in for the Tencent map SDK's TencentMapGestureListener: the type the overlay code passes
// around; the unrendered map has no gestures to report.
package com.tencent.tencentmap.mapsdk.maps.model;

/**
 * Declares no callbacks, unlike the SDK's interface, which has methods such as onSingleTap and
 * onScroll.
 */
public interface TencentMapGestureListener {
}
