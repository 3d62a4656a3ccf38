// Stand-in for the Bukkit 1.12 API, which no registry we reach serves: only what the plugin and the stand-in server use.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

// Delivers an event to each @EventHandler method of the registered listeners that takes its type.
public class PluginManager {
	private final Map<Listener, Plugin> listeners = new LinkedHashMap<Listener, Plugin>();
	private final Set<Plugin> disabled = new HashSet<Plugin>();

	public void registerEvents(Listener listener, Plugin plugin) { listeners.put(listener, plugin); }

	// A disabled plugin hears no more events, and the server refuses its command.
	public void disablePlugin(Plugin plugin) {
		Bukkit.getLogger().info("Disabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
		listeners.values().removeIf(plugin::equals);
		disabled.add(plugin);
	}

	public boolean isPluginEnabled(Plugin plugin) { return !disabled.contains(plugin); }

	public void callEvent(Object event) {
		for (Listener l : listeners.keySet())
			for (Method m : l.getClass().getMethods())
				if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0].isInstance(event))
					try {
						m.invoke(l, event);
					} catch (IllegalAccessException | InvocationTargetException e) {
						Bukkit.getServer().error("Could not pass event " + event.getClass().getSimpleName(), e.getCause());
					}
	}
}
