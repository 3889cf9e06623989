/*
 * On enable the plugin writes default MySQL settings into the config, creates the warnings table
 * if needed and registers the join and quit listener. After that it sends /warn from permitted
 * players to a new CommandWARN for each call. The table created here is the one CommandWARN reads
 * and writes, and both read the same Config.mysql keys.
 */
package me.Telneza.warnsystem;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import me.Telneza.warnsystem.Commands.CommandWARN;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class warnsystem extends JavaPlugin implements Listener {
	    
	    Logger log = Logger.getLogger("Minecraft");
	      
	    /**
	     * Defaults for the Config.mysql keys; useMysql starts as "false", so /warn stays off until
	     * it is set to "true".
	     */
	    String defaultUseMysql = "false";
	    String defaultHostname = "";
	    String defaultUser = "";
	    String defaultPassword = "";
	    String defaultDb = "warnsystem";

	    public void onDisable()
	    {
	    	this.log.info( "§d[warnsystem]§1Plugin ist§4Deaktiviert");
	    	this.log.info( "§d[warnsystem]§1Pragrammiert von§aKaiserwolf");
	    }
	    
	    /**
	     * loadConfig runs first so the reads below see defaults for any key missing from
	     * config.yml. A missing driver or a failed connection returns early, which also skips
	     * registering the listeners.
	     */
	    public void onEnable()
	    {
	    	
	    	//Config Erstellen
	    	loadConfig();

	    	//Variablen
	    	String hostname = getConfig().getString("Config.mysql.host"); //Der host von der MySql datenbank
	    	String user = getConfig().getString("Config.mysql.user"); //Der Benutzer..
	    	String password = getConfig().getString("Config.mysql.password"); //Der Verwendete Passwort
	    	String db = getConfig().getString("Config.mysql.db"); //Die Datenbank mit der verbunden wird..
	    	
	    	//Variablen fertig

	        try 
	        {
	            Class.forName("com.mysql.jdbc.Driver");
	        
	        } 
	        
	        catch (ClassNotFoundException e)
	        {
	            System.out.println("Es ist wohl etwas beim treiber installieren fehlgeschlagen!");
	            e.printStackTrace();
	            return;
	        }
	 
	        Connection con = null;
	        
	        try
	        {
	            // This connection is used only to create the table and is closed on both paths
	            // below.
	            con = DriverManager.getConnection("jdbc:mysql://" + hostname + ":3306/" + db, user, password);
	            System.out.println( "Erfolgreich Verbunden!" );
	        } 
	        catch ( SQLException s)
	        {
	            System.out.println("Konnte keine Verbindung Herstellen!" + s );
	            return;
	        }
	 
	        Statement stmt = null;
	 
	        try
	        {
	            // IF NOT EXISTS leaves an existing table untouched on later starts; id is the only
	            // key, and username is not unique.
	            stmt = con.createStatement();
	            	// Reasons for warnings one to three go to Grund, Grund2 and Grund3. von
	            	// holds the name of the player who gave the first warning.
	            	String table = "CREATE TABLE IF NOT EXISTS warnsystem_warn_users(id INT PRIMARY KEY AUTO_INCREMENT, username VARCHAR(25), warns INT, Grund TEXT,Grund2 TEXT,Grund3 TEXT, Banned INT,von VARCHAR(25)) CHARACTER SET `utf8` ";
	            stmt.executeUpdate(table);
	        		      		System.out.println("Tabelle erstellt!");
	            con.close();
	            stmt.close();
	            
	        }
	        catch(SQLException s){
	            // Any SQLException from creating or running the statement lands here, not only one
	            // caused by an existing table.
	            System.out.println("Tabelle muss nicht erstellt werden da sie schon bereits vorhanden ist. " + s );
	            // The connection is closed on this path too, and the statement with it.
	            try { con.close(); }
	            catch (SQLException c) { System.out.println("Verbindung konnte nicht geschlossen werden! " + c ); }
	        }
	    
	    //Wenns keinen Fehler gab, soll er weiter machen. 
	    PluginManager pm = getServer().getPluginManager();
	    pm.registerEvents(new warnsystemPlayerJoinListener(), this);
	    pm.registerEvents(this, this);
	    this.log.info( "§d[warnsystem]§1Plugin ist§aAktiviert");
    	this.log.info( "§d[warnsystem]§1Pragrammiert von§2Kaiserwolf");
	    }
	    
	    /**
	     * Bukkit calls this for the plugin's commands; only warn is handled, and any other name
	     * returns false.
	     */
	    @Override
	    public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] args) 
	    {			
	    	// Only player senders are handled; any other sender, such as the console, gets a reply.
	    	if (!(sender instanceof Player))
	    	{
	    		sender.sendMessage(ChatColor.RED + "Nur Spieler können diesen Befehl benutzen!");
	    		return true;
	    	}
	    	Player p = (Player) sender;
		    
		  //Warn Command
		  if(cmd.getName().equalsIgnoreCase("warn"))
		  {
			  // Either the warnsystem.warn permission or operator status allows the command.
			  if((!p.hasPermission("warnsystem.warn")) && (!p.isOp())) 
		        {
		         p.sendMessage(ChatColor.RED + "Du hast nicht die Berechtigungen dafür!");
		         // Returning false makes Bukkit also send the command's usage text.
		         return false;
		        }
			  else
				  {
				  // A fresh CommandWARN for each call keeps no state between commands, and its
				  // result goes back to Bukkit unchanged.
				  return new CommandWARN (cmd,args,p,this).execute();
				  }
		  }
		  //Warn Command Ende
		    
		    return false;
	    }//onCommand Ende
	              
	    
	    
	    /**
	     * addDefault together with copyDefaults(true) writes any missing keys into the saved
	     * config.yml and keeps values that are already set.
	     */
	    private void loadConfig()
	    {
	      getConfig().addDefault("Config.mysql.useMysql", this.defaultUseMysql);
	      getConfig().addDefault("Config.mysql.host", this.defaultHostname);
	      getConfig().addDefault("Config.mysql.user", this.defaultUser);
	      getConfig().addDefault("Config.mysql.password", this.defaultPassword);
	      getConfig().addDefault("Config.mysql.db", this.defaultDb);
	      getConfig().options().copyDefaults(true);
	      saveConfig();
	    }
}
