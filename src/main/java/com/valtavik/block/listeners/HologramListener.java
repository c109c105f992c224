/*
 * Hands each entity of a newly loaded chunk to `checkAndCleanupHologram`, so stale tagged armor
 * stands are removed even in chunks that `cleanupOrphanedHolograms` could not reach because they
 * were not loaded.
 */
package com.valtavik.block.listeners;

import com.valtavik.block.BlockPlugin;

import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;

public class HologramListener implements Listener {
    private final BlockPlugin plugin;
    public HologramListener(BlockPlugin plugin) { this.plugin = plugin; }
    @EventHandler public void onChunkLoad(ChunkLoadEvent event) {
        for (Entity entity : event.getChunk().getEntities()) plugin.getArenaManager().checkAndCleanupHologram(entity);
    }
}
