// Stand-in for the Bukkit 1.12 API, which no registry we reach serves: only what the plugin and the stand-in server use.
package org.bukkit.plugin;

public interface Plugin {
	PluginDescriptionFile getDescription();
}
