package backend;

import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in backend ({@link Server}) for the tests, outside Robolectric's sandbox: a JUnit
 * listener registered with surefire (property "listener"). Starting is idempotent, once per JVM.
 */
public class StartServer extends RunListener {

	public StartServer() {
		Server.ensureStarted();
	}
}
