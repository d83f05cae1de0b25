// Stand-in for Facebook SDK 3.x com.facebook.model.GraphObject: a Graph API object over its JSON.
package com.facebook.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GraphObject {

    private final JSONObject json;

    public GraphObject(JSONObject json) {
        this.json = json;
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }

    public Object getProperty(String propertyName) {
        Object value = json.opt(propertyName);
        return value == JSONObject.NULL ? null : value;
    }

    public Map<String, Object> asMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, getProperty(key));
        }
        return map;
    }
}
