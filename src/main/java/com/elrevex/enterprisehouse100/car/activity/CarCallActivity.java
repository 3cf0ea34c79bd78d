/*
 * Confirms a ride-hailing call. It reads the route, cities, departure time, price rule and
 * optional approval data from the launching Intent, shows a map centred on the start point, and
 * lets the user pick vehicle tier, provider, passenger, payment type, insurance and remark.
 * Picking a tier runs selectVehicleType, which calls loadEstimate when needed, then
 * refreshTypeTabs, selectServerType, the server and price refreshers, switchPayType and
 * refreshInsurance. The shared fields estimateResult, serverType, payType, estimatedPrice and
 * insuranceSelected hold the current choice. Submitting validates the request, throttles it to one
 * per five seconds, saves the route to local history and posts the order.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.MyWebActivity;
import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.user.UserCompany;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.car.bean.CarHisAddress;
import com.elrevex.enterprisehouse100.car.bean.estimate.Estimate;
import com.elrevex.enterprisehouse100.car.bean.estimate.EstimateResult;
import com.elrevex.enterprisehouse100.car.bean.order.CarOrder;
import com.elrevex.enterprisehouse100.car.bean.rule.PriceRule;
import com.elrevex.enterprisehouse100.car.city.CarCity;
import com.elrevex.enterprisehouse100.database.DatabaseHelper;
import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.personal.CertificateType;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;
import com.elrevex.enterprisehouse100.unified.personal.PersonalListLauncher;
import com.elrevex.enterprisehouse100.unified.remark.ProjectCenter;
import com.elrevex.enterprisehouse100.unified.remark.RemarkActivity;
import com.elrevex.enterprisehouse100.unified.welfare.WelfareBean;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.util.AnalyticsUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;
import com.tencent.tencentmap.mapsdk.maps.MapView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 确认用车界面
 */
public class CarCallActivity extends BaseCarActivity {
    /**
     * Request tags, one per request kind, built from the runtime class's simple name, e.g.
     * "CarCallActivity_get_pre_price" for the estimate request.
     */
    public final String mineInfoTag = getClass().getSimpleName() + "_get_mine_info";
    public final String prePriceTag = getClass().getSimpleName() + "_get_pre_price";
    public final String companyRuleTag = getClass().getSimpleName() + "_get_company_rule";
    public final String createOrderTag = getClass().getSimpleName() + "_create_order";

    /**
     * Loaded in initData; supplies the initial passenger name and mobile plus the insurance flag
     * and names that refreshInsurance reads.
     */
    private UserInfo userInfo;

    /**
     * 预估价信息
     */
    private PriceRule priceRule;
    /**
     * The current tier's entry taken from priceRule. loadEstimate fills this same object in place
     * and compares its identity to spot replies for a tier the user has already left.
     * refreshServerViews also mutates it for the call-all tier.
     */
    private EstimateResult estimateResult;

    /**
     * 车型选择tab
     */
    private HorizontalScrollView typeScrollView;

    /**
     * 乘车人信息
     */
    private CommonContact passenger, defaultPassenger;

    /**
     * 预估价
     */
    private double estimatedPrice;

    /**
     * 企业支付是否被允许
     */
    private boolean companyPayAllowed;

    /**
     * 是否购买了保险
     */
    private boolean insuranceSelected;

    /**
     * 用车开始位置
     */
    private double startLat, startLng;

    /**
     * 用车结束位置
     */
    private double endLat, endLng;

    /**
     * Sent as start_name and end_name in the order and stored in the history record.
     */
    private String startAddress, endAddress;

    /**
     * The "" defaults are overwritten in readIntentData by getStringExtra, which yields null when
     * the extra is absent.
     */
    private String startAddressDisplay = "", endAddressDisplay = "";

    /**
     * requestCompanyRule calls startCity.equals, so a start city name must be present whenever
     * that request runs.
     */
    private String startCity, endCity;

    /**
     * City ids from the Intent, 0 when the extra is missing; startCityId is sent with the estimate
     * request and the order.
     */
    private int startCityId, endCityId;

    /**
     * 出行时间
     */
    private String departureTime = "";

    /**
     * 服务商类型
     */
    private String serverType = "didi";

    /**
     * Six tier tabs and four provider slots, filled by index in bindTypeViews and bindServerViews.
     * The tab index order must match both the click switch in onClick and the level-to-index
     * mapping in refreshTypeTabs. The provider index is the key used in the map returned by
     * getServerType.
     */
    private View[] typeViews = new View[6];
    private TextView[] typeNameViews = new TextView[6];
    private View[] serverViews = new View[4];
    private ImageView[] serverIcons = new ImageView[4];
    private TextView[] serverNames = new TextView[4];

    /**
     * 呼叫方式 0=本人，1=代人叫车
     */
    private int callMode = 0;

    /**
     * 是否首次选择乘车人
     */
    private boolean firstPerson = true;

    /**
     * 支付方式 Own or Company
     */
    private String payType = "Company";

    /**
     * 备注信息
     */
    private String remarkUse = "";
    /**
     * Set from the RemarkActivity result and may stay null; both the remark label and project_id
     * substitute "" in that case.
     */
    private ProjectCenter projectCenter;
    private String remarkMemo = "";

    /**
     * 用车历史记录
     */
    private DatabaseHelper historyAddressStore;

    /**
     * Only read from the Intent when approveFlowOrderId is not -1, and only used by submitOrder
     * under that same condition.
     */
    private CarCity city;
    /**
     * -1 means the screen was not opened for an approval flow. Any other value makes company pay
     * allowed without asking the server, and the id is sent with the order.
     */
    private int approveFlowOrderId;
    private CalendarDate arriveDate, departDate;

    // 订单提交限制
    private long lastOrderTime;

    /**
     * May be null from the Intent; submitOrder substitutes a new CalendarDate before checking it
     * against the approved range.
     */
    private CalendarDate scheduleDate;

    private WelfareBean welfare;

