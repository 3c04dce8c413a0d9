/*
 * Checks /balancetop against twelve players P01 to P12 holding 100 to 1200, written to economy.yml
 * before the plugin starts. Zoe has no balance and never appears, so the ranking has 12 rows over
 * two pages of ten. The expected lines cover the default highest-first order, menor and a-z, page
 * buttons whose click commands are recorded, each wrong argument's message and tab completion.
 */
package st.eterniumstudios.eterniumcore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BalancetopTest extends PluginTest {
    /** P01..P12 hold 100..1200; Zoe has joined with no balance. */
    @BeforeEach
    void players() throws Exception {
        StringBuilder economy = new StringBuilder("balances:\n");
        for (int i = 1; i <= 12; i++) {
            String name = String.format("P%02d", i);
            // The name-based UUID that offline-mode players get, so each balance belongs to
            // whoever later joins under that name.
            economy.append("  ").append(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)))
                .append(": ").append(i * 100).append('\n');
        }
        pluginFile("").mkdirs();
        // Because the file now exists, loadFile will not replace it with the bundled one.
        Files.writeString(pluginFile("economy.yml").toPath(), economy);
        start();
        // Joins are shuffled so no order can come from joining.
        run("join P07", "join Zoe", "join P12", "join P01", "join P03", "join P02", "join P04", "join P05", "join P06",
            "join P08", "join P09", "join P10", "join P11");
    }

    @Test
    void balancetopRanksTheHighestFirstWithANextButton() throws Exception {
        List<String> top = run("P01: /balancetop");
        assertEquals("[P01] ===== Top de balances (página 1/2) =====", top.get(0));
        assertEquals("[P01] 1. P12", top.get(1));
        // Row 10 of the descending order: 1200 down to 300 ends at P03.
        assertEquals("[P01] 10. P03", top.get(10));
        assertEquals("[P01] [« Anterior] | [Siguiente »]", top.get(11));
        // Only the next button has a click on page 1.
        assertEquals(List.of("/balancetop mayor 2"), server.clicks);
    }

    @Test
    void eachFilterOrdersAndPages() throws Exception {
        // Ranks carry across pages: ascending page 2 starts at rank 11.
        assertEquals(List.of("[P01] ===== Top de balances (página 2/2) =====", "[P01] 11. P11", "[P01] 12. P12",
            "[P01] [« Anterior] | [Siguiente »]"), run("P01: /balancetop menor 2"));
        assertEquals(List.of("/balancetop menor 1"), server.clicks);

        List<String> byName = run("/balancetop A-Z");
        assertEquals("[CONSOLE] 1. P01", byName.get(1));
        assertEquals("[CONSOLE] 10. P10", byName.get(10));
        // The filter matches ignoring case.
        List<String> last = run("/balancetop a-z 2");
        assertEquals(List.of("[CONSOLE] 11. P11", "[CONSOLE] 12. P12"), last.subList(1, last.size() - 1));
    }

    @Test
    void wrongArgumentsAnswerTheirMessages() throws Exception {
        assertEquals(List.of(
            "[CONSOLE] [Eternium] Filtro incorrecto. Usa: mayor, menor o a-z.",
            "[CONSOLE] [Eternium] La página debe ser un número mayor que 0.",
            "[CONSOLE] [Eternium] La página debe ser un número mayor que 0.",
            "[CONSOLE] [Eternium] No hay más páginas.",
            "[CONSOLE] [Eternium] Uso: /balancetop [mayor|menor|a-z] [página]"),
            run("/balancetop rico", "/balancetop mayor dos", "/balancetop mayor 0", "/balancetop mayor 3", "/balancetop mayor 1 x"));
    }

    @Test
    void tabCompletesTheFilters() throws Exception {
        assertEquals(List.of("[P01] [mayor, menor, a-z]"), run("P01: tab /balancetop"));
    }
}
