// Stand-in for the Bukkit 1.12 API, which no registry we reach serves: only what the plugin and the stand-in server use.
package org.bukkit;

public enum ChatColor {
	BLUE('9'), DARK_GRAY('8'), GRAY('7'), GOLD('6'), YELLOW('e');

	private final char code;

	ChatColor(char code) { this.code = code; }

	@Override
	public String toString() { return "\u00a7" + code; }

	// Turns altChar followed by a colour or format code into a section sign and that code.
	public static String translateAlternateColorCodes(char altChar, String text) {
		char[] c = text.toCharArray();
		for (int i = 0; i < c.length - 1; i++)
			if (c[i] == altChar && "0123456789abcdefklmnorABCDEFKLMNOR".indexOf(c[i + 1]) >= 0) {
				c[i] = '\u00a7';
				c[i + 1] = Character.toLowerCase(c[i + 1]);
			}
		return new String(c);
	}
}
