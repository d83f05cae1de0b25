/*
 * Base activity that injects itself, each view added directly under the window's content frame,
 * and each attached fragment. All of these come from a graph taken from the Application and
 * extended by getModule. Every injection uses the objectGraph field, which onCreate sets before it
 * calls super.onCreate.
 */
package net.peldanix.support.dagger;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import dagger.ObjectGraph;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DaggerFragmentActivity extends FragmentActivity {

    private ObjectGraph objectGraph;

    // region Initialization

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Application app = (Application) getApplication();
        objectGraph = app.getObjectGraph(getModule());
        try {
            objectGraph.inject(this);
            Log.v("net.peldanix.support.dagger", "Injected " + getClass().getName());
        } catch (IllegalArgumentException e) {
            // Ignore if there is no @Injects(target)
            Log.v("net.peldanix.support.dagger", "Skipping injection of " + getClass().getName());
        }

        // The hierarchy listener fires only for direct children of the content frame, so views
        // nested deeper inside a layout are not injected here.
        ViewGroup contentView = (ViewGroup)DaggerFragmentActivity.this.findViewById(android.R.id.content);
        contentView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

            @Override
            public void onChildViewAdded(View parent, @NotNull View child) {
                try {
                    objectGraph.inject(child);
                    Log.v("net.peldanix.support.dagger", "Injected " + child.getClass().getName());
                } catch (IllegalArgumentException e) {
                    // Ignore if there is no @Injects(target)
                    Log.v("net.peldanix.support.dagger", "Skipping injection of " + child.getClass().getName());
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {}
        });

        // super.onCreate comes last because it can restore fragments from saved state, and
        // onAttachFragment needs objectGraph to be set already.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttachFragment(@NotNull Fragment fragment) {
        super.onAttachFragment(fragment);
        try {
            // For fragments with no injection entry, the exception is ignored silently, unlike the
            // other injections, which log it.
            objectGraph.inject(fragment);
        } catch (IllegalArgumentException e) {
            // Ignore if there is no @Injects(target)
        }
    }

    @Nullable
    protected Object getModule() {
        return null;
    }
    // endregion
}
