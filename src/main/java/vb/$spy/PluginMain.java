/*
 * Implements a chat-based command spy: players who switch it on receive a clickable line for every
 * command other players or the console run. The spy list is a list of player names held by
 * VariableManager under "players"; it is loaded in onEnable, edited by the /spy on and off
 * subcommands, read by both command listeners, and saved in onDisable. Every message text comes
 * from the plugin config at the moment it is used, so a reload changes replies without a restart.
 * onEnable must run first because the static instance it sets backs every getInstance call.
 */
package vb.$spy;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.event.server.TabCompleteEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginMain extends JavaPlugin implements Listener {
	
	private static PluginMain instance;

	@Override
	public void onEnable() {
		// Variables are loaded before the "players" check below, so a list saved in an earlier run
		// is kept and not replaced with an empty one.
		VariableManager.loadVariables(this);
		instance = this;
		this.getDataFolder().mkdir();
		this.getServer().getPluginManager().registerEvents(this, this);
		// Writes the bundled config.yml only when none exists yet, so the file an admin has edited
		// is never overwritten.
		this.saveDefaultConfig();
		try {
			if (VariableManager.getVariable(true, "players", new ArrayList()) == null) {
			VariableManager.setVariable(true, new ArrayList(), "players", new ArrayList()); } 
			// A missing or non-boolean Update_Notify value throws here and lands in the outer
			// catch, which only prints the trace.
			if (((Boolean)
			getInstance().getConfig().get(
			"Update_Notify")).booleanValue()) {
				// The version check reads from the network, so it runs off the main server thread
				// and cannot stall ticks.
				Bukkit.getScheduler().runTaskAsynchronously(
						getInstance(), () -> {
							try {
								try (
										InputStream inputStream = new URL("https://api.spigotmc.org/legacy/update.php?resource=92037").openStream();
										Scanner scanner = new Scanner(inputStream);) {
									if (scanner.hasNext()) {
										String newVer = scanner.next();
										// Only the first whitespace-separated token of the reply
										// is compared, ignoring case; any difference from the
										// plugin.yml version counts as an update.
										if (getInstance().getDescription().getVersion().equalsIgnoreCase(newVer)) {
											getInstance().getLogger().info("There is not a new update available.");
										} else {
											getInstance().getLogger().info("§4►§c►► §eThere is a new update available: "
													+ newVer + " §c◄◄§4◄\n"
													+ "§3►§b►► §9Download on https://www.spigotmc.org/resources/92037/updates §b◄◄§3◄§r");
										}
									}
								}
							} catch (IOException exception) {
								getInstance().getLogger().info(("Cannot look for updates: " + exception.getMessage()));
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDisable() {

		VariableManager.saveVariables();
	}

	@Override
	public boolean onCommand(CommandSender commandSender, Command command, String label, String[] commandArgs) {
		// Both paths return true, so Bukkit never prints the usage text from plugin.yml.
		if (command.getName().equalsIgnoreCase("spy")) {
			try {
				if (commandSender instanceof Player) {

					// The permission node is read from config on every call; String.valueOf turns
					// a missing key into the text "null".
					if (commandSender.hasPermission(String.valueOf(getInstance().getConfig().get("Permissions.Use.Perm")))) {
						if (getCommandArg(commandArgs, 0) != null) {
							// The same Disabled message is sent whether or not the name was in the
							// list, so repeating "off" is harmless.
							if (getCommandArg(commandArgs, 0).equalsIgnoreCase("off")) {
								// Edits act on the list object returned by getVariable, which is
								// what onDisable later saves.
								if (((List) VariableManager.getVariable(true, "players", new ArrayList())).contains((Object) ((Player) commandSender).getName())) {
									((List) VariableManager.getVariable(true, "players", new ArrayList())).remove((Object) ((Player) commandSender).getName());
									commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("Spy_Disabled.Message"))));
								} else {
									commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("Spy_Disabled.Message"))));
								}
							}
							if (getCommandArg(commandArgs, 0).equalsIgnoreCase("on")) {
								if (!((List) VariableManager.getVariable(true, "players", new ArrayList())).contains((Object) ((Player) commandSender).getName())) {
									((List) VariableManager.getVariable(true, "players", new ArrayList())).add((Object) ((Player) commandSender).getName());
									commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("Spy_Enabled.Message"))));
								} else {
									commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("Spy_Enabled.Message"))));
								}
							}
							// An argument other than off, on or reload matches no branch and gets
							// no reply.
							if (getCommandArg(commandArgs, 0).equalsIgnoreCase("reload")) {
								getInstance().reloadConfig();
								commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("Spy_Reload.Message"))));
							}
						} else {
							commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("Spy_Invalid_Usage.Message"))));
						}
					} else {
						commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("Permissions.Use.No_Perms"))));
					}
				} else {
					commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("Spy_Console.Message"))));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return true;

	}

	public static void procedure(String name, List args) throws Exception {
	}
	public static Object function(String name, List args) throws Exception {
		return null;
	}

	/**
	 * Flattens any container into a new list. For example, an int array {1, 2} becomes [1, 2] with
	 * boxed values via Array.get, a Collection is copied, an Iterator is drained, and a plain
	 * String "x" becomes ["x"]. A null argument throws at getClass.
	 */
	public static List createList(Object obj) {
		List lst = new ArrayList();
		if (obj.getClass().isArray()) {
			int size = Array.getLength(obj);
			for (int i = 0; i < size; i++) {
				lst.add(Array.get(obj, i));
			}
		} else if (obj instanceof Collection) {
			lst.addAll((Collection<?>) obj);
		} else if (obj instanceof Iterator) {
			((Iterator<?>) obj).forEachRemaining(lst::add);
		} else {
			lst.add(obj);
		}
		return lst;
	}

	/**
	 * Copies the classpath resource r into the data folder only when that file is absent. For
	 * example, r = "lang/en.yml" first creates the lang folder, then copies the file.
	 */
	public static void createResourceFile(String r) {
		Path outFile = getInstance().getDataFolder().toPath().resolve(r);
		if (Files.notExists(outFile)) {
			try (InputStream in = PluginMain.class.getResourceAsStream("/" + r);) {
				Files.createDirectories(outFile.getParent());
				Files.copy(in, outFile);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	public static PluginMain getInstance() {
		return instance;
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) throws Exception {
		Object mapped = null;
		Object mapped1 = null;
		Object mapped2 = null;
		Object mapped3 = null;
		// Each online player is checked by name, so a spy also sees their own commands.
		for (Object player : createList(Bukkit.getOnlinePlayers())) {
			if (((List) VariableManager.getVariable(true, "players", new ArrayList())).contains((Object) ((Player) player).getName())) {
				// Example: format "&7%sender%: %command%" with Steve typing "/home" gives
				// "§7Steve: /home".
				mapped = ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("Spy_Format.Message")))
						.replace("%sender%", ((HumanEntity) event.getPlayer()).getName());
				mapped1 = String.valueOf(mapped).replace("%command%", event.getMessage());
				// The text is pasted into a JSON string literal below, so backslashes are doubled
				// to stay literal.
				mapped2 = String.valueOf(mapped1).replace("\\", "\\\\");
				// Double quotes become two apostrophes so they cannot end the JSON string early.
				mapped3 = String.valueOf(mapped2).replace("\"", "''");
				((Player) player).spigot().sendMessage(ComponentSerializer
						.parse("[{\"text\":\"" + String.valueOf(mapped3)
								+ "\",\"clickEvent\":{\"action\":\"suggest_command\",\"value\":\"/msg "
								+ ((HumanEntity) event.getPlayer()).getName()
								+ " \"},\"hoverEvent\":{\"action\":\"show_text\",\"contents\":\"§e/msg "
								+ ((HumanEntity) event.getPlayer()).getName() + "\"}}]"));
			}
		}
	}

	/**
	 * Each test is independent, and a later match replaces the completions set by an earlier one.
	 * Exact matches ignore case: "/spy " offers all three subcommands, "/spy o" offers on and off,
	 * "/spy of" offers off.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void onTabComplete(TabCompleteEvent event) throws Exception {
		if (event.getBuffer().equalsIgnoreCase("/spy ") || event.getBuffer().equalsIgnoreCase("/cspy ")
				|| event.getBuffer().equalsIgnoreCase("/spy:spy ")
				|| event.getBuffer().equalsIgnoreCase("/spy:cspy ")) {
			event.setCompletions(new ArrayList(Arrays.asList("on", "off", "reload")));
		}
		if (event.getBuffer().equalsIgnoreCase("/spy o") || event.getBuffer().equalsIgnoreCase("/cspy o")
				|| event.getBuffer().equalsIgnoreCase("/spy:spy o")
				|| event.getBuffer().equalsIgnoreCase("/spy:cspy o")) {
			event.setCompletions(new ArrayList(Arrays.asList("on", "off")));
		}
		if (event.getBuffer().equalsIgnoreCase("/spy of") || event.getBuffer().equalsIgnoreCase("/cspy of")
				|| event.getBuffer().equalsIgnoreCase("/spy:spy of")
				|| event.getBuffer().equalsIgnoreCase("/spy:cspy of")) {
			event.setCompletions(new ArrayList(Arrays.asList("off")));
		}
		// This test uses startsWith, so "/spy re" and "/spy reload" also get "reload".
		if (event.getBuffer().startsWith("/spy r") || event.getBuffer().startsWith("/cspy r")
				|| event.getBuffer().startsWith("/spy:spy r") || event.getBuffer().startsWith("/spy:cspy r")) {
			event.setCompletions(new ArrayList(Arrays.asList("reload")));
		}
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onServerCommand(ServerCommandEvent event) throws Exception {
		Object mapped4 = null;
		Object mapped5 = null;
		Object mapped6 = null;
		Object mapped7 = null;
		// Only console commands are reported here; player commands go through
		// onPlayerCommandPreprocess.
		if (checkEquals((Object) event.getSender(), (Object) Bukkit.getConsoleSender())) {
			for (Object player : createList(Bukkit.getOnlinePlayers())) {
				if (((List) VariableManager.getVariable(true, "players", new ArrayList())).contains((Object) ((Player) player).getName())) {
					mapped4 = ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("Spy_Format.Message")))
							.replace("%sender%", "Console");
					// getCommand has no leading slash, so one is added to match the player format.
					mapped5 = String.valueOf(mapped4).replace("%command%", "/" + event.getCommand());
					mapped6 = String.valueOf(mapped5).replace("\\", "\\\\");
					mapped7 = String.valueOf(mapped6).replace("\"", "''");
					((Player) player).spigot().sendMessage(ComponentSerializer
							.parse("[{\"text\":\"" + String.valueOf(mapped7)
									+ "\",\"clickEvent\":{\"action\":\"suggest_command\",\"value\":\"/msg " + "Console"
									+ " \"},\"hoverEvent\":{\"action\":\"show_text\",\"contents\":\"§e/msg " + "Console"
									+ "\"}}]"));
				}
			}
		}
	}

	public static String getCommandArg(String[] a, int i) {
		// Example: a = {"on"} gives "on" for i = 0 and null for i = 1.
		return a.length > i ? a[i] : null;
	}

	/**
	 * Returns false if either side is null, even when both are. Numbers are compared by double
	 * value, so Integer 1 and Long 1L are equal.
	 */
	public static boolean checkEquals(Object o1, Object o2) {
		if (o1 == null || o2 == null) {
			return false;
		}
		if ((o1 instanceof Number) && (o2 instanceof Number)) {
			return ((Number) o1).doubleValue() == ((Number) o2).doubleValue();
		}
		return o1.equals(o2);
	}
}
