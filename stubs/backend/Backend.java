/*
 * Stands in for the app's HTTP servers (the application server's JSON interface "common_https",
 * the IM HTTP interface, the circle API, the field module's data interface, file upload and
 * download, payment), which can't be had here. A plain program on the JDK's HTTP server: it
 * keeps what the app sends (Store, under target/backend/) and answers from what it keeps and
 * from the back-office seed beside it (seed.json). Each family of requests is one class of
 * this package with a static register(Backend); see FAMILIES.
 *
 * Run: java -cp target/classes:GSON backend.Backend [PORT] (scripts/servers.sh does this);
 * in the tests: Backend.start(0, dir) in the test JVM.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class Backend {

    /** The request families, each a class of this package with static register(Backend). */
    static final String[] FAMILIES = {"Accounts", "Files", "Xmpp", "Im", "Contacts", "Social",
            "Apps", "Conference", "Onloc", "Media"};

    /** A request family's answer to one request. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public final Store store;
    private final HttpServer server;
    private final Map<String, Handler> types = new ConcurrentHashMap<>();
    /** path prefixes, the longest first */
    private final TreeMap<String, Handler> paths = new TreeMap<>((a, b) ->
            a.length() != b.length() ? b.length() - a.length() : a.compareTo(b));

    private Backend(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    /** Starts on the port (0: a free one) with its data under dir. */
    public static Backend start(int port, File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        Backend backend = new Backend(server, new Store(dir, Store.seedFile()));
        for (String family : FAMILIES) {
            try {
                Class.forName("backend." + family).getMethod("register", Backend.class).invoke(null, backend);
            } catch (ClassNotFoundException e) {
                // a family not written yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("family " + family, e);
            }
        }
        server.createContext("/", backend::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        log("backend on " + backend.url() + ", data in " + dir.getAbsolutePath());
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base address, the setting server_url. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        store.save();
    }

    /** A type of the JSON interfaces (common_https, the IM NetInterface): body {"type":T,...} or ?type=T. */
    public void type(String type, Handler handler) {
        types.put(type, handler);
    }

    /** The handler of a type registered so far, or null: a family may add to another's answer. */
    public Handler handler(String type) {
        return types.get(type);
    }

    /** A path, or a path prefix ending in '/'. */
    public void path(String path, Handler handler) {
        synchronized (paths) {
            paths.put(path, handler);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        Request request = null;
        try {
            request = new Request(exchange, this);
            Handler handler = find(request);
            if (handler == null) {
                response = Response.status(404, "no handler for " + request.path
                        + (request.type() == null ? "" : " type=" + request.type()));
            } else {
                // one request at a time: the families share the store's JSON
                synchronized (store) {
                    response = handler.handle(request);
                    store.save();
                }
            }
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            log("error on " + exchange.getRequestURI() + ": " + trace);
            response = Response.status(500, String.valueOf(e));
        }
        log(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + (request != null && request.type() != null ? " type=" + request.type() : "") + " -> " + response.status);
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private Handler find(Request request) {
        synchronized (paths) {
            for (Map.Entry<String, Handler> e : paths.entrySet()) {
                String p = e.getKey();
                if (request.path.equals(p) || (p.endsWith("/") && request.path.startsWith(p))) {
                    return e.getValue();
                }
            }
        }
        // the address's type first: some bodies carry a "type" of their own data (put_user_blog)
        String queryType = request.query.get("type");
        if (queryType != null && types.containsKey(queryType)) {
            return types.get(queryType);
        }
        String type = request.type();
        return type == null ? null : types.get(type);
    }

    /** The server's log: where a person reads the SMS codes, and every request. */
    public static void log(String line) {
        System.out.println("[backend] " + line);
    }

    /** A JSON answer of the common_https form: {"status":status,"desc":desc} and the fields added to it. */
    public static JsonObject answer(String status, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("desc", desc);
        return o;
    }

    public static JsonObject ok() {
        return answer("0", "成功");
    }

    static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Adds the record's fields to the answer's object, each "name" or "name=name kept", as strings ("" where missing). */
    static JsonObject pick(JsonObject into, JsonElement from, String... fields) {
        for (String f : fields) {
            int eq = f.indexOf('=');
            String v = from == null || !from.isJsonObject() ? null : str(from.getAsJsonObject().get(f.substring(eq + 1)));
            into.addProperty(eq < 0 ? f : f.substring(0, eq), v == null ? "" : v);
        }
        return into;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "target/backend");
        start(port, dir);
        Thread.currentThread().join();
    }
}
