// Stand-in for Vault's economy API, which no registry we reach serves: only what the plugin calls.
package net.milkbowl.vault.economy;

import org.bukkit.entity.Player;

public interface Economy {
	EconomyResponse withdrawPlayer(Player player, double amount);
	EconomyResponse depositPlayer(Player player, double amount);
}
