/*
 * Starts the plugins on a test server whose root is a fresh temporary folder and records its
 * console in memory. After each start or typed line it runs scheduled tasks until none remain.
 * That includes track loading on the first tick and the asynchronous point updates, so tests can
 * assert right away.
 */
package de.soldevik.rewards.example;

import de.soldevik.rewards.api.RewardsPlugin;
import de.soldevik.rewards.plugin.Rewards;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs Rewards and this example plugin on the stand-in server, as its console does, with tracks
 * written into tracks.yml beforehand.
 */
abstract class ServerTest {
    @TempDir
    File folder;
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Server server;

    Rewards start() throws Exception {
        // Cleared so that, after a restart, output() shows only the new server's lines.
        output.reset();
        server = new Server(folder, new PrintStream(output, true));
        server.load(new File("../plugin/target/classes"));
        server.load(new File("target/classes"));
        // Track loading is scheduled for the first tick, so it must run before tracks can be
        // looked up.
        server.getScheduler().runUntilIdle();
        return (Rewards) RewardsPlugin.getPlugin();
    }

    void type(String... lines) {
        for (String line : lines) {
            server.handle(line);
            // Running the scheduler after each line lets triggers and rewards finish before the
            // next line or an assertion.
            server.getScheduler().runUntilIdle();
        }
    }

    String output() {
        return output.toString();
    }

    void write(String fileName, String text) throws IOException {
        File file = new File(folder, "plugins/Rewards/" + fileName);
        // Creates plugins/Rewards so files can be written before the plugin exists.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }
}
