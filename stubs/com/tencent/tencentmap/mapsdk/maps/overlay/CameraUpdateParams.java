// Stand-in for the Tencent map SDK's camera update parameters: what a CameraUpdate asks for. type
// picks the move (CameraController.moveCamera lists the codes); only the fields of that move are
// read.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;

public class CameraUpdateParams {
    public int type = -1;
    public float scrollX, scrollY;
    public float zoomLevel;
    public float zoomAmount;
    public float focusAmount;
    public Point focus;
    public float zoom;
    public LatLng center;
    public LatLng centerWithZoom;
    public float centerZoom;
    public LatLngBounds bounds;
    public int boundsPadding;
    public LatLngBounds paddingBounds;
    public int padding;
    public int paddingLeft, paddingRight, paddingTop, paddingBottom;
    public float rotate, skew;
}
