/*
 * The backend stand-in's data (see Backend): one JSON object of named tables, kept in
 * DIR/data.json and saved after each request, so a restart goes on from it. A new store starts
 * from the seed (stubs/backend/seed.json): what only a back office makes. Each family keeps its
 * own tables; a table is a JSON array of records or a JSON object keyed by id.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;

public final class Store {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final File file;
    private final File dir;
    private final JsonObject root;
    private final JsonObject seed;
    private final AtomicLong ids;

    Store(File dir, File seedFile) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        file = new File(dir, "data.json");
        seed = seedFile.exists()
                ? JsonParser.parseString(Files.readString(seedFile.toPath(), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        root = file.exists()
                ? JsonParser.parseString(Files.readString(file.toPath(), StandardCharsets.UTF_8)).getAsJsonObject()
                : seed.deepCopy();
        ids = new AtomicLong(root.has("_next_id") ? root.get("_next_id").getAsLong() : 1000);
    }

    /** The seed: stubs/backend/seed.json under the project (-Dbackend.seed=FILE to name another). */
    static File seedFile() {
        return new File(System.getProperty("backend.seed", "stubs/backend/seed.json"));
    }

    /** The directory where the store keeps its data and files. */
    public File dir() {
        return dir;
    }

    /** The seed as read, for what the back office made (read only). */
    public JsonObject seed() {
        return seed;
    }

    /** A table kept as a JSON array, made empty when missing. */
    public synchronized JsonArray list(String name) {
        JsonElement e = root.get(name);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            root.add(name, e);
        }
        return e.getAsJsonArray();
    }

    /** A table kept as a JSON object keyed by id, made empty when missing. */
    public synchronized JsonObject map(String name) {
        JsonElement e = root.get(name);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            root.add(name, e);
        }
        return e.getAsJsonObject();
    }

    /** A new id, unique in the store. */
    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** The first record of a list table whose field has the value, or null. */
    public synchronized JsonObject find(String table, String field, String value) {
        for (JsonElement e : list(table)) {
            if (e.isJsonObject() && value != null && value.equals(Backend.str(e.getAsJsonObject().get(field)))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    synchronized void save() {
        root.addProperty("_next_id", ids.get());
        try {
            File tmp = new File(dir, "data.json.tmp");
            Files.writeString(tmp.toPath(), GSON.toJson(root), StandardCharsets.UTF_8);
            Files.move(tmp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Backend.log("can't save: " + e);
        }
    }
}
