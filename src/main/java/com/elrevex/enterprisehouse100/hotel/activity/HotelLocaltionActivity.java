/*
 * Shows a hotel on a Tencent map beside the user's own position, draws a driving or walking route
 * between them, and lists nearby transit stops with the travel time from each stop to the hotel.
 * onCreate reads the hotel from the intent and asks for a location; onLocationResult then places
 * the user's marker, starts a driving route, centres the camera, loads stations from the app
 * server and runs a subway place search. Route results pass through routeHandler, which draws the
 * polyline and stores distance and time before adding the hotel marker whose info window reads
 * them. The radio group chooses which stop list showPois draws, while navMode sets the route mode
 * and travelMode sets the list rows' mode.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.Location.Location;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.dialog.ListDialog;
import com.elrevex.enterprisehouse100.hotel.adapter.BaseRecyclerAdapter;
import com.elrevex.enterprisehouse100.hotel.adapter.SmartViewHolder;
import com.elrevex.enterprisehouse100.hotel.bean.HotelPoisBean;
import com.elrevex.enterprisehouse100.hotel.bean.TencentSubWayInfo;
import com.elrevex.enterprisehouse100.hotel.util.CoordinateConverter;
import com.elrevex.enterprisehouse100.hotel.util.GeoUtils;
import com.elrevex.enterprisehouse100.http.okgo.OkGo;
import com.elrevex.enterprisehouse100.http.okgo.cache.CacheMode;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.base.Request;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.DisplayUtil;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.DrivingParam;
import com.tencent.lbssearch.object.param.RoutePlanningParam;
import com.tencent.lbssearch.object.param.WalkingParam;
import com.tencent.lbssearch.object.result.DrivingResultObject;
import com.tencent.lbssearch.object.result.WalkingResultObject;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.Projection;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.UiSettings;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 酒店地图界面
 */

public class HotelLocaltionActivity extends BaseActivity implements View.OnClickListener, TencentMap.OnInfoWindowClickListener, TencentMap.OnMarkerClickListener {
    public final static String TAG = HotelLocaltionActivity.class.getSimpleName();

    private ImageView backIcon;
    private ImageView toggleIcon;
    private MapView mapView;//存放地图界面
    private TencentMap tencentMap;
    private LatLng myLatLng, hotelLatLng;
    private Marker myLocationMarker, hotelMarker;
    private Polyline routeLine;
    private RoutePlanningParam routeParam;
    private TencentSearch tencentSearch;
    private Button walkButton, driveButton, navButton;
    private Projection projection;
    private ListDialog navDialog;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter<HotelPoisBean.DataBean.PoisBean> poiAdapter;
    private RadioButton trainRadio;
    private String hotelName, hotelAddress, city;
    /**
     * Built from the runtime class name, so a subclass would get a different key prefix.
     */
    public final String distanceInfoKey = getClass().getSimpleName() + "_hotel_map_distance_info";
    /**
     * Used as the OkGo tag of the subway place search request.
     */
    public final String subwayInfoKey = getClass().getSimpleName() + "_hotel_map_subway_info";

    private boolean mapExpanded = false;//列表是否已展开
    //按类别存放的周边站点
    private List<HotelPoisBean.DataBean.PoisBean> airportPois = new ArrayList<>();
    private List<HotelPoisBean.DataBean.PoisBean> busPois = new ArrayList<>();
    private List<HotelPoisBean.DataBean.PoisBean> trainPois = new ArrayList<>();
    private List<HotelPoisBean.DataBean.PoisBean> subwayPois = new ArrayList<>();

    /**
     * Route mode used only by the list rows in bindPoiItem; the map route and info window read
     * navMode instead, so the two can differ.
     */
    private String travelMode = "driving";

