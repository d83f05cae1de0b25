/*
 * Injects the receiver each time a broadcast arrives, from the application's graph extended by
 * getModule; subclasses that override onReceive must call this to get their fields.
 */
package net.peldanix.support.dagger;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import dagger.ObjectGraph;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BroadcastReceiver extends android.content.BroadcastReceiver {

    @Override
    public void onReceive(@NotNull Context context, Intent intent) {
        // The manifest's application must be the Application subclass, otherwise this cast throws
        // ClassCastException.
        ObjectGraph objectGraph = ((Application)context.getApplicationContext()).getObjectGraph(getModule());
        try {
            objectGraph.inject(this);
            Log.v("net.peldanix.support.dagger", "Injected " + getClass().getName());
        } catch (IllegalArgumentException e) {
            Log.v("net.peldanix.support.dagger", "Skipping injection of " + getClass().getName());
        }
    }

    @Nullable
    protected Object getModule() {
        return null;
    }
}
