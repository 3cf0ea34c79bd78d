package com.elrevex.enterprisehouse100.backend;

import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the app's server (everything under ApiUrls.HOST), for tests and runs on this
 * machine: the JDK's HTTP server on 127.0.0.1 over one in-memory JSON store, seeded from
 * seed.json beside this file. Every answer is the envelope the app reads (code, message, data,
 * page).
 * <p>
 * A path holds a collection (a list of records) or a single object. GET returns what is stored at
 * a path (a collection filtered by the query parameters that name fields and paged by page and
 * per_page, or the record whose id or no is the last segment); POST stores the body and the query
 * fields in the collection at the path (giving it an id and a no when it has none), or merges them
 * into the record the path names; PUT merges; DELETE removes.
 * <p>
 * The server decides only here: sign-in and SMS codes (a token for a seeded user, then checked in
 * the Authorization header "Token token=..." with 401 otherwise), the user centre (the signed-in
 * user), and the order actions .../cancel, .../refund and .../pay: paying with the company account
 * marks the order paid, Alipay and WeChat Pay answer pending with a trade string and leave the
 * order unpaid; a POST to .../estimates (a price quote) answers the quotes stored there that match the request.
 */
public class Backend {
    private static final String USERS = "api/users";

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
                    input.addProperty(field.getKey(), field.getValue());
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
        if (path.equals(pathOf(ApiUrls.USER_SEND_CODE))) {
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(field(input, "cell"), code);
            return Answer.ok(null);
        }
        if (path.equals(pathOf(ApiUrls.USER_SIGN_IN))) {
            return signIn(input);
        }
        String userId = authorization == null ? null : tokens.get(authorization.replaceFirst("^Token token=", ""));
        if (userId == null && isPrivate(path)) {
            return new Answer(401, 401, "Unauthorized", null);
        }
        if (path.equals(pathOf(ApiUrls.USER_CENTER))) {
            path = USERS + "/" + userId;
        }
        String action = path.substring(path.lastIndexOf('/') + 1);
        if (action.equals("pay") || action.equals("cancel") || action.equals("refund")) {
            return orderAction(action, path.substring(0, path.lastIndexOf('/')), query, input);
        }
        if (action.equals("estimates") && method.equals("POST")) {
            return quotes(path, input);
        }
        JsonElement found = resolve(path);
        switch (method) {
            case "GET":
                return found != null && found.isJsonArray() ? list(found.getAsJsonArray(), query)
                        : Answer.ok(found != null ? found : new JsonArray());
            case "DELETE":
                if (found != null && found.isJsonObject() && !store.containsKey(path)) {
                    store.get(parentOf(path)).getAsJsonArray().remove(found);
                } else {
                    store.remove(path);
                }
                return Answer.ok(null);
            default:
                for (Map.Entry<String, String> field : query.entrySet()) {
                    if (!field.getKey().equals("page") && !field.getKey().equals("per_page") && !input.has(field.getKey())) {
                        input.addProperty(field.getKey(), field.getValue());
                    }
                }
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
        login.addProperty("new_user", false);
        return Answer.ok(login);
    }

    private Answer orderAction(String action, String orderPath, Map<String, String> query, JsonObject input) {
        JsonElement found = resolve(orderPath);
        String no = query.containsKey("no") ? query.get("no") : field(input, "no");
        JsonObject order = found != null && found.isJsonObject() ? found.getAsJsonObject() : findByNo(no);
        if (order == null) {
            return new Answer(404, 404, "Not Found", null);
        }
        if (action.equals("cancel")) {
            order.addProperty("state", "canceled");
            return Answer.ok(order);
        }
        if (action.equals("refund")) {
            order.addProperty("state", "refunded");
            return Answer.ok(order);
        }
        String payType = query.containsKey("pay_type") ? query.get("pay_type") : field(input, "pay_type");
        JsonObject result = new JsonObject();
        result.addProperty("trade_type", payType);
        if (payType.equals("Alipay") || payType.equals("Wechat")) {
            result.addProperty("status", "pending");
            result.addProperty("out_trade_string", "trade_no=" + field(order, "no") + "&pay_type=" + payType);
        } else {
            order.addProperty("state", "paid");
            order.addProperty("pay_state", "paid");
            result.addProperty("status", "paid");
        }
        return Answer.ok(result);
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

    /** The collection or object stored at the path, or the record of the parent collection whose id or no is the last segment. */
    private JsonElement resolve(String path) {
        if (store.containsKey(path)) {
            return store.get(path);
        }
        JsonElement parent = store.get(parentOf(path));
        if (parent != null && parent.isJsonArray()) {
            String key = path.substring(path.lastIndexOf('/') + 1);
            for (JsonElement record : parent.getAsJsonArray()) {
                if (key.equals(field(record.getAsJsonObject(), "id")) || key.equals(field(record.getAsJsonObject(), "no"))) {
                    return record;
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

    /** Keeps the records whose fields equal the non-empty query values naming them, then cuts out the page. */
    private static Answer list(JsonArray records, Map<String, String> query) {
        JsonArray matching = new JsonArray();
        for (JsonElement record : records) {
            boolean keep = true;
            for (Map.Entry<String, String> filter : query.entrySet()) {
                JsonObject fields = record.getAsJsonObject();
                if (!filter.getValue().isEmpty() && fields.has(filter.getKey())
                        && !filter.getValue().equals(field(fields, filter.getKey()))) {
                    keep = false;
                }
            }
            if (keep) {
                matching.add(record);
            }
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

    private JsonObject findUser(String cell) {
        for (JsonElement user : store.get(USERS).getAsJsonArray()) {
            if (cell != null && cell.equals(field(user.getAsJsonObject(), "cell"))) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject findByNo(String no) {
        for (JsonElement stored : store.values()) {
            if (no != null && !no.isEmpty() && stored.isJsonArray()) {
                for (JsonElement record : stored.getAsJsonArray()) {
                    if (no.equals(field(record.getAsJsonObject(), "no"))) {
                        return record.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private static void merge(JsonObject target, JsonObject fields) {
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            target.add(field.getKey(), field.getValue());
        }
    }

    private static String field(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static String parentOf(String path) {
        return path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "";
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

        Answer(int status, int code, String message, JsonElement data) {
            this.status = status;
            this.code = code;
            this.message = message;
            this.data = data;
        }

        static Answer ok(JsonElement data) {
            return new Answer(200, 0, "", data);
        }

        String toJson() {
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
