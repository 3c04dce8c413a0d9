// Stand-in for Bukkit's BukkitScheduler, not the real one: a task run on the main thread after a delay in ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {
    /**
     * Bukkit returns a BukkitTask here; this stub returns nothing.
     */
    void runTaskLater(JavaPlugin plugin, Runnable task, long delay);
}
