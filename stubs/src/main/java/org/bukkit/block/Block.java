// Stand-in for the Bukkit 1.12 API, which no registry we reach serves: only what the plugin and the stand-in server use.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

// A live view of one position: type and data are kept in the world.
public class Block {
	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() { return world; }
	public Location getLocation() { return new Location(world, x, y, z); }
	public int getTypeId() { return world.getBlock(x, y, z)[0]; }
	public Material getType() { return Material.getMaterial(getTypeId()); }
	public byte getData() { return (byte) world.getBlock(x, y, z)[1]; }
	public void setData(byte data) { world.setBlock(x, y, z, getTypeId(), data); }
	public BlockState getState() { return new BlockState(); }

	public boolean setTypeIdAndData(int type, byte data, boolean applyPhysics) {
		world.setBlock(x, y, z, type, data);
		return true;
	}
}
