// Stand-in for Facebook SDK 3.x com.facebook.Request: a Graph API request. No Facebook server is
// reached: with an open session a post (e.g. "me/feed") is answered by a graph object holding the
// new post's "id"; without one, by the error the Graph API gives for a missing access token.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private static int posts;

    private final Session session;
    private final Callback callback;

    /**
     * Path, parameters and method are ignored; unlike the SDK, nothing is sent to Facebook.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.callback = callback;
    }

    Callback getCallback() {
        return callback;
    }

    Response answer() {
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError(2500,
                    "An active access token must be used to query information about the current user."));
        }
        try {
            String id;
            synchronized (Request.class) {
                id = FacebookStandIn.user.getId() + "_" + (++posts);
            }
            return new Response(new GraphObject(new JSONObject().put("id", id)), null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
