/*
 * Base for view models that bind a model to a view. It holds the model, the web client and the
 * dispatcher, and it keeps the activity only through a weak reference. Subclasses implement
 * initializeView. dispose clears the model and the activity reference, and after that getActivity
 * returns null.
 */
package net.peldanix.app.album;

import android.app.Activity;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import net.peldanix.net.WebServiceClient;
import net.peldanix.support.Disposable;
import net.peldanix.support.dispatcher.MessageDispatcher;

import org.jetbrains.annotations.Nullable;

public abstract class ViewModel<M> implements Disposable {

    @Nullable
    private M model;

    private final MessageDispatcher dispatcher;
    private final WebServiceClient client;

    @Nullable
    private WeakReference<Activity> activityReference;

    public ViewModel(Activity activity, WebServiceClient client, MessageDispatcher dispatcher) {
        // The weak reference lets the activity be collected while this view model is still alive,
        // so callers of getActivity must allow for null.
        activityReference = new WeakReference<Activity>(activity);
        this.dispatcher = dispatcher;
        this.client = client;
    }

    protected WebServiceClient getWebServiceClient() {
        return client;
    }

    protected MessageDispatcher getDispatcher() {
        return dispatcher;
    }

    @Nullable
    public M getModel() {
        return model;
    }

    public void setModel(@Nullable M model) {
        this.model = model;
    }

    /**
     * Returns null once the activity is collected, and after dispose.
     */
    @Nullable
    protected Activity getActivity() {
        return activityReference != null ? activityReference.get() : null;
    }

    public abstract void initializeView(ViewGroup viewGroup);

    @Override
    public void dispose() {
        model = null;
        activityReference = null;
    }
}
