// Stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.event;

/** The cancelled flag lives here; only events that implement Cancellable are meant to use it. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
