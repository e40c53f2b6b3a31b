package com.image.tatecoles.pistachioview;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Starts stubs/StandInBackend.java, with a copy of its data files under target/, unless a stand-in
 * already answers on its ports. It is stopped when the JVM exits.
 */
public final class StandIn {
    /** The users file of a stand-in started here; null when one was already running. */
    public static Path usersFile;

    public static synchronized void ensureRunning() throws Exception {
        if (listening(8765) && listening(8766)) return;
        Path data = Paths.get("target", "stand-in-data");
        Files.createDirectories(data);
        for (String file : new String[]{"users.txt", "customers.txt"}) {
            Files.copy(Paths.get("stubs", file), data.resolve(file), StandardCopyOption.REPLACE_EXISTING);
        }
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        Process process = new ProcessBuilder(java, "stubs/StandInBackend.java", data.toString())
                .redirectErrorStream(true).redirectOutput(new File("target/stand-in.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 60_000;
        while (!(listening(8765) && listening(8766))) {
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("stand-in did not start: see target/stand-in.log");
            }
            Thread.sleep(100);
        }
        usersFile = data.resolve("users.txt");
    }

    static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
