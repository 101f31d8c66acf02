/*
 * Stand-in (stubs/) for the quiz app's own server, which can't be had here: a small working
 * replacement of its API (../shared/api.md) over HTTPS on loopback, with accounts in memory, the
 * media package and the two web pages the app shows. Payments are completed only by the payment
 * provider's notification (/Dotpay/Notify), which nothing outside the tests sends.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiServer {
    /** Where the server's files (certificate, media package) lie, from the project's root. */
    public static final String ROOT = "stubs/server/";
    private static final int ACCESS_DAYS = 30;

    private static final class Account {
        String email, password, facebookId, appleId, device;
        final String guid = UUID.randomUUID().toString();
        int state = 1;
        Date accessEnd;
        /** Each login's token, with the device it was given to. */
        final Map<String, String> tokens = new HashMap<>();
        final List<JsonObject> stats = new ArrayList<>();
    }

    private static final class Payment {
        final Account account;
        boolean completed;

        Payment(Account account) {
            this.account = account;
        }
    }

    private final HttpsServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<Integer, Payment> payments = new HashMap<>();
    public final List<String> log = new ArrayList<>();
    /** While set, media answers stop halfway through the file, as on a slow link. */
    public volatile boolean mediaHeld;
    /** Data of a Pull answer: the delay before the next poll, in milliseconds. */
    public long pollMillis = 60_000;

    private ApiServer(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ROOT + "localhost.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.createContext("/media/", this::media);
        server.setExecutor(threads);
        server.start();
    }

    /** Starts a server on the port (0 takes a free one). */
    public static ApiServer start(int port) throws Exception {
        return new ApiServer(port);
    }

    public String url() {
        return "https://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/mobile/")) {
                page(exchange, path.substring("/mobile/".length()));
                return;
            }
            Map<String, String> form = form(exchange);
            JsonObject answer = new JsonObject();
            answer.addProperty("Code", api(path, form, answer));
            send(exchange, 200, "application/json", answer.toString());
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void media(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        Path file = Paths.get(ROOT + "media", name);
        if (!file.normalize().startsWith(Paths.get(ROOT + "media")) || !Files.isRegularFile(file)) {
            send(exchange, 404, "application/json", "{\"message\":\"Nie znaleziono pliku " + name + "\"}");
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body, 0, body.length / 2);
            out.flush();
            while (mediaHeld) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
            out.write(body, body.length / 2, body.length - body.length / 2);
        }
    }

    /** Answers one API call: fills the answer's fields and gives its Code. */
    private int api(String path, Map<String, String> form, JsonObject answer) {
        switch (path) {
            case "/App/Login":
                return login(form, answer);
            case "/App/ReAuthorize": {
                Account account = byGuid(form.get("guid"));
                if (account == null || !credential(account, form)) {
                    return 0;
                }
                String token = UUID.randomUUID().toString();
                account.tokens.put(token, account.device);
                answer.addProperty("AccessToken", token);
                answer.addProperty("UserId", account.guid);
                return 3;
            }
            case "/App/Log":
                log.add(form.get("email") + ": " + form.get("message"));
                return 3;
            case "/App/Pull": {
                Account account = byGuid(form.get("guid"));
                answer.addProperty("Data", String.valueOf(pollMillis));
                return account != null && form.get("device").equals(account.device) ? 0 : 1;
            }
            case "/Dotpay/Notify": {
                Payment payment = payments.get(Integer.valueOf(form.get("control")));
                if (payment == null || !"completed".equals(form.get("operation_status"))) {
                    return 0;
                }
                payment.completed = true;
                if (payment.account.state == 1) {
                    payment.account.state = 2;
                }
                return 3;
            }
            default:
                break;
        }
        Account account = byGuid(form.get("guid"));
        String token = form.get("accessToken");
        if (account == null || token == null || !account.tokens.containsKey(token)) {
            return 0;
        }
        switch (path) {
            case "/App/Logout":
                account.tokens.remove(token);
                account.device = null;
                return 3;
            case "/App/Activate":
                if (account.state == 2) {
                    account.state = 3;
                    account.accessEnd = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(ACCESS_DAYS));
                }
                return account.state;
            case "/App/AddPayment":
                payments.put(payments.size() + 1, new Payment(account));
                answer.addProperty("Data", String.valueOf(payments.size()));
                return 3;
            case "/App/PaymentEnd":
                if (account.state == 3) {
                    answer.addProperty("Data", new SimpleDateFormat("dd-MM-yyyy HH:mm").format(account.accessEnd));
                }
                return account.state;
            case "/App/GetPackageUrl":
                if (account.state == 3) {
                    answer.addProperty("Data", url() + "/media/");
                }
                return account.state;
            default:
                break;
        }
        if (account.state != 3) {
            return account.state;
        }
        if (!account.tokens.get(token).equals(account.device)) {
            return 4;
        }
        JsonObject data = JsonParser.parseString(form.get("data")).getAsJsonObject();
        switch (path) {
            case "/App/Sync":
                return sync(account, data, answer);
            case "/App/SyncUpload":
                for (JsonElement stat : data.getAsJsonArray("Stats")) {
                    account.stats.add(stat.getAsJsonObject());
                }
                return 3;
            default:
                throw new IllegalArgumentException("no such call " + path);
        }
    }

    private int login(Map<String, String> form, JsonObject answer) {
        String login = form.getOrDefault("login", "").trim().toLowerCase();
        String facebookId = form.getOrDefault("facebookId", "");
        String appleId = form.getOrDefault("appleId", "");
        Account account;
        if (!facebookId.isEmpty() && !form.getOrDefault("facebookAccessToken", "").isEmpty()) {
            account = find(a -> facebookId.equals(a.facebookId), login);
            account.facebookId = facebookId;
        } else if (!appleId.isEmpty() && !form.getOrDefault("appleCode", "").isEmpty()) {
            account = find(a -> appleId.equals(a.appleId), login.isEmpty() ? appleId + "@apple.localhost" : login);
            account.appleId = appleId;
        } else if (!login.isEmpty() && !form.getOrDefault("password", "").isEmpty()) {
            account = find(a -> login.equals(a.email), login);
            if (account.password == null) {
                account.password = form.get("password");
            } else if (!account.password.equals(form.get("password"))) {
                return 0;
            }
        } else {
            return 0;
        }
        String device = form.get("id");
        if (account.device != null && !account.device.equals(device)) {
            return 4;
        }
        account.device = device;
        String token = UUID.randomUUID().toString();
        account.tokens.put(token, device);
        answer.addProperty("UserId", account.guid);
        answer.addProperty("Email", account.email);
        answer.addProperty("AccessToken", token);
        return account.state;
    }

    private interface Match {
        boolean test(Account account);
    }

    /** The account that matches, or a new one with that email. */
    private Account find(Match match, String email) {
        for (Account account : accounts) {
            if (match.test(account)) {
                return account;
            }
        }
        Account account = new Account();
        account.email = email;
        accounts.add(account);
        return account;
    }

    private Account byGuid(String guid) {
        for (Account account : accounts) {
            if (account.guid.equals(guid)) {
                return account;
            }
        }
        return null;
    }

    private static boolean credential(Account account, Map<String, String> form) {
        String password = form.getOrDefault("password", "");
        if (!password.isEmpty()) {
            return password.equals(account.password);
        }
        if (!form.getOrDefault("facebookAccessToken", "").isEmpty()) {
            return form.getOrDefault("facebookId", "").equals(account.facebookId);
        }
        return !form.getOrDefault("appleCode", "").isEmpty() && form.getOrDefault("appleId", "").equals(account.appleId);
    }

    /**
     * Answers the stats the device lacks (those outside the ranges it holds for their device
     * type) and the ranges the server holds for the calling device's type.
     */
    private int sync(Account account, JsonObject data, JsonObject answer) {
        int type = data.getAsJsonObject("Device").get("Device").getAsInt();
        Map<Integer, JsonObject> held = new HashMap<>();
        if (data.has("Devices")) {
            for (JsonElement device : data.getAsJsonArray("Devices")) {
                held.put(device.getAsJsonObject().get("Device").getAsInt(), device.getAsJsonObject());
            }
        }
        JsonArray lacking = new JsonArray();
        JsonObject range = new JsonObject();
        range.addProperty("Device", type);
        for (JsonObject stat : account.stats) {
            boolean test = !stat.has("Question_id") || stat.get("Question_id").isJsonNull();
            String date = stat.get("Date").getAsString();
            JsonObject ranges = held.get(stat.get("Device").getAsInt());
            if (ranges == null || outside(date, ranges, test ? "MinTestDate" : "MinDate", test ? "MaxTestDate" : "MaxDate")) {
                lacking.add(stat);
            }
            if (stat.get("Device").getAsInt() == type) {
                widen(range, test ? "MinTestDate" : "MinDate", date, -1);
                widen(range, test ? "MaxTestDate" : "MaxDate", date, 1);
            }
        }
        answer.add("Stats", lacking);
        answer.add("Device", range);
        return 3;
    }

    /** Dates are in one fixed-width UTC format, so text order is time order. */
    private static boolean outside(String date, JsonObject ranges, String min, String max) {
        return !ranges.has(min) || date.compareTo(ranges.get(min).getAsString()) < 0
                || date.compareTo(ranges.get(max).getAsString()) > 0;
    }

    private static void widen(JsonObject range, String key, String date, int direction) {
        if (!range.has(key) || date.compareTo(range.get(key).getAsString()) * direction > 0) {
            range.addProperty(key, date);
        }
    }

    private void page(HttpExchange exchange, String name) throws IOException {
        String script;
        String body;
        if (name.equals("register")) {
            script = "function register() { RegisterFunction.onFinish(document.getElementById('email').value,"
                    + " document.getElementById('password').value); }";
            body = "<h1>Rejestracja</h1><input id='email' type='email' placeholder='Email'>"
                    + "<input id='password' type='password' placeholder='Hasło'>"
                    + "<button onclick='register()'>Zarejestruj się</button>";
        } else if (name.equals("pricing")) {
            script = "var amount = 0;"
                    + " function buy(value) { amount = value; clickBuy(); }"
                    + " function clickBuy() { if (BuyFunction.isAuth()) { document.getElementById('loading').style.display = 'block';"
                    + " document.getElementById('email').innerText = BuyFunction.getAuth(); BuyFunction.onBuy(amount); } }"
                    + " function hideLoading() { document.getElementById('loading').style.display = 'none'; }";
            body = "<h1>Cennik</h1><p id='email'></p><p id='loading' style='display:none'>Ładowanie...</p>"
                    + "<p>Dostęp na 30 dni: 49,00 zł <button onclick='buy(49.0)'>Kup</button></p>"
                    + "<p>Dostęp na 90 dni: 99,00 zł <button onclick='buy(99.0)'>Kup</button></p>"
                    + "<p>Kod SMS <button onclick='BuyFunction.activateSms()'>Aktywuj</button></p>";
        } else {
            send(exchange, 404, "text/plain", "Nie znaleziono strony");
            return;
        }
        send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset='utf-8'><script>"
                + script + "</script></head><body>" + body + "</body></html>");
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
