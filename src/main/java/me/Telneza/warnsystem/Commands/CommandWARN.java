/*
 * Handles one /warn command run by a player and keeps warning counts in a MySQL table through
 * JDBC. The plugin class builds one instance per command from the command, its arguments, the
 * issuing player and the plugin, then calls execute once. execute reads the MySQL settings from
 * the plugin config on every call and opens its own connection. With one argument it reports the
 * stored count for an online player. With more arguments it joins the rest into a reason, creates
 * or raises that player's row, stores the reason by warning number, and bans and kicks the player
 * at the third warning.
 */
package me.Telneza.warnsystem.Commands;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import me.Telneza.warnsystem.warnsystem;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;

public class CommandWARN {
	
    /**
     * Command, arguments, issuing player and plugin are set once by the constructor and then read
     * by execute.
     */
    Command cmd;
    String[] args;
    Player p;
    warnsystem plugin;
    
    
    
    Player target;
    String grund = "";
    String mysqlPath = ".";
   
    public CommandWARN(Command cmd, String[] args, Player p, warnsystem plugin){
        this.cmd = cmd;
        this.args = args;
        this.p = p;
        this.plugin = plugin;
    }
    
    /**
     * Returns true when the command was handled, user-facing errors included. It returns false on
     * a missing driver, on a null pointer or on another exception caught in the warn path, and
     * Bukkit then also shows the command's usage text.
     */
    @SuppressWarnings("deprecation")
	public boolean execute(){
    	
    	Logger log = Logger.getLogger("Minecraft");
    	// Only the exact string "true" turns the command on; the plugin's default "false", any
    	// other text or a missing key falls through to the final else.
    	String isMysqlOn = plugin.getConfig().getString("Config.mysql.useMysql");
        
        ChatColor Blau = ChatColor.BLUE;
        ChatColor Rot = ChatColor.RED;
        ChatColor Grün = ChatColor.GREEN;
        ChatColor Gelb = ChatColor.YELLOW;
    	
    	//Variablen
    	String hostname = plugin.getConfig().getString("Config.mysql.host"); //Der host von der MySql datenbank
    	String user = plugin.getConfig().getString("Config.mysql.user"); //Der Benutzer..
    	String password = plugin.getConfig().getString("Config.mysql.password"); //Der Verwendete Passwort
    	String db = plugin.getConfig().getString("Config.mysql.db"); //Die Datenbank mit der verbunden wird..
    	
    	
    	// Calling equals on the literal keeps a null setting from throwing.
    	if("true".equals(isMysqlOn)){
    		try
            {
    			
                // With no arguments, print the two usage forms and stop.
                if(args.length == 0)
                {
                    p.sendMessage(Rot +"[WarnSystem] " + Blau + "Benutze /warn <player> <reason> um jemanden zu Verwarnen!");
                    p.sendMessage(Rot +"[WarnSystem] " + Blau + "Benutze /warn <player> um zusehen ob <player> Verwarnungen hat oder nicht..");
                    return true;
                }
                else if (Bukkit.getServer().getPlayerExact(args[0]) != null) 
                {
                	// The target must be online; targetName comes from the Player object and is
                	// the name used as the table key.
                	Player target = Bukkit.getServer().getPlayerExact(args[0]);
                	String targetName = target.getName();
                	
                	// A single argument is a lookup only and writes nothing.
                	if(args.length == 1)
                	{
                		// The connection is opened per command on the fixed port 3306 and closed
                		// by try-with-resources on every exit, including the returns inside the
                		// block.
                		try (Connection con = DriverManager.getConnection("jdbc:mysql://" + hostname + ":3306/" + db, user, password ))
                	    {
                	        String SelUser = "SELECT * FROM warnsystem_warn_users WHERE username=?";
                	        PreparedStatement stmt = con.prepareStatement(SelUser);
                	        stmt.setString(1, targetName);
                	        ResultSet rs;
                	        int targetWarns;
                	        String targetWarner;
                	        
                	        rs = stmt.executeQuery();
                	        
                	        // isBeforeFirst is false only when the query returned no rows, so an
                	        // online player with no warnings yet is reported as not found.
                	        if (!rs.isBeforeFirst()){
                	        	p.sendMessage("Spieler nicht gefunden!");
                	        	return true;
                	        }
                	        else {
                	        	// username is not a unique column in the table, so each matching
                	        	// row produces its own pair of messages.
                	        	while(rs.next())
                	        	{
                	        		targetWarns = rs.getInt("warns");
                	        		targetWarner = rs.getString("von");
                	        		p.sendMessage(Rot +"[warnsystem] " + Grün +targetName + Blau + " hat "+ Rot + targetWarns +Blau+ " warn");
                	        		p.sendMessage(Grün +targetName + Blau + " wurde von "+ Grün + targetWarner + Blau + " Verwarnt");
                	        	}
                	        }
                	        
                	        return true;
                	    }
                	    catch (SQLException sqle)
                	    {
                	    	// The SQL error goes to both the console and the issuer; returning
                	    	// true stops Bukkit from also showing usage text.
                	    	System.out.println("Verbindungs Fehler! " +sqle);
                	    	p.sendMessage("Verbindungs Fehler! " +sqle);
                	    	return true;
                	    	}
                	}
                	else if(args.length >= 2)
                	{	
                		
                		if (Bukkit.getServer().getPlayerExact(args[0]) == null) {
                            p.sendMessage(Rot +"[WarnSystem]" + Blau + " Der Spieler ist "+ Rot +"nicht online!");
                            return true;
                        } 
                		else {
                        
                            // Every argument after the name is joined into the reason with a space
                            // after each word, so /warn <player> spam im Chat gives "spam im Chat
                            // " with a trailing space.
                            StringBuilder sb = new StringBuilder();
                            for(int i=1; i<args.length;i++)
                            {
                                      sb.append(args[i]).append(' ');
                            }

                            String grund = sb.toString();
                            
                            p.sendMessage(Rot +"[WarnSystem]" + Blau + " Spieler ist "+ Grün +"online");
                            // A fresh connection for the write path, closed automatically when
                            // this block exits.
                            try (Connection con = DriverManager.getConnection("jdbc:mysql://" + hostname + ":3306/" + db, user, password ))
                        	    {
                        	        System.out.println( "Erfolgreich verbunden" );
                        	         
                        	   try
                        	   {
                        	        try
                        	        {
                        	            Class.forName("com.mysql.jdbc.Driver");
                        	        }
                        	 
                        	        catch (ClassNotFoundException e) {
                        	            System.out.println("Where is your MySQL JDBC Driver?");
                        	            e.printStackTrace();
                        	            // A missing driver class ends the command with false, so
                        	            // Bukkit prints the command's usage text.
                        	            return false;
                        	        }
                        	 
                        	        System.out.println("MySQL JDBC Driver Registered!");
                        	            
                        	        try
                        	        {
                        	            
                        	            
                        	            
                            			System.out.println(log);
                            			
                            			// A new row starts at one warning.
                            			int warnAdd = 1;
                            			
                            			String SelUser = "SELECT * FROM warnsystem_warn_users WHERE username=?";
                            			PreparedStatement selUserEntry = con.prepareStatement(SelUser);
                            			selUserEntry.setString(1, args[0]);
                            			ResultSet rs = selUserEntry.executeQuery();
                            			
                            			//Wenn Benutzer noch nicht existiert
                            			if(!rs.next())
                            			{
	                            			// With no row yet, insert one with warns 1, the reason
	                            			// in Grund, the issuer's name in von and the literal
	                            			// '1' in Banned.
	                            			String AddUser= "INSERT INTO warnsystem_warn_users (username,warns,Grund,Banned,von) VALUES (?,?,?,'1',?)";
	                            			PreparedStatement addUserEntry = con.prepareStatement(AddUser);
	                            			addUserEntry.setString(1, targetName);
	                            			addUserEntry.setInt(2, warnAdd);
	                            			addUserEntry.setString(3, grund);
	                            			addUserEntry.setString(4, p.getName());
			                	        	addUserEntry.executeUpdate();
			                	        	        
			                	        	// Warnings left before the ban, which comes at three:
			                	        	// 3 - 1 = 2.
			                	        	int warn_Remain = 2;
			                	        	target.sendMessage(Rot +"[WarnSystem]" + Blau + " Du wurdest gerade von " + Grün + p.getName() + Blau + " Verwarnt! Grund: "+ Gelb +grund);
			        	        			target.sendMessage(Rot +"[WarnSystem]" + Blau + " Du hast "+ Rot + "1" + Blau + " Verwarnung");
			        	        			target.sendMessage(Rot +"[WarnSystem]" + Blau + " Noch "+ Rot + warn_Remain + Blau + " bis zum bann!");
			                	        	p.sendMessage(Rot +"[WarnSystem]" + Blau + " Eintrag für "+ Grün + targetName + Blau + " wurde in der Datenbank erfolgreich erstellt!");
			                	        	p.sendMessage(Rot +"[WarnSystem]" + Blau + " Du hast gerade "+ Grün + targetName + Blau + " Verwarnt! Grund: "+ Gelb +  grund);
	        	        		        	
			                	        	p.sendMessage(Rot +"[WarnSystem] " + Grün + targetName + Blau + " hat"+ Rot +" 1 "+ Blau +"Warn und ihm fehlen noch " + Rot + warn_Remain + Blau + " bis zum Bann.");
			                	        	
			                	        	return true;
                            			}
                        	            //Benutzer existiert schon
                        	            else{
                        	            	// The row is read into its own result set because that
                        	            	// set drives the increment loop below.
                        	            	String selWarn = "SELECT * FROM warnsystem_warn_users WHERE username= ?";
                        	            	PreparedStatement selWarnEntry = con.prepareStatement(selWarn);
                        	            	selWarnEntry.setString(1, targetName);
                        	            	ResultSet selWarns = selWarnEntry.executeQuery();
                        	            	
                        	            	String updateWarn = "UPDATE warnsystem_warn_users set warns = ?  WHERE username=?";
                        	            	String updateGrund2 = "UPDATE warnsystem_warn_users set Grund2 = ?  WHERE username=?";
                        	            	String updateGrund3 = "UPDATE warnsystem_warn_users set Grund3 = ?  WHERE username=?";
                        	            	
                        	            	PreparedStatement updateWarnEntry = null;
                        	            	PreparedStatement updateGrund2Entry = null;
                        	            	PreparedStatement updateGrund3Entry = null;
                        	            	try 
                        	            	{
                                        		// All three updates bind the username at parameter 2
                                        		// once here, and parameter 1 is set just before each
                                        		// one runs.
                                        		updateWarnEntry = con.prepareStatement(updateWarn);
                                        		updateWarnEntry.setString(2, targetName);
                                        		updateGrund2Entry = con.prepareStatement(updateGrund2);
                                        		updateGrund2Entry.setString(2, targetName);
                                        		updateGrund3Entry = con.prepareStatement(updateGrund3);
                                        		updateGrund3Entry.setString(2, targetName);
                                        		
                                        		// A row whose count is not exactly 3 gets its count
                                        		// plus one written back, so 1 becomes 2; a count
                                        		// already at 3 is left unchanged.
                                        		while(selWarns.next()){
                                        			if(selWarns.getInt("warns") != 3){
                                        				
                                        				int warnings = selWarns.getInt("warns");
                                        				int warningsAdd = warnings + 1;
                                        				
                                        				updateWarnEntry.setInt(1, warningsAdd);
                                        				updateWarnEntry.executeUpdate();
                                        			}
                                        		}
                                        		selWarns.close();
                                        		
                                        		// Reads the row again so the messages show the count
                                        		// after the update.
                                        		ResultSet selWarns2 = selWarnEntry.executeQuery();
                                        		while(selWarns2.next()){
                                        			target.sendMessage(Rot +"[WarnSystem]" + Blau + " Du wurdest gerade wieder Verwarnt! Grund: "+ Gelb +  grund );
                                        			target.sendMessage(Rot +"[WarnSystem]" + Blau + " Du hast "+ Rot + selWarns2.getInt("warns") + Blau + " Verwarnungen");
                                        			// Warnings left equal 3 minus the new count, so a
                                        			// count raised to 2 leaves 1 before the ban.
                                        			int warnRemain = 3 - selWarns2.getInt("warns");
                                        			
                                        			p.sendMessage(Rot +"[WarnSystem]" + Blau + " Du hast gerade "+ Grün + targetName + Blau + " Verwarnt!");
                                        			p.sendMessage(Rot +"[warn] " + Grün + targetName + Blau + " hat "+ Rot + selWarns2.getInt("warns") + Blau + " warns und ihm fehlen noch " + Rot + warnRemain + Blau + " bis zum Bann."); 
                                        		}
                                        		selWarns2.close();
                                        				
                                        		// A third run of the same query picks the reason
                                        		// column from the new count. Two warnings (one left)
                                        		// fill Grund2, and three warnings (none left) fill
                                        		// Grund3 and start the ban. The first reason was
                                        		// stored in Grund at insert, so a player's three
                                        		// reasons land in Grund, Grund2 and Grund3 in order.
                                        		ResultSet selWarns3 = selWarnEntry.executeQuery();
                                        		while(selWarns3.next()){
                                        			
                                        			int warnRemain = 3 - selWarns3.getInt("warns");
                                        			
                                        			if(warnRemain == 1){
                                        				updateGrund2Entry.setString(1, grund);
                                        				updateGrund2Entry.executeUpdate();
                                        			}
                                        			// A row that was already at 3 is not incremented
                                        			// above but still reaches this branch, so a further
                                        			// warn repeats the Grund3 write, the ban, the kick
                                        			// and the broadcast.
                                        			if(warnRemain == 0){
                                        				updateGrund3Entry.setString(1, grund);
                                        				updateGrund3Entry.executeUpdate();
                                        			
                                        				// The ban flag is set on the player first, then the
                                        				// player is kicked with a message naming three
                                        				// warnings, then broadcastMessage announces the ban
                                        				// to everyone online.
                                        				target.setBanned(true);
                                        				
                                        				target.kickPlayer(Rot + "[WarnSystem]" + Blau +" Du hast " + Rot + "3 " + Blau + "Verwarnungen und wurdest vom server gebannt!!!");
                                        				p.getServer().broadcastMessage(Rot +"[warnsystemWarn] " + Grün + targetName + Blau +" wurde gebannt. Grund:" + Rot + " 3 " + Blau + "Verwarnungen!");
                                        			}
                                        		}
                                        		return true;
                                        	} 
                                        	catch (SQLException e) {
                        	            		// An SQL failure in the update stage is shown only
                        	            		// to the issuer and still counts as handled.
                        	            		p.sendMessage("Versuch fehlgeschlagen: "+ e);
                        	            		return true;
                        	            	}
                        	            }
                        	            
                        	        } 
                        	        
                        	        catch (NullPointerException e){
                        	            // Null pointers from the lookup, insert or update stage
                        	            // are only logged to the console, and false makes Bukkit
                        	            // show usage text.
                        	            System.out.println("Verbindung Fehlgeschlagen!"+ e);
                        	            System.out.println(log);
                        	            return false;
                        	        }
                        	        
                        	   } 
                        	            
                            		catch (Exception e) { 
            	                // SQLExceptions from the first lookup or from the insert end up
            	                // here, because only the update stage has its own SQL catch.
            	                System.out.println("Verbindung Fehlgeschlagen!"+ e);
            	                System.out.println(log);
            	                return false;
	                        	}
	                    	}
	                        catch (Exception e){
	                        	// Failures to open the connection, or to close it when the
	                        	// try-with-resources block exits, are caught here and logged.
	                        	System.out.println("Fehler: " + e);
	                        	System.out.println(log);
	                        	return false;
                        	}
                		}
        	        }//nichts eingetragen
        	        
                	p.sendMessage("zu wenig argumente");
                	return true;
                }//args 0
                else {
                //Spieler ist nicht online
                p.sendMessage(Blau + "Der Spieler ist nicht online!");
                return true;
                }
            }//try 
            catch (NullPointerException ne){
            	// A null pointer not caught deeper is logged to the console and reported as
            	// handled.
            	System.out.println("Fehler: " + ne);
            	return true;
            }
    	}//wenn nicht mysql
    	else{
    		// Reached when useMysql is anything but "true", including the default the plugin
    		// writes.
    		p.sendMessage("Mysql wurde für dieses Plugin nicht eingestellt!");
    		return true;
    	}
        
    }//execute

}
