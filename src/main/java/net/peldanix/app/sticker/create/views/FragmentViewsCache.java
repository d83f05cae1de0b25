/*
 * Builds fragment views ahead of time and keeps them in a map keyed by fragment class, so a
 * fragment can take a ready view instead of inflating one. preinitView makes the view and briefly
 * attaches it to the activity's decor view with the container's layout params. A posted task then
 * detaches the view and stores it. getFragmentView hands the view out after detaching it from any
 * parent, and dispose empties the map.
 */
package net.peldanix.app.sticker.create.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;
import java.util.HashMap;

import net.peldanix.support.Disposable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FragmentViewsCache extends HashMap<Class<?>, View> implements Disposable {
    @Nullable
    public View getFragmentView(Class<?> fragmentClass) {
        View result = null;
        if(containsKey(fragmentClass)) {
            result = get(fragmentClass);
            if(result.getParent() != null)
                ((ViewGroup)result.getParent()).removeView(result);
        }

        return result;
    }

    public void preinitView(@NotNull Class<?> fragmentClass, @NotNull Activity activity, int containerId) {
        View view = null;
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            // The first choice is a static createView(LayoutInflater, ViewGroup, Bundle); invoking
            // with a null receiver only works for a static method. Any failure, a missing method
            // included, is swallowed so the fallback below runs.
            Method inflateThis = fragmentClass.getMethod("createView", LayoutInflater.class, ViewGroup.class, Bundle.class);
            if(inflateThis != null)
                view = (View) inflateThis.invoke(null, inflater, container, null);
        } catch (Exception e) {}

        if(view == null) {
            try {
                // Fallback: build a throwaway fragment with its no-arg constructor, call
                // onCreateView directly, then dispose the fragment if it is Disposable.
                Object fragmentInstance = fragmentClass.newInstance();
                if (fragmentInstance instanceof Fragment) {
                    Fragment fragment = (Fragment) fragmentInstance;
                    view = fragment.onCreateView(inflater, container, null);
                    if(fragment instanceof Disposable)
                        ((Disposable)fragment).dispose();
                }
            } catch (Exception e) {}
        }

        if(view != null)
            preinitView(fragmentClass, view, activity, containerId);
    }

    /**
     * The view goes in at index 0 of the decor view, so it is drawn beneath the window content.
     * put runs only in the posted task, so getFragmentView finds nothing for this class until that
     * task has run.
     */
    public void preinitView(final Class<?> fragmentClass, @NotNull final View view, @NotNull Activity activity, int containerId) {
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, 0, container.getLayoutParams());
        container.post(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup)view.getParent()).removeView(view);
                put(fragmentClass, view);
            }
        });
    }

    @Override
    public void dispose() {
        clear();
    }
}
