package obmevex.SlotGambling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Test;

// Each test starts the stand-in server on an empty plugins folder (under target/) and acts as the
// console or as players.
public class SlotGamblingTest {
	/**
	 * Relative paths, resolved against the same working directory in which Server.load makes its
	 * plugins folder.
	 */
	static final File DIR = new File("plugins/SlotGambling"), MACHINES = new File(DIR, "Machines");
	// One block entry, so every spin wins; the lever is at 10 64 8 and the reels at x 12, 10, 8.
	static final String ONE = "Price: 10\nBlocks:\n  57-0:\n    Percentage: 1\n    Reward: 25\n",
			POSITIONS = "Lever: world//10//64//8\nRow1: world//12//64//10\nRow2: world//10//64//10\nRow3: world//8//64//10\n";

	/**
	 * Collects every line the server and its players print, with colour codes already stripped;
	 * take empties it.
	 */
	ByteArrayOutputStream out;
	Server server;
	Main main;

	@Before
	public void start() throws Exception {
		// Removes Lang.yml and all machine files from earlier tests so the plugin enables as on a
		// first start.
		delete(new File("plugins"));
		boot();
	}

	/**
	 * The Server constructor points Bukkit's static server at the new instance, so after a second
	 * boot all static lookups reach the newest server. The single tick runs tasks queued for the
	 * first tick while enabling, before any output is read.
	 */
	void boot() throws Exception {
		out = new ByteArrayOutputStream();
		server = new Server(new PrintStream(out, true, "UTF-8"));
		main = (Main) server.load();
		server.tick();
	}

	/**
	 * Depth first, so folders are empty before they are deleted; listFiles gives null for a plain
	 * file or a missing path, which ends the recursion.
	 */
	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	static void write(File f, String text) throws IOException { Files.write(f.toPath(), text.getBytes("UTF-8")); }

	static String read(File f) throws IOException { return new String(Files.readAllBytes(f.toPath()), "UTF-8"); }

	/**
	 * The whole output is the failure message, so a failing check shows everything that was
	 * printed.
	 */
	static void expect(String output, String text) { assertTrue(output, output.contains(text)); }

	// What the server printed since the last call.
	String take() {
		String s = out.toString();
		out.reset();
		return s;
	}

	String run(String... lines) {
		for (String line : lines)
			server.run(line);
		return take();
	}

	/**
	 * The Server's own loop runs 20 ticks a second, so for example ticks(40) stands for two
	 * seconds of play.
	 */
	String ticks(int n) {
		for (int i = 0; i < n; i++)
			server.tick();
		return take();
	}

	void player() { run("join Steve 10 64 5", "op Steve", "money Steve 100", "setblock 10 64 8 69"); }

	void loaded(String machine) throws IOException {
		// Speed 5 is the highest value that loads; a file with Speed 6 is refused, as the test of
		// bad files shows.
		write(new File(MACHINES, machine + ".yml"), ONE + POSITIONS + "Speed: 5\n");
		expect(run("SlotGambling load " + machine), "has been loaded");
	}

	@Test
	public void enableWritesLangKeepsEditedMessagesAndLoadsMachines() throws Exception {
		// On an empty folder the plugin loads nothing and writes a Lang.yml with default messages.
		expect(take(), "Loaded 0 machines");
		File lang = new File(DIR, "Lang.yml");
		expect(read(lang), "Lose: Sorry, you lost...");
		// Only Lose is kept; after the restart the edited text must survive while the missing Win
		// key is written back.
		write(lang, "Message:\n  Lose: Bad luck\n");
		write(new File(MACHINES, "good.yml"), ONE + POSITIONS);
		// No positions, so only good.yml counts toward the loaded total.
		write(new File(MACHINES, "broken.yml"), ONE);
		boot();
		String log = take();
		expect(log, "The machine broken hasn't got");
		expect(log, "Loaded 1 machines");
		expect(read(lang), "Lose: Bad luck");
		expect(read(lang), "Win: Congratulations, you won %money%$!");
	}

