// Stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.event.block;

public enum Action { LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, PHYSICAL }
