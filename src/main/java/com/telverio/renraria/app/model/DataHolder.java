/*
 * Keeps objects in one static map, by string key, for the life of the process. Each setter
 * overwrites any entry under the same key, and each getter returns null for an absent key.
 */
package com.telverio.renraria.app.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory hand-over of objects too large or too live for intent extras. Entries stay until
 * they are replaced.
 */
public class DataHolder {

    /**
     * HashMap accepts null values, so hasData tells a stored null apart from an absent key.
     */
    private static final Map<String, Object> data = new HashMap<>();

    public static void setData(String key, Object value) {
        data.put(key, value);
    }

    public static Object getData(String key) {
        return data.get(key);
    }

    public static boolean hasData(String key) {
        return data.containsKey(key);
    }

    /**
     * setBatchListData, setUserPojoMap and setQuizAnswerData all write the same map, so a key
     * shared between them keeps only the last list stored.
     */
    public static void setBatchListData(String key, ArrayList list) {
        data.put(key, list);
    }

    public static void setUserPojoMap(String key, ArrayList list) {
        data.put(key, list);
    }

    public static void setQuizAnswerData(String key, ArrayList list) {
        data.put(key, list);
    }

    public static List getQuizAnswerData(String key) {
        return (List) data.get(key);
    }

    public static boolean hasQuizAnswerData(String key) {
        // instanceof is false for null and for non-list values. A key holding null therefore
        // counts as absent here, even though hasData returns true for it.
        return data.get(key) instanceof List;
    }

    public static Object getRolePojo(String key) {
        return data.get(key);
    }

    public static boolean hasRolePojo(String key) {
        return data.get(key) instanceof List;
    }
}
