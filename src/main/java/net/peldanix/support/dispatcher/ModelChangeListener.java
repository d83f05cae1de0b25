/*
 * Callback that is told which property of a model changed.
 */
package net.peldanix.support.dispatcher;

public interface ModelChangeListener<T> {
    void onModelChanged(T model, int property);
}
