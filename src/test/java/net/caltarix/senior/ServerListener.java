package net.caltarix.senior;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubserver.StubServer;

/**
 * Starts the stand-in server before any test, so that the app's setting senior.server already points at it
 * when Robolectric creates the application (AppSenior fetches the remote config in onCreate).
 */
public class ServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        if (System.getProperty("senior.server") == null) {
            System.setProperty("senior.server", StubServer.start(0).url());
        }
    }
}
