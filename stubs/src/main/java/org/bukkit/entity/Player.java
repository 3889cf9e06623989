// Stand-in for the Bukkit server API, written for this plug-in: an online player. What is sent to
// the player is printed on the console with the player's name in front.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final boolean op;
    private final Set<String> permissions;

    public Player(Server server, String name, boolean op, Set<String> permissions) {
        this.server = server;
        this.name = name;
        this.op = op;
        this.permissions = permissions;
    }

    public void sendMessage(String message) {
        System.out.println("[to " + name + "] " + message);
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public boolean isOp() {
        return op;
    }

    public String getName() {
        return name;
    }

    public Server getServer() {
        return server;
    }

    @Deprecated
    public void setBanned(boolean banned) {
        server.setBanned(name, banned);
    }

    public void kickPlayer(String reason) {
        server.kick(this, reason);
    }
}
