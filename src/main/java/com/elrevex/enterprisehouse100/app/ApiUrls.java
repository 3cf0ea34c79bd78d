/*
 * Builds every address the app calls as string constants and small builder methods on one base
 * address. Static constants are simple paths. Methods append ids and query values by plain
 * concatenation, and the values themselves are not encoded. The pay builders share payQuery and
 * orderPayUrl, and the order lists share listQuery; optional drops empty query values. Many
 * constants are aliases of others, so changing a base constant moves all of its aliases and every
 * builder that starts from it.
 */
package com.elrevex.enterprisehouse100.app;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Addresses of the app's server. HOST comes from the system property "enterprise.host" and is this
 * machine unless that property names another; it ends with "/" and carries no path of its own.
 * Callers append ids, keywords or query values to many constants, so each constant ends the way
 * its callers expect ("/", "?", "=" or nothing).
 */
public class ApiUrls {
    public static final String HOST = System.getProperty("enterprise.host", "http://127.0.0.1:8765/");
    /** The map web service (reverse geocoding, place search); property "enterprise.map.host", HOST by default. */
    public static final String MAP_HOST = System.getProperty("enterprise.map.host", HOST);
    /**
     * Every API path and most builders start from this prefix. CUSTOMER_REQUEST and the map URL
     * are the exceptions.
     */
    private static final String API = HOST + "api/";

    // 账户与用户
    public static final String VERSION = API + "versions/latest";
    public static final String USER_CENTER = API + "user/center";
    /**
     * The same address as USER_CENTER, so moving USER_CENTER moves this one too.
     */
    public static final String MODIFY_USER_INFO = USER_CENTER;
    public static final String USER_SEND_CODE = API + "user/codes";
    public static final String USER_SIGN_IN = API + "user/sign_in";
    public static final String FORGET_PASSWORD = API + "user/password";
    public static final String BOUND_WECHAT = API + "user/wechat";
    /**
     * The same address as BOUND_WECHAT.
     */
    public static final String UNBOUND_WECHAT = BOUND_WECHAT;
    public static final String AUTH_WECHAT_USER = API + "wechat/user";
    public static final String APP_INSTANCES = API + "app_instances";
    public static final String SET_PAY_CODE = API + "user/pay_code";
    public static final String CHANGE_PAY_CODE = API + "user/pay_code/change";
    public static final String CHECK_PAY_CODE = API + "user/pay_code/check";
    public static final String VALIDATE_PAY_CODE = API + "user/pay_code/validate";
    public static final String SET_SMALL_PAYMENT = API + "user/small_payment";
    public static final String CUSTOMERS = API + "customers";
    public static final String SWITCH_ORGANIZATION = API + "user/organization/switch";
    public static final String JOIN_ORGANIZE = API + "user/organization/join";
    public static final String COUPON_EXCHANGE = API + "coupons/exchange";
    public static final String MANAGER_ACCOUNT_INFO = API + "organization/account";
    public static final String INVOICE_HEAD = API + "organization/invoice";
    public static final String ORGANIZATION_DEPARTMENTS = API + "organization/departments";
    /**
     * Ends with "/" so that callers append a department id.
     */
    public static final String ORGANIZATION_DEPARTMENT = ORGANIZATION_DEPARTMENTS + "/";
    /**
     * Callers append the search name after "name=".
     */
    public static final String USER_ORGANIZATION_SEARCH = API + "organization/users?name=";
    public static final String PROJECT_USER_PROJECTS = API + "user/projects";
    public static final String BOTAO_ORDERS_INDEX = API + "botao/history_orders";

    // 审批
    public static final String APPROVE_FLOWS = API + "approve_flows";
    /**
     * Callers append a scope value; APPROVE_FLOW_INFO instead takes a flow id after "/".
     */
    public static final String APPROVE_FLOWS_TYPE = APPROVE_FLOWS + "?scope=";
    public static final String APPROVE_FLOW_INFO = APPROVE_FLOWS + "/";
    public static final String APPROVE_APPROVE = APPROVE_FLOWS + "/approve";
    public static final String APPROVE_CANCEL = APPROVE_FLOWS + "/cancel";
    /**
     * Ends with "/" so that callers append a template key.
     */
    public static final String APPROVE_TEMPLATES = API + "approve_templates/";

