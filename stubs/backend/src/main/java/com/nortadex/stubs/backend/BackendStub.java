/*
 * Stand-in for the product's backend API, for tests and the example app (not product code).
 * A small local HTTP server (the JDK's com.sun.net.httpserver) that answers the requests the SDK
 * sends, in the shapes the SDK's converters and error handlers read. Its state is kept in memory,
 * seeded from stubs/backend/data.json. Paying by card goes through Billing, which answers unpaid
 * unless a test sets it paid with setBillingPaid.
 */
package com.nortadex.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Every service's path prefix ("v1/", "api/v3/" ...) is dropped, so the server answers the SDK's
 * relative paths whatever ApiService sends them, when pacify.api.url is this server's getUrl().
 */
public final class BackendStub {

    public static final File DATA_FILE = new File("stubs/backend/data.json");

    private static final Pattern SERVICE_PREFIX = Pattern.compile("^/*((api/)?v\\d+/)?");
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    /** The error codes the SDK's PacifyErrorCode reads, with the HTTP status they come with. */
    private enum Err {
        InvalidParam(400, "101"), MissingParam(400, "102"), CallNotFound(404, "106"),
        MembershipExpired(403, "112"), UserAlreadyExists(400, "4005"),
        NoAuthenticityToken(401, "4009"), InvalidAuthenticityToken(401, "40010"),
        NoSdkUserToken(400, "40051"), InvalidSdkOrgApiKey(401, "40053"), NoSdkUserEmail(400, "40056"),
        NoSdkUserFirstName(400, "40057"), NoSdkPaymentInfo(400, "40062"),
        SdkUserWasNotCreated(400, "40063"), NoPlanCode(400, "40065"),
        InvalidOrgSecretKeyOrPlanCode(400, "40067"), NoCouponCode(400, "40068"),
        UserNotFound(404, "4041"), CouponCodeNotFound(404, "4042"), InternalError(500, "5001"),
        NoRoute(404, "");

        final int status;
        final String code;

        Err(int status, String code) {
            this.status = status;
            this.code = code;
        }

        ApiError error(String message) {
            return new ApiError(this, message);
        }
    }

    private static final class ApiError extends RuntimeException {
        final Err err;

        ApiError(Err err, String message) {
            super(message);
            this.err = err;
        }

        JsonObject toJson() {
            JsonObject res = new JsonObject();
            res.addProperty("message", getMessage());
            res.addProperty("type", err.name());
            res.addProperty("code", err.code);
            return res;
        }
    }

    /** Card billing: answers unpaid unless a test's own call set it paid. */
    private static final class Billing {
        private boolean paid;

        boolean charge(String cardNumber, double amount) {
            return paid;
        }
    }

    /** One requested call and what was recorded against it; getters give copies. */
    public static final class Call {
        private final String id;
        private final String userAuthToken;
        private final String roomName;
        private final String videoToken;
        private final JsonObject provider;
        private final JsonObject request;
        private volatile JsonObject end;
        private volatile JsonObject feedback;

        Call(String id, String userAuthToken, JsonObject provider, JsonObject request) {
            this.id = id;
            this.userAuthToken = userAuthToken;
            this.roomName = "room-" + id;
            this.videoToken = "video-" + UUID.randomUUID();
            this.provider = provider;
            this.request = request;
        }

        public String getId() { return id; }
        public String getRoomName() { return roomName; }
        public JsonObject getRequest() { return request.deepCopy(); }
        public JsonObject getEnd() { return end == null ? null : end.deepCopy(); }
        public JsonObject getFeedback() { return feedback == null ? null : feedback.deepCopy(); }
    }

    private final HttpServer server;
    private final Billing billing = new Billing();
    private final String organizationApiKey;
    private final JsonArray providerRoles;
    private final JsonArray plans;
    private final JsonArray providers;
    private final JsonObject taxRates;
    private final Map<String, JsonObject> usersBySessionToken = new LinkedHashMap<>();
    private final Map<String, JsonObject> regCodes = new HashMap<>();
    private final Map<String, Call> calls = new LinkedHashMap<>();
    private final Map<String, JsonObject> lastRequests = new HashMap<>();
    private int nextId = 1000;

