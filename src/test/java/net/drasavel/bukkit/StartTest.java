/*
 * Checks that the plugin host starts and stops. The first test uses the shared in-process host: it
 * starts the host, then looks for the profiles log line, a posted AfterServerStartupEvent and a
 * base.yml file. The other tests run the server's Main class in a child JVM through runHost. They
 * write console lines to its standard input and assert on its merged output and a zero exit code.
 */
package net.drasavel.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.drasavel.core.api.AfterServerStartupEvent;

import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void pluginEnablesWithItsProfilesAndAnnouncesTheStartup() {
        Host.start();
        // The expected text stops before the closing bracket, so profiles listed after hub still
        // match.
        assertTrue(Host.printed(Main.output(), "Используемые профили: [bukkit, v1_16_R1, hub"), "profiles logged");
        Host.await(() -> Host.events.stream().anyMatch(event -> event instanceof AfterServerStartupEvent));
        assertTrue(new File("base.yml").isFile());
    }

    /**
     * Starts the host in its own JVM, feeds it console lines and returns its output.
     */
    static List<String> runHost(boolean withFlags, String... lines) throws Exception {
        // Each child server gets a fresh temporary working directory, so its files stay apart from
        // those of the shared host.
        File dir = Files.createTempDirectory("host").toFile();
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java"));
        if (withFlags) {
            // These opens let reflection reach into three JDK packages; the second test leaves
            // them out to get the plugin's hint.
            command.addAll(List.of("--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens",
                    "java.base/jdk.internal.reflect=ALL-UNNAMED", "--add-opens", "java.base/java.lang.reflect=ALL-UNNAMED"));
        }
        command.addAll(List.of("-Dlocalweb.port=0", "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        // Standard error is merged into standard output, so the single read below collects
        // everything the server printed.
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        process.getOutputStream().write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        // Closing standard input ends the console stream once every line has been sent.
        process.getOutputStream().close();
        // waitFor returns false on the two-minute timeout, which fails the test instead of letting
        // it hang.
        assertTrue(process.waitFor(120, TimeUnit.SECONDS), "host exited");
        List<String> output = List.of(new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n"));
        assertEquals(0, process.exitValue(), String.join("\n", output));
        return output;
    }

    @Test
    void withoutTheReflectionFlagsThePluginGivesItsHintAndTheServerStops() throws Exception {
        List<String> output = runHost(false);
        assertTrue(Host.printed(output, "--add-opens java.base/jdk.internal.reflect=ALL-UNNAMED"), String.join("\n", output));
        assertTrue(Host.printed(output, "выключаем сервер"));
    }

    @Test
    void stopDisablesThePluginAndClosesItsContext() throws Exception {
        List<String> output = runHost(true, "tick 5", "stop");
        assertTrue(Host.printed(output, "Используемые профили"), String.join("\n", output));
        assertTrue(Host.printed(output, "Disabling Libs"), String.join("\n", output));
    }
}
