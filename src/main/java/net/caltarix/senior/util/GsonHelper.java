/*
 * Wraps Gson, building a fresh builder for each call. The parsing methods register StringConverter
 * for String and return null on empty input or any failure; the field variants first pull one
 * property out with org.json and parse its text. toJson has two modes, and both skip fields
 * annotated ObjectFieldExclude. Database mode leaves null fields out, while the default mode
 * writes them, with String nulls written as empty strings by StringAdapter.
 */
package net.caltarix.senior.util;

import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import net.caltarix.senior.util.annotate.ObjectFieldExclude;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonHelper {

    public static <T> T fromJson(Class<T> classOfT, String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            // serializeNulls only affects writing, so it has no effect here. Any exception,
            // including a type mismatch, is logged and turned into null rather than thrown.
            return new GsonBuilder().serializeNulls().registerTypeAdapter(String.class, new StringConverter()).create().fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJsonField(Class<T> classOfT, String json, String field) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jobj = new JSONObject(json);
                // optString gives an empty string for a missing field, which leads to null, and
                // otherwise the JSON text of a nested object or array. With field "data",
                // {"data":{"a":1}} parses {"a":1}.
                String fieldValue = jobj.optString(field);

                if (!TextUtils.isEmpty(fieldValue)) {
                    return fromJson(classOfT, fieldValue);
                }

            } catch (JSONException jex) {
                return null;
            }
        }

        return null;
    }

    public static <T> T fromJsonElement(Class<T> classOfT, JsonElement json) {
        try {
            return new GsonBuilder().serializeNulls().registerTypeAdapter(String.class, new StringConverter()).create().fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public static <T> ArrayList<T> fromJsonList(String json, TypeToken<ArrayList<T>> typeToken) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }

        Type type = typeToken.getType();

        try {

            return new GsonBuilder().serializeNulls().registerTypeAdapter(String.class, new StringConverter()).create().fromJson(json, type);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Unlike fromJsonList, returns an empty list rather than null when json is empty, the field is
     * missing or the outer JSON is malformed. A failure while parsing the field itself still
     * yields null.
     */
    public static <T> ArrayList<T> fromJsonListField(String field, String json, TypeToken<ArrayList<T>> typeToken) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jobj = new JSONObject(json);
                String clsJson = jobj.optString(field);

                if (!TextUtils.isEmpty(clsJson)) {
                    return fromJsonList(clsJson, typeToken);
                }

            } catch (JSONException jex) {
                jex.printStackTrace();
            }
        }

        return new ArrayList<T>(0);
    }

    public static String toJson(Object generalData) {

        return toJson(generalData, false);
    }


    /**
     * Null input gives an empty string, but a serialization failure gives null. Example: a null
     * String name and a null Integer age become {"name":"","age":null} by default and {} in
     * database mode.
     */
    public static String toJson(Object generalData, boolean isSaveDB) {
        if (generalData == null) {
            return "";
        }

        try {
            if (isSaveDB) {
                return new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return f.getAnnotation(ObjectFieldExclude.class) != null;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                }).create().toJson(generalData);
            } else {
                return new GsonBuilder().serializeNulls().setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return f.getAnnotation(ObjectFieldExclude.class) != null;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                }).registerTypeAdapter(String.class, new StringAdapter()).create().toJson(generalData);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class StringAdapter extends TypeAdapter {

        @Override
        public void write(JsonWriter out, Object value) throws IOException {
            writeString(out, (String) value);
        }

        @Override
        public Object read(JsonReader in) throws IOException {
            return readString(in);
        }


        public String readString(final JsonReader in) throws IOException {
            // A JSON null is consumed and read as an empty string.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return "";
            } else {
                return in.nextString();
            }
        }

        public void writeString(JsonWriter out, String value) throws IOException {
            if (value == null) {
                // jsonValue writes the two quote characters raw, so an empty JSON string appears
                // where null would otherwise be written.
                out.jsonValue("\"\"");
                return;
            }
            out.value(value);
        }
    }

    public static class StringConverter implements JsonDeserializer, JsonSerializer<String> {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx) {
            return deserializeString(json, typeOfT, ctx);
        }

        @Override
        public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
            // A null String is written as an empty JSON string.
            if (src == null) {
                return new JsonPrimitive("");
            }

            return new JsonPrimitive(src.toString());
        }

        /**
         * A number or boolean primitive comes back as its text, so 5 becomes "5". An object or
         * array makes getAsJsonPrimitive throw, which the parsing methods above catch and turn
         * into null. Gson's tree adapter returns null for a JSON null before this method is
         * reached.
         */
        public String deserializeString(JsonElement json, Type typeOfT, JsonDeserializationContext ctx) {

            return json.getAsJsonPrimitive().getAsString();

        }
    }

}
