// Stand-in for the Bukkit 1.12 API, which no registry we reach serves: only what the plugin and the stand-in server use.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

// Holds the type id and data of every block that was set; any other block is air. Sounds and
// effects do nothing.
public class World {
	private final String name;
	private final Map<String, int[]> blocks = new HashMap<String, int[]>();

	public World(String name) { this.name = name; }

	public String getName() { return name; }
	public Block getBlockAt(Location l) { return new Block(this, l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
	public void playSound(Location location, Sound sound, float volume, float pitch) {}
	public void playEffect(Location location, Effect effect, int data) {}

	public int[] getBlock(int x, int y, int z) {
		int[] b = blocks.get(x + "," + y + "," + z);
		return b == null ? new int[] {0, 0} : b;
	}

	public void setBlock(int x, int y, int z, int id, int data) { blocks.put(x + "," + y + "," + z, new int[] {id, data}); }
}
