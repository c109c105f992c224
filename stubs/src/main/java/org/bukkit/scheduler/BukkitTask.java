// Stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** A task that the server runs by ticks: first at nextTick, then every period ticks (once when period is 0 or less). */
public class BukkitTask {
    private final Runnable runnable;
    private final Plugin owner;
    private final long period;
    private long nextTick;
    private boolean cancelled;

    public BukkitTask(Runnable runnable, Plugin owner, long firstTick, long period) {
        this.runnable = runnable; this.owner = owner; this.nextTick = firstTick; this.period = period;
    }

    public Plugin getOwner() { return owner; }
    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }

    /** Runs the task when it is due at this tick; a cancelled task never runs again. */
    public void tick(long currentTick) {
        if (cancelled || currentTick < nextTick) return;
        if (period > 0) nextTick += period;
        else cancelled = true;
        runnable.run();
    }
}
