package com.welvatia.chepaudits;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Starts the stand-in server of stubs/server in its own JVM, once for the whole test run, on
 * 127.0.0.1:443, from its seed alone; a server already listening there is used as it is. The test JVM reaches it through the hosts file and trust store that the pom's
 * surefire argLine names (stub.data, stub.seed, stub.classes).
 */
public final class StubServerProcess {

    public static final String USERNAME = "auditor";
    public static final String PASSWORD = "audit123";

    private StubServerProcess() {
    }

    /** The folder where the stand-in keeps what it stores. */
    public static File dataDir() {
        return new File(System.getProperty("stub.data", "target/stub-server"));
    }

    public static synchronized void ensureRunning() throws Exception {
        if (listening()) {
            return;
        }
        File data = dataDir();
        data.mkdirs();
        // A server started here begins from the seed alone: what an earlier run stored goes.
        deleteTree(new File(data, "uploads"));
        deleteTree(new File(data, "received"));
        new File(data, "messages.properties").delete();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("stub.classes", "target/test-classes"),
                "stubs.server.StubServer", data.getAbsolutePath(), "443",
                System.getProperty("stub.seed", "stubs/server/seed"));
        pb.redirectErrorStream(true);
        Process p = pb.start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
        StringBuilder seen = new StringBuilder();
        String line;
        while ((line = out.readLine()) != null) {
            seen.append(line).append('\n');
            if (line.contains("STUB SERVER READY")) {
                Thread drain = new Thread(() -> {
                    try {
                        while (out.readLine() != null) {
                            // keep the pipe empty
                        }
                    } catch (Exception ignored) {
                        // the server has gone
                    }
                });
                drain.setDaemon(true);
                drain.start();
                return;
            }
        }
        throw new IllegalStateException("stand-in server did not start:\n" + seen);
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        f.delete();
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
