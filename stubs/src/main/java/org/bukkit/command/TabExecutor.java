// Stand-in for Bukkit's TabExecutor, not the real one.
package org.bukkit.command;

public interface TabExecutor extends CommandExecutor, TabCompleter {
}
