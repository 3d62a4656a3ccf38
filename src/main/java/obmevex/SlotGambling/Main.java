/*
 * Runs a Bukkit slot-machine plugin. It prepares a data folder and a language YAML, adding
 * defaults only for keys that are missing, hooks into the Vault economy, and on a later scheduler
 * tick loads every file in the Machines folder through Machine. Lever clicks either move a player
 * through machine creation, tracked in selection and selectedLever, or, for a loaded machine's
 * lever, charge its price and start it (right click) or show its info (left click). Creation needs
 * three steps in order: the create command, a lever click, then a block click.
 */
package obmevex.SlotGambling;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.material.Lever;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	Machine			machine;
	/**
	 * These paths are relative to the server's working directory, and the machines and lang paths
	 * are built from dir when the fields are initialised.
	 */
	File			dir			= new File("plugins/SlotGambling"),
					machines	= new File(dir.getPath()+"/Machines"),
					lang		= new File(dir.getPath()+"/Lang.yml");
	/**
	 * Stays null until onEnable runs, so addPrefix and every message lookup depend on onEnable
	 * having run first.
	 */
	YamlConfiguration langFile;
	/**
	 * Prefix for message keys; for example msg+"Win" reads the key "Message.Win".
	 */
	String			msg			= "Message.";
	/**
	 * Each value is the machine name, then "//", then the stage, "Lever" or "Block". The name may
	 * itself contain "//", so readers rebuild it from every segment except the last.
	 */
	HashMap<UUID, String>	selection;	//UUID, Name of the machine + //(Creation status)
	/**
	 * Holds the lever picked in the Lever stage until the Block stage passes it to createMachine.
	 */
	HashMap<UUID, Block>	selectedLever;		//UUID, Block selected (the lever)
	public Economy econ = null;

	/**
	 * Prefix is read on every call, so a reload picks up an edited prefix. '&' colour codes are
	 * translated in both the prefix and s.
	 */
	String addPrefix(String s) {
		return ChatColor.translateAlternateColorCodes('&', langFile.getString("Prefix")+s);
	}

	/**
	 * econ stays null when no Economy provider is registered, so the method returns false and
	 * onEnable disables the plugin.
	 */
	private boolean setupEconomy() {
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
		if (economyProvider != null) {
			econ = economyProvider.getProvider();
		}
		return (econ != null);
	}

	/**
	 * Both paths are made absolute and normalised so that ".." segments collapse before startsWith
	 * compares them element by element. For example, the name "../Lang" gives
	 * plugins/SlotGambling/Machines/../Lang.yml, which normalises to
	 * plugins/SlotGambling/Lang.yml, outside Machines, so the result is false. A path that cannot
	 * be formed also gives false.
	 */
	private boolean isInMachines(File f) {
		try {
			Path base = machines.toPath().toAbsolutePath().normalize();
			return f.toPath().toAbsolutePath().normalize().startsWith(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}

	/**
	 * Errors are only printed, and the caller carries on as if the save worked.
	 */
	void saveFile(YamlConfiguration fc, File f) {
		try {
			fc.save(f);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Errors are only printed, so after a failed load fc may not hold the file's contents.
	 */
	void loadFile(YamlConfiguration fc, File f) {
		try {
			fc.load(f);
		} catch (IOException | InvalidConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rereads the language file, drops any creation in progress by replacing both maps, and calls
	 * machine.initialize before loading files. Every file in Machines is passed to loadMachine.
	 * Successes are counted, and each failure is logged as Missing-param with ".yml" removed from
	 * its name.
	 */
	public void load() {
		loadFile(langFile, lang);
		selection = new HashMap<UUID, String>();
		selectedLever = new HashMap<UUID, Block>();
		machine.initialize();
		int i = 0;
		for(File f : machines.listFiles())
			if(machine.loadMachine(f))
				i++;
			else
				Bukkit.getLogger().info(addPrefix(langFile.getString(msg+"Missing-param").replace("%machine%", f.getName().replace(".yml", ""))));
		Bukkit.getLogger().info(addPrefix("Loaded "+i+" machines"));
	}

	/**
	 * The listener is registered first, then the folders and language file are created and filled
	 * with defaults. The Machine object is built before the economy check, and machines are loaded
	 * only if that check passes.
	 */
	public void onEnable() {
		Bukkit.getPluginManager().registerEvents(this, this);
		try {
			if(!dir.exists())
				dir.mkdir();
			if(!machines.exists())
				machines.mkdir();
			if(!lang.exists())
				lang.createNewFile();

			// A file that createNewFile has just made is empty, so every default below gets set.
			// Keys the user has edited are kept.
			langFile = YamlConfiguration.loadConfiguration(lang);
			if(langFile.get("Prefix")==null)
				langFile.set("Prefix", "&6&l[&3Slot&2Gambling&6&l] &7");
			if(langFile.get(msg+"Already-running")==null)
				langFile.set(msg+"Already-running", "This machine is already running, please, wait");
			if(langFile.get(msg+"No-money")==null)
				langFile.set(msg+"No-money", "Sorry but you don't have enough money. Price: %money%$");
			if(langFile.get(msg+"Win")==null)
				langFile.set(msg+"Win", "Congratulations, you won %money%$!");
			if(langFile.get(msg+"Lose")==null)
				langFile.set(msg+"Lose", "Sorry, you lost...");
			if(langFile.get(msg+"Select-lever")==null)
				langFile.set(msg+"Select-lever", "Please, select the lever of the new machine");
			if(langFile.get(msg+"Select-block")==null)
				langFile.set(msg+"Select-block", "Now, select the block that will be the bottom block of the second blocks row. Remember that on every direction, this plugin will create two invisible rows to complete the three rows. Use the lever after finishing the creation to check the final result");
			if(langFile.get(msg+"Machine-created")==null)
				langFile.set(msg+"Machine-created", "The machine %machine% has been created");
			if(langFile.get(msg+"Machine-loaded")==null)
				langFile.set(msg+"Machine-loaded", "The machine %machine% has been loaded");
			if(langFile.get(msg+"Machine-unloaded")==null)
				langFile.set(msg+"Machine-unloaded", "The machine %machine% has been unloaded");
			if(langFile.get(msg+"Machine-removed")==null)
				langFile.set(msg+"Machine-removed", "The machine %machine% has been removed");
			if(langFile.get(msg+"Not-loaded")==null)
				langFile.set(msg+"Not-loaded", "&4Sorry but this machine is not loaded");
			if(langFile.get(msg+"No-exists")==null)
				langFile.set(msg+"No-exists", "&4Sorry but this machine doesn't exists");
			if(langFile.get(msg+"Already-exists")==null)
				langFile.set(msg+"Already-exists", "&4Sorry but this machine already exists");
			if(langFile.get(msg+"Already-creating")==null)
				langFile.set(msg+"Already-creating", "&4Sorry but you are already creating a new machine");
			if(langFile.get(msg+"Missing-param")==null)
				langFile.set(msg+"Missing-param", "The machine %machine% hasn't got some of the required parameters, so, this machine didn't get loaded");
			if(langFile.get(msg+"Reload")==null)
				langFile.set(msg+"Reload", "Plugin has been reloaded");
			if(langFile.get(msg+"No-permission")==null)
				langFile.set(msg+"No-permission", "&4Sorry but you don't have permissions for this");
			if(langFile.get(msg+"Console-denied")==null)
				langFile.set(msg+"Console-denied", "&4Sorry but you can't use this command in console");
			// Writes the added defaults back so the user can edit them.
			saveFile(langFile, lang);
		} catch (IOException e) {
			e.printStackTrace();
		}

		new Metrics(this);
		Bukkit.getLogger().info("Plugin connected to BStats");

		machine = new Machine(this, this);
		// Returning here also skips load, so selection and selectedLever stay null.
		if(!setupEconomy()) {
			Bukkit.getPluginManager().disablePlugin(this);
			return;
		}

		// A delay of 0 runs load on the scheduler's first tick, not inside onEnable.
		Bukkit.getScheduler().runTaskLater(this, new Runnable() {
			@Override
			public void run() {
				load();
			}
		}, 0);
	}

	/**
	 * True only if parseInt accepts the whole string: "12" gives true, while "1.5", "" and values
	 * outside the int range give false.
	 */
	public boolean isInt(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch(NumberFormatException ex) {
			return false;
		}
	}

	@SuppressWarnings("deprecation")
	@EventHandler
	public void onBlockClick(PlayerInteractEvent e) {
		UUID uuid = e.getPlayer().getUniqueId();
		if(e.getClickedBlock()!=null&&e.getClickedBlock().getType()==Material.LEVER) {
			if(selection.containsKey(uuid)) {
				// For example, "my//slot//Lever" splits into ["my","slot","Lever"], so the stage
				// is "Lever" and the name is rebuilt as "my//slot".
				String[] info = selection.get(uuid).split("//");
				if(info[info.length-1].equals("Lever")) {
					// Cancelling keeps the chosen lever from toggling while it is being selected.
					e.setCancelled(true);
					selectedLever.put(uuid, e.getClickedBlock());
					String name = info[0];
					for(int i=1; i<info.length-1; i++)
						name += "//"+info[i];
					selection.put(uuid, name+"//Block");
					e.getPlayer().sendMessage(addPrefix(langFile.getString(msg+"Select-block")));
					return;
				}
			}
			else {
				// A null result means the lever belongs to no loaded machine, and the click goes
				// ahead normally.
				String s = machine.getLeverMachine(e.getClickedBlock());
				if(s!=null) {
					if(e.getAction()==Action.RIGHT_CLICK_BLOCK) {
						// The running check comes before the withdrawal, so nobody is charged for
						// a busy machine.
						if(!machine.isRunning(s)) {
							double money = machine.getPrice(s);
							// If the payment succeeds, the event is not cancelled, so the lever
							// flips as usual; the task below flips its powered state back after 8
							// ticks. If it fails, the event is cancelled and the lever stays put.
							EconomyResponse er = econ.withdrawPlayer(e.getPlayer(), money);
							if(er.transactionSuccess()) {
								machine.startMachine(e.getPlayer(), s);
								//Change the state of the lever after 8 ticks
								Bukkit.getScheduler().runTaskLater(this, new Runnable() {
									@Override
									public void run() {
										@SuppressWarnings("deprecation")
										Lever lever = new Lever(e.getClickedBlock().getType(), e.getClickedBlock().getData());
										lever.setPowered(!lever.isPowered());
										e.getClickedBlock().setData(lever.getData());
										e.getClickedBlock().getState().update();
									}
								}, 8);
							}
							else {
								e.setCancelled(true);
								e.getPlayer().sendMessage(addPrefix(langFile.getString(msg+"No-money").replace("%money%", String.valueOf(money))));
							}
						}
						else {
							e.setCancelled(true);
							e.getPlayer().sendMessage(addPrefix(langFile.getString(msg+"Already-running")));
						}
					}
					else if(e.getAction()==Action.LEFT_CLICK_BLOCK) {
						// Cancelled so a left click only shows the machine's info.
						e.setCancelled(true);
						machine.sendMachineInfo(e.getPlayer(), s);
					}
				}
			}
		}
		else if(selection.containsKey(uuid)) {
			String[] info = selection.get(uuid).split("//");
			if(info[info.length-1].equals("Block")) {
				e.setCancelled(true);
				String name = info[0];
				for(int i=1; i<info.length-1; i++)
					name += "//"+info[i];
				// Uses the lever stored in the Lever stage. Clearing both maps afterwards lets the
				// player start another creation.
				machine.createMachine(e.getPlayer(), selectedLever.get(uuid), e.getClickedBlock(), name);
				selectedLever.remove(uuid);
				selection.remove(uuid);
				e.getPlayer().sendMessage(addPrefix(langFile.getString(msg+"Machine-created").replace("%machine%", name)));
			}
		}
	}

	void getCommands(CommandSender sender) {
		sender.sendMessage(ChatColor.DARK_GRAY+"------------------- "+ChatColor.translateAlternateColorCodes('&', langFile.getString("Prefix"))+ChatColor.DARK_GRAY+"-------------------");
		sender.sendMessage("    "+ChatColor.GOLD+"/SlotGambling List"+ChatColor.GRAY+": Get all the loaded machines");
		sender.sendMessage("    "+ChatColor.GOLD+"/SlotGambling Create (File Name)"+ChatColor.GRAY+": Create a new machine");
		sender.sendMessage("    "+ChatColor.GOLD+"/SlotGambling Load (File Name)"+ChatColor.GRAY+": Load a machine");
		sender.sendMessage("    "+ChatColor.GOLD+"/SlotGambling Unload (File Name)"+ChatColor.GRAY+": Unload a machine");
		sender.sendMessage("    "+ChatColor.GOLD+"/SlotGambling Remove (File Name)"+ChatColor.GRAY+": Remove a machine");
		sender.sendMessage("    "+ChatColor.GOLD+"/SlotGambling Reload"+ChatColor.GRAY+": Reload the plugin");
		sender.sendMessage("    "+ChatColor.GOLD+"/SlotGambling Info"+ChatColor.GRAY+": Get the info of the plugin");
	}

	void getInfo(CommandSender sender) {
		sender.sendMessage(ChatColor.DARK_GRAY+"------------------- "+ChatColor.translateAlternateColorCodes('&', langFile.getString("Prefix"))+ChatColor.DARK_GRAY+"-------------------");
		sender.sendMessage("    "+ChatColor.GOLD+"Info:");
		sender.sendMessage("    "+ChatColor.GOLD+"    Created by: "+ChatColor.YELLOW+"slotdev");
		sender.sendMessage("    "+ChatColor.GOLD+"    Version: "+ChatColor.YELLOW+this.getDescription().getVersion());
	}

	/**
	 * Returns false for no arguments or an unknown subcommand, which also makes Bukkit show the
	 * command's usage, and true otherwise. Subcommands match regardless of case, but args[1] is
	 * used exactly as typed.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if(command.getName().equalsIgnoreCase("SlotGambling")) {
			if(args.length==0) {
				getCommands(sender);
				return false;
			}
			else if(args[0].equalsIgnoreCase("reload")) {
				if(sender.hasPermission("SlotGambling.Reload")) {
					// Loops over a copy, so changes that cancelTask makes to running cannot
					// disturb the loop.
					HashMap<String, Integer> tasks = new HashMap<String, Integer>(machine.running);
					for(String machineName : tasks.keySet())
						machine.cancelTask(machineName);
					load();
					sender.sendMessage(addPrefix(langFile.getString(msg+"Reload")));
				}
				else
					sender.sendMessage(addPrefix(langFile.getString(msg+"No-permission")));
			}
			else if(args[0].equalsIgnoreCase("list")) {
				if(sender.hasPermission("SlotGambling.List")) {
					sender.sendMessage(ChatColor.DARK_GRAY+"-----------{ " + ChatColor.BLUE+"Machines"+ChatColor.DARK_GRAY+" }-----------");
					sender.sendMessage(ChatColor.GOLD+"  Machines:");
					if(!machine.loadedMachines.isEmpty())
						for(String machineName : machine.loadedMachines.keySet())
							sender.sendMessage(ChatColor.GOLD+"    - "+ChatColor.GRAY+machineName);
					else
						sender.sendMessage(ChatColor.GOLD+"    - "+ChatColor.GRAY+"Empty :(");
				}
				else
					sender.sendMessage(addPrefix(langFile.getString(msg+"No-permission")));
			}
			else if(args[0].equalsIgnoreCase("create")) {
				// Creation needs later block clicks, so only players may start it. The checks run
				// in this order: sender type, argument count, permission, then the file.
				if(sender instanceof Player) {
					if(args.length>=2) {
						Player p = (Player)sender;
						if(sender.hasPermission("SlotGambling.Create")) {
							File f = new File(machines.getPath()+"/"+args[1]+".yml");
							// A file that already exists and a path outside Machines both report
							// Already-exists.
							if(!f.exists() && isInMachines(f)) {
								if(!selection.containsKey(p.getUniqueId())) {
									// Starts the flow in the Lever stage, which onBlockClick moves
									// on to Block.
									selection.put(p.getUniqueId(), args[1]+"//Lever");
									sender.sendMessage(addPrefix(langFile.getString(msg+"Select-lever")));
								}
								else
									sender.sendMessage(addPrefix(langFile.getString(msg+"Already-creating")));
							}
							else
								sender.sendMessage(addPrefix(langFile.getString(msg+"Already-exists")));
						}
						else
							sender.sendMessage(addPrefix(langFile.getString(msg+"No-permission")));
					}
					else
						sender.sendMessage(addPrefix("/SlotGambling Create (File Name)"));
				}
				else
					sender.sendMessage(addPrefix(langFile.getString(msg+"Console-denied")));
			}
			else if(args[0].equalsIgnoreCase("load")) {
				if(args.length>=2) {
					if(sender.hasPermission("SlotGambling.Load")) {
						File f = new File(machines.getPath()+"/"+args[1]+".yml");
						// Loading needs a file inside Machines. loadMachine returning false is
						// reported as missing parameters.
						if(f.exists() && isInMachines(f)) {
							if(machine.loadMachine(f))
								sender.sendMessage(addPrefix(langFile.getString(msg+"Machine-loaded").replace("%machine%", args[1])));
							else
								sender.sendMessage(addPrefix(langFile.getString(msg+"Missing-param").replace("%machine%", f.getName().replace(".yml", ""))));
						}
						else
							sender.sendMessage(addPrefix(langFile.getString(msg+"No-exists")));
					}
					else
						sender.sendMessage(addPrefix(langFile.getString(msg+"No-permission")));
				}
				else
					sender.sendMessage(addPrefix("/SlotGambling Load (File Name)"));
			}
			else if(args[0].equalsIgnoreCase("unload")) {
				if(args.length>=2) {
					if(sender.hasPermission("SlotGambling.Unload")) {
						// Looks up the exact loaded name, not the file, so a machine can be
						// unloaded even if its file is gone.
						if(machine.loadedMachines.containsKey(args[1])) {
							machine.unloadMachine(args[1]);
							sender.sendMessage(addPrefix(langFile.getString(msg+"Machine-unloaded").replace("%machine%", args[1])));
						}
						else
							sender.sendMessage(addPrefix(langFile.getString(msg+"Not-loaded")));
					}
					else
						sender.sendMessage(addPrefix(langFile.getString(msg+"No-permission")));
				}
				else
					sender.sendMessage(addPrefix("/SlotGambling Unload (File Name)"));
			}
			else if(args[0].equalsIgnoreCase("remove")) {
				if(args.length>=2) {
					if(sender.hasPermission("SlotGambling.Remove")) {
						File f = new File(machines.getPath()+"/"+args[1]+".yml");
						// Removal needs the file to exist inside Machines, whether or not the
						// machine is loaded.
						if(f.exists() && isInMachines(f)) {
							machine.removeMachine(args[1]);
							sender.sendMessage(addPrefix(langFile.getString(msg+"Machine-removed").replace("%machine%", args[1])));
						}
						else
							sender.sendMessage(addPrefix(langFile.getString(msg+"No-exists")));
					}
					else
						sender.sendMessage(addPrefix(langFile.getString(msg+"No-permission")));
				}
				else
					sender.sendMessage(addPrefix("/SlotGambling Remove (File Name)"));
			}
			else if(args[0].equalsIgnoreCase("info")) {
				// Needs no permission, unlike the other subcommands.
				getInfo(sender);
			}
			else {
				getCommands(sender);
				return false;
			}
		}
		return true;
	}
}
