// Stand-in for the Bukkit 1.12 API, which no registry we reach serves: only what the plugin and the stand-in server use.
package org.bukkit.scheduler;

public class BukkitTask {
	private final int id;
	final Runnable task;
	final long period;
	long next;

	BukkitTask(int id, Runnable task, long next, long period) {
		this.id = id;
		this.task = task;
		this.next = next;
		this.period = period;
	}

	public int getTaskId() { return id; }
}
