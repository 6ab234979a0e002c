/*
 * Plugin entry point that sets up a hub-style player experience and an item drop blacklist. On
 * enable it writes a default blacklist file holding id 7 if none exists, then registers itself and
 * an AntiDropListener. Joining players get a compass in hotbar slot 0, a slime ball in slot 8 and
 * a speed effect; respawning players get both items back without the effect; quitting players have
 * their inventory cleared and all potion effects removed.
 */
package main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class main_2 extends JavaPlugin implements Listener{
	File file = new File("plugins/DropStop", "ItemBlacklist.yml");
	  /**
	   * Loaded when the plugin object is built, which is before onEnable can create the file, so
	   * on a first start this copy does not reflect the file's contents until the default list is
	   * set on it below.
	   */
	  FileConfiguration blacklist = YamlConfiguration.loadConfiguration(this.file);
	
	    public void onDisable(){
	        System.out.println("Plugin deaktiviert!");
	    }
	    public void onEnable(){
	        System.out.println("Plugin aktiviert!");
	            getServer().getPluginManager().registerEvents(this, this);
	            // Copies any default values into the plugin's own config file; this is separate
	            // from the blacklist file.
	            loadConfig();
	          // The default blacklist holds the single id 7. It is written only when the file is
	          // missing, so an existing file is never overwritten.
	          List<Integer> list = new ArrayList<>();
	          list.add(7);
	          if (!this.file.exists()) {
	            try {
	              this.file.createNewFile();
	              this.blacklist.set("Blacklist", list);
	              this.blacklist.save(this.file);
	            } catch (IOException e) {
	              System.out.println("[DropStop] Der Ordner konnte nicht gefunden werden.");
	            }
	          }
	          PluginManager pm = getServer().getPluginManager();
	          // AntiDropListener reads the blacklist file in its own constructor, so creating it
	          // after the default is written lets it see the list on a first start.
	          pm.registerEvents(new AntiDropListener(), this);
	    }
	    @EventHandler(priority = EventPriority.HIGHEST)
	    public void onPlayerJoin(PlayerJoinEvent e) {
	      Player p = e.getPlayer();
	      ItemStack item = new ItemStack(Material.COMPASS);
	      ItemMeta meta = item.getItemMeta();
	      meta.setDisplayName("§eTeleporter");
	      ArrayList<String> lore = new ArrayList<>();
	      lore.add("§cWas willst du spielen?");
	      meta.setLore(lore);
	      item.setItemMeta(meta);
	      p.getInventory().setItem(0, item);
	    }
	    
	    @EventHandler(priority = EventPriority.HIGHEST)
	    public void onPlayerJoin1(PlayerJoinEvent e){
	    	Player p = e.getPlayer();
	    	ItemStack slime = new ItemStack(Material.SLIME_BALL);
		    ItemMeta meta1 = slime.getItemMeta();
		    meta1.setDisplayName("§aBack to §6hub");
		    ArrayList<String> lore = new ArrayList<>();
		    lore.add("§cKlicke zum benutzen");
		    meta1.setLore(lore);
		    slime.setItemMeta(meta1);
		    p.getInventory().setItem(8, slime);
		    // At 20 ticks per second, 1200 ticks is 60 seconds; amplifier 2 means Speed III.
		    p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 1200, 2));
	    }
	    
	    @EventHandler(priority = EventPriority.HIGHEST)
	    public void onPlayerQuit(PlayerQuitEvent e){
	    	Player p = e.getPlayer();
	    	// Clearing on quit means the next join starts from an empty inventory before the two
	    	// join handlers place their items.
	    	p.getInventory().clear();
	    	for (PotionEffect effect : p.getActivePotionEffects()) {
	    		p.removePotionEffect(effect.getType());
	    	}
	    }
	    
	    @EventHandler(priority = EventPriority.HIGHEST)
	    public void onPlayerRespawn(PlayerRespawnEvent e){
	    	Player p = e.getPlayer();
	    	ItemStack item = new ItemStack(Material.COMPASS);
	    	ItemStack slime = new ItemStack(Material.SLIME_BALL);
	    	ItemMeta meta = item.getItemMeta();
	    	ItemMeta meta1 = slime.getItemMeta();
	    	meta.setDisplayName("§eTeleporter");
		    meta1.setDisplayName("§aBack to §6hub");
		    ArrayList<String> lore = new ArrayList<>();
		    lore.add("§cWas willst du spielen?");
		    meta.setLore(lore);
		    item.setItemMeta(meta);
		    ArrayList<String> lore1 = new ArrayList<>();
		    lore1.add("§cKlicke zum benutzen");
		    meta1.setLore(lore1);
		    slime.setItemMeta(meta1);
	    	p.getInventory().setItem(0, item);
	    	p.getInventory().setItem(8, slime);
	    }
	    
	    
	    public void loadConfig() {
	        FileConfiguration cfg = getConfig();
	        // With copyDefaults enabled, saveConfig writes the default values into the saved file
	        // alongside any values already set.
	        cfg.options().copyDefaults(true);
	        saveConfig();
	      }
	    
	        
	    }
