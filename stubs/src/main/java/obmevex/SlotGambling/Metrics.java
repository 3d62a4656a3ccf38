// Stand-in for the bStats Metrics class that the plugin carries: there is no statistics server to send to, so it sends nothing.
package obmevex.SlotGambling;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {
	public Metrics(JavaPlugin plugin) {}
}
