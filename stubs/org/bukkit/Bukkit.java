// Stands in for the Bukkit API's Bukkit: static access to the stand-in server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class Bukkit {

	public static Server getServer() {
		return Server.current;
	}

	public static Collection<Player> getOnlinePlayers() {
		return Server.current.players.values();
	}

	public static CommandSender getConsoleSender() {
		return Server.current.console;
	}

	/**
	 * The server doubles as the scheduler, unlike Bukkit.
	 */
	public static Server getScheduler() {
		return Server.current;
	}
}