    /**
     * After the default back handling, also asks ActivityStack to finish activities of
     * CarHomeActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityStack.getInstance().finishActivitiesOf(CarHomeActivity.class);
    }

    /**
     * The order matters. initData must run before initViews, which centres the map on the start
     * coordinates from the Intent. setCallMode needs defaultPassenger from initData.
     * selectVehicleType("600") opens on tab index 1 and needs the tab and provider views bound by
     * initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_call);
        initData();
        initViews();
        setCallMode(callMode);
        switchPayType(payType);
        selectVehicleType("600");
    }

    /**
     * The passenger starts as the cached user's name and mobile. The copy defaultPassenger gets id
     * -1, marking a server contact not yet loaded, which setCallMode(0) checks.
     */
    private void initData() {
        readIntentData();
        userInfo = UserInfo.getUserInfo(this);

        passenger = new CommonContact();
        passenger.name = userInfo.name;
        passenger.mobile = userInfo.cell;

        defaultPassenger = passenger.copyCommonContact();
        defaultPassenger.id = -1;

        AnalyticsUtil.onEvent(context, "CarUseActivity_Page");
    }

    /**
     * Missing int extras default to 0 for the city ids and -1 for the approval id, and missing
     * double coordinates become 0. The getExtras().get casts need the Intent to carry extras.
     */
    private void readIntentData() {
        startCity = getIntent().getStringExtra("cityName");
        startCityId = getIntent().getIntExtra("cityId", 0);
        endCity = getIntent().getStringExtra("end_cityName");
        endCityId = getIntent().getIntExtra("end_cityId", 0);

        startLat = getIntent().getDoubleExtra("startlat", 0);
        startLng = getIntent().getDoubleExtra("startlng", 0);
        endLat = getIntent().getDoubleExtra("endlat", 0);
        endLng = getIntent().getDoubleExtra("endlng", 0);

        startAddress = getIntent().getStringExtra("startAddress");
        endAddress = getIntent().getStringExtra("endAddress");

        startAddressDisplay = getIntent().getStringExtra("startAddressContent");
        endAddressDisplay = getIntent().getStringExtra("endAddressContent");

        scheduleDate = (CalendarDate) getIntent().getExtras().get("CalendarDate");

        departureTime = getIntent().getStringExtra("departure_time");
        // selectVehicleType and the price refreshers dereference priceRule, so the caller must
        // supply it.
        priceRule = (PriceRule) getIntent().getExtras().get("PriceRule");

        welfare = (WelfareBean) getIntent().getExtras().get("WelfareBean");

        approveFlowOrderId = getIntent().getIntExtra("approve_flow_order_id", -1);

        // Only approval-flow launches carry the approved city and the arrival and departure date
        // range.
        if (approveFlowOrderId != -1) {
            city = (CarCity) getIntent().getExtras().get("City");
            arriveDate = (CalendarDate) getIntent().getExtras().get("arr");
            departDate = (CalendarDate) getIntent().getExtras().get("dpt");
        }
    }

