package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the program's own backend, the sign-in and licence server behind the Retrofit
 * ApiService, which can't be had here. It is a small HTTP server on this machine
 * (127.0.0.1, a free port) that answers the paths ApiService names with the JSON shapes the
 * program parses (Content with its dui, ForgetPasswordDto).
 *
 * It keeps the accounts it has seen in memory:
 *  - POST dssdew (trial signup, a Dui): records the account (mobile, password, name, device) and
 *    answers 200 with the account's dui, as a trial: usertype 0 and no activation key (ku), so the
 *    program's own code goes on as a trial under its usage limits. It also hands out the account's
 *    server code (ka), database password (dp) and sign-in token, as the program needs them to set
 *    up its data. A known account's own device that signs up a new company (signuptype
 *    "old", the account's password) gets the account's answer too.
 *  - POST dsgsdg (login, a Dui): the same answer for a known mobile and password from the device
 *    that signed up; another device is refused with ERROR:5001 (device change).
 *  - POST upu (profile sync, a Dui): keeps the larger usage count (uc) and answers the account's
 *    settings; with a password in the body it checks the account password instead.
 *  - POST changepassword (form old_password, new_password, id): changes a known account's password.
 *  - GET check-connection: answers that the server is reached.
 *  - Licence, activation, device-change and purchase requests (acceptChangeDevice, mkp, getFawry,
 *    contact, getagentbycode) are always refused; a password reset by SMS (password/password_forget)
 *    is not offered.
 *  - Each account answer carries the account's country (iscountry, country) from the calling code
 *    of its mobile number: 1 and "KSA" for a Saudi number (966), else 0 and "ALL".
 * Every Content answer carries its code as the HTTP status too (200 done, 201 notice, 203 refused).
 *
 * Start it with {@link #start()}, which returns its base URL (http://127.0.0.1:PORT/), and point the
 * program's base-URL setting at that URL.
 */
public final class BackendServer {

    private static BackendServer running;

    private final HttpServer server;
    private final Map<String, Account> accountsByMobile = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private int nextId = 1001;

    static final class Account {
        int id;
        String mobile;
        String password;
        String name;
        String email;
        String storeKey;
        String imei;
        String code;
        String dbPassword;
        String token;
        int usage;
    }

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server once per process (later calls return the same one) and returns its base
     * URL, ending in "/" as Retrofit needs.
     */
    public static synchronized String start() {
        if (running == null) {
            try {
                running = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException("the backend stand-in could not start", e);
            }
        }
        return running.url();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
            String body = readBody(exchange.getRequestBody());
            JsonObject answer;
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), path, body);
            }
            if (answer == null) {
                send(exchange, 404, "{\"code\":404,\"message\":\"not found\"}");
            } else {
                int status = answer.has("code") ? answer.get("code").getAsInt() : 200;
                send(exchange, status, gson.toJson(answer));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "{\"code\":500,\"message\":\"server error\"}");
        } finally {
            exchange.close();
        }
    }

    private JsonObject route(String method, String path, String body) {
        if (method.equals("GET") && path.equals("check-connection"))
            return content(200, "connected");
        if (!method.equals("POST"))
            return null;
        switch (path) {
            case "dssdew":
                return signup(json(body));
            case "dsgsdg":
                return login(json(body));
            case "upu":
                return profile(json(body));
            case "changepassword":
                return changePassword(form(body));
            case "password/password_forget":
                return forgetPassword();
            case "acceptChangeDevice":
                return content(203, "Device change requests are refused by this server.");
            case "getFawry":
                return fawryRefusal();
            case "mkp":
            case "contact":
            case "getagentbycode":
                return content(203, "Licences and purchases are not available from this server.");
            default:
                return null;
        }
    }

    private JsonObject signup(JsonObject dui) {
        String mobile = text(dui, "mobile");
        String password = text(dui, "password");
        String name = text(dui, "name");
        if (mobile.length() < 7 || password.length() < 6 || name.isEmpty())
            return content(203, "Enter the company name, the mobile number and a password of at least 6 characters.");
        Account known = accountsByMobile.get(mobile);
        if (known != null && text(dui, "signuptype").equals("old") && known.password.equals(password) && sameDevice(known, dui))
            return accountAnswer(known, "Your new company is ready.");
        if (known != null)
            return content(203, "This mobile number already has an account: sign in with its password.");
        Account account = new Account();
        account.id = nextId++;
        account.mobile = mobile;
        account.password = password;
        account.name = name;
        account.email = text(dui, "email");
        account.storeKey = text(dui, "si");
        account.imei = text(dui, "imei");
        account.code = String.valueOf(account.id);
        account.dbPassword = randomHex(16);
        account.token = randomHex(32);
        account.usage = number(text(dui, "uc"));
        accountsByMobile.put(mobile, account);
        return accountAnswer(account, "Your trial account is ready.");
    }

    private JsonObject login(JsonObject dui) {
        Account account = accountsByMobile.get(text(dui, "mobile"));
        if (account == null || !account.password.equals(text(dui, "password")))
            return content(203, "The mobile number or the password is wrong.");
        if (!sameDevice(account, dui))
            return content(203, "ERROR:5001This account is in use on another device.");
        account.usage = Math.max(account.usage, number(text(dui, "uc")));
        return accountAnswer(account, "Signed in.");
    }

    private JsonObject profile(JsonObject dui) {
        String password = text(dui, "password");
        if (!password.isEmpty()) {
            Account account = accountsByMobile.get(text(dui, "mobile"));
            if (account == null || !account.password.equals(password))
                return content(201, "The password is wrong.");
            return content(200, "ok");
        }
        Account account = findByDevice(dui);
        if (account == null)
            return content(201, "This device has no account on the server.");
        account.usage = Math.max(account.usage, number(text(dui, "uc")));
        return accountAnswer(account, "ok");
    }

    private JsonObject changePassword(Map<String, String> form) {
        String id = form.getOrDefault("id", "");
        for (Account account : accountsByMobile.values()) {
            if (String.valueOf(account.id).equals(id)) {
                if (!account.password.equals(form.getOrDefault("old_password", "")))
                    return content(203, "The old password is wrong.");
                String newPassword = form.getOrDefault("new_password", "");
                if (newPassword.length() < 6)
                    return content(203, "The new password needs at least 6 characters.");
                account.password = newPassword;
                return content(200, "The password is changed.");
            }
        }
        return content(203, "This account is not known to the server.");
    }

    private JsonObject forgetPassword() {
        JsonObject answer = new JsonObject();
        JsonObject payload = new JsonObject();
        payload.addProperty("message", "Password reset by SMS is not offered by this server.");
        answer.add("payload", payload);
        answer.add("error", payload);
        answer.addProperty("successful", false);
        return answer;
    }

    /**
     * The Fawry refusal: the refusal's code and message and a payment without a Fawry code.
     */
    private static JsonObject fawryRefusal() {
        JsonObject answer = content(203, "Licences and purchases are not available from this server.");
        answer.add("PaymentEg", new JsonObject());
        return answer;
    }

    private JsonObject accountAnswer(Account account, String message) {
        JsonObject dui = new JsonObject();
        dui.addProperty("id", account.id);
        dui.addProperty("name", account.name);
        dui.addProperty("mobile", account.mobile);
        dui.addProperty("email", account.email);
        // A trial: not activated (usertype 0), the account active (isa 1), no activation key (ku).
        dui.addProperty("usertype", 0);
        dui.addProperty("isa", 1);
        dui.addProperty("ka", account.code);
        dui.addProperty("dp", account.dbPassword);
        dui.addProperty("token", account.token);
        dui.addProperty("uc", String.valueOf(account.usage));
        // The account's country, from the calling code of its mobile number (sent as 00 + code +
        // number): a Saudi number (966) is marked as a country account of "KSA".
        boolean saudi = account.mobile.replaceFirst("^(\\+|00)", "").startsWith("966");
        dui.addProperty("iscountry", saudi ? 1 : 0);
        dui.addProperty("country", saudi ? "KSA" : "ALL");
        JsonObject answer = content(200, message);
        answer.add("dui", dui);
        answer.add("commands", new JsonArray());
        return answer;
    }

    private Account findByDevice(JsonObject dui) {
        for (Account account : accountsByMobile.values()) {
            if (sameDevice(account, dui))
                return account;
        }
        return null;
    }

    private static boolean sameDevice(Account account, JsonObject dui) {
        String storeKey = text(dui, "si");
        String imei = text(dui, "imei");
        return (!storeKey.isEmpty() && storeKey.equals(account.storeKey))
                || (!imei.isEmpty() && imei.equals(account.imei));
    }

    private static JsonObject content(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.addProperty("success", code == 200);
        return answer;
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder text = new StringBuilder();
        for (byte b : value)
            text.append(String.format("%02x", b));
        return text.toString();
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject json(String body) {
        try {
            JsonElement element = new JsonParser().parse(body);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0)
                continue;
            fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