    // 通用：优惠券、常用联系人、备注、报销、消息
    public static final String COUPONS_V2 = API + "coupons";
    public static final String CASH_COUPON_PAY = API + "coupons/cash/pay";
    /**
     * Ends with "/"; getCommonsPayTypesUrl puts the order number after it.
     */
    public static final String COMMONS = API + "commons/";
    public static final String CONTACTS = API + "contacts";
    public static final String CONTACT_DETAIL = CONTACTS + "/";
    public static final String CONTACT_TAGS = API + "contact_tags";
    public static final String REIMBURSE = API + "reimbursements";
    public static final String ORDER_REIMBURSE = REIMBURSE + "/";
    public static final String NOTIFICATIONS = API + "notifications";
    public static final String NOTIFICATION_CATEGORY = NOTIFICATIONS + "?category=";

    // 国内机票
    public static final String FLIGHT_CITIES = API + "flight/city_groups";
    /**
     * Already carries "hot=1", so further parameters must start with "&".
     */
    public static final String FLIGHT_HOT_CITIES = API + "flight/cities?hot=1";
    public static final String FLIGHT_CITY_QUERY = API + "flight/cities?name=";
    /**
     * Ends with "?", so callers append "name=value" pairs directly. BAGGAGE and FLIGHT_INSURANCE
     * do the same.
     */
    public static final String FLIGHT_PRICE = API + "flight/prices?";
    public static final String FLIGHT_BOOK = API + "flight/bookings";
    public static final String REFUND_CHANGE_RULE = API + "flight/rules";
    public static final String BAGGAGE = API + "flight/baggage?";
    public static final String FLIGHT_INSURANCE = API + "flight/insurances?";
    public static final String FLIGHT_ORDER = API + "flight/orders";
    /**
     * FLIGHT_ORDERS_INDEX is the list address; FLIGHT_ORDERS and FLIGHT_ORDERS_V3 add "/" for an
     * order number.
     */
    public static final String FLIGHT_ORDERS_INDEX = FLIGHT_ORDER;
    public static final String FLIGHT_ORDERS = FLIGHT_ORDER + "/";
    public static final String FLIGHT_ORDERS_V3 = FLIGHT_ORDERS;
    public static final String APPLY_REFUND = API + "flight/refunds";
    /**
     * Built from the refund address plus "?"; CHANGE_SEARCH is built the same way from the change
     * address.
     */
    public static final String REFUND_SEARCH = APPLY_REFUND + "?";
    public static final String CHANGE_APPLY = API + "flight/changes";
    public static final String CHANGE_SEARCH = CHANGE_APPLY + "?";
    public static final String ARTIFICAL_ORDERS_INDEX = API + "artificial/orders";
    public static final String ARTIFICAL_ORDER_DETAIL = ARTIFICAL_ORDERS_INDEX + "/";

    // 国际机票
    public static final String INTL_CITIES = API + "intl/city_groups";
    /**
     * This constant asks for hot cities (hot=1); the name search is INTERNATIONAL_SEARCH_CITIES.
     */
    public static final String INTL_CITY_QUERY = API + "intl/cities?hot=1";
    public static final String INTERNATIONAL_SEARCH_CITIES = API + "intl/cities?name=";
    public static final String INTL_VERIFY_PRICE = API + "intl/prices?";
    public static final String INTL_CAN_BOOK = API + "intl/can_book";
    public static final String INTL_INSURANCE = API + "intl/insurances";
    public static final String INTL_ORDER = API + "intl/orders";
    public static final String INTL_ORDERS_INDEX = INTL_ORDER;
    public static final String INTL_ORDERS = INTL_ORDER + "/";
    public static final String INTL_ORDER_DETAIL = INTL_ORDERS;
    public static final String INTL_APPLY_REFUND = API + "intl/refunds";
    public static final String INTL_CANCEL_REFUND = INTL_APPLY_REFUND + "/cancel";
    public static final String INTL_CONFIRM_REFUND = INTL_APPLY_REFUND + "/confirm";

