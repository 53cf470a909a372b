package com.ralreno.oncon;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import backend.Backend;

/**
 * The servers of this machine for the tests: the backend stand-in, started once in the test JVM
 * on the port that the build reserved (the setting oncon.server_url, so the app's settings
 * already point at it), with its data in a fresh directory under target/.
 */
public final class TestServers {
    private static Backend backend;

    private TestServers() {
    }

    public static synchronized Backend backend() throws Exception {
        if (backend == null) {
            int port = URI.create(System.getProperty("oncon.server_url", "http://127.0.0.1:0")).getPort();
            File target = new File("target");
            target.mkdirs();
            File dir = Files.createTempDirectory(target.toPath(), "backend-test").toFile();
            backend = Backend.start(Math.max(port, 0), dir);
        }
        return backend;
    }
}
