package st.eterniumstudios.eterniumcore.economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;

import st.eterniumstudios.eterniumcore.Main;

public class EconomyService {
    private final YamlConfiguration economy;

    public EconomyService(Main plugin) {
        // Read once here, so changes to economy.yml on disk are not seen until the plugin starts
        // again.
        economy = plugin.loadFile("economy.yml");
    }

    /** The balance kept in economy.yml under balances.<uuid>; 0 for a player with no entry. */
    public double getBalance(OfflinePlayer player) {
        return economy.getDouble("balances." + player.getUniqueId());
    }
}
