/*
 * A stand-in for two services the app cannot reach: the shop's PHP backend (ServiceUrl.HOSTNAME,
 * i.e. dortalin_api/*, webservice/*.php and webservices/*) and the Google geocoding API
 * (ServiceUrl.GetLatiLongitude). It is not the real backend: a small working replacement for tests
 * and manual runs, listening on 127.0.0.1 only, with its catalogue, users and coupons read from
 * stubs/backend/data.json and all other state (new users, OTPs, orders, wallets) kept in memory.
 * OTPs and reset passwords are printed to stdout instead of being sent by SMS or email.
 *
 * Every endpoint takes form parameters (POST body, application/x-www-form-urlencoded, or the query
 * string) and answers JSON spelled as the app reads it. The four endpoints of the profile and
 * vacation screens follow the sibling webservice/*.php conventions (user_id + access_token; boolean
 * success + message; failure {"success":false,"message":...}, e.g. for a wrong access_token):
 *
 * - webservice/getProfile.php      params: user_id, access_token
 *     reply {"success":true,"message":"Profile details.","data":{"user_id","username","email","phone",
 *            "gender","referral","address1","address2","pincode","city","state","vacation_from",
 *            "vacation_to"}}   (all strings; vacation dates "yyyy-MM-dd" or "")
 * - webservice/update_profile.php  params: user_id, access_token, name, email (required);
 *            gender, address1, address2, pincode (6 digits), city, state (optional, kept if absent)
 *     reply {"success":true,"message":"Profile updated successfully.","data":{same as getProfile}}
 * - webservice/update_password.php params: user_id, access_token, newPass (at least 6 chars, the name
 *            OTPVerification's reset uses), oldPass (optional; checked when not empty, since OTP sign-ups
 *            never saw theirs)
 *     reply {"success":true,"message":"Password changed successfully.","data":{"user_id"}}
 * - webservice/setVacation.php     params: user_id, access_token, from_date, to_date
 *            ("yyyy-M-d" as SubscriptionProduct writes dates, or "d-M-yyyy"; from not in the past,
 *            to not before from). Subscriptions skip those days (their end_date moves).
 *     reply {"success":true,"message":"Deliveries paused from ... to ....",
 *            "data":{"from_date":"yyyy-MM-dd","to_date":"yyyy-MM-dd"}}
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopBackend {

    private interface Endpoint {
        JSONObject call(Map<String, String> p) throws Exception;
    }

    /** A 1x1 PNG served for every image under uploads/. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String SESSION_EXPIRED = "Your session has expired, please login again.";

    private final HttpServer server;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private JSONObject data, settings;
    private Map<String, JSONObject> vendors, products, users;
    private Map<String, String[]> otps;
    private Map<String, String> lastOtps;
    private List<JSONObject> orders;
    private int nextUserId, nextSaleId, nextWalletId;

    private ShopBackend(HttpServer server) {
        this.server = server;
        String api = "/co/dortalin_api/", ws = "/co/webservice/", wss = "/co/webservices/";
        routes.put(api + "login", this::login);
        routes.put(api + "register", this::register);
        routes.put(api + "forgot_password", this::forgotPassword);
        routes.put(ws + "sendOTP.php", this::sendOtp);
        routes.put(ws + "verify_otp.php", this::verifyOtp);
        routes.put(ws + "vendorListByPincode.php", this::vendorList);
        routes.put(ws + "getCategoryList.php", this::categoryList);
        routes.put(ws + "getSubCategoryList.php", this::subCategoryList);
        routes.put(ws + "subcategory.php", this::subcategory);
        routes.put(api + "all_product_list", this::productList);
        routes.put(ws + "product_des.php", this::productDetails);
        routes.put(wss + "checkout/search_product", this::search);
        routes.put(ws + "getCouponList.php", this::couponList);
        routes.put(ws + "validate_coupon.php", this::validateCoupon);
        routes.put(wss + "checkout/check_out", this::checkOut);
        routes.put(ws + "order_list.php", this::orderList);
        routes.put(ws + "getInvoiceById.php", this::invoice);
        routes.put(ws + "getMyBookingList.php", this::bookingList);
        routes.put(ws + "generateHash.php", this::generateHash);
        routes.put(wss + "wallet/wallet_current_ammount", this::walletBalance);
        routes.put(wss + "wallet/wallet_add", this::walletAdd);
        routes.put(wss + "wallet/wallet_ref", this::walletReferral);
        routes.put(wss + "wallet/getUsablePromotionBalance", this::promotionBalance);
        routes.put(ws + "getProfile.php", this::getProfile);
        routes.put(ws + "update_profile.php", this::updateProfile);
        routes.put(ws + "update_password.php", this::updatePassword);
        routes.put(ws + "setVacation.php", this::setVacation);
        routes.put("/geocode/json", this::geocode);
        server.createContext("/", this::handle);
    }

    private volatile boolean dropping;

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port) with data.json loaded. */
    public static ShopBackend start(int port) throws IOException {
        ShopBackend backend = new ShopBackend(
                HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0));
        backend.reset();
        backend.server.start();
        return backend;
    }

    public String hostname() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/co/";
    }

    public String geocodeUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/geocode/json?address=";
    }

    public void stop() {
        server.stop(0);
    }

    /** While dropping, every connection is closed unanswered, as when the network goes (reset() ends it). */
    public void dropConnections(boolean on) {
        dropping = on;
    }

    /** The OTP last sent to this number, or null. */
    public synchronized String lastOtp(String mobile) {
        return lastOtps.get(mobile);
    }

    /** Reloads data.json and forgets every user, order, wallet entry and OTP made since. */
    public synchronized void reset() {
        try {
            data = new JSONObject(readData());
            settings = data.getJSONObject("settings");
            vendors = index(data.getJSONArray("vendors"), "vendor_id");
            products = index(data.getJSONArray("products"), "product_id");
            users = index(data.getJSONArray("users"), "user_id");
            dropping = false;
            otps = new HashMap<>();
            lastOtps = new HashMap<>();
            orders = new ArrayList<>();
            nextSaleId = 1001;
            nextWalletId = 1;
            nextUserId = 1;
            for (JSONObject u : users.values()) {
                nextUserId = Math.max(nextUserId, u.getInt("user_id") + 1);
                JSONArray list = u.getJSONArray("transactions");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject t = list.getJSONObject(i);
                    t.put("wallet_load_id", String.valueOf(nextWalletId++));
                    t.put("payment_details", new JSONObject().put("transaction_id", t.optString("transaction_id")).toString());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("stubs/backend/data.json: " + e.getMessage(), e);
        }
    }

    public static void main(String[] args) throws IOException {
        ShopBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop backend stand-in: " + backend.hostname());
        System.out.println("Geocoding stand-in: " + backend.geocodeUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        if (dropping) {
            exchange.close();
            return;
        }
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            Endpoint endpoint = routes.get(path);
            if (endpoint != null) {
                JSONObject reply;
                synchronized (this) {
                    reply = endpoint.call(params);
                }
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/co/uploads/")) {
                type = "image/png";
                out = PNG;
            } else {
                status = 404;
                out = "{\"success\":false,\"message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            System.out.println("Backend error on " + exchange.getRequestURI() + ": " + e);
            status = 500;
            out = "{\"success\":false,\"message\":\"Server error\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                params.put(key, value);
            }
        }
    }

    private static String readData() throws IOException {
        String property = System.getProperty("stub.backend.data");
        if (property != null) {
            return new String(Files.readAllBytes(Paths.get(property)), StandardCharsets.UTF_8);
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path file = dir.resolve("stubs/backend/data.json");
            if (Files.isRegularFile(file)) {
                return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            }
        }
        try (InputStream in = ShopBackend.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new FileNotFoundException("stubs/backend/data.json");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject res(Object success, String message) throws JSONException {
        return new JSONObject().put("success", success).put("message", message);
    }

    private static String s(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value.trim();
    }

    /** The number in text, or NaN when it is not a finite number. */
    private static double num(String text) {
        try {
            double value = Double.parseDouble(text.trim());
            return Double.isInfinite(value) ? Double.NaN : value;
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String rupees(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.ROOT, "%.2f", value);
    }

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    private static Map<String, JSONObject> index(JSONArray array, String key) throws JSONException {
        Map<String, JSONObject> map = new LinkedHashMap<>();
        for (int i = 0; i < array.length(); i++) {
            map.put(array.getJSONObject(i).getString(key), array.getJSONObject(i));
        }
        return map;
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                list.add(array.optJSONObject(i));
            }
        }
        return list;
    }

    /** "yyyy-M-d" (as SubscriptionProduct writes it) or "d-M-yyyy"; null when neither. */
    private static LocalDate date(String text) {
        for (String pattern : new String[]{"y-M-d", "d-M-y"}) {
            try {
                return LocalDate.parse(text.replace('/', '-'), DateTimeFormatter.ofPattern(pattern));
            } catch (RuntimeException ignored) {
            }
        }
        return null;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private JSONObject userByPhone(String phone) {
        for (JSONObject u : users.values()) {
            if (u.optString("phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private JSONObject userByEmail(String email) {
        for (JSONObject u : users.values()) {
            if (u.optString("email").equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    /** The user named by user_id when access_token is that user's token, else null. */
    private JSONObject userByToken(Map<String, String> p) {
        JSONObject u = users.get(s(p, "user_id"));
        return u != null && !s(p, "access_token").isEmpty() && u.optString("access_token").equals(s(p, "access_token")) ? u : null;
    }

    private static JSONObject userJson(JSONObject u) throws JSONException {
        JSONObject o = new JSONObject();
        for (String key : new String[]{"username", "email", "phone", "user_id", "access_token", "referral"}) {
            o.put(key, u.optString(key));
        }
        return o;
    }

    private static JSONObject profileJson(JSONObject u) throws JSONException {
        JSONObject o = new JSONObject();
        for (String key : new String[]{"user_id", "username", "email", "phone", "gender", "referral", "address1",
                "address2", "pincode", "city", "state", "vacation_from", "vacation_to"}) {
            o.put(key, u.optString(key));
        }
        return o;
    }

    private String sendCode(String mobile) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        otps.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis())});
        lastOtps.put(mobile, code);
        System.out.println("OTP for " + mobile + ": " + code);
        return code;
    }

    /** Null when otp is the live code for mobile (which is then used up), else the reason. */
    private String checkCode(String mobile, String otp) {
        String[] sent = otps.get(mobile);
        if (sent == null) {
            return "Please request an OTP first.";
        }
        if (System.currentTimeMillis() - Long.parseLong(sent[1]) > settings.optInt("otp_valid_minutes", 10) * 60000L) {
            otps.remove(mobile);
            return "This OTP has expired, please request a new one.";
        }
        if (!sent[0].equals(otp)) {
            return "Invalid OTP, please try again.";
        }
        otps.remove(mobile);
        return null;
    }

    private String categoryName(String id) throws JSONException {
        for (JSONObject c : list(data.getJSONArray("categories"))) {
            if (c.optString("id").equals(id)) {
                return c.optString("categoryName");
            }
        }
        return "";
    }

    private String subName(String id) throws JSONException {
        for (JSONObject c : list(data.getJSONArray("subcategories"))) {
            if (c.optString("sub_category_id").equals(id)) {
                return c.optString("sub_category_name");
            }
        }
        return "";
    }

    /** The subcategories of a category in which the vendor sells something. */
    private List<JSONObject> subcategories(String vendorId, String categoryId) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject sub : list(data.getJSONArray("subcategories"))) {
            if (!sub.optString("category_id").equals(categoryId)) {
                continue;
            }
            for (JSONObject pr : products.values()) {
                if (pr.optString("vendor_id").equals(vendorId) && pr.optString("sub_category").equals(sub.optString("sub_category_id"))) {
                    result.add(sub);
                    break;
                }
            }
        }
        return result;
    }

    private static JSONArray options(JSONObject pr) {
        JSONArray options = pr.optJSONArray("options");
        return options == null ? new JSONArray() : options;
    }

    private String image(JSONObject pr, boolean thumb) {
        return hostname() + "uploads/product_image/product_" + pr.optString("product_id") + "_1" + (thumb ? "_thumb" : "") + ".jpg";
    }

    /** A product as all_product_list and getMyBookingList send it. */
    private JSONObject productJson(JSONObject pr) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("product_id", pr.optString("product_id"));
        o.put("category_id", pr.optString("category_id"));
        o.put("category_name", categoryName(pr.optString("category_id")));
        o.put("sub_category", pr.optString("sub_category"));
        o.put("sub_category_name", subName(pr.optString("sub_category")));
        for (String key : new String[]{"title", "sale_price", "discount", "discountType", "unit"}) {
            o.put(key, pr.optString(key));
        }
        o.put("current_stock", pr.optInt("current_stock"));
        o.put("product_image", image(pr, false));
        o.put("product_gallery", image(pr, true));
        o.put("shipping", pr.optString("shipping", "0"));
        o.put("subscription", pr.optInt("subscription"));
        o.put("options", options(pr).toString());
        return o;
    }

    private static String latLng(JSONObject v) {
        return v.optDouble("lat") + "," + v.optDouble("lng");
    }

    /** The index of the product option an order line names ({"x":{"title":"Option","value":"500gm"}}), or -1. */
    private static int optionIndex(JSONObject pr, String optionText) {
        String value = null;
        try {
            JSONObject chosen = new JSONObject(optionText);
            for (java.util.Iterator<String> keys = chosen.keys(); keys.hasNext(); ) {
                JSONObject entry = chosen.optJSONObject(keys.next());
                if (entry != null && "Option".equalsIgnoreCase(entry.optString("title"))) {
                    value = entry.optString("value");
                }
            }
        } catch (JSONException ignored) {
        }
        for (JSONObject option : list(options(pr))) {
            JSONArray labels = option.optJSONArray("option");
            for (int i = 0; value != null && "Option".equals(option.optString("title")) && labels != null && i < labels.length(); i++) {
                if ((labels.optString(i) + pr.optString("unit")).equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static JSONArray optionQty(JSONObject pr) {
        for (JSONObject option : list(options(pr))) {
            if ("Option".equals(option.optString("title"))) {
                return option.optJSONArray("qty");
            }
        }
        return null;
    }

    private double balance(JSONObject u) {
        double balance = 0;
        for (JSONObject t : list(u.optJSONArray("transactions"))) {
            balance += ("0".equals(t.optString("transaction_type")) ? 1 : -1) * t.optDouble("amount", 0);
        }
        return money(balance);
    }

    private void addTransaction(JSONObject u, double amount, String method, String description, String txnId, String type)
            throws JSONException {
        u.getJSONArray("transactions").put(new JSONObject()
                .put("wallet_load_id", String.valueOf(nextWalletId++))
                .put("amount", money(amount))
                .put("method", method)
                .put("description", description)
                .put("transaction_id", txnId)
                .put("transaction_type", type)
                .put("payment_details", new JSONObject().put("transaction_id", txnId).toString())
                .put("date", now()));
    }

    /** Promotional credit usable on a bill: the user's credit, at most the monthly allowance left and the bill. */
    private double usablePromotion(JSONObject u, double bill) {
        String month = LocalDate.now().toString().substring(0, 7);
        double used = 0;
        for (JSONObject order : orders) {
            if (order.optString("buyer").equals(u.optString("user_id")) && order.optString("sale_datetime").startsWith(month)) {
                used += order.optDouble("promotion", 0);
            }
        }
        double usable = Math.min(u.optDouble("promotion", 0), settings.optDouble("promotion_per_month", 0) - used);
        return money(Math.max(0, Math.min(usable, bill)));
    }

    private int subscriptionCount(String userId) {
        int count = 0;
        for (JSONObject order : orders) {
            if (order.optString("buyer").equals(userId) && order.has("subscription")) {
                count++;
            }
        }
        return count;
    }

    private int couponUses(JSONObject coupon, String userId) {
        int count = 0;
        for (JSONObject order : orders) {
            if (order.optString("buyer").equals(userId) && order.optString("couponId").equals(coupon.optString("coupon_id"))) {
                count++;
            }
        }
        return count;
    }

    private static boolean expired(JSONObject coupon) {
        return LocalDate.now().isAfter(LocalDate.parse(coupon.optString("valid_till", "2999-12-31")));
    }

    private static JSONObject couponJson(JSONObject c) throws JSONException {
        return new JSONObject().put("coupon_id", c.optString("coupon_id")).put("title", c.optString("title"))
                .put("code", c.optString("code"))
                .put("spec", new JSONObject().put("discount_type", c.optString("discount_type"))
                        .put("discount_value", c.optString("discount_value")))
                .put("min_order", c.optDouble("min_order", 0)).put("valid_till", c.optString("valid_till"));
    }

    /** MON,TUE,... as SubscriptionProduct and RepeatDialog write them; empty when a day is not recognised. */
    private static Set<DayOfWeek> days(String repeat) {
        Set<DayOfWeek> days = EnumSet.noneOf(DayOfWeek.class);
        for (String part : repeat.split(",")) {
            String day = part.trim().toUpperCase(Locale.ROOT);
            DayOfWeek match = null;
            for (DayOfWeek d : DayOfWeek.values()) {
                if (day.length() >= 3 && d.name().startsWith(day.substring(0, 3))) {
                    match = d;
                }
            }
            if (match == null) {
                return EnumSet.noneOf(DayOfWeek.class);
            }
            days.add(match);
        }
        return days;
    }

    /** The day of the last delivery: deliveries on the repeat days from the start date, skipping the user's vacation. */
    private static String endDate(JSONObject subscription, JSONObject u) {
        LocalDate day = LocalDate.parse(subscription.optString("start_date")), last = day;
        int left = Integer.parseInt(subscription.optString("delivery")) + Integer.parseInt(subscription.optString("free_delivery"));
        Set<DayOfWeek> days = days(subscription.optString("repeat_day"));
        LocalDate from = date(u.optString("vacation_from")), to = date(u.optString("vacation_to"));
        for (int guard = 0; left > 0 && guard < 5000; guard++, day = day.plusDays(1)) {
            boolean away = from != null && to != null && !day.isBefore(from) && !day.isAfter(to);
            if (days.contains(day.getDayOfWeek()) && !away) {
                last = day;
                left--;
            }
        }
        return last.toString();
    }

    // ---------------------------------------------------------------- login and registration

    private JSONObject sendOtp(Map<String, String> p) throws JSONException {
        String mobile = s(p, "mobile");
        if (!mobile.matches("\\d{10}")) {
            return new JSONObject().put("type", "error").put("message", "Please enter a valid 10 digit mobile number.");
        }
        sendCode(mobile);
        return new JSONObject().put("type", "success").put("message", "OTP sent to " + mobile + ".");
    }

    private JSONObject verifyOtp(Map<String, String> p) throws JSONException {
        String mobile = s(p, "mobile");
        String error = mobile.matches("\\d{10}") ? checkCode(mobile, s(p, "otp")) : "Please enter a valid 10 digit mobile number.";
        if (error != null) {
            return res(false, error);
        }
        JSONObject u = userByPhone(mobile);
        if (u == null) {
            return res(true, "OTP verified, please complete your registration.").put("login", false);
        }
        if (!s(p, "token").isEmpty()) {
            u.put("device_token", s(p, "token"));
        }
        return res(true, "Welcome back, " + u.optString("username") + ".").put("login", true).put("user", userJson(u));
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        JSONObject u = userByPhone(s(p, "mobile"));
        if (u == null) {
            return res(0, "This mobile number is not registered. Please sign up first.");
        }
        if (s(p, "password").isEmpty() || !u.optString("password").trim().equals(s(p, "password"))) {
            return res(0, "Invalid mobile number or password.");
        }
        return res(1, "Login successful.").put("loginResponse", userJson(u));
    }

    /**
     * Three requests share this URL: a password reset (mobile, otp, newPass from OTPVerification), an
     * OTP resend (mobile only, from OTPVerification) and a registration (mobile, name, email, password,
     * referral_from and, from OTPRegistration, gender, token).
     */
    private JSONObject register(Map<String, String> p) throws JSONException {
        String mobile = s(p, "mobile");
        if (!mobile.matches("\\d{10}")) {
            return res(0, "Please enter a valid 10 digit mobile number.");
        }
        if (p.containsKey("newPass") || p.containsKey("otp")) {
            JSONObject u = userByPhone(mobile);
            if (u == null) {
                return res(0, "This mobile number is not registered.");
            }
            if (s(p, "newPass").length() < 6) {
                return res(0, "The password must have at least 6 characters.");
            }
            String error = checkCode(mobile, s(p, "otp"));
            if (error != null) {
                return res(0, error);
            }
            u.put("password", s(p, "newPass"));
            System.out.println("Password reset for " + mobile);
            return res(1, "Your password has been changed.");
        }
        if (!p.containsKey("name") && !p.containsKey("email") && !p.containsKey("password")) {
            sendCode(mobile);
            return res(1, "OTP sent to " + mobile + ".").put("type", "success");
        }
        String name = s(p, "name"), email = s(p, "email"), password = s(p, "password"), referralFrom = s(p, "referral_from");
        if (name.isEmpty()) {
            return res(0, "Please enter your name.");
        }
        if (!EMAIL.matcher(email).matches()) {
            return res(0, "Please enter a valid email address.");
        }
        if (password.length() < 6) {
            return res(0, "The password must have at least 6 characters.");
        }
        if (userByPhone(mobile) != null) {
            return res(0, "This mobile number is already registered. Please login.");
        }
        if (userByEmail(email) != null) {
            return res(0, "This email address is already registered.");
        }
        JSONObject referrer = null;
        for (JSONObject other : users.values()) {
            if (!referralFrom.isEmpty() && other.optString("referral").equalsIgnoreCase(referralFrom)) {
                referrer = other;
            }
        }
        if (!referralFrom.isEmpty() && referrer == null) {
            return res(0, "Invalid referral code.");
        }
        String id = String.valueOf(nextUserId++);
        String letters = name.toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "");
        JSONObject u = new JSONObject().put("user_id", id).put("username", name).put("email", email).put("phone", mobile)
                .put("password", password).put("gender", s(p, "gender")).put("access_token", token(16))
                .put("referral", letters.substring(0, Math.min(4, letters.length())) + id)
                .put("referred_by", referrer == null ? "" : referrer.optString("user_id"))
                .put("device_token", s(p, "token")).put("promotion", settings.optDouble("signup_promotion", 0))
                .put("transactions", new JSONArray());
        users.put(id, u);
        if (referrer != null) {
            addTransaction(referrer, settings.optDouble("referral_bonus", 0), "Referral",
                    "Referral bonus for inviting " + name, "REF" + id, "0");
        }
        System.out.println("Registered user " + id + " (" + mobile + ")");
        return res(1, "Registration successful.").put("RegistrartionResponse", userJson(u));
    }

    private JSONObject forgotPassword(Map<String, String> p) throws JSONException {
        String email = s(p, "user_email");
        if (!EMAIL.matcher(email).matches()) {
            return res(0, "Please enter a valid email address.");
        }
        JSONObject u = userByEmail(email);
        if (u == null) {
            return res(0, "No account is registered with this email address.");
        }
        String password = token(4);
        u.put("password", password);
        System.out.println("New password for " + u.optString("phone") + " (" + email + "): " + password);
        return res(1, "A new password has been sent to " + email + ".");
    }

    // ---------------------------------------------------------------- catalogue

    private JSONObject vendorList(Map<String, String> p) throws JSONException {
        double lat = num(s(p, "lat")), lng = num(s(p, "lng"));
        if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            return res(false, "Invalid location, please choose your location again.");
        }
        List<JSONObject> near = new ArrayList<>();
        Map<JSONObject, Double> distance = new HashMap<>();
        for (JSONObject v : vendors.values()) {
            double d = km(lat, lng, v.optDouble("lat"), v.optDouble("lng"));
            if (d <= num(v.optString("delivery_range"))) {
                near.add(v);
                distance.put(v, d);
            }
        }
        near.sort((a, b) -> Double.compare(distance.get(a), distance.get(b)));
        JSONArray list = new JSONArray();
        for (JSONObject v : near) {
            JSONObject o = new JSONObject();
            for (String key : new String[]{"name", "vendor_id", "email", "company", "display_name", "address1", "address2",
                    "city", "zip", "state", "duration", "delivery_charge_free", "delivery_range", "deliveryDay",
                    "delivery_time", "minDeliveryTime", "deliveryCharge"}) {
                o.put(key, v.optString(key));
            }
            o.put("img", "uploads/vendor_image/vendor_" + v.optString("vendor_id") + ".png");
            o.put("slides", v.optJSONArray("slides") == null ? "[]" : v.optJSONArray("slides").toString());
            o.put("lat_lang", latLng(v));
            o.put("distance", String.format(Locale.ROOT, "%.1f", distance.get(v)));
            list.put(o);
        }
        JSONArray slides = new JSONArray();
        JSONArray ids = data.optJSONArray("slides");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            slides.put(new JSONObject().put("id", ids.optString(i)));
        }
        return res(true, list.length() + " store found.").put("list", list).put("slides", slides);
    }

    private JSONObject categoryList(Map<String, String> p) throws JSONException {
        String vendorId = s(p, "vendorId");
        if (!vendors.containsKey(vendorId)) {
            return res(false, "Store not found.");
        }
        JSONArray list = new JSONArray();
        for (JSONObject category : list(data.getJSONArray("categories"))) {
            JSONArray subs = new JSONArray();
            for (JSONObject sub : subcategories(vendorId, category.optString("id"))) {
                subs.put(new JSONObject().put("sub_category_name", sub.optString("sub_category_name"))
                        .put("sub_category_id", sub.optInt("sub_category_id")));
            }
            if (subs.length() > 0) {
                list.put(new JSONObject().put("id", category.optString("id"))
                        .put("categoryName", category.optString("categoryName")).put("subcategory", subs));
            }
        }
        if (list.length() == 0) {
            return res(false, "This store has no products yet.");
        }
        return res(true, list.length() + " categories.").put("list", list);
    }

    private JSONObject subCategoryList(Map<String, String> p) throws JSONException {
        String vendorId = s(p, "vendorId");
        if (!vendors.containsKey(vendorId)) {
            return res(false, "Store not found.");
        }
        JSONArray list = new JSONArray();
        for (JSONObject sub : subcategories(vendorId, s(p, "categoryId"))) {
            list.put(new JSONObject().put("sub_category_name", sub.optString("sub_category_name"))
                    .put("sub_category_id", sub.optInt("sub_category_id")));
        }
        if (list.length() == 0) {
            return res(false, "No products in this category yet.");
        }
        return res(true, list.length() + " subcategories.").put("subcategory", list);
    }

    private JSONObject subcategory(Map<String, String> p) throws JSONException {
        String vendorId = s(p, "vendorId");
        if (!vendors.containsKey(vendorId)) {
            return res(false, "Store not found.");
        }
        JSONArray list = new JSONArray();
        for (JSONObject sub : subcategories(vendorId, s(p, "category_id"))) {
            list.put(new JSONObject().put("sub_category_id", sub.optString("sub_category_id"))
                    .put("sub_category_name", sub.optString("sub_category_name"))
                    .put("banner", hostname() + "uploads/subcategory_image/banner_" + sub.optString("sub_category_id") + ".jpg"));
        }
        if (list.length() == 0) {
            return res(false, "No products in this category yet.");
        }
        return res(true, list.length() + " subcategories.").put("subcategory_list", list);
    }

    /** Products of a vendor's subcategory (the subcategory fixes the category, so categoryId is not needed). */
    private JSONObject productList(Map<String, String> p) throws JSONException {
        String vendorId = s(p, "vendorid"), sub = s(p, "sub_category_id");
        if (!vendors.containsKey(vendorId)) {
            return res(0, "Store not found.");
        }
        JSONArray list = new JSONArray();
        for (JSONObject pr : products.values()) {
            if (pr.optString("vendor_id").equals(vendorId) && pr.optString("sub_category").equals(sub)) {
                list.put(productJson(pr));
            }
        }
        if (list.length() == 0) {
            return res(0, "No product found in this category.");
        }
        return res(1, list.length() + " products.").put("productList", list);
    }

    private JSONObject productDetails(Map<String, String> p) throws JSONException {
        JSONObject pr = products.get(s(p, "id"));
        if (pr == null) {
            return res(false, "Product not found.");
        }
        return res(true, "").put("product_id", pr.optString("product_id")).put("title", pr.optString("title"))
                .put("numOfImgs", pr.optInt("numOfImgs", 1)).put("description", pr.optString("description"));
    }

    private JSONObject search(Map<String, String> p) throws JSONException {
        String keyword = s(p, "keyword").toLowerCase(Locale.ROOT);
        Set<String> vendorIds = new LinkedHashSet<>();
        Matcher m = Pattern.compile("\\d+").matcher(s(p, "vendorid"));
        while (m.find()) {
            vendorIds.add(m.group());
        }
        if (keyword.isEmpty()) {
            return res(0, "Please enter a product name to search.");
        }
        if (vendorIds.isEmpty()) {
            return res(0, "No store delivers to your location.");
        }
        JSONArray list = new JSONArray();
        for (JSONObject pr : products.values()) {
            JSONObject v = vendors.get(pr.optString("vendor_id"));
            String category = categoryName(pr.optString("category_id")), sub = subName(pr.optString("sub_category"));
            String text = (pr.optString("title") + " " + category + " " + sub).toLowerCase(Locale.ROOT);
            if (v == null || !vendorIds.contains(pr.optString("vendor_id")) || !text.contains(keyword)) {
                continue;
            }
            list.put(new JSONObject().put("product_id", pr.optString("product_id"))
                    .put("category", pr.optString("category_id")).put("categoryName", category)
                    .put("sub_category", pr.optString("sub_category")).put("sub_category_name", sub)
                    .put("title", pr.optString("title")).put("sale_price", pr.optString("sale_price"))
                    .put("discount", pr.optString("discount")).put("discount_type", pr.optString("discountType"))
                    .put("unit", pr.optString("unit")).put("current_stock", pr.optInt("current_stock"))
                    .put("shipping_cost", pr.optString("shipping", "0"))
                    .put("delivery_charge_free", v.optString("delivery_charge_free"))
                    .put("delivery_day", v.optString("deliveryDay"))
                    .put("delivery_charge_amount", v.optString("deliveryCharge"))
                    .put("delivery_duration", v.optString("minDeliveryTime"))
                    .put("delivery_time", v.optString("delivery_time"))
                    .put("subscription", pr.optInt("subscription"))
                    .put("product_image", image(pr, false))
                    .put("options", options(pr).toString())
                    .put("added_by", new JSONObject().put("type", "vendor").put("id", pr.optString("vendor_id")).toString()));
        }
        if (list.length() == 0) {
            return res(0, "No product found for \"" + s(p, "keyword") + "\".");
        }
        return res(1, list.length() + " products found.").put("data", list);
    }

    // ---------------------------------------------------------------- coupons and checkout

    private JSONObject couponList(Map<String, String> p) throws JSONException {
        String vendorId = s(p, "vendorId");
        if (!vendors.containsKey(vendorId)) {
            return res(false, "Store not found.");
        }
        JSONObject u = users.get(s(p, "userid"));
        JSONArray list = new JSONArray();
        for (JSONObject c : list(data.getJSONArray("coupons"))) {
            boolean forVendor = c.optString("vendor_id").isEmpty() || c.optString("vendor_id").equals(vendorId);
            boolean usable = u == null || couponUses(c, u.optString("user_id")) < c.optInt("uses_per_user", 1);
            if (forVendor && usable && !expired(c)) {
                list.put(couponJson(c));
            }
        }
        if (list.length() == 0) {
            return res(false, "No coupon is available for this store right now.");
        }
        return res(true, list.length() + " coupons.").put("list", list);
    }

    /** Checks the code for the store, user and products sent, and computes the discount on them. */
    private JSONObject validateCoupon(Map<String, String> p) throws JSONException {
        JSONObject coupon = null;
        for (JSONObject c : list(data.getJSONArray("coupons"))) {
            if (c.optString("code").equalsIgnoreCase(s(p, "couponCode"))) {
                coupon = c;
            }
        }
        if (coupon == null) {
            return res(false, "Invalid coupon code.");
        }
        if (!coupon.optString("vendor_id").isEmpty() && !coupon.optString("vendor_id").equals(s(p, "vendorId"))) {
            return res(false, "This coupon is not valid for this store.");
        }
        if (expired(coupon)) {
            return res(false, "This coupon has expired.");
        }
        JSONObject u = users.get(s(p, "userId"));
        if (u == null) {
            return res(false, "Please login to apply a coupon.");
        }
        if (couponUses(coupon, u.optString("user_id")) >= coupon.optInt("uses_per_user", 1)) {
            return res(false, "You have already used this coupon.");
        }
        String[] ids = s(p, "products").split(","), prices = s(p, "productPrice").split(",");
        if (s(p, "products").isEmpty() || ids.length != prices.length) {
            return res(false, "Add products to your cart to apply a coupon.");
        }
        JSONArray only = coupon.optJSONArray("products");
        double eligible = 0;
        for (int i = 0; i < ids.length; i++) {
            double price = num(prices[i]);
            if (Double.isNaN(price) || price < 0) {
                return res(false, "Invalid product price.");
            }
            boolean applies = only == null || only.length() == 0 || only.toString().contains("\"" + ids[i].trim() + "\"");
            eligible += applies ? price : 0;
        }
        if (eligible <= 0) {
            return res(false, "This coupon is not valid for the products in your cart.");
        }
        if (eligible < coupon.optDouble("min_order", 0)) {
            return res(false, "This coupon needs an order of at least \u20B9" + rupees(coupon.optDouble("min_order", 0)) + ".");
        }
        double value = num(coupon.optString("discount_value"));
        double discount = "percent".equals(coupon.optString("discount_type")) ? eligible * value / 100 : value;
        discount = Math.min(discount, eligible);
        if (coupon.optDouble("max_discount", 0) > 0) {
            discount = Math.min(discount, coupon.optDouble("max_discount", 0));
        }
        int amount = (int) Math.floor(discount);
        return res(true, "Coupon applied, you save \u20B9" + amount + ".").put("coupon", couponJson(coupon)).put("discount", amount);
    }

    private static JSONArray arrayParam(Map<String, String> p, String key) {
        try {
            return new JSONArray(s(p, key));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** Records an order (one vendor's cart, or a subscription) and takes the wallet money and promotional credit it uses. */
    private JSONObject checkOut(Map<String, String> p) throws JSONException {
        JSONObject u = users.get(s(p, "buyer"));
        if (u == null) {
            return res("0", "Please login to place your order.");
        }
        String userId = u.optString("user_id");
        List<JSONObject> items;
        JSONObject address;
        try {
            items = list(new JSONArray(s(p, "product_details")));
            address = new JSONObject(s(p, "shipping_address"));
        } catch (JSONException e) {
            return res("0", "Invalid order details.");
        }
        if (items.isEmpty()) {
            return res("0", "Your cart is empty.");
        }
        String payment = s(p, "payment_type");
        if (!Arrays.asList("wallet", "online", "online+wallet", "cash_on_delivery", "paytm").contains(payment)) {
            return res("0", "Please choose a payment method.");
        }
        boolean subscription = "YES".equalsIgnoreCase(s(p, "subscription"));
        String vendorId = null;
        for (JSONObject item : items) {
            JSONObject pr = products.get(item.optString("id"));
            if (pr == null) {
                return res("0", item.optString("name", "A product") + " is no longer available.");
            }
            if (vendorId != null && !vendorId.equals(pr.optString("vendor_id"))) {
                return res("0", "An order can only hold products of one store.");
            }
            vendorId = pr.optString("vendor_id");
            int qty = item.optInt("qty"), option = optionIndex(pr, item.optString("option"));
            JSONArray optionQty = optionQty(pr);
            int stock = option >= 0 && optionQty != null ? Math.min(optionQty.optInt(option), pr.optInt("current_stock")) : pr.optInt("current_stock");
            if (qty <= 0) {
                return res("0", "Invalid quantity for " + pr.optString("title") + ".");
            }
            if (!subscription && qty > stock) {
                return res("0", "Only " + stock + " of " + pr.optString("title") + " left in stock.");
            }
        }
        double grandTotal = num(s(p, "grand_total")), finalTotal = num(s(p, "final_total")), walletUsed = num(s(p, "wallet_used"));
        if (Double.isNaN(grandTotal) || Double.isNaN(finalTotal) || Double.isNaN(walletUsed) || grandTotal < 0 || walletUsed < 0) {
            return res("0", "Invalid order amount.");
        }
        double promotion = money(grandTotal - finalTotal);
        if (promotion < -0.01 || promotion > usablePromotion(u, grandTotal) + 0.01) {
            return res("0", "Your promotional credit has changed, please review your order.");
        }
        if (walletUsed > balance(u) + 0.01 || ("wallet".equals(payment) && walletUsed + 0.01 < finalTotal)) {
            return res("0", "Insufficient wallet balance.");
        }
        String couponId = s(p, "couponId");
        if (!couponId.isEmpty()) {
            JSONObject coupon = null;
            for (JSONObject c : list(data.getJSONArray("coupons"))) {
                coupon = c.optString("coupon_id").equals(couponId) ? c : coupon;
            }
            if (coupon == null || expired(coupon) || couponUses(coupon, userId) >= coupon.optInt("uses_per_user", 1)) {
                return res("0", "The coupon can no longer be used, please remove it.");
            }
        }
        String saleId = String.valueOf(nextSaleId);
        JSONObject order = new JSONObject();
        if (subscription) {
            int delivery = (int) num(s(p, "delivery")), quantity = (int) num(s(p, "quantity"));
            LocalDate start = date(s(p, "startDate"));
            if (delivery <= 0 || quantity < delivery || start == null || days(s(p, "repeat")).isEmpty()) {
                return res("0", "Invalid subscription details.");
            }
            JSONObject pr = products.get(items.get(0).optString("id"));
            boolean offer = num(s(p, "freeDelivery")) > 0 && subscriptionCount(userId) == 0
                    && "209".equals(pr.optString("sub_category")) && delivery >= settings.optInt("subscription_min_deliveries");
            order.put("subscription", new JSONObject().put("supply_qty", String.valueOf(quantity / delivery))
                    .put("free_delivery", String.valueOf(offer ? settings.optInt("subscription_free_deliveries") : 0))
                    .put("delivery", String.valueOf(delivery)).put("repeat_day", s(p, "repeat"))
                    .put("start_date", start.toString()).put("doorbell", s(p, "doorbell")));
        }
        nextSaleId++;
        for (JSONObject item : items) {
            JSONObject pr = products.get(item.optString("id"));
            int option = optionIndex(pr, item.optString("option"));
            JSONArray optionQty = optionQty(pr);
            if (!subscription) {
                pr.put("current_stock", pr.optInt("current_stock") - item.optInt("qty"));
                if (option >= 0 && optionQty != null) {
                    optionQty.put(option, optionQty.optInt(option) - item.optInt("qty"));
                }
            }
        }
        JSONArray deliveryStatus = new JSONArray();
        for (JSONObject status : list(arrayParam(p, "delivery_status"))) {
            if (status.optString("vendor").equals(vendorId)) {
                deliveryStatus.put(status);
            }
        }
        if (deliveryStatus.length() == 0) {
            deliveryStatus.put(new JSONObject().put("vendor", vendorId).put("status", "due").put("comment", "").put("delivery_time", ""));
        }
        LocalDate deliveryDate = subscription ? LocalDate.parse(order.getJSONObject("subscription").getString("start_date"))
                : LocalDate.now().plusDays("0".equals(s(p, "delivery_day")) ? 1 : 0);
        order.put("sale_id", saleId).put("buyer", userId).put("vendor_id", vendorId)
                .put("product_details", new JSONArray(items)).put("shipping_address", address)
                .put("payment_type", payment).put("payment_status", arrayParam(p, "payment_status"))
                .put("delivery_status", deliveryStatus).put("shipping", num(s(p, "shipping")) >= 0 ? num(s(p, "shipping")) : 0)
                .put("grand_total", money(grandTotal)).put("final_total", money(finalTotal))
                .put("amountToPay", money(Math.max(0, finalTotal - walletUsed))).put("wallet_used", money(walletUsed))
                .put("promotion", Math.max(0, promotion)).put("discount", Double.isNaN(num(s(p, "discount"))) ? 0 : num(s(p, "discount")))
                .put("couponId", couponId).put("instruction", s(p, "instruction"))
                .put("transaction_charge", s(p, "transaction_charge").isEmpty() ? "0" : s(p, "transaction_charge"))
                .put("delivery_type", "0".equals(s(p, "delivery_type")) ? 0 : 1).put("delivery_time", s(p, "delivery_time"))
                .put("delivery_date", deliveryDate.toString()).put("sale_datetime", now());
        if (walletUsed > 0) {
            addTransaction(u, walletUsed, "Wallet", "Paid for order #" + saleId, "ORDER" + saleId, "1");
        }
        if (promotion > 0) {
            u.put("promotion", money(u.optDouble("promotion", 0) - promotion));
        }
        orders.add(order);
        System.out.println("Order " + saleId + " placed by user " + userId + ": \u20B9" + rupees(grandTotal) + " (" + payment + ")");
        return res("1", "Your order #" + saleId + " has been placed successfully.").put("sale_id", saleId);
    }

    private JSONObject generateHash(Map<String, String> p) throws Exception {
        JSONObject payu = data.getJSONObject("payu");
        if (!payu.getJSONArray("keys").toString().contains("\"" + s(p, "key") + "\"") || s(p, "key").isEmpty()) {
            return res(false, "Invalid merchant key.");
        }
        for (String key : new String[]{"txnid", "amount", "productInfo", "firstName", "email"}) {
            if (s(p, key).isEmpty()) {
                return res(false, "Missing payment detail: " + key + ".");
            }
        }
        if (!(num(s(p, "amount")) > 0)) {
            return res(false, "Invalid amount.");
        }
        String text = String.join("|", s(p, "key"), s(p, "txnid"), s(p, "amount"), s(p, "productInfo"), s(p, "firstName"),
                s(p, "email"), s(p, "udf1"), s(p, "udf2"), s(p, "udf3"), s(p, "udf4"), s(p, "udf5"), "", "", "", "", "",
                payu.getString("salt"));
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hash.append(String.format("%02x", b));
        }
        return res(true, "Hash generated.").put("payment_hash", hash.toString());
    }

    // ---------------------------------------------------------------- orders

    private JSONObject orderList(Map<String, String> p) throws JSONException {
        JSONObject u = userByToken(p);
        if (u == null) {
            return res(false, SESSION_EXPIRED);
        }
        JSONArray list = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject order = orders.get(i);
            if (order.optString("buyer").equals(u.optString("user_id"))) {
                list.put(new JSONObject().put("sale_id", order.optString("sale_id"))
                        .put("product_details", order.getJSONArray("product_details").toString())
                        .put("sale_datetime", order.optString("sale_datetime")).put("grand_total", order.optDouble("grand_total"))
                        .put("payment_list", order.getJSONArray("payment_status").toString())
                        .put("payment_type", order.optString("payment_type")).put("type", order.has("subscription")));
            }
        }
        if (list.length() == 0) {
            return res(false, "You have not placed any order yet.");
        }
        return res(true, list.length() + " orders.").put("list", list);
    }

    private JSONObject invoice(Map<String, String> p) throws JSONException {
        JSONObject u = userByToken(p);
        if (u == null) {
            return res(false, SESSION_EXPIRED);
        }
        JSONObject order = null;
        for (JSONObject o : orders) {
            if (o.optString("sale_id").equals(s(p, "saleId")) && o.optString("buyer").equals(u.optString("user_id"))) {
                order = o;
            }
        }
        if (order == null) {
            return res(false, "Order not found.");
        }
        JSONObject info = new JSONObject().put("sale_id", order.optString("sale_id"))
                .put("shipping_address", order.getJSONObject("shipping_address"))
                .put("sale_datetime", order.optString("sale_datetime")).put("grand_total", order.optDouble("grand_total"))
                .put("transactionCharge", order.optString("transaction_charge")).put("promotion", order.optDouble("promotion"))
                .put("delivery_status", order.getJSONArray("delivery_status")).put("deliveryType", order.optInt("delivery_type"))
                .put("deliveryime", order.optString("delivery_time")).put("delivaryDatetime", order.optString("delivery_date"))
                .put("payment_type", order.optString("payment_type")).put("payment_status", order.getJSONArray("payment_status"))
                .put("product_details", order.getJSONArray("product_details")).put("final_total", order.optDouble("final_total"))
                .put("wallet_used", order.optDouble("wallet_used")).put("amountToPay", order.optDouble("amountToPay"))
                .put("discount", order.optDouble("discount")).put("instruction", order.optString("instruction"));
        JSONObject reply = res(true, "Invoice of order #" + order.optString("sale_id") + ".").put("info", info);
        if (order.has("subscription")) {
            JSONObject subscription = new JSONObject(order.getJSONObject("subscription").toString());
            reply.put("subscription", subscription.put("end_date", endDate(subscription, u)));
        }
        return reply;
    }

    /** The products the user has ordered before, newest first, with their store. */
    private JSONObject bookingList(Map<String, String> p) throws JSONException {
        JSONObject u = userByToken(p);
        if (u == null) {
            return res(false, SESSION_EXPIRED);
        }
        Set<String> ids = new LinkedHashSet<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).optString("buyer").equals(u.optString("user_id"))) {
                for (JSONObject item : list(orders.get(i).getJSONArray("product_details"))) {
                    ids.add(item.optString("id"));
                }
            }
        }
        JSONArray list = new JSONArray();
        for (String id : ids) {
            JSONObject pr = products.get(id);
            JSONObject v = pr == null ? null : vendors.get(pr.optString("vendor_id"));
            if (v != null) {
                list.put(productJson(pr).put("vendor", new JSONObject().put("vendor_id", v.optString("vendor_id"))
                        .put("display_name", v.optString("display_name")).put("delivery_duration", v.optString("minDeliveryTime"))
                        .put("delivery_time", v.optString("delivery_time")).put("delivery_day", v.optString("deliveryDay"))
                        .put("lat_lang", latLng(v)).put("delivery_charge_amount", v.optString("deliveryCharge"))
                        .put("delivery_charge_free", v.optString("delivery_charge_free"))));
            }
        }
        if (list.length() == 0) {
            return res(false, "Your shopping list is empty. Products you order will show here.");
        }
        return res(true, list.length() + " products.").put("productList", list);
    }

    // ---------------------------------------------------------------- wallet

    private JSONObject walletBalance(Map<String, String> p) throws JSONException {
        JSONObject u = users.get(s(p, "user_id"));
        if (u == null) {
            return res(0, "Please login to see your wallet.");
        }
        JSONArray list = new JSONArray();
        List<JSONObject> transactions = list(u.optJSONArray("transactions"));
        for (int i = transactions.size() - 1; i >= 0; i--) {
            JSONObject t = transactions.get(i);
            list.put(new JSONObject().put("wallet_load_id", t.optString("wallet_load_id")).put("amount", t.optDouble("amount"))
                    .put("method", t.optString("method")).put("description", t.optString("description"))
                    .put("transaction_type", t.optString("transaction_type")).put("payment_details", t.optString("payment_details"))
                    .put("date", t.optString("date")));
        }
        return res(1, "Wallet balance.").put("balance", balance(u)).put("wallet_promotion", money(u.optDouble("promotion", 0)))
                .put("transaction_list", list).put("subsciption", subscriptionCount(u.optString("user_id")))
                .put("deliveryDay", settings.optInt("subscription_min_deliveries"))
                .put("subsciptioncount", settings.optInt("subscription_free_deliveries"));
    }

    private JSONObject walletAdd(Map<String, String> p) throws JSONException {
        JSONObject u = users.get(s(p, "user_id"));
        if (u == null) {
            return res(0, "Please login to add money.");
        }
        double amount = num(s(p, "amount"));
        String txnId = s(p, "transaction_id"), type = s(p, "transaction_type").isEmpty() ? "0" : s(p, "transaction_type");
        if (!(amount > 0)) {
            return res(0, "Please enter a valid amount.");
        }
        if (txnId.isEmpty() || !(type.equals("0") || type.equals("1"))) {
            return res(0, "Invalid transaction.");
        }
        for (JSONObject other : users.values()) {
            for (JSONObject t : list(other.optJSONArray("transactions"))) {
                if (t.optString("transaction_id").equals(txnId)) {
                    return res(0, "This transaction has already been added.");
                }
            }
        }
        if ("1".equals(s(p, "is_offer_credit"))) {
            u.put("promotion", money(u.optDouble("promotion", 0) + amount));
            return res(1, "\u20B9" + rupees(amount) + " promotional credit added.").put("balance", balance(u));
        }
        if (type.equals("1") && amount > balance(u)) {
            return res(0, "Insufficient wallet balance.");
        }
        addTransaction(u, amount, s(p, "method").isEmpty() ? "PayUMoney" : s(p, "method"), s(p, "description"), txnId, type);
        String verb = type.equals("0") ? " added to" : " taken from";
        return res(1, "\u20B9" + rupees(amount) + verb + " your wallet.").put("balance", balance(u));
    }

    private JSONObject walletReferral(Map<String, String> p) throws JSONException {
        JSONObject u = users.get(s(p, "user_id"));
        if (u == null) {
            return res(0, "Please login to see your earnings.");
        }
        double earned = 0;
        for (JSONObject t : list(u.optJSONArray("transactions"))) {
            earned += "Referral".equals(t.optString("method")) ? t.optDouble("amount", 0) : 0;
        }
        return res(1, "Referral earnings.").put("balance", rupees(money(earned))).put("referral", u.optString("referral"));
    }

    private JSONObject promotionBalance(Map<String, String> p) throws JSONException {
        JSONObject u = users.get(s(p, "user_id"));
        if (u == null) {
            return res(0, "Please login to use promotional credit.");
        }
        double bill = num(s(p, "bill_amount"));
        if (Double.isNaN(bill) || bill < 0) {
            return res(0, "Invalid bill amount.");
        }
        return res(1, "Usable promotional credit.").put("balance", usablePromotion(u, bill));
    }

    // ---------------------------------------------------------------- profile and vacation

    private JSONObject getProfile(Map<String, String> p) throws JSONException {
        JSONObject u = userByToken(p);
        return u == null ? res(false, SESSION_EXPIRED) : res(true, "Profile details.").put("data", profileJson(u));
    }

    private JSONObject updateProfile(Map<String, String> p) throws JSONException {
        JSONObject u = userByToken(p);
        if (u == null) {
            return res(false, SESSION_EXPIRED);
        }
        String name = s(p, "name"), email = s(p, "email");
        if (name.isEmpty()) {
            return res(false, "Please enter your name.");
        }
        if (!EMAIL.matcher(email).matches()) {
            return res(false, "Please enter a valid email address.");
        }
        if (userByEmail(email) != null && userByEmail(email) != u) {
            return res(false, "This email address is already registered.");
        }
        if (!s(p, "pincode").isEmpty() && !s(p, "pincode").matches("\\d{6}")) {
            return res(false, "Please enter a valid 6 digit pincode.");
        }
        u.put("username", name).put("email", email);
        for (String key : new String[]{"gender", "address1", "address2", "pincode", "city", "state"}) {
            if (p.containsKey(key)) {
                u.put(key, s(p, key));
            }
        }
        return res(true, "Profile updated successfully.").put("data", profileJson(u));
    }

    private JSONObject updatePassword(Map<String, String> p) throws JSONException {
        JSONObject u = userByToken(p);
        if (u == null) {
            return res(false, SESSION_EXPIRED);
        }
        if (!s(p, "oldPass").isEmpty() && !s(p, "oldPass").equals(u.optString("password").trim())) {
            return res(false, "Your current password is not correct.");
        }
        if (s(p, "newPass").length() < 6) {
            return res(false, "The new password must have at least 6 characters.");
        }
        u.put("password", s(p, "newPass"));
        return res(true, "Password changed successfully.").put("data", new JSONObject().put("user_id", u.optString("user_id")));
    }

    private JSONObject setVacation(Map<String, String> p) throws JSONException {
        JSONObject u = userByToken(p);
        if (u == null) {
            return res(false, SESSION_EXPIRED);
        }
        LocalDate from = date(s(p, "from_date")), to = date(s(p, "to_date"));
        if (from == null || to == null) {
            return res(false, "Please choose both vacation dates.");
        }
        if (from.isBefore(LocalDate.now())) {
            return res(false, "The vacation cannot start in the past.");
        }
        if (to.isBefore(from)) {
            return res(false, "The vacation must end on or after its first day.");
        }
        u.put("vacation_from", from.toString()).put("vacation_to", to.toString());
        return res(true, "Deliveries paused from " + from + " to " + to + ".")
                .put("data", new JSONObject().put("from_date", from.toString()).put("to_date", to.toString()));
    }

    // ---------------------------------------------------------------- geocoding

    /**
     * Google-style forward geocoding of ?address= (a known 6-digit pincode, or an address naming a
     * known area or city) and reverse geocoding of ?latlng=lat,lng to the nearest known pincode.
     */
    private JSONObject geocode(Map<String, String> p) throws JSONException {
        // Any key parameter is ignored, so requests with no key or a wrong key still get answers,
        // unlike Google's Geocoding API, which refuses them with status REQUEST_DENIED.
        String address = s(p, "address"), latlng = s(p, "latlng");
        JSONObject place = null;
        List<JSONObject> pincodes = list(data.getJSONArray("pincodes"));
        if (!latlng.isEmpty()) {
            String[] parts = latlng.split(",");
            // Reverse geocoding here looks only at the known pincode centres in data.json and
            // takes the nearest one under 25 km, so a point farther than that from every entry
            // gives ZERO_RESULTS. Google's API instead returns addresses for points anywhere.
            // Example: a point 30 km from the closest known centre finds nothing here.
            double lat = num(parts[0]), lng = parts.length > 1 ? num(parts[1]) : Double.NaN, best = 25;
            for (JSONObject pin : pincodes) {
                double d = km(lat, lng, pin.optDouble("lat"), pin.optDouble("lng"));
                if (d < best) {
                    best = d;
                    place = pin;
                }
            }
        } else if (address.isEmpty()) {
            return new JSONObject().put("status", "INVALID_REQUEST").put("results", new JSONArray())
                    .put("error_message", "Please enter an address or pincode.");
        } else {
            // Forward geocoding matches an address only in these ways: a standalone 6-digit number
            // equal to a known pincode, or else a known area name, or else a known city name,
            // found case-insensitively inside the text. Google parses free-form addresses for any
            // place. When more than one pincode entry's area or city appears in the text, the
            // first such entry in data.json wins.
            Matcher pin = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)").matcher(address);
            String text = address.toLowerCase(Locale.ROOT);
            for (JSONObject known : pincodes) {
                if (pin.find(0) && known.optString("pincode").equals(pin.group())) {
                    place = known;
                }
            }
            for (String key : new String[]{"area", "city"}) {
                for (JSONObject known : pincodes) {
                    if (place == null && text.contains(known.optString(key).toLowerCase(Locale.ROOT))) {
                        place = known;
                    }
                }
            }
        }
        if (place == null) {
            return new JSONObject().put("status", "ZERO_RESULTS").put("results", new JSONArray())
                    .put("error_message", "No place found for \"" + (latlng.isEmpty() ? address : latlng) + "\".");
        }
        // The formatted address and the country component always say India, whatever the
        // coordinates or text; Google reports the real country of the place.
        String formatted = place.optString("area") + ", " + place.optString("city") + ", " + place.optString("state") + " "
                + place.optString("pincode") + ", India";
        JSONArray components = new JSONArray();
        String[][] parts = {{"area", "sublocality"}, {"city", "locality"}, {"state", "administrative_area_level_1"},
                {"pincode", "postal_code"}};
        for (String[] part : parts) {
            components.put(new JSONObject().put("long_name", place.optString(part[0])).put("short_name", place.optString(part[0]))
                    .put("types", new JSONArray().put(part[1])));
        }
        components.put(new JSONObject().put("long_name", "India").put("short_name", "IN").put("types", new JSONArray().put("country")));
        // The location type is always APPROXIMATE, the result type is always postal_code and the
        // place_id is "stub-" followed by the pincode. Google gives the precision and type it
        // actually found, and its place IDs are opaque strings that cannot be built from a
        // pincode.
        JSONObject result = new JSONObject().put("formatted_address", formatted).put("address_components", components)
                .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", place.optDouble("lat"))
                        .put("lng", place.optDouble("lng"))).put("location_type", "APPROXIMATE"))
                .put("place_id", "stub-" + place.optString("pincode")).put("types", new JSONArray().put("postal_code"));
        // The results array here holds exactly one entry on success, while Google's geocoder may
        // return several candidate results for one request.
        return new JSONObject().put("status", "OK").put("results", new JSONArray().put(result));
    }
}
