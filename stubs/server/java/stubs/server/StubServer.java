/*
 * Stand-in for the app's backend servers, which can't be reached here (not part of the app). A small
 * HTTP server on the JDK's com.sun.net.httpserver that serves the paths the app calls, with answers
 * computed from the request and stubs/server/data.json: the search service (service-search/rest/...),
 * expert reviews and remote configuration (mobile/...), dealer lead e-mails (lead-manager/...),
 * valuations (car-valuation/...), dashboard logging (cfc/2016/...) and the images the data names
 * (images/...). The app's hosts are mapped onto http://127.0.0.1:PORT/ keeping path and query.
 *
 * Standalone: java -cp <build>/test-classes:<gson jar> stubs.server.StubServer [port, default 8089] [data dir]
 * In a test: new StubServer().start(0) returns the bound port; getLeads() and getLogRequests() show what
 * it received; setMinimumBuild/setCurrentBuild change the remote configuration.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** One lead e-mail as posted: the path (…/emailLeadManagerDealer or …/emailLeadManagerAdvert) and its form fields. */
    public record Lead(String path, Map<String, String> fields) {
    }

    private static final List<String> REVIEW_COLUMNS = List.of("RVID", "RVMAKE", "RVMODEL", "RVTITLE", "RVSUBTITLE",
            "RVCONTENT", "RVPROS", "RVCONS", "RVRATING", "RVNCAP", "RVTYPE", "RVYEAR", "RVYEARRANGE", "RVVARIANT",
            "RVBODYTYPE", "RVDATEDISPLAY", "RVIMGFILENAME");

    private final Path dir;
    private final Catalog catalog;
    private final Gson gson = new Gson();
    private final List<Lead> leads = new CopyOnWriteArrayList<>();
    private final List<String> logRequests = new CopyOnWriteArrayList<>();
    private volatile int minimumBuild, currentBuild;
    private volatile boolean verbose;
    private HttpServer server;
    private ExecutorService executor;

    /** Data from the directory named by -Dstubs.server.dir, else stubs/server under the working directory. */
    public StubServer() throws IOException {
        this(Paths.get(System.getProperty("stubs.server.dir", "stubs/server")));
    }

    public StubServer(Path dir) throws IOException {
        this.dir = dir;
        this.catalog = gson.fromJson(Files.readString(dir.resolve("data.json")), Catalog.class);
        this.minimumBuild = catalog.configuration.minimumBuild;
        this.currentBuild = catalog.configuration.currentBuild;
    }

    /** Starts on 127.0.0.1:port (0 = any free port) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return getPort();
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public List<Lead> getLeads() {
        return List.copyOf(leads);
    }

    /** Dashboard logging calls received, as "logview.cfm?siteID=…" / "logsearch.cfm?…". */
    public List<String> getLogRequests() {
        return List.copyOf(logRequests);
    }

    /** Minimum build in the remote configuration; above the app's 6411 forces the update dialog. */
    public void setMinimumBuild(int build) {
        this.minimumBuild = build;
    }

    /** Current build in the remote configuration; above 6411 offers an optional update. */
    public void setCurrentBuild(int build) {
        this.currentBuild = build;
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = args.length > 1 ? new StubServer(Paths.get(args[1])) : new StubServer();
        stub.verbose = true;
        int port = stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in backend server on http://127.0.0.1:" + port + "/ (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath(), method = ex.getRequestMethod();
        int status;
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery(), true);
            if (path.startsWith("/lead-manager/emailLeadManager")) {
                status = lead(ex, path);
            } else if (!method.equals("GET")) {
                status = send(ex, 405, "text/plain", "GET only");
            } else if (path.startsWith("/images/")) {
                status = image(ex, path.substring("/images/".length()));
            } else if (path.startsWith("/cfc/2016/log")) {
                logRequests.add(path.substring("/cfc/2016/".length()) + "?" + ex.getRequestURI().getRawQuery());
                status = send(ex, 200, "text/plain", "OK");
            } else {
                status = json(ex, answer(path, q));
            }
        } catch (Catalog.Fail f) {
            JsonObject error = new JsonObject();
            error.addProperty("error", f.getMessage());
            status = f.status == 410 ? send(ex, 410, "text/plain", "") : send(ex, f.status, "application/json", error.toString());
        } catch (RuntimeException e) {
            status = send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
        if (verbose) {
            System.out.println(method + " " + ex.getRequestURI() + " -> " + status);
        }
    }

    private JsonObject answer(String path, Map<String, String> q) {
        switch (path) {
            case "/service-search/rest/adverts": return catalog.search(q);
            case "/service-search/rest/advert": return catalog.advert(required(q, "id"));
            case "/service-search/rest/refinements": return catalog.refinements(q);
            case "/service-search/rest/dealers": return catalog.dealers(q);
            case "/mobile/json.cfm": return reviews(q.get("rvMake"), q.get("rvModel"));
            case "/mobile/configuration.json": return configuration();
            case "/car-valuation/rest/1.0/valuation": return valuation(required(q, "vrm"), required(q, "mileage"));
            default: throw new Catalog.Fail(404, "no such path " + path);
        }
    }

    /** COLUMNS and positional DATA rows of the reviews matching rvMake and rvModel (each optional). */
    private JsonObject reviews(String make, String model) {
        JsonObject o = new JsonObject();
        o.add("COLUMNS", gson.toJsonTree(REVIEW_COLUMNS));
        o.add("DATA", gson.toJsonTree(catalog.reviews.stream()
                .filter(r -> (make == null || make.equalsIgnoreCase(r.get("RVMAKE")))
                        && (model == null || model.equalsIgnoreCase(r.get("RVMODEL"))))
                .map(r -> REVIEW_COLUMNS.stream().map(c -> r.getOrDefault(c, "")).toList()).toList()));
        return o;
    }

    private JsonObject configuration() {
        JsonObject platform = new JsonObject();
        platform.addProperty("bannerService", catalog.configuration.bannerService);
        platform.add("minimumBuilds", gson.toJsonTree(List.of(Map.of("osVersion", 0, "minimumBuild", minimumBuild))));
        platform.add("currentBuilds", gson.toJsonTree(List.of(Map.of("osVersion", 0, "minimumBuild", currentBuild))));
        JsonObject o = new JsonObject();
        o.add("AndroidData", platform);
        o.add("iOSData", platform.deepCopy());
        return o;
    }

    /** The vehicle held under the registration (dashes, spaces and case ignored), valued at the mileage in km. */
    private JsonObject valuation(String vrm, String mileage) {
        String reg = normalise(vrm);
        Catalog.Vehicle v = catalog.registrations.stream().filter(r -> normalise(r.registration).equals(reg))
                .findFirst().orElseThrow(() -> new Catalog.Fail(404, "unknown registration " + vrm));
        int km;
        try {
            km = Integer.parseInt(mileage.trim());
        } catch (NumberFormatException e) {
            throw new Catalog.Fail(400, "mileage is not a whole number: " + mileage);
        }
        double value = Math.max(v.newValue * 0.1, v.newValue - km * v.valueLostPerKm);
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("registration", v.registration);
        vehicle.addProperty("numberOfOwners", v.numberOfOwners);
        vehicle.addProperty("make", v.make);
        vehicle.addProperty("model", v.model);
        vehicle.addProperty("engineCapacity", v.engineCapacity);
        vehicle.addProperty("fuelType", v.fuelType);
        vehicle.addProperty("bodyType", v.bodyType);
        vehicle.addProperty("transmission", v.transmission);
        vehicle.addProperty("manufactureDate", v.manufactureDate);
        vehicle.addProperty("mileageInKM", km);
        JsonObject details = new JsonObject();
        details.addProperty("priceWithMileageAdjusted", Math.round(value / 10) * 10.0);
        JsonObject o = new JsonObject();
        o.add("vehicle", vehicle);
        o.add("valuationDetails", details);
        return o;
    }

    private static String normalise(String reg) {
        return reg.replaceAll("[\\s-]", "").toUpperCase(Locale.ROOT);
    }

    private int lead(HttpExchange ex, String path) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            return send(ex, 405, "text/plain", "POST only");
        }
        Map<String, String> fields = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), false);
        leads.add(new Lead(path, fields));
        return send(ex, 200, "application/json", "{\"result\":\"OK\",\"leadNumber\":" + leads.size() + "}");
    }

    private int image(HttpExchange ex, String name) throws IOException {
        Path file = dir.resolve("images").resolve(name);
        if (!name.matches("[A-Za-z0-9_-]+\\.png") || !Files.isRegularFile(file)) {
            return send(ex, 404, "text/plain", "no image " + name);
        }
        return send(ex, 200, "image/png", Files.readAllBytes(file));
    }

    private static String required(Map<String, String> q, String key) {
        if (!q.containsKey(key)) throw new Catalog.Fail(400, "missing " + key);
        return q.get(key);
    }

    /**
     * Query or form pairs; empty pieces (stray "&&", a trailing "&") and blank values are skipped. In a
     * query a "+" left after decoding (a "+" the app's encoder wrote and the client sent as %2B) is a space.
     */
    static Map<String, String> query(String raw, boolean plusIsSpace) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            int eq = part.indexOf('=');
            String key = decode(eq < 0 ? part : part.substring(0, eq));
            String value = eq < 0 ? "" : decode(part.substring(eq + 1));
            if (plusIsSpace) value = value.replace('+', ' ');
            if (!key.isEmpty() && !value.isBlank()) map.put(key, value.trim());
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private int json(HttpExchange ex, JsonObject body) throws IOException {
        return send(ex, 200, "application/json", gson.toJson(body));
    }

    private static int send(HttpExchange ex, int status, String type, String body) throws IOException {
        return send(ex, status, type + (type.startsWith("text") || type.endsWith("json") ? "; charset=UTF-8" : ""),
                body.getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        return status;
    }
}
