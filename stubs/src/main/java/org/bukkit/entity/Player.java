// Stand-in for Bukkit's Player, not the real one: only the members that the plugin calls.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public interface Player extends OfflinePlayer, CommandSender {
    Server getServer();

    Spigot spigot();

    interface Spigot {
        void sendMessage(BaseComponent component);
    }
}
