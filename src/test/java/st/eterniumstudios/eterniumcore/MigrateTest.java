/*
 * Checks /friend migrate. Friends saved to friends.yml while the database was off are not seen
 * once it is on; the first migrate copies them into the database and memory, a second finds
 * nothing, and both rows survive a restart. It also checks the permission, usage and no-database
 * answers.
 */
package st.eterniumstudios.eterniumcore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class MigrateTest extends PluginTest {
    int rows() throws Exception {
        // Opens its own connection to the plugin's SQLite file to count rows directly.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + pluginFile("eterniumcore.db"));
             ResultSet count = connection.createStatement().executeQuery("SELECT COUNT(*) FROM friends")) {
            return count.getInt(1);
        }
    }

    @Test
    void migrateCopiesTheFileIntoTheDatabaseOnce() throws Exception {
        start();
        // Leaves two entries in friends.yml: Bob in Ana's friends and Ana in Bob's blocked list,
        // the block having taken her off his friends.
        run("join Ana", "join Bob", "op Ana", "Ana: /friend add Bob", "Bob: /friend accept Ana", "Bob: /friend lock Ana");
        server.stop();
        // Turns each enabled: false in config.yml into true, switching the database on.
        config("enabled: false=enabled: true");
        start();
        List<String> before = run("join Ana", "join Bob", "op Ana", "Ana: /friend list friends");
        assertEquals("[Ana] No tienes amigos todavía.", before.get(1));

        assertEquals(List.of("[Ana] Iniciando migración de amigos...", "[Ana] Migración completada con éxito."),
            run("Ana: /friend migrate"));
        assertEquals("[Ana] - Bob [Eliminar] [Mensaje] [Mejor amigo]", run("Ana: /friend list friends").get(1));
        assertEquals(2, rows());
        // With nothing new to copy, migrateToDatabase answers false, which gives the error line.
        assertEquals(List.of("[Ana] Iniciando migración de amigos...", "[Ana] No hay datos que migrar o ocurrió un error."),
            run("Ana: /friend migrate"));
        assertEquals(2, rows());

        restart();
        assertEquals(List.of("[Ana] ===== Amigos (1) página 1 =====", "[Ana] - Bob [Eliminar] [Mensaje] [Mejor amigo]"),
            run("join Ana", "Ana: /friend list friends").subList(0, 2));
        assertEquals("[Bob] [Bloqueados] (1)", run("join Bob", "Bob: /friend list").get(3));
    }

    @Test
    void migrateNeedsItsPermissionAndTheDatabase() throws Exception {
        start();
        assertEquals(List.of("[Bob] No tienes permiso para ejecutar este comando.", "[Bob] Usa: /friend migrate",
            "[Ana] La base de datos no está activa. No es necesario migrar datos."),
            run("join Ana", "join Bob", "op Ana", "Bob: /friend migrate", "Bob: /friend migrate x", "Ana: /friend migrate"));
    }
}
