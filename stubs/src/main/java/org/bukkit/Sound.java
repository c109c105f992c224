// Stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit;

public enum Sound { ENTITY_PLAYER_LEVELUP, BLOCK_NOTE_PLING, ENTITY_GENERIC_EXPLODE }
