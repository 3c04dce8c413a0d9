package st.eterniumstudios.eterniumcore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import stub.StubServer;

/** Starts the stand-in server in a temporary folder with the plugin loaded through its plugin.yml. */
abstract class PluginTest {
    @TempDir
    File folder;
    StubServer server;

    File pluginFile(String name) {
        // The plugin's folder name under plugins.
        return new File(folder, "plugins/EterniumCore/" + name);
    }

    /** Writes the shipped config.yml into the plugin's folder, each "old=new" replaced. */
    void config(String... replacements) throws IOException {
        String config;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String replacement : replacements) {
            // String.replace changes every occurrence, so "enabled: true" matches each key that
            // ends that way; a text holding a second "=" is cut there.
            config = config.replace(replacement.split("=")[0], replacement.split("=")[1]);
        }
        // Must be written before start, since saveDefaultConfig keeps a config.yml that already
        // exists.
        pluginFile("").mkdirs();
        Files.writeString(pluginFile("config.yml").toPath(), config);
    }

    void start() throws Exception {
        // A fresh server on each start, so only the files in the folder carry over.
        server = new StubServer(folder);
        server.load(getClass().getClassLoader());
    }

    void restart() throws Exception {
        server.stop();
        start();
    }

    /** Runs console lines and answers what they printed. */
    List<String> run(String... lines) throws Exception {
        // Output only grows, so the lines from here on belong to this call.
        int from = server.output.size();
        for (String line : lines) {
            server.run(line);
        }
        // Copied, because subList is a view that later output would disturb.
        return new ArrayList<>(server.output.subList(from, server.output.size()));
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
    }
}
