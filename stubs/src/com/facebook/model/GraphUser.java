// Stand-in for Facebook SDK 3.x com.facebook.model.GraphUser: a Facebook user (the "me" object).
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

    public GraphUser(JSONObject json) {
        super(json);
    }

    public String getId() {
        return text("id");
    }

    public String getFirstName() {
        return text("first_name");
    }

    public String getLastName() {
        return text("last_name");
    }

    /** MM/dd/yyyy, as the Graph API gives it. */
    public String getBirthday() {
        return text("birthday");
    }

    private String text(String propertyName) {
        Object value = getProperty(propertyName);
        return value != null ? value.toString() : null;
    }
}
