// Stand-in for the Bukkit 1.12 API, which no registry we reach serves: only what the plugin and the stand-in server use.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

// A player of the stand-in server: an op has every permission, others none.
public class Player implements CommandSender {
	private final String name;
	public Location location;
	public boolean op;

	public Player(String name, Location location) {
		this.name = name;
		this.location = location;
	}

	public String getName() { return name; }
	public UUID getUniqueId() { return UUID.nameUUIDFromBytes(name.getBytes()); }
	public Location getLocation() { return location.clone(); }
	public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }
	public World getWorld() { return location.getWorld(); }
	public void playSound(Location location, Sound sound, float volume, float pitch) {}

	@Override
	public void sendMessage(String message) { Bukkit.getServer().print("[" + name + "] " + message); }

	@Override
	public boolean hasPermission(String permission) { return op; }
}
