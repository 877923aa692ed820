// Stands in for the Bukkit API's Player; spigot() folds Player.Spigot into the player itself.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender implements HumanEntity {

	public Player(String name) {
		super(name);
	}

	public Player spigot() {
		return this;
	}

	public void sendMessage(BaseComponent... components) {
		sendMessage(ComponentSerializer.toString(components));
	}
}