	@Test
	public void enableWithoutEconomyDisablesThePlugin() throws Exception {
		write(new File(MACHINES, "m1.yml"), ONE + POSITIONS);
		// Built by hand rather than through boot, so the Economy service can be registered as null
		// before the plugin loads.
		server = new Server(new PrintStream(out, true, "UTF-8"));
		server.getServicesManager().register(Economy.class, null);
		server.load();
		server.tick();
		expect(take(), "Disabling SlotGambling");
		player();
		String log = run("click Steve right 10 64 8", "SlotGambling list");
		// The Server refuses commands of a disabled plugin, and the lever click must not make it
		// throw, which Server.run would print as SEVERE.
		expect(log, "SlotGambling is disabled");
		assertFalse(log, log.contains("SEVERE"));
	}

	@Test
	public void helpListsCommandsThenUsage() {
		// Both the bare command and an unknown subcommand (the Server strips the leading slash)
		// show the help list followed by the usage text, which the Server prints only when
		// onCommand returns false.
		for (String line : new String[] {"SlotGambling", "/SlotGambling nonsense"}) {
			String help = run(line);
			expect(help, "/SlotGambling Create (File Name): Create a new machine");
			assertTrue(help, help.trim().endsWith("/SlotGambling [list|create|load|unload|remove|reload|info] (File Name)"));
		}
	}

	@Test
	public void infoShowsVersionFromPluginYml() { expect(run("SlotGambling info"), "Version: 1.0"); }

	@Test
	public void listShowsLoadedMachinesWithoutUsage() throws Exception {
		String list = run("SlotGambling list");
		expect(list, "Empty :(");
		// List answers on its own, so no usage lines follow.
		assertFalse(list, list.contains("[list|"));
		loaded("m1");
		expect(run("SlotGambling list"), "- m1");
	}

	@Test
	public void createWritesTheMachineFileAndLoadsIt() throws Exception {
		player();
		expect(run("as Steve /SlotGambling create m1"), "select the lever");
		expect(run("click Steve right 10 64 8"), "select the block");
		expect(run("click Steve right 10 64 10"), "The machine m1 has been created");
		String file = read(new File(MACHINES, "m1.yml"));
		expect(file, "Price: 10\nBlocks:\n  57-0:");
		// The reel block clicked at 10 64 10 becomes Row2, with Row1 and Row3 two blocks away on
		// either side along x, exactly as in POSITIONS.
		expect(file, "  35-14:\n    Percentage: 40\n    Reward: 10\n" + POSITIONS + "Speed: 2\n");
		expect(run("SlotGambling list"), "- m1");
	}

	@Test
	public void createRefusesConsoleNoPermissionExistingNameAndSecondCreation() throws Exception {
		player();
		run("join Alex 0 64 0");
		expect(run("SlotGambling create m1"), "can't use this command in console");
		expect(run("as Alex /SlotGambling create m1"), "don't have permissions");
		loaded("m1");
		expect(run("as Steve /SlotGambling create m1"), "already exists");
		// m2 starts a creation, so Steve's next create is refused even with a fresh name.
		expect(run("as Steve /SlotGambling create m2"), "select the lever");
		expect(run("as Steve /SlotGambling create m3"), "already creating");
	}

	@Test
	public void namesLeavingMachinesAreRefusedAndSlashesSurviveCreation() throws Exception {
		player();
		// A name pointing out of Machines is refused, and load and remove must not reach x.yml
		// placed one folder up.
		expect(run("as Steve /SlotGambling create ../x"), "already exists");
		write(new File(DIR, "x.yml"), ONE + POSITIONS);
		expect(run("SlotGambling load ../x"), "doesn't exists");
		expect(run("SlotGambling remove ../x"), "doesn't exists");
		assertTrue(new File(DIR, "x.yml").exists());
		// The folder is made first because the stub YamlConfiguration.save opens the file directly
		// and does not create folders.
		new File(MACHINES, "a").mkdir();
		run("as Steve /SlotGambling create a//b", "click Steve right 10 64 8", "click Steve right 10 64 10");
		assertTrue(new File(MACHINES, "a/b.yml").exists());
	}

	@Test
	public void loadReadsTheFileOrSaysItDoesNotExist() throws Exception {
		loaded("m1");
		expect(run("SlotGambling list"), "- m1");
		expect(run("SlotGambling load m2"), "doesn't exists");
	}

