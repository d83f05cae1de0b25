package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.io.File;

public class Volley {

    /**
     * A queue whose cache keeps its disk part in the app's cache directory.
     */
    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")));
    }
}
