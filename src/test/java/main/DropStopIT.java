/*
 * Integration tests that drive the built DropStop jar through Bukkit's plug-in manager and check
 * its startup files, console messages and player-event reactions. A static server mock is
 * installed once, and each test clears the data folder and then calls start(), which builds a
 * fresh SimplePluginManager, loads and enables the jar. Events are then fired through that
 * manager, and the mocked player and inventory are checked with Mockito verification. tearDown
 * disables whatever start() loaded, so every test must call start().
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemFactory;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

/**
 * Loads the built jar through CraftBukkit's own plug-in loader, in the working directory
 * target/server. The server's stand-in is a Mockito mock of org.bukkit.Server; players, their
 * inventories and dropped items are mocks too. No class of the plug-in is referred to here.
 */
class DropStopIT {
	/**
	 * RETURNS_MOCKS makes unstubbed server calls return mocks instead of null where the return
	 * type permits, so only the calls the tests inspect need explicit stubbing.
	 */
	static final Server server = mock(Server.class, RETURNS_MOCKS);
	/**
	 * Relative paths resolve against the test run's working directory, so these files sit beside
	 * the copied jar.
	 */
	static final File dataFolder = new File("plugins", "DropStop");
	static final File blacklistFile = new File(dataFolder, "ItemBlacklist.yml");
	static final File jar = new File("plugins", "DropStop.jar");
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	final Player player = mock(Player.class);
	final PlayerInventory inventory = mock(PlayerInventory.class);
	SimplePluginManager pm;

