// Stand-in for the Bukkit 1.12 API, which no registry we reach serves: only what the plugin and the stand-in server use.
package org.bukkit.block;

// Blocks write through to their world, so there is nothing left to update.
public class BlockState {
	public boolean update() { return true; }
}
