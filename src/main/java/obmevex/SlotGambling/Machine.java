package obmevex.SlotGambling;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

/**
 * Caches the state of each machine, keyed by its file name without ".yml". The maps are only
 * usable after initialize() has run.
 */
public class Machine {
	public Plugin plugin;
	public Main main;
	public File path;
	public HashMap<String,YamlConfiguration> loadedMachines;
	private HashMap<String,HashMap<String,Block>> blockPositions;
	private HashMap<String,List<String>> machineBlocks;
	private HashMap<String,Double> price;
	private HashMap<String,Integer> speed;
	public HashMap<String,Integer> running;

	public Machine(Plugin plugin, Main main) {
		this.plugin = plugin;
		this.main = main;
		this.path = main.machines;
	}

	public void initialize() {
		loadedMachines = new HashMap<String,YamlConfiguration>();
		blockPositions = new HashMap<String,HashMap<String,Block>>();
		machineBlocks = new HashMap<String,List<String>>();
		price = new HashMap<String,Double>();
		speed = new HashMap<String,Integer>();
		running = new HashMap<String,Integer>();
	}

	// Comprobamos que la máquina tiene todos los parámetros necesarios
	public boolean hasAllParameters (YamlConfiguration machineFile) {
		if (!machineFile.contains("Blocks") || !machineFile.contains("Price") || !machineFile.contains("Lever") || !machineFile.contains("Row1")
				|| !machineFile.contains("Row2") || !machineFile.contains("Row3")) { return false; } else { return true; }
	}
	// Creamos el fichero de una nueva máquina
	@SuppressWarnings("deprecation")
	public void createMachine (Player p,Block Lever,Block Row,String machineName) {
		// An existing file with the same name is overwritten by the save below.
		File f = new File(path.getPath()+"/"+machineName+".yml");
		try {
			f.createNewFile();
			Reader defConfigStream = new InputStreamReader(main.getResource("DefaultMachine.yml"),"UTF8");
			YamlConfiguration dyml = YamlConfiguration.loadConfiguration(defConfigStream);
			dyml.save(f);
			YamlConfiguration yml = YamlConfiguration.loadConfiguration(f);
			// Generamos la información de la palanca
			Location leverl = Lever.getLocation();
			yml.set("Lever", leverl.getWorld().getName()+"//"+leverl.getBlockX()+"//"+leverl.getBlockY()+"//"+leverl.getBlockZ());
			// Generamos la información de las filas, las filas estarán en la posición del bloque seleccionado, el de la izquierda y el de la derecha,
			// según se haya encarado al empezar la creación de la máquina. Solo por defecto, después se puede editar en el fichero
			Location row2 = Row.getLocation().add(0.5,0,0.5);
			Location pl = p.getLocation();
			// This is the horizontal step from the row toward the player, 0.707 long. For a player
			// due +X at the same height it is (0.707, 0, 0).
			Vector v = new Vector(pl.getBlockX()-row2.getBlockX(),pl.getBlockY()-row2.getBlockY(),pl.getBlockZ()-row2.getBlockZ()).normalize().setY(0).multiply(0.707);
			double x = v.getX(),y=v.getZ();
			double cos = Math.cos(Math.toRadians(90));
			double sin = Math.sin(Math.toRadians(90));
			// Rotating the step by 90 degrees in the XZ plane turns (0.707, 0, 0) into about (0,
			// 0, 0.707), at right angles to the line of sight.
			Vector vrow = new Vector(x * cos - y * sin,v.getY(), x * sin + y * cos);
			Vector nvrow = vrow.clone().multiply(-1);
			// Taking two steps, re-centring on the block between them, moves from z+0.5 to z+1.207
			// (block z+1) and then from z+1.5 to z+2.207 (block z+2). This leaves one block
			// between rows.
			Location row1 = row2.clone().add(vrow).getBlock().getLocation().add(0.5,0,0.5).add(vrow).getBlock().getLocation();
			Location row3 = row2.clone().add(nvrow).getBlock().getLocation().add(0.5,0,0.5).add(nvrow).getBlock().getLocation();
			row2 = row2.getBlock().getLocation();
			yml.set("Row1", row1.getWorld().getName()+"//"+row1.getBlockX()+"//"+row1.getBlockY()+"//"+row1.getBlockZ());
			yml.set("Row2", row2.getWorld().getName()+"//"+row2.getBlockX()+"//"+row2.getBlockY()+"//"+row2.getBlockZ());
			yml.set("Row3", row3.getWorld().getName()+"//"+row3.getBlockX()+"//"+row3.getBlockY()+"//"+row3.getBlockZ());
			// Añadimos la velocidad por defecto
			yml.set("Speed", 2);
			yml.save(f);
			// Cargamos la máquina al plugin
			loadMachine(f);
		} catch (IOException e) { e.printStackTrace(); }
	}
	// Cargamos todos los parámetros de la máquina al plugin y comprobamos que está bien escrito el archivo
	@SuppressWarnings("deprecation")
	public boolean loadMachine (File machine) {
		YamlConfiguration machineFile = YamlConfiguration.loadConfiguration(machine);
		String name = machine.getName().replace(".yml","");
		if (hasAllParameters(machineFile)) {
			try {
				loadedMachines.put(name,machineFile);
				blockPositions.put(name,new HashMap<String,Block>());
				for (String s : machineFile.getConfigurationSection("").getKeys(false)) {
					// Analizamos cada sección del fichero, hay cuatro opciones: "Blocks", "Price", "Speed" o algo relacionado con la posición de la máquina
					// Lo guardamos en la variable de bloques, precios, velocidades y en posiciones respectivamente
					if (s.equals("Blocks")) {
						List<String> items = new ArrayList<String>();
						for (String str : machineFile.getConfigurationSection(s).getKeys(false)) {
							// Each Blocks entry is flattened to "key%percentage/reward/message".
							// Other methods split the key on "-" as "id-data". For example, key
							// "1-0" with Percentage 20, Reward 50 and no Win-message gives
							// "1-0%20/50/null".
							items.add(str+"%"+machineFile.getInt(s+"."+str+".Percentage")+"/"+machineFile.getInt(s+"."+str+".Reward")+"/"
									+machineFile.getString(s+"."+str+".Win-message"));
						}
						machineBlocks.put(name, items);
					} else if (s.equals("Price")) {
						price.put(name, machineFile.getDouble(s));
					} else if (s.equals("Speed")) {
						// The timer period is 6 minus Speed. The upper limit of 5 keeps the period
						// at one tick or more.
						if (machineFile.getInt(s) > 5) {
							unloadMachine(name); return false;
						}
						speed.put(name, machineFile.getInt(s));
					} else {
						// Every other top-level key is read as a position in the form
						// "world//x//y//z". An unknown world throws NullPointerException, too few
						// parts ArrayIndexOutOfBoundsException and a part that is no number
						// NumberFormatException; all are caught below.
						String[] info = machineFile.getString(s).split("//");
						blockPositions.get(name).put(s, Bukkit.getWorld(info[0]).getBlockAt(new Location(Bukkit.getWorld(info[0]),Integer.valueOf(info[1]),
								Integer.valueOf(info[2]),Integer.valueOf(info[3]))));
					}
				}
				// With no Speed key the speed is 1, which gives a period of 5 ticks.
				if (!speed.containsKey(name)) {
					speed.put(name, 1);
				}
				return true;
			} catch (NullPointerException e) { unloadMachine(name); return false; } catch (ArrayIndexOutOfBoundsException | NumberFormatException e2) {
				unloadMachine(name); return false; }
		}
		return false;
	}
	// Descargamos la máquina, así borramos todos los datos de la máquina cargados en caché
	public void unloadMachine (String machineName) {
		loadedMachines.remove(machineName);
		blockPositions.remove(machineName);
		machineBlocks.remove(machineName);
		price.remove(machineName);
		speed.remove(machineName);
		// The timer is cancelled first, while its id is still in running.
		cancelTask(machineName);
		running.remove(machineName);
	}
	// Utilizamos la anterior función para eliminar los datos cargados en caché, y luego borramos el fichero
	// de la máquina para eliminarla.
	public void removeMachine (String machineName) {
		// The machine is unloaded before its file is deleted, so its timer cannot keep running.
		unloadMachine(machineName);
		new File(path.getPath()+"/"+machineName+".yml").delete();
	}

