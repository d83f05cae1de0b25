/*
 * Collects copies of messages so they can be kept and handed on later. They can be written into a
 * Bundle or Intent as a parcelable list, read back, checked by what value, or sent again through a
 * MessageDispatcher. Before writing, each copy's obj is moved into its data bundle and its replyTo
 * is dropped; reading moves obj back. The list is stored under the class name as its key, and the
 * static pass methods use that key to carry the list between bundles and intents unchanged.
 */
package net.peldanix.support.dispatcher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import java.util.ArrayList;

import net.peldanix.support.Disposable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MessageAccumulator implements Handler.Callback, Disposable {

    private static final String MESSAGE_OBJ_BUNDLE_KEY = "net:footbllalbum:support:dispatch:MessageAccumulator:Message:obj";

    /**
     * Copies the stored list still in its written form, so the receiver must read it back through
     * readFromBundle to restore obj.
     */
    public static void passMessagesToBundle(@NotNull Bundle from, @NotNull Bundle to) {
        if (from.containsKey(MessageAccumulator.class.getName())) {
            ArrayList<Message> messages = from.getParcelableArrayList(MessageAccumulator.class.getName());
            to.putParcelableArrayList(MessageAccumulator.class.getName(), messages);
        }
    }

    public static void passMessagesToIntent(@NotNull Bundle from, @NotNull Intent to) {
        if (from.containsKey(MessageAccumulator.class.getName())) {
            ArrayList<Message> messages = from.getParcelableArrayList(MessageAccumulator.class.getName());
            to.putParcelableArrayListExtra(MessageAccumulator.class.getName(), messages);
        }
    }

    @Nullable
    private ArrayList<Message> accumulated;

    public MessageAccumulator() {
        accumulated = new ArrayList<Message>();
    }

    @Override
    public boolean handleMessage(@NotNull Message message) {
        if (!accumulated.contains(message)) {
            // A copy is kept so that the caller may recycle the original; returning true marks
            // every message as handled, which ends a ChainDispatcher search.
            accumulated.add(Message.obtain(message));
        }
        return true;
    }

    public void writeToBundle(@NotNull Bundle bundle) {
        if (accumulated.size() > 0) {
            bundle.putParcelableArrayList(MessageAccumulator.class.getName(), prepareMessages(accumulated));
        }
    }

    @NotNull
    private static ArrayList<Message> prepareMessages(@NotNull ArrayList<Message> messages) {
        ArrayList<Message> copy = new ArrayList<Message>(messages.size());
        for (Message m: messages) {
            // Copied before changing so the stored message keeps its obj and replyTo.
            m = Message.obtain(m);
            if (m.obj != null) {
                // obj must be null or Parcelable, otherwise this cast throws ClassCastException;
                // getData creates a data bundle if the copy had none.
                m.getData().putParcelable(MESSAGE_OBJ_BUNDLE_KEY, (Parcelable)m.obj);
                m.obj = null;
            }
            m.replyTo = null;
            copy.add(m);
        }
        return copy;
    }

    @NotNull
    private static ArrayList<Message> unPrepareMessages(@NotNull ArrayList<Message> messages) {
        for (Message m: messages) {
            Bundle data = m.getData();
            // The class loader lets the unparcelled bundle rebuild the app's Parcelable classes
            // stored as obj.
            data.setClassLoader(MessageAccumulator.class.getClassLoader());
            if (data.containsKey(MESSAGE_OBJ_BUNDLE_KEY)) {
                m.obj = data.getParcelable(MESSAGE_OBJ_BUNDLE_KEY);
                data.remove(MESSAGE_OBJ_BUNDLE_KEY);
            }
            // A message that carried only obj ends up with no data bundle, as it had before
            // writing.
            if (data.isEmpty()) {
                m.setData(null);
            }
        }
        return messages;
    }

    public void writeToIntent(@NotNull Intent intent) {
        if (accumulated.size() > 0) {
            intent.putParcelableArrayListExtra(MessageAccumulator.class.getName(), prepareMessages(accumulated));
        }
    }

    public void readFromBundle(@Nullable Bundle bundle) {
        if (bundle != null && bundle.containsKey(MessageAccumulator.class.getName())) {
            ArrayList<Message> messages = bundle.getParcelableArrayList(MessageAccumulator.class.getName());
            for (Message m: unPrepareMessages(messages)) {
                if (!accumulated.contains(m)) {
                    accumulated.add(m);
                }
            }
        }
    }

    public boolean hasMessage(int messageWhat) {
        boolean res = false;
        for (Message m: accumulated) {
            if (m.what == messageWhat) {
                res = true;
                break;
            }
        }
        return res;
    }

    public void redispatch(@NotNull MessageDispatcher dispatcher) {
        // The messages move to an array and the list is cleared first, so callbacks reached
        // through dispatch can add to accumulated without disturbing this loop; the dispatcher
        // takes ownership of each message.
        Message[] messages = new Message[accumulated.size()];
        accumulated.toArray(messages);
        accumulated.clear();
        for (Message m: messages) {
            dispatcher.dispatchMessage(m);
        }
    }

    public void clear() {
        for (Message m: accumulated) {
            // The stored messages are copies owned here, so they are recycled back to the pool.
            m.recycle();
        }
        accumulated.clear();
    }

    @Override
    public void dispose() {
        clear();
        accumulated = null;
    }
}