    private String routeKilometers;//路程距离
    private int routeMinutes;//路程时间
    /**
     * Taken from the location result and passed as the start name of the navigation dialog opened
     * from the button or info window.
     */
    private String myAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_location);
        // Both coordinate extras are parsed with Double.parseDouble below, so a missing or
        // non-numeric value throws here and the caller must supply both.
        String latitude = this.getIntent().getStringExtra("latitude");
        String longitude = this.getIntent().getStringExtra("longitude");
        city = this.getIntent().getStringExtra("city");
        hotelAddress = this.getIntent().getStringExtra("address");
        hotelName = this.getIntent().getStringExtra("hotelName");
        hotelLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        // The answer arrives asynchronously in onLocationResult; the same request code 100 is
        // matched in onActivityResult.
        permissionHelper.requestLocation(100);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    // On RESULT_OK for request code 100 the location request is simply repeated.
                    permissionHelper.requestLocation(100);
                }
                break;
        }
    }

    @Override
    public void onLocationResult(Location location, int state) {
        super.onLocationResult(location, state);
        // Only state 0 is handled; any other state leaves the map with no marker, route or stops.
        if (state == 0) {
            myAddress = location.Address;
            myLatLng = new LatLng(location.Latitude, location.Longitude);
            //显示指定位置
            addMyLocationMarker(myLatLng);
            requestDrivingRoute();
            // Runs before the route comes back, so the first view is the midpoint framing; the
            // route handler later refits to both markers.
            fitCameraToRoute();
            loadNearbyPois();
            // Searches around the hotel, not the user, and fills subwayPois, which are drawn only
            // when the subway radio is checked.
            addSubwayStation("地铁站", hotelLatLng);
        }
    }

    private void addMyLocationMarker(LatLng latLng) {
        // Kept in a field so addHotelMarkerAndFit can read its position; each call replaces the
        // reference with the new marker.
        myLocationMarker = tencentMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f)
                .title("我的位置").icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_myself)).draggable(true));
        myLocationMarker.showInfoWindow();
    }

    private void addHotelMarker(LatLng latLng, String title) {
        // Also used for every stop in showPois, so the field ends up holding the last marker
        // added.
        hotelMarker = tencentMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f)
                .title(title).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_map_hotel)));
        hotelMarker.showInfoWindow();
    }

    private void addHotelMarkerAndFit(LatLng latLng) {
        // A new adapter is set on each call, so only the marker created here has a cached view and
        // the info window texts are read fresh when it is shown.
        MapInfoWindowAdapter adapter = new MapInfoWindowAdapter();
        tencentMap.setInfoWindowAdapter(adapter);
        Marker marker = tencentMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_hotel)));
        // The view must be cached before showInfoWindow, since getInfoWindow finds it by marker.
        adapter.cacheInfoWindow(marker);
        marker.showInfoWindow();

        // Dereferences myLocationMarker, so addMyLocationMarker must have run first; both callers
        // run after the location result.
        if (myLocationMarker.getPosition() != null) {
            //自适应显示
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(myLocationMarker.getPosition());
            builder.include(marker.getPosition());
            // The same 100 padding is applied to all four sides of the bounds that hold both
            // markers.
            int zoomOff = 100;
            tencentMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), zoomOff, zoomOff, zoomOff, zoomOff));
        }
    }

    private void initViews() {
        backIcon = (ImageView) this.findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left);
        toggleIcon = (ImageView) this.findViewById(R.id.iv_toggle_map);
        walkButton = (Button) this.findViewById(R.id.btn_hotel_map_walk);
        driveButton = (Button) this.findViewById(R.id.btn_hotel_map_drive);
        navButton = (Button) this.findViewById(R.id.btn_hotel_map_daohang);
        trainRadio = (RadioButton) this.findViewById(R.id.rb_hotel_map_huoche);
        RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.hotel_map_radiogroup);
        //radiogroup显示控制
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // travelMode is set before showPois because showPois hands the list to the
                // adapter, and each row reads travelMode when bound to choose a driving or walking
                // time query.
                switch (checkedId) {
                    case R.id.rb_hotel_map_huoche:
                        travelMode = "driving";
                        showPois(trainPois);
                        break;
                    case R.id.rb_hotel_map_jichang:
                        travelMode = "driving";
                        showPois(airportPois);
                        break;
                    case R.id.rb_hotel_map_keyun:
                        travelMode = "driving";
                        showPois(busPois);
                        break;
                    case R.id.rb_hotel_map_ditie:
                        // Only the subway tab switches the rows to walking times; the three other
                        // tabs use driving.
                        travelMode = "walking";
                        showPois(subwayPois);
                        break;
                }
            }
        });
        //侧边list初始化
        recyclerView = (RecyclerView) this.findViewById(R.id.recycle_hotel_map);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //侧边按钮注册
        walkButton.setOnClickListener(this);
        driveButton.setOnClickListener(this);
        toggleIcon.setOnClickListener(this);
        navButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        //地图初始化
        mapView = (MapView) this.findViewById(R.id.hotel_location_mv_map);
        // projection is read once here and stored in a field.
        tencentMap = mapView.getMap();
        projection = tencentMap.getProjection();
        //ui初始化
        UiSettings uiSettings = tencentMap.getUiSettings();
        tencentMap.setMapType(1);
        // Only zoom gestures stay on; compass, zoom buttons, my-location button, rotation and tilt
        // are all turned off.
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        // Clicking any marker's info window opens the navigation dialog from the user to the
        // hotel, whichever marker it belongs to.
        tencentMap.setOnInfoWindowClickListener(this);
        tencentMap.setOnMarkerClickListener(this);
        //侧边栏数据初始化并显示
        poiAdapter = new BaseRecyclerAdapter<HotelPoisBean.DataBean.PoisBean>(R.layout.item_lv_hotel_map) {
            @Override
            protected void bindData(SmartViewHolder holder, HotelPoisBean.DataBean.PoisBean model, int position) {
                // Each row is delegated to bindPoiItem, which also starts a route query for that
                // row.
                bindPoiItem(holder, model, position);

            }
        };
        recyclerView.setAdapter(poiAdapter);
    }

    private void showPois(List<HotelPoisBean.DataBean.PoisBean> pois) {
        // Clearing removes every overlay, so the user marker, hotel marker, route and stop markers
        // are all added again below.
        tencentMap.clear();
        //显示指定位置
        addMyLocationMarker(myLatLng);
        addHotelMarkerAndFit(hotelLatLng);
        // Uses navMode from the walk and drive buttons, not the travelMode just set by the radio
        // group.
        if (navMode.equals("walking")) {
            requestWalkingRoute();
        } else {
            requestDrivingRoute();
        }
        // Passes the list itself to the adapter, so later changes to it affect the adapter's data.
        poiAdapter.setData(pois);
        //为列表中的站点添加标记
        for (int i = 0; i < pois.size(); i++) {
            HotelPoisBean.DataBean.PoisBean bean = pois.get(i);
            // Each stop gets a marker titled with its name; a latitude or longitude that is not
            // numeric makes parseDouble throw.
            addHotelMarker(new LatLng(Double.parseDouble(bean.getLatitude()),
                    Double.parseDouble(bean.getLongitude())), bean.getName());
        }
    }

    private void bindPoiItem(SmartViewHolder holder, final HotelPoisBean.DataBean.PoisBean model, int position) {
        //侧边栏基本显示
        holder.getTextView(R.id.hotel_map_item_num).setText("" + (position + 1));
        holder.getTextView(R.id.hotel_map_item_name).setText(model.getName());
        holder.getTextView(R.id.hotel_map_item_tag).setText(CoordinateConverter.toPoiCategory(model.getCategory()));
        final LatLng poiLatLng = new LatLng(Double.valueOf(model.getLatitude()), Double.valueOf(model.getLongitude()));
        TextView timeView = holder.getTextView(R.id.hotel_map_item_time);
        //show距离和时间
        boolean isDriving = travelMode.equals("driving");
        // Queries the route from this stop to the hotel and fills the row's time label when the
        // answer arrives.
        showRouteTime(poiLatLng, hotelLatLng, isDriving, timeView);

        holder.getView(R.id.hotel_map_item_daohang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation here starts at the stop and ends at the hotel, unlike the bottom
                // button, which starts at the user.
                showNavigationDialog(poiLatLng, hotelLatLng, model.getName(), hotelName, hotelAddress);
            }
        });
    }

    private void loadNearbyPois() {
        if (city != null) {
            // The city from the intent is appended directly to the endpoint path, and
            // ApiUrls.HOTEL_POIS is reused as the request tag.
            GetRequest<HotelPoisBean> request = OkGo.<HotelPoisBean>get(ApiUrls.HOTEL_POIS + city).tag(ApiUrls.HOTEL_POIS);
            request.execute(new JsonCallback<HotelPoisBean>(this, "") {
                @Override
                public void onSuccess(Response<HotelPoisBean> response) {
                    List<HotelPoisBean.DataBean> data = response.body().getData();
                    for (int i = 0; i < data.size(); i++) {
                        HotelPoisBean.DataBean dataBean = data.get(i);
                        for (int j = 0; j < dataBean.getPois().size(); j++) {
                            HotelPoisBean.DataBean.PoisBean poisBean = dataBean.getPois().get(j);
                            // Each stop gets its distance to the hotel before sorting, so the sort
                            // can use it.
                            poisBean.setDistance(calcDistance(hotelLatLng, poisBean));
                        }
                        // Collections.sort applies the stop type's own compareTo to each group
                        // before it is copied into a tab list.
                        Collections.sort(dataBean.getPois());
                        // Only these three category strings are kept; any other group is read,
                        // measured and sorted, then dropped.
                        if (dataBean.getCategory().equals("TrainStation"))
                            trainPois.addAll(dataBean.getPois());
                        if (dataBean.getCategory().equals("BusStation"))
                            busPois.addAll(dataBean.getPois());
                        if (dataBean.getCategory().equals("Airport"))
                            airportPois.addAll(dataBean.getPois());
                    }
                    // This runs once after every category is collected. Checking the train radio
                    // fires the RadioGroup listener, which calls showPois(trainPois) and
                    // redraws the map with the train stations.
                    poiAdapter.setData(trainPois);
                    // A RadioGroup reports only changes, so if the train button is already checked
                    // no event fires and the map is not redrawn.
                    trainRadio.setChecked(true);
                }

                @Override
                public void onError(Response<HotelPoisBean> response) {
                    // The dialog shows the message of the exception carried by the failed
                    // response.
                    DialogUtil.showMessage(HotelLocaltionActivity.this, response.getException().getMessage(), "我知道了");
                }
            });
        } else {
            Log.e(TAG, "city == null");
        }
    }

    private void addSubwayStation(String keyword, LatLng latLng) {
        //GET http://apis.map.qq.com/ws/place/v1/search

        String url = ApiUrls.MAP_HOST + "ws/place/v1/search?keyword=" + keyword + "&boundary=nearby(" + latLng.latitude + "," + latLng.longitude + ",5000)&key=YOUR_TENCENT_MAP_KEY";
        GetRequest<TencentSubWayInfo> request = OkGo.<TencentSubWayInfo>get(url).tag(subwayInfoKey);
        // A fixed cache key with CacheMode.DEFAULT and a 5000L cache time.
        request.cacheKey("hotel_model");
        request.cacheMode(CacheMode.DEFAULT);
        request.cacheTime(5000L);
        request.execute(new JsonCallback<TencentSubWayInfo>(this) {
            @Override
            public void onStart(Request<TencentSubWayInfo, ? extends Request> request) {
                super.onStart(request);
                //日志中不输出key
                String requestUrl = request.getUrl();
                // Cuts the URL at "&key=" so the log line ends at the boundary, for example
                // "...nearby(31.2,121.4,5000)"; a URL without it is logged whole.
                int keyIndex = requestUrl != null ? requestUrl.indexOf("&key=") : -1;
                Log.e(TAG, "request url:" + (keyIndex >= 0 ? requestUrl.substring(0, keyIndex) : requestUrl));
            }

            @Override
            public void onSuccess(Response<TencentSubWayInfo> response) {
                TencentSubWayInfo info = response.body();
                // Status 0 is the success branch; any other status is only logged, and subwayPois
                // stays unchanged.
                if (info.getStatus() == 0) {
                    List<TencentSubWayInfo.DataBean> dataBeans = info.getData();
                    if (dataBeans != null) {
                        // Keeps at most three results: five results add indices 0, 1 and 2, while
                        // two results add both.
                        if (dataBeans.size() > 3) {
                            for (int i = 0; i < 3; i++) {
                                addSubwayStation(dataBeans, i);
                            }
                        } else {
                            for (int i = 0; i < dataBeans.size(); i++) {
                                addSubwayStation(dataBeans, i);
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "getSubWayInfo exception:" + info.getMessage());
                }
            }

            // A failed search is ignored, so the subway tab simply shows whatever subwayPois
            // already holds.
            @Override
            public void onError(Response<TencentSubWayInfo> response) {

            }
        });
    }

    /**
     * Overload that converts one place search result into a stop of category "SubwayStation" and
     * appends it to subwayPois.
     */
    private void addSubwayStation(List<TencentSubWayInfo.DataBean> dataBeans, int i) {
        TencentSubWayInfo.DataBean dataBean = dataBeans.get(i);
        // Null entries are skipped, so fewer than three stops can be added from three results.
        if (dataBean != null) {
            HotelPoisBean.DataBean.PoisBean poi = new HotelPoisBean.DataBean.PoisBean();
            poi.setCategory("SubwayStation");
            poi.setName(dataBean.getTitle());
            // Without a location the stop keeps no latitude or longitude.
            if (dataBean.getLocation() != null) {
                poi.setLatitude("" + dataBean.getLocation().getLat());
                poi.setLongitude("" + dataBean.getLocation().getLng());
            }
            subwayPois.add(poi);
        }
    }

    private void showRouteTime(final LatLng latLng1, LatLng latLng2, final boolean driving, final TextView timeView) {
        // A new TencentSearch and route query are made for every call, that is, for every row
        // bind.
        TencentSearch search = new TencentSearch(this);
        RoutePlanningParam param;
        final String mode;
        if (driving) {
            mode = "驾车";
            param = new DrivingParam();
            // Coordinates are narrowed to float for the search Location type in both branches.
            param.from(new com.tencent.lbssearch.object.Location((float) latLng1.latitude, (float) latLng1.longitude));
            param.to(new com.tencent.lbssearch.object.Location((float) latLng2.latitude, (float) latLng2.longitude));

        } else {
            mode = "步行";
            param = new WalkingParam();
            param.from(new com.tencent.lbssearch.object.Location((float) latLng1.latitude, (float) latLng1.longitude));
            param.to(new com.tencent.lbssearch.object.Location((float) latLng2.latitude, (float) latLng2.longitude));
        }
        Log.e(TAG, "mode:" + mode);
        // The branch is chosen from the result's runtime type, not from the driving flag; mode
        // only sets the label wording.
        search.getDirection(param, new HttpResponseListener() {
            String distance;

            @Override
            public void onSuccess(int i, BaseObject baseObject) {

                if (baseObject != null) {
                    if (baseObject instanceof DrivingResultObject) {
                        DrivingResultObject driving = (DrivingResultObject) baseObject;
                        if (driving != null && driving.result != null) {
                            List<DrivingResultObject.Route> routes = driving.result.routes;
                            if (routes != null && routes.size() > 0) {
                                DrivingResultObject.Route route = routes.get(0);
                                // The distance is divided by 1000 for the kilometre label, so 2350
                                // becomes 2.35 before formatDecimal with 1 as its second argument.
                                distance = StringUtil.formatDecimal(route.distance / 1000f, 1);
                                if (timeView != null) {
                                    timeView.setText("距酒店" + mode + distance + "公里约" + StringUtil.formatDecimal(route.duration, 1) + "分钟");
                                }
                            }
                        }
                    } else if (baseObject instanceof WalkingResultObject) {
                        WalkingResultObject driving = (WalkingResultObject) baseObject;
                        if (driving != null && driving.result != null) {
                            List<WalkingResultObject.Route> routes = driving.result.routes;
                            if (routes != null && routes.size() > 0) {
                                WalkingResultObject.Route route = routes.get(0);
                                // Same formatting as the driving branch, applied to the first
                                // walking route.
                                distance = StringUtil.formatDecimal(route.distance / 1000f, 1);
                                if (timeView != null) {
                                    timeView.setText("距酒店" + mode + distance + "公里约" + StringUtil.formatDecimal(route.duration, 1) + "分钟");
                                }
                            }
                        }
                    }
                }
            }

            // A failed query leaves the row's time label unchanged.
            @Override
            public void onFailure(int i, String s, Throwable throwable) {

            }
        });
    }

    private double calcDistance(LatLng latLng, HotelPoisBean.DataBean.PoisBean poisBean) {
        // GeoUtils.getDistance takes longitude before latitude, for the stop and then for the
        // given point.
        return GeoUtils.getDistance(Double.parseDouble(poisBean.getLongitude()),
                Double.parseDouble(poisBean.getLatitude()), latLng.longitude, latLng.latitude);
    }

    private void requestDrivingRoute() {
        if (myLatLng != null) {
            // Only a position with both latitude and longitude above zero is routed; otherwise a
            // toast is shown and any old route line is removed.
            if (myLatLng.latitude > 0 && myLatLng.longitude > 0) {
                // tencentSearch and routeParam are shared fields that drivingTask reads, so they
                // must be set before the task is posted; a later request overwrites them.
                tencentSearch = new TencentSearch(this);
                routeParam = new DrivingParam();
                routeParam.from(new com.tencent.lbssearch.object.Location((float) myLatLng.latitude, (float) myLatLng.longitude));
                routeParam.to(new com.tencent.lbssearch.object.Location((float) hotelLatLng.latitude, (float) hotelLatLng.longitude));
                // Posting runs the task on the handler's thread, and the result comes back to the
                // same handler as message 30.
                routeHandler.post(drivingTask);
            } else {
                ToastUtil.show(this, "司机坐标突然失踪，正为你努力找寻");
                if (routeLine != null) {
                    routeLine.remove();
                }
            }
        }
    }

    private void requestWalkingRoute() {
        if (myLatLng != null) {
            if (myLatLng.latitude > 0 && myLatLng.longitude > 0) {
                tencentSearch = new TencentSearch(this);
                routeParam = new WalkingParam();
                routeParam.from(new com.tencent.lbssearch.object.Location((float) myLatLng.latitude, (float) myLatLng.longitude));
                routeParam.to(new com.tencent.lbssearch.object.Location((float) hotelLatLng.latitude, (float) hotelLatLng.longitude));
                // Mirrors requestDrivingRoute but builds a WalkingParam and posts walkingTask,
                // whose result is message 40.
                routeHandler.post(walkingTask);
            } else {
                ToastUtil.show(this, "司机坐标突然失踪，正为你努力找寻");
                if (routeLine != null) {
                    routeLine.remove();
                }
            }
        }
    }

    private Runnable drivingTask = new Runnable() {
        @Override
        public void run() {
            // Reads routeParam when it runs, not when posted, so it uses whatever the latest
            // request stored.
            tencentSearch.getDirection(routeParam, new HttpResponseListener() {
                @Override
                public void onSuccess(int i, BaseObject baseObject) {
                    if (baseObject != null) {
                        // The result is handed back as a message so that drawing and marker work
                        // happen in handleMessage.
                        Message msg = routeHandler.obtainMessage();
                        msg.what = 30;
                        msg.obj = baseObject;
                        Log.e(TAG, "searchSuggest:" + msg.obj.toString());
                        routeHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(int i, String s, Throwable throwable) {
                    // Failures are only logged; the old route line and figures stay on the map.
                    Log.e(TAG, "onFailure:" + s.toString());
                }
            });
        }
    };
    private Runnable walkingTask = new Runnable() {
        @Override
        public void run() {
            tencentSearch.getDirection(routeParam, new HttpResponseListener() {
                @Override
                public void onSuccess(int i, BaseObject baseObject) {
                    if (baseObject != null) {
                        Message msg = routeHandler.obtainMessage();
                        msg.what = 40;
                        msg.obj = baseObject;
                        Log.e(TAG, "searchSuggest:" + msg.obj.toString());
                        routeHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(int i, String s, Throwable throwable) {
                    Log.e(TAG, "onFailure:" + s.toString());
                }
            });
        }
    };
    //30: 驾车路线结果 40: 步行路线结果
    private Handler routeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is finishing or destroyed are dropped, so no
            // drawing happens on a torn-down map.
            if (!isDestroyed() && !isFinishing() && !getFragmentManager().isDestroyed()) {
                switch (msg.what) {
                    case 30:
                        DrivingResultObject driving = (DrivingResultObject) msg.obj;
                        if (driving != null && driving.result != null) {
                            List<DrivingResultObject.Route> routes = driving.result.routes;
                            if (routes != null && routes.size() > 0) {
                                // Only the first route is drawn and measured.
                                drawRoute(routes.get(0).polyline);
                                DrivingResultObject.Route route = routes.get(0);
                                // The cast to int drops the fraction, so 12.7 minutes are stored
                                // as 12.
                                routeMinutes = (int) route.duration;
                                routeKilometers = StringUtil.formatDecimal(route.distance / 1000f, 1);
                                // Added after the figures are stored because the hotel info window
                                // builds its text from routeKilometers and routeMinutes when
                                // shown.
                                addHotelMarkerAndFit(hotelLatLng);
                            }
                        }

                        break;
                    case 40:
                        WalkingResultObject walking = (WalkingResultObject) msg.obj;
                        if (walking != null && walking.result != null) {
                            List<WalkingResultObject.Route> routes = walking.result.routes;
                            if (routes != null && routes.size() > 0) {
                                drawRoute(routes.get(0).polyline);
                                WalkingResultObject.Route route = routes.get(0);
                                routeMinutes = (int) route.duration;
                                routeKilometers = StringUtil.formatDecimal(route.distance / 1000f, 1);
                                addHotelMarkerAndFit(hotelLatLng);
                            }
                        }
                        break;
                }
            }
        }
    };

    private void drawRoute(List<com.tencent.lbssearch.object.Location> pointList) {
        // The old line is removed first, so an empty result leaves no route on the map.
        if (routeLine != null) {
            routeLine.remove();
        }
        if (pointList == null || !(pointList.size() > 0)) {
            return;
        }
        List<LatLng> latLngList = new ArrayList<>();
        for (int i = 0; i < pointList.size(); i++) {
            double lat_y = pointList.get(i).lat;
            double lon_x = pointList.get(i).lng;
            // Converts each search Location into a map LatLng, keeping latitude first.
            latLngList.add(new LatLng(lat_y, lon_x));
        }
        // The line is kept in routeLine so the next drawRoute or a failed position check can
        // remove it.
        routeLine = tencentMap.addPolyline(new PolylineOptions().addAll(latLngList).color(getResources().getColor(R.color.background_blue)).width(12));
    }

    private void fitCameraToRoute() {
        // Midpoint by simple averaging: hotel latitude 31.0 and user latitude 30.0 give 30.5;
        // myLatLng must already be set.
        LatLng center = new LatLng((hotelLatLng.latitude + myLatLng.latitude) / 2, (hotelLatLng.longitude + myLatLng.longitude) / 2);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(center, 16, 8, 350));
        tencentMap.moveCamera(cameraUpdate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_hotel_map_walk:
                // navMode drives the next showPois and the info window label; the list rows keep
                // travelMode.
                navMode = "walking";
                selectTab(walkButton);
                deselectTab(driveButton);
                requestWalkingRoute();
                break;
            case R.id.btn_hotel_map_drive:
                navMode = "driving";
                selectTab(driveButton);
                deselectTab(walkButton);
                requestDrivingRoute();
                break;
            // The back icon's id comes from a different resource class than the other ids.
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.iv_toggle_map:
                // Toggles the list height between 150 and 450 dp and swaps the chevron icon to
                // match.
                if (mapExpanded) {
                    ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                    params.height = DisplayUtil.dpToPx(context, 150f);
                    recyclerView.setLayoutParams(params);
                    toggleIcon.setImageResource(R.mipmap.chevron_u_gy_map);
                    mapExpanded = false;
                } else {
                    ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                    params.height = DisplayUtil.dpToPx(context, 450f);
                    recyclerView.setLayoutParams(params);
                    toggleIcon.setImageResource(R.mipmap.chevron_d_gy_map);
                    mapExpanded = true;
                }
                break;
            case R.id.btn_hotel_map_daohang:
                // Starts from the user's location and address; both are set only by a successful
                // location result.
                showNavigationDialog(myLatLng, hotelLatLng, myAddress, hotelName, hotelAddress);
                break;
        }
    }

    private void showNavigationDialog(final LatLng from, final LatLng to, final String fromName,
                                      final String toName, final String address) {

        List<String> data = new ArrayList<>();
        data.add("高德地图");
        data.add("腾讯地图");
        data.add("百度地图");

        // The order of the three entries in data must match the indices in the switch below.
        navDialog = new ListDialog(HotelLocaltionActivity.this, new ListDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(ListDialog dialog, int which, String value) {
                switch (which) {
                    case 0:
                        CoordinateConverter.navigateByAmap(HotelLocaltionActivity.this, from, to, fromName, toName);
                        break;
                    case 1:
                        CoordinateConverter.navigateByQqMap(HotelLocaltionActivity.this, from, to, fromName, toName);
                        break;
                    case 2:
                        // The third option gets only the destination, name and address, not the
                        // start point.
                        CoordinateConverter.showBaiduMarker(HotelLocaltionActivity.this, to, toName, address);

                        break;
                }
            }
        }, data);
        // Kept in navDialog so onStop can dismiss it.
        navDialog.show();
    }

    @Override
    protected void onDestroy() {
        if (mapView != null) {
            // Each lifecycle callback is forwarded to the MapView, which the map view needs to
            // manage its own state.
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (mapView != null) {
            mapView.onStop();
        }
        super.onStop();
        // Dismissing here stops the dialog from outliving the visible screen; the field is cleared
        // so a later stop skips this.
        if (navDialog != null) {
            navDialog.dismiss();
            navDialog = null;
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        showNavigationDialog(myLatLng, hotelLatLng, myAddress, hotelName, hotelAddress);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the click unconsumed, so the map's default marker handling still
        // runs.
        return false;
    }

    /**
     * Selected and unselected tab styles differ only in text and background colour.
     */
    public void selectTab(Button button) {
        button.setTextColor(getResources().getColor(R.color.text_main_blue));
        button.setBackgroundColor(getResources().getColor(R.color.white));
    }

    public void deselectTab(Button button) {
        button.setTextColor(getResources().getColor(R.color.text_minor_dark));
        button.setBackgroundColor(getResources().getColor(R.color.divide_gary_new));
    }

    /**
     * Mode read by showPois and by the info window label, changed only by the walk and drive
     * buttons.
     */
    private String navMode = "driving";

    /**
     * Gives the hotel marker a custom info window built from an inflated layout and filled from
     * the activity's hotel and route fields.
     */
    class MapInfoWindowAdapter implements TencentMap.InfoWindowAdapter {

        /**
         * Views are keyed by marker; a marker that was never cached gets null from getInfoWindow.
         */
        private HashMap<Marker, View> infoWindowViews = new HashMap<>();

        public MapInfoWindowAdapter() {
        }

        public void cacheInfoWindow(Marker marker) {
            View view = LayoutInflater.from(HotelLocaltionActivity.this).inflate(R.layout.layout_hotel_tencent_map_infowindow, null);
            infoWindowViews.put(marker, view);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            View view = infoWindowViews.get(marker);
            if (view != null) {
                // A new holder is made on every call and re-reads the fields, so the window shows
                // the latest route figures.
                InfoWindowHolder holder = new InfoWindowHolder(view);
                holder.addressView.setText(hotelAddress);
                holder.nameView.setText(hotelName);
                // CoordinateConverter.normalizeRouteMode turns navMode into the label's mode text
                // before the kilometres and minutes.
                holder.timeView.setText(CoordinateConverter.normalizeRouteMode(navMode) + "距离" + routeKilometers + "公里  约" + routeMinutes + "分钟");
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.show(HotelLocaltionActivity.this, "获取到点击事件");
                    }
                });
            }
            return view;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        public View getInfoWindowPressState(Marker marker) {
            return null;
        }

        /**
         * Looks up the three text fields of one inflated info window view.
         */
        class InfoWindowHolder {
            private View view;
            private TextView nameView;
            private TextView addressView;
            private TextView timeView;

            public InfoWindowHolder(View view) {
                this.view = view;
                nameView = (TextView) view.findViewById(R.id.hotel_tencent_map_name);
                addressView = (TextView) view.findViewById(R.id.hotel_tencent_map_address);
                timeView = (TextView) view.findViewById(R.id.hotel_tencent_map_time);
            }
        }
    }
}
