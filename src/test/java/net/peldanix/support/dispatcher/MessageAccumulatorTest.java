package net.peldanix.support.dispatcher;

import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Messages held back and sent on later, after being saved with the screen's state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageAccumulatorTest {

	@Test
	public void savingKeepsTheReplyTargetOfHeldMessages() {
		Messenger requester = new Messenger(new Handler(Looper.getMainLooper()));
		Message message = Message.obtain();
		message.what = 3;
		message.replyTo = requester;
		MessageAccumulator accumulator = new MessageAccumulator();
		accumulator.handleMessage(message);
		// Saving to a bundle must not lose the held message's replyTo.
		accumulator.writeToBundle(new Bundle());

		AtomicReference<Messenger> replyTo = new AtomicReference<>();
		ChainDispatcher dispatcher = new ChainDispatcher();
		dispatcher.addCallback(m -> {
			replyTo.set(m.replyTo);
			return true;
		});
		accumulator.redispatch(dispatcher);
		// The reply target must be the same Messenger object, not just an equal one.
		assertSame(requester, replyTo.get());
	}
}
