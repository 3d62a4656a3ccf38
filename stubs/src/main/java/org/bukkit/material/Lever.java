// Stand-in for the Bukkit 1.12 API, which no registry we reach serves: only what the plugin and the stand-in server use.
package org.bukkit.material;

import org.bukkit.Material;

// Bit 0x8 of a lever's data tells whether it is powered.
public class Lever {
	private byte data;

	public Lever(Material type, byte data) { this.data = data; }

	public byte getData() { return data; }
	public boolean isPowered() { return (data & 0x8) != 0; }
	public void setPowered(boolean powered) { data = (byte) (powered ? data | 0x8 : data & ~0x8); }
}
