/*
 * Shows a hotel's location on a Tencent map with one marker and an address info window, and opens
 * the Baidu Maps app when the marker or the window is tapped. setHotel must run before the view is
 * created, because it parses the hotel's latitude and longitude into latLng, which initMap uses to
 * place the camera and the marker. The static scrollViewPager must also be set beforehand, since
 * onCreateView registers the view with it at position 2. Lifecycle callbacks forward to the
 * MapView so the map starts, resumes, pauses, stops and is destroyed with the fragment.
 */
package com.elrevex.enterprisehouse100.hotel.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean;
import com.elrevex.enterprisehouse100.hotel.util.CoordinateConverter;
import com.elrevex.enterprisehouse100.hotel.wight.ViewPagerForScrollview;
import com.elrevex.enterprisehouse100.util.ToastUtil;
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

import java.util.HashMap;

public class HotelAddressFragment extends Fragment implements View.OnClickListener,
        TencentMap.OnMarkerClickListener {


    /**
     * Static, so every instance registers its view with the same pager object.
     */
    public static ViewPagerForScrollview scrollViewPager;
    private HotelDetailBean.DataBean.HotelBean hotelBean;
    private MapView mapView;
    private TencentMap tencentMap;
    private ImageView mapImage;
    /**
     * Checked before launching Baidu Maps; the same package is named again inside the launch URI.
     */
    private String baiduMapPackage = "com.baidu.BaiduMap";
    private LatLng latLng;


    public void setHotel(HotelDetailBean.DataBean.HotelBean hotelBean) {
        this.hotelBean = hotelBean;
        // Double.parseDouble throws on a null or non-numeric string, so the bean must carry both
        // coordinates as numeric text.
        latLng = new LatLng(Double.parseDouble(hotelBean.getLatitude()), Double.parseDouble(hotelBean.getLongitude()));
    }

    private void moveCameraToHotel() {
        // The camera targets latLng with zoom 15, tilt 8 and bearing 350.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 15, 8, 350));
        tencentMap.moveCamera(cameraUpdate);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_hotel_map, container, false);
        initMap(view);
        // If the static pager has not been assigned, this call throws NullPointerException.
        scrollViewPager.setObjectForPosition(view, 2);
        return view;
    }

    private void initMap(View view) {
        mapView = (MapView) view.findViewById(R.id.hotel_detail_map);
        mapImage = (ImageView) view.findViewById(R.id.hotel_detail_map_img);

        tencentMap = mapView.getMap();
        UiSettings uiSettings = tencentMap.getUiSettings();

        tencentMap.setMapType(1);
        uiSettings.setCompassEnabled(false);//不显示指南针
        uiSettings.setZoomControlsEnabled(false);//不显示缩放按钮
        uiSettings.setMyLocationButtonEnabled(false);//不显示定位
        uiSettings.setRotateGesturesEnabled(false);//不允许跟随手势一起转
        uiSettings.setTiltGesturesEnabled(false);//不允许倾斜角度

        tencentMap.setOnMarkerClickListener(this);
        mapImage.setOnClickListener(this);
        // The camera moves before the marker is added, and both steps need latLng already set by
        // setHotel.
        moveCameraToHotel();

        addHotelMarker();//添加针
    }

    private void addHotelMarker() {
        // The adapter is installed before the marker exists, so it is already in place when
        // showInfoWindow asks for a view.
        MarkerInfoWindowAdapter markerInfoWindowAdapter = new MarkerInfoWindowAdapter();
        tencentMap.setInfoWindowAdapter(
                markerInfoWindowAdapter
        );
        Marker marker = tencentMap.addMarker(new MarkerOptions()
                .position(latLng)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_black))
                .draggable(true)
                .zIndex(2f)
        );
        // attachView must run before showInfoWindow, because getInfoWindow looks the view up by
        // marker, and a null view would make the holder's findViewById calls fail.
        markerInfoWindowAdapter.attachView(marker);
        marker.showInfoWindow();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // onViewCreated follows onCreateView, so mapView is already assigned here and the map is
        // started once per created view.
        if (mapView != null)
            mapView.onStart();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (mapView != null)
            mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        if (mapView != null) {
            mapView.onStop();
        }
        super.onStop();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Baidu Maps is launched only when its package is installed; otherwise a toast is shown.
        // Returning true marks the click as handled.
        if (CoordinateConverter.isPackageInstalled(getContext(), baiduMapPackage)) {
            openBaiduMap();
        } else {
            ToastUtil.showToast(getContext(), "没有安装百度地图，无法跳转");
        }


        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hotel_detail_map_img:
                // Tapping the map image moves the camera back onto the hotel.
                moveCameraToHotel();
                break;
            default:
                break;
        }
    }


    /**
     * Builds info windows from views inflated ahead of time and stored per marker in a HashMap.
     */
    class MarkerInfoWindowAdapter implements TencentMap.InfoWindowAdapter {
        private HashMap<Marker, View> infoWindowViews;

        public MarkerInfoWindowAdapter() {
            infoWindowViews = new HashMap<>();
        }

        public void attachView(final Marker marker) {
            // Inflated with a null parent, so the layout's root layout params are not applied.
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_hotel_tencent_map_infowindow, null);
            infoWindowViews.put(marker, view);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            final View view = infoWindowViews.get(marker);
            // A new holder is built on every call, and each call replaces the window's click
            // listener with a fresh one.
            InfoWindowViewHolder holder = new InfoWindowViewHolder(view);
            // The address is read from hotelBean each time the window is drawn.
            holder.addressText.setText(hotelBean.getAddress());
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CoordinateConverter.isPackageInstalled(getContext(), baiduMapPackage)) {
                        openBaiduMap();
                    } else {
                        ToastUtil.showToast(getContext(), "没有安装百度地图，无法跳转");
                    }
                }
            });

            return view;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Both this method and getInfoWindowPressState return null, so no separate content
            // view or pressed-state view is supplied.
            return null;
        }

        @Override
        public View getInfoWindowPressState(Marker marker) {
            return null;
        }

        class InfoWindowViewHolder {

            private TextView addressText;
            private final LinearLayout layout;

            public InfoWindowViewHolder(View view) {


                layout = (LinearLayout) view.findViewById(R.id.hotel_tencent_map_address_ll);
                addressText = (TextView) view.findViewById(R.id.hotel_tencent_map_address);
            }
        }

    }

    public void openBaiduMap() {
        // The URI carries the coordinates as latitude,longitude, followed by the hotel name as the
        // title and its address as the content.
        String uri = "baidumap://map/marker?location=" + latLng.latitude + "," + latLng.longitude
                + "&title=" + hotelBean.getName() + "&content=" + hotelBean.getAddress() + "&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
        Intent intent = new Intent();
        intent.setData(Uri.parse(uri));
        // startActivity throws ActivityNotFoundException when nothing handles the URI, which is
        // why both callers check for the package first.
        startActivity(intent);
    }
}
