// Stand-in for the app's own backend (its servers can't be reached from here): a small HTTP server on 127.0.0.1
// (a free port) that keeps what the sign-in and account calls send (OAuth grants, users, devices, me, my-device,
// app instances, device-id updates, user updates) and answers from it (creating users and devices, me, my-device,
// the device-id upload and user updates take only a token it gave out; an older app's token must carry the SHA-1 of
// its device's hardware id); sign-in follows the account's rules (a code
// sent to the phone when two-factor is on, trusted browsers, reCAPTCHA after three failed logins, Facebook/Google
// and referral tokens). The support service's getSupport call answers with the support texts it holds for the
// languages the request names. It is also the licence server: every
// licences and transactions call is refused with error code 21410, always. Started in-process by the tests and by
// the start runner; pointAppHere() sets ServerConfig's URL fields to it.
package com.brarilia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import unnamed.ServerConfig;

public class LocalBackend {
    /** Languages the user service serves; another one is refused with code 1005. */
    private static final List<String> LANGUAGES = Arrays.asList("en", "de", "fr", "es", "it", "pt", "ro");
    private final HttpServer server;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<String, JsonObject> appInstances = new HashMap<>();
    /** access and refresh tokens -> the user and device they were given for */
    private final Map<String, String[]> tokens = new HashMap<>();
    /** two-factor sign-in: user id -> phone, user id -> the code last sent, trusted-browser token -> user id */
    private final Map<String, String> otpPhones = new HashMap<>();
    private final Map<String, String> sentOtps = new HashMap<>();
    private final Map<String, String> trustedBrowsers = new HashMap<>();
    /** failed password logins per e-mail; from the third on, a login needs a passed reCAPTCHA */
    private final Map<String, Integer> failedLogins = new HashMap<>();
    /** sign-in tokens the server accepts for a user: Facebook/Google tokens (as their provider vouches) and referral tokens */
    private final Map<String, String> signInTokens = new HashMap<>();
    private int nextId = 1;
    /** Support phone texts (HTML) by language code, as the support service holds them for signed-in users. */
    private final Map<String, String> supportTexts = new HashMap<>();

