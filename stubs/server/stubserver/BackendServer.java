/*
 * Serves every path through one synchronized handle method, so requests run one at a time and are
 * logged in order before any check. The three content files are read and hashed once in the
 * constructor and change only through publish, while update.json, halls.json and ppe_stock.json
 * are read again from the data folder on each request, so editing them takes effect at once. The
 * Application-Id header is checked only when a request sends it. Reports, orders, halls and the
 * update entry are parsed with regular expressions, and the getters return copies of the recorded
 * lists.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's back-end server (stubs/server), JDK only. It serves the content files of
 * its data folder with their MD5 as version, the app update with its checksum, checks hall ids,
 * and keeps the installed-version reports, safety reports (one by one and in batches) and PPE
 * orders it is sent. Every answer is one line of JSON, or one field a line once set to pretty-print.
 *
 * Start: java stubs/server/stubserver/BackendServer.java [port] [data folder]
 * (default 8765 and stubs/server/data, the port the app's URL resources name).
 */
public class BackendServer {

    /** what the app sends in its Application-Id header: the MD5 of its package name */
    static final String APPLICATION_ID = md5("renvotec.ursmobilesafety".getBytes(StandardCharsets.UTF_8));
    /** the app's applicationSercret resource, which signs content downloads */
    static final String SECRET = "ursmobilesafety-local";
    static final String[] CONTENT = {"checklist", "questionlist", "projectleaders"};

    private final HttpServer http;
    private final Path data;
    private final Map<String, byte[]> content = new HashMap<>();
    private final Map<String, String> versions = new HashMap<>();
    private final List<String> reports = new ArrayList<>();
    private final List<String> installs = new ArrayList<>();
    private final List<String> orders = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private boolean pretty;

