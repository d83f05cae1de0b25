/*
 * Passes on model-change notifications only for one property id. A matching id has its typed value
 * extracted and handed to onPropertyChanged; any other id is ignored.
 */
package net.peldanix.app.album;

import net.peldanix.support.dispatcher.ModelChangeListener;

import org.jetbrains.annotations.NotNull;

public abstract class ModelPropertyChangeListener<T, P> implements ModelChangeListener<T> {

    private final int property;

    public ModelPropertyChangeListener(int property) {
        this.property = property;
    }

    @Override
    public final void onModelChanged(T model, int property) {
        if (this.property == property) {
            onPropertyChanged(extractProperty(model));
        }
    }

    @NotNull
    protected abstract P extractProperty(T model);

    protected abstract void onPropertyChanged(P property);
}
