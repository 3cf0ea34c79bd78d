/*
 * Holds a device position with coordinates, place names, address and a timestamp, and moves it
 * between a TencentLocation, private preferences and this bean. saveLocation writes a fix into the
 * "EnterPrise_Location" file. getLocation(TencentLocation) copies a live fix into a new bean, and
 * getLocation(Context) rebuilds a bean from what saveLocation last stored. Both paths stamp
 * locTime with the current clock, not with the fix's own time.
 */
package com.elrevex.enterprisehouse100.bean.Location;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrevex.enterprisehouse100.http.BaseBean;
import com.tencent.map.geolocation.TencentLocation;

public class Location extends BaseBean {
    /**
     * 纬度
     */
    public double Latitude;
    /**
     * 经度
     */
    public double Longitude;
    /**
     * 城市名称
     */
    public String City;
    /**
     * 城市编码
     */
    public String CityCode;
    /**
     * 国家
     */
    public String Nation;

    /**
     * 实际地址
     */
    public String Address;

    /**
     * Milliseconds on the device clock when the bean was built or the fix was saved; 0 when the
     * preferences hold nothing.
     */
    public long locTime;

    /**
     * Filled from getProvince and stored under the preference key "Province".
     */
    public String Provice;

    public String District;

    @Override
    public String toString() {
        return "Location{" +
                "Latitude=" + Latitude +
                ", Longitude=" + Longitude +
                ", City='" + City + '\'' +
                ", CityCode='" + CityCode + '\'' +
                ", Nation='" + Nation + '\'' +
                ", Address='" + Address + '\'' +
                '}';
    }

    /**
     * 保存位置信息到SharedPreferences
     */
    public static void saveLocation(Context context, TencentLocation location) {
        // A null fix writes nothing, so the previously saved values stay in place.
        if (location != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("EnterPrise_Location", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("locTime", System.currentTimeMillis());
            // Coordinates are stored as strings because SharedPreferences has no double type.
            // getLocation(Context) parses them back with Double.valueOf.
            editor.putString("Latitude", (location.getLatitude() + ""));
            editor.putString("Longitude", (location.getLongitude() + ""));
            editor.putString("City", location.getCity());
            editor.putString("CityCode", location.getCityCode());
            editor.putString("Nation", location.getNation());
            editor.putString("Address", location.getAddress());
            editor.putString("Province", location.getProvince());
            editor.putString("District", location.getDistrict());
            // commit is synchronous, so a getLocation(Context) call made afterwards reads these
            // values.
            editor.commit();
        }
    }

    /**
     * Unlike saveLocation, this has no null check, so the caller must pass a real fix.
     */
    public static Location getLocation(TencentLocation location) {
        Location saveLocation = new Location();
        saveLocation.locTime = System.currentTimeMillis();
        saveLocation.Latitude = location.getLatitude();
        saveLocation.Longitude = location.getLongitude();
        saveLocation.City = location.getCity();
        saveLocation.CityCode = location.getCityCode();
        saveLocation.Nation = location.getNation();
        saveLocation.Address = location.getAddress();
        saveLocation.Provice = location.getProvince();
        saveLocation.District = location.getDistrict();
        return saveLocation;
    }

    public static Location getLocation(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("EnterPrise_Location", Context.MODE_PRIVATE);
        Location location = new Location();
        location.locTime = sharedPreferences.getLong("locTime", 0);
        // Missing keys default to "0", so with nothing saved both coordinates read as 0.0. A
        // stored string that is not a number would throw NumberFormatException.
        location.Latitude = Double.valueOf(sharedPreferences.getString("Latitude", "0"));
        location.Longitude = Double.valueOf(sharedPreferences.getString("Longitude", "0"));
        // Text fields default to an empty string when absent. A null written by saveLocation
        // removes the key, so it also reads back as empty rather than null.
        location.City = sharedPreferences.getString("City", "");
        location.CityCode = sharedPreferences.getString("CityCode", "");
        location.Nation = sharedPreferences.getString("Nation", "");
        location.Address = sharedPreferences.getString("Address", "");
        location.Provice = sharedPreferences.getString("Province", "");
        location.District = sharedPreferences.getString("District", "");
        return location;
    }
}
