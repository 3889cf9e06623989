// Stand-in for the Bukkit server API, written for this plug-in: whoever sends a command.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