    // 酒店
    public static final String HOTELS = API + "hotels?";
    public static final String HOT_CITIES = API + "hotel/cities?hot=1";
    public static final String HOTEL_CITIES_SEARCH = API + "hotel/cities?name=";
    public static final String HOTEL_BRANDS = API + "hotel/brands";
    public static final String SUBWAYS = API + "hotel/subways?city=";
    public static final String HOTEL_POIS = API + "hotel/pois?city=";
    public static final String HOTEL_COLLECTIONS = API + "hotel/collections";
    public static final String HOTEL_COMPANIONS = API + "hotel/companions";
    public static final String HOTEL_ORDERS = API + "hotel/orders";
    /**
     * Points to history_orders, a different path from HOTEL_ORDERS.
     */
    public static final String HOTEL_ORDERS_INDEX = API + "hotel/history_orders";
    /**
     * Callers append the page number.
     */
    public static final String HOTEL_ORDERS_PAGE = HOTEL_ORDERS + "?page=";
    public static final String HOTEL_ORDER_DETAIL = HOTEL_ORDERS + "/";
    public static final String HOTEL_ORDER_DETAIL_ALT = HOTEL_ORDER_DETAIL;
    /**
     * Sits under HOST's "front/" path, not under "api/", and ends with "/".
     */
    public static final String CUSTOMER_REQUEST = HOST + "front/customer_requests/";
    public static final String SIKES_ORDERS_PAGE = API + "sikes/orders?page=";
    public static final String SIKES_PAY = API + "sikes/pay";

    // 打车
    public static final String TAXIS_V3 = API + "taxis";
    public static final String TAXI_UNCOMPLETED_V3 = API + "taxi/uncompleted";
    public static final String TAXI_ADDRESS_COLLECTIONS = API + "taxi/address_collections";
    public static final String TAXI_ADDRESS_COLLECTIONS_ALT = TAXI_ADDRESS_COLLECTIONS;
    public static final String TAXI_ADDRESS_COLLECTION_DETAIL = TAXI_ADDRESS_COLLECTIONS + "/";
    public static final String TAXI_ADDRESS_WITH_COLLECTION = API + "taxi/addresses";
    public static final String TAXI_ADDRESS_V2 = TAXI_ADDRESS_WITH_COLLECTION;

    // 接送机/站
    public static final String CAR_ESTIMATES = API + "cars/estimates";
    public static final String CAR_ORDERS = API + "cars/orders";
    public static final String CAR_ORDER_DETAIL = CAR_ORDERS + "/";
    public static final String CAR_CAN_BOOK = API + "cars/can_book";
    public static final String CAR_SPECIAL_LINES = API + "cars/special_lines";

    // 汽车票
    public static final String BUS_ORDERS = API + "bus/orders";
    public static final String BUS_ORDER_DETAIL = BUS_ORDERS + "/";
    /**
     * Both names are aliases of BUS_ORDER_DETAIL.
     */
    public static final String BUS_ORDER_DETAIL_2 = BUS_ORDER_DETAIL;
    public static final String BUS_ORDER_DETAIL_ALT = BUS_ORDER_DETAIL;
    public static final String BUS_CAN_BOOK = API + "bus/can_book";

    // 火车票
    public static final String TRAIN_STATIONS = API + "train/stations?name=";
    /**
     * Callers append a count: adding 20 gives "...stations?hot=1&per_page=20".
     */
    public static final String TRAIN_HOT_STATIONS = API + "train/stations?hot=1&per_page=";
    /**
     * Ends with "/" so that callers append a train or seat key.
     */
    public static final String TRAIN_CHOOSE_SEAT = API + "train/seats/";
    public static final String TRAIN_INSURANCE = API + "train/insurances";
    /**
     * Callers append the seat category after "=".
     */
    public static final String TRAIN_CAN_BOOK = API + "train/can_book?seat_category=";
    public static final String TRAIN_OFFICIAL_ACCOUNT = API + "train/official/account";
    public static final String TRAIN_OFFICIAL_SIGN_OUT = TRAIN_OFFICIAL_ACCOUNT;
    public static final String TRAIN_OFFICIAL_TRAVELERS = API + "train/official/travelers";
    public static final String TRAIN_OFFICIAL_CAPTCHA = API + "train/official/captcha";
    public static final String TRAIN_OFFICIAL_RESET_PASSWORD = API + "train/official/password";
    public static final String TRAIN_OFFICIAL_RESET_PASSWORD_CONFIRM = TRAIN_OFFICIAL_RESET_PASSWORD + "/confirm";
    public static final String TRAIN_ORDERS = API + "train/orders";
    /**
     * The order-list address with grab=true added.
     */
    public static final String TRAIN_GRAB_TICKET = TRAIN_ORDERS + "?grab=true";
    public static final String TRAIN_ORDER_DETAIL = TRAIN_ORDERS + "/";
    public static final String TRAIN_ORDER_DETAIL_ALT = TRAIN_ORDER_DETAIL;
    public static final String TRAIN_ORDER_DETAIL_V2 = TRAIN_ORDER_DETAIL;
    public static final String ORDER_LIST_ORDERS_PLACEHOLDER = API + "huoche/orders";
    /**
     * Takes an order number after the huoche orders path.
     */
    public static final String HUOCHE_ORDER_DETAIL = ORDER_LIST_ORDERS_PLACEHOLDER + "/";
    public static final String HUOCHE_CHANGE_ORDER_DETAIL = API + "huoche/change_orders/";

