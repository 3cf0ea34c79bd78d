/*
 * Gets a device location through the Tencent location SDK and hands it to a LocationCallback,
 * either from a saved Location under five minutes old or from fresh updates. requestLocation and
 * requestLocationWithCache reset the retry budget and go through startLocation. startLocation
 * checks the coarse-location permission. Without it, startLocation opens UserPermissionActivity
 * for a result under the caller's request code and returns -1. Results arrive in
 * onLocationChanged. It saves and reports the first success, or, once the retry budget runs out,
 * reports the saved location with the error code. In both cases it removes the listener.
 */
package com.elrevex.enterprisehouse100.unified.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.bean.Location.Location;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

/**
 * tencent location
 */
public class LocationRequester implements TencentLocationListener {
    /**
     * Kept so requestPermission can pass it to startActivityForResult.
     */
    private int requestCode;
    private LocationCallback callback;
    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;
    private Context context;

    /**
     * retryLeft counts down failed callbacks and is reset to maxRetry by each request method, so
     * every request gets the full budget.
     */
    private int maxRetry = 10;
    private int retryLeft = 10;
    /**
     * Set only by requestLocationWithCache and never reset, so a later requestLocation call still
     * takes the cache path if this was left true.
     */
    private boolean preferCache;
    public LocationRequester(Context context, LocationCallback callback){
        init(context);
        this.context = context;
        this.callback = callback;
    }

    /**
     * Runs from the constructor before the context field is assigned, so it must use its argument
     * rather than the field.
     */
    public void init(Context context){
        locationRequest = TencentLocationRequest.create();
        locationRequest.setRequestLevel(3);
        locationRequest.setInterval(2000);
        locationRequest.setAllowCache(true);
        locationManager = TencentLocationManager.getInstance(context);
        locationManager.setCoordinateType(1);
    }

    /**
     * 请求级别
     * @param leve leve
     */
    public void setRequestLevel(int leve){
        locationRequest.setRequestLevel(leve);
    }

    /**
     * stop
     */
    public void stopUpdates() {
        locationManager.removeUpdates(this);
    }

    /**
     * Only the first entry is checked before locating, but all three are sent to the permission
     * screen.
     */
    String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 定位请求 -- 1,用户同意了就 直接开始定位，2，不同意就申请权限3，权限回调后定位
     * @param requestCode 请求码
     * @return 返回当前结果
     */
    public int requestLocation(int requestCode){
        this.requestCode = requestCode;
        retryLeft = maxRetry;
        return startLocation();
    }

    /**
     * cache location
     * @param requestCode request code
     * @param preferCache prefer cache
     * @return result
     */
    public int requestLocationWithCache(int requestCode, boolean preferCache){
        this.requestCode = requestCode;
        retryLeft = maxRetry;
        this.preferCache = preferCache;
        return startLocation();
    }

    public int startLocation(){
        int ret = 0;
        // The cached path does its own permission check, and only when the saved location is too
        // old.
        if(preferCache) ret = startLocationCached();
        else {
            if(UserPermissionActivity.hasPermission(context, permissions[0])){
                ret = locationManager.requestLocationUpdates(locationRequest, this);
            } else {
                ret = -1;
                requestPermission();
            }
        }
        return ret;
    }

    /**
     * 从缓存数据中拉取经纬度，缓存超过5分钟则重新定位
     * @return 0 使用缓存，-1 缺少权限，否则为定位请求结果
     */
    public int startLocationCached(){
        int ret = 0;
        Location location = Location.getLocation(context);
        // 1000 * 60 * 5 is 300000 ms. A location saved four minutes ago is reported at once with
        // error 0, no updates are requested, and the method returns 0.
        if(System.currentTimeMillis() - location.locTime < 1000 * 60 * 5){
            callback.onLocationResult(location, 0);
        } else {
            if(UserPermissionActivity.hasPermission(context, permissions[0])){
                ret = locationManager.requestLocationUpdates(locationRequest, this);
            } else {
                ret = -1;
                requestPermission();
            }
        }
        return ret;
    }

    private void requestPermission(){
        Intent intent = new Intent(context, UserPermissionActivity.class);
        intent.putExtra("permission", permissions);
        intent.putExtra("explain", "请打开定位功能，示例出行需要获取您的位置信息,否则某些业务将无法使用！");
        ((BaseActivity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        Log.i("111", "error = " + error + " --- reason = " + reason);
        if (location != null) {
            Log.i("111", "location.getLongitude() = " + location.getLongitude());
            Log.i("111", "location.getLatitude() = " + location.getLatitude());
            Log.i("111", "location.getCity() = " + location.getCity());
            Log.i("111", "location.getDistrict() = " + location.getDistrict());
            Log.i("111", "location.getProvider() = " + location.getStreetNo());
        }
        // On success the location is saved first and then reported; removing updates afterwards
        // means one result per request.
        if(error == TencentLocation.ERROR_OK){ // 定位成功
            Log.i("111", " ------  定位成功  ------ ");
            Location.saveLocation(context, location);
            callback.onLocationResult(Location.getLocation(location), error);
            locationManager.removeUpdates(this);
        } else {//定位失败
            // With maxRetry 10, the first nine failures are silent. The tenth stops updates and
            // reports the last saved location together with that failure's error code.
            retryLeft--;
            if(retryLeft <= 0){
                locationManager.removeUpdates(this);
                callback.onLocationResult(Location.getLocation(context), error);
            }
        }

    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        Log.i("111", "name = " + name + " --- status = "  + status + " --- desc = " + desc);
    }

    public interface LocationCallback{
        void onLocationResult(Location loc, int error);
    }

}
