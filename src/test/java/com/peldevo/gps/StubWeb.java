package com.peldevo.gps;

import java.nio.file.Path;
import java.nio.file.Paths;

import stubserver.StubServer;

/**
 * Starts the stand-in web server of stubs/server once for the test JVM, on 127.0.0.1:443 where the
 * hosts file of the build sends the app's web hosts. Robolectric loads this class anew in each of
 * its sandboxes, so the JVM's system properties remember that the server runs.
 */
public final class StubWeb {
    private static final String RUNNING = "stub.running";

    public static void start() throws Exception {
        synchronized (System.class) {
            if (System.getProperty(RUNNING) != null) {
                return;
            }
            Path data = Paths.get(System.getProperty("stub.data", "stubs/server"));
            Path keystore = Paths.get(System.getProperty("stub.keystore", "target/stub/server.p12"));
            StubServer.start(data, keystore, "stubpass".toCharArray(), 443);
            System.setProperty(RUNNING, "true");
        }
    }

    private StubWeb() {
    }
}
