/*
 * Lets the user pick a start point, a destination and a ride time, then hands all of it to
 * CarCallActivity. On creation it copies the approval extras, builds the map and asks for the
 * current location, which fills the start point only if none was chosen yet. Address picks come
 * back through onActivityResult under request codes 100 for the start and 200 for the end. The
 * call page opens by itself as soon as both ends are known.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.bean.Location.Location;
import com.elrevex.enterprisehouse100.car.bean.CarAddress;
import com.elrevex.enterprisehouse100.car.bean.rule.PriceRule;
import com.elrevex.enterprisehouse100.car.city.AllCity;
import com.elrevex.enterprisehouse100.car.city.CarCity;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonConvert;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;
import com.tencent.tencentmap.mapsdk.maps.MapView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 打车首页：出发地（默认当前位置）、目的地、用车时间；选好目的地后进入确认呼叫页。
 * 审批单带入 approve_flow_order_id、City、arr、dpt，原样交给确认呼叫页。
 */
public class CarHomeActivity extends BaseCarActivity implements TimeSelectDialog.OnTimeSelectedListener {
    /**
     * 进行中的订单数
     */
    public TextView tvCount;
    private TextView startText, endText, timeText;
    private TimeSelectDialog timeDialog;

    private CarAddress startAddress, endAddress;
    /**
     * departureTime and scheduleDate are always changed together in onTimeSelected; an empty time
     * with a null date is the immediate-ride state that is passed on unchanged.
     */
    private String departureTime = "";
    private CalendarDate scheduleDate;

