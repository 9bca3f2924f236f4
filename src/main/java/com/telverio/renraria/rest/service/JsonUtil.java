package com.telverio.renraria.rest.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * JSON conversion with Gson. Dates travel as epoch milliseconds; ISO-8601 strings are read too.
 */
public class JsonUtil {

    private static final Gson GSON = newGson();

    /**
     * The Gson used for every conversion, also by the Retrofit converter.
     */
    public static Gson newGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (src, type, ctx) ->
                        src == null ? null : new JsonPrimitive(src.getTime()))
                .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) JsonUtil::parseDate)
                .create();
    }

    /**
     * Date strings read besides ISO-8601 with offset: ISO forms without offset and Gson's default
     * US form (both in local time), and Date.toString().
     */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss",
            "MMM d, yyyy, h:mm:ss a", "MMM d, yyyy h:mm:ss a", "EEE MMM dd HH:mm:ss z yyyy", "yyyy-MM-dd"};

    private static Date parseDate(JsonElement json, Type type, com.google.gson.JsonDeserializationContext ctx) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isNumber()) {
            return new Date(p.getAsLong());
        }
        String s = p.getAsString();
        if (s.isEmpty()) {
            return null;
        }
        if (s.matches("-?\\d+")) {
            return new Date(Long.parseLong(s));
        }
        try {
            return Date.from(java.time.OffsetDateTime.parse(s).toInstant());
        } catch (java.time.format.DateTimeParseException ignored) {
        }
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            try {
                return f.parse(s);
            } catch (ParseException ignored) {
            }
        }
        throw new JsonParseException("Unparseable date: " + s);
    }

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T jsonToObject(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static Object jsonToObject(String json, String className) {
        try {
            return GSON.fromJson(json, Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(className, e);
        }
    }

    /**
     * Parses a JSON array into an ArrayList of the given element class.
     */
    public static <T> ArrayList<T> jsonArrayToListObject(String json, Class<T> cls) {
        return GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
    }

    public static String listObjectToJsonArray(List<?> list) {
        return GSON.toJson(list);
    }

    /**
     * Top-level keys of a JSON object. Values stay as org.json gives them: Boolean, Integer,
     * Long, Double, String, and JSONObject / JSONArray whose toString() is JSON again.
     */
    public static Map<String, Object> jsonToMap(String json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        JSONObject object = new JSONObject(json);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            map.put(key, value == JSONObject.NULL ? null : value);
        }
        return map;
    }
}
