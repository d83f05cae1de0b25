/*
 * Keeps an ordered list of model listeners without duplicates and calls each one, in registration
 * order, when dispatchChange reports a changed property.
 */
package net.peldanix.support.dispatcher;

import java.util.ArrayList;

import net.peldanix.support.Disposable;

import org.jetbrains.annotations.Nullable;

public abstract class ModelDispatcher<T> implements Disposable {

    public static final int PROPERTY_ALL = -1;

    @Nullable
    private ArrayList<ModelChangeListener<T>> listeners;

    public ModelDispatcher() {
        listeners = new ArrayList<ModelChangeListener<T>>();
    }

    public int addChangeListener(ModelChangeListener<T> listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Returns the listener's position, also for a listener already added; removing an earlier
        // entry shifts it. For example, after A is added at 0 and B at 1, removing index 0 moves B
        // to 0.
        return listeners.indexOf(listener);
    }

    public void removeChangeListener(ModelChangeListener<T> listener) {
        listeners.remove(listener);
    }

    public void removeChangeListenerAt(int index) {
        listeners.remove(index);
    }

    public void dispatchChange(T model, int property) {
        for (ModelChangeListener<T> l: listeners) {
            l.onModelChanged(model, property);
        }
    }

    @Override
    public void dispose() {
        listeners.clear();
        listeners = null;
    }
}
