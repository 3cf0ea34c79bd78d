/*
 * Base for the car-booking map screens: it sets up a location requester and draws two kinds of
 * markers on a map. One is a general point marker, built from a drawable resource or from a View
 * turned into a bitmap; the other is a start-point marker. Each show method removes the marker it
 * replaces, so at most one point marker and one start marker are ever on the map. The activity
 * lifecycle callbacks are passed on to the MapView, and location updates stop on pause and on
 * destroy.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.bean.Location.Location;
import com.elrevex.enterprisehouse100.unified.permission.LocationRequester;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.UiSettings;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 用车基类
 */
public abstract class BaseCarActivity extends BaseActivity implements LocationRequester.LocationCallback{

    /**
     * mapView and tencentMap are never assigned in this class; a subclass must set both before
     * onResume runs, because the lifecycle methods call mapView without a null check and every
     * marker and camera method uses tencentMap.
     */
    protected MapView mapView; // 地图视图
    protected TencentMap tencentMap; // 地图管理器
    protected LocationRequester locationHelper; // 定位帮助类
    /**
     * Each of the two marker fields is replaced, never added to: the show methods remove the old
     * marker before storing the new one, and onDestroy removes whatever is left.
     */
    protected Marker pointMarker; // 视图或图片标记
    protected Marker startMarker; // 出发点标记
    protected UiSettings uiSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is both the context and the location callback, so fixes arrive in
        // onLocationResult below.
        locationHelper = new LocationRequester(this, this);
        locationHelper.setRequestLevel(0);
    }

    /**
     * Empty by default; a subclass overrides it to react to a fix or an error code.
     */
    @Override
    public void onLocationResult(Location location, int errorCode) {
    }

    /***
     * 移动到当前地点
     */
    protected void animateToLocation(double lat, double lng) {
        // The camera values 18, 8 and 350 are passed in the constructor's zoom, tilt and bearing
        // order, so every call gives the same view centred on the given point.
        CameraPosition oldPos = new CameraPosition(new LatLng(lat, lng), 18f, 8f, 350f);
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(oldPos);
        tencentMap.animateCamera(update);
    }

    /**
     * 根据给定的经纬度显示多功能View对应的Marker
     *
     * @param lat  marker的坐标-纬度
     * @param lng  经度
     * @param view marker显示的View
     */
    protected void showViewMarker(double lat, double lng, View view) {
        // 先清除之前的标记
        if (pointMarker != null) {
            pointMarker.remove();
        }
        // The point marker gets z-index 2 while the start markers set none, so the point marker is
        // drawn above the start marker where they overlap.
        pointMarker = tencentMap.addMarker(
                new MarkerOptions()
                        .position(new LatLng(lat, lng))
                        .icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(view)))
                        .draggable(false)
                        .infoWindowEnable(false)
                        .zIndex(2.0f)
        );
        pointMarker.showInfoWindow();
    }

    /**
     * 根据给定的经纬度显示图片对应的Marker
     *
     * @param lat       marker的坐标-纬度
     * @param lng       经度
     * @param source_id marker显示的img
     */
    protected void showIconMarker(double lat, double lng, int source_id) {
        // 先清除之前的标记
        if (pointMarker != null) {
            pointMarker.remove();
        }

        pointMarker = tencentMap.addMarker(
                new MarkerOptions()
                        .position(new LatLng(lat, lng))
                        .icon(BitmapDescriptorFactory.fromResource(source_id))
                        .draggable(false)
                        .infoWindowEnable(false)
                        .zIndex(2.0f)
        );
        pointMarker.showInfoWindow();
    }

    /**
     * 显示出发地点标记
     */
    protected void showStartMarker(double lat, double lng) {
        // With no icon given, the built-in location-circle mipmap is used.
        showStartMarker(lat, lng, R.mipmap.use_car_icon_loc_circle);
    }

    /**
     * 显示出发地点标记
     */
    protected void showStartViewMarker(double lat, double lng, View view) {
        // 先清除之前的标记
        if (startMarker != null) {
            startMarker.remove();
        }
        startMarker = tencentMap.addMarker(
                new MarkerOptions()
                        .position(new LatLng(lat, lng))
                        .icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(view)))
                        .draggable(false)
                        .infoWindowEnable(false)
        );
        startMarker.showInfoWindow();
    }

    /**
     * 显示出发地点标记
     */
    protected void showStartMarker(double lat, double lng, int resId) {
        // 先清除之前的标记
        if (startMarker != null) {
            startMarker.remove();
        }
        // The marker is not placed at the given point but shifted south and west by these
        // constants: for lat 30.0 and lng 120.0 it lands at 29.99943, 119.999885.
        // showStartViewMarker applies no such shift.
        double y = 0.00057;
        double x = 0.000115;
        startMarker = tencentMap.addMarker(
                new MarkerOptions()
                        .position(new LatLng(lat - y, lng - x))
                        .icon(BitmapDescriptorFactory.fromResource(resId))
                        .title("出发地")
                        .draggable(false)
                        .infoWindowEnable(false)
        );
        startMarker.showInfoWindow();
    }

    /**
     * View 转Bitmap
     *
     * @param view Marker中要显示的view
     */
    protected Bitmap viewToBitmap(View view) {
        // Measuring with UNSPECIFIED lets the view take its natural size; it is then laid out at
        // the origin, so a view that was never attached to a window can still be drawn.
        view.setDrawingCacheEnabled(true);
        // 测量View大小
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The bitmap is created from the drawing cache before destroyDrawingCache is called,
        // because the cache cannot be read after that call.
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // 测量View及其所有的子View
        view.measure(w, h);
        // 按测量尺寸布局
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // 构建绘图缓存
        view.buildDrawingCache();
        // 复制绘图缓存生成位图
        Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
        // 销毁缓存信息
        view.destroyDrawingCache();

        return bm;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping updates here means no location callbacks arrive while the screen is in the
        // background.
        if (locationHelper != null) {
            locationHelper.stopUpdates();
        }
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mapView.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationHelper != null) {
            locationHelper.stopUpdates();
        }
        // Both markers are removed before mapView.onDestroy, while the map they belong to still
        // exists.
        if (startMarker != null) {
            startMarker.remove();
        }
        if (pointMarker != null) {
            pointMarker.remove();
        }
        mapView.onDestroy();
    }

}