    // 企业采购
    public static final String JDS_CATEGORY_ROOTS = API + "jds/categories?parent_id=0";
    public static final String JDS_CART = API + "jds/cart";
    public static final String JDS_CART_ALT = JDS_CART + "/items";
    /**
     * Takes a product id after the cart items path.
     */
    public static final String JDS_CART_PRODUCT = JDS_CART_ALT + "/";
    public static final String JDS_PRODUCT_DETAIL_V2 = API + "jds/products/";
    public static final String JDS_COLLECTIONS = API + "jds/collections";
    public static final String JDS_COLLECTIONS_ALT = JDS_COLLECTIONS;
    public static final String JDS_COLLECTION_DETAIL_ALT = JDS_COLLECTIONS + "/";
    public static final String JDS_ADDRESSES = API + "jds/addresses";
    public static final String JDS_ORDERS_LIST = API + "jds/orders";
    public static final String JDS_HISTORY_ORDERS = API + "jds/history_orders";
    public static final String JDS_ORDER_CHECK = JDS_ORDERS_LIST + "/check";
    public static final String JDS_ORDER_DETAIL = JDS_ORDERS_LIST + "/detail";
    /**
     * Takes an order number and is the base for the procurement pay, cancel and tracks builders.
     */
    public static final String JDS_ORDER_DETAIL_V2 = JDS_ORDERS_LIST + "/";
    public static final String JD_TRACK_QUERY = API + "jds/tracks";

    // 快递
    public static final String EXPRESS_ADDRESSES = API + "express/addresses";
    public static final String EXPRESS_DISTRICTS = API + "express/districts";
    /**
     * getExpressOrdersUrl and getExpressOrderUrl build on this same path.
     */
    public static final String EXPRESS_ORDERS = API + "express/orders";
    public static final String EXPRESS_DELIVER_TIMES = API + "express/deliver_times";

    public static String getAssetImagesUrl(String kind) {
        // The kind is appended as given.
        return API + "assets/images?kind=" + kind;
    }

    public static String getBotaoOrdersUrl(int page) {
        return API + "botao/orders?page=" + page;
    }

    /** The city at a position; the other two spellings below return the same address. */
    public static String getGeocoderUrl(String longitude, String latitude) {
        // The longitude comes first in the parameters but last in the query: ("116.4", "39.9")
        // gives "geocoder?location=39.9,116.4".
        return API + "geocoder?location=" + latitude + "," + longitude;
    }

    public static String getCityLocationUrl(String longitude, String latitude) {
        return getGeocoderUrl(longitude, latitude);
    }

    public static String cityLocationUrl(String longitude, String latitude) {
        return getGeocoderUrl(longitude, latitude);
    }

    /** Reverse geocoding with the places around; location is "lat,lng". */
    public static String getQqGeocoderUrl(String location) {
        // Built on MAP_HOST, which must end with "/". The caller supplies the "lat,lng" string
        // whole.
        return MAP_HOST + "ws/geocoder/v1/?location=" + location + "&get_poi=1";
    }

    public static String nearbyPoiUrl(String location) {
        return getQqGeocoderUrl(location);
    }

