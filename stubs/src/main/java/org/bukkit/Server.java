// Stand-in for the Minecraft server that hosts the plugin: one world, players typed in at the console, no game.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Loads the plugin named by plugin.yml, gives it an in-memory economy through the services
 * manager, and runs console lines and scheduled tasks on one tick thread, 20 ticks a second.
 * Console lines: "[/]SlotGambling ...", "join p x y z", "op p", "as p /SlotGambling ...",
 * "click p left|right x y z", "setblock x y z id [data]", "getblock x y z", "money p [amount]", "stop".
 */
public class Server {
	final Logger logger = Logger.getAnonymousLogger();
	final PluginManager pluginManager = new PluginManager();
	final BukkitScheduler scheduler = new BukkitScheduler();
	final World world = new World("world");
	private final ServicesManager services = new ServicesManager();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Map<String, Double> balances = new HashMap<String, Double>();
	private final PrintStream out;
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) { print(message); }
		public boolean hasPermission(String permission) { return true; }
	};
	private JavaPlugin plugin;
	private Command command;
	private boolean running = true;

	public Server(PrintStream out) {
		this.out = out;
		Bukkit.server = this;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord r) { print("[" + r.getLevel() + "] " + r.getMessage()); }
			public void flush() {}
			public void close() {}
		});
		services.register(Economy.class, new Economy() {
			public EconomyResponse withdrawPlayer(Player player, double amount) {
				double balance = balance(player.getName());
				if (amount > balance)
					return new EconomyResponse(false);
				balances.put(player.getName(), balance - amount);
				return new EconomyResponse(true);
			}

			public EconomyResponse depositPlayer(Player player, double amount) {
				balances.put(player.getName(), balance(player.getName()) + amount);
				return new EconomyResponse(true);
			}
		});
	}

	public ServicesManager getServicesManager() { return services; }

	// Colour codes are left out of what the console shows.
	public void print(String text) { out.println(text.replaceAll("\u00a7.", "")); }

	public void error(String message, Throwable e) {
		print("[SEVERE] " + message);
		e.printStackTrace(out);
	}

	private double balance(String name) { return balances.containsKey(name) ? balances.get(name) : 0; }

	// Creates the main class that plugin.yml names and enables it, in a working directory that,
	// as on a real server, has a plugins folder.
	public JavaPlugin load() throws IOException, ReflectiveOperationException {
		new File("plugins").mkdir();
		PluginDescriptionFile description;
		try (Reader reader = new InputStreamReader(getClass().getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
			description = new PluginDescriptionFile(reader);
		}
		plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(description);
		command = description.getCommand();
		logger.info("Enabling " + description.getName() + " v" + description.getVersion());
		plugin.onEnable();
		return plugin;
	}

	public void tick() { scheduler.tick(); }

	public void run(String line) {
		String[] w = line.trim().split("\\s+");
		try {
			switch (w[0]) {
			case "":
				break;
			case "join":
				players.computeIfAbsent(w[1], name -> new Player(name, null)).location = new Location(world,
						Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
				break;
			case "op":
				player(w[1]).op = true;
				break;
			case "as":
				command(player(w[1]), Arrays.copyOfRange(w, 2, w.length));
				break;
			case "click":
				PlayerInteractEvent event = new PlayerInteractEvent(player(w[1]), Action.valueOf(w[2].toUpperCase() + "_CLICK_BLOCK"), block(w, 3));
				pluginManager.callEvent(event);
				Block clicked = event.getClickedBlock();
				// As in the game, a right-click that no listener cancelled flips a lever.
				if (!event.isCancelled() && event.getAction() == Action.RIGHT_CLICK_BLOCK && clicked.getType() == Material.LEVER)
					clicked.setData((byte) (clicked.getData() ^ 0x8));
				break;
			case "setblock":
				block(w, 1).setTypeIdAndData(Integer.parseInt(w[4]), w.length > 5 ? Byte.parseByte(w[5]) : 0, false);
				break;
			case "getblock":
				Block b = block(w, 1);
				print(b.getTypeId() + ":" + b.getData() + " " + b.getType());
				break;
			case "money":
				if (w.length > 2)
					balances.put(w[1], Double.parseDouble(w[2]));
				print(w[1] + " has " + balance(w[1]) + "$");
				break;
			case "stop":
				running = false;
				break;
			default:
				command(console, w);
			}
		} catch (RuntimeException e) {
			error("Could not run: " + line, e);
		}
	}

	private Player player(String name) {
		if (!players.containsKey(name))
			throw new IllegalArgumentException("No player " + name + " has joined");
		return players.get(name);
	}

	private Block block(String[] w, int i) {
		return new Block(world, Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
	}

	// As a server does, prints the usage text when the command's handler returns false, and
	// refuses the command of a disabled plugin.
	private void command(CommandSender sender, String[] words) {
		String label = words[0].replaceFirst("^/", "");
		if (!label.equalsIgnoreCase(command.getName()))
			sender.sendMessage("Unknown command");
		else if (!pluginManager.isPluginEnabled(plugin))
			sender.sendMessage("Cannot run " + label + ": " + plugin.getDescription().getName() + " is disabled");
		else if (!plugin.onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length)))
			for (String usage : command.getUsage().replace("<command>", label).split("\n"))
				sender.sendMessage(usage);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(System.out);
		server.load();
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread console = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;)
					lines.add(line);
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		console.setDaemon(true);
		console.start();
		for (long next = System.currentTimeMillis(); server.running; next += 50) {
			for (String line; server.running && (line = lines.poll()) != null;)
				server.run(line);
			server.tick();
			Thread.sleep(Math.max(0, next + 50 - System.currentTimeMillis()));
		}
	}
}
