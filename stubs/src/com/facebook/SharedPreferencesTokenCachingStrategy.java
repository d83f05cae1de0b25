// Stand-in for Facebook SDK 3.x com.facebook.SharedPreferencesTokenCachingStrategy: keeps the
// session's token in the app's SharedPreferences so a later Session finds it (CREATED_TOKEN_LOADED).
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Date;

public class SharedPreferencesTokenCachingStrategy {

    private final SharedPreferences prefs;

    public SharedPreferencesTokenCachingStrategy(Context context) {
        prefs = context.getSharedPreferences("com.facebook.SharedPreferencesTokenCachingStrategy.DEFAULT_KEY",
                Context.MODE_PRIVATE);
    }

    AccessToken load() {
        String token = prefs.getString("token", null);
        long expires = prefs.getLong("expires", 0);
        if (token == null || expires < System.currentTimeMillis()) {
            return null;
        }
        return new AccessToken(token, new Date(expires), Arrays.asList(TextUtils.split(prefs.getString("permissions", ""), ",")));
    }

    void save(AccessToken token) {
        prefs.edit()
                .putString("token", token.getToken())
                .putLong("expires", token.getExpires() != null ? token.getExpires().getTime() : Long.MAX_VALUE)
                .putString("permissions", TextUtils.join(",", token.getPermissions()))
                .commit();
    }

    void clear() {
        prefs.edit().clear().commit();
    }
}