	@BeforeAll
	static void setUpServer() throws Exception {
		when(server.getLogger()).thenReturn(Logger.getLogger("Minecraft"));
		// ItemStack.getItemMeta goes through Bukkit.getItemFactory(), so the hub-item checks need
		// the real factory rather than a mock.
		when(server.getItemFactory()).thenReturn(CraftItemFactory.instance());
		Bukkit.setServer(server);
		dataFolder.mkdirs();
		// The plugin.jar system property must name the built jar; REPLACE_EXISTING lets repeated
		// runs overwrite the previous copy.
		Files.copy(Paths.get(System.getProperty("plugin.jar")), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	@BeforeEach
	void setUp() {
		// Emptying the folder before each test makes every start behave as a first start unless
		// the test writes a blacklist file itself.
		for (File f : dataFolder.listFiles()) {
			f.delete();
		}
		when(player.getInventory()).thenReturn(inventory);
		// Each test gets a new buffer, so the message checks see only output from that test.
		System.setOut(new PrintStream(out, true));
	}

	@AfterEach
	void tearDown() {
		pm.disablePlugins();
	}

	Plugin start() throws Exception {
		// A new manager per test keeps listeners registered by earlier tests from also handling
		// this test's events.
		pm = new SimplePluginManager(server, new SimpleCommandMap(server));
		pm.registerInterface(JavaPluginLoader.class);
		// Bukkit.getPluginManager() delegates to the server, so this stub routes the plug-in's own
		// lookups to the same manager that fires the events.
		when(server.getPluginManager()).thenReturn(pm);
		Plugin plugin = pm.loadPlugin(jar);
		pm.enablePlugin(plugin);
		return plugin;
	}

	@Test
	void firstStartPrintsAndWritesConfigAndDefaultBlacklist() throws Exception {
		start();
		assertTrue(out.toString().contains("Plugin aktiviert!"));
		assertTrue(new File(dataFolder, "config.yml").isFile());
		// The default blacklist holds the single id 7, and the drop test below shows that a
		// bedrock drop is then cancelled.
		assertEquals(Arrays.asList(7), YamlConfiguration.loadConfiguration(blacklistFile).getIntegerList("Blacklist"));
	}

	@Test
	void startKeepsAnExistingBlacklist() throws Exception {
		Files.write(blacklistFile.toPath(), "Blacklist: [7, 3]\n".getBytes());
		start();
		assertEquals("Blacklist: [7, 3]\n", new String(Files.readAllBytes(blacklistFile.toPath())));
	}

	@Test
	void stopPrints() throws Exception {
		Plugin plugin = start();
		pm.disablePlugin(plugin);
		assertTrue(out.toString().contains("Plugin deaktiviert!"));
	}

	@Test
	void joinGivesHubItemsAndSpeedThree() throws Exception {
		start();
		pm.callEvent(new PlayerJoinEvent(player, null));
		assertHubItems();
		ArgumentCaptor<PotionEffect> effect = ArgumentCaptor.forClass(PotionEffect.class);
		verify(player).addPotionEffect(effect.capture());
		assertEquals(PotionEffectType.SPEED, effect.getValue().getType());
		// Amplifiers count from zero, so 2 means speed level three; 1200 ticks is one minute at 20
		// ticks per second.
		assertEquals(2, effect.getValue().getAmplifier());
		assertEquals(1200, effect.getValue().getDuration());
	}

	@Test
	void respawnGivesHubItems() throws Exception {
		start();
		pm.callEvent(new PlayerRespawnEvent(player, null, false));
		assertHubItems();
	}

	@Test
	void quitClearsInventoryAndRemovesEachEffect() throws Exception {
		// The effects are stubbed before the quit event because the listener reads them when it
		// runs; each is expected to be removed by its type.
		when(player.getActivePotionEffects()).thenReturn(Arrays.asList(
				new PotionEffect(PotionEffectType.SPEED, 974, 2), new PotionEffect(PotionEffectType.JUMP, 100, 0)));
		start();
		pm.callEvent(new PlayerQuitEvent(player, null));
		verify(inventory).clear();
		verify(player).removePotionEffect(PotionEffectType.SPEED);
		verify(player).removePotionEffect(PotionEffectType.JUMP);
	}

	@Test
	void dropOfBlacklistedItemIsCancelledForNonOperatorsOnly() throws Exception {
		start();
		assertTrue(dropCancelled(Material.BEDROCK, false));
		assertFalse(dropCancelled(Material.BEDROCK, true));
		// Three cases: a blacklisted item dropped by a non-operator is cancelled, the same drop by
		// an operator is not, and an item that is not listed is not.
		assertFalse(dropCancelled(Material.DIRT, false));
	}

	@Test
	void blacklistFileWithoutTheKeyCancelsNothing() throws Exception {
		// The existing file lacks the Blacklist key, so nothing is blocked, and the file is still
		// not replaced by the default.
		Files.write(blacklistFile.toPath(), "Other: [7]\n".getBytes());
		start();
		assertFalse(dropCancelled(Material.BEDROCK, false));
	}

	boolean dropCancelled(Material type, boolean op) {
		Item item = mock(Item.class);
		when(item.getItemStack()).thenReturn(new ItemStack(type));
		// isOp is stubbed again on each call, so the latest value applies. callEvent runs the
		// listeners synchronously, so the cancelled flag is final when it is read.
		when(player.isOp()).thenReturn(op);
		PlayerDropItemEvent event = new PlayerDropItemEvent(player, item);
		pm.callEvent(event);
		return event.isCancelled();
	}

	void assertHubItems() {
		assertItem(0, Material.COMPASS, "§eTeleporter", "§cWas willst du spielen?");
		assertItem(8, Material.SLIME_BALL, "§aBack to §6hub", "§cKlicke zum benutzen");
	}

	void assertItem(int slot, Material type, String name, String lore) {
		ArgumentCaptor<ItemStack> item = ArgumentCaptor.forClass(ItemStack.class);
		// verify with no count expects exactly one setItem call for that slot, and the captor
		// holds the stack that was passed.
		verify(inventory).setItem(eq(slot), item.capture());
		assertEquals(type, item.getValue().getType());
		assertEquals(name, item.getValue().getItemMeta().getDisplayName());
		assertEquals(Arrays.asList(lore), item.getValue().getItemMeta().getLore());
	}
}