    public LocalBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        supportTexts.put("en", "<p>Member support, Monday to Friday from 8am to 8pm CET:</p><p><strong>0049 0000 000 0200</strong></p>");
        supportTexts.put("fr", "<p>Assistance membres, du lundi au vendredi de 8h à 20h (HEC) :</p><p><strong>0033 0000 000 0200</strong></p>");
        supportTexts.put("de", "<p>Support für Mitglieder, Montag bis Freitag von 8 bis 20 Uhr (MEZ):</p><p><strong>0049 0000 000 0201</strong></p>");
        supportTexts.put("it", "<p>Supporto membri, dal lunedì al venerdì dalle 8 alle 20 (CET):</p><p><strong>0039 0000 000 0200</strong></p>");
        supportTexts.put("pt", "<p>Apoio a membros, de segunda a sexta-feira das 8h às 20h (CET):</p><p><strong>00351 0000 000 200</strong></p>");
        supportTexts.put("es", "<p>Soporte para miembros, de lunes a viernes de 8 a 20 h (CET):</p><p><strong>0034 0000 000 200</strong></p>");
    }

    public LocalBackend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's backend addresses at this server (after ServerConfig.setEnvironment). */
    public void pointAppHere() {
        ServerConfig.apiV2Url = baseUrl() + "/v2/";
        ServerConfig.apiBaseUrl = baseUrl() + "/android/v2/";
        ServerConfig.webUrl = baseUrl();
        ServerConfig.supportUrl = baseUrl() + "/";
    }

    /** The user turns on two-factor sign-in in the account settings: logins then need a code sent to the phone. */
    public synchronized void requireOtp(String email, String phone) {
        otpPhones.put(userIdOf(email), phone);
    }

    /** The code last sent to the user's phone (what the user reads from the text message), or null. */
    public synchronized String sentOtp(String email) {
        return sentOtps.get(userIdOf(email));
    }

    /** A Facebook or Google token that its provider vouches for as the given e-mail's account. */
    public synchronized void vouchProviderToken(String token, String email) {
        signInTokens.put("provider:" + token, email);
    }

    /** A referral link's sign-in token for the given e-mail's account (handed out by the web site). */
    public synchronized String issueReferralToken(String email) {
        String token = UUID.randomUUID().toString();
        signInTokens.put("custom:" + token, email);
        return token;
    }

    private String userIdOf(String email) {
        for (JsonObject user : users.values()) {
            if (email.equals(string(user.getAsJsonObject("attributes"), "email"))) {
                return user.get("id").getAsString();
            }
        }
        return null;
    }

    /** The support text the server holds for a language code, or null. */
    public synchronized String supportText(String language) {
        return supportTexts.get(language);
    }

    /** A user, device or app instance the server keeps, by id (for tests and the start runner to look at). */
    public synchronized JsonObject resource(String id) {
        JsonObject user = users.get(id);
        JsonObject device = devices.get(id);
        return user != null ? user : device != null ? device : appInstances.get(id);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceFirst("^(/android)?/v2/", "");
        String query = exchange.getRequestURI().getRawQuery();
        JsonObject body = readBody(exchange.getRequestBody());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        int status;
        JsonObject reply;
        synchronized (this) {
            if (path.startsWith("licenses") || path.startsWith("transactions")) {
                status = 400;
                reply = error("400", "21410");
            } else if ("POST".equals(method) && path.equals("oauth")) {
                Object[] answer = grant(body, bearer, exchange);
                status = (Integer) answer[0];
                reply = (JsonObject) answer[1];
            } else if ("POST".equals(method) && path.equals("users")) {
                Object[] answer = createUser(body, bearer);
                status = (Integer) answer[0];
                reply = (JsonObject) answer[1];
            } else if ("POST".equals(method) && path.equals("devices")) {
                Object[] answer = createDevice(body, bearer);
                status = (Integer) answer[0];
                reply = (JsonObject) answer[1];
            } else if ("PUT".equals(method) && path.startsWith("devices/") && query != null && query.startsWith("access_token=")
                    && !tokens.containsKey(query.substring("access_token=".length()))) {
                // the device-id upload needs a token this server gave out
                status = 401;
                reply = error("401", "401");
            } else if ("PUT".equals(method) && path.startsWith("devices/")) {
                JsonObject device = devices.get(path.substring("devices/".length()));
                if (device == null) {
                    status = 404;
                    reply = error("404", "1102");
                } else {
                    if (query != null && query.startsWith("access_token=")) {
                        // the device-id upload: {"uid": ...} -> {"device_id": ...}
                        if (body.has("uid")) {
                            device.getAsJsonObject("attributes").add("uid", body.get("uid"));
                        }
                        reply = new JsonObject();
                        reply.addProperty("device_id", device.get("id").getAsString());
                    } else {
                        merge(device, body.getAsJsonObject("data"));
                        reply = wrap(device);
                    }
                    status = 200;
                }
            } else if ("GET".equals(method) && path.equals("me")) {
                String[] owner = tokens.get(bearer);
                JsonObject user = owner == null ? null : users.get(owner[0]);
                status = user == null ? 401 : 200;
                if (user != null) {
                    // the user as kept, with the account's meta inside data
                    user = user.deepCopy();
                    user.add("meta", new JsonObject());
                }
                reply = user == null ? error("401", "910") : wrap(user);
            } else if ("GET".equals(method) && path.equals("my-device")) {
                String[] owner = tokens.get(bearer);
                JsonObject device = owner == null ? null : devices.get(owner[1]);
                status = device == null ? 404 : 200;
                reply = device == null ? error("404", "1102") : wrap(device);
            } else if ("POST".equals(method) && path.equals("app-instances")) {
                JsonObject instance = resource("app-instances", body.getAsJsonObject("data"));
                appInstances.put(instance.get("id").getAsString(), instance);
                status = 201;
                reply = wrap(instance);
            } else if ("PUT".equals(method) && path.startsWith("app-instances/")) {
                JsonObject instance = appInstances.get(path.substring("app-instances/".length()));
                status = instance == null ? 404 : 200;
                if (instance != null) {
                    merge(instance, body.getAsJsonObject("data"));
                }
                reply = instance == null ? error("404", "1400") : wrap(instance);
            } else if ("GET".equals(method) && path.equals("app-instances")) {
                String device = query == null ? null : query.replaceFirst(".*filter%5Bdevice%5D=|.*filter\\[device\\]=", "");
                JsonArray list = new JsonArray();
                for (JsonObject instance : appInstances.values()) {
                    if (instance.toString().contains("\"" + device + "\"")) {
                        list.add(instance);
                    }
                }
                reply = new JsonObject();
                reply.add("data", list);
                status = 200;
            } else if ("PUT".equals(method) && path.startsWith("users/") && !tokens.containsKey(bearer)) {
                status = 401;
                reply = error("401", "401");
            } else if ("PUT".equals(method) && path.startsWith("users/")) {
                JsonObject user = users.get(path.substring("users/".length()));
                status = user == null ? 404 : 200;
                if (user != null) {
                    // the resend of the confirmation e-mail: the user answers with the request's meta
                    JsonObject data = user.deepCopy();
                    data.add("meta", body.has("meta") ? body.get("meta") : new JsonObject());
                    reply = new JsonObject();
                    reply.add("data", data);
                } else {
                    reply = error("404", "1002");
                }
            } else if ("POST".equals(method) && path.equals("/getSupport")) {
                // {"languages": [codes]} -> {"success", "phoneNos": {code: {"html"}}} with the texts held for those codes
                JsonObject phoneNos = new JsonObject();
                for (JsonElement language : body.has("languages") ? body.getAsJsonArray("languages") : new JsonArray()) {
                    String html = supportTexts.get(language.getAsString());
                    if (html != null) {
                        JsonObject entry = new JsonObject();
                        entry.addProperty("html", html);
                        phoneNos.add(language.getAsString(), entry);
                    }
                }
                reply = new JsonObject();
                reply.addProperty("success", phoneNos.size() > 0);
                reply.add("phoneNos", phoneNos);
                status = 200;
            } else {
                status = 404;
                reply = error("404", "404");
            }
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object[] grant(JsonObject body, String bearer, HttpExchange exchange) {
        String grantType = body.has("grant_type") ? body.get("grant_type").getAsString() : "";
        String[] owner;
        switch (grantType) {
            case "client_credentials":
                owner = new String[]{null, null};
                break;
            case "authorization_code":
                owner = tokens.get(bearer);
                break;
            case "refresh_token":
                String refreshToken = string(body, "refresh_token");
                owner = tokens.get(refreshToken);
                if (owner == null && refreshToken.startsWith("a-")) {
                    // an older app's token "a-<app>-<device id>-<sha1 of the device's hardware id>": the account that
                    // registered that device
                    String[] parts = refreshToken.split("-");
                    JsonObject device = devices.get(parts[2]);
                    for (String[] given : tokens.values()) {
                        if (parts[2].equals(given[1]) && given[0] != null
                                && parts[3].equals(sha1(string(device.getAsJsonObject("attributes"), "hardware_id")))) {
                            owner = given;
                        }
                    }
                }
                break;
            case "password":
                owner = null;
                String email = body.has("username") ? body.get("username").getAsString() : "";
                int failed = failedLogins.getOrDefault(email, 0);
                if (failed >= 3 && string(body, "captcha").isEmpty()) {
                    return new Object[]{400, oauthError("required_captcha")};
                }
                for (JsonObject user : users.values()) {
                    JsonObject attributes = user.getAsJsonObject("attributes");
                    if (email.equals(string(attributes, "email"))
                            && string(body, "password").equals(string(attributes, "password"))) {
                        String[] anonymous = tokens.get(bearer);
                        owner = new String[]{user.get("id").getAsString(), anonymous == null ? null : anonymous[1]};
                    }
                }
                if (owner == null) {
                    failedLogins.put(email, failed + 1);
                    return new Object[]{400, oauthError("invalid_credentials")};
                }
                failedLogins.remove(email);
                break;
            case "fb_auth":
            case "gg_auth":
            case "custom_token":
                String prefix = grantType.equals("custom_token") ? "custom:" : "provider:";
                String id = userIdOf(signInTokens.getOrDefault(prefix + string(body, "token"), ""));
                if (id == null) {
                    return new Object[]{400, oauthError("invalid_credentials")};
                }
                String[] anonymous = tokens.get(bearer);
                owner = new String[]{id, anonymous == null ? null : anonymous[1]};
                break;
            default:
                return new Object[]{400, oauthError("unsupported_grant_type")};
        }
        if (owner == null) {
            return new Object[]{400, oauthError("invalid_grant")};
        }
        String phone = owner[0] == null ? null : otpPhones.get(owner[0]);
        com.sun.net.httpserver.Headers headers = exchange.getRequestHeaders();
        if (phone != null && !owner[0].equals(trustedBrowsers.get(headers.getFirst("X-Brarilia-Token")))) {
            // two-factor: a login from an untrusted browser needs the code last sent to the phone
            String otp = headers.getFirst("X-Brarilia-Otp");
            if (otp == null || !otp.equals(sentOtps.get(owner[0]))) {
                sentOtps.put(owner[0], String.format("%06d", new java.util.Random().nextInt(1_000_000)));
                exchange.getResponseHeaders().set("X-Brarilia-Otp", "required");
                exchange.getResponseHeaders().set("X-Brarilia-Phone", phone.substring(Math.max(0, phone.length() - 4)));
                return new Object[]{401, oauthError("invalid_otp")};
            }
            sentOtps.remove(owner[0]);
            if ("true".equals(headers.getFirst("X-Brarilia-Browser-Trusted"))) {
                String trusted = UUID.randomUUID().toString();
                trustedBrowsers.put(trusted, owner[0]);
                exchange.getResponseHeaders().set("X-Brarilia-Token", trusted);
            }
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        tokens.put(access, owner.clone());
        tokens.put(refresh, owner.clone());
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", access);
        reply.addProperty("refresh_token", refresh);
        reply.addProperty("expires_in", 3600);
        return new Object[]{200, reply};
    }

    private Object[] createUser(JsonObject body, String bearer) {
        JsonObject data = body.getAsJsonObject("data");
        JsonObject attributes = data == null ? null : data.getAsJsonObject("attributes");
        if (attributes == null || !tokens.containsKey(bearer)) {
            return new Object[]{401, error("401", "401")};
        }
        String language = string(attributes, "language");
        if (!language.isEmpty() && !LANGUAGES.contains(language)) {
            return new Object[]{400, error("400", "1005")};
        }
        String email = string(attributes, "email");
        for (JsonObject user : users.values()) {
            if (!email.isEmpty() && email.equals(string(user.getAsJsonObject("attributes"), "email"))) {
                return new Object[]{409, error("409", "21111")};
            }
        }
        if (attributes.has("password") && string(attributes, "password").length() < 8) {
            return new Object[]{400, error("400", "911")};
        }
        JsonObject user = resource("users", data);
        for (String field : new String[]{"email", "first_name", "last_name", "optin", "profile_image_small"}) {
            if (!user.getAsJsonObject("attributes").has(field)) {
                user.getAsJsonObject("attributes").addProperty(field, "");
            }
        }
        users.put(user.get("id").getAsString(), user);
        if (tokens.get(bearer)[0] == null) {
            // the anonymous set-up: the temporary token now stands for the new user
            tokens.get(bearer)[0] = user.get("id").getAsString();
        }
        return new Object[]{201, wrap(user)};
    }

    private Object[] createDevice(JsonObject body, String bearer) {
        JsonObject data = body.getAsJsonObject("data");
        if (data == null || !tokens.containsKey(bearer)) {
            return new Object[]{401, error("401", "401")};
        }
        String hardwareId = string(data.getAsJsonObject("attributes"), "hardware_id");
        for (JsonObject device : devices.values()) {
            if (!hardwareId.isEmpty() && hardwareId.equals(string(device.getAsJsonObject("attributes"), "hardware_id"))) {
                tokens.get(bearer)[1] = device.get("id").getAsString();
                return new Object[]{409, error("409", "1101")};
            }
        }
        JsonObject device = resource("devices", data);
        devices.put(device.get("id").getAsString(), device);
        tokens.get(bearer)[1] = device.get("id").getAsString();
        return new Object[]{201, wrap(device)};
    }

    /** A stored resource made from what was sent: its type, a new id, its attributes and relationships. */
    private JsonObject resource(String type, JsonObject sent) {
        JsonObject resource = new JsonObject();
        resource.addProperty("type", type);
        resource.addProperty("id", type.substring(0, 1).toUpperCase() + nextId++);
        resource.add("attributes", sent != null && sent.has("attributes") ? sent.getAsJsonObject("attributes").deepCopy() : new JsonObject());
        if (sent != null && sent.has("relationships")) {
            resource.add("relationships", sent.get("relationships").deepCopy());
        }
        return resource;
    }

    private static void merge(JsonObject resource, JsonObject sent) {
        if (sent != null && sent.has("attributes")) {
            for (Map.Entry<String, JsonElement> entry : sent.getAsJsonObject("attributes").entrySet()) {
                resource.getAsJsonObject("attributes").add(entry.getKey(), entry.getValue());
            }
        }
    }

    private static JsonObject wrap(JsonObject resource) {
        JsonObject reply = new JsonObject();
        reply.add("data", resource);
        return reply;
    }

    private static JsonObject error(String status, String code) {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("code", code);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject reply = new JsonObject();
        reply.add("errors", errors);
        return reply;
    }

    private static JsonObject oauthError(String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        reply.addProperty("error_description", error.replace('_', ' '));
        return reply;
    }

    private static String sha1(String text) {
        try {
            return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String string(JsonObject object, String field) {
        return object != null && object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : "";
    }

    private static JsonObject readBody(InputStream in) throws IOException {
        String text = new String(readAll(in), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = new JsonParser().parse(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