	// Obtenemos el nombre de la máquina en base a la palanca
	public String getLeverMachine (Block lever) {
		for (String machine : blockPositions.keySet()) {
			// hasAllParameters requires a Lever, so every loaded machine has one. Locations are
			// compared as text, which includes the world. The method returns null if no machine
			// uses this lever.
			if (blockPositions.get(machine).get("Lever").getLocation().toString().equals(lever.getLocation().toString())) {
				return machine;
			}
		}
		return null;
	}

	// Comprobamos que la máquina tiene items como recompensa
	public boolean hasItems(String machine) {
		return !machineBlocks.get(machine).isEmpty();
	}
	// Comprobamos que la máquina está funcionando
	public boolean isRunning(String machine) {
		return running.containsKey(machine);
	}
	// Obtenemos el precio de la máquina
	public double getPrice(String machine) {
		return price.get(machine);
	}
	// Mostramos la información de la máquina a un jugador que se le debe de pasar también
	@SuppressWarnings("deprecation")
	public void sendMachineInfo(Player player,String machineName) {
		player.sendMessage(ChatColor.DARK_GRAY+"-----------{ "+ChatColor.BLUE+machineName+ChatColor.DARK_GRAY+" }-----------");
		player.sendMessage(ChatColor.GOLD+"  Price: "+ChatColor.GRAY+getPrice(machineName)+"$");
		player.sendMessage(ChatColor.GOLD+"  Rewards:");
		for (String material : machineBlocks.get(machineName)) {
			// For an entry "id-data%pct/reward/message", info holds the id and the data, and the
			// second "/" part is the reward.
			String[] info = material.split("/")[0].split("%")[0].split("-");
			String reward = material.split("/")[1];
			Material type = Material.getMaterial(Integer.valueOf(info[0]));
			player.sendMessage(ChatColor.GOLD+"    - "+ChatColor.GRAY+type.toString().toLowerCase()+":"+info[1]+"   --> "+reward+"$");
		}
	}
	// Cancelamos una tarea y la quitamos de la lista
	public void cancelTask(String machineName) {
		if (running.containsKey(machineName)) {
			Bukkit.getScheduler().cancelTask(running.get(machineName));
			running.remove(machineName);
		}
	}
	// Calculamos el vector hacia el jugador desde la fila que pasemos
	public Vector getRowStopEffectVector(Player player,Block row) {
		Location l1 = row.getLocation().add(0.5,0,0.5), l2 = player.getEyeLocation();
		return new Vector(l2.getBlockX()-l1.getBlockX(),l2.getBlockY()-l1.getBlockY(),l2.getBlockZ()-l1.getBlockZ()).normalize().setY(0).multiply(0.707);
	}
	// Empezamos a mover los bloques y ponemos la máquina a funcionar
	@SuppressWarnings("deprecation")
	public void startMachine(final Player player,final String machineName) {
		final Block row1 = blockPositions.get(machineName).get("Row1");
		final Block row2 = blockPositions.get(machineName).get("Row2");
		final Block row3 = blockPositions.get(machineName).get("Row3");
		final List<Block> rows = new ArrayList<Block>();
		rows.add(row1);rows.add(row2);rows.add(row3);
		Vector dec = new Vector(0,0,0);
		// If the player is in another world the offset stays zero, and the note effect appears
		// straight above the row.
		if (player.getWorld()==row2.getWorld()) {
			dec = getRowStopEffectVector(player,row2);
		}
		final Vector v = dec;
		// For example, speed 2 gives a 4-tick period, so the 30 steps take 120 ticks.
		int period = 6 - speed.get(machineName);
		running.put(machineName, Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
			// This is the same list object as rows, so removing a row from it stops only that
			// column.
			List<Block> listrows = rows;
			List<String> blocks = machineBlocks.get(machineName);
			World w = row1.getWorld();
			// Row1 stops after 20 steps, Row2 after 25, and Row3 on step 30, when time reaches 0.
			int time = 30;
			public void run() {
				time--;
				// Bajamos los bloques de cada fila y ponemos uno al azar arriba
				for (Block row : listrows) {
					// Each column shifts down by one: the row takes the block above it, that block
					// takes the one above it, and the top gets a new random block.
					Location l = row.getLocation(); l.add(0,1,0);
					Block b2 = w.getBlockAt(l); l.add(0,1,0);
					Block b3 = w.getBlockAt(l);
					row.setTypeIdAndData(b2.getTypeId(),b2.getData(),false);
					b2.setTypeIdAndData(b3.getTypeId(),b3.getData(),false);
					String[] info = selectRandomBlock(blocks).split("-");
					b3.setTypeIdAndData(Integer.valueOf(info[0]),Byte.parseByte(info[1]),false);
				}
				// Sonido de funcionamiento
				w.playSound(row2.getLocation(),Sound.BLOCK_NOTE_BASS,1,1);
				if (time==10) {
					// Sonido de fila parada
					w.playEffect(row1.getLocation().add(0.5,1.5,0.5).add(v).getBlock().getLocation().add(0.5,0.5,0.5),Effect.NOTE,1);
					w.playSound(row2.getLocation(),Sound.BLOCK_NOTE_PLING,1,3);
					// Quitamos la fila
					listrows.remove(row1);
				} else if (time==5) {
					// Sonido de fila parada
					w.playEffect(row2.getLocation().add(0.5,1.5,0.5).add(v).getBlock().getLocation().add(0.5,0.5,0.5),Effect.NOTE,1);
					w.playSound(row2.getLocation(),Sound.BLOCK_NOTE_PLING,1,3);
					// Quitamos la fila
					listrows.remove(row2);
				} else if (time==0) {
					// Sonido de fila parada
					w.playEffect(row3.getLocation().add(0.5,1.5,0.5).add(v).getBlock().getLocation().add(0.5,0.5,0.5),Effect.NOTE,1);
					w.playSound(row2.getLocation(),Sound.BLOCK_NOTE_PLING,1,3);
					// Cancelamos la tarea y la quitamos del HashMap
					cancelTask(machineName);
					// Comprobamos si el jugador ganó o no
					Block l1 = row1.getLocation().add(0,1,0).getBlock(),l2=row2.getLocation().add(0,1,0).getBlock(),l3=row3.getLocation().add(0,1,0).getBlock();
					// A win needs the block one above each row to match in both type and data.
					if (l1.getType()==l2.getType() && l1.getData()==l2.getData() && l1.getType()==l3.getType() && l1.getData()==l3.getData()) {
						String info = l1.getTypeId()+"-"+l1.getData();
						double money = 0;
						String winmessage = null;
						// If several entries share the same key, the last one sets the reward.
						// With no match the deposit is 0.
						for (String block : blocks) {
							if (block.split("/")[0].split("%")[0].equals(info)) {
								money = Double.parseDouble(block.split("/")[1]);
								winmessage = block.split("/")[2];
							}
						}
						// A missing Win-message was concatenated as the text "null" while loading.
						if (winmessage.equals("null")) {
							winmessage = main.langFile.getString(main.msg+"Win");
						}
						main.econ.depositPlayer(player, money);
						if (player.getWorld()==w) {
							player.playSound(row2.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
						}
						player.sendMessage(main.addPrefix(winmessage.replace("%money%",String.valueOf(money))));
					} else {
						player.sendMessage(main.addPrefix(main.langFile.getString(main.msg+"Lose")));
					}
				}
			}
		}, period, period).getTaskId());
	}
	// Seleccionamos un bloque de manera aleatoria, usando los porcentajes como base
	public String selectRandomBlock(List<String> blocks) {
		int max = 0;
		for (String block : blocks) {
			max+=Integer.parseInt(block.split("/")[0].split("%")[1]);
		}
		Random r = new Random();
		// The result falls in 1..max and is matched against running totals. For example, weights
		// 20 and 30 give max 50: 1–20 picks the first entry and 21–50 the second. max must be
		// above zero, because nextInt rejects zero.
		int result = r.nextInt(max)+1;
		int pos = 0;
		for (String block : blocks) {
			pos+=Integer.parseInt(block.split("/")[0].split("%")[1]);
			if (result <= pos) {
				return block.split("/")[0].split("%")[0];
			}
		}
		return null;
	}
}
