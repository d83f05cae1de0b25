/*
 * Sends messages to handlers by what value alone, as a full message, or with a callback for the
 * reply.
 */
package net.peldanix.support.dispatcher;

import android.os.Handler;
import android.os.Message;

public interface MessageDispatcher {
    boolean dispatchShortMessage(int messageWhat);
    boolean dispatchMessage(Message message);
    boolean dispatchAsyncMessage(Message message, Handler.Callback callback);
}
