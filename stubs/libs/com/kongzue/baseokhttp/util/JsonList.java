// Stand-in for kongzue BaseOkHttp: a JSON array as a serializable list of values, maps and lists.
package com.kongzue.baseokhttp.util;

import org.json.JSONArray;

import java.util.ArrayList;

public class JsonList extends ArrayList<Object> {

    public JsonList() {
    }

    public JsonList(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            add(JsonMap.wrap(array.opt(i)));
        }
    }

    /** The object at index; an empty map when it is not an object. */
    public JsonMap getJsonMap(int index) {
        Object value = get(index);
        return value instanceof JsonMap ? (JsonMap) value : new JsonMap();
    }

    public JSONArray getJsonArray() {
        JSONArray array = new JSONArray();
        for (Object value : this) {
            array.put(JsonMap.unwrap(value));
        }
        return array;
    }

    @Override
    public String toString() {
        return getJsonArray().toString();
    }
}
