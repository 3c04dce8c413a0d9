/*
 * Plugin entry point: onEnable writes the default config.yml, builds the language, database,
 * friends and economy services, and binds the friend and balancetop commands to their executors
 * and tab completers, while onDisable closes the database connection. The services reach one
 * another through the getters here, so the order they are built in matters. loadFile gives each
 * YAML-backed service its file.
 */
package st.eterniumstudios.eterniumcore;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import st.eterniumstudios.eterniumcore.commands.economy.BalancetopCommand;
import st.eterniumstudios.eterniumcore.commands.friends.FriendCommands;
import st.eterniumstudios.eterniumcore.economy.EconomyService;
import st.eterniumstudios.eterniumcore.managers.DatabaseManager;
import st.eterniumstudios.eterniumcore.managers.FriendsManager;
import st.eterniumstudios.eterniumcore.managers.LanguageManager;

public class Main extends JavaPlugin {
    private LanguageManager languageManager;
    private DatabaseManager databaseManager;
    private FriendsManager friendsManager;
    private EconomyService economyService;

    @Override
    public void onEnable() {
        // Must run first, because DatabaseManager and FriendsManager read config.yml through
        // getConfig in their constructors.
        saveDefaultConfig();
        languageManager = new LanguageManager(this);
        databaseManager = new DatabaseManager(this);
        // FriendsManager's constructor calls getDatabaseManager().isConnected(), so the database
        // manager has to be assigned on the line before.
        friendsManager = new FriendsManager(this);
        economyService = new EconomyService(this);

        FriendCommands friendCommands = new FriendCommands(this);
        // getCommand gives null for a name not declared in plugin.yml, so each command bound here
        // must be listed there.
        getCommand("friend").setExecutor(friendCommands);
        getCommand("friend").setTabCompleter(friendCommands);
        BalancetopCommand balancetopCommand = new BalancetopCommand(this);
        getCommand("balancetop").setExecutor(balancetopCommand);
        getCommand("balancetop").setTabCompleter(balancetopCommand);
    }

    @Override
    public void onDisable() {
        // Friend data is saved on every change; only the database connection is left to close.
        if (databaseManager != null) {
            databaseManager.close();
        }
    }

    /** Reads a YAML file of the plugin's folder, copied there from the plugin's own on first start. */
    public YamlConfiguration loadFile(String name) {
        File file = new File(getDataFolder(), name);
        // An existing file is never overwritten, so edits made on the server survive restarts.
        if (!file.exists()) {
            saveResource(name, false);
        }
        return YamlConfiguration.loadConfiguration(file);
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public FriendsManager getFriendsManager() {
        return friendsManager;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public EconomyService getEconomyService() {
        return economyService;
    }
}
