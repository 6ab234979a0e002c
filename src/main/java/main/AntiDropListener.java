/*
 * Cancels item drops by non-operator players when the dropped item's numeric type id appears in
 * the Blacklist integer list of the YAML file, which is read once when the listener is
 * constructed.
 */
package main;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;

public class AntiDropListener implements Listener {
	File file = new File("plugins/DropStop", "ItemBlacklist.yml");
	FileConfiguration blacklist = YamlConfiguration.loadConfiguration(file);
	
	 @EventHandler(priority = EventPriority.HIGHEST)
	  public void onDrop(PlayerDropItemEvent e) {
	    int dropid = e.getItemDrop().getItemStack().getTypeId();
	    if (this.blacklist.getIntegerList("Blacklist").contains(dropid)) {
	      // Operators are exempt: returning early leaves the drop uncancelled.
	      if (e.getPlayer().isOp()) {
	        return;
	      }
	      e.setCancelled(true);
	    }
	  }
}
