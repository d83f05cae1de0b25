// Not part of the Facebook SDK: the switches a test uses to steer the Facebook SDK 3.x stand-ins in
// this folder (who the signed-in user is).
package com.facebook;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookStandIn {

    /** The signed-in user: "me" answers this user. A test may replace it. */
    public static GraphUser user = sampleUser();

    private FacebookStandIn() {
    }

    public static GraphUser sampleUser() {
        try {
            return new GraphUser(new JSONObject()
                    .put("id", "100000000000001")
                    .put("first_name", "Sam")
                    .put("last_name", "Sample")
                    .put("email", "sam.sample@example.com")
                    .put("birthday", "04/21/1990")
                    .put("gender", "male"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sample user back, no active session. */
    public static void reset() {
        user = sampleUser();
        Session.setActiveSession(null);
    }
}
