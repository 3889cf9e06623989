// Stand-in for the Bukkit server API, written for this plug-in: an error while handling an event.
package org.bukkit.event;

public class EventException extends Exception {
}
