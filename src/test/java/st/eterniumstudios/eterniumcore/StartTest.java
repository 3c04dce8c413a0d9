/*
 * Checks three things. A first start writes config.yml and messages.yml. A player's /friend help
 * prints nine lines, while a bare /friend gets its usage and the console is refused. Turning
 * friends.enabled off makes a friend command answer only the disabled message.
 */
package st.eterniumstudios.eterniumcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest extends PluginTest {
    @Test
    void startWritesItsFilesAndAnswersFriendHelp() throws Exception {
        start();
        assertTrue(pluginFile("config.yml").exists());
        assertTrue(pluginFile("messages.yml").exists());

        List<String> help = run("join Ana", "Ana: /friend help");
        assertEquals("[Ana] ===== Ayuda - Comandos de Amigos =====", help.get(0));
        assertEquals(9, help.size());
        assertEquals(List.of("[Ana] [Eternium] Uso: /friend help"), run("Ana: /friend"));
        assertEquals(List.of("[CONSOLE] ¡Only players can execute this command!"), run("/friend help"));
    }

    @Test
    void disabledSystemAnswersEveryFriendCommand() throws Exception {
        // Turns friends.enabled off by text replacement.
        config("enabled: true=enabled: false");
        start();
        assertEquals(List.of("[Ana] [Eternium] El sistema de amigos está desactivado."), run("join Ana", "Ana: /friend list"));
    }
}
