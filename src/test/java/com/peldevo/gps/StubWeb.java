package com.peldevo.gps;

import java.nio.file.Path;
import java.nio.file.Paths;

import stubserver.StubServer;

/**
 * Starts the stand-in web server of stubs/server once for the test JVM, on 127.0.0.1:443 where the
 * hosts file of the build sends the app's web hosts.
 */
public final class StubWeb {
    private static StubServer server;

    public static synchronized void start() throws Exception {
        if (server == null) {
            Path data = Paths.get(System.getProperty("stub.data", "stubs/server"));
            Path keystore = Paths.get(System.getProperty("stub.keystore", "target/stub/server.p12"));
            server = StubServer.start(data, keystore, "stubpass".toCharArray(), 443);
        }
    }

    private StubWeb() {
    }
}
