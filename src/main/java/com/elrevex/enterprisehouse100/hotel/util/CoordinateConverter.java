/*
 * Opens external map apps for route planning or for a location marker, and converts BD-09
 * coordinates to GCJ-02. Each launcher first checks the installed package list through
 * isPackageInstalled, then starts an intent built from a URI scheme. A missing app and a failed
 * launch both show the same toast. Two helpers map fixed input names to output strings.
 */
package com.elrevex.enterprisehouse100.hotel.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class CoordinateConverter {
    //百度坐标系 (BD-09) 与 火星坐标系 (GCJ-02)的转换
    public static String baiduMapPackage = "com.baidu.BaiduMap";
    public static String amapPackage = "com.autonavi.minimap";
    public static String qqMapPackage = "com.tencent.map";

    //圆周率转换用
    public static double xPi = 52.35987755982988;

    /*Map导航跳转*/

    public static String normalizeRouteMode(String navType) {
        String result = navType;
        if (navType.equals("driving")) {
            result = "";
        } else if (navType.equals("walking")) {
            result = "";
        }
        return result;
    }

    /**
     * Start and end are sent as separate lat/lon values with their display names. The catch covers
     * a launch that fails even when the package is present.
     */
    public static void navigateByAmap(Context context, LatLng startLatLng, LatLng endLatLng ,String startPoi, String endPoi) {
        if (isPackageInstalled(context,amapPackage)) {

            try {
                Uri uri = Uri.parse("amapuri://route/plan/?sourceApplication=示例应用&" +
                        "sname="+ startPoi +"&slat="+ startLatLng.latitude +"&slon="+ startLatLng.longitude +"&" +
                        "dname="+ endPoi +"&dlat="+ endLatLng.latitude +"&dlon="+ endLatLng.longitude +"&dev=0&t=0");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e) {
                ToastUtil.showToast(context, "没有安装高德地图，无法跳转");
            }

        } else {
            ToastUtil.showToast(context, "没有安装高德地图，无法跳转");
        }
    }

    /**
     * Always requests a driving route, and coordinates are sent as "lat,lon" pairs.
     */
    public static void navigateByQqMap(Context context, LatLng startLatLng, LatLng endLatLng,String startPoi, String endPoi) {
        if (isPackageInstalled(context,qqMapPackage)) {

            try {
                Uri uri = Uri.parse("qqmap://map/routeplan?referer=示例应用&" +
                        "type=drive&" +
                        "from="+startPoi+"&fromcoord="+startLatLng.latitude+","+startLatLng.longitude +"&to="+ endPoi +"&" +
                        "tocoord="+endLatLng.latitude+","+endLatLng.longitude+"&policy=0");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e) {
                ToastUtil.showToast(context, "没有安装腾讯地图，无法跳转");
            }

        } else {
            ToastUtil.showToast(context, "没有安装腾讯地图，无法跳转");
        }
    }

    public static void showBaiduMarker(Context context, LatLng latLng, String pointName,String address)  {

        if (isPackageInstalled(context,baiduMapPackage)) {
            Intent intent;
            try {
                // The intent carries only data and no action, so the system resolves it from the
                // URI scheme.
                String mapUrl = "baidumap://map/marker?location=" + latLng.latitude + "," +
                        latLng.longitude + "&title="+ pointName +"&content="+address+"&src=yourCompanyName|yourAppName" +
                        "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
                intent = new Intent();
                intent.setData(Uri.parse(mapUrl));
                context.startActivity(intent);
            } catch (Exception e) {
                ToastUtil.showToast(context, "没有安装百度地图，无法跳转");
            }

        } else {
            ToastUtil.showToast(context, "没有安装百度地图，无法跳转");
        }
    }

    //验证手机上安装的包
    public static boolean isPackageInstalled(Context context,String navType){

        // Checks for an exact package-name match against every installed package; a null list
        // counts as not installed.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);

        List<String> packageNames = new ArrayList<>();

        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(navType);
    }

    /**
     * Matches four station and airport names case-sensitively; any unmatched name keeps the
     * initial value.
     */
    public static String toPoiCategory(String navTypeDesc) {
        String result = "";
        if(navTypeDesc.equals("Airport"))  {
            result = "";
        } else if(navTypeDesc.equals("BusStation")) {
            result = "";
        } else if(navTypeDesc.equals("TrainStation")) {
            result = "";
        } else if(navTypeDesc.equals("SubwayStation")) {
            result = "";
        }
        return result;
    }

    /**
     * 百度坐标系 (BD-09) 与 火星坐标系 (GCJ-02)的转换
     * 即 百度 转 谷歌、高德
     */
    public static Coordinate bd09ToGcj02(double lng, double lat) {
        // Removes the fixed offset, corrects radius and angle with small sine and cosine terms,
        // then converts back to lng/lat. The arguments go longitude first.
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        double gLng = z * Math.cos(theta);
        double gLat = z * Math.sin(theta);
        return new Coordinate(gLng, gLat);
    }

    /**
     * The constructor takes longitude before latitude, the reverse of the field order.
     */
    public static class Coordinate {

        public double latitude;
        public double longitude;

        public Coordinate(double longitude,double latitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
