// Stands in for the Bukkit API's CommandSender: a message to it prints as [NAME] message.
package org.bukkit.command;

import org.bukkit.Bukkit;

public class CommandSender {

	private final String name;

	public CommandSender(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	/**
	 * Ignores operator status and permission defaults.
	 */
	public boolean hasPermission(String permission) {
		return Bukkit.getServer().permissions.contains(name + " " + permission);
	}
}
