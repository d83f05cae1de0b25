package net.peldanix.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jetbrains.annotations.NotNull;

public class Debug {
    /**
     * Logs the key hash of the app's signature, as Facebook asks for it in the app settings.
     */
    public static void generateFBKeyhash(@NotNull Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // A null array logs nothing.
            if (signatures == null)
                return;
            for (Signature signature : signatures) {
                // "SHA" is SHA-1. A new digest is made for each signature, so each logged hash
                // covers one signature.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // NO_WRAP keeps each hash on one line.
                Log.d("KeyHash", Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("KeyHash", e);
        } catch (NoSuchAlgorithmException e) {
            Log.w("KeyHash", e);
        }
    }
}