    private int approveFlowOrderId;
    private CarCity city;
    private CalendarDate arriveDate, departDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_home);
        // -1 when no approval order came in; this value and the three extras below may be absent
        // and are forwarded untouched by openCallPage.
        approveFlowOrderId = getIntent().getIntExtra("approve_flow_order_id", -1);
        city = (CarCity) getIntent().getSerializableExtra("City");
        arriveDate = (CalendarDate) getIntent().getSerializableExtra("arr");
        departDate = (CalendarDate) getIntent().getSerializableExtra("dpt");
        initViews();
        // The same request is repeated when a result for request code 500 returns OK; the first
        // answer stops further updates in onLocationResult.
        locationHelper.requestLocationWithCache(500, true);
        UnCompleteOrderChecker.checkUnCompleteOrder(this);
    }

    private void initViews() {
        new TitleBar(this).setup("打车", R.mipmap.icon_back, this);
        mapView = (MapView) findViewById(R.id.car_home_mv_map);
        tencentMap = mapView.getMap();
        tencentMap.setMapType(1);
        uiSettings = tencentMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.showScaleView(false);

        tvCount = (TextView) findViewById(R.id.car_home_tv_count);
        startText = (TextView) findViewById(R.id.car_home_tv_start);
        endText = (TextView) findViewById(R.id.car_home_tv_end);
        timeText = (TextView) findViewById(R.id.car_home_tv_time);
        startText.setOnClickListener(this);
        endText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        findViewById(R.id.car_home_ll_orders).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.car_home_tv_start:
                openAddressPage(100);
                break;
            case R.id.car_home_tv_end:
                openAddressPage(200);
                break;
            case R.id.car_home_tv_time:
                // Built once on the first tap and reused for every later tap.
                if (timeDialog == null) {
                    timeDialog = new TimeSelectDialog(this, this, 30, 6, true);
                }
                timeDialog.show();
                break;
            case R.id.car_home_ll_orders:
                startActivity(new Intent(this, CarOrderListActivity.class));
                break;
        }
    }

    private void openAddressPage(int requestCode) {
        Intent intent = new Intent(this, CarAddressActivity.class);
        // Before any start point exists this sends a null cityName; the address extra is always
        // sent empty.
        intent.putExtra("cityName", startAddress == null ? null : startAddress.city);
        intent.putExtra("address", "");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other codes are ignored, except code 500, which restarts location.
        if ((requestCode == 100 || requestCode == 200) && resultCode == RESULT_OK) {
            // On RESULT_OK the picker must return extras holding a CarAddress under "address".
            CarAddress address = (CarAddress) data.getExtras().get("address");
            if (requestCode == 100) {
                setStartAddress(address);
            } else {
                endAddress = address;
                endText.setText(address.displayname);
            }
            // Checked after every pick, so changing either end once both are set opens the call
            // page again.
            if (startAddress != null && endAddress != null) {
                openCallPage();
            }
        } else if (requestCode == 500 && resultCode == RESULT_OK) {
            locationHelper.requestLocationWithCache(500, true);
        }
    }

    /**
     * 当前位置作为默认出发地；城市编号从 assets/City.txt 中按城市名查出。
     */
    @Override
    public void onLocationResult(Location location, int errorCode) {
        locationHelper.stopUpdates();
        // A start point already set, whether by an earlier fix or by the user, is never
        // overwritten; a failed fix leaves the start field as it was.
        if (errorCode != 0 || startAddress != null) {
            return;
        }
        CarAddress address = new CarAddress();
        // Removes every 市 and 县 so the name can match the city list exactly, e.g. 北京市 becomes 北京;
        // a missing city becomes an empty name.
        address.city = StringUtil.isEmpty(location.City) ? "" : location.City.replace("市", "").replace("县", "");
        // Falls back to the city name when no street address came back.
        address.displayname = StringUtil.isNotEmpty(location.Address) ? location.Address : address.city;
        address.address = location.Address;
        address.lat = location.Latitude;
        address.lng = location.Longitude;
        address.area = findCityId(address.city);
        setStartAddress(address);
    }

    /**
     * Shared by location results and manual picks, so both paths store the start point, show its
     * name and move the map and start marker the same way.
     */
    private void setStartAddress(CarAddress address) {
        startAddress = address;
        startText.setText(address.displayname);
        animateToLocation(address.lat, address.lng);
        showStartMarker(address.lat, address.lng);
    }

    /**
     * Reads the whole City.txt asset as UTF-8 JSON on every call, then scans each group's city
     * list for an exact name match.
     */
    private int findCityId(String cityName) {
        try {
            InputStream in = getAssets().open("City.txt");
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            AllCity[] allCity = JsonConvert.fromJson(new String(buffer, "UTF-8"), AllCity[].class);
            for (int i = 0; allCity != null && i < allCity.length; i++) {
                for (int j = 0; allCity[i].cities != null && j < allCity[i].cities.size(); j++) {
                    // The first exact match wins; an unknown name falls through to 0.
                    if (cityName.equals(allCity[i].cities.get(j).name)) {
                        return allCity[i].cities.get(j).city_id;
                    }
                }
            }
        } catch (IOException e) {
            // A read failure is rethrown unchecked and not caught here, so it escapes
            // onLocationResult instead of leaving area at 0.
            throw new RuntimeException(e);
        }
        return 0;
    }

    private void openCallPage() {
        Intent intent = new Intent(this, CarCallActivity.class);
        intent.putExtra("cityName", startAddress.city);
        intent.putExtra("cityId", startAddress.area);
        intent.putExtra("end_cityName", endAddress.city);
        intent.putExtra("end_cityId", endAddress.area);
        intent.putExtra("startlat", startAddress.lat);
        intent.putExtra("startlng", startAddress.lng);
        intent.putExtra("endlat", endAddress.lat);
        intent.putExtra("endlng", endAddress.lng);
        intent.putExtra("startAddress", startAddress.displayname);
        intent.putExtra("endAddress", endAddress.displayname);
        intent.putExtra("startAddressContent", startAddress.address);
        intent.putExtra("endAddressContent", endAddress.address);
        // These two carry what onTimeSelected left: null and empty for an immediate ride, or the
        // chosen date with its full timestamp.
        intent.putExtra("CalendarDate", scheduleDate);
        intent.putExtra("departure_time", departureTime);
        // An empty PriceRule is always sent; this page never fills one in.
        intent.putExtra("PriceRule", new PriceRule());
        intent.putExtra("approve_flow_order_id", approveFlowOrderId);
        intent.putExtra("City", city);
        intent.putExtra("arr", arriveDate);
        intent.putExtra("dpt", departDate);
        startActivity(intent);
    }

    @Override
    public void onTimeSelected(Dialog dialog, boolean now, CalendarDate date, String dayName, String hour, String minute) {
        if (now) {
            departureTime = "";
            scheduleDate = null;
            timeText.setText("现在用车");
        } else {
            // Builds a timestamp with zero seconds, e.g. hour "08" and minute "30" give the date
            // string followed by " 08:30:00"; the label shows only the day name and the time.
            departureTime = date.yyyy_MM_dd + " " + hour + ":" + minute + ":00";
            scheduleDate = date;
            timeText.setText(dayName + " " + hour + ":" + minute);
        }
    }

    /**
     * 有进行中的行程时提示：继续行程进入订单列表，另一按钮留在本页再叫车。
     */
    public void showOrderDialog(String msg, String okText, String otherText) {
        // Both handlers dismiss the dialog first; the first does nothing more, leaving start, end
        // and time as they were.
        DialogUtil.showDialog(this, -1, "", msg, otherText, okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(CarHomeActivity.this, CarOrderListActivity.class));
            }
        });
    }
}
