// Stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        task = Bukkit.getServer().schedule(this, plugin, delay, period);
        return task;
    }

    public BukkitTask runTaskLater(Plugin plugin, long delay) { return runTaskTimer(plugin, delay, 0); }

    /**
     * Before scheduling this throws NullPointerException, while Bukkit throws
     * IllegalStateException.
     */
    public void cancel() { task.cancel(); }
}
