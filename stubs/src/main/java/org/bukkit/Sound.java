// Stand-in for the Bukkit 1.12 API, which no registry we reach serves: only what the plugin and the stand-in server use.
package org.bukkit;

public enum Sound { BLOCK_NOTE_BASS, BLOCK_NOTE_PLING, ENTITY_PLAYER_LEVELUP }