    public BackendServer(int port, Path data) throws IOException {
        this.data = data;
        for (String name : CONTENT) {
            byte[] file = Files.readAllBytes(data.resolve(name + ".json"));
            content.put(name, file);
            versions.put(name, md5(file));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        new BackendServer(port, data).start();
        System.out.println("back-end stand-in on http://127.0.0.1:" + port + " serving " + data.toAbsolutePath());
    }

    public BackendServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** replaces a content file, as a new version published on the server */
    public synchronized void publish(String name, byte[] file) {
        content.put(name, file);
        versions.put(name, md5(file));
    }

    /** spreads each JSON answer over lines, as a server set to pretty-print its output does */
    public synchronized void prettyPrint(boolean on) {
        pretty = on;
    }

    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized List<String> installs() {
        return new ArrayList<>(installs);
    }

    public synchronized List<String> orders() {
        return new ArrayList<>(orders);
    }

    /** method and path with query of every request, in order */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        requests.add(method + " " + exchange.getRequestURI());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(method + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String appId = exchange.getRequestHeaders().getFirst("Application-Id");
        if (appId != null && !APPLICATION_ID.equals(appId)) {
            reply(exchange, 403, "{\"status\":\"failed\",\"error\":\"unknown application\"}");
            return;
        }
        Matcher contentPath = Pattern.compile("/content/(\\w+)(/version)?").matcher(path);
        if (method.equals("GET") && contentPath.matches() && content.containsKey(contentPath.group(1))) {
            String name = contentPath.group(1);
            if (contentPath.group(2) != null) {
                reply(exchange, 200, "{\"status\":\"success\",\"version\":\"" + versions.get(name) + "\"}");
            } else if (signed(exchange)) {
                send(exchange, 200, content.get(name));
            } else {
                reply(exchange, 403, "{\"status\":\"failed\",\"error\":\"bad token\"}");
            }
        } else if (method.equals("GET") && path.equals("/app/version")) {
            Map<String, String> update = update();
            byte[] file = updateFile();
            if (update == null || file == null) {
                reply(exchange, 200, "{\"status\":\"failed\",\"error\":\"no update\"}");
            } else {
                reply(exchange, 200, "{\"status\":\"success\",\"version_name\":\"" + update.get("version_name")
                        + "\",\"version_code\":" + update.get("version_code") + ",\"checksum\":\"" + md5(file) + "\"}");
            }
        } else if (method.equals("GET") && path.equals("/app/file")) {
            byte[] file = updateFile();
            if (file == null) {
                reply(exchange, 404, "{\"status\":\"failed\",\"error\":\"no update\"}");
            } else {
                exchange.getResponseHeaders().add("File-Checksum", md5(file));
                send(exchange, 200, file);
            }
        } else if (method.equals("POST") && path.equals("/app/installed")) {
            if (body.contains("\"data_type\":\"USER_VERSION\"") && body.contains("\"installed_version\"")) {
                installs.add(body);
                reply(exchange, 200, "{\"status\":\"success\"}");
            } else {
                reply(exchange, 200, "{\"status\":\"failed\",\"error\":\"not a version report\"}");
            }
        } else if (method.equals("GET") && path.equals("/hall")) {
            hall(exchange, query.getOrDefault("hallId", ""));
        } else if (method.equals("POST") && (path.equals("/report") || path.equals("/reports"))) {
            report(exchange, body, path.equals("/report"));
        } else if (method.equals("POST") && path.equals("/ppe/order")) {
            order(exchange, body);
        } else {
            reply(exchange, 404, "{\"status\":\"failed\",\"error\":\"not found\"}");
        }
    }

    /** a content download carries app-get-token = md5(device-time + full url + secret) */
    private boolean signed(HttpExchange exchange) {
        String time = exchange.getRequestHeaders().getFirst("device-time");
        String token = exchange.getRequestHeaders().getFirst("app-get-token");
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI();
        return time != null && token != null
                && token.equals(md5((time + url + SECRET).getBytes(StandardCharsets.UTF_8)));
    }

    /** a report is {"<timestamp>": {"data":{...},"data_type":...,...}}, one or many */
    private void report(HttpExchange exchange, String body, boolean single) throws IOException {
        Matcher entries = Pattern.compile("\"(\\d[^\"]*)\"\\s*:\\s*\\{").matcher(body);
        int count = 0;
        while (entries.find()) {
            count++;
        }
        if (count == 0 || !body.contains("\"data_type\"") || (single && count != 1)) {
            reply(exchange, 200, "{\"status\":\"failed\",\"message\":\"no report in the request\"}");
            return;
        }
        reports.add(body);
        reply(exchange, 200, "{\"status\":\"success\",\"message\":\"" + count + (count == 1 ? " report" : " reports") + " received\"}");
    }

    /** an order is accepted per EAN while the stock of ppe_stock.json covers its quantity */
    private void order(HttpExchange exchange, String body) throws IOException {
        Map<String, Integer> stock = new HashMap<>();
        Matcher stocked = Pattern.compile("\"(\\d+)\"\\s*:\\s*(\\d+)").matcher(read("ppe_stock.json"));
        while (stocked.find()) {
            stock.put(stocked.group(1), Integer.parseInt(stocked.group(2)));
        }
        int orderList = body.indexOf("\"order_list\"");
        Matcher lines = Pattern.compile("\"(\\d{8,14})\"\\s*:\\s*\\{[^}]*?\"quantity\"\\s*:\\s*(\\d+)").matcher(orderList < 0 ? "" : body.substring(orderList));
        int accepted = 0;
        int refused = 0;
        while (lines.find()) {
            int quantity = Integer.parseInt(lines.group(2));
            if (stock.getOrDefault(lines.group(1), 0) >= quantity) {
                accepted++;
            } else {
                refused++;
            }
        }
        if (accepted > 0) {
            orders.add(body);
        }
        String status = refused == 0 && accepted > 0 ? "success" : accepted > 0 ? "partial_success" : "failed";
        reply(exchange, 200, "{\"status\":\"" + status + "\",\"message\":\"" + accepted + " of " + (accepted + refused) + " lines ordered\"}");
    }

    /** halls.json: {"<hall id>":{"name":"...","synced":true|false}} */
    private void hall(HttpExchange exchange, String hallId) throws IOException {
        Matcher hall = Pattern.compile("\"" + Pattern.quote(hallId) + "\"\\s*:\\s*\\{\\s*\"name\"\\s*:\\s*\"([^\"]*)\"\\s*,\\s*\"synced\"\\s*:\\s*(true|false)")
                .matcher(read("halls.json"));
        if (hallId.isEmpty() || !hall.find()) {
            reply(exchange, 200, "{\"status\":\"failed\",\"error\":\"HID-NF-002\"}");
        } else if (!Boolean.parseBoolean(hall.group(2))) {
            reply(exchange, 200, "{\"status\":\"failed\",\"error\":\"HID-NS-001\"}");
        } else {
            reply(exchange, 200, "{\"status\":\"success\",\"info\":\"" + hall.group(1) + "\"}");
        }
    }

    /** update.json: {"version_name":"...","version_code":n,"file":"<path of the update archive>"} */
    private Map<String, String> update() throws IOException {
        Matcher fields = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"?([^\",}]*)\"?").matcher(read("update.json"));
        Map<String, String> update = new LinkedHashMap<>();
        while (fields.find()) {
            update.put(fields.group(1), fields.group(2).trim());
        }
        return update.containsKey("version_name") ? update : null;
    }

    private byte[] updateFile() throws IOException {
        Map<String, String> update = update();
        if (update == null) {
            return null;
        }
        Path file = data.resolve(update.get("file"));
        return Files.exists(file) ? Files.readAllBytes(file) : null;
    }

    private String read(String name) throws IOException {
        Path file = data.resolve(name);
        return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private void reply(HttpExchange exchange, int code, String json) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        if (pretty) {
            json = json.replace("{\"", "{\n  \"").replace(",\"", ",\n  \"").replace("}", "\n}");
        }
        send(exchange, code, (json + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
