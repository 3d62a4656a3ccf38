// Stand-in for the Bukkit 1.12 API, which no registry we reach serves: only what the plugin and the stand-in server use.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

// Runs tasks on the server's ticks; a delay below one tick runs on the next tick.
public class BukkitScheduler {
	private final Map<Integer, BukkitTask> tasks = new LinkedHashMap<Integer, BukkitTask>();
	private long tick;
	private int lastId;

	public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, 0); }

	public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		BukkitTask t = new BukkitTask(++lastId, task, tick + Math.max(delay, 1), period);
		tasks.put(t.getTaskId(), t);
		return t;
	}

	public void cancelTask(int taskId) { tasks.remove(taskId); }

	public void tick() {
		tick++;
		for (BukkitTask t : new ArrayList<BukkitTask>(tasks.values())) {
			// A task that an earlier one cancelled in this tick does not run.
			if (t.next > tick || !tasks.containsKey(t.getTaskId()))
				continue;
			if (t.period > 0)
				t.next += t.period;
			else
				tasks.remove(t.getTaskId());
			try {
				t.task.run();
			} catch (RuntimeException e) {
				Bukkit.getServer().error("Task #" + t.getTaskId() + " generated an exception", e);
			}
		}
	}
}
