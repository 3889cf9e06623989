// Stand-in for the Bukkit server API, written for this plug-in: marks a class with event handlers.
package org.bukkit.event;

public interface Listener {
}