    private static String payQuery(int couponId, String payType, String payCode) {
        // With coupon 0, type "wx" and code "1234" this gives
        // "/pay?coupon_id=0&pay_type=wx&pay_code=1234"; an empty pay code still appears as
        // "pay_code=".
        return "/pay?coupon_id=" + couponId + "&pay_type=" + payType + "&pay_code=" + payCode;
    }

    public static String getTaxiPayUrl(String orderNo, int couponId, String payType, String payCode) {
        // Only this builder inserts its own "/" before the order number, because TAXIS_V3 has no
        // trailing slash.
        return TAXIS_V3 + "/" + orderNo + payQuery(couponId, payType, payCode);
    }

    public static String getCarPayUrl(String orderNo, int couponId, String payType, String payCode) {
        return CAR_ORDER_DETAIL + orderNo + payQuery(couponId, payType, payCode);
    }

    public static String getTrainPayUrl(String orderNo, int couponId, String payType, String payCode) {
        return TRAIN_ORDER_DETAIL + orderNo + payQuery(couponId, payType, payCode);
    }

    /**
     * payCode comes before payType in this signature, unlike the taxi and car builders;
     * orderPayUrl receives them in its own order.
     */
    public static String getFlightPayUrl(String payOrder, int couponId, String payCode, String payType) {
        return orderPayUrl(FLIGHT_ORDERS, payOrder, couponId, payType, payCode);
    }

    public static String getInternationalPayUrl(String orderNo, String payCode, String payType) {
        // The coupon id is always 0.
        return INTL_ORDERS + orderNo + payQuery(0, payType, payCode);
    }

    /**
     * The parameter order here is type, coupon, code.
     */
    public static String getHotelPayUrl(String orderNo, String payType, int couponId, String payCode) {
        return HOTEL_ORDER_DETAIL + orderNo + payQuery(couponId, payType, payCode);
    }

    public static String getJdsOrderPayUrl(String orderNo, int couponId, String payType, String payCode) {
        return JDS_ORDER_DETAIL_V2 + orderNo + payQuery(couponId, payType, payCode);
    }

    public static String getChangePayUrl(String payOrder, String payCode, String payType) {
        // "/" is added to the change address here, so the order number goes into the path as for
        // flights.
        return orderPayUrl(CHANGE_APPLY + "/", payOrder, 0, payType, payCode);
    }

    /**
     * payOrder is the order number, then the fields the pay screen adds ("&back_no=..&category=2",
     * "&change_pay[totalAmount]=.."): the number goes into the path, the fields into the query
     * (names encoded, empty values left out).
     */
    private static String orderPayUrl(String orders, String payOrder, int couponId, String payType, String payCode) {
        // "F1&back_no=9&category=2" gives FLIGHT_ORDERS + "F1" + payQuery(...) +
        // "&back_no=9&category=2". An empty payOrder leaves fields[0] as "", so the pay path
        // follows the slash directly.
        String[] fields = payOrder.split("&");
        StringBuilder url = new StringBuilder(orders + fields[0] + payQuery(couponId, payType, payCode));
        for (int i = 1; i < fields.length; i++) {
            // A limit of 2 keeps "a=b=c" as name "a" and value "b=c". A field with no "=" has no
            // value and is dropped, as is "note=". A name such as "change_pay[totalAmount]" is
            // sent as "change_pay%5BtotalAmount%5D".
            String[] field = fields[i].split("=", 2);
            url.append(optional(Uri.encode(field[0]), field.length > 1 ? field[1] : null));
        }
        return url.toString();
    }

    /** "&name=value", or nothing when there is no value. */
    private static String optional(String name, String value) {
        return value == null || value.isEmpty() ? "" : "&" + name + "=" + value;
    }

    public static String getBusPayUrl(String orderNo, int couponId, String payType, String payCode) {
        return BUS_ORDER_DETAIL + orderNo + payQuery(couponId, payType, payCode);
    }

    public static String getCommonsPayTypesUrl(String orderNo) {
        return COMMONS + orderNo + "/pay_types";
    }

    // 常用联系人：serverType names the service the contacts belong to
    public static String getContactsUrl(String serverType) {
        // getContactsListUrl returns this same address.
        return CONTACTS + "?server_type=" + serverType;
    }

