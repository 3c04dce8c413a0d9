// Stand-in for Bukkit's Command, not the real one: the type that executors receive.
package org.bukkit.command;

public abstract class Command {
}
