/*
 * Holds the one JDBC connection for friend data when config.yml turns the database on. The
 * constructor opens it and creates the friends table, isConnected tells FriendsManager whether to
 * use it, and close releases it. Any failure while connecting is logged and leaves the manager
 * unconnected, so friend data falls back to friends.yml.
 */
package st.eterniumstudios.eterniumcore.managers;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import st.eterniumstudios.eterniumcore.Main;

public class DatabaseManager {
    private final Main plugin;
    private Connection connection;

    /** Connects over JDBC when database.enabled is true in config.yml, and creates the friends table. */
    public DatabaseManager(Main plugin) {
        this.plugin = plugin;
        if (!plugin.getConfig().getBoolean("database.enabled")) {
            return;
        }
        // {dataFolder} becomes the plugin folder's path, so a URL like
        // jdbc:sqlite:{dataFolder}/eterniumcore.db resolves inside that folder.
        String url = plugin.getConfig().getString("database.url").replace("{dataFolder}", plugin.getDataFolder().getPath());
        try {
            connection = DriverManager.getConnection(url);
            try (Statement statement = connection.createStatement()) {
                // The key over all three columns makes a second insert of the same entry fail, so
                // callers have to check for duplicates first.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS friends (player VARCHAR(36) NOT NULL, "
                    + "target VARCHAR(36) NOT NULL, kind VARCHAR(16) NOT NULL, PRIMARY KEY (player, target, kind))");
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("No se pudo conectar a la base de datos: " + e.getMessage());
            close();
        }
    }

    public boolean isConnected() {
        return connection != null;
    }

    public Connection getConnection() {
        return connection;
    }

    public void close() {
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (SQLException e) {
            plugin.getLogger().warning("No se pudo cerrar la base de datos: " + e.getMessage());
        }
        // Cleared even when closing threw, so isConnected turns false either way.
        connection = null;
    }
}
