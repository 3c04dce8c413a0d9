// Stand-in for Bukkit's CommandSender, not the real one: only the members that the plugin calls.
package org.bukkit.command;

public interface CommandSender {
    String getName();

    void sendMessage(String message);

    boolean hasPermission(String permission);
}
