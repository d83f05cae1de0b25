package net.peldanix.app.boarding;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import org.jetbrains.annotations.NotNull;

/**
 * Gives an activity about to start, possibly a third-party one that reads no extras, the current
 * screen as its window background, so that it seems to open on top of this screen.
 */
public class ActivityBackgroundSetter {

    /**
     * Takes a snapshot of the current screen now and sets it as the window background of the next
     * activity of the intent's class created in this process.
     */
    public static void makeNextActivityLookLike(@NotNull Intent next, @NotNull Activity current) {
        View decorView = current.getWindow().getDecorView();
        if (next.getComponent() == null || decorView.getWidth() == 0 || decorView.getHeight() == 0) {
            return;
        }
        Bitmap snapshot = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(snapshot));

        final Application application = current.getApplication();
        final String nextClassName = next.getComponent().getClassName();
        final BitmapDrawable background = new BitmapDrawable(current.getResources(), snapshot);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity.getClass().getName().equals(nextClassName)) {
                    activity.getWindow().setBackgroundDrawable(background);
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