    private void initViews() {
        // title bar
        TitleBar titleBar = new TitleBar(this);
        titleBar.setup("确认呼叫", this);
        // Makes the title bar background transparent so the map shows behind it.
        titleBar.rootView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_black_alpha_00));
        titleBar.rightView.setVisibility(View.GONE);
        typeScrollView = (HorizontalScrollView) findViewById(R.id.car_call_hsv);
        mapView = (MapView) findViewById(R.id.car_call_mv_map);

        tencentMap = mapView.getMap();
        tencentMap.setMapType(1);

        // Turns off the map's zoom, compass, location button, rotate and tilt gestures and scale
        // view, leaving the map as a fixed backdrop.
        uiSettings = tencentMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setLogoSize(-1);
        uiSettings.showScaleView(false);

        findViewById(R.id.car_call_rl_person).setOnClickListener(this);
        findViewById(R.id.car_call_iv_person_cancel).setOnClickListener(this);
        findViewById(R.id.car_call_tv_insu_name).setOnClickListener(this);
        findViewById(R.id.car_call_iv_insurance).setOnClickListener(this);
        findViewById(R.id.car_call_tv_pay_person).setOnClickListener(this);
        findViewById(R.id.car_call_tv_pay_company).setOnClickListener(this);
        findViewById(R.id.car_call_tv_remark).setOnClickListener(this);
        findViewById(R.id.car_call_tbv_call).setOnClickListener(this);

        bindTypeViews();
        bindServerViews();

        // 设置初始焦点
        animateToLocation(startLat, startLng);
        // 标记点
        showIconMarker(startLat, startLng, R.mipmap.use_car_icon_my_position);
    }

    /**
     * Resolves the ids "cal_call_ll_type_0" to "_5" and the matching name views by resource name.
     * The layout must define all six, or the listener assignment fails on a missing view.
     */
    private void bindTypeViews() {
        for (int i = 0; i < typeViews.length; i++) {
            typeViews[i] = findViewById(getResources().getIdentifier("cal_call_ll_type_" + i, "id", getPackageName()));
            typeNameViews[i] = (TextView) findViewById(getResources().getIdentifier("cal_call_tv_type_name_" + i, "id",
                    getPackageName()));
            typeViews[i].setOnClickListener(this);
        }
    }

    /**
     * Same lookup for the four provider slots, "car_call_ll_server_0" to "_3", with their icons
     * and names.
     */
    private void bindServerViews() {
        for (int i = 0; i < serverViews.length; i++) {
            serverViews[i] = findViewById(getResources().getIdentifier("car_call_ll_server_" + i, "id", getPackageName
                    ()));
            serverIcons[i] = (ImageView) findViewById(getResources().getIdentifier("car_call_iv_server_" + i, "id",
                    getPackageName()));
            serverNames[i] = (TextView) findViewById(getResources().getIdentifier("car_call_tv_server_" + i, "id",
                    getPackageName()));
            serverViews[i].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                onBackPressed();
                break;
            // 选择车型
            case R.id.cal_call_ll_type_0:
                // Each tab index maps to a require_level string: 0→"0" (call every provider),
                // 1→"600", 2→"900", 3→"100", 4→"400", 5→"200". refreshTypeTabs applies the reverse
                // mapping.
                selectVehicleType("0");
                break;
            case R.id.cal_call_ll_type_1:
                selectVehicleType("600");
                break;
            case R.id.cal_call_ll_type_2:
                selectVehicleType("900");
                break;
            case R.id.cal_call_ll_type_3:
                selectVehicleType("100");
                break;
            case R.id.cal_call_ll_type_4:
                selectVehicleType("400");
                break;
            case R.id.cal_call_ll_type_5:
                selectVehicleType("200");
                break;
            // 保险勾选
            case R.id.car_call_iv_insurance:
                // Toggles the checkbox; refreshInsurance may still force it on for company pay.
                refreshInsurance(!insuranceSelected);
                break;
            // 本人乘车
            case R.id.car_call_iv_person_cancel:
                // Returns to calling for oneself, which restores the default passenger.
                setCallMode(0);
                break;
            // 代人叫车
            case R.id.car_call_rl_person:
                // Calling for someone else is blocked when the company's forbidden string contains
                // "代叫车". Otherwise the passenger picker opens with request code 100, which
                // onActivityResult handles. firstPerson tells the picker whether a passenger has
                // been chosen here before.
                UserCompany userCompany = UserCompany.getUserCompany(this);
                if (StringUtil.isNotEmpty(userCompany.forbidden) && userCompany.forbidden.contains("代叫车")) {
                    ToastUtil.showToast(this, "该服务无法使用，请联系星程客服");
                    return;
                }
                Intent personIntent = new Intent(this, GenerationTaxiActivity.class);
                personIntent.putExtra("CommonContact", passenger);
                personIntent.putExtra("first_person", firstPerson);
                startActivityForResult(personIntent, 100);
                break;
            // 服务商
            case R.id.car_call_ll_server_0:
                // Slots 0 to 3 map to the provider keys used by estimateResult. Every provider
                // change resets insurance to unchecked, except when refreshInsurance's forced case
                // applies.
                selectServerType("didi");
                refreshInsurance(false);
                break;
            case R.id.car_call_ll_server_1:
                selectServerType("caocao");
                refreshInsurance(false);
                break;
            case R.id.car_call_ll_server_2:
                selectServerType("yidao");
                refreshInsurance(false);
                break;
            case R.id.car_call_ll_server_3:
                selectServerType("shenzhou");
                refreshInsurance(false);
                break;
            // 保险说明
            case R.id.car_call_tv_insu_name:
                // Opens the insurance description page in the in-app web view, with a title bar
                // and a zoom extra of 70.
                Intent intent1 = new Intent(context, MyWebActivity.class);
                intent1.putExtra("hasTitle", true);
                intent1.putExtra("title", "出行意外险");
                intent1.putExtra("zoom", 70);
                intent1.putExtra("url", "http://insurance.example/front/insure_infos/taxi_insurance");
                startActivity(intent1);
                break;
            // 公司支付
            case R.id.car_call_tv_pay_company:
                // companyPayAllowed is set by the requestCompanyRule callbacks, or directly to
                // true in selectVehicleType for approval flows.
                if (companyPayAllowed) {
                    switchPayType("Company");
                } else {
                    ToastUtil.showToast(this, "当前无法使用企业支付");
                }
                break;
            // 个人支付
            case R.id.car_call_tv_pay_person:
                switchPayType("Own");
                break;
            // 备注信息
            case R.id.car_call_tv_remark:
                // Request code 200. Passes the current remark category, project and memo;
                // onActivityResult reads back the same three keys.
                Intent intent = new Intent(this, RemarkActivity.class);
                intent.putExtra("title", "用车备注");
                intent.putExtra("type", 1);
                intent.putExtra("remark_use", remarkUse);
                intent.putExtra("remark_attri", projectCenter);
                intent.putExtra("remark_memo", remarkMemo);
                startActivityForResult(intent, 200);
                break;
            // 提交用车
            case R.id.car_call_tbv_call:
                submitOrder();
                break;
        }
    }

    /**
     * 设置呼叫模式
     */
    private void setCallMode(int mode) {
        // The time row is hidden for real-time calls, where departureTime is empty. For scheduled
        // calls the time is reformatted from "yyyy-MM-dd HH:mm:ss" to "MM月dd日 HH:mm".
        callMode = mode;
        View tv_time = findViewById(R.id.car_call_rl_time);
        TextView tv3 = (TextView) findViewById(R.id.car_call_tv_time);
        TextView tv2 = (TextView) findViewById(R.id.car_call_tv_person);
        ImageView iv1 = (ImageView) findViewById(R.id.car_call_iv_person_cancel);

        if (StringUtil.isEmpty(departureTime)) {
            tv_time.setVisibility(View.GONE);
        } else {
            tv_time.setVisibility(View.VISIBLE);
            tv3.setText(DateTimeUtil.convertDateFormat(departureTime, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm"));
        }

        // Mode 0 hides the cancel icon and switches back to defaultPassenger. While
        // defaultPassenger still has id -1, loadDefaultPassenger is started instead. That request
        // only replaces defaultPassenger, so passenger keeps its current value until
        // setCallMode(0) runs again.
        if (mode == 0) {
            tv2.setText("代人打车");
            iv1.setVisibility(View.GONE);

            if (defaultPassenger.id == -1) {
                loadDefaultPassenger();
            } else {
                passenger = defaultPassenger;
            }
        } else if (mode == 1) {
            tv2.setText(passenger.name + " " + passenger.mobile);
            iv1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载默认通讯录联系人
     */
    private void loadDefaultPassenger() {
        // Fetches the user's own contact record from the server under mineInfoTag.
        GetRequest<ResultResponse<CommonContact>> getRequest = HttpRequests.<ResultResponse<CommonContact>>get(
                ApiUrls.getMyselfContactUrl(PersonalListLauncher.getServerTypeName(1)))
                .tag(mineInfoTag);
        getRequest.execute(new JsonCallback<ResultResponse<CommonContact>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<CommonContact>> response) {
                defaultPassenger = response.body().data;

                // A server contact with id > 0 is kept and flagged to use its default certificate.
                // Otherwise a contact with id 0 is built from the stored UserName and UserCell
                // preferences. Either way the id leaves -1, so no further fetch happens.
                if (defaultPassenger != null && defaultPassenger.id > 0) {
                    defaultPassenger.setDefaultCertificate(true);
                } else {
                    defaultPassenger = new CommonContact();
                    defaultPassenger.id = 0;
                    defaultPassenger.name = PreferenceStore.getStringPreference(CarCallActivity.this, "EnterPrise_UserInfo", "UserName", "");
                    defaultPassenger.mobile = PreferenceStore.getStringPreference(CarCallActivity.this, "EnterPrise_UserInfo", "UserCell", "");
                }
            }

            // On error defaultPassenger keeps id -1, so the next setCallMode(0) tries again.
            @Override
            public void onError(HttpResponse<ResultResponse<CommonContact>> response) {

            }
        });
    }

    /**
     * 选择车型并获取预估价
     *
     * @param type 车型
     */
    private void selectVehicleType(String type) {
        // Uses cached data when the tier has rule 0, is the call-all level 0, or was already
        // fetched; otherwise it fetches first. loadEstimate's callback calls this method again
        // once the data has arrived.
        estimateResult = priceRule.getEstimateResult(type);
        if (estimateResult.rule == 0 || estimateResult.require_level == 0 || estimateResult.hasGetData) {
            // Level 0 clears serverType to ""; leaving it for a real tier restores the default
            // "didi" key before the tabs refresh.
            if ("".equals(serverType) && estimateResult.require_level != 0) {
                serverType = "didi";
            }

            // refreshTypeTabs runs first because it recomputes estimatedPrice, which
            // requestCompanyRule then sends to the server.
            refreshTypeTabs();


            if (approveFlowOrderId == -1) requestCompanyRule();
            else companyPayAllowed = true;
        } else {
            loadEstimate();
        }
    }

    /**
     * 从服务器端加载预估价
     */
    private void loadEstimate() {
        // The tier object is captured so a late reply updates the tier it was requested for, even
        // if the user has since picked another tab. The fifth argument is 1 for a scheduled call
        // and 0 for a real-time one.
        final EstimateResult requested = estimateResult;
        GetRequest<ResultResponse<EstimateResult>> getRequest = HttpRequests.<ResultResponse<EstimateResult>>get
                (ApiUrls.getTaxiEstimatePriceUrl(startCityId, startLat, startLng, endLat, endLng, estimateResult.rule,
                        StringUtil.isEmpty(departureTime) ? 0 : 1, estimateResult.require_level, departureTime)).tag
                (prePriceTag);
        getRequest.execute(new JsonCallback<ResultResponse<EstimateResult>>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<EstimateResult>> response) {
                EstimateResult estimateResult = response.body().data;

                if (estimateResult != null) {
                    // Copies the reply into the captured tier and redraws only if that tier is
                    // still selected. Example: the user taps 900, then 100, before the 900 reply
                    // arrives. The 900 data is stored but the screen stays on 100. The re-entry
                    // passes the level as a string, e.g. 600 → "600". hasGetData is now true, so
                    // it takes the refresh branch and does not refetch.
                    requested.hasGetData = true;
                    requested.setEstimateType(estimateResult);
                    if (requested == CarCallActivity.this.estimateResult) {
                        selectVehicleType("" + requested.require_level);
                    }
                } else {
                    // An empty body leaves hasGetData false, so submitOrder fetches again instead
                    // of submitting.
                    requested.hasGetData = false;
                    ToastUtil.showToast(CarCallActivity.this, "获取预估价失败");
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<EstimateResult>> response) {
                requested.hasGetData = false;
                // A 200 status here means the HTTP call succeeded but the callback reported an
                // error, so the exception message is shown. Any other status gets a generic
                // network message.
                if (response.code() == 200) {
                    ToastUtil.showToast(CarCallActivity.this, response.getException().getMessage());
                } else {
                    ToastUtil.showToast(CarCallActivity.this, "您当前的网络不稳定，请重新选择地址～");
                }
            }
        });
    }

    /**
     * 刷新车型选择tab
     */
    private void refreshTypeTabs() {
        // Maps require_level back to a tab index: 600→1, 900→2, 100→3, 400→4, 200→5. Level 0 and
        // any unlisted level stay on index 0.
        int selectedIndex = 0;

        if (estimateResult.require_level == 600) {
            selectedIndex = 1;
        } else if (estimateResult.require_level == 900) {
            selectedIndex = 2;
        } else if (estimateResult.require_level == 100) {
            selectedIndex = 3;
        } else if (estimateResult.require_level == 400) {
            selectedIndex = 4;
        } else if (estimateResult.require_level == 200) {
            selectedIndex = 5;
        }

        for (int i = 0; i < typeViews.length; i++) {
            if (selectedIndex == i) {
                typeNameViews[i].setTextColor(ContextCompat.getColor(this, R.color.text_blue));
                typeNameViews[i].setBackgroundResource(R.drawable.shape_bg_white_bottom_blue_line_x4);
            } else {
                typeNameViews[i].setTextColor(ContextCompat.getColor(this, R.color.text_minor_dark_gray));
                typeNameViews[i].setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            }
        }

        // After the tabs are styled, scrolls the chosen tab into view and passes the current
        // serverType down the chain that refreshes providers, price and payment.
        scrollTypeIntoView(selectedIndex);

        selectServerType(serverType);
    }

    /**
     * 定位车型到屏幕中央
     */
    private void scrollTypeIntoView(int selectedIndex) {
        // Assumes all tabs share one width. The offset is the tab's centre, (i+1)·w − w/2, minus
        // half the viewport. Example: w = 200, viewport 720, i = 3 gives 800 − 360 − 100 = 340,
        // putting the tab centre at screen x 360. For i = 0 the offset is negative, so it clamps
        // to 0. Before layout all widths are 0 and the offset is 0.
        int typeScrollViewWidth = typeScrollView.getWidth() / 2;
        int typeWidth = typeViews[selectedIndex].getWidth();
        int typeOffset = (selectedIndex + 1) * typeWidth - typeScrollViewWidth - typeWidth / 2;

        if (typeOffset < 0) {
            typeScrollView.scrollTo(0, typeScrollView.getScrollY());
        } else {
            typeScrollView.scrollTo(typeOffset, typeScrollView.getScrollY());
        }
    }

    /**
     * 选择服务商
     */
    private void selectServerType(String next) {
        // The call-all level has no single provider, so serverType becomes "". Payment is then
        // reapplied because provider and price feed the remark tag and insurance state.
        if (estimateResult.require_level == 0) {
            serverType = "";
        } else {
            serverType = next;
        }

        refreshServerViews();
        refreshPriceViews();

        switchPayType(payType);
    }

    /**
     * 刷新服务商标签
     */
    private void refreshServerViews() {
        // For the call-all level the slots are disabled. The level copies the provider
        // availability flags of the 600 tier and is marked fetched, so submitOrder's checks pass
        // on the 600 tier's data.
        if (estimateResult.require_level == 0) {
            for (int i = 0; i < serverViews.length; i++)
                serverViews[i].setEnabled(false);

            EstimateResult priceRule1 = priceRule.getEstimateResult("600");
            estimateResult.type.putAll(priceRule1.type);
            estimateResult.hasGetData = true;
        } else {
            for (int i = 0; i < serverViews.length; i++)
                serverViews[i].setEnabled(true);
        }

        // Keys are slot indexes 0 to 3; an empty map hides every slot.
        Map<Integer, Estimate> mapServer = estimateResult.getServerType();

        if (mapServer.size() == 0) {
            for (int i = 0; i < serverViews.length; i++) {
                serverViews[i].setVisibility(View.GONE);
            }
        } else {
            int selectedIndex;
            // If the chosen provider is not offered for this tier, the default index from
            // getServerTypeIndex() is used and serverType is updated to its name. This keeps the
            // order's source parameter consistent with the highlighted slot.
            if (!"".equals(serverType) && estimateResult.getServerTypeIndex(serverType) == -1) {
                selectedIndex = estimateResult.getServerTypeIndex();
                serverType = estimateResult.getServerTypeName(selectedIndex);
            } else {
                selectedIndex = estimateResult.getServerTypeIndex(serverType);
            }

            for (int i = 0; i < serverViews.length; i++) {
                if (mapServer.containsKey(i)) {
                    serverViews[i].setVisibility(View.VISIBLE);

                    // Only a real tier highlights its selected slot, with a large icon and 16sp
                    // blue text. Other slots, and all slots on the call-all level, use the small
                    // icon and 14sp gray text.
                    if (estimateResult.require_level != 0 && selectedIndex == i) {
                        if (i == 0) {
                            serverIcons[i].setImageResource(R.mipmap.call_icon_server_didi_big);
                        } else if (i == 1) {
                            serverIcons[i].setImageResource(R.mipmap.call_icon_server_caocao_big);
                        } else if (i == 2) {
                            serverIcons[i].setImageResource(R.mipmap.call_icon_server_yidao_big);
                        } else if (i == 3) {
                            serverIcons[i].setImageResource(R.mipmap.call_icon_server_shenzhou_big);
                        }

                        serverNames[i].setTextSize(16);
                        serverNames[i].setTextColor(ContextCompat.getColor(this, R.color.text_blue));
                    } else {
                        if (i == 0) {
                            serverIcons[i].setImageResource(R.mipmap.call_icon_server_didi);
                        } else if (i == 1) {
                            serverIcons[i].setImageResource(R.mipmap.call_icon_server_caocao);
                        } else if (i == 2) {
                            serverIcons[i].setImageResource(R.mipmap.call_icon_server_yidao);
                        } else if (i == 3) {
                            serverIcons[i].setImageResource(R.mipmap.call_icon_server_shenzhou);
                        }

                        serverNames[i].setTextSize(14);
                        serverNames[i].setTextColor(ContextCompat.getColor(this, R.color.text_minor_dark_gray));
                    }
                } else {
                    serverViews[i].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 刷新预估价、预估时间、提示文案等
     */
    private void refreshPriceViews() {
        TextView tv_price = (TextView) findViewById(R.id.car_call_tv_price);
        TextView tv_expect_time = (TextView) findViewById(R.id.car_call_tv_expect_time);
        TextView tv_no_car = (TextView) findViewById(R.id.car_call_tv_no_car);
        TextView tv_call_tip = (TextView) findViewById(R.id.car_call_tv_call_tip);
        TextView tv_welfare = (TextView) findViewById(R.id.car_call_tv_welfare);

        // The call-all level shows a price range across the 600 tier's providers, counting only
        // those whose availability flag is true and only once that tier's estimate has been
        // fetched.
        if (estimateResult.require_level == 0) {
            tv_call_tip.setText("同时呼叫全部服务商");

            List<Estimate> estimates = new ArrayList<Estimate>();
            if (priceRule.takeType.containsKey("600") && priceRule.getEstimateResult("600").hasGetData) {
                EstimateResult er = priceRule.getEstimateResult("600");
                if (er.type.containsKey("didi") && er.type.get("didi")) {
                    estimates.add(er.didi);
                }
                if (er.type.containsKey("shenzhou") && er.type.get("shenzhou")) {
                    estimates.add(er.shenzhou);
                }
                if (er.type.containsKey("caocao") && er.type.get("caocao")) {
                    estimates.add(er.caocao);
                }
                if (er.type.containsKey("yidao") && er.type.get("yidao")) {
                    estimates.add(er.yidao);
                }
            }

            if (estimates.size() == 0) {
                tv_no_car.setVisibility(View.VISIBLE);
                tv_call_tip.setVisibility(View.GONE);
            } else {
                tv_no_car.setVisibility(View.GONE);
                tv_call_tip.setVisibility(View.VISIBLE);

                // Each provider contributes real_price when its estimate is marked favourable,
                // otherwise price. A zero minimum counts as unset, so a provider priced 0 is
                // replaced by the next one.
                double min_price = 0, max_price = 0;
                for (int i = 0; i < estimates.size(); i++) {
                    if (estimates.get(i).estimate_price.favourable) {
                        if (min_price == 0 || min_price > estimates.get(i).estimate_price.real_price) {
                            min_price = estimates.get(i).estimate_price.real_price;
                        }

                        if (max_price < estimates.get(i).estimate_price.real_price) {
                            max_price = estimates.get(i).estimate_price.real_price;
                        }
                    } else {
                        if (min_price == 0 || min_price > estimates.get(i).estimate_price.price) {
                            min_price = estimates.get(i).estimate_price.price;
                        }

                        if (max_price < estimates.get(i).estimate_price.price) {
                            max_price = estimates.get(i).estimate_price.price;
                        }
                    }
                }

                // The midpoint is taken before the range is widened. Example: prices 30 and 42
                // give estimatedPrice 36 and the text "30.00~42.00". A single price of 30 gives
                // estimatedPrice 30 but the text "30.00~35.00".
                estimatedPrice = (min_price + max_price) / 2;

                if (min_price == max_price) max_price += 5;
                tv_price.setText(StringUtil.formatTwoDecimals(min_price) + "~" + StringUtil.formatTwoDecimals(max_price));
            }
        } else {
            tv_call_tip.setText("附近暂无车辆");

            Estimate esti = null;
            // A real tier uses the selected provider's estimate, but only when that provider's
            // availability flag is true.
            if (estimateResult.type.containsKey(serverType) && estimateResult.type.get(serverType)) {
                esti = findEstimate(estimateResult, serverType);
            }

            if (esti != null) {
                tv_no_car.setVisibility(View.GONE);

                if (esti.estimate_price.favourable) {
                    tv_price.setText(StringUtil.formatTwoDecimals(esti.estimate_price.real_price));
                    estimatedPrice = esti.estimate_price.real_price;
                } else {
                    tv_price.setText(StringUtil.formatTwoDecimals(esti.estimate_price.price));
                    estimatedPrice = esti.estimate_price.price;
                }

                // Shows the provider's minimum duration when present. Otherwise the call tip is
                // shown and the time reads "0".
                if (esti.min_duration != null && StringUtil.isNotEmpty(esti.min_duration.min_duration)) {
                    tv_call_tip.setVisibility(View.GONE);
                    tv_expect_time.setText(esti.min_duration.min_duration);
                } else {
                    tv_call_tip.setVisibility(View.VISIBLE);
                    tv_expect_time.setText("0");
                }
            } else {
                // No usable estimate shows the no-car notice and zeroes estimatedPrice, which is
                // then sent with the order and the company-rule check.
                tv_no_car.setVisibility(View.VISIBLE);
                tv_call_tip.setVisibility(View.GONE);
                tv_price.setText("0");
                tv_expect_time.setText("0");
                estimatedPrice = 0;
            }
        }
    }

    /**
     * Maps a provider key to the matching Estimate field of the given result; an unknown key,
     * including "", returns null.
     */
    private Estimate findEstimate(EstimateResult estimateResult, String type) {
        Estimate esti = null;
        if ("didi".equals(type)) {
            esti = estimateResult.didi;
        } else if ("shenzhou".equals(type)) {
            esti = estimateResult.shenzhou;
        } else if ("caocao".equals(type)) {
            esti = estimateResult.caocao;
        } else if ("yidao".equals(type)) {
            esti = estimateResult.yidao;
        }

        return esti;
    }

    /**
     * 判断企业支付是否被允许
     */
    private void requestCompanyRule() {
        // Real-time calls use the current time formatted as "yyyy-MM-dd HH:mm:ss".
        String departuretime = StringUtil.isEmpty(departureTime) ? DateTimeUtil.formatMillis(System
                .currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") : departureTime;
        // Converts require_level to the server's level code: 600→1, 900→5, 100→2, 400→3, 200→4.
        // Any other value, including the call-all level 0, keeps 1.
        int requirelevel = 1;
        if (estimateResult.require_level == 600) {
            requirelevel = 1;
        } else if (estimateResult.require_level == 900) {
            requirelevel = 5;
        } else if (estimateResult.require_level == 100) {
            requirelevel = 2;
        } else if (estimateResult.require_level == 400) {
            requirelevel = 3;
        } else if (estimateResult.require_level == 200) {
            requirelevel = 4;
        }

        // A trip counts as between cities only when both the names and the ids differ; endCity may
        // be null, which equals treats as different.
        boolean opposite = false;
        if (!startCity.equals(endCity) && startCityId != endCityId) {
            opposite = true;
        }
        GetRequest<ResultResponse> getRequest = HttpRequests.<ResultResponse>get(ApiUrls.getTaxiCanUseUrl(departuretime, startLng,
                startLat, requirelevel, StringUtil.formatTwoDecimals(estimatedPrice), opposite)).tag(companyRuleTag);
        getRequest.execute(new JsonCallback<ResultResponse>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse> response) {
                // Success enables company pay but keeps whatever payType is current; it only
                // refreshes the styling.
                companyPayAllowed = true;
                switchPayType(payType);
            }

            @Override
            public void onError(HttpResponse<ResultResponse> response) {
                // Failure disables company pay. If company pay was selected, the server message is
                // shown when present and payment falls back to Own.
                companyPayAllowed = false;

                if ("Company".equals(payType)) {
                    if (StringUtil.isNotEmpty(response.getException().getMessage())) {
                        ToastUtil.showToast(CarCallActivity.this, response.getException().getMessage());
                    }
                    switchPayType("Own");
                }
            }
        });
    }

    /**
     * 设置保险状态
     */
    private void refreshInsurance(boolean insuSelected) {
        TextView tv_insu_name = (TextView) findViewById(R.id.car_call_tv_insu_name);
        ImageView iv_insu = (ImageView) findViewById(R.id.car_call_iv_insurance);

        // Company pay with the "didi" key, for a user whose buy_taxi_insurance is set, forces
        // insurance on and locks both controls, showing taxi_insurance_name. The argument is
        // ignored in that case.
        if ("Company".equals(payType) && "didi".equals(serverType) && userInfo.buy_taxi_insurance) {
            insuranceSelected = true;
            iv_insu.setEnabled(false);
            tv_insu_name.setEnabled(false);
            iv_insu.setImageResource(R.mipmap.car_call_icon_choice_insu_select);
            tv_insu_name.setText(StringUtil.isEmpty(userInfo.taxi_insurance_name) ? "" : userInfo
                    .taxi_insurance_name);
        } else {
            // Otherwise the argument decides, the controls stay editable and
            // other_taxi_insurance_name is shown. Leaving the forced case keeps insuranceSelected
            // at its last value, so a forced check stays checked but becomes editable.
            insuranceSelected = insuSelected;
            iv_insu.setEnabled(true);
            tv_insu_name.setEnabled(true);

            if (insuSelected) {
                iv_insu.setImageResource(R.mipmap.car_call_icon_choice_insu_select);
            } else {
                iv_insu.setImageResource(R.mipmap.car_call_icon_choice_insu_normal);
            }
            tv_insu_name.setText(StringUtil.isEmpty(userInfo.other_taxi_insurance_name) ? "" : userInfo
                    .other_taxi_insurance_name);
        }
    }

    /**
     * 设置支付类型
     *
     * @param payType1 有：Own，Company
     */
    private void switchPayType(String payType1) {
        TextView tv_person = (TextView) findViewById(R.id.car_call_tv_pay_person);
        TextView tv_company = (TextView) findViewById(R.id.car_call_tv_pay_company);
        ImageView iv_remark = (ImageView) findViewById(R.id.car_call_iv_remark_tag);

        payType = payType1;
        if ("Company".equals(payType)) {
            tv_person.setTextColor(ContextCompat.getColor(this, R.color.text_minor_dark_gray));
            tv_person.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            tv_company.setTextColor(ContextCompat.getColor(this, R.color.text_blue));
            tv_company.setBackgroundResource(R.drawable.shape_bg_white_bd_blue_x2);

            // The remark-required marker shows under company pay when the WriteNote preference is
            // true and no remark category is set; submitOrder enforces the same rule.
            if (PreferenceStore.getBooleanPreference(this, "EnterPrise_UserInfo", "WriteNote", false) && "Company".equals
                    (payType) && StringUtil.isEmpty(remarkUse)) {
                iv_remark.setVisibility(View.VISIBLE);
            } else {
                iv_remark.setVisibility(View.GONE);
            }
        } else {
            tv_person.setTextColor(ContextCompat.getColor(this, R.color.text_blue));
            tv_person.setBackgroundResource(R.drawable.shape_bg_white_bd_blue_x2);
            tv_company.setTextColor(ContextCompat.getColor(this, R.color.text_minor_dark_gray));
            tv_company.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            iv_remark.setVisibility(View.GONE);
        }

        // Reapplies insurance with the current flag so the forced company rule is entered or left
        // whenever payment changes.
        refreshInsurance(insuranceSelected);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked passenger switches to mode 1; firstPerson becomes false so later picker
        // launches are told a choice was already made.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            firstPerson = false;
            passenger = (CommonContact) data.getExtras().get("CommonContact");
            setCallMode(1);
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // Stores all three remark parts and rebuilds the label through BaseBean.getRemark,
            // with an empty project name when none was chosen.
            remarkUse = data.getStringExtra("remark_use");
            projectCenter = (ProjectCenter) data.getExtras().get("remark_attri");
            remarkMemo = data.getStringExtra("remark_memo");
            ((TextView) findViewById(R.id.car_call_tv_remark)).setText(BaseBean.getRemark(remarkUse, projectCenter
                    == null ? "" : projectCenter.name, remarkMemo));
        }
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // Approval-flow company orders must start in a city whose name contains the approved
        // city's name. The scheduled date is rejected when CalendarDate.compare returns 2 for
        // (schedule, arrival) or for (departure, schedule).
        if (approveFlowOrderId != -1 && "Company".equals(payType)) {
            if (StringUtil.isNotEmpty(startCity) && !startCity.contains(city.name)) {
                ToastUtil.showToast(this, "请选择" + city.name + "城市地区");
                return;
            }

            if (scheduleDate == null) {
                scheduleDate = new CalendarDate();
            }

            if (CalendarDate.compare(scheduleDate, arriveDate) == 2
                    || CalendarDate.compare(departDate, scheduleDate) == 2) {
                ToastUtil.showToast(this, "请选择" + arriveDate.yyyy_MM_dd + "到" + departDate.yyyy_MM_dd + "之间的日期");
                return;
            }
        }

        // Without a fetched estimate this only starts loadEstimate and returns; the user must tap
        // submit again after it arrives.
        if (!estimateResult.hasGetData) {
            loadEstimate();
            return;
        }

        if (estimateResult.getServerType().size() == 0) {
            ToastUtil.showToast(this, "当前车型暂无服务商可用，请选择其他车型");
            return;
        }

        // A missing required remark opens the remark screen through the same onClick path as
        // tapping the remark row.
        if (PreferenceStore.getBooleanPreference(this, "EnterPrise_UserInfo", "WriteNote", false) && "Company".equals
                (payType) && StringUtil.isEmpty(remarkUse)) {
            ToastUtil.showToast(this, "请填写备注信息");
            onClick(findViewById(R.id.car_call_tv_remark));
            return;
        } else if (DateTimeUtil.getRemainingSeconds(lastOrderTime, 5000L) == -1) {
            if ("Company".equals(payType)) {
                lastOrderTime = System.currentTimeMillis();
                createOrder();
            } else {
                lastOrderTime = System.currentTimeMillis();
                createOrder();
            }
        } else {
            ToastUtil.showToast(this, "请等待" + DateTimeUtil.getRemainingSeconds(lastOrderTime, 5000L) + "秒后再操作");
        }
    }

    /**
     * 创建订单
     */
    private void createOrder() {
        // The route is saved to history before the request, so it is recorded even if order
        // creation fails.
        saveHistoryAddress();

        PostRequest<ResultResponse<CarOrder>> postRequest = HttpRequests.<ResultResponse<CarOrder>>post(ApiUrls
                .TAXIS_V3)
                .tag(createOrderTag);
        // Posts the parameters with the loading text "创建订单中...".
        postRequest.params(buildOrderParams()).execute(new JsonCallback<ResultResponse<CarOrder>>(this, "创建订单中...") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<CarOrder>> response) {
                CarOrder result = response.body().data;

                // A non-null order finishes CarHomeActivity entries through ActivityStack and
                // opens CarWaitActivity with the order number and pay type; a null body shows a
                // long failure toast.
                if (result != null) {
                    ToastUtil.showToast(CarCallActivity.this, "创建订单成功");
                    ActivityStack.getInstance().finishActivitiesOf(CarHomeActivity.class);
                    Intent intent = new Intent(CarCallActivity.this, CarWaitActivity.class);
                    intent.putExtra("order_no", result.no);
                    intent.putExtra("pay_type", payType);
                    startActivity(intent);
                } else {
                    ToastUtil.showLongToast(CarCallActivity.this, "创建订单失败");
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<CarOrder>> response) {
                ToastUtil.showToast(CarCallActivity.this, response.getException().getMessage());
            }
        });
    }

    private Map<String, String> buildOrderParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("city_id", "" + startCityId);
        // Coordinates are concatenated as doubles, e.g. 31.23 becomes "31.23", and app_time is the
        // device's current time.
        params.put("flat", "" + startLat);
        params.put("flng", "" + startLng);
        params.put("start_name", startAddress);
        params.put("tlat", "" + endLat);
        params.put("tlng", "" + endLng);
        params.put("end_name", endAddress);
        params.put("end_address", endAddressDisplay);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        params.put("app_time", sdf.format(new Date()));

        // The call-all level is sent as rule 301 with require_level 600; real tiers send their own
        // rule and level.
        if (estimateResult.require_level == 0) {
            params.put("rule", 301 + "");
            params.put("require_level", "600");
        } else {
            params.put("rule", estimateResult.rule + "");
            params.put("require_level", estimateResult.require_level + "");
        }

        // The provider parameter comes from estimateResult for the current serverType, which is ""
        // on the call-all level.
        params.put("source", estimateResult.getServerIndexParam(serverType));

        // The raw double is sent, e.g. 36.0 becomes "36.0", unlike the two-decimal form used for
        // display and the company-rule check.
        params.put("estimate_price", estimatedPrice + "");

        params.put("instead_call", callMode + "");

        params.put("pay_type", payType);
        params.put("contact_person_id", passenger.id + "");

        // 类型 0 实时单 1 预约单
        params.put("type", (StringUtil.isEmpty(departureTime) ? 0 : 1) + "");
        if (StringUtil.isEmpty(departureTime)) {
            params.put("departure_time", DateTimeUtil.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd " +
                    "HH:mm:ss"));
        } else {
            params.put("departure_time", departureTime);
        }
        params.put("memo_category", remarkUse);
        params.put("project_id", projectCenter == null ? "" : projectCenter.id + "");
        params.put("memo", remarkMemo);
        if (approveFlowOrderId != -1) {
            params.put("approve_flow_order_id", "" + approveFlowOrderId);
        }

        // With insurance, birthday, sex ("male" → "1", anything else non-empty → "0") and the
        // default certificate's type and number are added. Each missing value is still put, with a
        // null value.
        if (insuranceSelected) {
            params.put("insured", "true");

            if (StringUtil.isNotEmpty(passenger.birthday)) {
                params.put("birthday", passenger.birthday);
            } else {
                params.put("birthday", null);
            }

            if (StringUtil.isNotEmpty(passenger.sex)) {
                params.put("sex", "male".equals(passenger.sex) ? "1" : "0");
            } else {
                params.put("sex", null);
            }

            if (passenger.getDefaultCertificate() != null) {
                params.put("id_type", CertificateType.switchIdType(passenger.getDefaultCertificate().kind));
                params.put("id_no", passenger.getDefaultCertificate().no);
            } else {
                params.put("id_type", null);
                params.put("id_no", null);
            }
        } else {
            params.put("insured", "false");
        }

        return params;
    }

    /**
     * 保存历史用车地址，作用于用车历史记录
     */
    private void saveHistoryAddress() {
        // DatabaseHelper.getInstance is only called on the first save and then reused.
        if (historyAddressStore == null)
            historyAddressStore = DatabaseHelper.getInstance(this);

        CarHisAddress carHisAddress = new CarHisAddress();
        carHisAddress.start_address_name = startAddress;
        carHisAddress.start_address_displayname = startAddressDisplay;
        carHisAddress.start_lat = startLat;
        carHisAddress.start_lng = startLng;
        carHisAddress.start_city = startCity;
        carHisAddress.start_city_id = startCityId;

        carHisAddress.end_address_name = endAddress;
        carHisAddress.end_address_displayname = endAddressDisplay;
        carHisAddress.end_lat = endLat;
        carHisAddress.end_lng = endLng;
        carHisAddress.end_city = endCity;
        carHisAddress.end_city_id = endCityId;

        // save_time is the current time in milliseconds, recorded alongside both endpoints' names,
        // display names, coordinates and cities.
        carHisAddress.save_time = System.currentTimeMillis();

        historyAddressStore.saveCarHisAddress(carHisAddress);
    }

}
