// Stand-in for Facebook SDK 3.x com.facebook.AccessToken: a token string with its expiry and permissions.
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Refresh time and source are dropped, and a null expiry stays null, unlike the SDK's default.
 */
public final class AccessToken {

    private final String token;
    private final Date expires;
    private final List<String> permissions;

    AccessToken(String token, Date expires, List<String> permissions) {
        this.token = token;
        this.expires = expires;
        this.permissions = permissions != null ? new ArrayList<String>(permissions) : new ArrayList<String>();
    }

    public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime, Date lastRefreshTime,
                                                            AccessTokenSource accessTokenSource, List<String> permissions) {
        return new AccessToken(accessToken, expirationTime, permissions);
    }

    String getToken() {
        return token;
    }

    Date getExpires() {
        return expires;
    }

    List<String> getPermissions() {
        return Collections.unmodifiableList(permissions);
    }
}
