// Stand-in for kongzue BaseOkHttp: a JSON object as an ordered, serializable map (nested maps/lists, lenient getters).
package com.kongzue.baseokhttp.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsonMap extends LinkedHashMap<String, Object> {

    public JsonMap() {
    }

    public JsonMap(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public JsonMap(JSONObject object) {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(key, wrap(object.opt(key)));
        }
    }

    static Object wrap(Object value) {
        if (value instanceof JSONObject) return new JsonMap((JSONObject) value);
        if (value instanceof JSONArray) return new JsonList((JSONArray) value);
        return value == JSONObject.NULL ? null : value;
    }

    static Object unwrap(Object value) {
        if (value instanceof JsonMap) return ((JsonMap) value).getJsonObj();
        if (value instanceof JsonList) return ((JsonList) value).getJsonArray();
        return value == null ? JSONObject.NULL : value;
    }

    public JsonMap set(String key, Object value) {
        put(key, value);
        return this;
    }

    /** The value as text; "" when missing or null. */
    public String getString(String key) {
        Object value = get(key);
        return value == null ? "" : value.toString();
    }

    public int getInt(String key) {
        return (int) getDouble(key);
    }

    public float getFloat(String key) {
        return (float) getDouble(key);
    }

    /** The value as a number; 0 when missing or not numeric. */
    public double getDouble(String key) {
        Object value = get(key);
        if (value instanceof Number) return ((Number) value).doubleValue();
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The nested object; an empty map when missing. */
    public JsonMap getJsonMap(String key) {
        Object value = get(key);
        return value instanceof JsonMap ? (JsonMap) value : new JsonMap();
    }

    /** The nested array; an empty list when missing. */
    public JsonList getList(String key) {
        Object value = get(key);
        return value instanceof JsonList ? (JsonList) value : new JsonList();
    }

    public JSONObject getJsonObj() {
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : entrySet()) {
                object.put(entry.getKey(), unwrap(entry.getValue()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }

    @Override
    public String toString() {
        return getJsonObj().toString();
    }
}
