package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * What the backend replacement holds, in memory: named tables of JSON rows (users, products,
 * comments, tags, friends, ...), the config objects, and uploaded files. A seed file may fill
 * it at start.
 */
public final class Store {
    /** Where stored files are served back from. */
    public static final String FILES_URL = "http://api.example/files/";

    private final Map<String, List<JsonObject>> mTables = new HashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final AtomicLong mIds = new AtomicLong(1000);
    /** Single objects of the seed that are no table: config, upgrade, banner. */
    public final JsonObject config;

    private Store(JsonObject seed) {
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = table(e.getKey());
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
            }
        }
        config = seed.has("config") ? seed.getAsJsonObject("config") : new JsonObject();
    }

    static Store load(String seedPath) throws Exception {
        try (Reader r = new InputStreamReader(new FileInputStream(seedPath), StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(r).getAsJsonObject());
        }
    }

    /** The rows of a table, created empty on first use. */
    public List<JsonObject> table(String name) {
        return mTables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first row of a table whose field equals the value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonObject row : table(table)) {
            if (value != null && value.equals(str(row, field))) {
                return row;
            }
        }
        return null;
    }

    /** All rows of a table whose field equals the value. */
    public List<JsonObject> filter(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (value != null && value.equals(str(row, field))) {
                out.add(row);
            }
        }
        return out;
    }

    public static String str(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public String nextId() {
        return String.valueOf(mIds.incrementAndGet());
    }

    public long now() {
        return System.currentTimeMillis();
    }

    /** The user who calls with this phone, or null. */
    public JsonObject userByPhone(String phone) {
        return find("users", "phone", phone);
    }

    public JsonObject userById(String userId) {
        return find("users", "userId", userId);
    }

    /** The caller, who must be known: fails as the server does for an unknown phone. */
    public JsonObject caller(Req req) {
        JsonObject user = userByPhone(req.phone());
        if (user == null) {
            throw new Backend.Fail("1001", "用户不存在");
        }
        return user;
    }

    /** Keeps an uploaded file and returns the URL it is served at. */
    public String saveFile(byte[] data, String ext) {
        String name = "up" + nextId() + "." + ext;
        mFiles.put(name, data);
        return FILES_URL + name;
    }

    public byte[] fileBytes(String name) {
        return mFiles.get(name);
    }

    /** A stored file, or a generated placeholder for a seed image name such as "seed-3.png". */
    Backend.Raw file(String name) throws Exception {
        byte[] data = mFiles.get(name);
        if (data == null && name.startsWith("seed-")) {
            data = placeholder(name.hashCode());
            mFiles.put(name, data);
        }
        if (data == null) {
            throw new Backend.Fail("404", "no file " + name);
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".zip") ? "application/zip" : "image/jpeg";
        return new Backend.Raw(type, data);
    }

    /** A small solid-colour PNG, the colour picked from the name so images tell apart. */
    private static byte[] placeholder(int seed) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((seed & 0xff) / 255f, 0.5f, 0.85f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) {
            a.add(row);
        }
        return a;
    }
}
