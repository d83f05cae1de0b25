/*
 * Passes a message along an ordered list of callbacks until one reports it handled, then falls
 * back to an optional default callback. Asynchronous dispatch adds a reply path. The message's
 * replyTo is set to a Messenger created on first use, whose handler routes each reply to the
 * callback registered for the same what value and then drops that callback. dispose disposes any
 * Disposable callbacks and nulls the list, so no method that touches it may be called afterwards.
 */
package net.peldanix.support.dispatcher;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;

import net.peldanix.support.Disposable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChainDispatcher implements MessageDispatcher, Handler.Callback, Disposable {

    @Nullable
    private ArrayList<Handler.Callback> handlers;

    @Nullable
    private Handler.Callback defaultCallback;

    @Nullable
    private Messenger responseMessenger;

    private CompositeCallback responseCallbacks;

    public ChainDispatcher() {
        handlers = new ArrayList<Handler.Callback>();
    }

    public ChainDispatcher(@Nullable Handler.Callback defaultCallback) {
        this();
        this.defaultCallback = defaultCallback;
    }

    public void addCallback(Handler.Callback callback) {
        handlers.add(callback);
    }

    @Override
    public boolean dispatchShortMessage(int messageWhat) {
        // The message is taken from the pool and returned to it right after handling, so callbacks
        // must not keep it.
        Message m = Message.obtain();
        m.what = messageWhat;
        boolean res = handleMessage(m);
        m.recycle();
        return res;
    }

    @Override
    public boolean dispatchMessage(@NotNull Message message) {
        boolean res = handleMessage(message);
        // A handled message is recycled only when no reply is expected; a message with replyTo set
        // stays alive so that a handler can still answer it.
        if (res && message.replyTo == null) message.recycle();
        return res;
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean res = false;
        // The order of addCallback calls sets the priority: the first callback that returns true
        // stops the search, and the default callback is then skipped.
        for (Handler.Callback callback: handlers) {
            if (callback.handleMessage(message)) {
                res = true;
                break;
            }
        }
        if (!res && defaultCallback != null) {
            res = defaultCallback.handleMessage(message);
        }
        return res;
    }

    @Override
    public boolean dispatchAsyncMessage(@NotNull Message message, Handler.Callback callback) {
        if (responseMessenger == null) {
            responseCallbacks = new CompositeCallback();
            // new Handler binds to the calling thread's Looper, so the first async dispatch must
            // come from a thread that has one, and replies are handled on that thread.
            responseMessenger = new Messenger(new Handler(responseCallbacks));
        }
        // For example, a request with what 5 registers a callback that answers only replies with
        // what 5; a reply with what 6 passes it over.
        responseCallbacks.addCallback(new FixedMessageCallback(callback, message.what));
        message.replyTo = responseMessenger;
        return dispatchMessage(message);
    }

    @Override
    public void dispose() {
        for (Handler.Callback c: handlers) {
            if (c instanceof Disposable) {
                ((Disposable)c).dispose();
            }
        }
        handlers.clear();
        handlers = null;
        defaultCallback = null;
        if (responseMessenger != null) {
            responseCallbacks.clear();
            responseMessenger = null;
        }
    }

    private static class CompositeCallback implements Handler.Callback {

        @NotNull
        private ArrayList<Handler.Callback> callbacks;

        public CompositeCallback() {
            callbacks = new ArrayList<Handler.Callback>();
        }

        public void addCallback(Handler.Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public boolean handleMessage(Message message) {
            for (Handler.Callback c: callbacks) {
                if (c.handleMessage(message)) {
                    // Removing and returning at once keeps the for-each loop from touching the
                    // changed list; each reply callback therefore fires for a single reply.
                    callbacks.remove(c);
                    return true;
                }
            }
            return false;
        }

        public void clear() {
            callbacks.clear();
        }
    };

    private static class FixedMessageCallback implements Handler.Callback {

        private Handler.Callback callback;
        private int messageWhat;

        public FixedMessageCallback(Handler.Callback callback, int messageWhat) {
            this.callback = callback;
            this.messageWhat = messageWhat;
        }

        @Override
        public boolean handleMessage(@NotNull Message message) {
            if (message.what == messageWhat) {
                return callback.handleMessage(message);
            }
            else {
                return false;
            }
        }
    }
}
