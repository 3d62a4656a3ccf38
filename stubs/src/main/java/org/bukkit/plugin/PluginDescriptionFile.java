// Stand-in for the Bukkit 1.12 API, which no registry we reach serves: only what the plugin and the stand-in server use.
package org.bukkit.plugin;

import java.io.Reader;

import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;

// What plugin.yml says: name, version, main class and its one command with the usage text.
public class PluginDescriptionFile {
	private final YamlConfiguration yml;

	public PluginDescriptionFile(Reader reader) { yml = YamlConfiguration.loadConfiguration(reader); }

	public String getName() { return yml.getString("name"); }
	public String getVersion() { return yml.getString("version"); }
	public String getMain() { return yml.getString("main"); }

	public Command getCommand() {
		String name = yml.getConfigurationSection("commands").getKeys(false).iterator().next();
		return new Command(name, yml.getString("commands." + name + ".usage"));
	}
}
