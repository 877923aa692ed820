// Stands in for the Minecraft server, with its plug-in manager and scheduler: loads plugin.yml, enables the
// plug-in, turns console lines into commands and events (see the README), and disables the plug-in on stop.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.*;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.Configuration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.event.server.TabCompleteEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

	static Server current;

	public final File folder;
	public final Configuration description = new Configuration(Server.class.getResourceAsStream("/plugin.yml"));
	public final Set<String> permissions = new HashSet<>();
	final Map<String, Player> players = new LinkedHashMap<>();
	final CommandSender console = new CommandSender("Console");
	private final List<Listener> listeners = new ArrayList<>();
	private final List<Thread> tasks = new ArrayList<>();
	private final JavaPlugin plugin;

	private Server(File folder) throws Exception {
		current = this;
		this.folder = folder;
		folder.mkdirs();
		plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main"))).newInstance();
	}

	/** Args: the plug-in folder, plugins by default. */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File(args.length > 0 ? args[0] : "plugins"));
		server.plugin.onEnable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line = in.readLine(); line != null && !server.console(line); line = in.readLine()) {
		}
		for (Thread task : server.tasks) {
			task.join();
		}
		server.plugin.onDisable();
	}

	/** Runs one console line; true on stop. */
	private boolean console(String line) {
		String[] words = line.split("> ", 2);
		if (words.length == 2 && words[0].matches("\\w+( tab)?")) {
			Player player = players.computeIfAbsent(words[0].split(" ")[0], Player::new);
			if (words[0].endsWith(" tab")) {
				TabCompleteEvent event = new TabCompleteEvent(words[1]);
				callEvent(event);
				player.sendMessage("tab: " + event.getCompletions());
			} else if (words[1].startsWith("/")) {
				callEvent(new PlayerCommandPreprocessEvent(player, words[1]));
				dispatch(player, words[1].substring(1));
			}
			return false;
		}
		callEvent(new ServerCommandEvent(console, line));
		if (line.equals("stop")) {
			return true;
		}
		words = line.split(" ");
		if (words[0].equals("perm") && words.length == 3) {
			permissions.add(words[1] + " " + words[2]);
		} else {
			dispatch(console, line);
		}
		return false;
	}

	private void dispatch(CommandSender sender, String text) {
		String[] words = text.split(" ");
		String name = words[0].substring(words[0].indexOf(':') + 1).toLowerCase();
		for (Map.Entry<String, Map<String, Object>> command : ((Map<String, Map<String, Object>>) description.get("commands")).entrySet()) {
			Object aliases = command.getValue().get("aliases");
			if (command.getKey().equals(name) || aliases instanceof List && ((List<?>) aliases).contains(name)) {
				plugin.onCommand(sender, new Command(command.getKey()), words[0], Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		}
		sender.sendMessage("Unknown command.");
	}

	private void callEvent(Object event) {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public Server getPluginManager() {
		return this;
	}

	/**
	 * The plugin argument is ignored, unlike Bukkit, which ties the listener to that plug-in.
	 * Handlers also run in getMethods order, with no sorting by priority.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	/**
	 * Unlike Bukkit's scheduler, this ignores the plugin and returns no BukkitTask, and each task
	 * gets its own new thread.
	 */
	public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
		Thread thread = new Thread(task);
		tasks.add(thread);
		thread.start();
	}
}