    public static String getContactsListUrl(String serverType) {
        return getContactsUrl(serverType);
    }

    public static String getMyselfContactUrl(String serverType) {
        // Asks only for the user's own contact entry for the service.
        return CONTACTS + "?myself=true&server_type=" + serverType;
    }

    public static String getContactDetailUrl(int contactId, String serverType) {
        // Takes an id after CONTACT_DETAIL's slash, then the service type.
        return CONTACT_DETAIL + contactId + "?server_type=" + serverType;
    }

    public static String getContactCertificateUrl(String contactId, String certificateId, String serverType) {
        return CONTACT_DETAIL + contactId + "/certificates/" + certificateId + "?server_type=" + serverType;
    }

    public static String getCertificateTypesUrl(String serverType) {
        return API + "certificate_types?server_type=" + serverType;
    }

    // 国内/国际机票
    public static String getFlightSearchUrl(boolean isOneWay, String from, String to, String date, String returnDate) {
        // A one-way search ignores returnDate, which may then be null. A round trip gives
        // "...&date=d1&return_date=d2".
        return API + "flight/flights?from=" + from + "&to=" + to + "&date=" + date
                + (isOneWay ? "" : "&return_date=" + returnDate);
    }

    public static String getTravelRulesAirUrl(String cabinType, String amount, String discount) {
        return API + "travel_rules/air?cabin_type=" + cabinType + "&amount=" + amount + "&discount=" + discount;
    }

    public static String getNewArtificalOrdersUrl(int page, int perPage) {
        return API + "artificial/new_orders?page=" + page + "&per_page=" + perPage;
    }

    /**
     * The cities are flight.city.bean.City and the dates unified.calendar.CalendarDate; their
     * fields are read by name (code, yyyy_MM_dd). A null return date means a one-way search.
     */
    public static String getInternationalFlightUrl(Object fromCity, Object toCity, Object date, Object returnDate,
                                                   String cabin, String sort, String searchSessionId) {
        // The query keys use square brackets. A null searchSessionId is sent as an empty value, so
        // "query[searchSessionId]=" is always present.
        return API + "intl/flights?query[from]=" + field(fromCity, "code") + "&query[to]=" + field(toCity, "code")
                + "&query[date]=" + field(date, "yyyy_MM_dd")
                + (returnDate == null ? "" : "&query[returnDate]=" + field(returnDate, "yyyy_MM_dd"))
                + "&query[cabin]=" + cabin + "&query[sort]=" + sort
                + "&query[searchSessionId]=" + (searchSessionId == null ? "" : searchSessionId);
    }

