/*
 * Stand-in for the App360 scoped-id and payment servers, which can't be had here. It is not the
 * real service: one small HTTP server on loopback, with its state in memory, that follows the wire
 * format in shared/PLAN.md for the SDK's tests and for trying the SDK by hand. It is a plain
 * sign-in and billing stand-in: a social access token is taken as it is given, and every payment
 * it records stays unpaid ("status": "pending").
 *
 * Run: StandInServer <port> <appId:secret> <newest SDK version>
 */
package vn.belretro.app360.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class StandInServer {
    private static final String SCOPED_ID = "/scoped_id/v1/";
    private static final String PAYMENTS = "/payments/v1/";
    private static final List<String> VENDORS = Arrays.asList("viettel", "mobifone", "vinaphone");

    private final HttpServer server;
    private final String basicAuth;
    private final String newestVersion;
    private final String startTime = now(0);
    private final List<String> requests = new ArrayList<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> installations = new HashMap<>();
    private final Map<String, JsonObject> transactions = new HashMap<>();

    private record Reply(int status, JsonElement body) {
    }

    /**
     * Port 0 takes any free port. Sessions are created only with the given appId:secret.
     */
    public StandInServer(int port, String credentials, String newestVersion) throws IOException {
        this.basicAuth = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        this.newestVersion = newestVersion;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(SCOPED_ID, exchange -> handle(exchange, SCOPED_ID));
        server.createContext(PAYMENTS, exchange -> handle(exchange, PAYMENTS));
    }

    public static void main(String[] args) throws IOException {
        StandInServer standIn = new StandInServer(Integer.parseInt(args[0]), args[1], args[2]);
        standIn.start();
        String root = "http://127.0.0.1:" + standIn.getPort();
        System.out.println("App360 stand-in: app360.base_url=" + root + SCOPED_ID
                + " app360.payment_url=" + root + PAYMENTS.substring(0, PAYMENTS.length() - 1));
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Every request so far, oldest first, as "METHOD path body" with the path below its API's root.
     */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private synchronized void handle(HttpExchange exchange, String root) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(root.length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add((method + " " + path + " " + body).trim());
        Headers headers = exchange.getRequestHeaders();
        Reply reply;
        try {
            reply = root.equals(SCOPED_ID) ? scopedId(method, path, body, headers) : payment(path, body, headers);
        } catch (RuntimeException e) {
            reply = message(400, "Unreadable request: " + e.getMessage());
        }
        byte[] bytes = reply.body().toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status(), bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Reply scopedId(String method, String path, String body, Headers headers) {
        String[] parts = path.split("/");
        if (method.equals("GET") && path.equals("versions/newest")) {
            JsonObject version = new JsonObject();
            version.addProperty("version_name", newestVersion);
            version.addProperty("message", "App360 SDK " + newestVersion + " is available.");
            version.add("_metadata", times(startTime, null));
            return new Reply(200, version);
        }
        if (parts[0].equals("sessions")) {
            if (!basicAuth.equals(headers.getFirst("Authorization"))) {
                return message(401, "Wrong app id or secret");
            }
            if (method.equals("POST") && parts.length == 1) {
                return new Reply(200, createSession(JsonParser.parseString(body).getAsJsonObject()));
            }
            if (method.equals("GET") && parts.length == 2) {
                return found(sessions.get(parts[1]), "Unknown session");
            }
        }
        if (path.equals("scoped_users/me")) {
            JsonObject user = bearerUser(headers);
            if (user == null) {
                return message(401, "Missing or unknown session token");
            }
            if (method.equals("PATCH")) {
                mergeUser(user, JsonParser.parseString(body).getAsJsonObject());
            }
            return new Reply(200, user);
        }
        if (parts[0].equals("installations")) {
            JsonObject installation = parts.length > 1 ? installations.get(parts[1]) : null;
            if (method.equals("POST") && parts.length == 1) {
                installation = new JsonObject();
                installation.addProperty("_id", UUID.randomUUID().toString());
                installation.add("_metadata", times(now(0), now(0)));
                installations.put(installation.get("_id").getAsString(), installation);
            } else if (installation == null) {
                return message(404, "Unknown installation");
            } else if (method.equals("GET") && parts.length == 3 && parts[2].equals("update_url")) {
                JsonObject updateUrl = new JsonObject();
                updateUrl.addProperty("update_url", "market://details?id=" + installation.get("_app_identifier").getAsString());
                return new Reply(200, updateUrl);
            } else if (!method.equals("PATCH") || parts.length != 2) {
                return message(404, "Not found");
            }
            for (Map.Entry<String, JsonElement> field : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                if (!field.getKey().equals("_id") && !field.getKey().equals("_metadata")) {
                    installation.add(field.getKey(), field.getValue());
                }
            }
            installation.getAsJsonObject("_metadata").addProperty("mtime", now(0));
            return new Reply(200, installation);
        }
        return message(404, "Not found");
    }

    /**
     * A social login finds the user who linked that access token, or makes one; otherwise the
     * session is for the given scoped_id, whose user is made on its first session.
     */
    private JsonObject createSession(JsonObject request) {
        JsonObject metadata = request.has("_metadata") ? request.getAsJsonObject("_metadata") : new JsonObject();
        JsonObject user = null;
        JsonObject social = request.has("social_identities") ? request.getAsJsonObject("social_identities") : null;
        if (social != null && !social.entrySet().isEmpty()) {
            Map.Entry<String, JsonElement> identity = social.entrySet().iterator().next();
            String token = identity.getValue().getAsJsonObject().get("access_token").getAsString();
            for (JsonObject candidate : users.values()) {
                JsonObject linked = candidate.getAsJsonObject("social_identities").getAsJsonObject(identity.getKey());
                if (linked != null && linked.get("access_token").getAsString().equals(token)) {
                    user = candidate;
                }
            }
            if (user == null) {
                user = newUser(UUID.randomUUID().toString(), metadata);
                user.getAsJsonObject("social_identities").add(identity.getKey(), profile(identity.getKey(), token));
            }
        } else {
            String scopedId = request.has("scoped_id") ? request.get("scoped_id").getAsString() : UUID.randomUUID().toString();
            user = users.containsKey(scopedId) ? users.get(scopedId) : newUser(scopedId, metadata);
        }
        JsonObject session = new JsonObject();
        session.addProperty("_id", UUID.randomUUID().toString());
        session.addProperty("scoped_id", user.get("scoped_id").getAsString());
        session.addProperty("ctime", now(0));
        session.addProperty("etime", now(30));
        session.addProperty("is_valid", true);
        session.add("_metadata", metadata);
        session.add("social_identities", user.get("social_identities").deepCopy());
        sessions.put(session.get("_id").getAsString(), session);
        return session;
    }

    private JsonObject newUser(String scopedId, JsonObject sessionMetadata) {
        JsonObject user = new JsonObject();
        user.addProperty("scoped_id", scopedId);
        JsonObject metadata = new JsonObject();
        metadata.add("channel", sessionMetadata.get("channel"));
        metadata.add("sub_channel", sessionMetadata.get("sub_channel"));
        user.add("_metadata", metadata);
        user.add("social_identities", new JsonObject());
        users.put(scopedId, user);
        return user;
    }

    /**
     * Custom keys are merged as given; the server's own keys stay. An empty access_token unlinks.
     */
    private void mergeUser(JsonObject user, JsonObject changes) {
        for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
            String key = change.getKey();
            if (key.equals("social_identities")) {
                JsonObject linked = user.getAsJsonObject("social_identities");
                for (Map.Entry<String, JsonElement> identity : change.getValue().getAsJsonObject().entrySet()) {
                    String token = identity.getValue().getAsJsonObject().get("access_token").getAsString();
                    if (token.isEmpty()) {
                        linked.remove(identity.getKey());
                    } else {
                        linked.add(identity.getKey(), profile(identity.getKey(), token));
                    }
                }
            } else if (!key.startsWith("_") && !key.equals("scoped_id")) {
                user.add(key, change.getValue());
            }
        }
    }

    /**
     * The sign-in provider can't be asked here, so the profile is made from the token itself.
     */
    private static JsonObject profile(String provider, String token) {
        String id = Integer.toHexString(token.hashCode());
        JsonObject profile = new JsonObject();
        profile.addProperty("name", provider + " user " + id);
        profile.addProperty("picture", "https://" + provider + ".example/picture/" + id);
        profile.addProperty("access_token", token);
        return profile;
    }

    private JsonObject bearerUser(Headers headers) {
        String authorization = headers.getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        JsonObject session = sessions.get(authorization.substring("Bearer ".length()));
        return session == null ? null : users.get(session.get("scoped_id").getAsString());
    }

    private Reply payment(String path, String body, Headers headers) {
        if (bearerUser(headers) == null) {
            return message(401, "Missing or unknown session token");
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (!nameValue[0].isEmpty()) {
                form.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
            }
        }
        String state = form.getOrDefault("state", "");
        Map<String, List<String>> invalid = new LinkedHashMap<>();
        switch (path) {
            case "card": {
                require(invalid, form, "card_code");
                require(invalid, form, "card_serial");
                vendor(invalid, form, "vendor", true);
                if (!invalid.isEmpty()) {
                    return invalid(invalid);
                }
                JsonObject details = new JsonObject();
                details.addProperty("card_type", form.get("vendor"));
                details.addProperty("pin", form.get("card_code"));
                details.addProperty("serial", form.get("card_serial"));
                return charged(transaction("card", 0, state, details));
            }
            case "bank": {
                int amount = amounts(form.get("amount"))[0];
                if (amount < 10000) {
                    invalid.put("amount", List.of("must be a number of at least 10000"));
                    return invalid(invalid);
                }
                return charged(transaction("bank", amount, state, null));
            }
            case "sms": {
                int[] amounts = amounts(form.get("amount"));
                if (amounts[0] <= 0) {
                    invalid.put("amount", List.of("must be a comma separated list of amounts"));
                }
                vendor(invalid, form, "telco", false);
                if (!invalid.isEmpty()) {
                    return invalid(invalid);
                }
                String ott = UUID.randomUUID().toString().substring(0, 6).toUpperCase();
                JsonArray services = new JsonArray();
                for (int amount : amounts) {
                    JsonObject service = new JsonObject();
                    service.addProperty("amount", amount);
                    service.addProperty("short_code", String.valueOf(8000 + amount / 500));
                    service.addProperty("text", "PAY " + ott);
                    services.add(service);
                }
                JsonObject details = new JsonObject();
                details.add("short_code", services.get(0).getAsJsonObject().get("short_code"));
                details.add("services", services);
                details.addProperty("command", "PAY");
                details.addProperty("ott", ott);
                if (form.containsKey("telco")) {
                    details.addProperty("telco", form.get("telco"));
                }
                details.addProperty("amount", 0);
                return charged(transaction("sms", 0, state, details));
            }
            case "status":
                return found(transactions.get(form.get("transaction_id")), "Unknown transaction");
            default:
                return message(404, "Not found");
        }
    }

    private static void require(Map<String, List<String>> invalid, Map<String, String> form, String field) {
        if (form.getOrDefault(field, "").isEmpty()) {
            invalid.put(field, List.of("is required"));
        }
    }

    private static void vendor(Map<String, List<String>> invalid, Map<String, String> form, String field, boolean required) {
        if ((required || form.containsKey(field)) && !VENDORS.contains(form.get(field))) {
            invalid.put(field, List.of("must be one of " + VENDORS));
        }
    }

    /**
     * A comma separated list of whole numbers; anything unreadable gives {0}.
     */
    private static int[] amounts(String list) {
        try {
            return Arrays.stream(list.split(",")).mapToInt(Integer::parseInt).toArray();
        } catch (RuntimeException e) {
            return new int[]{0};
        }
    }

    private JsonObject transaction(String type, int amount, String state, JsonObject details) {
        JsonObject transaction = new JsonObject();
        transaction.addProperty("transaction_id", UUID.randomUUID().toString());
        transaction.addProperty("type", type);
        transaction.addProperty("status", "pending");
        transaction.addProperty("amount", amount);
        transaction.addProperty("state", state);
        if (details != null) {
            transaction.add("details", details);
        }
        transactions.put(transaction.get("transaction_id").getAsString(), transaction);
        return transaction;
    }

    private static Reply charged(JsonObject transaction) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("a", 0);
        envelope.addProperty("b", "Transaction created");
        envelope.add("data", transaction);
        return new Reply(200, envelope);
    }

    private static Reply invalid(Map<String, List<String>> fields) {
        JsonObject body = new JsonObject();
        body.addProperty("code", "invalid_request");
        JsonObject messages = new JsonObject();
        fields.forEach((field, reasons) -> {
            JsonArray list = new JsonArray();
            reasons.forEach(list::add);
            messages.add(field, list);
        });
        body.add("message", messages);
        return new Reply(400, body);
    }

    private static Reply found(JsonObject object, String missing) {
        return object == null ? message(404, missing) : new Reply(200, object);
    }

    private static Reply message(int status, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("message", text);
        return new Reply(status, body);
    }

    private static JsonObject times(String ctime, String mtime) {
        JsonObject metadata = new JsonObject();
        metadata.addProperty("ctime", ctime);
        if (mtime != null) {
            metadata.addProperty("mtime", mtime);
        }
        return metadata;
    }

    private static String now(int plusDays) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                .format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(plusDays)));
    }
}
