// Stands in for the Bukkit API's configuration and plug-in description: a YAML file read with SnakeYAML.
package org.bukkit.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class Configuration {

	private final Map<String, Object> values;

	public Configuration(InputStream in) throws IOException {
		try (InputStream stream = in) {
			values = new Yaml().load(stream);
		}
	}

	public Object get(String path) {
		Object value = values;
		for (String key : path.split("\\.")) {
			// Sections come back as plain Maps, unlike Bukkit.
			value = value instanceof Map ? ((Map) value).get(key) : null;
		}
		return value;
	}

	public String getVersion() {
		return String.valueOf(get("version"));
	}
}