    private BackendStub(JsonObject data, int port) throws IOException {
        organizationApiKey = data.get("organization_api_key").getAsString();
        providerRoles = data.getAsJsonArray("provider_roles");
        plans = data.getAsJsonArray("plans");
        providers = data.getAsJsonArray("providers");
        taxRates = data.getAsJsonObject("tax_rates");
        for (Map.Entry<String, JsonElement> user : data.getAsJsonObject("users").entrySet()) {
            usersBySessionToken.put(user.getKey(), user.getValue().getAsJsonObject());
        }
        for (JsonElement regCode : data.getAsJsonArray("reg_codes")) {
            regCodes.put(str(regCode.getAsJsonObject(), "code").toUpperCase(), regCode.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server seeded from DATA_FILE on the given port, 0 for a free one. */
    public static BackendStub start(int port) {
        try (Reader reader = Files.newBufferedReader(DATA_FILE.toPath(), StandardCharsets.UTF_8)) {
            return new BackendStub(JsonParser.parseReader(reader).getAsJsonObject(), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("pacify.stub.port", 8089);
        System.out.println("Backend stand-in listening at " + start(port).getUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the system property pacify.api.url. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setBillingPaid(boolean paid) {
        billing.paid = paid;
    }

    public synchronized Call getCall(String id) {
        return calls.get(id);
    }

    public synchronized List<Call> getCalls() {
        return new ArrayList<>(calls.values());
    }

    /** The user signed up or seeded under this session token, as stored; null if none. */
    public synchronized JsonObject getUser(String sessionToken) {
        JsonObject user = usersBySessionToken.get(sessionToken);
        return user == null ? null : user.deepCopy();
    }

    /** Query parameters and JSON body of the last request to a relative path, e.g. "plans". */
    public synchronized JsonObject lastRequest(String path) {
        JsonObject request = lastRequests.get(path);
        return request == null ? null : request.deepCopy();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            String path = SERVICE_PREFIX.matcher(exchange.getRequestURI().getPath()).replaceFirst("");
            JsonObject in = readRequest(exchange);
            synchronized (this) {
                lastRequests.put(path, in);
                answer = route(path, in);
            }
        } catch (ApiError e) {
            status = e.err.status;
            answer = e.toJson();
        } catch (RuntimeException e) {
            status = Err.InternalError.status;
            answer = Err.InternalError.error(String.valueOf(e)).toJson();
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query parameters, then the JSON body's members. */
    private static JsonObject readRequest(HttpExchange exchange) throws IOException {
        JsonObject in = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                in.addProperty(URLDecoder.decode(keyValue[0], "UTF-8"),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        if (body.isJsonObject()) {
            for (Map.Entry<String, JsonElement> member : body.getAsJsonObject().entrySet()) {
                in.add(member.getKey(), member.getValue());
            }
        }
        return in;
    }

    private JsonElement route(String path, JsonObject in) {
        switch (path) {
            case "patient/authenticate": return authenticate(in);
            case "users/validate_email": validateEmail(str(in, "email")); return new JsonObject();
            case "patient/signup": return signUp(in);
            case "patient/subscriptions": return subscribe(in);
            case "coupon/info": return couponInfo(in);
            case "plans": checkApiKey(in); return plans.deepCopy();
            case "providers": userByAuthToken(in); return providerRoles();
            case "patient/point-of-sale": return pointOfSale(in);
            case "tax/rate": return taxRate(in);
            case "patients/call/request": return requestCall(in);
            case "patients/call/end": return endCall(in);
            case "patients/call/feedback": return feedback(in);
            default: throw Err.NoRoute.error("No route for " + path);
        }
    }

    private JsonObject authenticate(JsonObject in) {
        checkApiKey(in);
        String sessionToken = str(in, "userSessionToken");
        if (sessionToken == null) throw Err.NoSdkUserToken.error("No user session token");
        JsonObject user = usersBySessionToken.get(sessionToken);
        if (user == null) throw Err.UserNotFound.error("User not found");
        return served(user);
    }

    private void validateEmail(String email) {
        if (email == null || email.trim().isEmpty()) throw Err.NoSdkUserEmail.error("Email is required");
        if (!EMAIL.matcher(email).matches()) throw Err.InvalidParam.error("Email is invalid");
        for (JsonObject user : usersBySessionToken.values()) {
            if (email.equalsIgnoreCase(str(user, "email"))) {
                throw Err.UserAlreadyExists.error("Email has already been taken");
            }
        }
    }

    private JsonObject signUp(JsonObject in) {
        checkApiKey(in);
        String sessionToken = str(in, "userSessionToken");
        if (sessionToken == null) throw Err.NoSdkUserToken.error("No user session token");
        if (usersBySessionToken.containsKey(sessionToken)) throw Err.UserAlreadyExists.error("User already exists");
        String email = str(in, "email");
        validateEmail(email);
        String firstName = str(in, "firstName");
        if (firstName == null || firstName.trim().isEmpty()) throw Err.NoSdkUserFirstName.error("First name is required");
        LocalDate expires = extendMembership(in, LocalDate.now());
        JsonObject user = new JsonObject();
        user.addProperty("id", nextId++);
        user.addProperty("authenticity_token", UUID.randomUUID().toString());
        user.addProperty("email", email);
        user.addProperty("first_name", firstName);
        user.addProperty("last_name", str(in, "lastName"));
        user.addProperty("role_id", 1);
        user.addProperty("membership_expires", expires.toString());
        usersBySessionToken.put(sessionToken, user);
        return served(user);
    }

    private JsonObject subscribe(JsonObject in) {
        JsonObject user = userByAuthToken(in);
        LocalDate current = LocalDate.parse(str(user, "membership_expires"));
        LocalDate from = current.isAfter(LocalDate.now()) ? current : LocalDate.now();
        user.addProperty("membership_expires", extendMembership(in, from).toString());
        return served(user);
    }

    /**
     * An organisation reg code grants its months without payment; otherwise the plan is charged
     * to the card and grants the plan's months once billing is paid.
     */
    private LocalDate extendMembership(JsonObject in, LocalDate from) {
        String regCode = str(in, "regCode");
        if (regCode != null) {
            return from.plusMonths(regCode(regCode, "organization").get("months").getAsInt());
        }
        String planCode = str(in, "planCode");
        if (planCode == null) throw Err.NoPlanCode.error("No plan code");
        JsonObject plan = null;
        for (JsonElement each : plans) {
            if (planCode.equals(str(each.getAsJsonObject(), "id"))) plan = each.getAsJsonObject();
        }
        if (plan == null) throw Err.InvalidOrgSecretKeyOrPlanCode.error("Unknown plan " + planCode);
        JsonObject card = in.has("creditCard") && in.get("creditCard").isJsonObject() ? in.getAsJsonObject("creditCard") : null;
        if (card == null || str(card, "number") == null) throw Err.NoSdkPaymentInfo.error("No payment information");
        if (!billing.charge(str(card, "number"), plan.get("price").getAsDouble())) throw Err.SdkUserWasNotCreated.error("The payment was declined");
        return from.plusMonths(plan.get("months").getAsInt());
    }

    private JsonObject regCode(String code, String type) {
        JsonObject regCode = regCodes.get(code.trim().toUpperCase());
        if (regCode == null || (type != null && !type.equals(str(regCode, "type")))) {
            throw Err.CouponCodeNotFound.error("Code " + code + " not found");
        }
        return regCode;
    }

    private JsonObject couponInfo(JsonObject in) {
        checkApiKey(in);
        String code = str(in, "couponCode");
        if (code == null) throw Err.NoCouponCode.error("No coupon code");
        return regCode(code, null).deepCopy();
    }

    private JsonObject pointOfSale(JsonObject in) {
        JsonObject user = userByAuthToken(in);
        String pointOfSale = str(in, "pointOfSale");
        if (pointOfSale == null) throw Err.MissingParam.error("No point of sale");
        user.addProperty("point_of_sale", pointOfSale);
        return new JsonObject();
    }

    /** The rate (a fraction) of the longest postal-code prefix listed for the country. */
    private JsonObject taxRate(JsonObject in) {
        String country = str(in, "country");
        String postalCode = str(in, "postalCode");
        if (country == null || postalCode == null) throw Err.MissingParam.error("Country and postal code are required");
        JsonObject rates = taxRates.getAsJsonObject(country.toUpperCase());
        if (rates == null) throw Err.InvalidParam.error("Unsupported country " + country);
        String prefix = null;
        for (String each : rates.keySet()) {
            if (postalCode.replace(" ", "").toUpperCase().startsWith(each) && (prefix == null || each.length() > prefix.length())) {
                prefix = each;
            }
        }
        if (prefix == null) throw Err.InvalidParam.error("Unknown postal code " + postalCode);
        JsonObject res = new JsonObject();
        res.add("rate", rates.get(prefix));
        return res;
    }

    /** The providers a patient can call, each by the role id that a call request names. */
    private JsonArray providerRoles() {
        JsonArray res = new JsonArray();
        for (JsonElement each : providers) {
            JsonObject provider = each.getAsJsonObject().deepCopy();
            provider.add("id", provider.get("roleId"));
            res.add(provider);
        }
        return res;
    }

    private JsonObject requestCall(JsonObject in) {
        JsonObject user = userByAuthToken(in);
        if (LocalDate.parse(str(user, "membership_expires")).isBefore(LocalDate.now())) {
            throw Err.MembershipExpired.error("Your membership has expired");
        }
        String roleId = str(in, "roleId");
        JsonObject provider = providers.get(0).getAsJsonObject();
        for (JsonElement each : providers) {
            if (roleId != null && roleId.equals(str(each.getAsJsonObject(), "roleId"))) provider = each.getAsJsonObject();
        }
        Call call = new Call(String.valueOf(nextId++), str(user, "authenticity_token"), provider, in);
        calls.put(call.id, call);
        JsonObject res = new JsonObject();
        res.addProperty("callId", call.id);
        res.addProperty("token", call.videoToken);
        res.addProperty("roomName", call.roomName);
        return res;
    }

    /** Records the end and answers with the provider the call was given to. */
    private JsonObject endCall(JsonObject in) {
        Call call = callOf(in);
        call.end = in;
        JsonObject res = new JsonObject();
        for (String key : new String[]{"firstName", "lastName", "profilePictureUrl", "roleId", "state"}) {
            res.add(key, call.provider.get(key));
        }
        return res;
    }

    private JsonObject feedback(JsonObject in) {
        callOf(in).feedback = in;
        return new JsonObject();
    }

    /** The call named in the request, if it belongs to the requesting user. */
    private Call callOf(JsonObject in) {
        String token = str(userByAuthToken(in), "authenticity_token");
        Call call = calls.get(str(in, "callId"));
        if (call == null || !call.userAuthToken.equals(token)) throw Err.CallNotFound.error("Call not found");
        return call;
    }

    private void checkApiKey(JsonObject in) {
        if (!organizationApiKey.equals(str(in, "apiKey"))) {
            throw Err.InvalidSdkOrgApiKey.error("Invalid organization API key");
        }
    }

    /** The user whose authenticity token the request carries. */
    private JsonObject userByAuthToken(JsonObject in) {
        String token = str(in, "authenticityToken");
        if (token == null) throw Err.NoAuthenticityToken.error("No authenticity token");
        for (JsonObject user : usersBySessionToken.values()) {
            if (token.equals(str(user, "authenticity_token"))) return user;
        }
        throw Err.InvalidAuthenticityToken.error("Invalid authenticity token");
    }

    /** The user as the SDK reads it (framework User), with the organisation's provider roles. */
    private JsonObject served(JsonObject user) {
        JsonObject res = user.deepCopy();
        res.add("provider_roles_v2", providerRoles.deepCopy());
        return res;
    }

    /** The key's value as a string, null when missing or not a plain value. */
    private static String str(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }
}
