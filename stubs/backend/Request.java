/* The backend stand-in's view of one request (see Backend). */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final Headers headers;
    public final byte[] body;
    public final Backend backend;
    /** the body as JSON, when it is a JSON object */
    public final JsonObject json;
    /** the body as a form (application/x-www-form-urlencoded), when it is one */
    public final Map<String, String> form;

    Request(HttpExchange exchange, Backend backend) throws IOException {
        this.backend = backend;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        headers = exchange.getRequestHeaders();
        query = parseForm(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(out);
        }
        body = out.toByteArray();
        JsonObject j = null;
        String text = text().trim();
        if (text.startsWith("{")) {
            try {
                JsonElement e = JsonParser.parseString(text);
                j = e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException ignored) {
                // not JSON
            }
        }
        json = j;
        String contentType = headers.getFirst("Content-Type");
        form = j == null && (contentType == null || contentType.contains("form-urlencoded"))
                ? parseForm(text, StandardCharsets.UTF_8) : new LinkedHashMap<>();
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The type of a JSON interface request: the body's "type", else the query's. */
    public String type() {
        String t = json == null ? null : Backend.str(json.get("type"));
        return t != null ? t : query.get("type");
    }

    /** A parameter: from the JSON body, the form, then the query. */
    public String param(String name) {
        if (json != null && json.has(name)) {
            return Backend.str(json.get(name));
        }
        if (form.containsKey(name)) {
            return form.get(name);
        }
        return query.get(name);
    }

    public String param(String name, String def) {
        String v = param(name);
        return v == null ? def : v;
    }

    public static Map<String, String> parseForm(String raw, Charset charset) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset);
                map.put(k, v);
            } catch (IllegalArgumentException e) {
                // not a form
                return new LinkedHashMap<>();
            }
        }
        return map;
    }
}
