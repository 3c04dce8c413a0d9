/*
 * Keeps each player's friends, best friends and blocked players in memory, one list per kind and
 * player, and mirrors each change to storage. The constructor fills the lists from the friends
 * table when the database is connected, else from friends.yml. Afterwards every addition and
 * removal goes through add or remove, which change the list and then call store; store writes one
 * SQL row or, without a database, rewrites the whole YAML file. Lists are one-directional: adding
 * B to A's friends leaves B's lists alone. Pending requests are never written to storage here.
 */
package st.eterniumstudios.eterniumcore.managers;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

import st.eterniumstudios.eterniumcore.Main;

/**
 * Friends, best friends and blocked players of each player, kept in the database while it is connected,
 * else in friends.yml, and saved on every change.
 */
public class FriendsManager {
    /**
     * These names are also the keys under each player in friends.yml and the values of the kind
     * column.
     */
    private static final List<String> KINDS = List.of("friends", "bestfriends", "blocked");

    private final Main plugin;
    private final File file;
    /** kind -> player -> the players on that list */
    private final Map<String, Map<UUID, List<UUID>>> lists = new HashMap<>();
    /** target -> the players whose friend requests to the target are pending */
    private final Map<UUID, Set<UUID>> pendingRequests = new HashMap<>();

    public FriendsManager(Main plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "friends.yml");
        // Every kind gets a map up front, so lists.get(kind) is never null for these three.
        KINDS.forEach(kind -> lists.put(kind, new HashMap<>()));
        // Reads DatabaseManager, so Main must build it before this class.
        if (plugin.getDatabaseManager().isConnected()) {
            try (Statement statement = plugin.getDatabaseManager().getConnection().createStatement();
                 ResultSet rows = statement.executeQuery("SELECT player, target, kind FROM friends")) {
                while (rows.next()) {
                    // Columns are player, target, kind. store is false so loading writes nothing
                    // back, and a malformed UUID throws and stops the load.
                    add(rows.getString(3), UUID.fromString(rows.getString(1)), UUID.fromString(rows.getString(2)), false);
                }
            } catch (SQLException e) {
                throw new IllegalStateException("No se pudieron leer los amigos de la base de datos", e);
            }
        } else {
            forEachInFile((kind, player, target) -> add(kind, player, target, false));
        }
    }

    public boolean isSystemEnabled() {
        return plugin.getConfig().getBoolean("friends.enabled");
    }

    public int getMaxFriends() {
        return plugin.getConfig().getInt("friends.max-friends");
    }

    public int getMaxBestFriends() {
        return plugin.getConfig().getInt("friends.max-bestfriends");
    }

    /** How long a friend request lasts, in ticks. */
    public int getRequestTime() {
        return plugin.getConfig().getInt("friends.request-time");
    }

    public List<UUID> getFriends(UUID player) {
        // Hands out the stored list itself, or an empty immutable one for an unknown player;
        // changes made through it reach no storage.
        return lists.get("friends").getOrDefault(player, Collections.emptyList());
    }

    public List<UUID> getBestFriends(UUID player) {
        return lists.get("bestfriends").getOrDefault(player, Collections.emptyList());
    }

    public List<UUID> getBlockedPlayers(UUID player) {
        return lists.get("blocked").getOrDefault(player, Collections.emptyList());
    }

    public void addFriend(UUID player, UUID friend) {
        // A duplicate is silently ignored.
        add("friends", player, friend, true);
    }

    public void removeFriend(UUID player, UUID friend) {
        remove("friends", player, friend);
    }

    /** False when the friend already is a best friend. */
    public boolean setBestFriend(UUID player, UUID friend) {
        return add("bestfriends", player, friend, true);
    }

    public void removeBestFriend(UUID player, UUID friend) {
        remove("bestfriends", player, friend);
    }

    /** False when the target already is blocked. */
    public boolean blockPlayer(UUID player, UUID target) {
        return add("blocked", player, target, true);
    }

    /** False when the target is not blocked. */
    public boolean unblockPlayer(UUID player, UUID target) {
        return remove("blocked", player, target);
    }

    public String isPlayerOnline(UUID player) {
        return Bukkit.getPlayer(player) != null ? "ONLINE" : "OFFLINE";
    }

    /** The pending friend requests, which /friend add, accept, deny and the expiry share. */
    public Map<UUID, Set<UUID>> getPendingRequestsMap() {
        return pendingRequests;
    }

    /** The names of the players whose friend requests to this player are pending. */
    public List<String> getPendingRequests(UUID player) {
        return pendingRequests.getOrDefault(player, Collections.emptySet()).stream()
            .map(sender -> Bukkit.getOfflinePlayer(sender).getName())
            .collect(Collectors.toList());
    }

    /** Copies into the database what friends.yml holds and it lacks: true when something was copied. */
    public boolean migrateToDatabase() {
        try {
            // store is true, so only entries missing from memory, which holds what was loaded from
            // the database, get inserted. Run twice, the second run adds nothing and answers
            // false.
            return forEachInFile((kind, player, target) -> add(kind, player, target, true));
        } catch (RuntimeException e) {
            // Catches store's IllegalStateException and bad UUIDs; entries inserted before the
            // failure stay in the database.
            plugin.getLogger().severe("Error al migrar los amigos: " + e.getMessage());
            return false;
        }
    }

    private interface Entry {
        boolean accept(String kind, UUID player, UUID target);
    }

    /** Hands each entry of friends.yml on: true when any of them answered true. */
    private boolean forEachInFile(Entry entry) {
        // A missing friends.yml loads as an empty configuration, giving no entries.
        YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
        boolean any = false;
        for (String player : data.getKeys(false)) {
            for (String kind : KINDS) {
                for (String target : data.getStringList(player + "." + kind)) {
                    // |= rather than || so every entry is handed on even after one has answered
                    // true.
                    any |= entry.accept(kind, UUID.fromString(player), UUID.fromString(target));
                }
            }
        }
        return any;
    }

    private boolean add(String kind, UUID player, UUID target, boolean store) {
        List<UUID> list = lists.get(kind).computeIfAbsent(player, k -> new ArrayList<>());
        if (list.contains(target)) {
            return false;
        }
        // The list changes before store because, without a database, saveFile writes the file from
        // these lists.
        list.add(target);
        if (store) {
            store("INSERT INTO friends (player, target, kind) VALUES (?, ?, ?)", kind, player, target);
        }
        return true;
    }

    private boolean remove(String kind, UUID player, UUID target) {
        // A throwaway list keeps an unknown player from gaining an empty entry.
        if (!lists.get(kind).getOrDefault(player, new ArrayList<>()).remove(target)) {
            return false;
        }
        store("DELETE FROM friends WHERE player = ? AND target = ? AND kind = ?", kind, player, target);
        return true;
    }

    private void store(String sql, String kind, UUID player, UUID target) {
        // Without a database the SQL is unused and the whole file is rewritten.
        if (!plugin.getDatabaseManager().isConnected()) {
            saveFile();
            return;
        }
        try (PreparedStatement statement = plugin.getDatabaseManager().getConnection().prepareStatement(sql)) {
            // Both statements take player, target and kind in this placeholder order.
            statement.setString(1, player.toString());
            statement.setString(2, target.toString());
            statement.setString(3, kind);
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("No se pudo guardar en la base de datos", e);
        }
    }

    private void saveFile() {
        // Built fresh each time so removed entries disappear; a player whose list emptied is
        // written with an empty list.
        YamlConfiguration data = new YamlConfiguration();
        // Paths are <player uuid>.<kind>, the layout forEachInFile reads back.
        lists.forEach((kind, players) -> players.forEach((player, targets) ->
            data.set(player + "." + kind, targets.stream().map(UUID::toString).collect(Collectors.toList()))));
        try {
            data.save(file);
        } catch (IOException e) {
            // A write failure is only logged, and the in-memory lists keep the change.
            plugin.getLogger().severe("No se pudo guardar friends.yml: " + e.getMessage());
        }
    }
}
