// Stand-in for the account server (a sign-in service, not rebuilt): an in-memory HTTP server on
// 127.0.0.1 at a free port. It logs in with a third-party type and token (the same token gives the
// same user), answers user info for a kid (401 for an unknown or expired one), refreshes tokens,
// binds third-party accounts and gives TDS session tokens. Its answers give the login type of the
// login that issued the token. Point XDConfig.serverUrl at baseUrl().
package com.xd.intl.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xd.intl.account.utils.LoginEntriesHelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class AccountServerStub {
    /** How long a token that it gives stays valid. */
    public volatile long tokenLifetimeSeconds = 7200;

    private final Gson gson = new Gson();
    private final HttpServer server;
    /** "type:token" of each third-party account to the id of the user it is bound to. */
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Integer> requestCounts = new HashMap<>();
    private List<String> lastLoginScopes;
    private Map<String, Object> loginRefusal;

    private static class User {
        String id;
        List<String> boundAccounts = new ArrayList<>();
    }

    private static class Token {
        String kid;
        String mac_key;
        long expire_time;
        transient String userId;
        transient int loginType;
    }

    private static class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    public AccountServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized int requestCount(String path) {
        return requestCounts.getOrDefault(path, 0);
    }

    /** The scopes that the last login's token carried. */
    public synchronized List<String> lastLoginScopes() {
        return lastLoginScopes;
    }

    /** Every token issued so far expires now. */
    public synchronized void expireTokens() {
        for (Token token : tokens.values()) {
            token.expire_time = 0;
        }
    }

    /** The next login is refused with this error code and data. */
    public synchronized void refuseNextLogin(int code, String msg, Map<String, Object> data) {
        loginRefusal = new HashMap<>();
        loginRefusal.put("code", code);
        loginRefusal.put("msg", msg);
        loginRefusal.put("detail", msg);
        loginRefusal.put("data", data);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        synchronized (this) {
            String path = exchange.getRequestURI().getPath();
            requestCounts.merge(path, 1, Integer::sum);
            JsonObject body = "POST".equals(exchange.getRequestMethod())
                    ? gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class)
                    : null;
            Token token = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("XD-Kid")));
            if ("/login/v1/union".equals(path)) {
                reply = login(body);
            } else if (token == null || token.expire_time <= now()) {
                reply = error(401, 401, "token expired or unknown");
            } else if ("/account/v1/info".equals(path)) {
                reply = new Reply(200, userJson(users.get(token.userId), token));
            } else if ("/login/v1/refresh".equals(path)) {
                Map<String, Object> refreshed = new HashMap<>();
                refreshed.put("updated", true);
                refreshed.put("token", newToken(token.userId, token.loginType));
                reply = new Reply(200, refreshed);
            } else if ("/account/v1/bind".equals(path)) {
                reply = bind(users.get(token.userId), body);
            } else if ("/login/v1/tds/session".equals(path)) {
                reply = new Reply(200, java.util.Collections.singletonMap("sessionToken", UUID.randomUUID().toString()));
            } else {
                reply = error(404, 404, "no such path");
            }
        }
        byte[] bytes = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply login(JsonObject body) {
        if (loginRefusal != null) {
            Reply refused = new Reply(400, loginRefusal);
            loginRefusal = null;
            return refused;
        }
        int type = body.get("type").getAsInt();
        lastLoginScopes = body.has("scope")
                ? gson.fromJson(body.get("scope"), List.class) : null;
        String key = type + ":" + body.get("token").getAsString();
        User user = users.get(accounts.get(key));
        if (user == null) {
            user = new User();
            user.id = String.valueOf(100000 + users.size());
            user.boundAccounts.add(typeName(type));
            users.put(user.id, user);
            accounts.put(key, user.id);
        }
        return new Reply(200, userJson(user, newToken(user.id, type)));
    }

    private Reply bind(User user, JsonObject body) {
        int type = body.get("type").getAsInt();
        String key = type + ":" + body.get("token").getAsString();
        String boundTo = accounts.get(key);
        boolean status = boundTo == null || boundTo.equals(user.id);
        if (boundTo == null) {
            accounts.put(key, user.id);
            user.boundAccounts.add(typeName(type));
        }
        return new Reply(200, java.util.Collections.singletonMap("status", status));
    }

    private Token newToken(String userId, int loginType) {
        Token token = new Token();
        token.kid = UUID.randomUUID().toString();
        token.mac_key = UUID.randomUUID().toString();
        token.expire_time = now() + tokenLifetimeSeconds;
        token.userId = userId;
        token.loginType = loginType;
        tokens.put(token.kid, token);
        return token;
    }

    private Map<String, Object> userJson(User user, Token token) {
        Map<String, Object> json = new HashMap<>();
        json.put("id", user.id);
        json.put("loginType", token.loginType);
        json.put("boundAccounts", user.boundAccounts);
        json.put("token", token);
        return json;
    }

    private static Reply error(int status, int code, String msg) {
        Map<String, Object> body = new HashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("detail", msg);
        return new Reply(status, body);
    }

    private static String typeName(int type) {
        return LoginEntriesHelper.getLoginEntryTypeByType(type).getName().toLowerCase(Locale.US);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
