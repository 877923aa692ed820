/*
 * Stores values in two maps keyed by a name joined with a key list. One map is held in memory
 * only. The other is read from variables.dat in the plug-in's data folder by loadVariables and
 * written back by saveVariables, using Java serialization. loadVariables must run first, because
 * it sets the plugin that getFile uses.
 */
package vb.$spy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/** Variables by name and key parts; the persistent ones are saved in the data folder. */
public class VariableManager {

	private static JavaPlugin plugin;
	private static HashMap<String, Object> persistentVariables = new HashMap<>();
	private static final Map<String, Object> variables = new HashMap<>();

	private static File getFile() {
		return new File(plugin.getDataFolder(), "variables.dat");
	}

	public static void loadVariables(JavaPlugin plugin) {
		VariableManager.plugin = plugin;
		persistentVariables = new HashMap<>();
		if (getFile().exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(getFile()))) {
				persistentVariables = (HashMap<String, Object>) in.readObject();
			} catch (IOException | ClassNotFoundException e) {
				e.printStackTrace();
				// An unreadable file is moved aside to variables.dat.bak, and the persistent map
				// stays empty.
				getFile().renameTo(new File(getFile() + ".bak"));
			}
		}
	}

	public static void saveVariables() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Serializing into memory before Files.write means a failed serialization leaves the old
		// file as it was.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(persistentVariables);
			out.flush();
			Files.write(getFile().toPath(), bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Object getVariable(boolean persistent, String name, List keys) {
		// The key is the name plus the list's string form, so name spy with keys [Alice] gives the
		// key spy[Alice].
		return (persistent ? persistentVariables : variables).get(name + keys);
	}

	public static void setVariable(boolean persistent, Object value, String name, List keys) {
		(persistent ? persistentVariables : variables).put(name + keys, value);
	}
}
