package com.elrevex.enterprisehouse100.backend;

import android.content.ContextWrapper;

import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.unified.dialog.CancelOrderDialog;
import com.elrevex.enterprisehouse100.util.CertUtils;
import com.elrevex.enterprisehouse100.util.Md5Util;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Stand-in for the app's server (everything under ApiUrls.HOST) and for the map web service
 * (ApiUrls.MAP_HOST, by default the same server), for tests and runs on this machine: the JDK's
 * HTTP server on 127.0.0.1 over one in-memory JSON store, seeded from seed.json beside this file.
 * Every answer of the app's server is the envelope the app reads (code, message, data, page).
 * <p>
 * A path holds a collection (a list of records) or a single object. GET returns what is stored at
 * a path (a collection filtered by the query parameters that name fields, a name holding the
 * value (or its pinyin), a city also named less a trailing 市 or 县, and a keyword held by any text of the
 * record, an id of -1 naming none, a value holding commas any of its parts, min_price and max_price a price range, less
 * the records put out of use (disuse) unless asked for, ordered as the hotel list's order (1 price ascending,
 * 2 descending, 3 distance, 4 score descending) or the shop's sort (price_up, price_down, good_rate_up,
 * good_rate_down) asks, and paged by page and per_page (a list kept as an
 * object's result or users likewise; an order list's tab keeps the orders not yet finished, or
 * the finished ones (cancelled, refunded, completed, expired, all refunded or failed), as its name says, and the flight
 * list's tab the domestic orders in the state the list shows: unpaid, ticketed, or refunding, refunded and changed with
 * the orders a change names), or the record whose id, no or reference *_id is the last segment; a record that
 * isn't there, its key holding a digit, is not found: no data); POST stores the body and the
 * query fields in the collection at the path (giving it an id and a no when it has none), or
 * merges them into the record the path names; PUT merges; DELETE removes (an order it cancels). A form key user[name] is the field name of the object user;
 * an empty *_id is no value (ids are numbers). A stored tree of names (objects keyed by names down
 * to lists of plain values, such as regions or a city's hotel brands) answers the names of the
 * branch the query values pick (a province at the top level, a city one level down), or its top
 * level.
 * <p>
 * The server decides here:
 * <ul>
 * <li>sign-in and SMS codes: a token for a seeded user, then checked in the Authorization header
 * "Token token=..." with 401 otherwise; the user centre is the signed-in user (less its password
 * and pay code) with its companies (organization_codes, the current organization_code first and
 * is_default), and its user[...] fields change the user; switching organization makes the chosen
 * company current and answers the list; a user is new (new_user) while no pay code is stored; the pay code is set (a change must name the old one),
 * reset or the login password reset with the SMS code, validated, and checked with the
 * password-free setting; registering a company checks the SMS code sent to the cell;</li>
 * <li>placing an order (a POST to .../orders or to taxis): the order keeps the request's fields
 * and gets a no, the state awaiting payment (待支付: wait_pay for purchases, transfers and hotels,
 * pending elsewhere), its time, its amount and the service_order its screens read, made from the
 * request and the records held (a project_id names its project; a round trip is one order per
 * leg, an international one order whose segments name their leg (voyage_no) and place in it (segment_no), a round
 * trip (order_type 2) where two legs are sent, each leg's flight time as org_all_time (out) and dst_all_time (back); flights get the carrier's and insurances' names, their departure and arrival days and
 * times, their cabin as cabin_type and an adult's age type by name; a train ticket its id type name (of a saved contact's or
 * a 12306 traveller's certificate), seat name and insurance, its seats booked at once (占座成功,
 * payable for 20 minutes), each ticket with an id and its refund estimate (its price back, no fee); a grab its main train and its seats' highest stored price and awaits
 * payment as prepending; a hotel asked for a stay (check_in, check_out) answers each product's
 * plans for the nights asked, one a night dated that night (the stored plan of that date, else its
 * first); a hotel order has the stored hotel and its nights' prices times the rooms, penalty 0 where none is given; a bus order one ticket per passenger with its schedule's check's service fee and refund terms,
 * the stored add-ons chosen (one without a product_id by its type) and the saved contacts'
 * certificate names; a taxi waits for a driver (待调度, a current order: mode 0) for the contact
 * chosen or the user, from its start to its end, its provider (source) named by the first number
 * sent, paid by the company (企业支付) when its pay_type is Company, not complained about (未投诉): a POST to
 * taxis/<no>/complaints gives its service order complaint_state 已投诉 with its kind and content, one to
 * taxis/<no>/comments its common_level and common_comment; a transfer is named by its product and costs its
 * sale price; an express order's
 * estimated freight is its deliver type's price, paid by the company; a purchase adds the freight
 * of the order check; the order check (the request kept, where none is stored) answers its freight and a stock for
 * each purchase asked, out of stock where fewer remain (remain_num) than its numbers, 无货 or 有货 where it names no
 * state); a change_order is a new order of the order it changes, paid the same way,
 * for its new flight's carrier, its new cabin's code as cabin_type and the passengers it names (flight passengers get ids) with their
 * insurances alone, a
 * refund_order marks that order refunding, or the international passengers it names, with their
 * fee and what comes back (an international order is named from its passengers when it is paid, refunded or a
 * refund is cancelled: 退款待确认 when all are refunding, 部分退票 when some are, 出票完成 when none is); the refund
 * lookup (flight/refunds with an order_no) answers that order's passengers and the reasons stored there; a train ticket's reschedule is a change order (order_type 1) for the
 * new train, held as a placed order is, at the seat's stored price, naming the old ticket and
 * its price, the old ticket rescheduling (改签中) until the change is paid, or issued again once it
 * is cancelled (DELETE .../reschedule); orders/disable
 * puts the orders named out of use (by no, or order_number in a list kept as a result); with nothing stored, an order's cash_coupon is what its amount
 * passes the company's hotel_limit_price by, its pay_types are the company's and a can_book, purchase or
 * air fare rule (travel_rules/air) allows; a stored fare rule allows a fare within its cabin list,
 * price and discount, else answers its limits as the message; a stored train rule (train/can_book) the
 * seat categories and train types among its own; a stored purchase rule (jds/rules) an amount within
 * its own; a bus schedule's check is the one stored for the schedule_no asked, an international fare's
 * (intl/prices) the one stored for the flightId asked, one adult's, its costTotalPrice and totalTax times the
 * adultCount asked, a domestic flight's cabins and prices (flight/prices) the one whose departure_trip's flight_no is
 * the departure_no asked (and return_trip's the return_no where one is sent), none where none is; the unfinished-taxi check lists the taxis
 * still pending, waiting, arrived, processing or awaiting payment (no data where none is), instead_call 1
 * where one was called for someone else; the change search (flight/changes
 * with an order_no) answers that order's passengers and the change flights stored there for its
 * route (airport codes) on the change_date (startDate);</li>
 * <li>the order actions .../cancel, .../refund and .../pay set state and state_name (a finished
 * order, or a taxi whose ride has ended, can be put out of use: can_disable; a POSTed
 * cancel or refund answers the new state name; a cancel is the user's (manual_cancel); a paid transfer with a fee
 * (penalty_amount) is cancelled only with the fee accepted (expensed=true), else answered penalty:<fee> and left as it
 * is (a paid transfer stays paid: its provider's confirmation is put by a test); a paid order
 * cancelled or refunded whole records its refund (what was paid less the stored fee: a hotel's penalty, a
 * transfer's penalty_amount) and its service order the refund's total, insurance and tickets' part, a taxi's
 * service order is cancelled too and the taxi history (mode 1);
 * a refund naming a ticket_id refunds that ticket, and
 * its order once none of its tickets is left issued or being changed; a grab's DELETE .../grab_ticket cancels it;
 * intl/refunds/cancel sets the ticket's passenger back to ticketed); the coupons asked with an order's no
 * (api/coupons?no=) are those not yet used whose rule_type, where there is one, names the order's kind (a grab or
 * train insurance a train order, a flight insurance a domestic flight); a code
 * stored at coupons/exchange (the code as its no) is redeemed once, its coupon the user's (待使用), any other
 * code refused; paying checks the user's pay
 * code; the company account (Business) marks the order paid (pay_state pay_succeed; a stored coupon
 * named by coupon_id gives it its name and price, taken off the amount paid, and is used (已使用); a taxi's service order
 * completed, the taxi history (mode 1); a flight ticketed, an international
 * one's passengers with their tickets, a change done, a round trip's back_no leg too; a bus or
 * train order's tickets issued, not a grab's, a train ticket with its carriage and seat (the one
 * chosen where the order named one), a train change's old ticket changed), Alipay and WeChat Pay answer pending with a trade string (WeChat's
 * pay request as JSON) and leave the order unpaid; a POST to .../estimates (a price quote) answers
 * the quotes stored there that match the request;</li>
 * <li>the purchase cart (jds/cart): adding, changing and removing items change its
 * cart_products; the train search lists the stored trains between the stations or cities asked; the grab list
 * (train orders with grab=true) the grabs alone (service_order.order_type 2); the bus search
 * the schedules of the Departure, Destination and DepartureDate asked; the international search the stored answer with
 * the flights whose first leg goes from the city of query[from] to that of query[to] on query[date] (and whose last
 * leg comes back on query[returnDate] where one is sent, else that are of one leg), a page of query[pageSize] at query[pageIndex];
 * the domestic search the stored answer with the departure_trip flights from the airport (dpt) of the flight city
 * named from to that (arr) of to, and the return_trip ones back where a return_date is sent; the flight-number list
 * the statuses of the flight_no asked (in any case) planned to leave on the date asked; a sold-out train's segments
 * those of its train_no and from_station on its date (train_at), whatever their to_station; the hotel list's subways
 * the lines of the record stored for the city asked, else none; the user's own contact (contacts?myself=true) the one
 * tagged myself, as one object, no data where there is none;
 * 12306 accounts (seeded) are checked on sign-in and their password reset with the code sent to
 * the account's mobile; a saved taxi place is plain unless typed (home, company), a POST to it
 * removes it, its cancel clears its type and its set_type sets it; an express address gets its
 * fully_address; a new approval flow awaits approval (待审核) among the user's own (scope mine)
 * with its owner and time, its items with ids and their dates as times, its chosen approvers
 * (the last the cc) named from the organization's users, each awaiting approval (审核中); passing
 * passes its first step still awaiting, timed, the flow 已审核 (its items usable) once none is left
 * awaiting, rejecting ends it 已拒绝 with its awaiting approvers, timed, and either moves it among the processed; a department's users are the organization's users of that
 * department; typed taxi places are those whose name
 * or address holds the input; applying for an order's reimbursement moves its record and the
 * order on (报销中, no longer claimable); a hotel list's distance is each hotel's straight line, in km, from the
 * location asked (lng,lat), none where none is asked; the shop's brands are those of the products that its
 * category_id and keyword keep;</li>
 * <li>the map web service (ws/...): reverse geocoding with the seeded places (ws/places) within
 * 1 km as pois and landmark (an untitled one where none is), in the city of City.txt nearest to the position, and place search
 * by keyword around a position; the app server's own api/geocoder answers that nearest city.</li>
 * </ul>
 */
public class Backend {
    private static final String USERS = "api/users";
    private static final String ORGANIZATIONS = "api/organizations";
    private static final String ACCOUNTS_12306 = "api/train/official/accounts";
    private static final String PLACES = "ws/places";
    private static final String WRONG_CODE = "密码不正确";
    /** A state written as a name rather than a code. */
    private static final String NAMED = ".*[^\\x00-\\x7F].*";
    /** Where an order awaiting payment is in state wait_pay (purchases, transfers, hotels); elsewhere it is pending. */
    private static final List<String> WAIT_PAY = Arrays.asList(pathOf(ApiUrls.JDS_ORDERS_LIST), pathOf(ApiUrls.CAR_ORDERS), pathOf(ApiUrls.HOTEL_ORDERS));
    /**
     * The order lists' tabs, by address: the query key the tab is sent as, its value for the orders
     * not yet finished (进行中, 待使用, 待处理) and its value for the finished ones (历史); any other
     * value lists them all.
     */
    private static final Map<String, String[]> TABS = Map.of(
            pathOf(ApiUrls.EXPRESS_ORDERS), new String[]{"state", "2", null},
            pathOf(ApiUrls.BUS_ORDERS), new String[]{"tab", "2", null},
            pathOf(ApiUrls.TRAIN_ORDERS), new String[]{"tab", "2", null},
            pathOf(ApiUrls.JDS_ORDERS_LIST), new String[]{"tab", "0", "1"},
            pathOf(ApiUrls.CAR_ORDERS), new String[]{"state", "pending", null});
    /**
     * The flight list's tabs (order_type) and the states of the orders each keeps, as the list shows
     * them (its service_order's): 待支付 the unpaid, 待出行 the ticketed, 退改签 the refunding, refunded
     * and changes (the orders they change with them); any other value lists them all.
     */
    private static final Map<String, String> FLIGHT_TABS = Map.of("wait", "待支付", "used", "出票完成", "refund_change", "退票中|已退款|改签.*");
    /** The states of a finished order: cancelled, refunded, completed, or ended (expired, all refunded, failed). */
    private static final List<String> FINISHED = Arrays.asList("canceled", "refunded", "completed", "expired", "all_refund", "failed",
            "issue_failed", "已取消", "已退款", "已完成");
    /** The order kinds a coupon's rule_type names (the app's names and their short forms), by the orders' collection. */
    private static final Map<String, String> KINDS = Map.of(pathOf(ApiUrls.TAXIS_V3), "TaxiOrder|taxi|multi_taxi",
            pathOf(ApiUrls.CAR_ORDERS), "CarOrder", pathOf(ApiUrls.HOTEL_ORDERS), "HotelOrder|hotel", pathOf(ApiUrls.BUS_ORDERS), "BusOrder",
            pathOf(ApiUrls.TRAIN_ORDERS), "TrainOrder|huochepiao|TrainGrab|TrainInsurance", pathOf(ApiUrls.FLIGHT_ORDER), "FlightOrder|jipiao|FlightInsurance",
            pathOf(ApiUrls.JDS_ORDERS_LIST), "JdOrder|jd", pathOf(ApiUrls.EXPRESS_ORDERS), "ExpressOrder");
    /** The taxi providers, by the number a call sends for each as its source. */
    private static final List<String> PROVIDERS = Arrays.asList("didi", "shenzhou", "caocao", "yidao");
    /** The query keys of a region tree's levels, top first. */
    private static final List<String> LEVELS = Arrays.asList("province", "city");
    /** The field a list is sorted by, as the hotel list's order and the shop's sort ask (a leading - for descending). */
    private static final Map<String, String> SORTS = Map.of("order=1", "price", "order=2", "-price", "order=3", "distance", "order=4", "-score",
            "sort=price_up", "price", "sort=price_down", "-price", "sort=good_rate_up", "good_rate", "sort=good_rate_down", "-good_rate");
    /** The cities the app knows, with their positions: its City.txt asset, on the class path beside this class. */
    private static final JsonArray CITIES = JsonParser.parseReader(new InputStreamReader(
            Backend.class.getResourceAsStream("City.txt"), StandardCharsets.UTF_8)).getAsJsonArray();
    /** Metres around a position within which the reverse geocoder lists places. */
    private static final double NEARBY = 1000;

    private final HttpServer server;
    private final Map<String, JsonElement> store = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1000;

    private Backend(int port) throws IOException {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                Backend.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            store.put(entry.getKey(), entry.getValue());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1 at the port (0: any free port). */
    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    /** Starts the server at the port of ApiUrls.HOST. */
    public static Backend start() throws IOException {
        return start(URI.create(ApiUrls.HOST).getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a record to the collection at the path (an address under HOST or a path); returns it as stored. */
    public synchronized JsonObject add(String path, Object record) {
        return append(pathOf(path), new Gson().toJsonTree(record).getAsJsonObject());
    }

    /** Stores a single object at the path. */
    public synchronized void put(String path, Object value) {
        store.put(pathOf(path), new Gson().toJsonTree(value));
    }

    /** What GET would answer as data for the path, or null. */
    public synchronized JsonElement get(String path) {
        return resolve(pathOf(path));
    }

    /** Signs the seeded user with this cell in, as the sign-in handler does; returns the token. */
    public synchronized String signIn(String cell) {
        JsonObject user = findUser(cell);
        if (user == null) {
            throw new IllegalArgumentException("no user with cell " + cell);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("id").getAsString());
        return token;
    }

    /** The last SMS code sent to the cell. */
    public synchronized String lastCode(String cell) {
        return codes.get(cell);
    }

    private static String pathOf(String address) {
        String path = address.startsWith("http") ? URI.create(address).getPath() : address;
        return path.replaceAll("^/+|/+$", "");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            URI uri = exchange.getRequestURI();
            JsonObject input = new JsonObject();
            Map<String, String> query = parseForm(uri.getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String body = read(exchange.getRequestBody());
            if (type != null && type.contains("json") && !body.trim().isEmpty()) {
                input = JsonParser.parseString(body).getAsJsonObject();
            } else {
                for (Map.Entry<String, String> field : parseForm(body).entrySet()) {
                    putField(input, field.getKey(), field.getValue());
                }
            }
            for (Map.Entry<String, JsonElement> field : input.deepCopy().entrySet()) {
                if (field.getKey().endsWith("_id") && field.getValue().isJsonPrimitive() && field.getValue().getAsString().isEmpty()) {
                    input.remove(field.getKey());
                }
            }
            synchronized (this) {
                answer = answer(exchange.getRequestMethod(), pathOf(uri.getPath()), query, input,
                        exchange.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (RuntimeException e) {
            answer = new Answer(400, 400, e.toString(), null);
        }
        byte[] bytes = answer.toJson().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer answer(String method, String path, Map<String, String> query, JsonObject input, String authorization) {
        if (path.startsWith("ws/")) {
            return mapService(path, query);
        }
        if (path.equals(pathOf(ApiUrls.USER_SEND_CODE))) {
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(field(input, "cell"), code);
            return Answer.ok(null);
        }
        if (path.equals(pathOf(ApiUrls.USER_SIGN_IN))) {
            return signIn(input);
        }
        if (path.equals(pathOf(ApiUrls.FORGET_PASSWORD))) {
            return reset(findUser(field(input, "cell")), input, "password");
        }
        if (path.equals(pathOf(ApiUrls.CUSTOMERS)) && method.equals("POST") && !codes.remove(field(input, "cell"), field(input, "code"))) {
            return new Answer(200, 10001, "验证码错误", null);
        }
        String userId = authorization == null ? null : tokens.get(authorization.replaceFirst("^Token token=", ""));
        if (userId == null && isPrivate(path)) {
            return new Answer(401, 401, "Unauthorized", null);
        }
        JsonObject user = userId == null ? null : resolve(USERS + "/" + userId).getAsJsonObject();
        Answer own = user == null ? null : userAnswer(method, path, user, input);
        if (own != null) {
            return own;
        }
        if (path.startsWith(pathOf(ApiUrls.JDS_CART_ALT))) {
            return cart(method, path, input);
        }
        if (path.equals(pathOf(ApiUrls.getGeocoderUrl("", "")))) {
            String[] at = query.get("location").split(",");
            JsonObject located = new JsonObject();
            located.addProperty("status", 0);
            located.add("result", new Gson().toJsonTree(Map.of("addressComponent", Map.of("city",
                    field(nearestCity(Double.parseDouble(at[0]), Double.parseDouble(at[1])), "city_name") + "市"))));
            return Answer.ok(located);
        }
        if (path.startsWith("api/train/official/")) {
            Answer official = official12306(path, input);
            if (official != null) {
                return official;
            }
        }
        if (path.equals(pathOf(CancelOrderDialog.DISABLE_URL))) {
            for (String no : field(input, "no").split(",")) {
                JsonObject order = findByNo(no.trim());
                if (order != null) {
                    order.addProperty("disuse", true);
                }
            }
            return Answer.ok(null);
        }
        String action = path.substring(path.lastIndexOf('/') + 1);
        // Saved places: a new one is a plain place (type 0) unless typed (home 1, company 2); a POST to
        // one removes it (删除, 取消收藏), its cancel clears its type and its set_type sets it.
        if (path.startsWith(pathOf(ApiUrls.TAXI_ADDRESS_COLLECTIONS) + "/") && method.equals("POST")) {
            if (action.equals("cancel") || action.equals("set_type")) {
                JsonObject place = resolve(parentOf(path)).getAsJsonObject();
                place.addProperty("address_type", action.equals("cancel") ? "0" : field(input, "address_type"));
                return Answer.ok(place);
            }
            store.get(pathOf(ApiUrls.TAXI_ADDRESS_COLLECTIONS)).getAsJsonArray().remove(resolve(path));
            return Answer.ok(null);
        }
        if (path.equals(pathOf(ApiUrls.TAXI_ADDRESS_COLLECTIONS)) && !input.has("address_type")) {
            input.addProperty("address_type", 0);
        }
        // A department's users are the organization's users of that department.
        if (parentOf(path).equals(pathOf(ApiUrls.ORGANIZATION_DEPARTMENTS)) && method.equals("GET") && resolve(path) == null) {
            query.put("department_id", action);
            return answer(method, pathOf(ApiUrls.USER_ORGANIZATION_SEARCH), query, input, authorization);
        }
        // Approval flows: a new one awaits approval among the user's own; passing or rejecting one moves it among the processed.
        if (path.equals(pathOf(ApiUrls.APPROVE_FLOWS)) && method.equals("POST") && user != null) {
            merge(input, new Gson().toJsonTree(Map.of("status", "待审核", "scope", "mine", "owner_name", field(user, "name"),
                    "created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))).getAsJsonObject());
            // Each item gets an id and its dates as times, usable once the flow is passed; the chosen
            // approvers (the nodes naming a user, the last the cc) their organization user's name, an
            // approver's step awaiting approval (审核中).
            for (JsonElement item : each(input.get("approve_flow_orders"), i -> i)) {
                item.getAsJsonObject().addProperty("id", nextId++);
                item.getAsJsonObject().addProperty("can_use", false);
                for (String date : new String[]{"begin_at", "end_at"}) {
                    if (item.getAsJsonObject().has(date)) {
                        item.getAsJsonObject().addProperty(date, field(item.getAsJsonObject(), date) + " 00:00:00");
                    }
                }
            }
            JsonArray nodes = each(input.get("approve_flow_nodes"), n -> n), chosen = new JsonArray();
            JsonElement users = resolve(pathOf(ApiUrls.USER_ORGANIZATION_SEARCH));
            for (int i = 0; i < nodes.size(); i++) {
                JsonObject node = nodes.get(i).getAsJsonObject();
                node.addProperty("user_name", field(stored(users != null && users.isJsonObject() ? users.getAsJsonObject().get("users") : null,
                        "id", field(node, "userorganization_id")), "name"));
                if (node.has("userorganization_id") && i == 2) {
                    input.add("cc", node);
                } else if (node.has("userorganization_id")) {
                    node.addProperty("status", "审核中");
                    chosen.add(node);
                }
            }
            input.add("approve_flow_nodes", chosen);
        }
        if (path.equals(pathOf(ApiUrls.APPROVE_APPROVE)) || path.equals(pathOf(ApiUrls.APPROVE_CANCEL))) {
            JsonObject flow = resolve(pathOf(ApiUrls.APPROVE_FLOW_INFO) + "/" + field(input, "approve_flow_id")).getAsJsonObject();
            boolean pass = path.equals(pathOf(ApiUrls.APPROVE_APPROVE));
            // Passing takes the first step still awaiting approval (审核中), rejecting every one, with its
            // time; the flow is passed (已审核) once no step is left awaiting, else still in review.
            int awaiting = 0;
            for (JsonElement node : each(flow.get("approve_flow_nodes"), n -> n)) {
                if (field(node.getAsJsonObject(), "status").equals("审核中") && (awaiting++ == 0 || !pass)) {
                    node.getAsJsonObject().addProperty("status", pass ? "已审核" : "已拒绝");
                    node.getAsJsonObject().addProperty("approved_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                }
            }
            flow.addProperty("status", !pass ? "已拒绝" : awaiting > 1 ? "审核中" : "已审核");
            for (JsonElement item : each(flow.get("approve_flow_orders"), i -> i)) {
                item.getAsJsonObject().addProperty("can_use", field(flow, "status").equals("已审核"));
            }
            flow.addProperty("scope", "processed");
            flow.addProperty("can_approve", false);
            return Answer.ok(null);
        }
        // Applying for an order's reimbursement moves its record and the order on: 报销中, no longer claimable.
        if (path.equals(pathOf(ApiUrls.REIMBURSE)) && method.equals("POST")) {
            input.addProperty("reimburse_state", "报销中");
            for (Map.Entry<String, JsonElement> stored : store.entrySet()) {
                for (JsonElement order : stored.getValue().isJsonArray() && !stored.getKey().equals(path) ? stored.getValue().getAsJsonArray() : new JsonArray()) {
                    if (order.isJsonObject() && field(order.getAsJsonObject(), "no").equals(field(input, "no"))) {
                        order.getAsJsonObject().addProperty("reimburse_state", "报销中");
                        order.getAsJsonObject().addProperty("can_reimburse", false);
                    }
                }
            }
            JsonObject record = stored(path, "no", field(input, "no"));
            if (record.size() > 0) {
                merge(record, input);
                return Answer.ok(record);
            }
        }
        // An international refund's cancel (naming the ticket's support_ticket_no) sets its passenger back to ticketed
        // and names the order again from its passengers.
        if (path.equals(pathOf(ApiUrls.INTL_CANCEL_REFUND))) {
            for (JsonElement order : store.getOrDefault(pathOf(ApiUrls.INTL_ORDER), new JsonArray()).getAsJsonArray()) {
                JsonElement passengers = pick(order.getAsJsonObject(), "p=service_order.international_flight_passengers").get("p");
                for (JsonElement p : passengers != null && passengers.isJsonArray() ? passengers.getAsJsonArray() : new JsonArray()) {
                    if (field(p.getAsJsonObject(), "support_ticket_no").equals(field(input, "support_ticket_no"))) {
                        p.getAsJsonObject().addProperty("order_status", "SUCCESS");
                        nameByPassengers(order.getAsJsonObject());
                    }
                }
            }
            return Answer.ok(null);
        }
        // A grab's DELETE .../grab_ticket cancels the grab order.
        if (action.equals("grab_ticket") && method.equals("DELETE")) {
            return orderAction(method, "cancel", parentOf(path), query, input, user);
        }
        if (action.equals("reschedule") && parentOf(parentOf(path)).equals(pathOf(ApiUrls.TRAIN_ORDERS))) {
            return reschedule(method, parentOf(path), query, input, user);
        }
        // Such an action on a whole collection naming no order is stored like any other POST.
        JsonElement parent = resolve(path.substring(0, path.lastIndexOf('/')));
        boolean onCollection = parent != null && parent.isJsonArray() && !query.containsKey("no") && !input.has("no");
        if ((action.equals("pay") || action.equals("cancel") || action.equals("refund")) && !onCollection) {
            return orderAction(method, action, path.substring(0, path.lastIndexOf('/')), query, input, user);
        }
        if (action.equals("estimates") && method.equals("POST")) {
            return quotes(path, input);
        }
        // The change search: the passengers of the order named and the change flights stored for its route on that day.
        JsonObject changing = method.equals("GET") && path.equals(pathOf(ApiUrls.CHANGE_APPLY)) ? findByNo(query.get("order_no")) : null;
        if (changing != null) {
            JsonObject flight = changing.getAsJsonObject("service_order"), changes = new JsonObject();
            changes.add("pasenger", each(flight.get("flight_order_passengers"), p -> pick(p, "id", "name", "birthday", "cardType=card_type", "cardNum=card_no")));
            changes.add("changeFlightSegmentList", list(each(store.get(path), f -> f), Map.of("startDate", query.getOrDefault("change_date", ""),
                    "dptAirportCode", field(flight, "dept_airport_code"), "arrAirportCode", field(flight, "arr_airport_code"))).data);
            return Answer.ok(changes);
        }
        // The refund lookup: the passengers of the order named and the refund reasons stored there.
        JsonObject refunding = method.equals("GET") && path.equals(pathOf(ApiUrls.APPLY_REFUND)) ? findByNo(query.get("order_no")) : null;
        if (refunding != null) {
            JsonObject lookup = pick(store.getOrDefault(path, new JsonObject()).getAsJsonObject(), "reason");
            lookup.add("passengers", each(pick(refunding, "p=service_order.flight_order_passengers").get("p"),
                    p -> pick(p, "id", "name", "birthday", "gender=sex", "cardType=card_type")));
            return Answer.ok(lookup);
        }
        Answer changed = method.equals("POST") && (input.has("change_order") || input.has("refund_order")) ? changeOrRefund(input) : null;
        if (changed != null) {
            return changed;
        }
        for (Map.Entry<String, String> field : query.entrySet()) {
            if (!method.equals("GET") && !method.equals("DELETE") && !field.getKey().equals("page")
                    && !field.getKey().equals("per_page") && !input.has(field.getKey())) {
                input.addProperty(field.getKey(), field.getValue());
            }
        }
        if (method.equals("POST") && (path.endsWith("/orders") || path.equals(pathOf(ApiUrls.TAXIS_V3)))) {
            return placeOrder(path, input, user);
        }
        // A taxi's complaint (kind, content) or rating (level, comment) is kept at its path and in its service
        // order, as its detail reads them: complained (已投诉) with its kind and content, or rated with its level and comment.
        JsonElement rated = method.equals("POST") && action.matches("complaints|comments")
                && parentOf(parentOf(path)).equals(pathOf(ApiUrls.TAXIS_V3)) ? resolve(parentOf(path)) : null;
        if (rated != null && rated.getAsJsonObject().get("service_order") instanceof JsonObject) {
            JsonObject service = rated.getAsJsonObject().getAsJsonObject("service_order");
            merge(service, action.equals("comments") ? pick(input, "common_level=level", "common_comment=comment")
                    : pick(input, "complaint_kind=kind", "complaint_content=content"));
            if (action.equals("complaints")) {
                service.addProperty("complaint_state", "已投诉");
            }
        }
        if (path.startsWith(pathOf(ApiUrls.EXPRESS_ADDRESSES)) && input.has("address")) {
            input.addProperty("fully_address", field(input, "province") + field(input, "city") + field(input, "county") + field(input, "address"));
        }
        JsonElement found = resolve(path);
        // The shop's stock check keeps the request (the check, where one is stored: its stocks by product_id, its
        // freight) and answers a stock for each purchase, out of stock where fewer remain than its numbers.
        if (path.equals(pathOf(ApiUrls.JDS_ORDER_CHECK)) && (found == null || found.isJsonObject())) {
            JsonObject check = found != null ? found.getAsJsonObject() : new JsonObject(), answer = pick(check, "freight");
            merge(check, input);
            store.put(path, check);
            answer.add("stocks", each(input.get("purchases"), p -> {
                JsonObject stock = stored(check.get("stocks"), "product_id", field(p, "product_id")).deepCopy();
                stock.add("product_id", p.get("product_id"));
                stock.addProperty("out_of_stock", stock.has("remain_num") && num(stock, "remain_num") < num(p, "numbers"));
                // Where the stored stock names no state: 无货 when out of stock, else 有货.
                if (!stock.has("stock_state_name")) {
                    stock.addProperty("stock_state_name", stock.get("out_of_stock").getAsBoolean() ? "无货" : "有货");
                }
                return stock;
            }));
            return Answer.ok(answer);
        }
        switch (method) {
            case "GET":
                JsonObject company = user == null ? new JsonObject() : stored(ORGANIZATIONS, "no", field(user, "organization_code"));
                // With nothing stored: an order's cash coupon is what its amount passes the company's
                // hotel price limit by, its pay types the company's, and a booking or fare rule allows.
                if (found == null && action.equals("cash_coupon")) {
                    JsonElement order = resolve(parentOf(path));
                    double limit = num(company, "hotel_limit_price"), over = order == null ? 0 : num(order.getAsJsonObject(), "amount") - limit;
                    return Answer.ok(new Gson().toJsonTree(Map.of("limit_price", limit, "coupon_amount", limit > 0 && over > 0 ? over : 0)));
                }
                // With nothing stored, the unfinished-taxi check: the taxis still pending, waiting, arrived, processing
                // or awaiting payment (their service order's state), each its no and state, instead_call 1 where one
                // was called for someone else; no data where there are none.
                if (found == null && path.equals(pathOf(ApiUrls.TAXI_UNCOMPLETED_V3))) {
                    JsonArray unfinished = new JsonArray();
                    boolean instead = false;
                    for (JsonElement taxi : each(store.get(pathOf(ApiUrls.TAXIS_V3)), t -> t)) {
                        JsonObject ride = pick(taxi.getAsJsonObject(), "no", "state=service_order.state");
                        if (field(ride, "state").matches("pending|waiting|arrived|processing|pending_pay")) {
                            unfinished.add(ride);
                            instead |= field(taxi.getAsJsonObject(), "instead_call").equals("1");
                        }
                    }
                    return Answer.ok(unfinished.size() == 0 ? null : new Gson().toJsonTree(Map.of("instead_call", instead ? 1 : 0, "orders", unfinished)));
                }
                if (found == null && (action.equals("pay_types") || action.equals("can_book"))) {
                    return Answer.ok(action.equals("pay_types") ? company.get("pay_types") : new Gson().toJsonTree(Map.of("can_book", true)));
                }
                // A stored fare rule allows a fare within its cabins, price and discount, else names them.
                if (path.equals(pathOf(ApiUrls.getTravelRulesAirUrl("", "", "")))) {
                    JsonObject rule = found != null ? found.getAsJsonObject() : new JsonObject(), asked = new Gson().toJsonTree(query).getAsJsonObject();
                    boolean within = found == null || field(rule, "cabin").contains("\"" + field(asked, "cabin_type") + "\"")
                            && num(asked, "amount") <= num(rule, "price") && num(asked, "discount") <= num(rule, "discount");
                    return Answer.ok(new Gson().toJsonTree(within ? Map.of("result", true) : Map.of("result", false, "message",
                            "当前机票不符合企业订票规则=cabin:" + field(rule, "cabin") + ";price:" + field(rule, "price") + ";discount:" + field(rule, "discount"))));
                }
                // A stored train rule allows the seat categories and train types asked (each comma-separated) among its own.
                if (found != null && path.equals(pathOf(ApiUrls.TRAIN_CAN_BOOK))) {
                    boolean within = true;
                    for (String kind : new String[]{"seat_category", "train_type"}) {
                        for (String asked : query.getOrDefault(kind, "").split(",")) {
                            within &= asked.isEmpty() || field(found.getAsJsonObject(), kind).contains("\"" + asked + "\"");
                        }
                    }
                    return Answer.ok(new Gson().toJsonTree(Map.of("can_book", within)));
                }
                // A stored purchase rule allows an amount within its own; with none stored it allows.
                if (path.equals(pathOf(ApiUrls.getJdRulesUrl("")))) {
                    return Answer.ok(new Gson().toJsonTree(Map.of("result", found == null
                            || num(new Gson().toJsonTree(query).getAsJsonObject(), "amount") <= num(found.getAsJsonObject(), "amount"))));
                }
                // The shop's brands: the distinct brands of the products that the same category_id and keyword keep, in their stored order.
                if (path.equals(pathOf(ApiUrls.getBrandsUrl(0, "")))) {
                    Map<String, Object> brands = new LinkedHashMap<>();
                    for (JsonElement product : kept(each(store.get(pathOf(ApiUrls.JDS_PRODUCT_DETAIL_V2)), p -> p), query)) {
                        String brand = field(product.getAsJsonObject(), "brand");
                        brands.putIfAbsent(brand, Map.of("name", brand));
                    }
                    brands.remove("");
                    return Answer.ok(new Gson().toJsonTree(Map.of("brands", brands.values())));
                }
                // A code redeemed (a record stored at coupons/exchange, the code as its no) is the user's coupon,
                // awaiting use (待使用), and can't be redeemed again; any other code is refused.
                if (path.equals(pathOf(ApiUrls.COUPON_EXCHANGE))) {
                    JsonObject code = stored(path, "no", query.getOrDefault("no", ""));
                    if (code.size() == 0) {
                        return new Answer(200, 10001, "兑换失败", null);
                    }
                    store.get(path).getAsJsonArray().remove(code);
                    code.addProperty("status", "待使用");
                    return Answer.ok(new JsonPrimitive("兑换成功：" + field(append(pathOf(ApiUrls.COUPONS_V2), code), "name")));
                }
                if (found == null && path.substring(path.lastIndexOf('/')).matches(".*\\d.*")) {
                    return new Answer(200, 0, "Not Found", null);
                }
                // A hotel for a stay (check_in, check_out): each product's plans are the nights asked, one a night from
                // check_in to the night before check_out, dated that night, each its stored plan of that date, else its first.
                if (found != null && found.isJsonObject() && parentOf(path).equals(pathOf(ApiUrls.HOTELS)) && !query.getOrDefault("check_in", "").isEmpty()) {
                    found = found.deepCopy();
                    for (JsonElement room : each(found.getAsJsonObject().get("rooms"), r -> r)) {
                        for (JsonElement product : each(room.getAsJsonObject().get("products"), p -> p)) {
                            JsonArray plans = each(product.getAsJsonObject().get("plans"), p -> p), nights = new JsonArray();
                            LocalDate night = LocalDate.parse(query.get("check_in")), out = LocalDate.parse(query.get("check_out"));
                            for (; plans.size() > 0 && night.isBefore(out); night = night.plusDays(1)) {
                                JsonObject plan = stored(plans, "date", night.toString());
                                nights.add(plan = (plan.size() > 0 ? plan : plans.get(0).getAsJsonObject()).deepCopy());
                                plan.addProperty("date", night.toString());
                            }
                            product.getAsJsonObject().add("plans", nights);
                        }
                    }
                }
                // A bus schedule's check (schedule_no), an international fare's (flightId) or a domestic flight's cabins and
                // prices (its departure_trip's flight_no the departure_no asked, its return_trip's the return_no where one is
                // sent) is the one stored for the one asked, as one object; none where none is. Each pair: field, query key.
                String[] checked = path.equals(pathOf(ApiUrls.getBusScheduleVerifyUrl("", "", "", "", "", "", ""))) ? new String[]{"schedule_no", "schedule_no"}
                        : path.equals(pathOf(ApiUrls.INTL_VERIFY_PRICE)) ? new String[]{"flightId", "flightId"}
                        : path.equals(pathOf(ApiUrls.FLIGHT_PRICE)) ? new String[]{"departure_trip.flight_no", "departure_no", "return_trip.flight_no", "return_no"} : null;
                if (checked != null) {
                    String[] asked = checked.clone();
                    for (int i = 1; i < asked.length; i += 2) {
                        asked[i] = query.getOrDefault(checked[i], "");
                    }
                    JsonObject check = stored(path, asked).deepCopy();
                    // A fare's stored check is one adult's: asked for adultCount, its price and tax are theirs.
                    for (String sum : new String[]{"costTotalPrice", "totalTax"}) {
                        if (check.has(sum) && query.containsKey("adultCount")) {
                            check.addProperty(sum, num(check, sum) * Integer.parseInt(query.get("adultCount")));
                        }
                    }
                    return Answer.ok(check.size() > 0 ? check : null);
                }
                if (found != null && found.isJsonArray() && path.equals(pathOf(ApiUrls.getTrainUrl("", "", "")))) {
                    return trains(found.getAsJsonArray(), query);
                }
                // The bus search: the schedules whose Departure, Destination and DepartureDate are those asked.
                if (path.equals(pathOf(ApiUrls.getBusSchedulesUrl("", "", "")))) {
                    for (String[] key : new String[][]{{"departure", "Departure"}, {"destination", "Destination"}, {"date", "DepartureDate"}}) {
                        query.put(key[1], Objects.toString(query.remove(key[0]), ""));
                    }
                }
                // The flight-number list: the statuses of the flight_no asked (in any case) planned to leave on the date asked.
                if (path.equals(pathOf(ApiUrls.getFlightStatusUrl("", ""))) && found != null) {
                    String no = Objects.toString(query.remove("flight_no"), ""), day = Objects.toString(query.remove("date"), "");
                    found = only(found, s -> field(s, "FlightNo").equalsIgnoreCase(no) && field(s, "FlightDeptimePlanDate").startsWith(day));
                }
                // A sold-out train's segments: those of the train_no and from_station asked on its date (train_at, in any
                // format), whatever their to_station, as a segment ends before or after the train's arrival.
                if (path.equals(pathOf(ApiUrls.getTrainRangeUrl("", "", "", ""))) && found != null) {
                    query.remove("to_station");
                    String day = Objects.toString(query.remove("date"), "").replaceAll("\\D", "");
                    found = only(found, s -> field(s, "train_at").replaceAll("\\D", "").startsWith(day));
                }
                // The user's own contact (myself=true): the one tagged myself among those the rest of the query keeps, as one
                // object; no data where there is none.
                if (path.equals(pathOf(ApiUrls.CONTACTS)) && "true".equals(query.remove("myself"))) {
                    List<JsonElement> myself = kept(only(found, c -> field(c, "tag").equals("myself")), query);
                    return Answer.ok(myself.isEmpty() ? null : myself.get(0));
                }
                // The hotel list's subways: the lines of the record stored for the city asked (also named less a trailing 市
                // or 县), else none, in the form the list reads.
                if (path.equals(pathOf(ApiUrls.SUBWAYS))) {
                    List<JsonElement> city = kept(each(found, s -> s), query);
                    return Answer.ok(city.isEmpty() ? JsonParser.parseString("{\"lines\":[]}") : pick(city.get(0).getAsJsonObject(), "lines"));
                }
                // The domestic search: the stored answer with the departure_trip flights from the airport (dpt) of the flight
                // city whose short_name is from to that (arr) of to, and the return_trip flights back where a return_date is sent.
                if (found != null && found.isJsonObject() && path.equals(pathOf(ApiUrls.getFlightSearchUrl(true, "", "", "", "")))) {
                    JsonObject shown = found.getAsJsonObject().deepCopy();
                    Function<String, String> airport = city -> field(stored(pathOf(ApiUrls.FLIGHT_CITY_QUERY), "short_name", query.getOrDefault(city, "")), "airport_code");
                    String from = airport.apply("from"), to = airport.apply("to");
                    shown.add("departure_trip", only(shown.get("departure_trip"), f -> field(f, "dpt").equals(from) && field(f, "arr").equals(to)));
                    shown.add("return_trip", only(query.containsKey("return_date") ? shown.get("return_trip") : null,
                            f -> field(f, "dpt").equals(to) && field(f, "arr").equals(from)));
                    return Answer.ok(shown);
                }
                // The international search: the stored answer with the flights whose first leg leaves the city of
                // query[from] on query[date] and arrives at the city of query[to] (each city of api/intl/cities by its code,
                // or by its pinyin, the code an approval's search sends), and, with a query[returnDate], whose last leg
                // leaves the city of query[to] on that day for the city of query[from], else that are of one leg (one way);
                // paged by query[pageIndex] (from 0) and query[pageSize], a later page with empty filter lists, as the list adds them to the first page's.
                if (found != null && found.isJsonObject() && path.equals(pathOf(ApiUrls.getInternationalFlightUrl(null, null, null, null, "", "", null)))) {
                    JsonObject shown = found.getAsJsonObject().deepCopy();
                    String[] cities = new String[2];
                    for (int i = 0; i < 2; i++) {
                        String code = query.getOrDefault(i == 0 ? "query[from]" : "query[to]", "");
                        JsonObject city = stored(pathOf(ApiUrls.INTL_CITY_QUERY), "code", code);
                        cities[i] = field(city.size() > 0 ? city : stored(pathOf(ApiUrls.INTL_CITY_QUERY), "pinyin", code), "name");
                    }
                    JsonArray flights = new JsonArray();
                    String returnDate = query.get("query[returnDate]");
                    for (JsonElement flight : each(shown.get("flight_result"), f -> f)) {
                        JsonArray legs = each(flight.getAsJsonObject().get("flightDetails"), l -> l);
                        if (legs.size() > 0 && flies(legs.get(0), cities[0], cities[1], query.getOrDefault("query[date]", ""))
                                && (returnDate == null ? legs.size() == 1 : flies(legs.get(legs.size() - 1), cities[1], cities[0], returnDate))) {
                            flights.add(flight);
                        }
                    }
                    int page = Integer.parseInt(query.getOrDefault("query[pageIndex]", "0"));
                    int size = Integer.parseInt(query.getOrDefault("query[pageSize]", String.valueOf(flights.size())));
                    JsonArray paged = new JsonArray();
                    for (int i = page * size; i < Math.min(flights.size(), (page + 1) * size); i++) {
                        paged.add(flights.get(i));
                    }
                    shown.add("flight_result", paged);
                    if (page > 0) {
                        for (String list : new String[]{"transit_city", "org_cities", "dst_cities", "airlines"}) {
                            shown.add(list, new JsonArray());
                        }
                    }
                    return Answer.ok(shown);
                }
                if (found != null && found.isJsonObject() && isTree(found)) {
                    return Answer.ok(names(found, query));
                }
                // A list kept as an object's result (or users) is listed as a collection is; typed taxi
                // places are those whose name or address holds the input.
                String kept = found != null && found.isJsonObject() && found.getAsJsonObject().has("users") ? "users" : "result";
                if (found != null && found.isJsonObject() && found.getAsJsonObject().get(kept) instanceof JsonArray) {
                    JsonObject shown = found.getAsJsonObject().deepCopy();
                    shown.add(kept, list(shown.getAsJsonArray(kept), query).data);
                    return Answer.ok(shown);
                }
                if (found != null && found.isJsonObject() && path.equals(pathOf(ApiUrls.TAXI_ADDRESS_WITH_COLLECTION))) {
                    JsonObject shown = found.getAsJsonObject().deepCopy();
                    shown.add("place_data", only(shown.get("place_data"),
                            place -> (field(place, "displayname") + field(place, "address")).contains(query.getOrDefault("input", ""))));
                    return Answer.ok(shown);
                }
                // An order list's tab keeps the orders its name says: those not yet finished, the finished ones, or all.
                String[] tab = TABS.get(path);
                if (tab != null && found != null && found.isJsonArray()) {
                    String value = String.valueOf(query.remove(tab[0]));
                    JsonArray inTab = new JsonArray();
                    for (JsonElement order : found.getAsJsonArray()) {
                        // Left out where the tab names the other kind.
                        if (!value.equals(FINISHED.contains(field(order.getAsJsonObject(), "state")) ? tab[1] : tab[2])) {
                            inTab.add(order);
                        }
                    }
                    found = inTab;
                }
                // The flight list's tab keeps the orders in the states it names; an order a change order names is changed.
                String states = path.equals(pathOf(ApiUrls.FLIGHT_ORDERS_INDEX)) ? FLIGHT_TABS.get(String.valueOf(query.remove("order_type"))) : null;
                if (states != null && found != null && found.isJsonArray()) {
                    JsonArray changes = each(found, o -> pick(o, "no=change_order.orderNo")), inTab = new JsonArray();
                    for (JsonElement order : found.getAsJsonArray()) {
                        JsonObject listed = order.getAsJsonObject();
                        if ((stored(changes, "no", field(listed, "no")).size() > 0 ? "改签" : field(pick(listed, "s=service_order.state"), "s")).matches(states)) {
                            inTab.add(order);
                        }
                    }
                    found = inTab;
                }
                // The grab list (train orders, grab=true): the grabs alone, service_order.order_type 2 as a placed grab has it.
                if (path.equals(pathOf(ApiUrls.TRAIN_ORDERS)) && "true".equals(query.remove("grab")) && found != null && found.isJsonArray()) {
                    found = only(found, order -> num(order, "service_order.order_type") == 2);
                }
                // The coupons usable on the order named (no): those not yet used whose rule_type, where there is one,
                // names the order's kind (KINDS, by the collection the order is stored in).
                if (path.equals(pathOf(ApiUrls.COUPONS_V2)) && query.containsKey("no") && found != null && found.isJsonArray()) {
                    String no = query.remove("no"), kind = "";
                    for (Map.Entry<String, String> orders : KINDS.entrySet()) {
                        kind = stored(orders.getKey(), "no", no).size() > 0 ? orders.getValue() : kind;
                    }
                    JsonArray usable = new JsonArray();
                    for (JsonElement coupon : found.getAsJsonArray()) {
                        if (!field(coupon.getAsJsonObject(), "status").equals("已使用")
                                && field(coupon.getAsJsonObject(), "rule_type").matches("(\\[])?|.*\"(" + kind + ")\".*")) {
                            usable.add(coupon);
                        }
                    }
                    found = usable;
                }
                // A hotel list's distance is each hotel's straight line from the location asked (lng,lat), in km with
                // three decimals; none where no location is asked. Stored records keep theirs.
                if (path.equals(pathOf(ApiUrls.HOTELS)) && found != null && found.isJsonArray()) {
                    String location = query.getOrDefault("location", "");
                    String[] at = location.split(",");
                    found = each(found, hotel -> {
                        JsonObject shown = hotel.deepCopy();
                        shown.remove("distance");
                        if (location.matches("-?[\\d.]+,-?[\\d.]+") && shown.has("latitude")) {
                            shown.addProperty("distance", String.format(Locale.ROOT, "%.3f", distance(Double.parseDouble(at[1]),
                                    Double.parseDouble(at[0]), num(shown, "latitude"), num(shown, "longitude")) / 1000));
                        }
                        return shown;
                    });
                }
                return found != null && found.isJsonArray() ? list(found.getAsJsonArray(), query)
                        : Answer.ok(found != null ? found : new JsonArray());
            case "DELETE":
                // Deleting an order cancels it; it stays listed.
                if (found != null && found.isJsonObject() && parentOf(path).endsWith("orders")) {
                    return orderAction(method, "cancel", path, query, input, user);
                }
                if (found != null && found.isJsonObject() && !store.containsKey(path)) {
                    store.get(parentOf(path)).getAsJsonArray().remove(found);
                } else {
                    store.remove(path);
                }
                return Answer.ok(null);
            default:
                if (found != null && found.isJsonObject()) {
                    merge(found.getAsJsonObject(), input);
                    return Answer.ok(found);
                }
                if (found == null && method.equals("PUT")) {
                    store.put(path, input);
                    return Answer.ok(input);
                }
                return Answer.ok(append(path, input));
        }
    }

    /** Everything under api/ needs a token but signing up, resetting the password, WeChat sign-in, the version and the start-page images. */
    private static boolean isPrivate(String path) {
        return path.startsWith("api/") && !path.equals(pathOf(ApiUrls.FORGET_PASSWORD))
                && !path.equals(pathOf(ApiUrls.AUTH_WECHAT_USER))
                && !path.equals(pathOf(ApiUrls.CUSTOMERS)) && !path.equals(pathOf(ApiUrls.VERSION))
                && !path.equals(pathOf(ApiUrls.getAssetImagesUrl("")));
    }

    private Answer signIn(JsonObject input) {
        String cell = field(input, "cell");
        JsonObject user = findUser(cell);
        if (user == null) {
            return new Answer(200, 10004, "您未加入企业", null);
        }
        boolean codeMatches = input.has("code") && field(input, "code").equals(codes.get(cell));
        boolean passwordMatches = !field(input, "password").isEmpty() && field(input, "password").equals(field(user, "password"));
        if (!codeMatches && !passwordMatches) {
            return new Answer(200, 10001, "验证码或密码错误", null);
        }
        codes.remove(cell);
        JsonObject login = new JsonObject();
        login.addProperty("token", signIn(cell));
        login.addProperty("cell", cell);
        // A user is new while no pay code is stored for them.
        login.addProperty("new_user", field(user, "pay_code").isEmpty());
        return Answer.ok(login);
    }

    /** The signed-in user's own addresses: the user centre, the pay code and the companies; null for any other path. */
    private Answer userAnswer(String method, String path, JsonObject user, JsonObject input) {
        if (path.equals(pathOf(ApiUrls.USER_CENTER))) {
            if (!method.equals("GET")) {
                merge(user, input.has("user") ? input.getAsJsonObject("user") : input);
            }
            JsonObject shown = user.deepCopy();
            shown.remove("password");
            shown.remove("pay_code");
            shown.add("organizations", companies(user));
            return Answer.ok(shown);
        }
        if (path.equals(pathOf(ApiUrls.SWITCH_ORGANIZATION))) {
            for (JsonElement company : companies(user)) {
                if (field(company.getAsJsonObject(), "id").equals(field(input, "organization_id"))) {
                    user.addProperty("organization_code", field(company.getAsJsonObject(), "no"));
                    user.addProperty("organization", field(company.getAsJsonObject(), "name"));
                }
            }
            return Answer.ok(companies(user));
        }
        if (path.equals(pathOf(ApiUrls.SET_PAY_CODE))) {
            JsonObject fields = input.has("user") ? input.getAsJsonObject("user") : input;
            if (fields.has("old_pay_code") && !field(fields, "old_pay_code").equals(field(user, "pay_code"))) {
                return new Answer(200, 10002, WRONG_CODE, null);
            }
            user.addProperty("pay_code", field(fields, "pay_code"));
            user.addProperty("has_pay_code", true);
            return Answer.ok(payCodeCheck(user));
        }
        if (path.equals(pathOf(ApiUrls.CHANGE_PAY_CODE))) {
            return reset(user, input, "pay_code");
        }
        if (path.equals(pathOf(ApiUrls.VALIDATE_PAY_CODE))) {
            return field(input, "pay_code").equals(field(user, "pay_code")) ? Answer.ok(null) : new Answer(200, 10002, WRONG_CODE, null);
        }
        if (path.equals(pathOf(ApiUrls.SET_SMALL_PAYMENT))) {
            user.addProperty("small_payment", Boolean.parseBoolean(field(input, "small_payment")));
        }
        return path.equals(pathOf(ApiUrls.CHECK_PAY_CODE)) || path.equals(pathOf(ApiUrls.SET_SMALL_PAYMENT))
                ? Answer.ok(payCodeCheck(user)) : null;
    }

    /** Sets the user's secret (password or pay_code) from the request when its SMS code is the one sent to the cell. */
    private Answer reset(JsonObject user, JsonObject input, String secret) {
        String cell = field(input, "cell");
        if (user == null || !cell.equals(field(user, "cell")) || !field(input, "code").equals(codes.get(cell))) {
            return new Answer(200, 10001, "验证码错误", null);
        }
        codes.remove(cell);
        user.addProperty(secret, field(input, secret));
        user.addProperty("has_pay_code", !field(user, "pay_code").isEmpty());
        return Answer.ok(null);
    }

    /** What the pay-code check answers: whether the user has a pay code, the password-free setting and, with it on, the code. */
    private static JsonObject payCodeCheck(JsonObject user) {
        JsonObject check = new JsonObject();
        check.addProperty("result", !field(user, "pay_code").isEmpty());
        check.addProperty("small_payment", Boolean.parseBoolean(field(user, "small_payment")));
        check.add("small_payment_limit", user.get("small_payment_limit"));
        if (Boolean.parseBoolean(field(user, "small_payment"))) {
            check.addProperty("pay_code", field(user, "pay_code"));
        }
        return check;
    }

    /** The user's companies (the organizations of organization_codes), the current one (organization_code) first and is_default. */
    private JsonArray companies(JsonObject user) {
        List<String> mine = Arrays.asList(field(user, "organization_codes").split(","));
        JsonArray companies = new JsonArray();
        for (boolean current : new boolean[]{true, false}) {
            for (JsonElement organization : store.get(ORGANIZATIONS).getAsJsonArray()) {
                String no = field(organization.getAsJsonObject(), "no");
                if (mine.contains(no) && no.equals(field(user, "organization_code")) == current) {
                    JsonObject company = organization.getAsJsonObject().deepCopy();
                    company.addProperty("is_default", current);
                    companies.add(company);
                }
            }
        }
        return companies;
    }

    /** The cart (the object at jds/cart): adding (POST), setting (PUT) or removing (DELETE .../product id) an item changes its cart_products. */
    private Answer cart(String method, String path, JsonObject input) {
        JsonElement cart = store.get(pathOf(ApiUrls.JDS_CART));
        if (cart == null || !cart.isJsonObject()) {
            cart = new JsonObject();
            cart.getAsJsonObject().addProperty("id", 1);
            store.put(pathOf(ApiUrls.JDS_CART), cart);
        }
        if (!cart.getAsJsonObject().has("cart_products")) {
            cart.getAsJsonObject().add("cart_products", new JsonArray());
        }
        JsonArray items = cart.getAsJsonObject().getAsJsonArray("cart_products");
        String productId = method.equals("DELETE") ? path.substring(path.lastIndexOf('/') + 1) : field(input, "product_id");
        JsonObject item = null;
        for (JsonElement each : items) {
            if (field(each.getAsJsonObject().getAsJsonObject("product"), "id").equals(productId)) {
                item = each.getAsJsonObject();
            }
        }
        if (method.equals("DELETE")) {
            items.remove(item);
            return Answer.ok(cart);
        }
        if (item == null) {
            JsonElement product = resolve(pathOf(ApiUrls.JDS_PRODUCT_DETAIL_V2) + "/" + productId);
            item = new JsonObject();
            item.addProperty("id", nextId++);
            item.addProperty("numbers", 0);
            item.add("product", product != null ? product : new Gson().toJsonTree(Map.of("id", productId)));
            item.add("current_price", item.getAsJsonObject("product").get("price"));
            items.add(item);
        }
        item.addProperty("numbers", (method.equals("POST") ? (int) num(item, "numbers") : 0) + (int) num(input, "numbers"));
        return Answer.ok(cart);
    }

    /**
     * Places an order; answers it, or the list of a round trip's legs. The service_order the
     * screens read is made from the request: a domestic flight leg (dept_order, return_order) is
     * its flight_info with the passengers, contact, insurances and refund rules; an international
     * order (igola_order) its segments, passengers, contact, tax and insurances; a train order (train_at) one
     * ticket per passenger, a grab (train_no a list) its trains and seats; a purchase its products
     * and freight; a hotel, bus, transfer or express order, or a taxi, its own fields (see the
     * class comment); else the request's own service_order, or the request itself.
     */
    private Answer placeOrder(String path, JsonObject request, JsonObject user) {
        if (request.has("dept_order")) {
            JsonArray placed = new JsonArray();
            for (String leg : new String[]{"dept_order", "return_order"}) {
                if (request.has(leg)) {
                    placed.add(flightLeg(path, request, leg));
                }
            }
            return Answer.ok(placed);
        }
        JsonObject service = request.has("service_order") ? request.getAsJsonObject("service_order").deepCopy() : request.deepCopy();
        JsonArray passengers = request.has("passengers") ? request.getAsJsonArray("passengers") : new JsonArray();
        double amount = num(request, "estimate_price") + num(request, "ticket_price") * passengers.size();
        String state = null, stateName = "待支付";
        if (request.has("igola_order")) {
            JsonObject igola = request.getAsJsonObject("igola_order");
            JsonArray segments = new JsonArray(), legs = request.getAsJsonArray("flight_info");
            for (int voyage = 1; voyage <= legs.size(); voyage++) {
                JsonObject flight = legs.get(voyage - 1).getAsJsonObject();
                JsonArray leg = each(flight.get("segments"), s -> {
                    JsonObject segment = pick(s, "org_city_name=org.cityName", "dst_city_name=dst.cityName",
                        "org_time=org.time", "dst_time=dst.time", "org_name=org.name", "dst_name=dst.name", "org_terminal=orgTerminal",
                        "dst_terminal=dstTerminal", "airline_name=airlineName", "flight_no=flightNo", "carrier", "logo_url",
                        "duration_hour_minute=durationHourMinute", "plan_style=planeStyle");
                    // An order's times read "yyyy-MM-ddTHH:mm:ss.SSS" (the search's "yyyy-MM-dd HH:mm").
                    for (String time : new String[]{"org_time", "dst_time"}) {
                        segment.addProperty(time, field(segment, time).replace(' ', 'T') + ":00.000");
                    }
                    return segment;
                });
                // Each segment names its leg (voyage_no: 1 out, 2 back) and its place in that leg (segment_no, from 0).
                for (int i = 0; i < leg.size(); i++) {
                    leg.get(i).getAsJsonObject().addProperty("voyage_no", String.valueOf(voyage));
                    leg.get(i).getAsJsonObject().addProperty("segment_no", String.valueOf(i));
                }
                segments.addAll(leg);
                service.add("rules", flight.get("rules"));
                service.addProperty(voyage == 1 ? "org_all_time" : "dst_all_time", field(flight, "durationHourMinute"));
            }
            service.addProperty("order_type", legs.size() == 2 ? "2" : "1");    // a round trip, else one way
            service.add("international_flight_segments", segments);
            service.add("international_flight_passengers", each(igola.get("passengers"), p -> pick(p, "first_name=firstName",
                    "lasts_name=lastName", "cardType", "card_num=cardNum")));
            service.add("international_insurances", insurances(path, request, "international_insurance_passengers"));
            merge(service, pick(igola, "contact_first_name=contact.firstName", "contact_last_name=contact.lastName",
                    "contact_mobile=contact.mobileNum", "contact_email=contact.email", "total_tax=totalTax"));
            double insured = insured(request);
            request.addProperty("insurance_amount", insured);
            amount = num(igola, "price") + insured;
            state = "待支付";
        } else if (request.has("train_at")) {
            boolean grab = request.get("train_no").isJsonArray();
            String trains = pathOf(ApiUrls.getTrainUrl("", "", ""));
            // A grab awaits payment (prepending); its ticket costs the highest price of its seats on
            // its trains (as the train search stores them), its train is the one marked main.
            double[] highest = {0};
            if (grab) {
                service.add("grab_train_no", each(request.get("train_no"), t -> pick(t, "name", "text=name", "main")));
                service.add("grab_seat_category", each(request.get("seat_class"), s -> {
                    JsonObject seat = pick(s, "name=category", "text=category", "main");
                    for (JsonElement choice : request.getAsJsonArray("train_no")) {
                        JsonObject offered = pick(stored(trains, "trainNo", field(choice.getAsJsonObject(), "name")), "seat=tickets." + field(s, "category"));
                        merge(seat, pick(offered, "text=seat.seatName"));
                        highest[0] = Math.max(highest[0], num(offered, "seat.price"));
                    }
                    return seat;
                }));
                service.addProperty("train_no", field(service.getAsJsonArray("grab_train_no").get(0).getAsJsonObject(), "name"));
                for (JsonElement choice : service.getAsJsonArray("grab_train_no")) {
                    if (field(choice.getAsJsonObject(), "main").equals("true")) {
                        service.add("train_no", choice.getAsJsonObject().get("name"));
                    }
                }
                service.addProperty("order_type", 2);
                state = "prepending";
            }
            String date = field(request, "train_at").replaceFirst("(\\d{4})(\\d\\d)(\\d\\d)", "$1-$2-$3");
            JsonObject train = stored(trains, "trainNo", field(service, "train_no"));
            merge(service, pick(request, "contacts=contact_info.name", "contact_mobile=contact_info.mobile"));
            service.addProperty("departure_at", date + " " + (train.has("fromTime") ? field(train, "fromTime") : "00:00"));
            service.addProperty("arrival_at", date + " " + (train.has("toTime") ? field(train, "toTime") : "00:00"));
            service.addProperty("run_time_span", (int) num(train, "runTimeSpan"));
            String seat = grab ? field(service.getAsJsonArray("grab_seat_category").get(0).getAsJsonObject(), "name") : null;
            service.add("tickets", each(passengers, p -> {
                JsonObject ticket = pick(p, "seat_category=seat_class", "price=ticket_price");
                ticket.add("passenger", pick(p, "name", "id_no", "id_type", "sex", "birthday"));
                ticket.getAsJsonObject("passenger").addProperty("id_type_name", idTypeName(field(p, "id_no"), field(p, "name")));
                JsonObject insurance = stored(parentOf(path) + "/insurances", "pub_pid", field(p, "insure_id"));
                if (insurance.size() > 0) {
                    ticket.add("insurance", pick(insurance, "insure_name", "price=insure_unit_price", "unit_price=insure_unit_price"));
                }
                ticket.addProperty("state", grab ? "pending" : "seat_succeed");
                ticket.addProperty("seat_category", grab ? seat : field(ticket, "seat_category"));
                merge(ticket, pick(train, "seat_category_name=tickets." + field(ticket, "seat_category") + ".seatName"));
                ticket.addProperty("price", grab ? highest[0] : num(ticket, "price"));
                // Each ticket has its id and its refund estimate: its price back, with no fee stored.
                ticket.addProperty("id", nextId++);
                ticket.addProperty("estimate_refund_service_charge", 0);
                ticket.add("estimate_refund_price", ticket.get("price"));
                return ticket;
            }));
            // The amount is the tickets with their insurance and a grab's fee of 30 a ticket; order_amount the tickets alone.
            amount = 0;
            double fares = 0;
            for (JsonElement ticket : service.getAsJsonArray("tickets")) {
                fares += num(ticket.getAsJsonObject(), "price");
                amount += num(ticket.getAsJsonObject(), "price") + num(ticket.getAsJsonObject(), "insurance.price") + (grab ? 30 : 0);
            }
            request.addProperty("order_amount", fares);
            // A ticket order's seats are booked at once; it is to be paid within 20 minutes.
            if (!grab) {
                state = "seat_succeed";
                stateName = "占座成功";
                service.addProperty("expired_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 20 * 60000)));
            }
        } else if (request.has("purchases")) {
            service.add("order_products", each(request.get("purchases"), p -> {
                JsonObject line = pick(p, "numbers");
                JsonElement product = resolve(pathOf(ApiUrls.JDS_PRODUCT_DETAIL_V2) + "/" + field(p, "product_id"));
                line.add("product", product != null ? product : pick(p, "id=product_id"));
                line.add("price", line.getAsJsonObject("product").get("price"));
                return line;
            }));
            amount = 0;
            for (JsonElement line : service.getAsJsonArray("order_products")) {
                amount += num(line.getAsJsonObject(), "price") * num(line.getAsJsonObject(), "numbers");
            }
            service.addProperty("price", amount);
            JsonElement check = resolve(pathOf(ApiUrls.JDS_ORDER_CHECK));
            service.addProperty("freight", check != null && check.isJsonObject() ? num(check.getAsJsonObject(), "freight") : 0);
            amount += num(service, "freight");
        } else if (path.equals(pathOf(ApiUrls.HOTEL_ORDERS))) {
            JsonElement stored = resolve(pathOf(ApiUrls.getHotelDetailUrl("", "", field(request, "hotel_id"))));
            JsonObject hotel = stored == null ? new JsonObject() : stored.getAsJsonObject().has("hotel") ? stored.getAsJsonObject().getAsJsonObject("hotel") : stored.getAsJsonObject();
            service.add("hotel", pick(hotel, "id", "name", "address", "phone", "city", "latitude", "longitude", "image_url"));
            service.add("hotel_name", hotel.get("name"));
            service.add("order_items", each(request.get("order_items"), i -> pick(i, "plan_date=date", "price", "settle_price", "meal_type")));
            service.addProperty("customer_nums", request.getAsJsonArray("customers").size());
            request.add("refunds", new JsonArray());
            // No penalty is due where none is given: a paid order's cancel reads 手续费 0.
            if (!service.has("penalty")) {
                service.addProperty("penalty", 0);
            }
            amount = 0;
            for (JsonElement item : request.getAsJsonArray("order_items")) {
                amount += num(item.getAsJsonObject(), "price") * num(request, "room_nums");
            }
        } else if (path.equals(pathOf(ApiUrls.BUS_ORDERS))) {
            JsonObject verify = stored(pathOf(ApiUrls.getBusScheduleVerifyUrl("", "", "", "", "", "", "")), "schedule_no", field(request, "schedule_no"));
            double fee = num(verify, "service_price");
            // The schedule check's refund terms: refundable online until refund_before_depart minutes before departure.
            service.addProperty("can_refund", num(verify, "can_refund") == 1);
            service.addProperty("online_refund", num(verify, "can_refund") == 1);
            DateTimeFormatter minutes = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
            service.addProperty("refund_end_at", LocalDateTime.parse(field(request, "departure_at"), minutes)
                    .minusMinutes((long) num(verify, "refund_before_depart")).format(minutes));
            JsonArray revenues = each(request.get("revenues"), r -> {
                JsonObject offered = stored(pathOf(ApiUrls.getBusRevenuesUrl("", "", "", "", "", "")), "type", field(r, "type"), "product_id", field(r, "product_id"));
                return offered.size() > 0 ? offered : r;
            });
            service.add("tickets", each(passengers, p -> {
                JsonObject ticket = pick(request, "price=ticket_price");
                ticket.addProperty("service_price", fee);
                ticket.add("passenger", pick(p, "name", "id_no", "id_type"));
                ticket.getAsJsonObject("passenger").addProperty("id_type_name", idTypeName(field(p, "id_no"), field(p, "name")));
                ticket.add("revenues", revenues);
                return ticket;
            }));
            merge(service, pick(request, "contacts=contact_info.name", "contact_mobile=contact_info.mobile", "contact_id_no=contact_info.id_no"));
            service.addProperty("contact_id_type_name", idTypeName(field(service, "contact_id_no"), field(service, "contacts")));
            amount = num(request, "ticket_price") + fee;
            for (JsonElement revenue : revenues) {
                amount += num(revenue.getAsJsonObject(), "product_price");
            }
            amount *= passengers.size();
        } else if (path.equals(pathOf(ApiUrls.CAR_ORDERS))) {
            service.addProperty("product_name", Map.of("12", "接机", "13", "送机", "14", "接站", "15", "送站").get(field(request, "product_id")));
            // The price the confirm screen showed, where one is sent.
            amount = request.has("sale_price") ? num(request, "sale_price") : amount;
        } else if (path.equals(pathOf(ApiUrls.EXPRESS_ORDERS))) {
            amount = num(stored(pathOf(ApiUrls.EXPRESS_DELIVER_TIMES), "business_type", field(service, "express_type")), "price");
            service.addProperty("estimate_price", amount);
        }
        // An express order, or a taxi called with the company's pay type, is paid by the company.
        if (path.equals(pathOf(ApiUrls.EXPRESS_ORDERS)) || field(request, "pay_type").equals("Company")) {
            request.addProperty("pay_type_name", "企业支付");
        }
        if (request.has("service_order") && !service.has("transport_no")) {
            service.addProperty("transport_no", "");
        }
        JsonObject order = newOrder(path, request, service, amount);
        if (state != null) {
            setState(order, state, stateName);
        }
        if (path.equals(pathOf(ApiUrls.TAXIS_V3))) {
            JsonElement contact = resolve(pathOf(ApiUrls.CONTACTS) + "/" + field(request, "contact_person_id"));
            merge(service, contact != null ? pick(contact.getAsJsonObject(), "passenger_name=name", "passenger_phone=mobile")
                    : pick(user, "passenger_name=name", "passenger_phone=cell"));
            merge(service, pick(request, "from=start_name", "to=end_name"));
            // Its source is the name of the first provider sent (by number), as its screens compare it.
            String provider = field(request, "source").split(",")[0];
            if (provider.matches("\\d")) {
                service.addProperty("source", PROVIDERS.get(Integer.parseInt(provider)));
            }
            service.add("order_type", request.get("type"));
            // Not complained about yet (未投诉), as its detail and its complaint read it.
            service.addProperty("complaint_state", "未投诉");
            setState(order, "pending", "待调度");
            service.addProperty("state_name", "待调度");
            order.addProperty("mode", 0);
        }
        return Answer.ok(order);
    }

    /** One leg of a domestic flight order: the leg's flight_info with the passengers, contact, insurances and refund rules. */
    private JsonObject flightLeg(String path, JsonObject request, String leg) {
        JsonObject detail = request.getAsJsonObject(leg);
        JsonObject info = detail.getAsJsonObject("flight_info");
        JsonArray passengers = request.getAsJsonArray("passengers");
        JsonObject service = info.deepCopy();
        service.addProperty("order_type", !request.has("return_order") ? "单程" : leg.equals("dept_order") ? "去程" : "返程");
        service.addProperty("state", "待支付");
        merge(service, pick(info, "flight_com=carrier_name", "flight_real_com=" + (field(info, "real_carrier_name").isEmpty() ? "carrier_name" : "real_carrier_name"), "cabin_type=cabin"));
        merge(service, pick(request, "contact=contact_person.contact", "contact_mobile=contact_person.contactMob"));
        service.add("tgq_show_data", info.get("tgq_rules"));
        service.add("flight_order_passengers", each(passengers, p -> {
            JsonObject passenger = pick(p, "name", "age_type=ageType", "card_type=cardType", "card_no=cardNo", "sex", "birthday");
            passenger.addProperty("id", nextId++);
            // The app sends an adult as age type 0; an order names it.
            if (field(passenger, "age_type").equals("0")) {
                passenger.addProperty("age_type", "成人");
            }
            return passenger;
        }));
        service.add("flight_insurances", insurances(path, request, "flight_insurance_passengers"));
        double insured = insured(request);
        JsonObject order = request.deepCopy();
        order.remove("dept_order");
        order.remove("return_order");
        order.addProperty("out_source_price", num(detail, "print_price") * passengers.size());
        order.addProperty("insurance_amount", insured);
        return newOrder(path, order, service, (num(detail, "print_price") + num(info, "arf") + num(info, "tof")) * passengers.size() + insured);
    }

    /** What the request's insurances cost: each one's price for each of its passengers. */
    private static double insured(JsonObject request) {
        double insured = 0;
        for (JsonElement insurance : request.has("insurance") && request.get("insurance").isJsonArray() ? request.getAsJsonArray("insurance") : new JsonArray()) {
            JsonElement passengers = insurance.getAsJsonObject().get("passengers");
            insured += num(insurance.getAsJsonObject(), "price") * (passengers != null && passengers.isJsonArray() ? passengers.getAsJsonArray().size() : 0);
        }
        return insured;
    }

    /**
     * The name of the kind of the saved contacts' certificate with that number, else of the
     * certificate of the stored 12306 traveller of that name ("" when none has it).
     */
    private String idTypeName(String number, String name) {
        JsonElement contacts = store.get(pathOf(ApiUrls.CONTACTS));
        for (JsonElement contact : contacts != null && contacts.isJsonArray() ? contacts.getAsJsonArray() : new JsonArray()) {
            for (JsonElement certificate : each(contact.getAsJsonObject().get("certificates"), c -> c)) {
                if (field(certificate.getAsJsonObject(), "no").equals(number)) {
                    return field(certificate.getAsJsonObject(), "kind_name");
                }
            }
        }
        JsonElement travellers = store.get(pathOf(ApiUrls.TRAIN_OFFICIAL_TRAVELERS));
        for (JsonElement traveller : travellers != null && travellers.isJsonObject() ? each(travellers.getAsJsonObject().get("memberLinkers"), t -> t) : new JsonArray()) {
            if (field(traveller.getAsJsonObject(), "passengerName").equals(name)) {
                return field(traveller.getAsJsonObject(), "certTypeName");
            }
        }
        return "";
    }

    /**
     * The request's insurances as a flight order holds them: each one's product_code, price and
     * passengers (under the name given) with the product_name of the module's insurance (stored
     * at .../insurances beside its orders) of that product_code.
     */
    private JsonArray insurances(String path, JsonObject request, String passengers) {
        return each(request.get("insurance"), i -> {
            JsonObject insurance = pick(i, "product_code", "price", passengers + "=passengers");
            insurance.add("product_name", stored(parentOf(path) + "/insurances", "product_code", field(i, "product_code")).get("full_name"));
            return insurance;
        });
    }

    /** Stores a new order of the request at the path: pending (待支付), its time, amount and service_order. */
    private JsonObject newOrder(String path, JsonObject request, JsonObject service, double amount) {
        JsonObject order = request.deepCopy();
        setState(order, WAIT_PAY.contains(path) ? "wait_pay" : "pending", "待支付");
        order.add("service_order", service);
        if (!service.has("state")) {
            service.addProperty("state", "pending");
        }
        order.addProperty("pay_state", "pending");
        order.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        for (String name : new String[]{"amount", "total_amount", "order_amount"}) {
            if (!order.has(name)) {
                order.addProperty(name, amount);
            }
        }
        order.addProperty("strategy_amount", 0);
        order.addProperty("coupon_amount", 0);
        if (order.has("project_id") && !order.has("project_name")) {
            order.add("project_name", stored(pathOf(ApiUrls.PROJECT_USER_PROJECTS), "id", field(order, "project_id")).get("name"));
        }
        // A domestic flight's departure and arrival, each its day and time.
        if (service.has("dept_time")) {
            service.addProperty("dept_day_time", field(service, "dept_date") + " " + field(service, "dept_time"));
            service.addProperty("arr_day_time", field(service, "arr_date") + " " + field(service, "arr_time"));
        }
        return append(path, order);
    }

    /**
     * A change_order is a new order (in the collection of the order it changes) for the new flight
     * of order_info, its service_order the changed one (the passengers named, with their
     * insurances) with the old as parent_order, awaiting payment of all_fee; a refund_order marks the order it names refunding. Each answers its order;
     * one for an order not held here is null (stored like any other POST).
     */
    private Answer changeOrRefund(JsonObject request) {
        boolean change = request.has("change_order");
        JsonObject named = request.getAsJsonObject(change ? "change_order" : "refund_order");
        JsonObject order = findByNo(field(named, "orderNo"));
        if (order == null) {
            return null;
        }
        if (!change && named.has("passengerInfos")) {
            // An international refund: the passengers it names (by card number) are refunding, with
            // its reason, their fee (0 where none is stored) and what comes back: the ticket's price
            // (the order's less its insurance, a passenger's share) less the fee. The order is then named from its passengers.
            JsonArray passengers = order.getAsJsonObject("service_order").getAsJsonArray("international_flight_passengers");
            double ticket = (num(order, "amount") - num(order, "insurance_amount")) / passengers.size();
            for (JsonElement passenger : passengers) {
                for (JsonElement applied : named.getAsJsonArray("passengerInfos")) {
                    if (field(passenger.getAsJsonObject(), "card_num").equals(field(applied.getAsJsonObject(), "cardNum"))) {
                        double fee = num(passenger.getAsJsonObject(), "refund_fee");
                        passenger.getAsJsonObject().addProperty("refund_fee", StringUtil.formatAmount(fee));
                        passenger.getAsJsonObject().addProperty("trans_amount", StringUtil.formatAmount(ticket - fee));
                        passenger.getAsJsonObject().addProperty("order_status", "REFUNDING");
                        passenger.getAsJsonObject().add("reason_type", named.get("reasonType"));
                    }
                }
            }
            nameByPassengers(order);
            return Answer.ok(order);
        }
        if (!change) {
            setState(order, "refunding", "退票中");
            return Answer.ok(order);
        }
        JsonObject service = order.getAsJsonObject("service_order").deepCopy();
        service.add("parent_order", order.getAsJsonObject("service_order").deepCopy());
        merge(service, request.getAsJsonObject("order_info"));
        // Its cabin_type is the new cabin's code (order_info's is its name), as a placed order's.
        merge(service, pick(named, "flight_num=flightNo", "cabin=cabinCode", "cabin_type=cabinCode", "dept_date=startDate", "dept_time=startTime", "arr_time=endTime"));
        // The new flight's carrier, for the passengers the change names (passengerIds).
        merge(service, pick(request.getAsJsonObject("order_info"), "flight_real_com=flight_com"));
        List<String> changing = Arrays.asList(field(named, "passengerIds").split(","));
        JsonArray passengers = new JsonArray();
        List<String> cards = new ArrayList<>();
        for (JsonElement passenger : each(service.get("flight_order_passengers"), p -> p)) {
            if (changing.contains(field(passenger.getAsJsonObject(), "id"))) {
                passengers.add(passenger);
                cards.add(field(passenger.getAsJsonObject(), "card_no"));
            }
        }
        service.add("flight_order_passengers", passengers);
        // Their insurances alone (by certificate number).
        JsonArray insurances = new JsonArray();
        for (JsonElement insurance : each(service.get("flight_insurances"), i -> i)) {
            JsonArray insured = new JsonArray();
            for (JsonElement p : each(insurance.getAsJsonObject().get("flight_insurance_passengers"), p -> p)) {
                if (cards.contains(field(p.getAsJsonObject(), "cardNo"))) {
                    insured.add(p);
                }
            }
            insurance.getAsJsonObject().add("flight_insurance_passengers", insured);
            if (insured.size() > 0) {
                insurances.add(insurance);
            }
        }
        service.add("flight_insurances", insurances);
        // The new flight lands on its departure day, or the next when it lands at an earlier hour.
        service.addProperty("arr_date", LocalDate.parse(field(named, "startDate"))
                .plusDays(field(named, "endTime").compareTo(field(named, "startTime")) < 0 ? 1 : 0).toString());
        request.add("pay_type", order.get("pay_type"));
        service.addProperty("order_type", "改签");
        service.addProperty("state", "改签待支付");
        for (Map.Entry<String, JsonElement> stored : store.entrySet()) {
            if (stored.getValue().isJsonArray() && stored.getValue().getAsJsonArray().contains(order)) {
                return Answer.ok(newOrder(stored.getKey(), request, service, num(request.getAsJsonObject("order_info"), "all_fee")));
            }
        }
        return new Answer(404, 404, "Not Found", null);
    }

    /**
     * A train ticket's change (POST .../reschedule?ticket_id=): a change order (order_type 1) placed
     * for the passenger on the new train and seat class, at the seat's stored price, naming the old
     * order's ticket and price (origin_ticket), its change fee (0 where none is stored) and whether
     * the old order was paid by the company; the old ticket is rescheduling (改签中), naming the new
     * order (reschedule_ticket). A DELETE cancels the change order and gives the old ticket back as issued.
     */
    private Answer reschedule(String method, String orderPath, Map<String, String> query, JsonObject input, JsonObject user) {
        JsonObject order = resolve(orderPath).getAsJsonObject();
        if (method.equals("DELETE")) {
            JsonObject origin = pick(order, "o=service_order.tickets").getAsJsonArray("o").get(0).getAsJsonObject().getAsJsonObject("origin_ticket");
            JsonObject old = ticketOf(findByNo(field(origin, "order_no")), field(origin, "id"));
            setState(old, "issued", "出票成功");
            old.remove("reschedule_ticket");
            return orderAction(method, "cancel", orderPath, query, input, user);
        }
        JsonObject old = ticketOf(order, query.get("ticket_id"));
        String seat = field(input, "seat_class");
        JsonObject train = stored(pathOf(ApiUrls.getTrainUrl("", "", "")), "trainNo", field(input, "train_no"));
        JsonObject passenger = pick(old.getAsJsonObject("passenger"), "name", "id_no", "id_type", "sex", "birthday");
        merge(passenger, pick(train, "ticket_price=tickets." + seat + ".price"));
        passenger.addProperty("seat_class", seat);
        JsonObject request = pick(input, "train_no", "train_at", "query_key");
        merge(request, pick(order, "from_station=service_order.from_station", "to_station=service_order.to_station"));
        request.add("contact_info", pick(order, "name=service_order.contacts", "mobile=service_order.contact_mobile"));
        request.add("passengers", new Gson().toJsonTree(List.of(passenger)));
        JsonObject change = placeOrder(parentOf(orderPath), request, user).data.getAsJsonObject();
        JsonObject service = change.getAsJsonObject("service_order"), ticket = service.getAsJsonArray("tickets").get(0).getAsJsonObject();
        double fee = num(order, "service_order.change_service_charge");
        service.addProperty("order_type", 1);
        service.addProperty("change_service_charge", fee);
        change.addProperty("amount", num(change, "amount") + fee);
        change.add("total_amount", change.get("amount"));
        change.addProperty("origin_is_company_pay", field(order, "pay_type").equals("Business"));
        ticket.add("origin_ticket", pick(old, "id", "price"));
        ticket.getAsJsonObject("origin_ticket").add("order_no", order.get("no"));
        setState(old, "rescheduling", "改签中");
        old.add("reschedule_ticket", pick(ticket, "id", "price"));
        old.getAsJsonObject("reschedule_ticket").add("order_no", change.get("no"));
        return Answer.ok(change);
    }

    /** The order's ticket whose id is the value; a new object where there is none. */
    private static JsonObject ticketOf(JsonObject order, String id) {
        return stored(order == null ? null : pick(order, "t=service_order.tickets").get("t"), "id", id);
    }

    private Answer orderAction(String method, String action, String orderPath, Map<String, String> query, JsonObject input, JsonObject user) {
        JsonElement found = resolve(orderPath);
        String no = query.containsKey("no") ? query.get("no") : input.has("no") ? field(input, "no") : orderPath.substring(orderPath.lastIndexOf('/') + 1);
        JsonObject order = found != null && found.isJsonObject() ? found.getAsJsonObject() : findByNo(no);
        if (order == null) {
            return new Answer(404, 404, "Not Found", null);
        }
        // A paid transfer whose cancel costs a fee (its penalty_amount) is cancelled only with the fee accepted
        // (expensed=true); else the answer names the fee (penalty:<fee>), as its detail asks it, and nothing changes.
        if (action.equals("cancel") && orderPath.startsWith(pathOf(ApiUrls.CAR_ORDERS) + "/") && field(order, "pay_state").equals("pay_succeed")
                && num(order, "service_order.penalty_amount") > 0 && !"true".equals(query.get("expensed"))) {
            return new Answer(200, 10001, "penalty:" + field(order.getAsJsonObject("service_order"), "penalty_amount"), null);
        }
        if (action.equals("cancel") || action.equals("refund")) {
            // A refund naming a ticket (ticket_id) refunds that ticket; its order once none of its tickets
            // is left issued or being changed (rescheduling).
            boolean issued = false;
            JsonArray tickets = each(pick(order, "t=service_order.tickets").get("t"), t -> t);
            for (JsonElement ticket : tickets) {
                if (action.equals("refund") && field(ticket.getAsJsonObject(), "id").equals(query.get("ticket_id"))) {
                    setState(ticket.getAsJsonObject(), "refunded", "已退票");
                }
                issued |= query.containsKey("ticket_id") && Arrays.asList("issued", "rescheduling").contains(field(ticket.getAsJsonObject(), "state"));
            }
            if (!issued) {
                setState(order, action.equals("cancel") ? "canceled" : "refunded", action.equals("cancel") ? "已取消" : "已退款");
            }
            // The user's cancel (manual_cancel); a taxi's service order, which its screens read, is cancelled
            // too, the taxi history (mode 1).
            if (action.equals("cancel") && order.get("service_order") instanceof JsonObject) {
                JsonObject service = order.getAsJsonObject("service_order");
                service.addProperty("manual_cancel", true);
                if (orderPath.startsWith(pathOf(ApiUrls.TAXIS_V3) + "/")) {
                    endRide(order, "cancel", "已取消");
                }
            }
            // A paid order cancelled or refunded whole gets back what was paid less the stored fee (a hotel's
            // penalty, a transfer's penalty_amount: the 手续费 their details show; 0 where none is stored), in
            // its refunds and its service order: the insurance (the first ticket's add-ons other than BusSpeed,
            // times the tickets, as the bus detail reads them) and the tickets' part (the rest).
            if (!issued && field(order, "pay_state").equals("pay_succeed")) {
                JsonObject refund = new JsonObject();
                refund.addProperty("status", "refund_succeed");
                refund.addProperty("status_name", "退款完成");
                refund.addProperty("amount", num(order, "amount") - num(order, "service_order.penalty") - num(order, "service_order.penalty_amount"));
                order.add("refunds", order.get("refunds") instanceof JsonArray ? order.get("refunds") : new JsonArray());
                order.getAsJsonArray("refunds").add(refund);
                double insurance = 0;
                for (JsonElement revenue : tickets.size() > 0 ? each(tickets.get(0).getAsJsonObject().get("revenues"), r -> r) : tickets) {
                    insurance += field(revenue.getAsJsonObject(), "type").equals("BusSpeed") ? 0 : num(revenue.getAsJsonObject(), "product_price") * tickets.size();
                }
                JsonObject service = order.get("service_order") instanceof JsonObject ? order.getAsJsonObject("service_order") : new JsonObject();
                service.add("refund_total_amount", refund.get("amount"));
                service.addProperty("refund_insurance_amount", insurance);
                service.addProperty("actual_refund_ticket_amount", num(refund, "amount") - insurance);
            }
            return Answer.ok(method.equals("POST") ? new JsonPrimitive(field(order, "state_name")) : order);
        }
        String payCode = query.containsKey("pay_code") ? query.get("pay_code") : field(input, "pay_code");
        if (user != null && !payCode.isEmpty() && !field(user, "pay_code").isEmpty() && !payCode.equals(field(user, "pay_code"))) {
            return new Answer(200, 10002, WRONG_CODE, null);
        }
        String payType = query.containsKey("pay_type") ? query.get("pay_type") : field(input, "pay_type");
        JsonObject result = new JsonObject();
        result.addProperty("trade_type", payType);
        if (payType.equals("Alipay")) {
            result.addProperty("status", "pending");
            // A plain trade_no and pay_type string, not the signed order info that Alipay's SDK
            // takes. The PayTask in these stubs ignores orderInfo in any case.
            result.addProperty("out_trade_string", "trade_no=" + field(order, "no") + "&pay_type=" + payType);
        } else if (payType.equals("Wechat")) {
            result.addProperty("status", "pending");
            result.addProperty("out_trade_string", weChatPayRequest(order).toString());
        } else {
            // A stored coupon chosen at payment (coupon_id) is the order's: its name and price, its
            // price taken off what is paid (never below 0); the coupon is used (已使用).
            JsonObject coupon = stored(pathOf(ApiUrls.COUPONS_V2), "id", query.containsKey("coupon_id") ? query.get("coupon_id") : field(input, "coupon_id"));
            if (coupon.size() > 0) {
                merge(order, pick(coupon, "coupon_name=name", "coupon_amount=price"));
                coupon.addProperty("status", "已使用");
                order.addProperty("amount", Math.max(0, num(order, "amount") - num(coupon, "price")));
            }
            // The company account (Business) pays the order and a round trip's return leg (back_no):
            // a flight (its service_order's state a name) is ticketed, a change done, an international
            // flight's passengers get their tickets (the order named from them: 出票完成); a bus or train
            // order's tickets are issued (a grab's are still to be had).
            boolean issues = orderPath.startsWith(pathOf(ApiUrls.BUS_ORDERS))
                    || orderPath.startsWith(pathOf(ApiUrls.TRAIN_ORDERS)) && num(order, "service_order.order_type") != 2;
            for (JsonObject paid : Arrays.asList(order, findByNo(query.get("back_no")))) {
                if (paid != null) {
                    String service = field(pick(paid, "state=service_order.state"), "state");
                    setState(paid, issues ? "issued" : "paid", issues ? "出票成功" : !service.matches(NAMED) ? "已支付" : service.startsWith("改签") ? "改签完成" : "出票完成");
                    // Each issued ticket gets its carriage and seat ("05车,12F"): the seat the order chose
                    // (choose_seats "1A2C": the first row's A, the next row's C), else the next in the row;
                    // a change's old ticket is changed.
                    JsonArray tickets = issues ? each(pick(paid, "t=service_order.tickets").get("t"), t -> t) : new JsonArray();
                    String chosen = field(paid, "choose_seats");
                    int carriage = 1 + random.nextInt(16), row = 1 + random.nextInt(17);
                    for (int i = 0; i < tickets.size(); i++) {
                        JsonObject ticket = tickets.get(i).getAsJsonObject();
                        setState(ticket, "issued", "出票成功");
                        boolean named = chosen.length() >= 2 * i + 2;
                        ticket.addProperty("seat_no", String.format("%02d车,%02d%s", carriage, row + (named ? chosen.charAt(2 * i) - '1' : i / 5),
                                named ? chosen.charAt(2 * i + 1) : "ABCDF".charAt(i % 5)));
                        if (ticket.has("origin_ticket")) {
                            JsonObject origin = ticket.getAsJsonObject("origin_ticket");
                            setState(ticketOf(findByNo(field(origin, "order_no")), field(origin, "id")), "rescheduled", "改签完成");
                        }
                    }
                    JsonArray passengers = each(pick(paid, "p=service_order.international_flight_passengers").get("p"), p -> p);
                    for (int i = 0; i < passengers.size(); i++) {
                        passengers.get(i).getAsJsonObject().addProperty("order_status", "SUCCESS");
                        passengers.get(i).getAsJsonObject().addProperty("support_ticket_no", field(paid, "no") + "-" + (i + 1));
                    }
                    if (passengers.size() > 0) {
                        nameByPassengers(paid);
                    }
                    paid.addProperty("pay_state", "pay_succeed");   // paid, as the detail screens read it
                    paid.addProperty("pay_type", "Business");
                    paid.addProperty("pay_type_name", "企业支付");
                }
            }
            // A paid taxi's service order is completed (已完成), the taxi history (mode 1).
            if (orderPath.startsWith(pathOf(ApiUrls.TAXIS_V3) + "/") && order.get("service_order") instanceof JsonObject) {
                endRide(order, "completed", "已完成");
            }
            result.addProperty("status", "paid");
        }
        return Answer.ok(result);
    }

    /** Ends a taxi's ride: its service order in the state (and its name) given, the taxi history (mode 1), which can be put out of use. */
    private static void endRide(JsonObject taxi, String state, String name) {
        taxi.addProperty("can_disable", true);
        taxi.getAsJsonObject("service_order").addProperty("state", state);
        taxi.getAsJsonObject("service_order").addProperty("state_name", name);
        taxi.addProperty("mode", 1);
    }

    /** WeChat Pay's request for the order (what the app hands to the WeChat SDK), signed with the sign key over its sorted fields. */
    private JsonObject weChatPayRequest(JsonObject order) {
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", "YOUR_WECHAT_APP_ID");
        fields.put("partnerid", "YOUR_WECHAT_PARTNER_ID");
        // prepayid is made here from the order's no. A real one comes back from WeChat Pay's
        // unified-order API for that order.
        fields.put("prepayid", "wx" + field(order, "no"));
        fields.put("package", "Sign=WXPay");
        fields.put("noncestr", Integer.toHexString(random.nextInt()));
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();
        JsonObject request = new JsonObject();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            signed.append(field.getKey()).append('=').append(field.getValue()).append('&');
            request.addProperty(field.getKey(), field.getValue());
        }
        request.addProperty("sign", Md5Util.md5(signed + "key=" + Md5Util.signKey).toUpperCase());
        return request;
    }

    /**
     * Sets the order's state and the names its screens show (state_name, out_source_status); a
     * state written as a name (international orders, a flight's service_order) keeps to names. A
     * finished order (FINISHED) can be put out of use (can_disable: the lists offer 删除).
     */
    private static void setState(JsonObject order, String state, String name) {
        order.addProperty("state", field(order, "state").matches(NAMED) ? name : state);
        order.addProperty("state_name", name);
        order.addProperty("out_source_status", name);
        order.addProperty("can_disable", FINISHED.contains(field(order, "state")));
        JsonElement service = order.get("service_order");
        if (service != null && service.isJsonObject() && field(service.getAsJsonObject(), "state").matches(NAMED)) {
            service.getAsJsonObject().addProperty("state", name);
        }
    }

    /**
     * Names an international order from its passengers: awaiting the refund's confirmation (退款待确认)
     * when every one is refunding, partly refunded (部分退票) when some are, ticketed (出票完成) when none is.
     */
    private static void nameByPassengers(JsonObject order) {
        JsonArray passengers = each(pick(order, "p=service_order.international_flight_passengers").get("p"), p -> p);
        int refunding = 0;
        for (JsonElement passenger : passengers) {
            refunding += field(passenger.getAsJsonObject(), "order_status").equals("REFUNDING") ? 1 : 0;
        }
        setState(order, refunding > 0 ? "refunding" : "paid", refunding == 0 ? "出票完成" : refunding < passengers.size() ? "部分退票" : "退款待确认");
    }

    /** A price quote: the quotes stored at the path whose fields equal the request's values naming them. */
    private Answer quotes(String path, JsonObject request) {
        Map<String, String> fields = new HashMap<>();
        for (Map.Entry<String, JsonElement> field : request.entrySet()) {
            if (field.getValue().isJsonPrimitive()) {
                fields.put(field.getKey(), field.getValue().getAsString());
            }
        }
        JsonElement stored = store.get(path);
        return list(stored != null && stored.isJsonArray() ? stored.getAsJsonArray() : new JsonArray(), fields);
    }

    /** The train search: the stored trains whose stations begin with the from and to stations or cities asked, as the list the app reads. */
    private static Answer trains(JsonArray trains, Map<String, String> query) {
        String from = query.getOrDefault("from_station", ""), to = query.getOrDefault("to_station", "");
        JsonArray matching = only(trains, train -> field(train, "fromStation").startsWith(from) && field(train, "toStation").startsWith(to));
        JsonObject list = new JsonObject();
        list.addProperty("fromStation", from);
        list.addProperty("toStation", to);
        list.addProperty("trainDate", query.get("date"));
        list.addProperty("queryKey", Md5Util.md5(from + "/" + to + "/" + query.get("date")));
        list.add("trains", matching);
        return Answer.ok(list);
    }

    /**
     * 12306 (the seeded accounts): signing in (PUT account) checks the account and password, and a
     * password reset (password, captcha, password/confirm) sends a code to the account's mobile and
     * sets the new password when that code comes back; null for the other paths.
     */
    private Answer official12306(String path, JsonObject input) {
        if (path.equals(pathOf(ApiUrls.TRAIN_OFFICIAL_ACCOUNT)) && input.has("password")) {
            return account12306("account", opened12306(field(input, "account")), "password", opened12306(field(input, "password"))) != null
                    ? null : new Answer(200, 10001, "12306账号或密码错误", null);
        }
        if (path.equals(pathOf(ApiUrls.TRAIN_OFFICIAL_RESET_PASSWORD))) {
            if (account12306("mobile", field(input, "mobile"), "id_no", opened12306(field(input, "id_no"))) == null) {
                return new Answer(200, 10001, "未找到该12306账号", null);
            }
            JsonObject reset = append(path, input);
            reset.addProperty("requestid", field(reset, "no"));
            return Answer.ok(reset);
        }
        if (!path.equals(pathOf(ApiUrls.TRAIN_OFFICIAL_CAPTCHA)) && !path.equals(pathOf(ApiUrls.TRAIN_OFFICIAL_RESET_PASSWORD_CONFIRM))) {
            return null;
        }
        JsonElement reset = resolve(pathOf(ApiUrls.TRAIN_OFFICIAL_RESET_PASSWORD) + "/" + field(input, "request_id"));
        if (reset == null) {
            return new Answer(200, 10001, "请先提交重置申请", null);
        }
        String mobile = field(reset.getAsJsonObject(), "mobile");
        if (path.equals(pathOf(ApiUrls.TRAIN_OFFICIAL_CAPTCHA))) {
            codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
            JsonObject sent = append(path, input);
            sent.addProperty("captcha", field(sent, "no"));
            return Answer.ok(sent);
        }
        if (!field(input, "captcha_code").equals(codes.get(mobile))) {
            return new Answer(200, 10001, "验证码错误", null);
        }
        codes.remove(mobile);
        account12306("mobile", mobile, "id_no", opened12306(field(reset.getAsJsonObject(), "id_no")))
                .addProperty("password", opened12306(field(reset.getAsJsonObject(), "new_password")));
        return Answer.ok(null);
    }

    /** The seeded 12306 account whose two fields have the two values. */
    private JsonObject account12306(String name, String value, String otherName, String otherValue) {
        for (JsonElement account : store.get(ACCOUNTS_12306).getAsJsonArray()) {
            if (field(account.getAsJsonObject(), name).equals(value) && field(account.getAsJsonObject(), otherName).equals(otherValue)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    /** A value sent in CertUtils' two layers (the outer keyed with the sign key, the inner with the app's package), opened. */
    private static String opened12306(String value) {
        return CertUtils.decrypt(new ContextWrapper(null) {
            @Override
            public String getPackageName() {
                return "com.elrevex.enterprisehouse100";
            }
        }, CertUtils.decrypt(value));
    }

    /**
     * The map web service in its own shape (status, message, result or data): ws/geocoder/v1
     * (location=lat,lng) answers the address, the seeded places within NEARBY as pois (nearest
     * first), the nearest as landmark_l2 (an untitled one where none is) and the nearest city of City.txt; ws/place/v1/search
     * (keyword, boundary=nearby(lat,lng,radius)) the places within the radius whose title,
     * address or category holds the keyword.
     */
    private Answer mapService(String path, Map<String, String> query) {
        // No key parameter is read, so every request is answered. The real map web service refuses
        // a request without a valid key.
        String[] at = query.getOrDefault("location", query.getOrDefault("boundary", "").replaceAll("^nearby\\(|\\)$", "")).split(",");
        double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]);
        double radius = path.startsWith("ws/geocoder") ? NEARBY : Double.parseDouble(at[2]);
        List<JsonObject> near = new ArrayList<>();
        for (JsonElement place : store.get(PLACES).getAsJsonArray()) {
            JsonObject found = place.getAsJsonObject().deepCopy();
            found.addProperty("_distance", Math.round(distance(lat, lng, num(found, "location.lat"), num(found, "location.lng"))));
            if (num(found, "_distance") <= radius && (field(found, "title") + field(found, "address") + field(found, "category"))
                    .contains(query.getOrDefault("keyword", ""))) {
                near.add(found);
            }
        }
        near.sort(Comparator.comparingDouble(place -> num(place, "_distance")));
        JsonArray places = new Gson().toJsonTree(near).getAsJsonArray();
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.addProperty("message", "query ok");
        if (!path.startsWith("ws/geocoder")) {
            // Every match comes back in one answer. The real place search pages its results by
            // page_size and page_index.
            answer.addProperty("count", places.size());
            answer.add("data", places);
            return new Answer(answer);
        }
        JsonObject city = nearestCity(lat, lng);
        JsonObject result = new JsonObject();
        result.add("location", new Gson().toJsonTree(Map.of("lat", lat, "lng", lng)));
        result.addProperty("address", field(city, "city_name") + "市" + (places.size() > 0 ? field(places.get(0).getAsJsonObject(), "address") : ""));
        // Only nation and city are given, with the nation always 中国 whatever the position. The
        // real geocoder also gives province, district and street, and the true nation.
        result.add("address_component", new Gson().toJsonTree(Map.of("nation", "中国", "city", field(city, "city_name") + "市")));
        // The nearest place is the landmark; with none within reach one with an empty title (the app then shows the city).
        result.add("address_reference", new JsonObject());
        result.getAsJsonObject("address_reference").add("landmark_l2", places.size() > 0 ? places.get(0) : new Gson().toJsonTree(Map.of("title", "")));
        // pois are always listed here. The real geocoder lists them only when get_poi=1 is asked
        // for.
        result.add("pois", places);
        answer.add("result", result);
        return new Answer(answer);
    }

    /** The city of CITIES nearest to the position. */
    private static JsonObject nearestCity(double lat, double lng) {
        JsonObject city = new JsonObject();
        for (JsonElement known : CITIES) {
            double d = distance(lat, lng, num(known.getAsJsonObject(), "latitude"), num(known.getAsJsonObject(), "longitude"));
            if (!city.has("city_name") || d < distance(lat, lng, num(city, "latitude"), num(city, "longitude"))) {
                city = known.getAsJsonObject();
            }
        }
        return city;
    }

    /** Metres between two positions on the earth. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The collection or object stored at the path, or the record of the parent collection whose id or no (or, for a reference, *_id) is the last segment. */
    private JsonElement resolve(String path) {
        if (store.containsKey(path)) {
            return store.get(path);
        }
        JsonElement parent = store.get(parentOf(path));
        if (parent != null && parent.isJsonArray()) {
            String key = path.substring(path.lastIndexOf('/') + 1);
            for (JsonElement record : parent.getAsJsonArray()) {
                if (record.isJsonObject() && (key.equals(field(record.getAsJsonObject(), "id")) || key.equals(field(record.getAsJsonObject(), "no")))) {
                    return record;
                }
            }
            for (JsonElement record : parent.getAsJsonArray()) {
                for (Map.Entry<String, JsonElement> field : record.isJsonObject() ? record.getAsJsonObject().entrySet() : new JsonObject().entrySet()) {
                    if (field.getKey().endsWith("_id") && key.equals(field(record.getAsJsonObject(), field.getKey()))) {
                        return record;
                    }
                }
            }
        }
        return null;
    }

    private JsonObject append(String path, JsonObject record) {
        JsonElement collection = store.get(path);
        if (collection == null || !collection.isJsonArray()) {
            collection = new JsonArray();
            store.put(path, collection);
        }
        if (!record.has("id")) {
            record.addProperty("id", nextId++);
        }
        if (!record.has("no")) {
            record.addProperty("no", "NO" + field(record, "id"));
        }
        collection.getAsJsonArray().add(record);
        return record;
    }

    /**
     * Keeps the records whose fields equal the non-empty query values naming them (plain values
     * are kept; a value holding commas is any of its parts; a name or its pinyin holds the value, a keyword is held by
     * any value of the record; a city is also named less a trailing 市 or 县; an id of -1 names none), priced within
     * min_price and max_price where asked, less those put out of use (disuse) unless the query asks for them.
     */
    private static List<JsonElement> kept(JsonArray records, Map<String, String> query) {
        List<JsonElement> matching = new ArrayList<>();
        for (JsonElement record : records) {
            JsonObject fields = record.isJsonObject() ? record.getAsJsonObject() : new JsonObject();
            boolean keep = !field(fields, "disuse").equals("true") || "true".equals(query.get("disuse"));
            for (Map.Entry<String, String> filter : query.entrySet()) {
                String key = filter.getKey(), value = filter.getValue();
                keep &= key.equals("keyword") ? holds(record, value) : value.isEmpty() || key.endsWith("_id") && value.equals("-1") || !fields.has(key)
                        || (key.equals("name") ? field(fields, key).contains(value) || field(fields, "pinyin").contains(value)
                                : value.equals(field(fields, key)) || Arrays.asList(value.split(",")).contains(field(fields, key)))
                        || key.equals("city") && value.replaceFirst("[市县]$", "").equals(field(fields, key));
            }
            keep &= !fields.has("price") || num(fields, "price") >= Double.parseDouble(query.getOrDefault("min_price", "-Infinity"))
                    && num(fields, "price") <= Double.parseDouble(query.getOrDefault("max_price", "Infinity"));
            if (keep) {
                matching.add(record);
            }
        }
        return matching;
    }

    /** The records that kept() keeps, ordered as an order or sort asks (SORTS), then the page cut out. */
    private static Answer list(JsonArray records, Map<String, String> query) {
        List<JsonElement> matching = kept(records, query);
        String by = SORTS.getOrDefault("order=" + query.get("order"), SORTS.getOrDefault("sort=" + query.get("sort"), ""));
        if (!by.isEmpty()) {
            Comparator<JsonElement> ascending = Comparator.comparingDouble(record -> num(record.getAsJsonObject(), by.replace("-", "")));
            matching.sort(by.startsWith("-") ? ascending.reversed() : ascending);
        }
        int page = query.containsKey("page") ? Math.max(1, Integer.parseInt(query.get("page"))) : 1;
        int perPage = query.containsKey("per_page") ? Integer.parseInt(query.get("per_page")) : 20;
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(matching.size(), page * perPage); i++) {
            data.add(matching.get(i));
        }
        int total = (matching.size() + perPage - 1) / perPage;
        JsonObject paging = new JsonObject();
        paging.addProperty("current", page);
        paging.addProperty("total", total);
        paging.addProperty("next", page < total ? page + 1 : 0);
        paging.addProperty("prev", page > 1 ? String.valueOf(page - 1) : null);
        Answer answer = Answer.ok(data);
        answer.page = paging;
        return answer;
    }

    /** Whether a text of the record, at any depth, holds the text. */
    private static boolean holds(JsonElement record, String text) {
        for (Map.Entry<String, JsonElement> field : record.isJsonObject() ? record.getAsJsonObject().entrySet() : new JsonObject().entrySet()) {
            if (holds(field.getValue(), text)) {
                return true;
            }
        }
        for (JsonElement value : record.isJsonArray() ? record.getAsJsonArray() : new JsonArray()) {
            if (holds(value, text)) {
                return true;
            }
        }
        return record.isJsonPrimitive() && record.getAsJsonPrimitive().isString() && record.getAsString().contains(text);
    }

    /** A tree of names: objects keyed by names (not field names) whose values are trees or lists of plain values. */
    private static boolean isTree(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement value : element.getAsJsonArray()) {
                if (!value.isJsonPrimitive()) {
                    return false;
                }
            }
            return true;
        }
        if (!element.isJsonObject() || element.getAsJsonObject().size() == 0) {
            return false;
        }
        for (Map.Entry<String, JsonElement> branch : element.getAsJsonObject().entrySet()) {
            if (!branch.getKey().matches(NAMED) || !isTree(branch.getValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The names of the tree's branch that the query values pick in turn, or of its top level: a
     * level's key (province, city) at its own depth of the tree, else any value at any depth.
     */
    private static JsonArray names(JsonElement tree, Map<String, String> query) {
        JsonElement root = tree;
        for (Map.Entry<String, String> pick : query.entrySet()) {
            JsonElement branch = branch(root, pick.getValue(), LEVELS.indexOf(pick.getKey()));
            branch = branch != null ? branch : branch(tree, pick.getValue(), -1);
            tree = branch != null ? branch : tree;
        }
        if (tree.isJsonArray()) {
            return tree.getAsJsonArray();
        }
        JsonArray names = new JsonArray();
        for (String name : tree.getAsJsonObject().keySet()) {
            names.add(name);
        }
        return names;
    }

    /** The branch of that name at the depth (0 the top level) or, for a depth below 0, at any depth; null when there is none. */
    private static JsonElement branch(JsonElement tree, String name, int depth) {
        if (!tree.isJsonObject()) {
            return null;
        }
        if (depth <= 0 && tree.getAsJsonObject().has(name)) {
            return tree.getAsJsonObject().get(name);
        }
        for (Map.Entry<String, JsonElement> child : depth == 0 ? new JsonObject().entrySet() : tree.getAsJsonObject().entrySet()) {
            JsonElement found = branch(child.getValue(), name, depth - 1);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private JsonObject findUser(String cell) {
        for (JsonElement user : store.get(USERS).getAsJsonArray()) {
            if (cell != null && cell.equals(field(user.getAsJsonObject(), "cell"))) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The record of the collection stored at the path whose fields (or dotted paths into it) hold the values named in turn
     * (name, value, ...; the first value not empty, a later empty one no value); an empty record
     * when there is none.
     */
    private JsonObject stored(String path, String... pairs) {
        return stored(store.get(path), pairs);
    }

    /** The record of the list whose fields hold the values named in turn, as stored(path, ...) finds it. */
    private static JsonObject stored(JsonElement records, String... pairs) {
        for (JsonElement record : records != null && records.isJsonArray() ? records.getAsJsonArray() : new JsonArray()) {
            boolean same = record.isJsonObject() && !pairs[1].isEmpty();
            for (int i = 0; same && i < pairs.length; i += 2) {
                same = pairs[i + 1].isEmpty() || pairs[i + 1].equals(field(pick(record.getAsJsonObject(), "value=" + pairs[i]), "value"));
            }
            if (same) {
                return record.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    /** The order whose no (or order_number) is the value, in a stored collection or an object's result list. */
    private JsonObject findByNo(String no) {
        for (JsonElement stored : store.values()) {
            JsonElement records = stored.isJsonObject() && stored.getAsJsonObject().has("result") ? stored.getAsJsonObject().get("result") : stored;
            if (no != null && !no.isEmpty() && records.isJsonArray()) {
                for (JsonElement record : records.getAsJsonArray()) {
                    if (record.isJsonObject() && (no.equals(field(record.getAsJsonObject(), "no")) || no.equals(field(record.getAsJsonObject(), "order_number")))) {
                        return record.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    /** Whether an international flight's leg leaves the city from on the day (its time's date) and arrives at the city to. */
    private static boolean flies(JsonElement leg, String from, String to, String day) {
        JsonArray segments = each(leg.getAsJsonObject().get("segments"), s -> s);
        if (segments.size() == 0) {
            return false;
        }
        JsonObject first = pick(segments.get(0).getAsJsonObject(), "from=org.cityName", "time=org.time");
        return field(first, "from").equals(from) && field(first, "time").startsWith(day)
                && field(pick(segments.get(segments.size() - 1).getAsJsonObject(), "to=dst.cityName"), "to").equals(to);
    }

    private static void merge(JsonObject target, JsonObject fields) {
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            target.add(field.getKey(), field.getValue());
        }
    }

    /** The fields named "name" or "to=from" (from a dotted path into the object) that the object has. */
    private static JsonObject pick(JsonObject object, String... names) {
        JsonObject picked = new JsonObject();
        for (String name : names) {
            String[] path = name.substring(name.indexOf('=') + 1).split("\\.");
            JsonElement value = object;
            for (String step : path) {
                value = value != null && value.isJsonObject() ? value.getAsJsonObject().get(step) : null;
            }
            if (value != null) {
                picked.add(name.contains("=") ? name.substring(0, name.indexOf('=')) : name, value);
            }
        }
        return picked;
    }

    /** The objects of the list (none for no list) that the test keeps. */
    private static JsonArray only(JsonElement list, Predicate<JsonObject> keep) {
        JsonArray kept = new JsonArray();
        for (JsonElement item : each(list, i -> i)) {
            if (keep.test(item.getAsJsonObject())) {
                kept.add(item);
            }
        }
        return kept;
    }

    /** Each object of the list (none for no list) made into another. */
    private static JsonArray each(JsonElement list, Function<JsonObject, JsonObject> make) {
        JsonArray made = new JsonArray();
        for (JsonElement item : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray()) {
            made.add(make.apply(item.getAsJsonObject()));
        }
        return made;
    }

    /** The number at the dotted path in the object; 0 when there is none. */
    private static double num(JsonObject object, String name) {
        JsonObject holder = pick(object, "value=" + name);
        try {
            return holder.has("value") ? Double.parseDouble(field(holder, "value")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String field(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static String parentOf(String path) {
        return path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "";
    }

    /** Sets a form field; a key a[b] is the field b of the object a. */
    private static void putField(JsonObject target, String key, String value) {
        int open = key.indexOf('['), close = key.indexOf(']', open);
        if (open <= 0 || close < 0) {
            target.addProperty(key, value);
            return;
        }
        String name = key.substring(0, open);
        if (!target.has(name) || !target.get(name).isJsonObject()) {
            target.add(name, new JsonObject());
        }
        putField(target.getAsJsonObject(name), key.substring(open + 1, close) + key.substring(close + 1), value);
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            try {
                fields.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return fields;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static class Answer {
        final int status;
        final int code;
        final String message;
        final JsonElement data;
        JsonObject page;
        /** A whole answer in another service's own shape (the map web service), sent as it is. */
        JsonObject own;

        Answer(int status, int code, String message, JsonElement data) {
            this.status = status;
            this.code = code;
            this.message = message;
            this.data = data;
        }

        Answer(JsonObject own) {
            this(200, 0, "", null);
            this.own = own;
        }

        static Answer ok(JsonElement data) {
            return new Answer(200, 0, "", data);
        }

        String toJson() {
            if (own != null) {
                return own.toString();
            }
            JsonObject envelope = new JsonObject();
            envelope.addProperty("code", code);
            envelope.addProperty("message", message);
            envelope.add("data", data == null ? JsonNull.INSTANCE : data);
            if (page != null) {
                envelope.add("page", page);
            }
            return envelope.toString();
        }
    }
}
