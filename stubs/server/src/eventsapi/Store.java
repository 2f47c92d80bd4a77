// Stands in for the events web API (Url.DOMAIN) that the app calls, which cannot be had here.
package eventsapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The data of the stand-in events API, kept in memory for the life of the server: the seed files
 * (users.json, event-*.json) as JSON trees, then everything the app sends (tokens, feeds, likes,
 * comments, answers, messages, uploads, votes, attendance) added to the same trees.
 * Media values are stored relative ("media/x.png", "files/feeds/7.jpg") and made absolute on output.
 */
class Store {

    /** Keys whose values are file addresses; their relative values get the server's address. */
    private static final Set<String> URL_KEYS = new HashSet<>(Arrays.asList(
            "img", "image", "profile_img", "profileImg", "background_image", "slider_images", "url",
            "docUrls", "video"));

    final File mediaDir;
    final List<JsonObject> users = new ArrayList<>();
    final List<JsonObject> events = new ArrayList<>();
    /** token -> user id */
    final Map<String, Integer> tokens = new HashMap<>();
    /** uploaded files by path ("files/feeds/1001.jpg"), served under /files/ */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final String host;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    Store(File dataDir, String host) throws IOException {
        this.host = host;
        this.mediaDir = new File(dataDir, "media");
        for (JsonElement user : read(new File(dataDir, "users.json")).getAsJsonArray()) {
            users.add(user.getAsJsonObject());
        }
        File[] eventFiles = dataDir.listFiles();
        if (eventFiles == null) {
            throw new IOException("No seed data in " + dataDir.getAbsolutePath());
        }
        for (File file : eventFiles) {
            if (file.getName().startsWith("event-") && file.getName().endsWith(".json")) {
                events.add(read(file).getAsJsonObject());
            }
        }
        Collections.sort(events, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(num(a, "id"), num(b, "id"));
            }
        });
    }

    private static JsonElement read(File file) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        try {
            return JsonParser.parseReader(reader);
        } finally {
            reader.close();
        }
    }

    // ---- plain JSON helpers ----

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    static JsonArray list(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    static boolean contains(JsonArray ids, int id) {
        for (JsonElement e : ids) {
            if (e.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    static void remove(JsonArray ids, int id) {
        for (int i = ids.size() - 1; i >= 0; i--) {
            if (ids.get(i).getAsInt() == id) {
                ids.remove(i);
            }
        }
    }

    /** The object of the array whose key equals the value (compared as text), or null. */
    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- users, events, tokens ----

    JsonObject user(String id) {
        for (JsonObject user : users) {
            if (str(user, "id").equals(id)) {
                return user;
            }
        }
        return null;
    }

    JsonObject userByEmail(String email) {
        for (JsonObject user : users) {
            if (str(user, "email").equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    JsonObject event(String id) {
        for (JsonObject event : events) {
            if (str(event, "id").equals(id)) {
                return event;
            }
        }
        return null;
    }

    static boolean registered(JsonObject event, int userId) {
        return event != null && contains(list(event, "registered"), userId);
    }

    List<JsonObject> eventsOf(int userId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject event : events) {
            if (registered(event, userId)) {
                mine.add(event);
            }
        }
        return mine;
    }

    /** Users of the event with the role, in id order (the seed order). */
    List<JsonObject> usersOf(JsonObject event, String role) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject user : users) {
            if (str(user, "role").equals(role) && registered(event, num(user, "id"))) {
                found.add(user);
            }
        }
        return found;
    }

    static String name(JsonObject user) {
        return (str(user, "first_name") + " " + str(user, "last_name")).trim();
    }

    String newToken(JsonObject user) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, num(user, "id"));
        return token;
    }

    JsonObject userOfToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : user(String.valueOf(id));
    }

    String randomPassword() {
        String letters = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(letters.charAt(random.nextInt(letters.length())));
        }
        return password.toString();
    }

    int newId() {
        return nextId++;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- files ----

    /**
     * Decodes Base64 (the app's has a newline every 76 characters) and keeps the file under
     * files/path. Returns the relative address, or null when the text is not Base64.
     */
    String saveUpload(String path, String base64) {
        byte[] data;
        try {
            data = Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
        files.put("files/" + path, data);
        return "files/" + path;
    }

    /** Absolute address of a stored relative one; other values ("", "false", http…) unchanged. */
    String url(String value) {
        if (value.startsWith("media/") || value.startsWith("files/")) {
            return host + value;
        }
        return value;
    }

    /** A copy of seed JSON with every file address made absolute. */
    JsonElement out(JsonElement e) {
        return out(e, false);
    }

    private JsonElement out(JsonElement e, boolean isUrl) {
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), out(entry.getValue(), URL_KEYS.contains(entry.getKey())));
            }
            return copy;
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                copy.add(out(item, isUrl));
            }
            return copy;
        }
        if (isUrl && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(url(e.getAsString()));
        }
        return e.deepCopy();
    }
}
