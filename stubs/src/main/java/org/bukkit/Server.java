// Stand-in for the Bukkit server API, written for this plug-in: the server, and a plain stand-in of
// the host program. Started with a plug-in's jar (or classes folder), it loads the plug-in through
// its plugin.yml, enables it, and reads console lines from standard input:
//   join NAME [op] [PERMISSION ...]   quit NAME   NAME /COMMAND [ARG ...]   /COMMAND [ARG ...]   stop
// (a line that starts with / is a command typed by the console itself)
// It prints what players see. At stop, or at the end of the input, it disables the plug-in.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final Map<String, Player> online = new HashMap<>();
    private final Set<String> banned = new HashSet<>();
    private final PluginManager pluginManager = new PluginManager();
    private final JavaPlugin plugin;
    private final Map<String, Map<String, Object>> commands;
    private final CommandSender console = message -> System.out.println("[to console] " + message);

    private Server(JavaPlugin plugin, Map<String, Map<String, Object>> commands) {
        this.plugin = plugin;
        this.commands = commands;
    }

    /** Players are kept under their lower-case name, so that names match ignoring case. */
    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    /** Matches an online player's whole name, ignoring case. */
    public Player getPlayerExact(String name) {
        return online.get(key(name));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public void broadcastMessage(String message) {
        System.out.println("[broadcast] " + message);
    }

    public void setBanned(String name, boolean ban) {
        if (ban) {
            banned.add(key(name));
        } else {
            banned.remove(key(name));
        }
    }

    public void kick(Player player, String reason) {
        online.remove(key(player.getName()));
        System.out.println(player.getName() + " was kicked: " + reason);
    }

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        Server server = new Server(plugin, (Map<String, Map<String, Object>>) description.get("commands"));
        Bukkit.setServer(server);
        plugin.setDataFolder(new File("plugins", (String) description.get("name")));
        plugin.onEnable();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line = console.readLine(); line != null && !line.trim().equals("stop"); line = console.readLine()) {
            List<String> words = Arrays.asList(line.trim().split("\\s+"));
            if (words.size() >= 2 && words.get(0).equals("join")) {
                server.join(words.get(1), words.subList(2, words.size()));
            } else if (words.size() == 2 && words.get(0).equals("quit")) {
                server.quit(words.get(1));
            } else if (words.get(0).startsWith("/")) {
                server.command(null, words.get(0).substring(1), words.subList(1, words.size()));
            } else if (words.size() >= 2 && words.get(1).startsWith("/")) {
                server.command(words.get(0), words.get(1).substring(1), words.subList(2, words.size()));
            } else if (!line.isBlank()) {
                System.out.println("Unknown console line: " + line);
            }
        }
        plugin.onDisable();
    }

    private void join(String name, List<String> rights) {
        if (banned.contains(key(name))) {
            System.out.println(name + " is banned and may not join");
            return;
        }
        Set<String> permissions = new HashSet<>(rights);
        Player player = new Player(this, name, permissions.remove("op"), permissions);
        online.put(key(name), player);
        announce(new PlayerJoinEvent(player, name + " joined the game"));
    }

    private void quit(String name) {
        Player player = online.remove(key(name));
        if (player == null) {
            System.out.println(name + " is not online");
        } else {
            announce(new PlayerQuitEvent(player, name + " left the game"));
        }
    }

    private void announce(PlayerEvent event) {
        pluginManager.callEvent(event);
        System.out.println(event.getMessage());
    }

    /** A command typed by the named player, or by the console where the name is null. */
    private void command(String name, String label, List<String> args) {
        CommandSender sender = name == null ? console : getPlayerExact(name);
        String commandName = label.toLowerCase(Locale.ROOT);
        Map<String, Object> command = commands == null ? null : commands.get(commandName);
        if (sender == null) {
            System.out.println(name + " is not online");
        } else if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (!plugin.onCommand(sender, new Command(commandName), label,
                args.toArray(new String[0]))) {
            sender.sendMessage(String.valueOf(command.get("usage")));
        }
    }
}
