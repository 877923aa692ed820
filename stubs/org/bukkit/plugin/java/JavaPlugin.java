// Stands in for the Bukkit API's JavaPlugin.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.Configuration;

public abstract class JavaPlugin {

	private Configuration config;

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public Configuration getDescription() {
		return getServer().description;
	}

	public File getDataFolder() {
		return new File(getServer().folder, String.valueOf(getDescription().get("name")));
	}

	public Logger getLogger() {
		return Logger.getLogger(String.valueOf(getDescription().get("name")));
	}

	private Path getConfigPath() {
		return getDataFolder().toPath().resolve("config.yml");
	}

	public void saveDefaultConfig() {
		try (InputStream in = JavaPlugin.class.getResourceAsStream("/config.yml")) {
			if (Files.notExists(getConfigPath())) {
				Files.createDirectories(getDataFolder().toPath());
				Files.copy(in, getConfigPath());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Configuration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	/**
	 * A missing config.yml throws here, unlike Bukkit, which falls back to an empty config with
	 * the jar's defaults.
	 */
	public void reloadConfig() {
		try {
			config = new Configuration(Files.newInputStream(getConfigPath()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