	@Test
	public void loadLeavesOutMissingKeyUnknownWorldTextPositionAndSpeedAboveFive() throws Exception {
		// Four broken files: Row3 renamed, a world the server lacks, text in place of a coordinate
		// and Speed 6; each is reported and none is listed.
		write(new File(MACHINES, "missing.yml"), ONE + POSITIONS.replace("Row3", "Row4"));
		write(new File(MACHINES, "nether.yml"), ONE + POSITIONS.replace("Row2: world", "Row2: nether"));
		write(new File(MACHINES, "text.yml"), ONE + POSITIONS.replace("//64//10\nRow3", "//y//10\nRow3"));
		write(new File(MACHINES, "fast.yml"), ONE + POSITIONS + "Speed: 6\n");
		for (String name : new String[] {"missing", "nether", "text", "fast"})
			expect(run("SlotGambling load " + name), "The machine " + name + " hasn't got");
		expect(run("SlotGambling list"), "Empty :(");
	}

	@Test
	public void unloadStopsTheSpin() throws Exception {
		player();
		loaded("m1");
		run("click Steve right 10 64 8");
		expect(run("SlotGambling unload m1"), "The machine m1 has been unloaded");
		// Exactly empty: with the machine unloaded, no win or lose message may arrive.
		assertEquals("", ticks(40));
		expect(run("SlotGambling unload m1"), "not loaded");
	}

	@Test
	public void removeUnloadsAndDeletesTheFile() throws Exception {
		loaded("m1");
		expect(run("SlotGambling remove m1"), "The machine m1 has been removed");
		assertFalse(new File(MACHINES, "m1.yml").exists());
		expect(run("SlotGambling list"), "Empty :(");
		expect(run("SlotGambling remove m1"), "doesn't exists");
	}

	@Test
	public void reloadStopsSpinsAndRereadsLangAndMachines() throws Exception {
		player();
		loaded("m1");
		run("click Steve right 10 64 8");
		File lang = new File(DIR, "Lang.yml");
		write(lang, read(lang).replace("Plugin has been reloaded", "Fresh start"));
		expect(run("SlotGambling reload"), "Fresh start");
		// The spin started before the reload must not finish afterwards.
		assertEquals("", ticks(40));
		expect(run("SlotGambling list"), "- m1");
	}

	@Test
	public void playTakesThePriceSpinsAndPaysTheReward() throws Exception {
		player();
		loaded("m1");
		run("click Steve right 10 64 8");
		// The price is taken on the click: 100 - 10 = 90.
		expect(run("money Steve"), "has 90.0$");
		ticks(10);
		// Data 0, not the 8 that an uncancelled right-click flip would leave on the lever.
		expect(run("getblock 10 64 8"), "69:0");
		expect(ticks(20), "Congratulations, you won 25.0$!");
		// 90 + 25 reward = 115.
		expect(run("money Steve"), "has 115.0$");
		// The block one above the Row3 position (8 64 10) shows the only block entry, id 57.
		expect(run("getblock 8 65 10"), "57:0");
	}

	@Test
	public void playRefusesShortMoneyAndSecondSpinAndLosesOnAChangedReel() throws Exception {
		player();
		loaded("m1");
		run("money Steve 5");
		// 5$ is below the 10$ price, so the price is shown and no spin starts, as the 40 silent
		// ticks confirm.
		expect(run("click Steve right 10 64 8"), "Price: 10.0$");
		assertEquals("", ticks(40));
		run("money Steve 100", "click Steve right 10 64 8");
		expect(run("click Steve right 10 64 8"), "already running");
		ticks(25);
		// Reel 1 stopped after 20 steps; its shown block no longer matches the others.
		run("setblock 12 65 10 41");
		expect(ticks(10), "Sorry, you lost...");
		// Losing pays nothing back: the balance stays at 100 - 10.
		expect(run("money Steve"), "has 90.0$");
	}

	@Test
	public void machineInfoShowsPriceAndRewards() throws Exception {
		player();
		loaded("m1");
		// A left-click on the lever shows the machine's price and each block with its reward.
		String info = run("click Steve left 10 64 8");
		expect(info, "Price: 10.0$");
		expect(info, "diamond_block:0   --> 25$");
	}

	@Test
	public void drawNeverPicksZeroWeightsAndCoversOneToTotal() {
		// Only the middle entry has a non-zero number after its percent sign, so every draw must
		// return it.
		assertEquals("57-0", main.machine.selectRandomBlock(Arrays.asList("41-0%0/5/null", "57-0%1/5/null", "42-0%0/5/null")));
	}
}
