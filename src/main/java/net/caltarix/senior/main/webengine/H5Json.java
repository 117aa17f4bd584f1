package net.caltarix.senior.main.webengine;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Builds the JSON objects handed to H5 pages. toString gives compact JSON.
 */
public class H5Json {
    private final JsonObject json;

    public H5Json() {
        json = new JsonObject();
    }

    /**
     * Starts from a copy of base, so base itself is not changed.
     */
    public H5Json(JsonObject base) {
        json = base == null ? new JsonObject() : base.deepCopy();
    }

    public H5Json put(String key, Object value) {
        if (value == null) {
            json.add(key, JsonNull.INSTANCE);
        } else if (value instanceof JsonElement) {
            json.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            json.add(key, new JsonPrimitive((Number) value));
        } else if (value instanceof Boolean) {
            json.add(key, new JsonPrimitive((Boolean) value));
        } else {
            json.add(key, new JsonPrimitive(String.valueOf(value)));
        }
        return this;
    }

    /**
     * Text coming from a page is plain text; null gives "".
     */
    public static String decode(String text) {
        return text == null ? "" : text;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
