/*
 * Shows the two legs of a chosen round-trip flight with a list of combined vendor prices, and
 * books the pair the user picks. onCreate reads the dates, cities, the two chosen services and an
 * optional approval order id from the intent, binds the views, then sends a GET built from those
 * values. The response fills goDetail, backDetail and the shared vendors list. The screen leaves
 * its loading picture only once both trip details are known. requestBooking records the chosen
 * vendor and the total, posts JSON from buildBookingJson, and on success opens the order screen
 * with everything gathered so far.
 */
package com.elrevex.enterprisehouse100.flight.inland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.inland.adapter.PlaneDoubleDetailAdapter;
import com.elrevex.enterprisehouse100.flight.inland.bean.BkBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.DetailBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneBkBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneDetail;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneDetailBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneServiceBean;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightListUtils;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 往返机票详情 Activity<br>
 */
public class PlaneDoubleDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The same list object is handed to the adapter in fillViews. It is cleared and refilled on
     * each detail response, so notifyDataSetChanged covers later updates.
     */
    private List<DetailBean> vendors = new ArrayList<>();

    /**
     * Read from the intent. Their dpt, arr and flightNum fields make up the detail query, and both
     * are forwarded unchanged to the order screen.
     */
    private PlaneServiceBean goService, backService;
    /**
     * Set from the detail response. A later response without a trip keeps the earlier value.
     * fillViews, buildBookingJson and openOrderActivity all read them, so all three need both set.
     */
    private PlaneDetail goDetail, backDetail;
    private PlaneDoubleDetailAdapter vendorAdapter;
    private City fromCity, toCity;
    private PlaneBkBean bkResult;
    /**
     * Split out of bkResult and forwarded as "goPor" and "backPor". If a booking response lacks a
     * leg, the previous value, or null, is forwarded.
     */
    private BkBean goBk, backBk;
    /**
     * Set in requestBooking before buildBookingJson runs, because the JSON reads its
     * departure_vendor and return_vendor.
     */
    private DetailBean reserveDetail;

    private CalendarDate startDate, endDate;
    /**
     * Sum of the two legs' ry_price. For example, 820.0 and 760.0 give 1580.0.
     */
    private double totalPrice;
    /**
     * Holds -1 when the intent has no such extra. buildBookingJson treats -1 as "leave the field
     * out".
     */
    private int approveFlowOrderId;

    private ListView priceListView;
    private ImageView backButton, backAirlineLogo, goAirlineLogo, loadingBackground;
    private TextView goCity, backCity, goAirlineName, backAirlineName, goDate, backDate,
            goDepartTime, backDepartTime, goArriveTime, backArriveTime,
            goDepartAirport, goArriveAirport, backDepartAirport, backArriveAirport,
            goRemaining, backRemaining, goThrough, backThrough, goTimeRate, backTimeRate;

    /**
     * Derived from the runtime class name, for example
     * "PlaneDoubleDetailActivity_flight_double_detail". It is attached to the detail request, and
     * bkTag to the booking request.
     */
    public final String detailTag = getClass().getSimpleName() + "_flight_double_detail";
    public final String bkTag = getClass().getSimpleName() + "_flight_double_bk";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_double_detail);
        // Assumes the launching intent carries extras: getExtras() returns null otherwise and
        // these reads throw. Each value is cast to the type stored under its key.
        startDate = (CalendarDate) getIntent().getExtras().get("CalendarDate");
        endDate = (CalendarDate) getIntent().getExtras().get("endCalendarDate");
        fromCity = (City) getIntent().getExtras().get("from");
        toCity = (City) getIntent().getExtras().get("togo");
        goService = (PlaneServiceBean) getIntent().getExtras().get("mGo");
        backService = (PlaneServiceBean) getIntent().getExtras().get("mBack");
        approveFlowOrderId = getIntent().getIntExtra("approve_flow_order_id", -1);
        // Views must be bound before the request, because its callback hides loadingBackground and
        // fillViews writes to the view fields.
        initViews();
        requestDetail();
    }

    private void initViews() {
        ImageView unrealLine = (ImageView) findViewById(R.id.unreal_line_view);
        // Forces software rendering for this one view.
        unrealLine.setLayerType(View.LAYER_TYPE_SOFTWARE,null);

        backButton = (ImageView) findViewById(R.id.plane_double_detail_back);
        goCity = (TextView) findViewById(R.id.plane_go_city);
        backCity = (TextView) findViewById(R.id.plane_back_city);
        goAirlineName = (TextView) findViewById(R.id.plane_airline_go_name);
        backAirlineName = (TextView) findViewById(R.id.plane_airline_back_name);
        goDate = (TextView) findViewById(R.id.plane_airline_go_date);
        backDate = (TextView) findViewById(R.id.plane_airline_back_date);
        goDepartTime = (TextView) findViewById(R.id.plane_airline_go_gotime);
        backDepartTime = (TextView) findViewById(R.id.plane_airline_back_gotime);
        goArriveTime = (TextView) findViewById(R.id.plane_airline_go_backtime);
        backArriveTime = (TextView) findViewById(R.id.plane_airline_back_backtime);
        goDepartAirport = (TextView) findViewById(R.id.plane_go_go_airport);
        goArriveAirport = (TextView) findViewById(R.id.plane_go_back_airport);
        backDepartAirport = (TextView) findViewById(R.id.plane_back_go_airport);
        backArriveAirport = (TextView) findViewById(R.id.plane_back_back_airport);
        priceListView = (ListView) findViewById(R.id.plane_double_detail_disprice);
        backAirlineLogo = (ImageView) findViewById(R.id.plane_airline_back_logo);
        goAirlineLogo = (ImageView) findViewById(R.id.plane_airline_go_logo);
        goRemaining = (TextView) findViewById(R.id.go_remaining);
        backRemaining = (TextView) findViewById(R.id.back_remaining);
        goThrough = (TextView) findViewById(R.id.go_through);
        backThrough = (TextView) findViewById(R.id.back_through);
        goTimeRate = (TextView) findViewById(R.id.go_time_rate);
        backTimeRate = (TextView) findViewById(R.id.back_time_rate);
        loadingBackground = (ImageView) findViewById(R.id.loading_backgroud);

        // Only the back button gets a listener, and onClick handles only its id.
        backButton.setOnClickListener(this);
    }

    /**
     * Needs goDetail, backDetail, fromCity and toCity to be non-null. Each call builds a new
     * adapter over the shared vendors list, so a second successful response rebinds it.
     */
    private void fillViews() {
        // Name and flight number are joined with no separator. The airport and terminal texts
        // below are joined the same way.
        goAirlineName.setText(goDetail.airline_name + goDetail.flight_no);
        backAirlineName.setText(backDetail.airline_name + backDetail.flight_no);
        goDate.setText(goDetail.dept_date);
        backDate.setText(backDetail.dept_date);
        goDepartTime.setText(goDetail.start_time);
        backDepartTime.setText(backDetail.start_time);
        goArriveTime.setText(goDetail.end_time);
        backArriveTime.setText(backDetail.end_time);
        goDepartAirport.setText(goDetail.dept_airport + goDetail.dept_terminal);
        goArriveAirport.setText(goDetail.arrive_airport + goDetail.arrive_terminal);
        backDepartAirport.setText(backDetail.dept_airport + backDetail.dept_terminal);
        backArriveAirport.setText(backDetail.arrive_airport + backDetail.arrive_terminal);
        goAirlineLogo.setImageResource(FlightListUtils.airlineLogoRes(goDetail.airline_name));
        backAirlineLogo.setImageResource(FlightListUtils.airlineLogoRes(backDetail.airline_name));
        goCity.setText(fromCity.short_name);
        backCity.setText(toCity.short_name);
        // "" + converts the correct value to text, whatever its type.
        goTimeRate.setText("" + goDetail.correct);
        backTimeRate.setText("" + backDetail.correct);

        vendorAdapter = new PlaneDoubleDetailAdapter(this, vendors);
        priceListView.setAdapter(vendorAdapter);
    }

    // 请求往返机票详情
    public void requestDetail() {
        // Query values are appended as they are, with no URL encoding. The outbound leg's codes
        // are used for both directions, and category is fixed at "2", the same value the booking
        // JSON sends.
        String params = "departure_code=" + goService.dpt
                + "&arrive_code=" + goService.arr + "&category=2"
                + "&departure_at=" + startDate.yyyy_MM_dd
                + "&return_at=" + endDate.yyyy_MM_dd
                + "&departure_no=" + goService.flightNum
                + "&return_no=" + backService.flightNum;
        ((GetRequest) HttpRequests.get(ApiUrls.FLIGHT_PRICE + params).tag(detailTag))
                .execute(new JsonCallback<ResultResponse<PlaneDetailBean>>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<PlaneDetailBean>> response) {
                        // Cleared before refilling so a repeated response doesn't duplicate rows.
                        // It is cleared even when data is null.
                        vendors.clear();
                        PlaneDetailBean tempDetail = response.body().data;
                        if (tempDetail != null) {
                            if (tempDetail.departure_trip != null) {
                                goDetail = tempDetail.departure_trip;
                            }
                            if (tempDetail.return_trip != null) {
                                backDetail = tempDetail.return_trip;
                            }
                            // Expects the response to carry a vendors list; addAll on null would
                            // throw.
                            vendors.addAll(tempDetail.vendors);
                            // The adapter is still null on the first response. fillViews, called
                            // below, then creates it over the already filled list.
                            if (vendorAdapter != null) {
                                vendorAdapter.notifyDataSetChanged();
                            }
                        }
                        // Without both trips the screen stays on its loading picture.
                        if (goDetail != null && backDetail != null) {
                            loadingBackground.setVisibility(View.GONE);
                            fillViews();
                        }
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<PlaneDetailBean>> response) {
                        // A failed detail load shows the exception message and closes the screen.
                        ToastUtil.showToast(PlaneDoubleDetailActivity.this, response.getException().getMessage());
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.plane_double_detail_back:
                finish();
                break;
        }
    }

    // 请求预订往返机票，成功后打开订单页
    public void requestBooking(DetailBean vendor){
        // The chosen vendor must carry both departure_vendor and return_vendor, or these reads
        // throw.
        double departurePrice = vendor.departure_vendor.ry_price;
        double returnPrice = vendor.return_vendor.ry_price;

        totalPrice = departurePrice + returnPrice;
        // Must be set before the request is built, because buildBookingJson, called in the next
        // statement, reads it.
        reserveDetail = vendor;
        ((PostRequest) ((PostRequest) HttpRequests.post(ApiUrls.FLIGHT_BOOK).tag(bkTag)).upJson(buildBookingJson()))
                .execute(new JsonCallback<ResultResponse<PlaneBkBean>>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<PlaneBkBean>> response) {
                        // Even when data is null, openOrderActivity still runs, with whatever goBk
                        // and backBk held before.
                        bkResult = response.body().data;
                        if (bkResult != null) {
                            if (bkResult.departure_trip != null) {
                                goBk = bkResult.departure_trip;
                            }
                            if (bkResult.return_trip != null) {
                                backBk = bkResult.return_trip;
                            }
                        }
                        openOrderActivity();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<PlaneBkBean>> response) {
                        // A failed booking only shows the message and the screen stays open, so
                        // another vendor can be tried.
                        ToastUtil.showToast(PlaneDoubleDetailActivity.this, response.getException().getMessage());
                    }
                });
    }

    public void openOrderActivity(){
        // Reuses the keys onCreate reads ("CalendarDate", "from", "togo", "mGo", "mBack"), adding
        // the booking results, the chosen vendor, both trip details and the total.
        Intent intent = new Intent(this, PlaneDoubleOrderActivity.class);
        intent.putExtra("CalendarDate", startDate);
        intent.putExtra("endCalendarDate", endDate);
        intent.putExtra("from", fromCity);
        intent.putExtra("togo", toCity);
        intent.putExtra("goPor", goBk);
        intent.putExtra("backPor", backBk);
        intent.putExtra("mGo", goService);
        intent.putExtra("mBack", backService);
        intent.putExtra("totalPrice", totalPrice);
        intent.putExtra("reserve", reserveDetail);
        intent.putExtra("goDetail", goDetail);
        intent.putExtra("backDetail", backDetail);
        intent.putExtra("approve_flow_order_id", approveFlowOrderId);
        startActivity(intent);
    }

    /**
     * Produces {"departure_bk":{...}, "approve_flow_order_id":"...", "return_bk":{...},
     * "category":"2"}. Each leg object combines the chosen vendor's price and policy fields with
     * that leg's flight fields from goDetail or backDetail.
     */
    public String buildBookingJson(){
        JSONObject result = new JSONObject();
        JSONObject reserveBkObj = new JSONObject();
        JSONObject returnBkObj = new JSONObject();
        try{
            // Price values are sent as strings; "" + turns 820.0 into "820.0".
            reserveBkObj.put("ticket_price", "" + reserveDetail.departure_vendor.vppr);
            reserveBkObj.put("bare_price", "" + reserveDetail.departure_vendor.barePrice);
            reserveBkObj.put("price", "" + reserveDetail.departure_vendor.price);
            reserveBkObj.put("base_price", "" + reserveDetail.departure_vendor.basePrice);
            // Non-price fields are put as they are. org.json's put with a null value removes the
            // key, so a null field is left out of the object.
            reserveBkObj.put("businessExt", reserveDetail.departure_vendor.businessExt);
            reserveBkObj.put("tag", reserveDetail.departure_vendor.bprtag);
            reserveBkObj.put("cabin", reserveDetail.departure_vendor.cabin);
            reserveBkObj.put("ploicy_type", reserveDetail.departure_vendor.policyType);
            reserveBkObj.put("policy_id", reserveDetail.departure_vendor.policyId);
            reserveBkObj.put("wrapper_id", reserveDetail.departure_vendor.wrapperId);
            reserveBkObj.put("client", reserveDetail.departure_vendor.domain);
            reserveBkObj.put("carrier", goDetail.carrier);
            reserveBkObj.put("flight_num", goDetail.flight_no);
            reserveBkObj.put("from", goDetail.dep_code);
            reserveBkObj.put("to", goDetail.arrive_code);
            reserveBkObj.put("start_time", goDetail.dept_date);
            reserveBkObj.put("dpt_time", goDetail.start_time);
            reserveBkObj.put("ticket_origin", reserveDetail.departure_vendor.ticket_origin);
            reserveBkObj.put("code_share", goDetail.code_share);

            returnBkObj.put("ticket_price", "" + reserveDetail.return_vendor.vppr);
            returnBkObj.put("bare_price", "" + reserveDetail.return_vendor.barePrice);
            returnBkObj.put("price", "" + reserveDetail.return_vendor.price);
            returnBkObj.put("base_price", "" + reserveDetail.return_vendor.basePrice);
            returnBkObj.put("businessExt", reserveDetail.return_vendor.businessExt);
            returnBkObj.put("tag", reserveDetail.return_vendor.bprtag);
            returnBkObj.put("cabin", reserveDetail.return_vendor.cabin);
            returnBkObj.put("ploicy_type", reserveDetail.return_vendor.policyType);
            returnBkObj.put("policy_id", reserveDetail.return_vendor.policyId);
            returnBkObj.put("wrapper_id", reserveDetail.return_vendor.wrapperId);
            returnBkObj.put("client", reserveDetail.return_vendor.domain);
            returnBkObj.put("carrier", backDetail.carrier);
            returnBkObj.put("flight_num", backDetail.flight_no);
            returnBkObj.put("from", backDetail.dep_code);
            returnBkObj.put("to", backDetail.arrive_code);
            returnBkObj.put("start_time", backDetail.dept_date);
            returnBkObj.put("dpt_time", backDetail.start_time);
            returnBkObj.put("ticket_origin", reserveDetail.return_vendor.ticket_origin);
            returnBkObj.put("code_share", backDetail.code_share);

            result.put("departure_bk", reserveBkObj);
            // Added only when the intent supplied an id, and sent as a string, for example 57 as
            // "57".
            if (approveFlowOrderId != -1) {
                result.put("approve_flow_order_id", "" + approveFlowOrderId);
            }
            result.put("return_bk", returnBkObj);
            result.put("category", "2");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return result.toString();
    }
}
