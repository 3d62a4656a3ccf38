// Stand-in for the Bukkit 1.12 API, which no registry we reach serves: only what the plugin and the stand-in server use.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

// A YAML document as nested maps with text keys, read and written with SnakeYAML. Paths are
// dotted ("Message.Win"); a section is a view of the map below its path, "" being the root.
public class YamlConfiguration {
	private final Map<String, Object> map;

	public YamlConfiguration() { this(new LinkedHashMap<String, Object>()); }

	private YamlConfiguration(Map<String, Object> map) { this.map = map; }

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration yml = new YamlConfiguration();
		try {
			yml.load(file);
		} catch (IOException | InvalidConfigurationException e) {
			Bukkit.getLogger().severe("Cannot load " + file + ": " + e);
		}
		return yml;
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration yml = new YamlConfiguration();
		try {
			yml.load(reader);
		} catch (InvalidConfigurationException e) {
			Bukkit.getLogger().severe("Cannot load configuration: " + e);
		}
		return yml;
	}

	public void load(File file) throws IOException, InvalidConfigurationException {
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			load(reader);
		}
	}

	private void load(Reader reader) throws InvalidConfigurationException {
		Object doc;
		try {
			doc = new Yaml().load(reader);
		} catch (YAMLException e) {
			throw new InvalidConfigurationException(e);
		}
		if (doc != null && !(doc instanceof Map))
			throw new InvalidConfigurationException(new YAMLException("Top level is not a map"));
		map.clear();
		if (doc != null)
			map.putAll(textKeys((Map<?, ?>) doc));
	}

	private static Map<String, Object> textKeys(Map<?, ?> in) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> e : in.entrySet())
			out.put(String.valueOf(e.getKey()), e.getValue() instanceof Map ? textKeys((Map<?, ?>) e.getValue()) : e.getValue());
		return out;
	}

	/**
	 * Bukkit's FileConfiguration.save creates missing parent folders; this stub opens the file
	 * directly, so a missing folder fails with an IOException.
	 */
	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(map, writer);
		}
	}

	public Object get(String path) {
		Object value = map;
		for (String key : path.split("\\."))
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		return value;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		Map<String, Object> section = map;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(section.get(keys[i]) instanceof Map))
				section.put(keys[i], new LinkedHashMap<String, Object>());
			section = (Map<String, Object>) section.get(keys[i]);
		}
		section.put(keys[keys.length - 1], value);
	}

	public boolean contains(String path) { return get(path) != null; }

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	@SuppressWarnings("unchecked")
	public YamlConfiguration getConfigurationSection(String path) {
		if (path.isEmpty())
			return this;
		Object value = get(path);
		return value instanceof Map ? new YamlConfiguration((Map<String, Object>) value) : null;
	}

	/**
	 * The deep flag is ignored and only top-level keys come back; Bukkit with deep true also lists
	 * nested paths such as Message.Win.
	 */
	public Set<String> getKeys(boolean deep) { return map.keySet(); }
}
