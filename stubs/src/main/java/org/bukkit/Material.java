// Stand-in for the Bukkit 1.12 API, which no registry we reach serves: only what the plugin and the stand-in server use.
package org.bukkit;

// Blocks by their numeric 1.12 id: air, the lever and those that DefaultMachine.yml uses.
public enum Material {
	AIR(0), WOOL(35), GOLD_BLOCK(41), IRON_BLOCK(42), DIAMOND_BLOCK(57), LEVER(69);

	private final int id;

	Material(int id) { this.id = id; }

	public static Material getMaterial(int id) {
		for (Material m : values())
			if (m.id == id)
				return m;
		return null;
	}
}