    private static String field(Object bean, String name) {
        // The bean is serialised with Gson and the named member read back. A null bean, a missing
        // member or a JSON null all yield "".
        JsonElement tree = new Gson().toJsonTree(bean);
        JsonElement value = tree.isJsonObject() ? ((JsonObject) tree).get(name) : null;
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    // 酒店
    public static String getHotelDetailUrl(String checkIn, String checkOut, String hotelId) {
        return API + "hotels/" + hotelId + "?check_in=" + checkIn + "&check_out=" + checkOut;
    }

    public static String getHotelImagesUrl(String hotelId) {
        return API + "hotels/" + hotelId + "/images";
    }

    public static String getCancelCollectHotelUrl(String hotelId) {
        return HOTEL_COLLECTIONS + "/" + hotelId;
    }

    public static String getHotelCashCouponUrl(String orderNo, int couponId) {
        return HOTEL_ORDER_DETAIL + orderNo + "/cash_coupon?coupon_id=" + couponId;
    }

    // 打车
    public static String getTaxiDetailUrl(boolean waiting, String orderNo) {
        // waiting adds "?waiting=true"; otherwise there is no query.
        return TAXIS_V3 + "/" + orderNo + (waiting ? "?waiting=true" : "");
    }

    public static String getTaxisListUrl(int mode, int page, int perPage, boolean uncompleted) {
        // Mode 1, page 2, per page 10, uncompleted gives
        // "?mode=1&page=2&per_page=10&uncompleted=true".
        return TAXIS_V3 + "?mode=" + mode + "&page=" + page + "&per_page=" + perPage + (uncompleted ? "&uncompleted=true" : "");
    }

    public static String getTaxiCancelUrl(String orderNo) {
        return TAXIS_V3 + "/" + orderNo + "/cancel";
    }

    public static String getTaxiCommentUrl(String orderNo) {
        return TAXIS_V3 + "/" + orderNo + "/comments";
    }

    public static String getTaxiComplaintUrl(String orderNo) {
        return TAXIS_V3 + "/" + orderNo + "/complaints";
    }

    public static String getTaxiCanUseUrl(String departureTime, double lng, double lat, int requireLevel,
                                          String price, boolean opposite) {
        // Doubles and booleans use Java's string form, for example 116.4 and "true".
        return API + "taxi/can_use?departure_time=" + departureTime + "&lng=" + lng + "&lat=" + lat
                + "&require_level=" + requireLevel + "&price=" + price + "&opposite=" + opposite;
    }

    public static String getTaxiEstimatePriceUrl(int cityId, double startLat, double startLng, double endLat, double endLng,
                                                 int rule, int type, int requireLevel, String departureTime) {
        // Both points are written as "lat,lng", the reverse of the lng/lat order in
        // getTaxiCanUseUrl.
        return API + "taxi/estimates?city_id=" + cityId + "&start=" + startLat + "," + startLng + "&end=" + endLat + "," + endLng
                + "&rule=" + rule + "&type=" + type + "&require_level=" + requireLevel + "&departure_time=" + departureTime;
    }

    // 接送机/站
    public static String getCarOrdersUrl(boolean waitingOnly, int page, int perPage) {
        // waitingOnly adds "&state=pending" after the paging parameters.
        return CAR_ORDERS + "?page=" + page + "&per_page=" + perPage + (waitingOnly ? "&state=pending" : "");
    }

    public static String getCarCancelUrl(String orderNo, String reason, boolean expensed) {
        // The reason is appended as given, before the expensed flag.
        return CAR_ORDER_DETAIL + orderNo + "/cancel?reason=" + reason + "&expensed=" + expensed;
    }

    public static String getCarCitiesUrl(boolean reception) {
        return API + "cars/cities?reception=" + reception;
    }

    public static String getCarStationsUrl(int cityId, boolean reception) {
        return API + "cars/stations?city_id=" + cityId + "&reception=" + reception;
    }

    public static String getCarTerminalsUrl(int cityId, boolean reception) {
        return API + "cars/terminals?city_id=" + cityId + "&reception=" + reception;
    }

    public static String getFlightStatusUrl(String date, String flightNo) {
        return API + "flight/statuses?date=" + date + "&flight_no=" + flightNo;
    }

    // 汽车票
    public static String getBusCitiesUrl(int cityType, String fromName, String fromCode) {
        return API + "bus/cities?city_type=" + cityType + "&from_name=" + fromName + "&from_code=" + fromCode;
    }

    public static String getBusCityUrl(int cityType, String fromName, String fromCode) {
        // Returns the same address as getBusCitiesUrl.
        return getBusCitiesUrl(cityType, fromName, fromCode);
    }

    public static String getBusSchedulesUrl(String date, String from, String to) {
        return API + "bus/schedules?date=" + date + "&departure=" + from + "&destination=" + to;
    }

    public static String getBusScheduleVerifyUrl(String departureTime, String from, String to, String dptStation,
                                                  String arrStation, String scheduleNo, String price) {
        return API + "bus/schedules/verify?departure_time=" + departureTime + "&departure=" + from + "&destination=" + to
                + "&dpt_station=" + dptStation + "&arr_station=" + arrStation + "&schedule_no=" + scheduleNo + "&price=" + price;
    }

    public static String getBusRevenuesUrl(String departureTime, String from, String to, String dptStation,
                                           String arrStation, String price) {
        return API + "bus/revenues?departure_time=" + departureTime + "&departure=" + from + "&destination=" + to
                + "&dpt_station=" + dptStation + "&arr_station=" + arrStation + "&price=" + price;
    }

    public static String getBusOrdersUrl(int state, String keyword, int page, int perPage, boolean disuse, boolean personal) {
        return BUS_ORDERS + listQuery(state, keyword, page, perPage, disuse, personal);
    }

    /** The list filters the order lists share: a state tab, a keyword, a page and the two switches. */
    private static String listQuery(int state, String keyword, int page, int perPage, boolean disuse, boolean personal) {
        // (1, "", 2, 20, false, true) gives
        // "?tab=1&page=2&per_page=20&disuse=false&personal=true". An empty or null keyword is left
        // out.
        return "?tab=" + state + optional("keyword", keyword) + "&page=" + page + "&per_page=" + perPage
                + "&disuse=" + disuse + "&personal=" + personal;
    }

    // 火车票
    public static String getTrainUrl(String fromStation, String toStation, String date) {
        return API + "trains?from_station=" + fromStation + "&to_station=" + toStation + "&date=" + date;
    }

    public static String getTrainRangeUrl(String trainNo, String date, String fromStation, String toStation) {
        return API + "train/stops?train_no=" + trainNo + "&date=" + date + "&from_station=" + fromStation + "&to_station=" + toStation;
    }

    public static String getTrainOrdersUrl(int tab, String keyword, int page, int perPage, boolean disuse, boolean personal) {
        return TRAIN_ORDERS + listQuery(tab, keyword, page, perPage, disuse, personal);
    }

    public static String getTrainKeywordOrdersUrl(String keyword, int page) {
        // Unlike listQuery, the keyword is always present here, even when empty.
        return TRAIN_ORDERS + "?keyword=" + keyword + "&page=" + page;
    }

    public static String getTrainRefundUrl(String orderNo, int ticketId) {
        return TRAIN_ORDER_DETAIL + orderNo + "/refund?ticket_id=" + ticketId;
    }

    public static String getTrainRescheduleUrl(String orderNo, int ticketId) {
        return TRAIN_ORDER_DETAIL + orderNo + "/reschedule?ticket_id=" + ticketId;
    }

    // 企业采购
    public static String getJdsCategoryDescendantsUrl(int categoryId) {
        return API + "jds/categories?parent_id=" + categoryId;
    }

    public static String getProductListUrl(int categoryId, String keyword, String brand, double minPrice, double maxPrice,
                                           String sort, int page, int perPage) {
        // Prices print as doubles, so 0 and 100 give "&min_price=0.0&max_price=100.0". An empty
        // keyword, brand or sort is left out.
        return API + "jds/products?category_id=" + categoryId + optional("keyword", keyword) + optional("brand", brand)
                + "&min_price=" + minPrice + "&max_price=" + maxPrice + optional("sort", sort) + "&page=" + page + "&per_page=" + perPage;
    }

    public static String getBrandsUrl(int categoryId, String keyword) {
        return API + "jds/brands?category_id=" + categoryId + optional("keyword", keyword);
    }

    public static String getJdsProductCancelCollectUrl(int productId) {
        return JDS_PRODUCT_DETAIL_V2 + productId + "/collection";
    }

    public static String getJdsOrdersUrl(int state, int page, int perPage, boolean disuse, boolean personal) {
        // The empty keyword means the procurement list never sends one.
        return JDS_ORDERS_LIST + listQuery(state, "", page, perPage, disuse, personal);
    }

    public static String getJdsOrderCancelUrl(String orderNo) {
        return JDS_ORDER_DETAIL_V2 + orderNo + "/cancel";
    }

    public static String getJdsOrderTracksUrl(String orderNo) {
        return JDS_ORDER_DETAIL_V2 + orderNo + "/tracks";
    }

    public static String getJdRulesUrl(String amount) {
        return API + "jds/rules?amount=" + amount;
    }

    // 快递
    public static String getExpressAddressesUrl(String keyword, int page) {
        // The keyword is always sent, even when empty.
        return EXPRESS_ADDRESSES + "?keyword=" + keyword + "&page=" + page;
    }

    public static String getExpressOrdersUrl(String state, int page) {
        // The same path as EXPRESS_ORDERS, with the state and page added.
        return API + "express/orders?state=" + state + "&page=" + page;
    }

    public static String getExpressOrderUrl(String orderNo) {
        return API + "express/orders/" + orderNo;
    }

    public static String getExpressRoutesUrl(String orderNo) {
        // Adds "/routes" to the single-order address.
        return getExpressOrderUrl(orderNo) + "/routes";
    }
}
