// Stand-in for the Bukkit 1.12 API, which no registry we reach serves: only what the plugin and the stand-in server use.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location implements Cloneable {
	private final World world;
	private double x, y, z;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() { return world; }
	public int getBlockX() { return (int) Math.floor(x); }
	public int getBlockY() { return (int) Math.floor(y); }
	public int getBlockZ() { return (int) Math.floor(z); }
	public Block getBlock() { return world.getBlockAt(this); }

	public Location add(double x, double y, double z) {
		this.x += x;
		this.y += y;
		this.z += z;
		return this;
	}

	public Location add(Vector v) { return add(v.getX(), v.getY(), v.getZ()); }

	@Override
	public Location clone() { return new Location(world, x, y, z); }

	@Override
	public String toString() { return "Location{world=" + world.getName() + ",x=" + x + ",y=" + y + ",z=" + z + "}"; }
}
