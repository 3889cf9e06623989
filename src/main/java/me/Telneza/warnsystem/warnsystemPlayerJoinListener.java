/*
 * Replaces the server's join and quit broadcast text with a German line whose title and name color
 * depend on the player's permissions. Both handlers check the same nodes in the same order (admin,
 * Moderator, VIP, Member) and the first match wins, so a player holding several gets the first
 * listed title. A player with none of them gets the fallback title. The plugin class registers an
 * instance once its startup setup succeeds.
 */
package me.Telneza.warnsystem;

import org.bukkit.entity.Player;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class warnsystemPlayerJoinListener implements Listener {

	
	/**
	 * Section-sign color codes are written straight into the message strings.
	 */
	@EventHandler
	  public void onJoin(PlayerJoinEvent e)
	    throws IllegalArgumentException, EventException, InterruptedException
	  {
	    Player p = e.getPlayer();
	    if (p.hasPermission("warnsystem.admin")){
	      e.setJoinMessage("§9Der Admin §4" + p.getName() + "§9" + " ist " + "§a" + "online" + "§9" + " gekommen");
	    }
	    else if (p.hasPermission("warnsystem.Moderator")){
	      e.setJoinMessage("§9Der Moderator §1" + p.getName() + "§9" + " ist " + "§a" + "online" + "§9" + " gekommen");
	    }
	    else if (p.hasPermission("warnsystem.VIP")){
	      e.setJoinMessage("§9Der VIP §d" + p.getName() + "§9" + " ist " + "§a" + "online" + "§9" + " gekommen");
	    }
	    else if (p.hasPermission("warnsystem.Member")){
	      e.setJoinMessage("§9Der Spieler §a" + p.getName() + "§9" + " ist " + "§a" + "online" + "§9" + " gekommen");
	    }
	          else{
	            e.setJoinMessage("§9Der Neuling §7" + p.getName() + "§9" + " ist " + "§a" + "online" + "§9" + " gekommen");
	          }
	  }
	  
	  /**
	   * Mirrors onJoin for the quit message, with a different color code before the status word.
	   */
	  @EventHandler
	  public void onQuit(PlayerQuitEvent e)
	  {
	    Player p = e.getPlayer();
	    if (p.hasPermission("warnsystem.admin")){
	      e.setQuitMessage("§9Der Admin §4" + p.getName() + "§9" + " ist " + "§4" + "offline" + "§9" + " gegangen");
	    }
	    else if (p.hasPermission("warnsystem.Moderator")){
	      e.setQuitMessage("§9Der Moderator §1" + p.getName() + "§9" + " ist " + "§4" + "offline" + "§9" + " gegangen");
	    }
	    else if (p.hasPermission("warnsystem.VIP")){
	      e.setQuitMessage("§9Der VIP §d" + p.getName() + "§9" + " ist " + "§4" + "offline" + "§9" + " gegangen");
	    }
	    else if (p.hasPermission("warnsystem.Member")){
	      e.setQuitMessage("§9Der Spieler §a" + p.getName() + "§9" + " ist " + "§4" + "offline" + "§9" + " gegangen");
	    }
	        else{
	          e.setQuitMessage("§9Der Neuling §7" + p.getName() + "§9" + " ist " + "§4" + "offline" + "§9" + " gegangen");
	        }
	  }
}
