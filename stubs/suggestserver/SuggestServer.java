package suggestserver;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the suggestion server behind api.SuggestApi, which can't be had here. It is a small
 * HTTP server on this machine (127.0.0.1, a free port) that keeps in memory what is sent to it
 * and lists it back, in the JSON shape the program parses (SuggestData):
 *  - GET  suggests?page=N: the suggestions and problem reports sent, newest first, 50 a page;
 *  - POST suggests (a Suggest): stores it with a new id and its time;
 *  - GET  suggests/{id}/responses?page=N: the replies on that suggestion, oldest first, 50 a page;
 *  - POST suggests/responses (a SuggestResponse): stores the reply on its suggestion.
 * Nobody answers for the company here: the replies are those that were sent.
 *
 * Start it with {@link #start()}, which returns its base URL (http://127.0.0.1:PORT/), and set the
 * program's suggestion server address (api.ApiClient.baseUrl) to it.
 */
public final class SuggestServer {

    private static final int PAGE_SIZE = 50;
    private static final Pattern RESPONSES = Pattern.compile("suggests/(\\d+)/responses");

    private static SuggestServer running;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final List<JsonObject> suggests = new ArrayList<>();
    private final List<JsonObject> responses = new ArrayList<>();
    private int nextSuggestId = 1;
    private int nextResponseId = 1;

    private SuggestServer() throws IOException {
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
                running = new SuggestServer();
            } catch (IOException e) {
                throw new IllegalStateException("the suggestion server stand-in could not start", e);
            }
        }
        return "http://127.0.0.1:" + running.server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String body = readBody(exchange.getRequestBody());
            JsonObject answer;
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), path, query, body);
            }
            send(exchange, answer.get("code").getAsInt(), gson.toJson(answer));
        } catch (RuntimeException e) {
            send(exchange, 500, gson.toJson(data(500, "server error")));
        } finally {
            exchange.close();
        }
    }

    private JsonObject route(String method, String path, Map<String, String> query, String body) {
        Matcher responsesOf = RESPONSES.matcher(path);
        if (method.equals("GET") && path.equals("suggests")) {
            List<JsonObject> newestFirst = new ArrayList<>(suggests);
            Collections.reverse(newestFirst);
            JsonObject answer = data(200, "ok");
            answer.add("Suggest", page(newestFirst, query));
            return answer;
        }
        if (method.equals("POST") && path.equals("suggests")) {
            JsonObject suggest = json(body);
            suggest.addProperty("id", nextSuggestId++);
            stamp(suggest);
            suggests.add(suggest);
            return data(200, "Your message has been received. The replies will appear in its card.");
        }
        if (method.equals("GET") && responsesOf.matches()) {
            int suggestId = Integer.parseInt(responsesOf.group(1));
            if (find(suggestId) == null)
                return data(404, "This suggestion is not known to the server.");
            List<JsonObject> replies = new ArrayList<>();
            for (JsonObject response : responses) {
                if (response.get("suggest_id").getAsInt() == suggestId)
                    replies.add(response);
            }
            JsonObject answer = data(200, "ok");
            answer.add("SuggestResponse", page(replies, query));
            return answer;
        }
        if (method.equals("POST") && path.equals("suggests/responses")) {
            JsonObject response = json(body);
            JsonElement suggestId = response.get("suggest_id");
            if (suggestId == null || suggestId.isJsonNull() || find(suggestId.getAsInt()) == null)
                return data(404, "This suggestion is not known to the server.");
            response.addProperty("id", nextResponseId++);
            stamp(response);
            for (String key : new String[]{"response_by", "link", "link_message"}) {
                if (!response.has(key))
                    response.addProperty(key, "");
            }
            if (!response.has("link_type"))
                response.addProperty("link_type", "none");
            if (!response.has("status"))
                response.addProperty("status", 0);
            responses.add(response);
            return data(200, "Your reply has been sent.");
        }
        return data(404, "not found");
    }

    private JsonObject find(int suggestId) {
        for (JsonObject suggest : suggests) {
            if (suggest.get("id").getAsInt() == suggestId)
                return suggest;
        }
        return null;
    }

    private static JsonArray page(List<JsonObject> items, Map<String, String> query) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        JsonArray array = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++)
            array.add(items.get(i));
        return array;
    }

    private static void stamp(JsonObject item) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        item.addProperty("created_at", now);
        item.addProperty("updated_at", now);
    }

    private static JsonObject data(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.add("Suggest", new JsonArray());
        answer.add("SuggestResponse", new JsonArray());
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.addProperty("ResultData", "");
        answer.addProperty("success", code == 200);
        return answer;
    }

    private static JsonObject json(String body) {
        try {
            JsonElement element = new JsonParser().parse(body);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> fields = new HashMap<>();
        if (rawQuery == null)
            return fields;
        for (String pair : rawQuery.split("&")) {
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
