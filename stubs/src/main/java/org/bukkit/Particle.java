// Stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit;

public enum Particle { EXPLOSION_LARGE }
