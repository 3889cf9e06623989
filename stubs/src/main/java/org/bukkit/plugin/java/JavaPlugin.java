// Stand-in for the Bukkit server API, written for this plug-in: the base of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class JavaPlugin {
    /** As on the host, a plug-in's class loader makes one JavaPlugin; a second is refused. */
    private static final Set<ClassLoader> loadersWithPlugin = new HashSet<>();

    private File dataFolder;
    private FileConfiguration config;

    public JavaPlugin() {
        if (!loadersWithPlugin.add(getClass().getClassLoader())) {
            throw new IllegalStateException("This plug-in already has its JavaPlugin: " + getClass().getName());
        }
    }

    /** The server gives the plug-in its folder plugins/NAME/ before onEnable. */
    public void setDataFolder(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }

    public void saveConfig() {
        getConfig().save();
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
