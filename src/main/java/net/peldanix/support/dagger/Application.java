/*
 * Builds the app-wide Dagger object graph from the module that getModule returns, or from no
 * module at all. It then injects static fields and the application itself, and registers activity
 * lifecycle callbacks so that every created activity other than a DaggerFragmentActivity is
 * injected from the same graph. Other components reach the graph through getObjectGraph and may
 * extend it with their own module. onCreate must have run first, because objectGraph stays null
 * until then.
 */
package net.peldanix.support.dagger;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import dagger.ObjectGraph;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Application extends android.app.Application {

    /**
     * Root graph, set once in onCreate and shared by the lifecycle callbacks and getObjectGraph.
     */
    private ObjectGraph objectGraph;

    // region Initialization

    @Override
    public void onCreate() {
        super.onCreate();

        Object module = getModule();
        objectGraph = module == null ? ObjectGraph.create() : ObjectGraph.create(module);
        // Static injection runs here for the root module; getObjectGraph repeats it for each
        // module it adds.
        objectGraph.injectStatics();
        try {
            // When a class has no injection entry, inject throws IllegalArgumentException, which
            // is logged as a skip instead of failing startup.
            objectGraph.inject(this);
            Log.v("net.peldanix.support.dagger", "Injected " + getClass().getName());
        } catch (IllegalArgumentException e) {
            // Ignore if there is no @Injects(target)
            Log.v("net.peldanix.support.dagger", "Skipping injection of " + getClass().getName());
        }
        registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    }

    public ObjectGraph getObjectGraph(@Nullable Object module) {
        ObjectGraph graph = objectGraph;
        if (module != null) {
            // Each call with a module builds a new extended graph; nothing is cached, so two calls
            // give two separate graphs.
            graph = objectGraph.plus(module);
            graph.injectStatics();
        }
        return graph;
    }

    @Nullable
    protected Object getModule() {
        // Subclasses override this to supply the root module; null gives an empty graph.
        return null;
    }

    // endregion

    // region Lifecycle callbacks
    private class LifecycleCallbacks implements android.app.Application.ActivityLifecycleCallbacks {

        public LifecycleCallbacks() {
        }

        @Override
        public void onActivityCreated(@NotNull Activity activity, Bundle savedInstanceState) {
            // DaggerFragmentActivity injects itself in its own onCreate, so it is skipped here to
            // avoid a second injection.
            if (!(activity instanceof DaggerFragmentActivity)) {
                // Inject
                try {
                    objectGraph.inject(activity);
                    Log.v("net.peldanix.support.dagger", "Injected " + activity.getClass().getName());
                } catch (IllegalArgumentException e) {
                    Log.v("net.peldanix.support.dagger", "Skipping injection of " + activity.getClass().getName());
                }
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
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    // endregion
}
