// Stand-in for Google Cloud Messaging's com.google.android.gms.gcm.GoogleCloudMessaging: no push
// service is reached; register gives a registration id derived from this device (ANDROID_ID),
// the app's package and the sender ids, so the same device and senders always get the same id.
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private Context context;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String device = androidId + ":" + context.getPackageName() + ":" + Arrays.toString(senderIds);
        try {
            return "APA91" + UUID.nameUUIDFromBytes(device.getBytes("UTF-8")).toString().replace("-", "");
        } catch (UnsupportedEncodingException e) {
            throw new IOException(e);
        }
    }
}
